/*
 * Runs a login exchange with a server over the shared `WebSocketManager` singleton, using
 * tab-joined JSON messages. `ucLogin` builds a header array and a body object and sends them,
 * connecting first if needed. `onConnected` then sends the stored message. Server replies arrive
 * in `onReceiveString` and go to `parseResponse`. A 407 reply carrying a nonce triggers one resend
 * with a digest computed from PBKDF2-SHA1 and MD5. Any other reply is mapped to a `StateCode` and
 * reported to the `LoginImplListener`, after which the listener is removed from the socket
 * manager. The last digest, the data version and the clock offset are kept through `NShared`.
 */
package com.britedor.roundee.login;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.login.LoginServiceDefine.StateCode;
import com.britedor.roundee.network.websocket.WebSocketManager;
import com.britedor.roundee.network.websocket.WebSocketManager.WebSocketManagerListener;
import com.britedor.roundee.util.NShared;

import java.math.BigInteger;
import java.security.MessageDigest;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginImpl {
	public final static String UC_LOGIN_CMD = "login";

	
	/**
	 * Used both as the digest URI hashed into HA2 and, after a colon, as the suffix of the PBKDF2
	 * salt.
	 */
	private final static String UC_REGI_AUTH_DIGEST_URI = "BeeUC";
	private final static String UC_REGI_AUTH_SALT_POSTFIX = ":" + UC_REGI_AUTH_DIGEST_URI;	
	/**
	 * Derived key length in bytes; `makeAuthData` passes 20*8 = 160 bits to `PBEKeySpec`, so HA1
	 * comes out as 40 hex characters.
	 */
	private final static int UC_REGI_AUTH_DLEN = 20;
	/**
	 * Ping delay in milliseconds handed to the socket manager; 300000 ms is five minutes.
	 */
	private final static int UC_WEBSOCKET_PING_TIME = 300000;
	
	public final static String D_DATA_VERSION = "DATA_VERSION";	
	public final static String D_LOGIN_RESPONSE = "LOGIN_RESPONSE";
	public final static String D_TIME_OFFSET = "TIME_OFFSET";
	public final static String D_LOGIN_ID = "LOGIN_ID";
	
	private Context _context = null;
	private LoginImplListener _loginListener = null;
	/**
	 * Last message handed to `sendMessage`. `onConnected` sends it once a pending connection
	 * opens, and `process407Authentication` rebuilds it with the digest.
	 */
	private String _sendMessage = "";
	/**
	 * Set by the first 407 of a login and cleared by `ucLogin`, so each login gets at most one
	 * authenticated retry. A second 407 is reported as `AUTH_FAIL`.
	 */
	private boolean _407recved = false;
	/**
	 * Chooses whether a parsed reply is reported through `onLoginResult` or `onLogoutResult`; only
	 * `ucLogin` sets it.
	 */
	private boolean _isLoginRequest = false;
	
	private String _ucId = "";
	private String _ucPw = "";
	private String _ucHostUrl = "";
	/**
	 * When true, the stored password is used directly as HA1 and no PBKDF2 is run.
	 */
	private boolean _isHashedPw = false;
	
	/**
	 * Server time in milliseconds from the last parsed body. `ProcessBody` resets it to 0 and it
	 * is passed to `onLoginResult`.
	 */
	private long _recvUtcTime;
	
	public interface LoginImplListener {
		public void onLoginResult(LoginServiceDefine.StateCode stateCode, int responseCode, boolean dataChanged, long recvUtcTime);
		public void onLogoutResult(LoginServiceDefine.StateCode stateCode, int respCode);
	}
	
	/**
	 * Registers `_webSocketListener` on the singleton here. It is removed again after a final
	 * result, a disconnect or a connect error, so a new instance is needed for each exchange.
	 */
	public LoginImpl(String hostUrl, Context context, LoginImplListener listener) {
		NLog.d("UcLogin create() hostUrl: " + hostUrl + "contex: " + context + ", listener: " + listener);
		
		_ucHostUrl = hostUrl;
		
		_context = context;
		_loginListener = listener;
		
		WebSocketManager.getSingleton().setLogging("NcWebSocket", Log.VERBOSE);		
		WebSocketManager.getSingleton().addListener(_webSocketListener);
		NLog.d("[websocket] addListener: " + _webSocketListener);
		
		WebSocketManager.getSingleton().setPingDelay(UC_WEBSOCKET_PING_TIME);
		NLog.d("[websocket] setPingDelay: " + UC_WEBSOCKET_PING_TIME + " ms");
	}
	
	/**
	 * Stores the credentials for a possible 407 retry and resets the retry guard before sending. A
	 * true return means the message was sent or a connection was started, not that login
	 * succeeded.
	 */
	public boolean ucLogin(String ucId, String ucPw, String ucDepartmentInfo) {
		NLog.d("ucLogin() id: " + ucId + ", dep: " + ucDepartmentInfo);
		
		String header = makeHeader(ucId);
		String body = makeBody(ucDepartmentInfo);
	
		// The server reply is split on this tab as well: index 0 is the header, index 1 the body.
		String message = header + '\t' + body;
		NLog.d("message: " + message);
		
		_ucId = ucId;
		_ucPw = ucPw;
		_isLoginRequest = true;
		_407recved = false;
		
		return sendMessage(message);
	}
	
	public boolean ucLogout() {
		NLog.d("ucLogout()");
		return false;
	}
	
	/**
	 * When connected, the listener is removed later in `onDisconnected`. Otherwise no callback
	 * will come, so it is removed here.
	 */
	public void ucDisconnect() {
		NLog.d("ucDisconnect()");
		if (WebSocketManager.getSingleton().isConnected()) {
			WebSocketManager.getSingleton().disconnect();
		} else {
			NLog.d("already disconnected..");
			WebSocketManager.getSingleton().removeListener(_webSocketListener);
		}
	}
	
	public void setUseHashedPw(boolean isHashedPw) {
		_isHashedPw = isHashedPw;
	}
	
	
	/**
	 * If the socket is closed, this only starts `connect` and stores the message, and
	 * `onConnected` sends it later. If the socket is open, the result is that of `send`.
	 */
	private boolean sendMessage(String message) {
		boolean ret = false;
		
		if (!WebSocketManager.getSingleton().isConnected()) {
			
			boolean bConnect = WebSocketManager.getSingleton().connect(_ucHostUrl);
			NLog.d("[websocket] connect ret: " + bConnect);
			
			if (!bConnect) {
				NLog.w("websocket connect fail");	
			} else {
				_sendMessage = message;
				ret = true;
			}
			
		} else {			
			_sendMessage = message;
			ret = WebSocketManager.getSingleton().send(message);
			NLog.d("[websocket] send ret: " + ret);
		}
		
		return ret;
	}
	
	/**
	 * Produces `[transId, "login", [ucId]]`; the transaction id comes from the socket manager's
	 * counter.
	 */
	private String makeHeader(String ucId) {
		String transId = getTransId();
		
		JSONArray jIdArray = new JSONArray();
		jIdArray.put(ucId);
		
		JSONArray jHeaderArray = new JSONArray();
		jHeaderArray.put(transId);
		jHeaderArray.put(UC_LOGIN_CMD);
		jHeaderArray.put(jIdArray);
		
		String header = jHeaderArray.toString();
		NLog.d("makeHeader: " + header);
		
		return header;
	}
	
	/**
	 * Builds
	 * `{"ver":{"protocol":[...],"device":[...]},"response":...,"dev":["android",id],"dep":...}`.
	 * The `"device"` key carries the app version numbers, not the device id.
	 */
	private String makeBody(String departmentInfo) {
		String deviceId = getDeviceId();
		
		String protocolVersion = getProtocolVersion();
		
		String appFullVersion = getCurrentSwVersion();		
		// Drops any suffix after the first dash, e.g. "1.2.3-beta" becomes "1.2.3" and then
		// `[1,2,3]`. A dash at position 0 is kept.
		int dashPos = appFullVersion.indexOf("-");
		String appVersion = appFullVersion;
		if (dashPos > 0) {
			appVersion = appFullVersion.substring(0, dashPos);
		}
		NLog.d(new StringBuilder("# appVersion: ").append(appVersion).toString());
		
		String[] protocolVers = protocolVersion.split("\\.");
		String[] appVers = appVersion.split("\\.");
		String[] deviceArr = {"android", deviceId};
		// The digest saved by the last 407 exchange is sent up front with every later login.
		String response = NShared.getString(_context, D_LOGIN_RESPONSE);
		
		JSONObject jObject = new JSONObject();
		
		try {
			JSONArray jProtocolVersArray = makeJsonArray(protocolVers, true);
			JSONArray jAppVersArray = makeJsonArray(appVers, true);
			JSONArray jDevArray = makeJsonArray(deviceArr, false);	
			
			JSONObject jVersObject = new JSONObject();
			jVersObject.put("protocol", jProtocolVersArray);
			jVersObject.put("device", jAppVersArray);
			
			jObject.put("ver", jVersObject);
			jObject.put("response", response);
			jObject.put("dev", jDevArray);
			jObject.put("dep", departmentInfo);
			
		} catch (Exception e) {
			NLog.e(e);	
		}		
		
		String body = jObject.toString();
		NLog.d(new StringBuilder("body: ").append(body).toString());
			
		return body;
	}
	
	private String getTransId() {
		long transId = WebSocketManager.getSingleton().getNextTransactionId();
		
		String transIdString = Long.toString(transId);
		NLog.d("# getTransId: " + transIdString);
		
		return transIdString;
	}
	
	private String getProtocolVersion() {
		String protocolVersion = "0.0.2";
		NLog.d("# protocolVersion: " + protocolVersion);
		
		return protocolVersion;
	}
	
	private String getDeviceId() {
		String deviceId = "";
		
		if (_context == null) {
			NLog.w("_context is null!");
			return deviceId;	
		}
		
		deviceId = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
		NLog.v("# deviceId: " + deviceId);
		
		return deviceId;
	}
	
	public String getCurrentSwVersion() {
		String currentVersion = "";
		if (_context == null) {
			NLog.w("_context is null!");
			return currentVersion;
		}
		
		try
		{
			PackageInfo packageInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
			currentVersion = packageInfo.versionName;
		}
		catch(Exception e)
		{
			NLog.e(e);
		}
		
		return currentVersion;
	}
	
	/**
	 * With `bTransInteger` each non-empty part becomes an Integer and empty parts are skipped,
	 * e.g. "1..2" gives `[1,2]` and "" gives `[]`. Without it, strings are copied as they are,
	 * nulls included.
	 */
	private JSONArray makeJsonArray(String[] arr, boolean bTransInteger) {
		JSONArray json = new JSONArray();
		for (int i = 0; i < arr.length; ++i) {
			if (bTransInteger) {
				if (arr[i] != null && arr[i].length() > 0) {
					json.put(Integer.valueOf(arr[i]));	
				}
			} else {
				json.put(arr[i]);
			}
			
		}
		
		NLog.d("makeJsonArray() ret string: " + json.toString());
		
		return json;
	}
	
	/**
	 * Returns true only when a 407 retry was sent. In that case no listener is fired and the
	 * socket listener stays registered for the next reply. Every other path fires exactly one
	 * result and unregisters.
	 */
	private boolean parseResponse(String respMessage) {
		boolean ret = false;
		
		String[] messageArr = respMessage.split("\t");
		int responseCode = 0;
		boolean isResetLocalData = false;
		
		NLog.d("parseResponse() messageArr.len: " + messageArr.length + ", _isLoginRequest: " + _isLoginRequest);
		
		if (0 < messageArr.length) {
			String[] headers = parseHeader(messageArr[0]);
			
			// Header slot 1 holds the numeric response code; if the header cannot be read the code
			// stays 0.
			if (TextUtils.isDigitsOnly(headers[1])) {
				responseCode = Integer.valueOf(headers[1]);
			}
		}
		
		if (1 < messageArr.length) {
			// A 407 with a body is retried once. If the guard is already set or the resend fails,
			// control falls through and 407 is reported as `AUTH_FAIL`.
			if (responseCode == 407) {
				if (process407Authentication(messageArr[1])) {
					return true;
				}
			} else {
				isResetLocalData = ProcessBody(messageArr[1]);
			}			
		}
		
		// A code left at 0 maps to `INVALID_NETWORKSTATE`; unlisted codes such as 500 map to
		// `SYSTEM_ERROR`.
		StateCode stateCode = translateResponseCode(responseCode);
		
		if (_isLoginRequest) {
			fireOnUcLoginResult(stateCode, responseCode, isResetLocalData);
		} else {
			fireOnUcLogoffResult(stateCode, responseCode);
		}		
		
		WebSocketManager.getSingleton().removeListener(_webSocketListener);
		
		return ret;
	}
	
	private StateCode translateResponseCode(int responseCode) {
		StateCode stateCode = StateCode.SYSTEM_ERROR;
		switch (responseCode) {
		case 0:
			stateCode = StateCode.INVALID_NETWORKSTATE;
			break;

		case 200:
			stateCode = StateCode.SUCCESS;
			break;
			
		case 401:
		case 404:
		case 407:
			stateCode = StateCode.AUTH_FAIL;
			break;
		case 1003:
			stateCode = StateCode.INVALID_REQUEST;
			break;
		case 505:
			stateCode = StateCode.INVALID_APP_VERSION;
			break;
		case 603:
			stateCode = StateCode.INVALID_USER;
			break;
		default:
			stateCode = StateCode.SYSTEM_ERROR;
		break;
		}
		
		return stateCode;
	}
	
	/**
	 * Always returns three slots; those not read because of a parse error or a short array stay
	 * null.
	 */
	private String[] parseHeader(String headerString) {
		NLog.d("- parseHeader()");
		
		int headerNum = 3;
		String[] headerValues = new String[headerNum];
		
		try
		{
			JSONArray jsonArray = new JSONArray(headerString);
			
			NLog.d("jsonArray len: " + jsonArray.length());
			
			for (int i = 0; i < headerNum; ++i) {
				headerValues[i] = jsonArray.getString(i);
				NLog.d("header[" + i + "] " + headerValues[i]);
			}		
		}
		catch(Exception e)
		{
			NLog.e(e);
		}
		
		return headerValues;
	}
	
	/**
	 * Slot 0 is `verLast.data` and slot 1 is `utcUs`. A missing key leaves that slot and any later
	 * slot null, and `ProcessBody` treats null as zero.
	 */
	private String[] parseBody(String bodyString) {
		NLog.d("- parseBody()");
		
		String[] bodyValues = new String[2];
		
		try {
			JSONObject jsonObject = new JSONObject(bodyString);
						
			if (jsonObject != null) {
				JSONObject verObject = new JSONObject(jsonObject.getString("verLast")); 
				if (verObject != null)
					bodyValues[0] = verObject.getString("data");
				bodyValues[1] = jsonObject.getString("utcUs");
				
				NLog.d(new StringBuilder("# data: ").append(bodyValues[0]).append(", uctUs: ").append(bodyValues[1]).toString());
			}
			
		} catch (Exception e) {
			NLog.e(e);
		}
		
		return bodyValues;
	}
	
	/**
	 * Returns "" when the body is not JSON or has no `"nonce"`, and that empty nonce is still
	 * hashed into the response.
	 */
	private String parseNonce(String nonceString) {
		String nonce = "";
		
		try {
			JSONObject jsonObject = new JSONObject(nonceString);
			
			if (jsonObject != null) {
				nonce = jsonObject.getString("nonce");
			}
			
		} catch (Exception e) {
			NLog.e(e);
		}
		
		NLog.d("# nonce: " + nonce);
		
		return nonce;
	}
	
	/**
	 * The resend reuses the original header, and so the same transaction id, with only the body's
	 * `"response"` replaced.
	 */
	private boolean process407Authentication(String nonceString) {
		NLog.d("process407Authentication() 407recved: " + _407recved);
		boolean ret = false;
		
		if (_407recved)
			return ret;
		
		_407recved = true;
		
		String nonce = parseNonce(nonceString);
		
		String response = makeAuthData(_ucId, _ucPw, UC_LOGIN_CMD, UC_REGI_AUTH_DIGEST_URI, nonce, _isHashedPw);

		// Saved before sending so that `makeBody` sends this digest with every later login even if
		// this retry fails.
		NShared.setString(_context, D_LOGIN_RESPONSE, response);		
				
		try {
			String[] messageArr = _sendMessage.split("\t");
			JSONObject jsonObject = new JSONObject(messageArr[1]);
			jsonObject.put("response", response);
				
			String message = messageArr[0] + '\t' + jsonObject.toString();
			ret = sendMessage(message);
			
		} catch (Exception e) {
			NLog.e(e);
		}
		
		return ret;
	}
	
	/**
	 * Returns true when local data should be reset. Example: stored version 3 and received 5 give
	 * true and store 5. A stored 0 never triggers a reset and is left unchanged here.
	 */
	private boolean ProcessBody(String bodyString) {
		
		String[] bodys = parseBody(bodyString);
		
		boolean isResetLocalData = false;
		int storedDataVers = NShared.getInt(_context, D_DATA_VERSION);
		
		String dataVers = bodys[0];
		int recvedDataVers = 0;
		if (dataVers != null && TextUtils.isDigitsOnly(dataVers)) {
			recvedDataVers = Integer.valueOf(dataVers);
		}
		
		NLog.d("# storedDataVers: " + storedDataVers + ", recvedDataVers: " + recvedDataVers);
		
		if (0 != storedDataVers && storedDataVers < recvedDataVers) {
			isResetLocalData = true;
			NShared.setInt(_context, D_DATA_VERSION, recvedDataVers);
		}
		
		String utc = bodys[1];
		int timeOffset = 0;
		long currenttime = System.currentTimeMillis();
		_recvUtcTime = 0;
				
		// `utcUs` is divided by 1000 to get milliseconds. Example: "5000000" gives 5000; with a
		// local clock of 3000 the saved offset is 2000 (server minus local), narrowed to int.
		if (utc != null && TextUtils.isDigitsOnly(utc)) {
			_recvUtcTime = Long.valueOf(utc)/1000L;
			timeOffset = (int)(_recvUtcTime - currenttime);
		}
		
		NLog.d(new StringBuilder("# current: ").append(currenttime).append(" - utcTime: ").append(_recvUtcTime).append(" = ").append(timeOffset).toString());
		
		NShared.setInt(_context, D_TIME_OFFSET, timeOffset);
		
		return isResetLocalData;
	}
	
	private void fireOnUcLoginResult(StateCode stateCode, int respCode, boolean isResetLocalData) {
		NLog.d("fireOnUcLoginResult() stateCode: " + stateCode + ", respCode: " + respCode + "isReset: " + isResetLocalData + ", _listener: " + _loginListener);
		if (_loginListener != null) { 
			NLog.d("listener->onLoginResult called.");
			_loginListener.onLoginResult(stateCode, respCode, isResetLocalData, _recvUtcTime);
			NLog.d("listener->onLoginResult completed.");
		}
	}
	
	private void fireOnUcLogoffResult(StateCode stateCode, int respCode) {
		NLog.d("fireOnUcLogoffResult() stateCode: " + stateCode + ", respeCode: " + respCode + ", _listener: " + _loginListener);
		if (_loginListener != null) {
			NLog.d("listener->onLogoutResult called.");
			_loginListener.onLogoutResult(stateCode, respCode);
			NLog.d("listener->onLogoutResult completed.");
		}		
	}
	
	
	/**
	 * `BigInteger` with signum 1 reads the bytes as unsigned, and the width `data.length*2` pads
	 * leading zeros. A 16-byte MD5 digest always gives 32 hex characters.
	 */
	private String bin2hex(byte[] data) {
		return String.format("%0" + (data.length*2) + "x", new BigInteger(1, data));
	}
	
	private String md5Encoding(String msg1, String msg2) {
		NLog.d("== md5Encoding() ==" );
		NLog.d("+ msg1: " + msg1 + ", msg2: " + msg2);
		
		String hash = "";
		String colon = ":";
		
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(msg1.getBytes(), 0, msg1.length());
			digest.update(colon.getBytes(), 0, colon.length());
			digest.update(msg2.getBytes(), 0, msg2.length());
			

			byte[] data = digest.digest();
			hash = bin2hex(data);
			
		} catch (Exception e) {
			NLog.e(e);
		}
				
		return hash;
	}
	
	/**
	 * Hashes `msg1:msg2:msg3` with literal colons between the parts; returns "" if the digest
	 * cannot be created.
	 */
	private String md5Encoding(String msg1, String msg2, String msg3) {
		NLog.d("== md5Encoding() ==" );
		NLog.d("+ msg2: " + msg2 + ", msg3: " + msg3);
		
		String hash = "";
		String colon = ":";
		
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(msg1.getBytes(), 0, msg1.length());
			digest.update(colon.getBytes(), 0, colon.length());
			digest.update(msg2.getBytes(), 0, msg2.length());
			digest.update(colon.getBytes(), 0, colon.length());
			digest.update(msg3.getBytes(), 0, msg3.length());
			

			byte[] data = digest.digest();
			hash = bin2hex(data);
			
		} catch (Exception e) {
			NLog.e(e);
		}
				
		return hash;
	}
	
	
	/**
	 * `dLen` is in bits and the result is lowercase hex, or "" when the key factory fails.
	 */
	private String PBKDF2_SHA1(String pw, String salt, int itr, int dLen)
	{
		NLog.d("== PBKDF2_SHA1() ==" );
		NLog.d("itr: " + itr);
		
		String hash = "";
		
		try
		{
			PBEKeySpec spec = new PBEKeySpec(pw.toCharArray(), salt.getBytes(), itr, dLen);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			byte[] hashData = keyFactory.generateSecret(spec).getEncoded();			
			
			hash = bin2hex(hashData);
		}
		catch(Exception e)
		{
			NLog.e(e);
		}
		
		return hash;
	}
	
	
	
	/**
	 * Digest-style response `MD5(HA1:nonce:HA2)`, where `HA2 = MD5(method:digestUri)` and HA1 is
	 * the PBKDF2 hex of the password or the already hashed password.
	 */
	private String makeAuthData(String id, String pw, String method, String digestUri, String nonce, boolean isPwAlreadyHashed) {
		NLog.d("== makeAuthData() ==");
		NLog.d("+ id: " + id + ", method: " + method + ", digestUri: " + digestUri + ", nonce: " + nonce + ", isHashedPw: " + isPwAlreadyHashed);
		
		String response = "";
		
		try
		{
			String hash1 = pw;
			if (!isPwAlreadyHashed) {
				// The iteration count equals the salt length; for password "abc" the salt is
				// "abc:BeeUC" and 9 iterations are run.
				String salt = new StringBuilder(String.valueOf(pw)).append(UC_REGI_AUTH_SALT_POSTFIX).toString();
				hash1 = PBKDF2_SHA1(pw, salt, salt.length(), UC_REGI_AUTH_DLEN*8 );
			}
			NLog.d("1. HA1 = PBKDF2_SHA1(pw, salt, itr, DLen) len: " + hash1.length());
			
			String hash2 = md5Encoding(method, digestUri);		
			NLog.d("2. HA2 = MD5(method:digestUri) result: " + hash2 + ", len: " + hash2.length());
			
			response = md5Encoding(hash1, nonce, hash2);
			NLog.d("3. response = MD5(HA1:nonce:HA2) result: " + response);
		}
		catch(Exception e)
		{
			NLog.e(e);
		}
		
		return response;
	}
	
	/**
	 * Public so callers can pass the same instance to `removeListener`. Every callback except
	 * `onConnected` ends the exchange by unregistering.
	 */
	public WebSocketManagerListener _webSocketListener = new WebSocketManagerListener()
	{
		@Override
		public void onConnected()
		{
			NLog.d("[websocket] onConnected");
			// Sends whatever `sendMessage` stored while the socket was closed; an empty message
			// means nothing is pending.
			if (_sendMessage.length() > 0) {
				boolean retLogin = WebSocketManager.getSingleton().send(_sendMessage);
				NLog.d("[websocket] send ret: " + retLogin);
			}
		}

		@Override
		public void onDisconnected(String reason, Exception ex)
		{
			NLog.d("[websocket] onDisconnected reason: " + reason);
			if (ex != null) {
				NLog.w("ex msg: " + ex.getMessage());
			}
			WebSocketManager.getSingleton().removeListener(_webSocketListener);
		}

		@Override
		public void onReceiveString(String msg)
		{
			NLog.d("[websocket] onReceiveString: "+ msg);
			parseResponse(msg);
		}
		
		@Override
		public void onConnectError(Exception ex) {
			NLog.d("[websocket] onConnectError");
			if (ex != null) {
				NLog.w("ex msg: " + ex.getMessage());
			}
			// Always reported as a login failure with code 0, even when `_isLoginRequest` is
			// false.
			fireOnUcLoginResult(StateCode.CONNECT_ERROR, 0, false);
			WebSocketManager.getSingleton().removeListener(_webSocketListener);
		}
	};

}
