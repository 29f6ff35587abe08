/*
 * Runs one login session over a websocket, with retries that back off. start() waits for a
 * provisioning result, loads the credentials and host from ProvisionPreference, listens for
 * connectivity changes and calls login(). login() builds a fresh LoginImpl for each attempt.
 * Results come back through _loginImplListener and websocket drops through _webSocketListener;
 * both set _isLoggedIn, notify the registered listeners and either reset or schedule the retry
 * timer. _ucId, _isLoggedIn and _retryTerm are static, so they keep their values after
 * releaseSingleton() and are seen by a new instance.
 */
package com.britedor.roundee.login;

import android.content.Context;

import com.britedor.nxerfmc.network.ConnectivityReceiver;
import com.britedor.nxerfmc.network.HttpsClientAutoProvisioning;
import com.britedor.nxerfmc.network.HttpsClientAutoProvisioning.OnAutoProvisioningResult;
import com.britedor.nxerfmc.network.ProvisionPreference;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.login.LoginImpl.LoginImplListener;
import com.britedor.roundee.login.LoginServiceDefine.StateCode;
import com.britedor.roundee.network.websocket.WebSocketManager;
import com.britedor.roundee.network.websocket.WebSocketManager.WebSocketManagerListener;
import com.britedor.roundee.util.NShared;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class LoginService {
	private static String API_TAG = "LoginApi@";
	private static String UC_LOGIN_URI = "wss://dev1.server.example:7060";
	private static String WEBSOCKET_METHOD = "wss://";


	/**
	 * Upper bound of 300000 ms on retry growth. Doubling stops only once the term reaches it, so
	 * the delay can pass it: 256000 < 300000 doubles to 512000, which then stays.
	 */
	private static int MAX_RETRY_TERM = (60 * 5 * 1000); // 5minutes = 5min 60sec * 1000 milliseconds
	private static int INITIAL_RETRY_TERM = (1000);
	private static LoginService _this = null;
	private static String _ucId = "demo@app2";

	private static boolean _isLoggedIn = false;
	private static int _retryTerm = INITIAL_RETRY_TERM;
	private static int _retryRate = 2;

	private Context _context = null;
	/**
	 * Each registered listener appears once, because addLoginServiceListener skips duplicates.
	 */
	private Vector<LoginServiceListener> _loginServiceListeners = new Vector<LoginServiceListener>();

	private String _ucPw = "PASSWORD_PLACEHOLDER";
	private String _ucDepartmentInfo = "company.example@client";
	private String _ucHostUrl = UC_LOGIN_URI;
	/**
	 * Blocks overlapping attempts. It is set when a send succeeds and cleared on the result, on a
	 * failed send, on network loss and in stop().
	 */
	private boolean _isLogining = false;
	private boolean _isStarted = false;


	// retry logic
	private Timer _retryTimer = null;

	/**
	 * Set to true once provisioned credentials are loaded, and passed to each LoginImpl before
	 * ucLogin.
	 */
	private boolean _isHashedPw = false;
	private long _recvUtcTime = 0;

	public LoginService() {
		NLog.v("LoginService()");
		_context = FMCApplication.getInstance().getApplicationContext();
	}

	public static String getMyUcId() {
		return _ucId;
	}

	public static boolean isLoggedIn() {
		return _isLoggedIn;
	}

	/**
	 * The cached response is stored under LOGIN_RESPONSE, which storeUserId empties whenever the
	 * login id changes.
	 */
	public String getMyToken() {
		return NShared.getString(FMCApplication.getInstance().getApplicationContext(), "LOGIN_RESPONSE");
	}

	public long getLoggedInTime() {
		NLog.v("getLoggedInTime() " + _recvUtcTime);
		return _recvUtcTime;
	}

	/**
	 * Called for every login result and for a disconnect that follows a successful login.
	 */
	private void fireOnUcLogin(StateCode stateCode, int resopnseCode, boolean isDataReset) {
		NLog.d("fireOnUcLogin() stateCode: " + stateCode + ", respCode: " + resopnseCode + "isReset: " + isDataReset + ", listener.size: " + _loginServiceListeners.size());

		if (_loginServiceListeners.size() > 0) {
			NLog.i("listener->onLogin called.");
			for (LoginServiceListener each : _loginServiceListeners) {
				each.onLoginState(stateCode, resopnseCode, isDataReset);
			}
		}
	}

	private void fireOnUcLogoff(StateCode stateCode, int responseCode) {
		NLog.d("fireOnUcLogoff() stateCode: " + stateCode + ", respeCode: " + responseCode + ", listener.size: " + _loginServiceListeners.size());

		if (_loginServiceListeners.size() > 0) {
			NLog.i("listener->onLogoff called.");
			for(LoginServiceListener each: _loginServiceListeners) {
				each.onLogoff(stateCode, responseCode);
			}

		}
	}

	/**
	 * Created on first use; after releaseSingleton() the next call builds a new instance, while
	 * the static state carries over.
	 */
	public static LoginService getSingleton() {
		if (_this == null) {
			_this = new LoginService();
			NLog.i(API_TAG + "LoginService created.");
		}

		return _this;
	}

	public static void releaseSingleton() {
		NLog.i("releaseSingleton " + _this);
		_this = null;

	}

	/**
	 * Used by the next LoginImpl. start() can overwrite it with the provisioned IP and port.
	 */
	public void setHostUrl(String newUrl) {
		NLog.i(API_TAG + "setHostUrl() url: " + newUrl);
		_ucHostUrl = newUrl;
	}

	/**
	 * A duplicate add is ignored. Past 10 listeners the new one is still kept, with only an error
	 * logged.
	 */
	public void addLoginServiceListener(LoginServiceListener newListener) {
		if (_loginServiceListeners.contains(newListener) == false) {
			_loginServiceListeners.add(newListener);
		}

		if (_loginServiceListeners != null && _loginServiceListeners.size() > 10) {
			NLog.e("Too many listeners... did you remove old listeners?");
		}

	}

	public void removeLoginServiceListener(LoginServiceListener newListener) {
		_loginServiceListeners.remove(newListener);
		NLog.v(API_TAG + "removeLoginServiceListener() Listener size: " + _loginServiceListeners.size());
	}

	/**
	 * stop() clears _isStarted first, otherwise start() would do nothing.
	 */
	public void reStart() {
		NLog.i("reStart()");
		stop();
		start();
	}

	/**
	 * Acts only once until stop(). Without a provisioning result, it registers _provisionListener,
	 * whose start() on success then logs in.
	 */
	public synchronized void start() {
		if (_isStarted == false) {
			NLog.i("start()");
			// If provisioning is not done, nothing is marked started; _provisionListener calls
			// start() again when provisioning succeeds.
			if (ProvisionPreference.getInstance().getProvisioningResult(_context)) {
				_isStarted = true;

				// A fresh start begins backoff again from the initial 1000 ms.
				resetRetryTimer();
				NLog.d("Auto Provision is performed..");

				// On invalid info, _isStarted stays true with no connectivity listener, so start()
				// does nothing until stop() is called.
				if (getUcLoginInfo() == false) {
					NLog.w("uc login info is invalid!");
				} else {
					// The listener also triggers login later if the network is down at this point.
					ConnectivityReceiver.getSingleton().addConnReceiverListener(_connReceiverListener);
					if (ConnectivityReceiver.getSingleton().isNetworkConnected()) {
						login(_ucId, _ucPw, _ucDepartmentInfo);
					}
				}

			} else {
				NLog.d("Auto Provision is not performed..");
				HttpsClientAutoProvisioning.getInstance().addAutoProvisioningResultListener(_provisionListener);
			}
		}
	}

	public void stop() {
		NLog.i(API_TAG + "stop() _isStarted: " + _isStarted );
		if (_isStarted == false) {
			NLog.d("LoginService is already stopped.");
			return; // already stopped
		}

		_isStarted = false;

		// Creating this LoginImpl also registers _webSocketListener with the manager before
		// disconnecting.
		if (WebSocketManager.getSingleton().isConnected()) {
			LoginImpl loginImpl = createLoginImpl(_ucHostUrl, _context, _loginImplListener);
			if (loginImpl != null) {
				loginImpl.ucDisconnect();
			}
		}

		ConnectivityReceiver.getSingleton().removeConnReceiverListener(_connReceiverListener);

		_isLogining = false;
		cancelRetryTimer();

		WebSocketManager.releaseSingleton();

	}

	public boolean login(String ucId, String ucPw, String ucDepartmentInfo) {
		NLog.i(API_TAG + "login() id: " + ucId + ", pw: ***" + ", dep: " + ucDepartmentInfo + ", _isLogining: " + _isLogining);
		boolean retLogin = false;

		// A pending attempt, a missing context or any empty field returns false and changes no
		// state.
		if (_isLogining) {
			NLog.w("Login Trying..");
		} else if (_context == null) {
			NLog.w("context is not setting!");
		} else if (isStringEmpty(_ucHostUrl) || isStringEmpty(ucId) || isStringEmpty(ucPw) || isStringEmpty(ucDepartmentInfo)) {
			NLog.w("parameter is invalid!");
		} else {
			// Cancels any scheduled retry so the timer cannot start a second attempt on top of
			// this one.
			cancelRetryTimer();
			_ucId = ucId;
			_ucPw = ucPw;
			_ucDepartmentInfo = ucDepartmentInfo;

			storeUserId(ucId);

			_isLogining = true;
			LoginImpl loginImpl = createLoginImpl(_ucHostUrl, _context, _loginImplListener);
			if (loginImpl != null) {
				loginImpl.setUseHashedPw(_isHashedPw);
				// true only means the request was sent; the actual outcome arrives later in
				// onLoginResult.
				retLogin = loginImpl.ucLogin(ucId, ucPw, ucDepartmentInfo);
			}

			// Clears the flag on a failed send so later attempts are not blocked forever.
			if (retLogin == false) {
				_isLogining = false;
			}
		}

		return retLogin;
	}

	public boolean logout() {
		NLog.i(API_TAG + "logout()");
		return false;
	}


	private boolean isStringEmpty(String src) {
		return (src == null || src.length() == 0);
	}

	private void storeUserId(String newId) {
		String oldId = NShared.getString(_context, "LOGIN_ID");

		// The same id keeps the cached LOGIN_RESPONSE; an empty or different stored id replaces it
		// and empties the cached response.
		if (isStringEmpty(oldId) || oldId.compareTo(newId) != 0) {
			NShared.setString(_context, "LOGIN_ID", newId);
			NShared.setString(_context, "LOGIN_RESPONSE", "");
		}
	}

	private boolean getUcLoginInfo() {
		boolean isValidInfo = false;

		// Without a provisioned id the current fields are kept, which are the static _ucId and the
		// field defaults.
		String ucId = ProvisionPreference.getInstance().getUcId(_context);

		if (isStringEmpty(ucId) == false) {
			String ucPw = ProvisionPreference.getInstance().getUserPassword(_context);
			String ucDepId = ProvisionPreference.getInstance().getBizGroupId(_context);
			String ucLoginIp = ProvisionPreference.getInstance().getUcRoundeeIp(_context);
			String ucLoginPort = ProvisionPreference.getInstance().getUcRoundeePort(_context);

			NLog.v("[test] id: " + ucId + ", pw: ***" + ", depId: " + ucDepId);
			NLog.v("[test] Login ip: " + ucLoginIp + ", port: " + ucLoginPort);

			_ucId = ucId;
			_ucPw = ucPw;
			_ucDepartmentInfo = ucDepId;
			_isHashedPw = true;
			if (isStringEmpty(ucLoginIp) == false && isStringEmpty(ucLoginPort) == false) {
				_ucHostUrl = WEBSOCKET_METHOD + ucLoginIp + ":" + ucLoginPort;
			}

		}

		NLog.d("getUcLoginInfo() id: " + _ucId + ", pw: ***" + ", depId: " + _ucDepartmentInfo + ", host: " + _ucHostUrl);
		// All four values must be non-empty, whether they come from provisioning or from earlier
		// values.
		if (isStringEmpty(_ucId) == false && isStringEmpty(_ucPw) == false && isStringEmpty(_ucDepartmentInfo) == false && isStringEmpty(_ucHostUrl) == false) {
			isValidInfo = true;
		}

		return isValidInfo;
	}

	private ConnectivityReceiver.IConnReceiverListener _connReceiverListener = new ConnectivityReceiver.IConnReceiverListener() {
		@Override
		public void onNetworkStateChanged(boolean connected, boolean isWifiConnected, boolean isIpChanged) {
			NLog.d("== onNetworkStateChanged() ==");
			NLog.d("+ isConnected: " + connected + ", isWifiConnected: " + isWifiConnected + ", isLocalIpChanged: " + isIpChanged);
			String localIp = ConnectivityReceiver.getSingleton().getLocalIp();
			NLog.d("+ localIp: " + localIp);
			// Re-logs in only when online with a local IP and no websocket connection; login()
			// itself rejects the call if an attempt is already pending.
			if (connected && (isStringEmpty(localIp) == false)) {
				boolean isWbConnected = WebSocketManager.getSingleton().isConnected();
				NLog.d("+ isWebsocketConnected: " + isWbConnected);
				if (isWbConnected == false) {
					login(_ucId, _ucPw, _ucDepartmentInfo);
				}
			} else {
				// not connected
				_isLogining = false;
				// Going offline drops the pending attempt, cancels any retry and restarts backoff
				// at 1000 ms.
				resetRetryTimer();
			}
		}
	};
	
	
	private OnAutoProvisioningResult _provisionListener = new OnAutoProvisioningResult() {

		@Override
		public void onResult(boolean bSuccess, String resultCode) {

			if (bSuccess) {

				// Deregisters before start() so a later success does not start again; start()
				// registers again if provisioning still reads as not done.
				HttpsClientAutoProvisioning.getInstance().removeAutoProvisioningResultListener(_provisionListener);

				start();

			}

		}
	};


	public WebSocketManagerListener _webSocketListener = new WebSocketManagerListener() {

		@Override
		public void onReceiveString(String msg) {
		}

		@Override
		public void onDisconnected(String reason, Exception ex) {
			NLog.d("[websocket] onDisconnected reason: " + reason);
			if (ex != null) {
				NLog.w("ex msg: " + ex.getMessage());
			}

			// Only a drop after a successful login is reported, so repeated drops while retrying
			// notify no one.
			if (_isLoggedIn) {
				fireOnUcLogin(StateCode.DISCONNECTED, 0, false);
			}

			_isLoggedIn = false;
			setRetryTimer();

		}

		@Override
		public void onConnected() {
		}

		@Override
		public void onConnectError(Exception ex) {
		}

	};

	private LoginImpl.LoginImplListener _loginImplListener = new LoginImpl.LoginImplListener () {

		@Override
		public void onLoginResult(StateCode code, int respCode, boolean isDataReset, long recvUtcTime) {
			NLog.d("onLoginResult()");
			// Cleared first so the next retry or connectivity-triggered login() is not rejected.
			_isLogining = false;
			_recvUtcTime = recvUtcTime;

			if (code == StateCode.SUCCESS) {
				_isLoggedIn = true;
				// Restarts backoff after success. After a later drop the first retry waits 1000
				// ms, and run() doubles the term to 2000 ms before logging in.
				_retryTerm = INITIAL_RETRY_TERM;

			} else {
				_isLoggedIn = false;
				setRetryTimer();
			}

			fireOnUcLogin(code, respCode, isDataReset);
		}

		@Override
		public void onLogoutResult(StateCode code, int respCode) {
			NLog.d("onLogoutResult()");
			_isLoggedIn = false;

			fireOnUcLogoff(code, respCode);
		}
	};

	/**
	 * logic for connection retry
	 */
	private class TimeoutTask extends TimerTask {
		@Override
		public void run() {

			// Grows the delay before retrying, so a failure right after schedules the larger
			// delay: 1 s, 2 s, 4 s … 256 s, then 512 s.
			if (_retryTerm < MAX_RETRY_TERM) {
				_retryTerm = _retryTerm * _retryRate;
			}

			NLog.v("Login Retry Timeout!");
			retryLogin();
		}
	}

	private void resetRetryTimer() {
		_retryTerm = INITIAL_RETRY_TERM;
		cancelRetryTimer();
	}
	
	private void retryLogin() {

		// After stop() a timer that fires does nothing.
		if (_isStarted) {
			cancelRetryTimer();

			// When offline, it reschedules with the term run() has already doubled.
			if (ConnectivityReceiver.getSingleton().isNetworkConnected()) {
				login(_ucId, _ucPw, _ucDepartmentInfo);
			} else {
				NLog.w("Network is not connected..");
				setRetryTimer();
			}

		}

	}

	private void cancelRetryTimer() {
		if (_retryTimer != null) {
			_retryTimer.cancel();
			_retryTimer = null;
		}

	}

	/**
	 * Cancels first so that only one timer is ever scheduled; nothing is scheduled when stopped.
	 */
	private void setRetryTimer() {
		cancelRetryTimer();

		if (_isStarted && _retryTerm != 0) {

			_retryTimer = new Timer();
			_retryTimer.schedule(new TimeoutTask(), _retryTerm);
			NLog.d("Next retry is " + (_retryTerm / 1000) + " (sec) later..");
		}

	}

	private LoginImpl createLoginImpl(String hostUrls, Context context, LoginImplListener listener) {
		// Registers the disconnect listener with whatever manager is current, including one
		// created after stop() released the previous one.
		WebSocketManager.getSingleton().addListener(_webSocketListener);

		return new LoginImpl(hostUrls, context, listener);
	}
}
