/*
 * Wraps a native IMS engine behind a Java singleton. Each public call packs its arguments into a
 * Bundle, sends them through the shared StubApi under an id from IMSApiId, and turns the int or
 * string stored under RESULT into a Java value; IMSReturn.setFromInt maps ints. Native callbacks
 * arrive in _invokeListener, which maps them onto IMSOnApiId and hands them to whichever static
 * listener init, createSubscription, setCapabilityListener or setMessageWillSendListener last
 * stored. Callers get the instance from getIms and must run init, which loads the native object,
 * sets up logging and connects the stub, before any other call. start and stop also bracket the
 * loader's walk.
 */
package com.britedor.ims;

import android.content.Context;
import android.os.Bundle;

import com.britedor.isp.NableLog;
import com.britedor.stub.IStubListener;
import com.britedor.stub.NativeLoader;
import com.britedor.stub.StubApi;
import com.britedor.stub.StubFactory;

public class Ims {
	/**
	 * Also passed as the client name to _stub.connect in init, so it names the connection as well
	 * as the log lines.
	 */
	private static final String LOG_TAG = "NsIMS";

	/**
	 * Request ids are this base plus the IMSApiId ordinal, so IMS_API_START (ordinal 4) is sent as
	 * 1004.
	 */
	private static final int IMS_API_BASE = 1000;
	/**
	 * Callback ids are this base plus the IMSOnApiId ordinal, so a capability callback arrives as
	 * 1502; OnInvokeApi subtracts it to find the constant.
	 */
	private static final int IMS_CALLBACK_BASE = 1500;

	public static final String CONFIG_NAME = "nable.ini";

	/**
	 * Key the native side fills in each reply: an int status or count for most calls, a string for
	 * the getters.
	 */
	private static final String RESULT_KEY = "RESULT";

	/**
	 * Static and shared by every caller; set once by the private constructor and returned by
	 * getStubApi, so it stays null until getIms first runs.
	 */
	private static StubApi _stub = null;
	/**
	 * Each listener below is read by exactly one callback case; while it is null that callback is
	 * logged as a warning and dropped.
	 */
	private static ImsListener _imsListener = null;
	/**
	 * One slot for all subscriptions: each successful createSubscription replaces it.
	 */
	private static SubscriptionListener _subsListener = null;
	private static CapabilityListener _capaListener = null;
	private static MessageWillSendListener _msgsendListener = null;

	/**
	 * Lazily built by getIms; the constructor only runs once because of it.
	 */
	private static Ims _ims = null;

	/**
	 * Used by init to load the native object and read LOGGER settings; start and stop reach the
	 * same singleton through NativeLoader.getSingleton().
	 */
	private NativeLoader _nativeLoader = NativeLoader.getSingleton();

	/**
	 * Passed to loadNativeObject together with the config name when init loads the native object.
	 */
	public static final int CURRENT_ISP_INI_FILE_VERSION = 2;

	// UserAgent Return Parameter Class
	public static class UserAgentReturn {
		/**
		 * Starts empty; OnInvokeApi treats an empty value as "no user agent" and only sends a save
		 * request when the listener has set a non-empty string.
		 */
		private String userAgent = "";

		public UserAgentReturn() {
			userAgent = "";
		}

		public void setUserAgent(String value) {
			userAgent = value;
		}

		public String getUserAgent() {
			return userAgent;
		}
	}

	// ////////////////////////////////////////////////////////////////
	// IMS callback
	// ////////////////////////////////////////////////////////////////
	private enum IMSOnApiId {
		/**
		 * Order must match the native callback numbering: 1500 IMS event, 1501 subscription, 1502
		 * capability, 1503 message-will-send.
		 */
		IMS_CB_ON_IMS_EVENT, IMS_CB_ON_SUBSCRIPTION_EVENT, IMS_CB_ON_CAPABILITY_EVENT, IMS_CB_ON_MESSAGE_SEND_EVENT;

		int _id;

		/**
		 * Enum constructors run in declaration order, so ordinal() is already fixed here and each
		 * id is computed once.
		 */
		IMSOnApiId() {
			_id = IMS_CALLBACK_BASE + ordinal();
		}

		public int getId() {
			return _id;
		}
	}

	// ////////////////////////////////////////////////////////////////
	// IMS return values
	// ////////////////////////////////////////////////////////////////
	public enum IMSReturn {
		/**
		 * Mirrors the native status codes: 0 is success and every failure is negative; only the
		 * numbers, not the names, are compared when mapping.
		 */
		SUCCESS(0), FAIL(-1), MEM_ALLOC_FAILED(-2),
		SOCKET_CREATION_FAILED(-3),
		WRONG_CONFIG_FILE_PATH(-4), CONFIG_FILE_NOT_SET(-5), CONFIG_LOADING_FAILED(-6), CONFIG_WRONG_PARAM_INPUTED(-7), WRONG_HOMEDOMAIN_NAME(
				-8), WRONG_REGISTRAR_URI(-9), WRONG_OUTBOUND_PROXY(-10), WRONG_PUBLIC_URI(-11), WRONG_PRIVATE_URI(-12), NIC_NOTFOUND(
				-13),
		SEVERAL_NIC_EXIST(-14),
		SOCKET_CREATING_NETDOWN(-15), SOCKET_CREATING_NOTINIT(-16), SOCKET_CREATING_ETC(-17),
		SOCKET_BINDING_NETDOWN(-18), SOCKET_BINDING_NOTINIT(-19), SOCKET_BINDING_BADFD(-20),
		SOCKET_BINDING_ADDRINUSE(-21),
		SOCKET_BINDING_ETC(-22),
		SOCKET_LISTEN_NETDOWN(-23),
		SOCKET_LISTEN_NOTINIT(-24),
		SOCKET_LISTEN_BADFD(-25),
		SOCKET_LISTEN_ETC(-26),
		INVALID_PARAM(-27), INVALID_STATUS(-28), PROXY_DISCOVERY_NEEDED(-29), RET_ETC(
				-30);

		int _value;

		IMSReturn(int value) {
			_value = value;
		}

		public int getValue() {
			return _value;
		}

		/**
		 * Linear search by value: -21 gives SOCKET_BINDING_ADDRINUSE, while a code with no
		 * constant, such as 5 or -31, falls back to FAIL. Being private it is still reachable from
		 * the enclosing class, which every wrapper method uses.
		 */
		private static IMSReturn setFromInt(int value) {
			for (IMSReturn imsr : IMSReturn.values()) {
				if (imsr.getValue() == value) {
					return imsr;
				}
			}
			return FAIL;
		}

		/**
		 * An overload, not an override of Object.equals(Object); it compares the numeric codes and
		 * dereferences val without a null check.
		 */
		public boolean equals(IMSReturn val) {
			return this._value == val.getValue();
		}
	}

	// ////////////////////////////////////////////////////////////////
	// IMS Event callback event
	// ////////////////////////////////////////////////////////////////
	public enum IMSEvent {
		/**
		 * Numbered by ordinal, so 0 is NONE and 22 is ERR_ETC; SIZE (23) doubles as the fallback
		 * for unknown values.
		 */
		NONE, TCP_CONNECTED, TCP_DISCONNECTED, PROXY_DISCOVERY_START, PROXY_DISCOVERED, ERR_MEM_ALLOC, ERR_TCP_SEND_FAIL, ERR_TIMER_FAIL, ERR_SOCKET_CREATE, ERR_SOCKET_BIND, ERR_SOCKET_SEND, ERR_SOCKET_RECEIVE, ERR_SOCKET_ETC, ERR_DHCP_MAC_OBTAIN_FAILED, ERR_DHCP_WRONG_REPLY, ERR_DHCP_NO_SIP_IN_REPLY, ERR_DHCP_REPLY_TIMEOUT, ERR_DNS_SERVER_EMPTY, ERR_DNS_WRONG_RESPONSE, ERR_DNS_SERVER_ERROR_RESPOND, ERR_DNS_NO_RECORD_IN_REPONSE, ERR_DNS_RESPONSE_TIMEOUT, ERR_ETC, SIZE;

		/**
		 * Matches by ordinal: 2 gives TCP_DISCONNECTED, while -1, 99 or 23 all give SIZE, so
		 * listeners must expect SIZE for anything unknown.
		 */
		public static IMSEvent setFromInt(int value) {
			for (IMSEvent evt : IMSEvent.values()) {
				if (evt.ordinal() == value) {
					return evt;
				}
			}
			return SIZE;
		}

	}

	// ////////////////////////////////////////////////////////////////
	// Subscription callback event
	// ////////////////////////////////////////////////////////////////
	public enum IMSSubscriptionEvent {
		/**
		 * Ordinals are the wire values: 0 STARTED through 3 REMOVED, with SIZE as the fallback.
		 */
		STARTED, START_FAILED, RECEIVE_NOTIFY, REMOVED, SIZE;

		/**
		 * Same ordinal lookup as IMSEvent.setFromInt: 2 gives RECEIVE_NOTIFY; 4 or any negative
		 * value gives SIZE.
		 */
		public static IMSSubscriptionEvent setFromInt(int value) {
			for (IMSSubscriptionEvent event : IMSSubscriptionEvent.values()) {
				if (event.ordinal() == value) {
					return event;
				}
			}
			return SIZE;
		}
	}

	// ////////////////////////////////////////////////////////////////
	// IMS Capability callback event
	// ////////////////////////////////////////////////////////////////
	public enum IMSCapabilityEvent {
		/**
		 * Ordinals are the wire values: 0 NONE through 3 RECEIVE_QUERY, with SIZE as the fallback.
		 */
		NONE, QUERY_SUCCESS, QUERY_FAILED, RECEIVE_QUERY, SIZE;

		/**
		 * Ordinal lookup: 1 gives QUERY_SUCCESS; anything outside 0..3 gives SIZE.
		 */
		public static IMSCapabilityEvent setFromInt(int value) {
			for (IMSCapabilityEvent event : IMSCapabilityEvent.values()) {
				if (event.ordinal() == value) {
					return event;
				}
			}
			return SIZE;
		}
	}

	// ////////////////////////////////////////////////////////////////
	// IMS APIs
	// ////////////////////////////////////////////////////////////////
	private enum IMSApiId {
		/**
		 * The declaration order is the wire protocol: ids run from 1000 for IMS_API_INIT to 1038
		 * for IMS_API_SET_TOS, so inserting or moving a constant shifts every later id the native
		 * side receives.
		 */
		IMS_API_INIT, IMS_API_SET_CONFIG, IMS_API_GET_CONFIG, IMS_API_SAVE_CONFIG_TO_FILE,

		IMS_API_START, IMS_API_STOP,

		// Receive SIP Message(Requests & Responses)
		IMS_API_GET_LAST_RECEIVED_REQUEST_METHOD, IMS_API_GET_LAST_RECEIVED_REQUEST_HEADER_COUNT, IMS_API_GET_LAST_RECEIVED_REQUEST_HEADER_VALUE, IMS_API_GET_LAST_RECEIVED_REQUEST_CONTENT_TYPE, IMS_API_GET_LAST_RECEIVED_REQUEST_CONTENT_DISPOSITION, IMS_API_GET_LAST_RECEIVED_REQUEST_CONTENT, IMS_API_GET_LAST_RECEIVED_RESPONSE_METHOD, IMS_API_GET_LAST_RECEIVED_RESPONSE_CODE, IMS_API_GET_LAST_RECEIVED_RESPONSE_HEADER_COUNT, IMS_API_GET_LAST_RECEIVED_RESPONSE_HEADER_VALUE, IMS_API_GET_LAST_RECEIVED_RESPONSE_CONTENT_TYPE, IMS_API_GET_LAST_RECEIVED_RESPONSE_CONTENT_DISPOSITION, IMS_API_GET_LAST_RECEIVED_RESPONSE_CONTENT, IMS_API_GET_LAST_RECEIVED_RESPONSE_REASONTEXT,

		// AccessNetworkInfo API
		IMS_API_SET_ACCESS_NETWORK_INFO,

		IMS_API_GET_ALTERNATIVE_SERVICE_TYPE, IMS_API_GET_ALTERNATIVE_SERVICE_ACTION, IMS_API_GET_ALTERNATIVE_SERVICE_REASON, IMS_API_GET_ALTERNATIVE_SERVICE_XML,

		// Subscription APIs
		IMS_API_CREATE_SUBSCRIPTION, IMS_API_ADD_SUBSCRIPTION_HEADER, IMS_API_START_SUBSCRIPTION,

		IMS_API_REMOVE_SUBSCRIPTION, IMS_API_ADD_CAPABILITIES, IMS_API_REMOVE_CAPABILITIES, IMS_API_GET_CAPABILITY_COUNT, IMS_API_GET_CAPABILITY, IMS_API_SET_CAPABILITY_CALLBACK, IMS_API_QUERY_CAPABILITY, IMS_API_SET_MESSAGE_WILL_SEND_CALLBACK, IMS_API_SAVE_USER_AGENT, IMS_API_CHANGE_LOCAL_IP, IMS_API_SET_TOS;

		int _id;

		IMSApiId() {
			_id = IMS_API_BASE + ordinal();
		}

		public int getId() {
			return _id;
		}
	}

	// /////////////////////////
	// Constructor
	// /////////////////////////
	private Ims() {
		// Field initializers run before this body, so _invokeListener already exists when it is
		// registered; every callback from the stub then goes through it.
		NableLog.i(LOG_TAG, "Enter Ims()");

		_stub = StubFactory.createStub();
		_stub.addStubListener(_invokeListener);

		NableLog.i(LOG_TAG, "Leave Ims()");
	}

	/**
	 * @description Singleton handler
	 */
	public static synchronized Ims getIms() {
		// synchronized so that two threads making the first call cannot each build an instance and
		// register two stub listeners.
		if (_ims == null)
			_ims = new Ims();
		return _ims;
	}

	/**
	 * @method init
	 * @para [in] context, [in] configName, [in] listener
	 * @return IMSReturn
	 * @descirption start IMS with application configure file name and registers
	 *              IMS event listener
	 */
	public IMSReturn init(Context context, String configName,
			ImsListener listener) {
		NableLog.i(LOG_TAG, "Enter Init()");
		
		NableLog.d(LOG_TAG, "context: " + context);
		NableLog.d(LOG_TAG, "configName: " + configName);
		NableLog.d(LOG_TAG, "ImsListener: " + listener);

		// The config name is the only load parameter; it is also sent again later as configName in
		// the INIT request.
		String[] paramstr = { configName };
		boolean old = true;
		boolean retLoad = _nativeLoader.loadNativeObject(context,
				"NableIMSAPI", "NAF", paramstr,
				old, CURRENT_ISP_INI_FILE_VERSION);

		// If the native object cannot be loaded, nothing else is attempted: no logging setup, no
		// stub connection, and the listener is not stored.
		if (retLoad == false) {
			NableLog.e(LOG_TAG, "Cannot load NAF");
			return IMSReturn.FAIL;
		}

		// Logger
		String useLog = _nativeLoader.getConfig("LOGGER", "Enable");
		NableLog.d(LOG_TAG, "+ use Log: " + useLog);

		// Only the exact value "0" turns logging off; a missing key (null) or any other value
		// keeps it on. In that case file copying starts only when EnableFile is exactly "1".
		if ("0".equals(useLog)) {
			NableLog.setUseLog(false);
		} else {
			String useFileSave = _nativeLoader
					.getConfig("LOGGER", "EnableFile");
			NableLog.d(LOG_TAG, "+ use FileSave: " + useFileSave);

			if ("1".equals(useFileSave)) {
				NableLog.logcatToFile(context);
			}
		}

		// Id 1 pairs with the single library name; it is the same dll id that invokeApi passes and
		// that OnInvokeApi accepts.
		int[] so_Ids = { 1 };
		String[] so_Names = { "libRegisterEngine.so" };

		// Connects only when no connection exists yet, so a second init reuses the existing link;
		// a nonzero connect result ends init with FAIL.
		if (_stub.isConnect() == false) {
			int ret = _stub.connect(LOG_TAG, "", "", so_Ids, so_Names);

			if (ret != 0) {
				NableLog.e(LOG_TAG, "_stubBase.Connect() fail, ret:" + ret);
				return IMSReturn.FAIL;
			}
		}

		// Stored before the INIT request, so it is in place for any event delivered from then on,
		// and it is kept even if INIT reports failure.
		_imsListener = listener;
		Bundle param = new Bundle();
		Bundle ret;
		param.putString("configName", configName);
		ret = invokeApi(IMSApiId.IMS_API_INIT.getId(), param);

		// A null reply means the stub call itself failed; otherwise the native status is mapped,
		// with unknown codes becoming FAIL.
		if (ret == null)
			return IMSReturn.FAIL;

		NableLog.d(LOG_TAG, "return value: " + ret.getInt(RESULT_KEY));
		IMSReturn imsr = IMSReturn.setFromInt(ret.getInt(RESULT_KEY));
		
		NableLog.i(LOG_TAG, "Leave Init()");
		return imsr;
	}

	/**
	 *
	 * @return result of saving the configuration to file
	 */
	public IMSReturn saveConfigToFile() {
		NableLog.i(LOG_TAG, "Enter saveConfigToFile()");

		// Takes no arguments, so a null Bundle is sent.
		Bundle ret = invokeApi(IMSApiId.IMS_API_SAVE_CONFIG_TO_FILE.getId(),
				null);

		if (ret == null)
			return IMSReturn.FAIL;

		NableLog.d(LOG_TAG, "return value: "
				+ ret.getInt(RESULT_KEY));

		IMSReturn imsr = IMSReturn.setFromInt(ret.getInt(RESULT_KEY));
		NableLog.i(LOG_TAG, "Leave saveConfigToFile()");
		return imsr;
	}

	/**
	 *
	 * @param config
	 * @return set configure
	 */
	public IMSReturn setConfig(ImsConfig config) {
		NableLog.i(LOG_TAG, "Enter setConfig()");

		// Section, key and value are sent as strings; config must not be null.
		Bundle param = new Bundle();
		Bundle ret;
		param.putString("sectionName", config.getSection());
		param.putString("key", config.getKey());
		param.putString("value", config.getValue());

		ret = invokeApi(IMSApiId.IMS_API_SET_CONFIG.getId(), param);

		if (ret == null)
			return IMSReturn.FAIL;

		NableLog.d(LOG_TAG, "return value: " + ret.getInt(RESULT_KEY));
		IMSReturn imsr = IMSReturn.setFromInt(ret.getInt(RESULT_KEY));
		NableLog.i(LOG_TAG, "Leave setConfig()");
		return imsr;
	}

	/**
	 *
	 * @param config
	 * @return get configure
	 */
	public IMSReturn getConfig(ImsConfig config) {
		NableLog.i(LOG_TAG, "Enter getConfig()");

		Bundle param = new Bundle();
		Bundle ret;
		param.putString("sectionName", config.getSection());
		param.putString("key", config.getKey());
		// An empty placeholder is sent for the value, and the answer comes back under the same
		// "value" key rather than RESULT.
		param.putString("value", "");
		ret = invokeApi(IMSApiId.IMS_API_GET_CONFIG.getId(), param);

		if (ret == null)
			return IMSReturn.FAIL;

		NableLog.d(LOG_TAG, "return value: " + ret.getInt(RESULT_KEY));
		IMSReturn imsr = IMSReturn.setFromInt(ret.getInt(RESULT_KEY));

		// A single space in the reply means an empty setting: " " becomes "". The value is copied
		// into config whatever status was returned, but config is left untouched when the stub
		// call fails.
		if (ret.getString("value").equals(" ")) {
			config.setValue("");
		} else {
			config.setValue(ret.getString("value"));
		}

		NableLog.d(LOG_TAG, "config value: " + config.getValue());

		NableLog.i(LOG_TAG, "Leave getConfig()");
		return imsr;
	}

	/**
	 * start IMS Registration with provisioning information
	 */
	public IMSReturn start(String homeDomain, String outboundProxyUri,
			String publicUri, String privateUri, String password,
			String localIp) {
		NableLog.i(LOG_TAG, "Enter start()");
		NableLog.d(LOG_TAG, "homeDomain: " + homeDomain);
		NableLog.d(LOG_TAG, "outboundProxyUri: " + outboundProxyUri);
		NableLog.d(LOG_TAG, "publicUri: " + publicUri);
		NableLog.d(LOG_TAG, "privateUri: " + privateUri);
		// The password is masked in the log; only its presence is shown.
		NableLog.d(LOG_TAG, "password: " + (password == null ? null : "****"));
		NableLog.d(LOG_TAG, "localIp: " + localIp);

		 // The walk starts before the START request and is not undone if START fails; stop ends
		 // it.
		 NativeLoader.getSingleton().startWalk();

		Bundle param = new Bundle();
		Bundle ret;
		param.putString("homeDomain", homeDomain);
		param.putString("outboundProxyUri", outboundProxyUri);
		param.putString("publicUri", publicUri);
		param.putString("privateUri", privateUri);
		param.putString("password", password);
		param.putString("localIp", localIp);

		ret = invokeApi(IMSApiId.IMS_API_START.getId(), param);

		if (ret == null)
			return IMSReturn.FAIL;

		NableLog.d(LOG_TAG, "return value: " + ret.getInt(RESULT_KEY));
		IMSReturn imsr = IMSReturn.setFromInt(ret.getInt(RESULT_KEY));
		NableLog.i(LOG_TAG, "Leave start()");
		return imsr;
	}

	/**
	 * stop IMS Registration
	 */
	public void stop() {
		NableLog.i(LOG_TAG, "Enter stop()");
		// The STOP result is ignored, and stopWalk runs even when the stub call fails.
		invokeApi(IMSApiId.IMS_API_STOP.getId(), null);

		NativeLoader.getSingleton().stopWalk();
		NableLog.i(LOG_TAG, "Leave stop()");
	}

	/**
	 * @descirption Receive SIP Message(Requests & Responses)
	 */
	public String getLastReceivedRequestMethod() {
		// Returns null when the stub call fails; the method name comes from RESULT as a string.
		String value = null;
		NableLog.i(LOG_TAG, "Enter getLastReceivedRequestMethod()");
		Bundle ret = invokeApi(
				IMSApiId.IMS_API_GET_LAST_RECEIVED_REQUEST_METHOD.getId(), null);
		if (ret != null){
			NableLog.d(LOG_TAG, "return value: " + ret.getString(RESULT_KEY));
			value = ret.getString(RESULT_KEY);
			NableLog.d(LOG_TAG, "Leave getLastReceivedRequestMethod()");
		}
		return value;
	}

	/**
	 * Returns -1 when the stub call fails, so failure can be told apart from a real count of 0.
	 */
	public int getLastReceivedRequestHeaderCount(String sipMethod,
			String headerName) {
		NableLog.i(LOG_TAG, "Enter getLastReceivedRequestHeaderCount()");
		NableLog.d(LOG_TAG, "sipMethod: " + sipMethod);
		NableLog.d(LOG_TAG, "headerName: " + headerName);

		Bundle param = new Bundle();
		Bundle ret;
		param.putString("sipMethod", sipMethod);
		param.putString("headerName", headerName);

		ret = invokeApi(
				IMSApiId.IMS_API_GET_LAST_RECEIVED_REQUEST_HEADER_COUNT.getId(),
				param);

		if (ret == null)
			return -1;

		NableLog.d(LOG_TAG, "return value: "
				+ ret.getInt(RESULT_KEY));

		NableLog.i(LOG_TAG, "Leave getLastReceivedRequestHeaderCount()");
		return ret.getInt(RESULT_KEY);
	}

	/**
	 * index is forwarded unchanged; getLastReceivedRequestHeaderCount gives how many headers of
	 * that name exist. Returns null on stub failure.
	 */
	public String getLastReceivedRequestHeaderValue(String sipMethod,
			String headerName, int index) {
		NableLog.i(LOG_TAG, "Enter getLastReceivedRequestHeaderValue()");
		NableLog.d(LOG_TAG, "sipMethod: " + sipMethod);
		NableLog.d(LOG_TAG, "headerName: " + headerName);
		NableLog.d(LOG_TAG, "index: " + index);

		Bundle param = new Bundle();
		Bundle ret;
		param.putString("sipMethod", sipMethod);
		param.putString("headerName", headerName);
		param.putInt("index", index);

		ret = invokeApi(
				IMSApiId.IMS_API_GET_LAST_RECEIVED_REQUEST_HEADER_VALUE.getId(),
				param);
		if (ret == null)
			return null;

		NableLog.d(LOG_TAG, "return value: " + ret.getString(RESULT_KEY));

		NableLog.i(LOG_TAG, "Leave getLastReceivedRequestHeaderValue()");
		return ret.getString(RESULT_KEY);
	}

	/**
	 * Returns null when the stub call fails; otherwise the string from RESULT, which may itself be
	 * null if the reply lacks it.
	 */
	public String getLastReceivedRequestContentType(String sipMethod) {
		NableLog.i(LOG_TAG, "Enter getLastReceivedRequestContentType()");
		NableLog.d(LOG_TAG, "sipMethod: " + sipMethod);

		Bundle param = new Bundle();
		Bundle ret;
		param.putString("sipMethod", sipMethod);
		ret = invokeApi(
				IMSApiId.IMS_API_GET_LAST_RECEIVED_REQUEST_CONTENT_TYPE.getId(),
				param);

		if (ret == null)
			return null;

		NableLog.d(LOG_TAG, "return value: " + ret.getString(RESULT_KEY));

		NableLog.i(LOG_TAG, "Leave getLastReceivedRequestContentType()");
		return ret.getString(RESULT_KEY);
	}

	/**
	 * Same request-and-read pattern as the content-type getter; null on stub failure.
	 */
	public String getLastReceivedRequestContentDisposition(String sipMethod) {
		NableLog.i(LOG_TAG, "Enter getLastReceivedRequestContentDisposition()");
		NableLog.d(LOG_TAG, "sipMethod: " + sipMethod);

		Bundle param = new Bundle();
		Bundle ret;
		param.putString("sipMethod", sipMethod);
		ret = invokeApi(
				IMSApiId.IMS_API_GET_LAST_RECEIVED_REQUEST_CONTENT_DISPOSITION
						.getId(), param);
		if (ret == null)
			return null;

		NableLog.d(LOG_TAG, "return value: " + ret.getString(RESULT_KEY));

		NableLog.d(LOG_TAG, "Leave getLastReceivedRequestContentDisposition()");
		return ret.getString(RESULT_KEY);
	}

	/**
	 * Returns the body as the native side stored it under RESULT, or null on stub failure.
	 */
	public String getLastReceivedRequestContent(String sipMethod) {
		NableLog.i(LOG_TAG, "Enter getLastReceivedRequestContent()");
		NableLog.d(LOG_TAG, "sipMethod: " + sipMethod);

		Bundle param = new Bundle();
		Bundle ret;
		param.putString("sipMethod", sipMethod);
		ret = invokeApi(
				IMSApiId.IMS_API_GET_LAST_RECEIVED_REQUEST_CONTENT.getId(),
				param);

		if (ret == null)
			return null;

		NableLog.d(LOG_TAG, "return value: " + ret.getString(RESULT_KEY));

		NableLog.i(LOG_TAG, "Leave getLastReceivedRequestContent()");
		return ret.getString(RESULT_KEY);
	}

	/**
	 * No parameters are sent; null when the stub call fails.
	 */
	public String getLastReceivedResponseMethod() {
		String value = null;
		NableLog.i(LOG_TAG, "Enter getLastReceivedResponseMethod()");
		Bundle ret = invokeApi(
				IMSApiId.IMS_API_GET_LAST_RECEIVED_RESPONSE_METHOD.getId(),
				null);
		if (ret != null){
			NableLog.d(LOG_TAG, "return value: " + ret.getString(RESULT_KEY));
			value = ret.getString(RESULT_KEY);
			NableLog.d(LOG_TAG, "Leave getLastReceivedResponseMethod()");
		}
		return value;
	}

	/**
	 * -1 on stub failure, which cannot be mistaken for a real SIP code such as 200.
	 */
	public int getLastReceivedResponseCode(String sipMethod) {
		NableLog.i(LOG_TAG, "Enter getLastReceivedResponseCode()");
		NableLog.d(LOG_TAG, "sipMethod: " + sipMethod);

		Bundle param = new Bundle();
		Bundle ret;
		param.putString("sipMethod", sipMethod);
		ret = invokeApi(
				IMSApiId.IMS_API_GET_LAST_RECEIVED_RESPONSE_CODE.getId(),
				param);

		if (ret == null)
			return -1;

		NableLog.d(LOG_TAG, "return value: "
				+ ret.getInt(RESULT_KEY));

		NableLog.i(LOG_TAG, "Leave getLastReceivedResponseCode()");
		return ret.getInt(RESULT_KEY);
	}

	/**
	 * -1 on stub failure, as with the request header count.
	 */
	public int getLastReceivedResponseHeaderCount(String sipMethod,
			String headerName) {
		NableLog.i(LOG_TAG, "Enter getLastReceivedResponseHeaderCount()");
		NableLog.d(LOG_TAG, "sipMethod: " + sipMethod);
		NableLog.d(LOG_TAG, "headerName: " + headerName);

		Bundle param = new Bundle();
		Bundle ret;
		param.putString("sipMethod", sipMethod);
		param.putString("headerName", headerName);

		ret = invokeApi(
				IMSApiId.IMS_API_GET_LAST_RECEIVED_RESPONSE_HEADER_COUNT.getId(),
				param);

		if (ret == null)
			return -1;

		NableLog.d(LOG_TAG, "return value: "
				+ ret.getInt(RESULT_KEY));

		NableLog.i(LOG_TAG, "Leave getLastReceivedResponseHeaderCount()");
		return ret.getInt(RESULT_KEY);
	}

	/**
	 * Pairs with getLastReceivedResponseHeaderCount; index is passed through unchanged.
	 */
	public String getLastReceivedResponseHeaderValue(String sipMethod,
			String headerName, int index) {
		NableLog.i(LOG_TAG, "Enter getLastReceivedResponseHeaderValue()");
		NableLog.d(LOG_TAG, "sipMethod: " + sipMethod);
		NableLog.d(LOG_TAG, "headerName: " + headerName);
		NableLog.d(LOG_TAG, "index: " + index);

		Bundle param = new Bundle();
		Bundle ret;
		param.putString("sipMethod", sipMethod);
		param.putString("headerName", headerName);
		param.putInt("index", index);

		ret = invokeApi(
				IMSApiId.IMS_API_GET_LAST_RECEIVED_RESPONSE_HEADER_VALUE.getId(),
				param);
		if (ret == null)
			return null;

		NableLog.d(LOG_TAG, "return value: " + ret.getString(RESULT_KEY));

		NableLog.i(LOG_TAG, "Leave getLastReceivedResponseHeaderValue()");
		return ret.getString(RESULT_KEY);
	}

	/**
	 * null on stub failure.
	 */
	public String getLastReceivedResponseContentType(String sipMethod) {
		NableLog.i(LOG_TAG, "Enter getLastReceivedResponseContentType()");
		NableLog.d(LOG_TAG, "sipMethod: " + sipMethod);

		Bundle param = new Bundle();
		Bundle ret;
		param.putString("sipMethod", sipMethod);
		ret = invokeApi(
				IMSApiId.IMS_API_GET_LAST_RECEIVED_RESPONSE_CONTENT_TYPE
						.getId(), param);

		if (ret == null)
			return null;

		NableLog.d(LOG_TAG, "return value: " + ret.getString(RESULT_KEY));

		NableLog.i(LOG_TAG, "Leave getLastReceivedResponseContentType()");
		return ret.getString(RESULT_KEY);
	}

	/**
	 * null on stub failure.
	 */
	public String getLastReceivedResponseContentDisposition(String sipMethod) {
		NableLog.i(LOG_TAG, "Enter getLastReceivedResponseContentDisposition()");
		NableLog.d(LOG_TAG, "sipMethod: " + sipMethod);

		Bundle param = new Bundle();
		Bundle ret;
		param.putString("sipMethod", sipMethod);
		ret = invokeApi(
				IMSApiId.IMS_API_GET_LAST_RECEIVED_RESPONSE_CONTENT_DISPOSITION
						.getId(), param);

		if (ret == null)
			return null;

		NableLog.d(LOG_TAG, "return value: " + ret.getString(RESULT_KEY));

		NableLog.i(LOG_TAG, "Leave getLastReceivedResponseContentDisposition()");
		return ret.getString(RESULT_KEY);
	}

	/**
	 * null on stub failure.
	 */
	public String getLastReceivedResponseContent(String sipMethod) {
		NableLog.i(LOG_TAG, "Enter getLastReceivedResponseContent()");
		NableLog.d(LOG_TAG, "sipMethod: " + sipMethod);

		Bundle param = new Bundle();
		Bundle ret;
		param.putString("sipMethod", sipMethod);
		ret = invokeApi(
				IMSApiId.IMS_API_GET_LAST_RECEIVED_RESPONSE_CONTENT.getId(),
				param);

		if (ret == null)
			return null;

		NableLog.d(LOG_TAG, "return value: " + ret.getString(RESULT_KEY));

		NableLog.i(LOG_TAG, "Leave getLastReceivedResponseContent()");
		return ret.getString(RESULT_KEY);
	}

	/**
	 * Sends only the SIP method and returns the reason text from RESULT, or null on stub failure.
	 */
	public String getLastReceivedResponseReasonText(String sipMethod) {
		NableLog.i(LOG_TAG, "Enter getLastReceivedResponseContent()");
		NableLog.d(LOG_TAG, "sipMethod: " + sipMethod);

		Bundle param = new Bundle();
		Bundle ret;
		param.putString("sipMethod", sipMethod);
		ret = invokeApi(
				IMSApiId.IMS_API_GET_LAST_RECEIVED_RESPONSE_REASONTEXT.getId(),
				param);

		if (ret == null)
			return null;

		NableLog.d(LOG_TAG, "return value: " + ret.getString(RESULT_KEY));

		NableLog.i(LOG_TAG, "Leave getLastReceivedResponseContent()");
		return ret.getString(RESULT_KEY);
	}

	/**
	 * AccessNetworkInfo API
	 */
	public IMSReturn setAccessNetworkInfo(String accessNetworkInfo) {
		// The string is forwarded unchanged and the native status is mapped through IMSReturn.
		NableLog.i(LOG_TAG, "Enter setAccessNetworkInfo()");
		NableLog.d(LOG_TAG, "accessNetworkInfo: " + accessNetworkInfo);

		Bundle param = new Bundle();
		Bundle ret;
		param.putString("accessNetworkInfo", accessNetworkInfo);

		ret = invokeApi(IMSApiId.IMS_API_SET_ACCESS_NETWORK_INFO.getId(), param);

		if (ret == null)
			return IMSReturn.FAIL;

		NableLog.d(LOG_TAG, "return value: " + ret.getInt(RESULT_KEY));
		IMSReturn imsr = IMSReturn.setFromInt(ret.getInt(RESULT_KEY));

		NableLog.i(LOG_TAG, "Leave setAccessNetworkInfo()");
		return imsr;
	}

	/**
	 * The four alternative-service getters send no arguments and return the RESULT string, or null
	 * when the stub call fails.
	 */
	public String getAlternativeServiceType() {
		String value = null;
		NableLog.i(LOG_TAG, "Enter getAlternativeServiceType()");
		Bundle ret = invokeApi(
				IMSApiId.IMS_API_GET_ALTERNATIVE_SERVICE_TYPE.getId(), null);
		if (ret != null){
			NableLog.d(LOG_TAG, "return value: " + ret.getInt(RESULT_KEY));
			value = ret.getString(RESULT_KEY);
			NableLog.i(LOG_TAG, "Leave getAlternativeServiceType()");
		}

		return value;
	}

	public String getAlternativeServiceAction() {
		String value = null;
		NableLog.i(LOG_TAG, "Enter getAlternativeServiceAction()");
		Bundle ret = invokeApi(
				IMSApiId.IMS_API_GET_ALTERNATIVE_SERVICE_ACTION.getId(), null);
		if (ret != null){
			NableLog.d(LOG_TAG, "return value: " + ret.getInt(RESULT_KEY));
			value = ret.getString(RESULT_KEY);
			NableLog.i(LOG_TAG, "Leave getAlternativeServiceAction()");
		}

		return value;
	}

	public String getAlternativeServiceReason() {
		String value = null;
		NableLog.i(LOG_TAG, "Enter getAlternativeServiceReason()");
		Bundle ret = invokeApi(
				IMSApiId.IMS_API_GET_ALTERNATIVE_SERVICE_REASON.getId(), null);
		if (ret != null){
			NableLog.d(LOG_TAG, "return value: " + ret.getInt(RESULT_KEY));
			value = ret.getString(RESULT_KEY);
			NableLog.i(LOG_TAG, "Leave getAlternativeServiceReason()");
		}

		return value;
	}

	public String getAlternativeServiceXml() {
		String value = null;
		NableLog.i(LOG_TAG, "Enter getAlternativeServiceXml()");
		Bundle ret = invokeApi(
				IMSApiId.IMS_API_GET_ALTERNATIVE_SERVICE_XML.getId(), null);
		if (ret != null){
			NableLog.d(LOG_TAG, "return value: " + ret.getInt(RESULT_KEY));
			value = ret.getString(RESULT_KEY);
			NableLog.i(LOG_TAG, "Leave getAlternativeServiceXml()");
		}

		return value;
	}

	/**
	 * Always returns a SubscriptionId object: -1 when the stub call fails, otherwise the native
	 * value. The listener is stored only when that value is 0 or more, so a result of 3 replaces
	 * the shared listener while -1 leaves the old one in place.
	 */
	public SubscriptionId createSubscription(String publicUri,
			String requestUri, String eventPackage, int expireInterval,
			SubscriptionListener listener) {
		NableLog.i(LOG_TAG, "Enter createSubscription()");
		NableLog.d(LOG_TAG, "publicUri: " + publicUri);
		NableLog.d(LOG_TAG, "requestUri: " + requestUri);
		NableLog.d(LOG_TAG, "eventPackage: " + eventPackage);
		NableLog.d(LOG_TAG, "expireInterval: " + expireInterval);
		NableLog.d(LOG_TAG, "listener: " + listener);

		SubscriptionId subsId;

		subsId = new SubscriptionId();
		Bundle param = new Bundle();
		Bundle ret;
		param.putString("publicUri", publicUri);
		param.putString("requestUri", requestUri);
		param.putString("eventPackage", eventPackage);
		param.putInt("expireInterval", expireInterval);

		ret = invokeApi(IMSApiId.IMS_API_CREATE_SUBSCRIPTION.getId(), param);
		if (ret == null) {
			subsId.setValue(-1);
		} else {
			NableLog.d(LOG_TAG, "return value: "
					+ ret.getInt(RESULT_KEY));

			subsId.setValue(ret.getInt(RESULT_KEY));
			if (subsId.getValue() >= 0) {
				_subsListener = listener;
			}
			NableLog.i(LOG_TAG, "Leave createSubscription()");
		}

		return subsId;
	}

	/**
	 * Sends the id under "subscriptionId", while start and remove send it under "id"; the key
	 * names must match what the native side reads for each call.
	 */
	public IMSReturn addSubscriptionHeader(SubscriptionId subsId,
			String headerName, String headerValue) {
		NableLog.i(LOG_TAG, "Enter addSubscriptionHeader()");
		NableLog.d(LOG_TAG, "subscriptionId: " + subsId.getValue());
		NableLog.d(LOG_TAG, "headerName: " + headerName);
		NableLog.d(LOG_TAG, "headerValue: " + headerValue);

		Bundle param = new Bundle();
		Bundle ret;
		param.putInt("subscriptionId", subsId.getValue());
		param.putString("headerName", headerName);
		param.putString("headerValue", headerValue);

		ret = invokeApi(IMSApiId.IMS_API_ADD_SUBSCRIPTION_HEADER.getId(), param);
		if (ret == null)
			return IMSReturn.FAIL;

		NableLog.d(LOG_TAG, "return value: " + ret.getInt(RESULT_KEY));
		IMSReturn imsr = IMSReturn.setFromInt(ret.getInt(RESULT_KEY));

		NableLog.i(LOG_TAG, "Leave addSubscriptionHeader()");
		return imsr;
	}

	/**
	 * Sends only the id; the result is mapped through IMSReturn.
	 */
	public IMSReturn startSubscription(SubscriptionId subsId) {
		NableLog.i(LOG_TAG, "Enter startSubscription()");
		NableLog.d(LOG_TAG, "subsId: " + subsId.getValue());

		Bundle param = new Bundle();
		Bundle ret;
		param.putInt("id", subsId.getValue());

		ret = invokeApi(IMSApiId.IMS_API_START_SUBSCRIPTION.getId(), param);
		if (ret == null)
			return IMSReturn.FAIL;

		NableLog.d(LOG_TAG, "return value: " + ret.getInt(RESULT_KEY));
		IMSReturn imsr = IMSReturn.setFromInt(ret.getInt(RESULT_KEY));

		NableLog.i(LOG_TAG, "Leave startSubscription()");
		return imsr;
	}

	/**
	 * remove SubscriptionId
	 */
	public IMSReturn removeSubscription(SubscriptionId subsId) {
		NableLog.i(LOG_TAG, "Enter removeSubscription()");
		NableLog.d(LOG_TAG, "subsId: " + subsId.getValue());

		Bundle param = new Bundle();
		Bundle ret;
		param.putInt("id", subsId.getValue());

		ret = invokeApi(IMSApiId.IMS_API_REMOVE_SUBSCRIPTION.getId(), param);
		if (ret == null)
			return IMSReturn.FAIL;

		NableLog.d(LOG_TAG, "return value: " + ret.getInt(RESULT_KEY));
		IMSReturn imsr = IMSReturn.setFromInt(ret.getInt(RESULT_KEY));

		NableLog.i(LOG_TAG, "Leave removeSubscription()");
		return imsr;
	}

	/**
	 * The count sent is capabilities.length; the size argument only appears in the log. A null
	 * array throws at the log line before anything is sent.
	 */
	public IMSReturn addCapabilities(String[] capabilities, int size) {
		NableLog.i(LOG_TAG, "Enter addCapabilities()");
		NableLog.d(LOG_TAG, "capabilities[]: "
				+ capabilities.toString());
		NableLog.d(LOG_TAG, "size: " + size);

		Bundle param = new Bundle();
		Bundle ret;
		param.putStringArray("capabilities", capabilities);
		param.putInt("count", capabilities.length);

		ret = invokeApi(IMSApiId.IMS_API_ADD_CAPABILITIES.getId(), param);
		if (ret == null)
			return IMSReturn.FAIL;

		NableLog.d(LOG_TAG, "return value: " + ret.getInt(RESULT_KEY));
		IMSReturn imsr = IMSReturn.setFromInt(ret.getInt(RESULT_KEY));

		NableLog.i(LOG_TAG, "Leave addCapabilities()");
		return imsr;
	}

	/**
	 * Same request shape as addCapabilities, with the count again taken from the array length.
	 */
	public IMSReturn removeCapabilities(String[] capabilities, int size) {
		NableLog.i(LOG_TAG, "Enter removeCapabilities()");
		NableLog.d(LOG_TAG, "capabilities[]: "
				+ capabilities.toString());
		NableLog.d(LOG_TAG, "size: " + size);

		Bundle param = new Bundle();
		Bundle ret;
		param.putStringArray("capabilities", capabilities);
		param.putInt("count", capabilities.length);

		ret = invokeApi(IMSApiId.IMS_API_REMOVE_CAPABILITIES.getId(), param);
		if (ret == null)
			return IMSReturn.FAIL;

		NableLog.d(LOG_TAG, "return value: " + ret.getInt(RESULT_KEY));
		IMSReturn imsr = IMSReturn.setFromInt(ret.getInt(RESULT_KEY));

		NableLog.i(LOG_TAG, "Leave removeCapabilities()");
		return imsr;
	}

	/**
	 * Returns 0 when the stub call fails, so failure looks the same as an empty list, unlike the
	 * header counts, which return -1.
	 */
	public int getCapabilityCount() {
		NableLog.i(LOG_TAG, "Enter getCapabilityCount()");

		Bundle ret;
		ret = invokeApi(IMSApiId.IMS_API_GET_CAPABILITY_COUNT.getId(), null);
		if (ret == null)
			return 0;

		NableLog.d(LOG_TAG, "return value: " + ret.getInt(RESULT_KEY));

		NableLog.i(LOG_TAG, "Leave getCapabilityCount()");
		return ret.getInt(RESULT_KEY);
	}

	/**
	 * The caller's buffer is cleared and refilled only when the reply has a non-empty "capability"
	 * string and the buffer is not null. An empty reply leaves the old contents in place, whatever
	 * status is returned.
	 */
	public IMSReturn getCapability(int index, StringBuffer capability) {
		NableLog.i(LOG_TAG, "Enter getCapability()");
		NableLog.d(LOG_TAG, "index: " + index);

		Bundle param = new Bundle();
		Bundle ret;
		param.putInt("index", index);
		ret = invokeApi(IMSApiId.IMS_API_GET_CAPABILITY.getId(), param);

		if (ret == null)
			return IMSReturn.FAIL;

		NableLog.d(LOG_TAG, "return value: " + ret.getInt(RESULT_KEY));
		IMSReturn imsr = IMSReturn.setFromInt(ret.getInt(RESULT_KEY));

		NableLog.d(LOG_TAG, "capability: "
				+ ret.getString("capability"));
		if (ret.getString("capability") != null
				&& ret.getString("capability").length() > 0
				&& capability != null) {
			capability.delete(0, capability.length());
			capability.append(ret.getString("capability"));
		}

		NableLog.i(LOG_TAG, "Leave getCapability()");
		return imsr;
	}

	/**
	 * The result of the native registration call is ignored and the listener is stored regardless;
	 * passing null silences capability callbacks, which are then logged as warnings.
	 */
	public void setCapabilityListener(CapabilityListener listener) {
		NableLog.i(LOG_TAG, "Enter setCapabilityListener()");
		invokeApi(IMSApiId.IMS_API_SET_CAPABILITY_CALLBACK.getId(), null);
		_capaListener = listener;
		
		NableLog.i(LOG_TAG, "Leave setCapabilityListener()");
	}

	/**
	 * count is sent as targetUri.length; the count argument is only logged.
	 */
	public IMSReturn queryCapability(String[] targetUri, int count,
			String publicUri, String displayName) {
		NableLog.i(LOG_TAG, "Enter queryCapability()");
		NableLog.d(LOG_TAG, "targetUri[]: " + targetUri.toString());
		NableLog.d(LOG_TAG, "count: " + count);
		NableLog.d(LOG_TAG, "publicUri: " + publicUri);
		NableLog.d(LOG_TAG, "displayName: " + displayName);

		Bundle param = new Bundle();
		Bundle ret;
		param.putStringArray("targetUri", targetUri);
		param.putInt("count", targetUri.length);
		param.putString("publicUri", publicUri);
		param.putString("displayName", displayName);

		ret = invokeApi(IMSApiId.IMS_API_QUERY_CAPABILITY.getId(), param);
		if (ret == null)
			return IMSReturn.FAIL;

		NableLog.d(LOG_TAG, "return value: " + ret.getInt(RESULT_KEY));
		IMSReturn imsr = IMSReturn.setFromInt(ret.getInt(RESULT_KEY));

		NableLog.i(LOG_TAG, "Leave queryCapability()");
		return imsr;
	}

	/**
	 * As with setCapabilityListener, the registration result is ignored and the listener is stored
	 * unconditionally.
	 */
	public void setMessageWillSendListener(MessageWillSendListener listener) {
		NableLog.i(LOG_TAG, "Enter setMessageWillSendListener()");
		invokeApi(IMSApiId.IMS_API_SET_MESSAGE_WILL_SEND_CALLBACK.getId(), null);
		_msgsendListener = listener;
		
		NableLog.i(LOG_TAG, "Leave setMessageWillSendListener()");
	}

	/**
	 * Sends the new address as a string and maps the native status.
	 */
	public IMSReturn changeLocalIp(String localIp) {
		NableLog.i(LOG_TAG, "Enter changeLocalIp()");
		NableLog.d(LOG_TAG, "localIp: " + localIp);

		Bundle param = new Bundle();
		Bundle ret;
		param.putString("localIp", localIp);

		ret = invokeApi(IMSApiId.IMS_API_CHANGE_LOCAL_IP.getId(), param);
		if (ret == null)
			return IMSReturn.FAIL;

		NableLog.d(LOG_TAG, "return value: " + ret.getInt(RESULT_KEY));
		IMSReturn imsr = IMSReturn.setFromInt(ret.getInt(RESULT_KEY));

		NableLog.i(LOG_TAG, "Leave changeLocalIp()");
		return imsr;
	}

	/**
	 * The ToS value is forwarded unchanged as an int.
	 */
	public IMSReturn setToS(int tos) {
		NableLog.i(LOG_TAG, "Enter setToS()");
		NableLog.d(LOG_TAG, "tos: " + tos);

		Bundle param = new Bundle();
		Bundle ret;
		param.putInt("tos", tos);

		ret = invokeApi(IMSApiId.IMS_API_SET_TOS.getId(), param);
		if (ret == null)
			return IMSReturn.FAIL;

		NableLog.d(LOG_TAG, "return value: " + ret.getInt(RESULT_KEY));
		IMSReturn imsr = IMSReturn.setFromInt(ret.getInt(RESULT_KEY));

		NableLog.i(LOG_TAG, "Leave setToS()");
		return imsr;
	}

	/**
	 * get IMS StubApi object
	 */
	public static StubApi getStubApi() {
		return _stub;
	}

	// returns null when the stub call fails
	private Bundle invokeApi(int apiId, Bundle param) {
		Bundle ret = new Bundle();

		int RetByInvoke = _stub.invokeApi(1, apiId, param, ret);
		NableLog.d(LOG_TAG, "_stub.invokeApi( " + apiId + " ), ret = " + RetByInvoke);
		if(RetByInvoke <= 0)
			ret = null;
		
		return ret;
	}

	/**
	 * True only when a reply exists and its RESULT is exactly 1; a missing key reads as 0 through
	 * Bundle.getInt and so gives false.
	 */
	private boolean invokeApiBool(int apiId, Bundle param) {
		Bundle outParamList = invokeApi(apiId, param);
		if (outParamList == null
				|| outParamList.getInt(RESULT_KEY) != 1)
			return false;
		return true;

	}

	// ////////////////////////////////////////////////////////////////
	// IMS Callback
	// ////////////////////////////////////////////////////////////////
	private IStubListener _invokeListener = new IStubListener() {

		// Entry point for every native callback. It filters by dll id and callback range, converts
		// the id to an IMSOnApiId, unpacks the incoming Bundle and calls the matching static
		// listener on the stub's thread.
		@Override
		public void OnInvokeApi(int dllid, int apiid, int handlerId,
				Bundle inParamList, Bundle outParamList) {

			NableLog.d(LOG_TAG, "Ims.OnInvokeApi() "
					+ String.format("dllId:%d, apiId:%d, invokeId:%d, param:%s, ret:%s", dllid, apiid, handlerId, inParamList, outParamList));

			// Callbacks for any other loaded library are ignored.
			if (dllid != 1) {
				// invalid dll id
				return;
			}

			// Keeps the array index below in bounds: only 1500 to 1503 pass.
			if (apiid < IMS_CALLBACK_BASE || apiid >= (IMS_CALLBACK_BASE
					+ IMSOnApiId.values().length))
				return;

			// For example, 1502 minus 1500 gives index 2, IMS_CB_ON_CAPABILITY_EVENT.
			IMSOnApiId apiId = IMSOnApiId.values()[apiid - IMS_CALLBACK_BASE];
			IMSEvent event;
			IMSSubscriptionEvent subsEvent;
			IMSCapabilityEvent capaEvent;

			switch (apiId) {
			case IMS_CB_ON_IMS_EVENT: {
				NableLog.i(LOG_TAG, "Ims.OnInvokeApi( IMS_CB_ON_IMS_EVENT )");
				
				// Unknown event numbers arrive at the listener as IMSEvent.SIZE.
				event = IMSEvent.setFromInt(inParamList.getInt("event"));
				if (_imsListener != null) {
					NableLog.d(LOG_TAG, "OnEvent( event = "
							+ event.ordinal() + " )");

					_imsListener.OnEvent(event);
				} else {
					NableLog.w(LOG_TAG, "ImsListener is null");
				}
			}
			break;
			case IMS_CB_ON_SUBSCRIPTION_EVENT: {
				NableLog.i(LOG_TAG, "Ims.OnInvokeApi( IMS_CB_ON_SUBSCRIPTION_EVENT )");
				
				// A new SubscriptionId is built for each callback, so listeners must compare by
				// value; identity with the object createSubscription returned never holds.
				SubscriptionId id = new SubscriptionId(
						inParamList.getInt("id"));
				subsEvent = IMSSubscriptionEvent.setFromInt(inParamList
						.getInt("event"));
				String subscriptionState = inParamList
						.getString("subscriptionState");
				String subscriptionEvent = inParamList
						.getString("subscriptionEvent");
				String notifyContent = inParamList.getString("notifyContent");
				// A missing responseCode reads as 0 through Bundle.getInt.
				int responseCode = inParamList.getInt("responseCode");

				if (_subsListener != null) {
					NableLog.d(LOG_TAG,
							"OnChangeSubscriptionStatus( id = " + id.getValue()
									+ " )");
					NableLog.d(LOG_TAG,
							"OnChangeSubscriptionStatus( event = "
									+ subsEvent.ordinal() + " )");
					NableLog.d(LOG_TAG,
							"OnChangeSubscriptionStatus( subscriptionStatus = "
									+ subscriptionState + " )");
					NableLog.d(LOG_TAG,
							"OnChangeSubscriptionStatus( subscriptionEvent = "
									+ subscriptionEvent + " )");
					NableLog.d(LOG_TAG,
							"OnChangeSubscriptionStatus( notifyContent = "
									+ notifyContent + " )");
					NableLog.d(LOG_TAG,
							"OnChangeSubscriptionStatus( responseCode = "
									+ responseCode + " )");

					_subsListener.OnChangeSubscriptionStatus(id, subsEvent,
							subscriptionState, subscriptionEvent,
							notifyContent, responseCode);
				} else {
					NableLog.w(LOG_TAG,
							"SubscriptionListener is null");
				}
			}
			break;
			case IMS_CB_ON_CAPABILITY_EVENT: {
				NableLog.i(LOG_TAG, "Ims.OnInvokeApi( IMS_CB_ON_CAPABILITY_EVENT )");
				
				// Unknown event numbers become IMSCapabilityEvent.SIZE; missing strings arrive as
				// null.
				capaEvent = IMSCapabilityEvent.setFromInt(inParamList
						.getInt("event"));
				String fromUri = inParamList.getString("fromUri");
				String toUri = inParamList.getString("toUri");
				String opponentContactUri = inParamList
						.getString("opponentContactUri");
				String opponentCapability = inParamList
						.getString("opponentCapability");
				int responseCode = inParamList.getInt("responseCode");
				if (_capaListener != null) {
					NableLog.d(LOG_TAG,
							"OnReceiveCapabilityEvent( event = "
									+ capaEvent.toString() + " )");
					NableLog.d(LOG_TAG,
							"OnReceiveCapabilityEvent( fromUri = " + fromUri
									+ " )");
					NableLog.d(LOG_TAG,
							"OnReceiveCapabilityEvent( toUri = " + toUri
									+ " )");
					NableLog.d(LOG_TAG,
							"OnReceiveCapabilityEvent( opponentContactUri = "
									+ opponentContactUri + " )");
					NableLog.d(LOG_TAG,
							"OnReceiveCapabilityEvent( opponentCapability = "
									+ opponentCapability + " )");
					NableLog.d(LOG_TAG,
							"OnReceiveCapabilityEvent( responseCode = "
									+ responseCode + " )");

					_capaListener.OnReceiveCapabilityEvent(capaEvent, fromUri,
							toUri, opponentContactUri, opponentCapability,
							responseCode);
				} else {
					NableLog.w(LOG_TAG,
							"CapabilityListener is null");
				}
			}
			break;
			case IMS_CB_ON_MESSAGE_SEND_EVENT: {
				NableLog.i(LOG_TAG, "Ims.OnInvokeApi( IMS_CB_ON_MESSAGE_SEND_EVENT )");
				
				String method = inParamList.getString("method");
				int type = inParamList.getInt("type");
				String fromUri = inParamList.getString("fromUri");
				String toUri = inParamList.getString("toUri");
				// A fresh, empty holder for each callback, so a user agent never carries over from
				// an earlier message.
				UserAgentReturn ua = new UserAgentReturn();
				if (_msgsendListener != null) {
					NableLog.d(LOG_TAG,
							"OnMessageWillSendEvent( method = " + method + " )");
					NableLog.d(LOG_TAG,
							"OnMessageWillSendEvent( type = " + type + " )");
					NableLog.d(LOG_TAG,
							"OnMessageWillSendEvent( fromUri = " + fromUri
									+ " )");
					NableLog.d(LOG_TAG,
							"OnMessageWillSendEvent( toUri = " + toUri + " )");
					// The listener runs synchronously; anything it stores in ua is read right
					// after it returns.
					_msgsendListener.OnMessageWillSendEvent(method, type,
							fromUri, toUri, ua);
					NableLog.d(LOG_TAG,
							"OnMessageWillSendEvent( userAgent = "
									+ ua.getUserAgent() + " )");
					// An empty user agent sends nothing. Otherwise the value is saved through the
					// outer invokeApi and the result is ignored; a listener that sets null would
					// make length() throw here.
					if (ua.getUserAgent().length() > 0) {
						// IMS_API_SAVE_USER_AGENT call
						Bundle paras = new Bundle();
						paras.putString("userAgent", ua.getUserAgent());
						Ims.this.invokeApi(
								IMSApiId.IMS_API_SAVE_USER_AGENT.getId(),
								paras);
					}
				} else {
					NableLog.w(LOG_TAG,
							"MessageWillSendListener is null");
				}
			}
			break;
			default:
				// Only reached if a constant is added to IMSOnApiId without a matching case,
				// because the range check admits no other id.
				NableLog.w(LOG_TAG, "Ims.OnInvokeApi( Unsupported Api Id = " + apiid + " )");
			}
		}

		// Does nothing: listeners, _stub and the singleton keep their state when the stub reports
		// closing.
		@Override
		public void OnClose() {
		}
	};
}
