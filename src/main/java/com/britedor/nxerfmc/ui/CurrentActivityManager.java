/*
 * Tracks the foreground activity and ties the login and chat services to it. A non-null activity
 * starts login and cancels any pending shutdown; null schedules a delayed shutdown of chat and
 * login. Both act only when provisioning enables the feature.
 */
package com.britedor.nxerfmc.ui;

import android.app.Activity;

import com.britedor.nxerfmc.network.ProvisionPreference;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.chat.service.ChatServiceFactory;
import com.britedor.roundee.login.LoginService;

import java.util.Timer;
import java.util.TimerTask;

public class CurrentActivityManager {

	private static Activity _currentForegroundActivity = null;
	/**
	 * Keeps the latest non-null activity, so it survives a later null.
	 */
	private static Activity _lastForegroundActivity = null;
	private static Timer _timerUcLoginStop;
	/**
	 * 60 * 1000 milliseconds, so shutdown happens 60 seconds after the foreground is lost.
	 */
	private static final int UC_LOGIN_STOP_TIME = 60 * 1000;

	public static Activity getCurrentForegroundActivity() {
		return _currentForegroundActivity;
	}

	public static Activity getLastForegroundActivity() {
		return _lastForegroundActivity;
	}

	public static void setCurrentForegroundActivity(Activity activity) {
		NLog.d("setCurrentForegroundActivity " + activity);
		if (activity != null) {
			_lastForegroundActivity = activity;
		}
		_currentForegroundActivity = activity;
		
		if (activity == null) {
			stopUcLogin();
		} else {
			startUcLogin();
		}
	}

	private synchronized static void startUcLogin() {
		if (ProvisionPreference.getInstance().isUcEnabled(
				FMCApplication.getInstance().getApplicationContext())) {
			// Returning to the foreground within those 60 seconds aborts the scheduled shutdown.
			if (_timerUcLoginStop != null) {
				_timerUcLoginStop.cancel();
				_timerUcLoginStop = null;
			}

			LoginService.getSingleton().start();
			ChatServiceFactory.setLoginServiceListener();

		}
	}

	private synchronized static void stopUcLogin() {

		if (ProvisionPreference.getInstance().isUcEnabled(
				FMCApplication.getInstance().getApplicationContext())) {
			// An existing timer is kept, so repeated null calls don't push the deadline back.
			if (_timerUcLoginStop == null) {
				_timerUcLoginStop = new Timer();
				_timerUcLoginStop.schedule(new TimerTask() {
					@Override
					public synchronized void run() {
						ChatServiceFactory.releaseChatService();
						LoginService.getSingleton().stop();
						LoginService.releaseSingleton();
					}
				}, UC_LOGIN_STOP_TIME);
			}
		}

	}
}
