/*
 * Listens to a PhoneDefault through the two registrations made in the constructor and runs on the
 * looper of the thread that built it. A state message drives the ringer, the call screen, the
 * app's phone and wake state and the in-call notification. A disconnect message stops the ringer,
 * writes the call log on a worker thread and posts the missed-call and call-in-progress
 * notifications. The caller-info query started on a new ring reports back here to refresh the
 * in-call screen.
 */
package com.britedor.nxerfmc.ui;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Message;

import com.britedor.nxerfmc.telephony.AsyncResult;
import com.britedor.nxerfmc.telephony.ConnectionBase;
import com.britedor.nxerfmc.telephony.PhoneDefault;
import com.britedor.nxerfmc.util.NLog;

/**
 * Follows the phone for the app: rings and shows the call screen for an incoming call, keeps the
 * app's phone state and in-call notification up to date, and on each disconnect writes the call
 * log and raises the missed-call notification.
 */
public class CallNotifierHandler extends Handler implements CallerInfoAsyncQuery.OnQueryCompleteListener {
	/**
	 * The first two codes are the what values given to the phone's registrations; BATTERY_LOW
	 * comes from sendBatteryLow.
	 */
	private static final int PHONE_STATE_CHANGED = 1;
	private static final int PHONE_DISCONNECT = 2;
	private static final int BATTERY_LOW = 3;

	private FMCApplication mApplication;
	private PhoneDefault mPhone;
	private RingtoneManager mRinger;
	/**
	 * The state from the previous state message, used to tell a new ring from further RINGING
	 * messages.
	 */
	private PhoneDefault.State mLastState = PhoneDefault.State.IDLE;
	private ToneGenerator mToneGenerator;

	public CallNotifierHandler(FMCApplication app, PhoneDefault phone, RingtoneManager ringer) {
		mApplication = app;
		mPhone = phone;
		mRinger = ringer;
		phone.registerForPreciseCallStateChanged(this, PHONE_STATE_CHANGED, null);
		phone.registerForDisconnect(this, PHONE_DISCONNECT, null);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case PHONE_STATE_CHANGED:
			onPhoneStateChanged();
			break;
		case PHONE_DISCONNECT:
			onDisconnect((ConnectionBase) ((AsyncResult) msg.obj).result);
			break;
		case BATTERY_LOW:
			// 통화 중이면 배터리 부족 경고음
			if (mPhone.getState() == PhoneDefault.State.OFFHOOK) {
				if (mToneGenerator == null) {
					// Created on the first low-battery beep during a call and kept for later
					// beeps, at volume 80 on the voice call stream.
					mToneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
				}
				mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2, 500);
			}
			break;
		default:
			break;
		}
	}

	private void onPhoneStateChanged() {
		PhoneDefault.State state = mPhone.getState();
		NLog.d("[notifier] phone state " + mLastState + " -> " + state);
		// State messages come on every call change, so without the mLastState check each one
		// during a ring would restart the lookup, ringer and screen.
		if (state == PhoneDefault.State.RINGING && mLastState != PhoneDefault.State.RINGING) {
			// 착신: 발신자 조회, 벨소리, 통화 화면
			FMCUtility.startGetCallerInfo(mApplication, mPhone.getRingingCall(), this, null);
			mRinger.ring();
			mApplication.handleInCallOrRinging();
		} else if (state != PhoneDefault.State.RINGING) {
			mRinger.stopRing();
		}
		mLastState = state;
		mApplication.updatePhoneState(state);
		if (state == PhoneDefault.State.OFFHOOK) {
			UiNotificationManager.getDefault().updateInCallNotification();
		}
		mApplication.updateWakeState();
	}

	/** Call log types: 1 incoming, 2 outgoing, 3 missed, 4 rejected. */
	private void onDisconnect(ConnectionBase c) {
		mRinger.stopRing();
		ConnectionBase.DisconnectCause cause = c.getDisconnectCause();
		// Outgoing is 2 whatever the cause; incoming is 3 or 4 by cause, else 1. E.g. an incoming
		// call ended with INCOMING_MISSED gives 3 and a missed-call notification.
		final int callType = !c.isIncoming() ? 2
				: (cause == ConnectionBase.DisconnectCause.INCOMING_MISSED ? 3
				: (cause == ConnectionBase.DisconnectCause.INCOMING_REJECTED ? 4 : 1));
		// The CallerInfo startGetCallerInfo stored on the connection, or null when none was
		// stored.
		final CallerInfo ci = c.getUserData() instanceof CallerInfo ? (CallerInfo) c.getUserData() : null;
		final String number = c.getAddress();
		final long start = c.getCreateTime();
		// Whole seconds, rounded down: 61999 ms gives 61.
		final int duration = (int) (c.getDurationMillis() / 1000);
		// The log write runs off this thread, using values copied into finals above.
		new Thread() {
			@Override
			public void run() {
				UiCallLog.FMCUiCalls.addCall(ci, mApplication, number, 0, callType, start, duration, 1);
				NLog.d("onDisconnect helper thread: Calls.addCall() done.");
			}
		}.start();

		if (callType == 3) {
			UiNotificationManager.getDefault().notifyMissedCall(ci != null ? ci.name : null, number, null, start);
		}
		// PhoneHandler sets its State before sending disconnects, so this reads the state after
		// the drop.
		if (mPhone.getState() == PhoneDefault.State.IDLE) {
			UiNotificationManager.getDefault().cancelCallInProgressNotification();
		}
	}

	/** The caller's name arrived after the call screen was drawn. */
	public void onQueryComplete(int token, Object cookie, CallerInfo ci) {
		// Nothing happens when no in-call screen exists; the query already wrote its result into
		// the CallerInfo.
		if (mApplication.mInCallScreen != null) {
			mApplication.mInCallScreen.updateScreen();
		}
	}

	public boolean isRinging() {
		return mRinger.isRinging();
	}

	public void silenceRinger() {
		mRinger.stopRing();
	}

	public void sendBatteryLow() {
		sendEmptyMessage(BATTERY_LOW);
	}
}
