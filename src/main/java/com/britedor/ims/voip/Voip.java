/*
 * Wraps a native VoIP engine behind a lazily created singleton that passes calls to it through a
 * stub and receives its events. Each public method packs its arguments into an Android Bundle,
 * calls invokeApi with an id of VOIP_API_BASE plus the constant's ordinal, and decodes the
 * returned Bundle into an enum, a plain value or fields of a caller-supplied out-parameter object.
 * Events come back through the IStubListener registered in the constructor, which decodes callback
 * ids (VOIP_CALLBACK_BASE plus ordinal) and forwards them to the static VoipListener stored by
 * init. The static state (_stub, _voipListener, _voip) is shared by every call. The expected order
 * is getVoip, then init (load the native object, connect the stub, store the listener, send INIT),
 * then start, then per-call methods.
 */
package com.britedor.ims.voip;

import android.content.Context;
import android.os.Bundle;

import com.britedor.ims.RecipientInfo;
import com.britedor.isp.NableLog;
import com.britedor.stub.IStubListener;
import com.britedor.stub.NativeLoader;
import com.britedor.stub.StubApi;
import com.britedor.stub.StubFactory;

import java.util.ArrayList;

public class Voip {
	/**
	 * Passed as the last argument to NativeLoader.loadNativeObject in init.
	 */
	public static final int CURRENT_ISP_INI_FILE_VERSION = 1;

	private static final String LOG_TAG = "NsVoip";

	/**
	 * Ids of the requests sent to the engine. Each id is computed from the constant's position, so
	 * the declaration order is part of the contract with the native side: VOIP_API_DIAL_UP has
	 * ordinal 8 and goes out as 3000 + 8 = 3008. Inserting, removing or reordering a constant
	 * shifts the id of every constant after it.
	 */
	protected enum VoipApiId {
		VOIP_API_INIT, // -- 0
		VOIP_API_START, // -- 1
		VOIP_API_STOP, // -- 2
		VOIP_API_CREATE_SESSION, // -- 3
		VOIP_API_GET_CALL_TYPE, // -- 4
		VOIP_API_CHECK_SESSION_VALIDITY, // -- 5
		VOIP_API_GET_ENGINE_STATE, // -- 6
		VOIP_API_GET_CALL_STATE, // -- 7
		VOIP_API_DIAL_UP, // -- 8
		VOIP_API_ANSWER, // -- 9
		VOIP_API_DENY, // -- 10
		VOIP_API_HANGUP, // -- 11
		VOIP_API_HOLD, // -- 12
		VOIP_API_RESUME, // -- 13
		VOIP_API_RINGING, // -- 14
		VOIP_API_GET_CALLER, // -- 15
		VOIP_API_SEND_DTMF_INFO, // -- 16
		VOIP_API_SET_MEDIA_INFO, // -- 17
		VOIP_API_GET_MEDIA_INFO, // -- 18
		VOIP_API_GET_AUDIO_NEGO_INFO, // -- 19
		VOIP_API_GET_VIDEO_NEGO_INFO, // -- 20
		VOIP_API_GET_VALID_SESSION_COUNT, // -- 21
		VOIP_API_TERMIANTE_ALL_SESSION, // -- 22
		VOIP_API_IS_CONFERENCECALL, // -- 23
		VOIP_API_GET_RECIPIENT_COUNT, // -- 24
		VOIP_API_GET_RECIPIENT_INFO, // -- 25
		VOIP_API_GET_CONFERENCE_INFO, // -- 26
		VOIP_API_GET_CALLEE, // -- 27
		VOIP_API_CHANGE_CALL_TYPE, // -- 28
		VOIP_API_CANCEL_CALL_TYPE_CHANGING, // -- 29
		VOIP_API_ANSWER_CALL_TYPE_CHANGING, // -- 30
		VOIP_API_DENY_CALL_TYPE_CHANGING, // -- 31
		VOIP_API_CONSULTATIVE_TRANSFER, // -- 32
		VOIP_API_BLIND_TRANSFER, // -- 33
		VOIP_API_ADD_PARTICIPANT, //-- 34
		VOIP_API_GET_RESPONSE_CONTENT, //-- 35
		VOIP_API_GET_CALLEE_HEX, //-- 36
		VOIP_API_GET_CALLER_HEX, //-- 37
		VOIP_API_SESSION_REFRESH, //-- 38
		;
		
		/**
		 * An enum constant's initializer may read VOIP_API_BASE only because it is a compile-time
		 * constant, even though it is declared further down. If it stopped being a static final
		 * int literal, this line would no longer compile.
		 */
		int _id = this.ordinal() + VOIP_API_BASE;

		public int getId() {
			return _id;
		}
	}

	/**
	 * Ids of the events the engine raises. OnInvokeApi turns an incoming id back into a constant
	 * by indexing values() with apiId - 3500, so 3501 selects VOIP_CB_ON_MEDIA and the order here
	 * must match the engine's numbering.
	 */
	protected enum VoipOnApiId {
		VOIP_CB_ON_CALL_STATE, //-- 0
		VOIP_CB_ON_MEDIA, //-- 1
		VOIP_CB_ON_NOTIFY, //-- 2
		;
		
		int _id = this.ordinal() + VOIP_CALLBACK_BASE;
		
		public int getId() {
			return _id;
		}
	}
	
	/**
	 * Bundle key under which the engine puts a request's main result: a status code, a count, an
	 * engine state or a string, depending on the request.
	 */
	private static final String RESULT_KEY = "RESULT";
	private static final int VOIP_API_BASE = 3000;
	private static final int VOIP_CALLBACK_BASE = 3500;
	/**
	 * Static, and assigned once by the private constructor, so every method and the listener use
	 * the same stub.
	 */
	private static StubApi _stub = null;
	/**
	 * Stays null until init gets past loading and connecting. Events that arrive earlier are
	 * logged with a warning and dropped.
	 */
	private static VoipListener _voipListener = null;
	private static Voip _voip = null;

	private NativeLoader _nativeLoader = NativeLoader.getSingleton();
	/**
	 * Receives every stub callback. The constructor registers it and OnInvokeApi decodes and
	 * routes the engine's events; OnClose does nothing.
	 */
	private IStubListener _invokeListener = new IStubListener() {
		@Override
		public void OnInvokeApi(int dllId, int apiId, int invokeId,
				Bundle param, Bundle ret) {
			NableLog.d(
					LOG_TAG, String.format("Voip.OnInvokeApi() dllId:%d, apiId:%d, invokeId:%d, param:%s, ret:%s", 
							dllId, apiId, invokeId, param, ret));
			
			// Handles only dll id 2, the same id invokeApi sends to, and only ids in the half-open
			// range [3500, 3500 + 3). Any other call is logged above and otherwise ignored.
			if( dllId == 2 && ( apiId >= VOIP_CALLBACK_BASE ) && ( apiId < (VOIP_CALLBACK_BASE + VoipOnApiId.values().length) ) ) {
				// The range check above keeps this index between 0 and values().length - 1, so the
				// lookup cannot go out of bounds.
				switch( VoipOnApiId.values()[apiId - VOIP_CALLBACK_BASE] ) {
				case VOIP_CB_ON_CALL_STATE:
				{
					NableLog.i(LOG_TAG, "Voip.OnInvokeApi( VOIP_CB_ON_CALL_STATE )");
					
					// A fresh CallId is built for every event from the int under "id".
					// Bundle.getInt returns 0 when the key is absent.
					CallId callId = new CallId();
					callId.setValue(param.getInt("id"));
					CallType type = CallType.NONE;
					// setFromInt is static and is reached here through the NONE instance. A value
					// that is not exactly 0, 1, 2 or 4 becomes NONE.
					type = type.setFromInt(param.getInt("type"));
					// State and event are decoded by ordinal. A number outside either enum's range
					// becomes SIZE, so the log lines below never meet a null.
					CallState state = CallState.setFromInt(param.getInt("state"));
					CallEvent event = CallEvent.setFromInt(param.getInt("event"));
					// Forwarded unchanged. It is 0 when the engine did not include it.
					int responseCode = param.getInt("responseCode");
					
					if( _voipListener != null ) {
						NableLog.d(LOG_TAG, "OnChangeCallState( callId = " + callId.getValue() + " )");
						NableLog.d(LOG_TAG, "OnChangeCallState( type = " + type.toString() + " )");
						NableLog.d(LOG_TAG, "OnChangeCallState( state = " + state.toString() + " )");
						NableLog.d(LOG_TAG, "OnChangeCallState( event = " + event.toString() + " )");
						NableLog.d(LOG_TAG, "OnChangeCallState( responseCode = " + responseCode + " )");
						
						_voipListener.OnChangeCallState(callId, type, state, event, responseCode);
					}
					else {
						NableLog.w(LOG_TAG, "VoipListener is null");
					}
				}
				break;
				
				case VOIP_CB_ON_MEDIA:
				{
					NableLog.i(LOG_TAG, "Voip.OnInvokeApi( VOIP_CB_ON_MEDIA )");
					
					CallId callId = new CallId();
					callId.setValue(param.getInt("id"));
					
					CallType type = CallType.NONE;
					type = type.setFromInt(param.getInt("type"));
					// The audio, video and changed values are passed to the listener as raw ints
					// and are not decoded here.
					int audio = param.getInt("audio");
					int video = param.getInt("video");
					int changed = param.getInt("changed");
					
					if( _voipListener != null ) {
						NableLog.d(LOG_TAG, "OnChangeCallState( callId = " + callId.getValue() + " )");
						NableLog.d(LOG_TAG, "OnChangeCallState( type = " + type.toString() + " )");
						NableLog.d(LOG_TAG, "OnChangeCallState( audio = " + audio + " )");
						NableLog.d(LOG_TAG, "OnChangeCallState( video = " + video + " )");
						NableLog.d(LOG_TAG, "OnChangeCallState( changed = " + changed + " )");
						
						_voipListener.OnMediaChanged(callId, type, audio, video, changed);
					}
					else {
						NableLog.w(LOG_TAG, "VoipListener is null");
					}
				}
				break;
				
				case VOIP_CB_ON_NOTIFY:
				{
					NableLog.i(LOG_TAG, "Voip.OnInvokeApi( VOIP_CB_ON_NOTIFY )");
					
					CallId callId = new CallId();
					// A notify type outside 0..3 maps to SIZE, the same constant as the value 3.
					NotifyType type = NotifyType.setFromInt(param.getInt("type"));
					// Bundle.getString returns null when "content" is missing, so the listener may
					// receive null content.
					String content = param.getString("content");
					callId.setValue(param.getInt("id"));
					
					if( _voipListener != null ) {
						NableLog.d(LOG_TAG, "OnChangeCallState( callId = " + callId.getValue() + " )");
						NableLog.d(LOG_TAG, "OnChangeCallState( type \t= " + type.toString() + " )");
						NableLog.d(LOG_TAG, "OnChangeCallState( content= " + content + " )");
						
						_voipListener.OnNotify(callId, type, content);
					}
					else {
						NableLog.w(LOG_TAG, "VoipListener is null");
					}
				}
				break;

				default:
					NableLog.w(LOG_TAG, "Voip.OnInvokeApi( Unsupported Api Id = " + apiId + " )");
					break;
				}
			}
		}

		@Override
		public void OnClose() {
		}
	};
	
	/**
	 * Values are single bits (0, 1, 2, 4) and go to the engine as they are. setFromInt accepts
	 * only an exact match, so a combined value such as 3 (AUDIO | VIDEO) decodes to NONE, not to a
	 * mix of the two.
	 */
	public enum CallType {
		NONE(0),
		AUDIO(1),
		VIDEO(1 << 1),
		AUDIO_VIDEO(1 << 2),
		;
		
		int _value;
		
		CallType(int value) {
			this._value = value;
		}
		
		public int getValue() {
			return _value;
		}
		
		/**
		 * Private, but the enclosing Voip class can still call it, as OnInvokeApi, CallTypeReturn
		 * and getMediaInfo do. Any unmatched int yields NONE.
		 */
		private static CallType setFromInt(int value) {
			for( CallType callType : CallType.values() ) {
				if( callType.getValue() == value ) {
					return callType;
				}
			}
			
			return NONE;
		}
        
        /**
         * An overload taking CallType, not an override of Object.equals(Object). Because the
         * values are distinct, it gives the same answer as comparing the constants by identity.
         */
        public boolean equals(CallType calltype){
            return _value==calltype.getValue();
        }
	}

	/**
	 * getValue is written into the "dtmf" request field by setMediaInfo. When the engine's reply
	 * is decoded, a number that matches neither value becomes RFC2833, not TONE.
	 */
	public enum DTMFType {
		TONE(0),
		RFC2833(101);
		
		int _value;
		
		DTMFType(int value) {
			this._value = value;
		}
		
		public int getValue() {
			return _value;
		}
		
		private static DTMFType setFromInt(int value) {
			for( DTMFType callType : DTMFType.values() ) {
				if( callType.getValue() == value ) {
					return callType;
				}
			}
			
			return RFC2833;
		}
        
        public boolean equals(DTMFType dtmftype){
            return _value==dtmftype.getValue();
        }
	}

	/**
	 * Decoded from "vad_pt" in getAudioNegoinfo. A number that matches no constant becomes NONE.
	 */
	public enum VADType {
		NONE (0),
		VAD_PT_8000(13),
		VAD_PT_16000(125);
		
		int _value;
		
		VADType(int value) {
			this._value = value;
		}
		
		public int getValue() {
			return _value;
		}
		
		private static VADType setFromInt(int value) {
			for( VADType callType : VADType.values() ) {
				if( callType.getValue() == value ) {
					return callType;
				}
			}
			
			return NONE;
		}
        
        public boolean equals(VADType vadtype){
            return _value==vadtype.getValue();
        }
	}
	
	/**
	 * Has no setFromInt. getAudioNegoinfo keeps srtpCrypto as a raw int, so it is never turned
	 * into this enum.
	 */
	public enum CryptoType {
		NONE (0),
		AES_CM_128_HMAC_SHA1_80 (1),
		AES_CM_128_HMAC_SHA1_32 (2),
		;
		
		int _value;
		
		CryptoType(int value) {
			_value = value;
		}
		
		public int getValue() {
			return _value;
		}
        
        public boolean equals(CryptoType cryptotype){
            return _value==cryptotype.getValue();
        }
	}
	/**
	 * SIZE has the value 3 and is also what setFromInt returns for any unmatched value, so an
	 * unknown notify type reaches the listener as SIZE.
	 */
	public enum NotifyType {
		INFO(0),
		ANNOUNCENOTIFY(1),
		VIDEOFASTUPDATE(2),
		SIZE(3),
		;
		
		int _value;
		
		NotifyType(int value) {
			this._value = value;
		}
		
		public int getValue() {
			return _value;
		}
		
		private static NotifyType setFromInt(int value) {
			for( NotifyType callType : NotifyType.values() ) {
				if( callType.getValue() == value ) {
					return callType;
				}
			}
			
			return SIZE;
		}
        
        public boolean equals(NotifyType notifytype){
            return _value==notifytype.getValue();
        }
	}

	/**
	 * Status codes the engine returns under RESULT_KEY. setFromInt turns any value that matches
	 * none of them into FAIL: -5 has no constant, so it becomes FAIL. A caller that gets FAIL
	 * therefore cannot tell it apart from an unknown code. NOT_INIT is the local default that the
	 * wrappers return when invokeApi yields no Bundle at all.
	 */
	public enum VoipReturn {
		SUCCESS(0), // -- 0
		FAIL(-1), // -- -1
		NOT_INIT(-2), // -- -2
		NOT_START(-3), // -- -3
		NOT_STOP(-4), // -- -4
		INVALID_CB(-10), // -- -10
		INVALID_ID(-11), // -- -11
		INVALID_TYPE(-12), // -- -12
		INVALID_VALUE(-13), // -- -13
		ERR_ALIVE_SESSION(-14), // -- -14
		ERR_NOT_ALIVE_SESSION(-15), // -- -15
		ERR_ON_ACCEPT(-16), // -- -16
		ERR_INTERNAL(-17), // -- -17
		ERR_NOT_REGISTERED(-18), // -- -18
		NOT_ALLOWED_CALL_TYPE(-19), // -- -19
		;
		
		int _value;
		
		VoipReturn(int value) {
			this._value = value;
		}
		
		public int getValue() {
			return _value;
		}
		
		/**
		 * An overload comparing numeric values. isConferenceCall, getRecipientCount and the info
		 * getters use it to test for SUCCESS.
		 */
		public boolean equals(VoipReturn val) {
			return _value == val.getValue();
		}
		
		private static VoipReturn setFromInt(int value) {
			for( VoipReturn vr : VoipReturn.values() ) {
				if( vr.getValue() == value ) {
					return vr;
				}
			}
			
			return FAIL;
		}
	}
	
	/**
	 * Decoded by ordinal in OnInvokeApi, so the position of each constant must match the engine's
	 * numbering: 3 decodes to SEND_HOLD_SUCCESS. SIZE is the fallback for any number at or beyond
	 * its own position, and for negatives.
	 */
	public enum CallEvent {
		NONE,
		LOCAL_RINGBACK,
		REMOTE_RINGBACK,
		SEND_HOLD_SUCCESS,
		SEND_HOLD_FAILED,
		SEND_RESUME_SUCCESS,
		SEND_RESUME_FAILED,
		RECEIVE_HOLD,
		RECEIVE_RESUME,
		TRYING_CALL_TYPE_CHANGE,
		INCOMING_CALL_TYPE_CHANGE,
		CALL_TYPE_CHANGE_CANCELED,
		CALL_TYPE_CHANGED,
		CALL_TYPE_CHANGE_FAILED,
		CONF_EVENT_SUBS_CREATED,  
		CONF_EVENT_SUBS_FAILED,  
		CONF_INFO_RECEIVED,    
		DTMF_SUCCESS,
		DTMF_FAILED,
		ERR_SESSION_REFRESH,
		ERR_SEND_SIP_SIGNAL,
		ERR_RECEIVE_CODE,
		ERR_TIME_OUT,
		ERR_MEDIA_NEGO,
		ERR,
		SEND_TRANSFER_SUCCESS,
		SEND_TRANSFER_FAIL,
		RECEIVE_TRANSFER,
		RECEIVE_TRANSFER_STATUS,
		OPPONENT_CHANGED,
        COMPLETED_ELSEWHERE,
        ALERT_INFO,
        RECEIVE_BYE,
        
		SIZE,
		;
		
		/**
		 * A linear scan that amounts to values()[value] with a bounds check, returning SIZE when
		 * out of range.
		 */
		public static CallEvent setFromInt(int value) {
			for( CallEvent vr : CallEvent.values() ) {
				if( vr.ordinal() == value ) {
					return vr;
				}
			}
			
			return SIZE;
		}
	}
	
	/**
	 * Out-parameter filled by Voip.getCallType. The setter is private but reachable from the
	 * enclosing class. If it is never set, the 0 decodes to CallType.NONE.
	 */
	public static class CallTypeReturn {
		private int callType = 0;

		public CallTypeReturn() {
			this.callType = 0;
		}

		private void setCallType(int callType) {
			this.callType = callType;
		}

		public CallType getCallType() {
			return CallType.setFromInt(callType);
		}
	}

	
	/**
	 * Out-parameter filled by Voip.getCallState. A state that was never set stays 0 and decodes to
	 * CallState.NONE.
	 */
	public static class CallStateReturn {
		private int callState = 0;

		public CallStateReturn() {
			this.callState = 0;
		}

		private void setCallState(int callState) {
			this.callState = callState;
		}

		public CallState getCallState() {
			return CallState.setFromInt(callState);
		}
	}

	/**
	 * dialUp sends callInfo.sdp to the engine as an ordinal under "callInfo_sdp", so the order of
	 * these constants is part of the contract.
	 */
	public enum SDPType {
		INCLUDE_SDP,
		NOT_INCLUDE_SDP,
		SIZE,
		;
		
		public static SDPType setFromInt(int value) {
			for( SDPType vr : SDPType.values() ) {
				if( vr.ordinal() == value ) {
					return vr;
				}
			}
			
			return SIZE;
		}
	}

	/**
	 * hold sends this as an ordinal under "offerType": SEND_ONLY goes out as 1.
	 */
	public enum OfferType {
		SEND_RECV,
		SEND_ONLY,
		RECV_ONLY,
		INACTIVE,
		NONE,
		SIZE,
		;
		
		public static OfferType setFromInt(int value) {
			for( OfferType vr : OfferType.values() ) {
				if( vr.ordinal() == value ) {
					return vr;
				}
			}
			
			return SIZE;
		}
	}

	/**
	 * Sent as an ordinal by sessionRefresh, hold and resume: INVITE goes out as 2.
	 */
	public enum SipMethodType {
		NONE,
		UPDATE,
		INVITE,
		INFO,
		PRACK,
		SIZE,
		;
		
		public static SipMethodType setFromInt(int value) {
			for( SipMethodType vr : SipMethodType.values() ) {
				if( vr.ordinal() == value ) {
					return vr;
				}
			}
			
			return SIZE;
		}
	}

	/**
	 * Decoded by ordinal from both state callbacks and getCallState. Anything out of range becomes
	 * SIZE.
	 */
	public enum CallState {
		NONE,
		INCOMING_CALL,
		DIALING,
		ALERTING,
		CONNECTED,
		DISCONNECTED,
		CANCELED,
		CLOSED,
		REDIRECT,
		SIZE,
		;
		
		public static CallState setFromInt(int value) {
			for( CallState vr : CallState.values() ) {
				if( vr.ordinal() == value ) {
					return vr;
				}
			}
			
			return SIZE;
		}
	}
	
	/**
	 * getEngineState decodes this from the RESULT value, so 1 means STARTED. SIZE is the fallback
	 * for out-of-range numbers.
	 */
	public enum EngineState {
		NONE,
		STARTED,
		STOPPED,
		SIZE,
		;
		
		public static EngineState setFromInt(int value) {
			for( EngineState vr : EngineState.values() ) {
				if( vr.ordinal() == value ) {
					return vr;
				}
			}
			
			return SIZE;
		}
	}

	/**
	 * Runs once through getVoip. It creates the stub and registers the listener before any request
	 * can be sent, so events raised by later calls have a receiver.
	 */
	private Voip() {
		NableLog.i(LOG_TAG, "Enter Voip()");
		_stub = StubFactory.createStub();
		_stub.addStubListener(_invokeListener);
		NableLog.i(LOG_TAG, "Leave Voip()");
	}

	/**
	 * Synchronized lazy creation, so concurrent first calls build one instance and one stub.
	 */
	public static synchronized Voip getVoip() {
		if( _voip == null ) {
			_voip = new Voip();
		}
		
		return _voip;
	}

	/**
	 * Sets up the engine in a fixed order: load the native object, apply the logging switch,
	 * connect the stub if needed, store the listener, then send INIT. A failure at load or connect
	 * is only logged, and the method returns with the listener unset. No result is returned to the
	 * caller, not even INIT's.
	 */
	public void init(Context context, String path, VoipListener listener) {
		NableLog.i(LOG_TAG, "Enter init()");
		NableLog.d(LOG_TAG, "listener: " + listener);
		
		// The config path is the only entry in the argument array handed to the native loader.
		String[] args = new String[1];
		args[0] = path;

		boolean retLoad = _nativeLoader.loadNativeObject(context, "NableIMSAPI", "NAF", args, true, CURRENT_ISP_INI_FILE_VERSION);

		if (!retLoad) {
			NableLog.e(LOG_TAG, "Cannot load NAF");
		}
		else {
			//Log Enable / Disable Set
			String useLog = _nativeLoader.getConfig("LOGGER", "Enable");
			NableLog.d(LOG_TAG, "+ use Log: " + useLog);
			// Only the exact string "0" turns logging off. A null or any other value leaves the
			// current setting unchanged.
			if ("0".equals(useLog)) {
				NableLog.setUseLog(false);
			}

			// The connect step is skipped when the stub is already connected. A second init
			// therefore reuses the connection but still replaces the listener and sends INIT
			// again.
			if (!_stub.isConnect()) {
				
				int[] dllIds = new int[1];
				// Dll id 2 is bound to the engine library here. invokeApi and the listener filter
				// both rely on that same id.
				dllIds[0] = 2;
				String[] dllPath = new String[1];
				dllPath[0] = "libVoIPEngine.so";
				// Any nonzero return counts as a failure. It leaves _voipListener as it was, so
				// events from the engine are not delivered to the new listener.
				int ret = _stub.connect(LOG_TAG, "", "", dllIds, dllPath);
				if ( ret != 0 ) {
					NableLog.e(LOG_TAG, "_stubBase.Connect() fail, ret:" + ret);
					return;
				}
			}

			// The listener is stored before INIT is sent, so events the engine raises during or
			// after INIT find it.
			_voipListener = listener;
			// INIT's result is only logged. A null Bundle here is silently ignored.
			Bundle retParam = invokeApi(VoipApiId.VOIP_API_INIT.getId(), null);
			if (retParam != null) {
				NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
			}

			NableLog.i(LOG_TAG, "Leave init()");
		}
	}

	/**
	 * Returns NOT_INIT when the stub gives no Bundle. Otherwise it decodes RESULT and then applies
	 * the SIP charset from config to the stub. The charset step runs whenever a Bundle came back,
	 * even if the status is not SUCCESS.
	 */
	public VoipReturn start() {
		NableLog.i(LOG_TAG, "Enter start()");
		VoipReturn vr = VoipReturn.NOT_INIT;
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_START.getId(), null);

		if (retParam == null) {
			return vr;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		vr = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));

		// A null charset, meaning no config entry, leaves the stub's locale as it was.
		String charset = _nativeLoader.getConfig("SIP", "charset");
		if( charset != null ) {
			NableLog.i(LOG_TAG, "Charset is changed  " + charset);
			_stub.setLocaleName(charset);
		}
		
		NableLog.i(LOG_TAG, "Leave start()");
		return vr;
	}

	/**
	 * Same pattern as start without the charset step: NOT_INIT on a missing Bundle, else the
	 * decoded RESULT.
	 */
	public VoipReturn stop() {
		NableLog.i(LOG_TAG, "Enter stop()");
		VoipReturn vr = VoipReturn.NOT_INIT;
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_STOP.getId(), null);

		if (retParam == null) {
			return vr;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		vr = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));
		NableLog.i(LOG_TAG, "Leave stop()");
		return vr;
	}

	/**
	 * Sends the type's bit value under "callType" and copies the engine's "callId" into retCallId.
	 * The copy happens whatever the status is, so on failure retCallId may be 0, the default when
	 * the key is absent. retCallId is left untouched only when no Bundle returns.
	 */
	public VoipReturn createSession(CallType type, CallId retCallId) {
		NableLog.i(LOG_TAG, "Enter createSession()");
		NableLog.d(LOG_TAG, "CallType: " + type.toString());
		VoipReturn vr = VoipReturn.NOT_INIT;
		Bundle param = new Bundle();
		param.putInt("callType", type.getValue());
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_CREATE_SESSION.getId(), param);

		if (retParam == null) {
			return vr;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		vr = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));
		retCallId.setValue(retParam.getInt("callId"));
		NableLog.i(LOG_TAG, "Leave createSession()");
		return vr;
	}

	/**
	 * The request key is "call_id" while the session id comes back from createSession as "callId".
	 * Each request's keys must match the engine exactly and they are not uniform across calls.
	 * retCallType is filled even if the status is not SUCCESS.
	 */
	public VoipReturn getCallType(CallId id, CallTypeReturn retCallType) {
		NableLog.i(LOG_TAG, "Enter getCallType()");
		NableLog.d(LOG_TAG, "id: " + id.getValue());
		VoipReturn vr = VoipReturn.NOT_INIT;
		Bundle param = new Bundle();
		param.putInt("call_id", id.getValue());
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_GET_CALL_TYPE.getId(), param);

		if (retParam == null) {
			return vr;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		vr = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));
		retCallType.setCallType(retParam.getInt("callType"));
		NableLog.d(LOG_TAG, "callType value: " + retCallType.toString());
		NableLog.i(LOG_TAG, "Leave getCallType()");
		return vr;
	}

	/**
	 * Only the decoded status is returned: SUCCESS or one of the error codes, with anything
	 * unknown mapped to FAIL.
	 */
	public VoipReturn checkSessionValidity(CallId id) {
		NableLog.i(LOG_TAG, "Enter checkSessionValidity()");
		NableLog.d(LOG_TAG, "id: " + id.getValue());
		VoipReturn vr = VoipReturn.NOT_INIT;
		Bundle param = new Bundle();
		param.putInt("call_id", id.getValue());
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_CHECK_SESSION_VALIDITY.getId(), param);

		if (retParam == null) {
			return vr;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		vr = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));
		NableLog.i(LOG_TAG, "Leave checkSessionValidity()");
		return vr;
	}

	/**
	 * Defaults to STOPPED, not NOT_INIT or NONE, when the stub returns no Bundle. Otherwise RESULT
	 * holds a state ordinal rather than a status code.
	 */
	public EngineState getEngineState() {
		NableLog.i(LOG_TAG, "Enter getEngineState()");
		EngineState retState = EngineState.STOPPED;
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_GET_ENGINE_STATE.getId(), null);

		if (retParam == null) {
			return retState;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		// The static setFromInt is reached through the local instance, and its return replaces the
		// default.
		retState = retState.setFromInt(retParam.getInt(RESULT_KEY));
		NableLog.i(LOG_TAG, "Leave getEngineState()");
		return retState;
	}

	/**
	 * callState is written from "callState" even when the status is not SUCCESS. When the key is
	 * missing it decodes as NONE.
	 */
	public VoipReturn getCallState(CallId id, CallStateReturn callState) {
		NableLog.i(LOG_TAG, "Enter getCallState()");
		NableLog.d(LOG_TAG, "id: " + id.getValue());
		VoipReturn vr = VoipReturn.NOT_INIT;
		Bundle param = new Bundle();
		param.putInt("call_id", id.getValue());
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_GET_CALL_STATE.getId(), param);

		if (retParam == null) {
			return vr;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		vr = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));
		callState.setCallState(retParam.getInt("callState"));
		NableLog.d(LOG_TAG, "callType value: " + callState.toString());
		NableLog.i(LOG_TAG, "Leave getCallState()");
		return vr;
	}

	/**
	 * Sends the call id, the URI, name and subject strings, three enum ordinals and the
	 * recipients. Each recipient is flattened into one string joined with "||".
	 */
	public VoipReturn dialUp(CallId id, OutgoingCallInfo callInfo) {
		NableLog.i(LOG_TAG, "Enter dialUp()");
		NableLog.d(LOG_TAG, "id: " + id.getValue());
        NableLog.d(LOG_TAG, "callInfo.publicUri: " + callInfo.publicUri);
        NableLog.d(LOG_TAG, "callInfo.displayName: " + callInfo.displayName);
        NableLog.d(LOG_TAG, "callInfo.toUri: " + callInfo.toUri);
        NableLog.d(LOG_TAG, "callInfo.subject: " + callInfo.subject);
        NableLog.d(LOG_TAG, "callInfo.audio: " + callInfo.audio.toString());
        NableLog.d(LOG_TAG, "callInfo.video: " + callInfo.video.toString());
        NableLog.d(LOG_TAG, "callInfo.sdp: " + callInfo.sdp);
		
		VoipReturn vr = VoipReturn.NOT_INIT;
        // Null and 0 are what get sent when recipientList is null or empty. putStringArray stores
        // the null array as is.
        String[] strRecipientInfo = null;
        int nCount = 0;
        
        if(callInfo.recipientList != null &&  callInfo.recipientList.size() > 0){
            strRecipientInfo = new String[callInfo.recipientList.size()];
            nCount = callInfo.recipientList.size();
            
            for(int i = 0; i < callInfo.recipientList.size(); ++i){
                NableLog.d(LOG_TAG, "callInfo.recipientList["+i+"].uri: " + callInfo.recipientList.get(i).getUri());
                NableLog.d(LOG_TAG, "callInfo.recipientList["+i+"].CopyControl: " + callInfo.recipientList.get(i).getCopyControl().toString());
                NableLog.d(LOG_TAG, "callInfo.recipientList["+i+"].anonymize: " + callInfo.recipientList.get(i).isAnonymize());
                
                // The format is uri||copyControlOrdinal||anonymizeFlag. A recipient with URI U,
                // copy control ordinal 2 and anonymize true becomes "U||2||1".
                strRecipientInfo[i] = String.format("%s||%d||%d", callInfo.recipientList.get(i).getUri(), 
                    callInfo.recipientList.get(i).getCopyControl().ordinal(), 
                    callInfo.recipientList.get(i).isAnonymize() ? 1 : 0);

            }
        }
        

        Bundle param = new Bundle();
        param.putInt("call_id", id.getValue());
        param.putString("callInfo_publicUri", callInfo.publicUri);
        param.putString("callInfo_displayName", callInfo.displayName);
        param.putString("callInfo_toUri", callInfo.toUri);
        param.putString("callInfo_subject", callInfo.subject);
        // audio, video and sdp travel as ordinals, so reordering the constants of those enums
        // changes what the engine receives.
        param.putInt("callInfo_audio", callInfo.audio.ordinal());
        param.putInt("callInfo_video", callInfo.video.ordinal());
        param.putInt("callInfo_sdp", callInfo.sdp.ordinal());
        // The count is sent separately, so the engine does not need to measure the array, which
        // may be null.
        param.putStringArray("callInfo_recipientList", strRecipientInfo);
        param.putInt("callInfo_recipientCount", nCount);
		
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_DIAL_UP.getId(), param);

		if (retParam == null) {
			return vr;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		vr = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));
		NableLog.i(LOG_TAG, "Leave dialUp()");
		return vr;
	}

	/**
	 * Sends only the call id. The result is NOT_INIT when no Bundle returns, else the decoded
	 * RESULT.
	 */
	public VoipReturn answer(CallId id) {
		NableLog.i(LOG_TAG, "Enter answer()");
		NableLog.d(LOG_TAG, "id: " + id.getValue());
		VoipReturn vr = VoipReturn.NOT_INIT;
		Bundle param = new Bundle();
		param.putInt("call_id", id.getValue());
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_ANSWER.getId(), param);

		if (retParam == null) {
			return vr;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		vr = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));
		NableLog.i(LOG_TAG, "Leave answer()");
		return vr;
	}

	/**
	 * Delegates with an empty reasonText, so the engine always receives a string under
	 * "reasonText", never null from this path. The Enter and Leave lines are logged twice, once
	 * here and once in the three-argument form.
	 */
	public VoipReturn deny(CallId id, int responseCode) {
		NableLog.i(LOG_TAG, "Enter deny()");		
		VoipReturn vr = deny(id, responseCode, "");		
		NableLog.i(LOG_TAG, "Leave deny()");
		return vr;
	}

	/**
	 * Passes responseCode and reasonText through unchecked. Any range rules for the code are left
	 * to the engine.
	 */
	public VoipReturn deny(CallId id, int responseCode, String reasonText) {
		NableLog.i(LOG_TAG, "Enter deny()");
		NableLog.d(LOG_TAG, "id: " + id.getValue());
		NableLog.d(LOG_TAG, "responseCode: " + responseCode);
		NableLog.d(LOG_TAG, "reasonText: " + reasonText);
		VoipReturn vr = VoipReturn.NOT_INIT;
		Bundle param = new Bundle();
		param.putInt("call_id", id.getValue());
		param.putInt("responseCode", responseCode);
		param.putString("reasonText", reasonText);
		
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_DENY.getId(), param);

		if (retParam == null) {
			return vr;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		vr = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));
		NableLog.i(LOG_TAG, "Leave deny()");
		return vr;
	}

	/**
	 * Same request shape as answer, sent with the HANGUP id.
	 */
	public VoipReturn hangUp(CallId id) {
		NableLog.i(LOG_TAG, "Enter hangUp()");
		NableLog.d(LOG_TAG, "id: " + id.getValue());
		VoipReturn vr = VoipReturn.NOT_INIT;
		Bundle param = new Bundle();
		param.putInt("call_id", id.getValue());
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_HANGUP.getId(), param);

		if (retParam == null) {
			return vr;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		vr = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));
		NableLog.i(LOG_TAG, "Leave hangUp()");
		return vr;
	}
	
	/**
	 * participantUri is forwarded as given. If it is null, the "participantUri" entry holds null.
	 */
	public VoipReturn addParticipant(CallId id, String participantUri) {
		NableLog.i(LOG_TAG, "Enter addParticipant(), id : " + id.getValue());
		VoipReturn vr = VoipReturn.NOT_INIT;
		Bundle param = new Bundle();
		param.putInt("call_id", id.getValue());
		param.putString("participantUri", participantUri);
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_ADD_PARTICIPANT.getId(), param);

		if (retParam == null) {
			return vr;
		}
		
		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		vr = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));
		NableLog.i(LOG_TAG, "Leave addParticipant()");
		return vr;
	}

	/**
	 * The method type goes out as its ordinal under "methodType": UPDATE is 1.
	 */
	public VoipReturn sessionRefresh(CallId id, SipMethodType methodType) {
		NableLog.i(LOG_TAG, "Enter sessionRefresh()");
		NableLog.d(LOG_TAG, "id: " + id.getValue());
		NableLog.d(LOG_TAG, "methodType: " + methodType.toString());
		VoipReturn vr = VoipReturn.NOT_INIT;
		Bundle param = new Bundle();
		param.putInt("call_id", id.getValue());
		param.putInt("methodType", methodType.ordinal());
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_SESSION_REFRESH.getId(), param);

		if (retParam == null) {
			return vr;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		vr = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));
		NableLog.i(LOG_TAG, "Leave SessionRefresh()");
		return vr;
	}
	
	/**
	 * Sends two ordinals. With methodType INVITE and offerType SEND_ONLY the engine receives
	 * methodType 2 and offerType 1.
	 */
	public VoipReturn hold(CallId id, SipMethodType methodType, OfferType offerType) {
		NableLog.i(LOG_TAG, "Enter hold()");
		NableLog.d(LOG_TAG, "id: " + id.getValue());
		NableLog.d(LOG_TAG, "methodType: " + methodType.toString());
		NableLog.d(LOG_TAG, "offerType: " + offerType.toString());
		VoipReturn vr = VoipReturn.NOT_INIT;
		Bundle param = new Bundle();
		param.putInt("call_id", id.getValue());
		param.putInt("methodType", methodType.ordinal());
		param.putInt("offerType", offerType.ordinal());
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_HOLD.getId(), param);

		if (retParam == null) {
			return vr;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		vr = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));
		NableLog.i(LOG_TAG, "Leave hold()");
		return vr;
	}

	/**
	 * The method type is sent under "type" here, not "methodType" as in hold and sessionRefresh.
	 */
	public VoipReturn resume(CallId id, SipMethodType type) {
		NableLog.i(LOG_TAG, "Enter resume()");
		NableLog.d(LOG_TAG, "id: " + id.getValue());
		NableLog.d(LOG_TAG, "type: " + type.toString());
		VoipReturn vr = VoipReturn.NOT_INIT;
		Bundle param = new Bundle();
		param.putInt("call_id", id.getValue());
		param.putInt("type", type.ordinal());
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_RESUME.getId(), param);

		if (retParam == null) {
			return vr;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		vr = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));
		NableLog.i(LOG_TAG, "Leave resume()");
		return vr;
	}

	/**
	 * Same request shape as answer, sent with the RINGING id.
	 */
	public VoipReturn ringing(CallId id) {
		NableLog.i(LOG_TAG, "Enter ringing()");
		NableLog.d(LOG_TAG, "id: " + id.getValue());
		VoipReturn vr = VoipReturn.NOT_INIT;
		Bundle param = new Bundle();
		param.putInt("call_id", id.getValue());
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_RINGING.getId(), param);

		if (retParam == null) {
			return vr;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		vr = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));
		NableLog.i(LOG_TAG, "Leave ringing()");
		return vr;
	}

	/**
	 * The RESULT entry holds a string for this request. Returns null when no Bundle comes back or
	 * when the engine put no string under RESULT.
	 */
	public String getCaller(CallId id) {
		NableLog.i(LOG_TAG, "Enter getCaller()");
		NableLog.d(LOG_TAG, "id: " + id.getValue());
		String strCaller = null;
		Bundle param = new Bundle();
		param.putInt("call_id", id.getValue());
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_GET_CALLER.getId(), param);

		if (retParam == null) {
			return strCaller;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getString(RESULT_KEY));
		strCaller = retParam.getString(RESULT_KEY);
		NableLog.i(LOG_TAG, "Leave getCaller()");
		return strCaller;
	}

	/**
	 * The digit string is forwarded without validation under "digit".
	 */
	public VoipReturn sendDtmfInfo(CallId id, String info) {
		NableLog.i(LOG_TAG, "Enter sendDtmfInfo()");
		NableLog.d(LOG_TAG, "id: " + id.getValue());
		NableLog.d(LOG_TAG, "digit: " + info);
		VoipReturn vr = VoipReturn.NOT_INIT;
		Bundle param = new Bundle();
		param.putInt("call_id", id.getValue());
		param.putString("digit", info);
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_SEND_DTMF_INFO.getId(), param);

		if (retParam == null) {
			return vr;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		vr = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));
		NableLog.i(LOG_TAG, "Leave sendDtmfInfo()");
		return vr;
	}

	/**
	 * Unlike most wrappers, the default here is FAIL rather than NOT_INIT, so a missing Bundle is
	 * reported as FAIL. info and info.codecIndex must be non-null, because the array's length is
	 * read directly.
	 */
	public VoipReturn setMediaInfo(MediaInfo info) {
		NableLog.i(LOG_TAG, "Enter setMediaInfo()");
		NableLog.d(LOG_TAG, "info.callType: " + info.callType.toString());
		NableLog.d(LOG_TAG, "info.codec_index: " + info.codecIndex);
		NableLog.d(LOG_TAG, "info.codec_size: " + info.codecSize);
		NableLog.d(LOG_TAG, "info.min_port: " + info.minPort);
		NableLog.d(LOG_TAG, "info.max_port: " + info.maxPort);
		NableLog.d(LOG_TAG, "info.dtmf: " + info.dtmfType.getValue());
		NableLog.d(LOG_TAG, "info.srtp: " + info.srtp);
		
		VoipReturn vr = VoipReturn.FAIL;
		// Codec indexes are sent as strings: {0, 8} becomes {"0", "8"}.
		String[] strCodecIndex = new String[info.codecIndex.length];
		for( int i=0 ; i<info.codecIndex.length ; i++ ) {
			strCodecIndex[i] = String.valueOf(info.codecIndex[i]);
		}
		
		Bundle param = new Bundle();
		param.putInt("callType", info.callType.getValue());
		param.putStringArray("codec_index", strCodecIndex);
		// The size sent is the array length, not info.codecSize, so the two cannot disagree in the
		// request.
		param.putInt("codec_size", strCodecIndex.length);
		param.putInt("min_port", info.minPort);
		param.putInt("max_port", info.maxPort);
		param.putInt("dtmf", info.dtmfType.getValue());
		param.putInt("srtp", info.srtp);
		
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_SET_MEDIA_INFO.getId(), param);

		if (retParam == null) {
			return vr;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		vr = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));
		NableLog.i(LOG_TAG, "Leave setMediaInfo()");
		return vr;
	}

	/**
	 * Every field of retInfo is overwritten whenever a Bundle returns, whatever the status.
	 * codec_index is read here with getIntArray, while setMediaInfo sends a String array under the
	 * same key.
	 */
	public VoipReturn getMediaInfo(CallType type, MediaInfo retInfo) {
		NableLog.i(LOG_TAG, "Enter getMediaInfo()");
		NableLog.d(LOG_TAG, "type: " + type.toString());
		VoipReturn vr = VoipReturn.NOT_INIT;
		Bundle param = new Bundle();
		param.putInt("type", type.getValue());
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_GET_MEDIA_INFO.getId(), param);

		if (retParam == null) {
			return vr;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		vr = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));
		retInfo.callType = CallType.setFromInt(retParam.getInt("callType"));
		retInfo.codecIndex = retParam.getIntArray("codec_index");
		retInfo.codecSize = retParam.getInt("codec_size");
		retInfo.minPort = retParam.getInt("min_port");
		retInfo.maxPort = retParam.getInt("max_port");
		// An unknown DTMF value becomes RFC2833 through DTMFType.setFromInt.
		retInfo.dtmfType = DTMFType.setFromInt(retParam.getInt("dtmf"));
		retInfo.srtp = retParam.getInt("srtp");
		NableLog.d(LOG_TAG, "info.callType: " + retInfo.callType.toString());
		NableLog.d(LOG_TAG, "info.codec_index: " + retInfo.codecIndex);
		NableLog.d(LOG_TAG, "info.codec_size: " + retInfo.codecSize);
		NableLog.d(LOG_TAG, "info.min_port: " + retInfo.minPort);
		NableLog.d(LOG_TAG, "info.max_port: " + retInfo.maxPort);
		NableLog.d(LOG_TAG, "info.dtmf: " + retInfo.dtmfType.toString());
		NableLog.d(LOG_TAG, "info.srtp: " + retInfo.srtp);
		NableLog.i(LOG_TAG, "Leave getMediaInfo()");
		return vr;
	}
	
	/**
	 * The request uses "callId", not "call_id". negoInfo and its srcIp and dstIp objects must
	 * already exist, because this method writes into them.
	 */
	public VoipReturn getAudioNegoinfo(CallId id, AudioNegoInfo negoInfo) {
		NableLog.i(LOG_TAG, "Enter getAudioNegoinfo()");
		NableLog.d(LOG_TAG, "id: " + id.getValue());
		VoipReturn vr = VoipReturn.NOT_INIT;
		Bundle param = new Bundle();
		param.putInt("callId", id.getValue());
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_GET_AUDIO_NEGO_INFO.getId(), param);

		if (retParam == null) {
			return vr;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		vr = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));
		negoInfo.payloadType = retParam.getInt("pt");
		negoInfo.ct = retParam.getInt("ct");
		negoInfo.pTime = retParam.getInt("pTime");
		negoInfo.srcPort = retParam.getInt("srcPort");
		negoInfo.dstPort = retParam.getInt("dstPort");
		negoInfo.srcIp.InetVersion = retParam.getInt("inetVersion");
		
		// srcIp.InetVersion alone picks the address form for both ends. With 4, both addresses are
		// read as ints. Any other value, including 0 from a missing key, reads both as byte
		// arrays. Only srcIp's InetVersion is assigned.
		if(negoInfo.srcIp.InetVersion == 4){
			negoInfo.srcIp.AddrV4 = retParam.getInt("srcIp");
			negoInfo.dstIp.AddrV4 = retParam.getInt("dstIp");
		} else{
			negoInfo.srcIp.AddrV6 = retParam.getByteArray("srcIp");
			negoInfo.dstIp.AddrV6 = retParam.getByteArray("dstIp");
		}
		
		// The negotiated DTMF and VAD values are decoded through their enums' setFromInt defaults:
		// RFC2833 and NONE.
		negoInfo.dtmf = DTMFType.setFromInt(retParam.getInt("dtmf"));
		negoInfo.startRx = retParam.getInt("startRx");
		negoInfo.startTx = retParam.getInt("startTx");
		negoInfo.srtpTag = retParam.getInt("srtpTag");
		// The SRTP keys are kept in negoInfo as returned. Only the log lines below hide them.
		negoInfo.srtpLocalKey = retParam.getString("srtpLocalKey");
		negoInfo.srtpRemoteKey = retParam.getString("srtpRemoteKey");
		negoInfo.srtpCrypto = retParam.getInt("srtpCrypto");
		negoInfo.modeSet = retParam.getInt("modeSet");
		negoInfo.vad_pt = VADType.setFromInt(retParam.getInt("vad_pt"));
		
		NableLog.d(LOG_TAG, "negoInfo.payloadType" + negoInfo.payloadType);
		NableLog.d(LOG_TAG, "negoInfo.ct" + negoInfo.ct);
		NableLog.d(LOG_TAG, "negoInfo.pTime" + negoInfo.pTime);
		NableLog.d(LOG_TAG, "negoInfo.srcPort" + negoInfo.srcPort);
		NableLog.d(LOG_TAG, "negoInfo.dstPort" + negoInfo.dstPort);
		NableLog.d(LOG_TAG, "negoInfo.inetVersion" + negoInfo.srcIp.InetVersion);
		NableLog.d(LOG_TAG, "negoInfo.srcIp" + negoInfo.srcIp.InetVersion);
		NableLog.d(LOG_TAG, "negoInfo.srcIp" + negoInfo.srcIp.AddrV4);
		NableLog.d(LOG_TAG, "negoInfo.srcIp" + negoInfo.srcIp.AddrV6);
		NableLog.d(LOG_TAG, "negoInfo.dstIp" + negoInfo.dstIp.InetVersion);
		NableLog.d(LOG_TAG, "negoInfo.dstIp" + negoInfo.dstIp.AddrV4);
		NableLog.d(LOG_TAG, "negoInfo.dstIp" + negoInfo.dstIp.AddrV6);
		NableLog.d(LOG_TAG, "negoInfo.dtmf" + negoInfo.dtmf.toString());
		NableLog.d(LOG_TAG, "negoInfo.startRx" + negoInfo.startRx);
		NableLog.d(LOG_TAG, "negoInfo.startTx" + negoInfo.startTx);
		NableLog.d(LOG_TAG, "negoInfo.srtpTag" + negoInfo.srtpTag);
		// SRTP keys are masked in the log
		NableLog.d(LOG_TAG, "negoInfo.srtpLocalKey" + (negoInfo.srtpLocalKey != null ? "***" : null));
		NableLog.d(LOG_TAG, "negoInfo.srtpRemoteKey" + (negoInfo.srtpRemoteKey != null ? "***" : null));
		NableLog.d(LOG_TAG, "negoInfo.srtpCrypto" + negoInfo.srtpCrypto);
		NableLog.d(LOG_TAG, "negoInfo.vad_pt: " + negoInfo.vad_pt);
		NableLog.i(LOG_TAG, "Leave getAudioNegoinfo()");
		return vr;
	}

	/**
	 * Same layout as the audio version plus width, height, frame rate and bit rate, without the
	 * DTMF, SRTP and VAD fields. The same InetVersion rule picks int or byte-array addresses.
	 */
	public VoipReturn getVideoNegoInfo(CallId id, VideoNegoInfo negoInfo) {
		NableLog.i(LOG_TAG, "Enter getVideoNegoInfo()");
		NableLog.d(LOG_TAG, "id: " + id.getValue());
		VoipReturn vr = VoipReturn.NOT_INIT;
		Bundle param = new Bundle();
		param.putInt("callId", id.getValue());
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_GET_VIDEO_NEGO_INFO.getId(), param);

		if (retParam == null) {
			return vr;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		vr = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));
		negoInfo.payloadType = retParam.getInt("pt");
		negoInfo.ct = retParam.getInt("ct");
		negoInfo.width = retParam.getInt("width");
		negoInfo.height = retParam.getInt("height");
		negoInfo.frameRate = retParam.getInt("frameRate");
		negoInfo.bitRate = retParam.getInt("bitRate");
		negoInfo.srcPort = retParam.getInt("srcPort");
		negoInfo.dstPort = retParam.getInt("dstPort");
		negoInfo.srcIp.InetVersion = retParam.getInt("inetVersion");
		
		if(negoInfo.srcIp.InetVersion == 4){
			negoInfo.srcIp.AddrV4 = retParam.getInt("srcIp");
            negoInfo.dstIp.AddrV4 = retParam.getInt("dstIp");
		} else{
			negoInfo.srcIp.AddrV6 = retParam.getByteArray("srcIp");
            negoInfo.dstIp.AddrV6 = retParam.getByteArray("dstIp");
		}
		
		negoInfo.startRx = retParam.getInt("startRx");
		negoInfo.startTx = retParam.getInt("startTx");
		
		NableLog.d(LOG_TAG, "negoInfo.payloadType" + negoInfo.payloadType);
		NableLog.d(LOG_TAG, "negoInfo.ct" + negoInfo.ct);
		NableLog.d(LOG_TAG, "negoInfo.width" + negoInfo.width);
		NableLog.d(LOG_TAG, "negoInfo.height" + negoInfo.height);
		NableLog.d(LOG_TAG, "negoInfo.frameRate" + negoInfo.frameRate);
		NableLog.d(LOG_TAG, "negoInfo.bitRate" + negoInfo.bitRate);
		NableLog.d(LOG_TAG, "negoInfo.srcPort" + negoInfo.srcPort);
		NableLog.d(LOG_TAG, "negoInfo.dstPort" + negoInfo.dstPort);
		NableLog.d(LOG_TAG, "negoInfo.inetVersion" + negoInfo.srcIp.InetVersion);
		NableLog.d(LOG_TAG, "negoInfo.srcIp" + negoInfo.srcIp.InetVersion);
		NableLog.d(LOG_TAG, "negoInfo.srcIp" + negoInfo.srcIp.AddrV4);
		NableLog.d(LOG_TAG, "negoInfo.srcIp" + negoInfo.srcIp.AddrV6);
		NableLog.d(LOG_TAG, "negoInfo.dstIp" + negoInfo.dstIp.InetVersion);
		NableLog.d(LOG_TAG, "negoInfo.dstIp" + negoInfo.dstIp.AddrV4);
		NableLog.d(LOG_TAG, "negoInfo.dstIp" + negoInfo.dstIp.AddrV6);
		NableLog.d(LOG_TAG, "negoInfo.startRx" + negoInfo.startRx);
		NableLog.d(LOG_TAG, "negoInfo.startTx" + negoInfo.startTx);
		NableLog.i(LOG_TAG, "Leave getVideoNegoInfo()");
		return vr;
	}

	/**
	 * -1 means no Bundle came back. Otherwise RESULT is the count itself, not a status code, so an
	 * engine error cannot be told apart from a count.
	 */
	public int getValidSessionCount() {
		NableLog.i(LOG_TAG, "Enter getValidSessionCount()");
		int count = -1;
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_GET_VALID_SESSION_COUNT.getId(), null);

		if (retParam == null) {
			return count;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		count = retParam.getInt(RESULT_KEY);
		NableLog.i(LOG_TAG, "Leave getValidSessionCount()");
		return count;
	}

	/**
	 * No arguments are sent. The result is NOT_INIT on a missing Bundle, else the decoded RESULT.
	 */
	public VoipReturn terminateAllSession() {
		NableLog.i(LOG_TAG, "Enter terminateAllSession()");
		VoipReturn vr = VoipReturn.NOT_INIT;
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_TERMIANTE_ALL_SESSION.getId(), null);

		if (retParam == null) {
			return vr;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		vr = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));
		NableLog.i(LOG_TAG, "Leave terminateAllSession()");
		return vr;
	}

	/**
	 * Returns false in three cases: no Bundle, a status other than SUCCESS, or an
	 * "isConferenceCall" value other than exactly 1.
	 */
	public boolean isConferenceCall(CallId id) {
		NableLog.i(LOG_TAG, "Enter isConferenceCall()");
		boolean isConferenceCall = false;

		Bundle param = new Bundle();
		param.putInt("call_id", id.getValue());
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_IS_CONFERENCECALL.getId(), param);

		if (retParam == null) {
			return isConferenceCall;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		VoipReturn voipReturn = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));
		if (!voipReturn.equals(VoipReturn.SUCCESS)) {
			NableLog.e(LOG_TAG, "Fail to get isConferenceCall!!");
			return isConferenceCall;
		}

		int value = retParam.getInt("isConferenceCall");
		NableLog.d(LOG_TAG, "isConferenceCall: " + value);
		if (value == 1) {
			isConferenceCall = true;
		}
		return isConferenceCall;
	}

	/**
	 * -1 means no Bundle came back. 0 is returned for any status other than SUCCESS. Only on
	 * SUCCESS is "count" read, so a caller cannot tell a failed query from an empty recipient
	 * list.
	 */
	public int getRecipientCount(CallId id) {
		NableLog.i(LOG_TAG, "Enter getRecipientCount()");
		int count = -1;
		Bundle param = new Bundle();
		param.putInt("call_id", id.getValue());
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_GET_RECIPIENT_COUNT.getId(), param);

		if (retParam == null) {
			return count;
		}

		VoipReturn voipReturn = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));
		NableLog.d(LOG_TAG, "return value: " + voipReturn.toString());

		count = 0;
		if (voipReturn.equals(VoipReturn.SUCCESS)) {
			count = retParam.getInt("count");
			NableLog.d(LOG_TAG, "Recipient Count: " + count);
		}
		
		NableLog.i(LOG_TAG, "Leave getRecipientCount()");
		return count;
	}

	/**
	 * index is sent unchecked. recipientInfo is modified only on SUCCESS, so on failure it keeps
	 * its earlier contents. Any nonzero "anonymize" is taken as true.
	 */
	public VoipReturn getRecipientInfo(CallId id, RecipientInfo recipientInfo, int index) {
		NableLog.i(LOG_TAG, "Enter getRecipientCount()");
		VoipReturn vr = VoipReturn.NOT_INIT;
		Bundle param = new Bundle();
		param.putInt("call_id", id.getValue());
		param.putInt("index", index);
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_GET_RECIPIENT_INFO.getId(), param);

		if (retParam == null) {
			return vr;
		}

		vr = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));
		NableLog.d(LOG_TAG, "return value: " + vr.toString());
		
		if(vr.equals(VoipReturn.SUCCESS)){
			String uri = retParam.getString("uri");
			int copyControl = retParam.getInt("copyControl");
			int anonymize = retParam.getInt("anonymize");
			
			recipientInfo.setUri(uri);
			recipientInfo.setCopyControl(RecipientInfo.CopyControl.setFromInt(copyControl));
			recipientInfo.setAnonymize((anonymize != 0));
		}
		
		NableLog.i(LOG_TAG, "Leave getRecipientCount()");
		return vr;
	}

	/**
	 * On SUCCESS this fills the scalar fields and, when userCount is above 0, a new user list.
	 * Users are read from keys userInfo0 through userInfo(N-1): userCount 2 reads userInfo0 and
	 * userInfo1. With a count of 0 the previous conferenceUsers list is left in place.
	 */
	public VoipReturn getConferenceInfo(CallId id, CallConferenceInfo conferenceInfo) {
		NableLog.i(LOG_TAG, "Enter getConferenceInfo()");
		VoipReturn vr = VoipReturn.NOT_INIT;
		Bundle param = new Bundle();
		param.putInt("call_id", id.getValue());
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_GET_CONFERENCE_INFO.getId(), param);

		if (retParam == null) {
			return vr;
		}

		vr = VoipReturn.setFromInt(retParam.getInt("RESULT"));
		NableLog.d(LOG_TAG, "return value: " + vr.toString());
		
		if(vr.equals(VoipReturn.SUCCESS)){
			conferenceInfo.version = retParam.getInt("version");
			conferenceInfo.state = retParam.getString("state");
			conferenceInfo.entity = retParam.getString("entity");
			conferenceInfo.rawXml = retParam.getString("rawXml");
			conferenceInfo.conferenceUserCount = retParam.getInt("userCount");
			
			if(conferenceInfo.conferenceUserCount > 0) {
				conferenceInfo.conferenceUsers = new ArrayList<CallConferenceInfo.ConferenceUser>();
				for(int i=0; i<conferenceInfo.conferenceUserCount; i++) {
					String userInfoKey = String.format("userInfo%d", i);
					// Each user's array must have at least three entries in the order displayText,
					// uri, state. A missing key gives null, and indexing it throws.
					String[] userInfo = retParam.getStringArray(userInfoKey);
					
					// ConferenceUser is a non-static inner class, so each instance is created
					// through the conferenceInfo object it belongs to.
					CallConferenceInfo.ConferenceUser user = conferenceInfo.new ConferenceUser();
					user.displayText= userInfo[0];
					user.uri = userInfo[1];
					user.state = userInfo[2];
					
					conferenceInfo.conferenceUsers.add(user);
				}
			}
		}
		
		NableLog.i(LOG_TAG, "Leave getConferenceInfo()");
		return vr;
	}

	/**
	 * Same pattern as getCaller with the CALLEE id. Returns null on a missing Bundle or a missing
	 * string.
	 */
	public String getCallee(CallId id) {
		NableLog.i(LOG_TAG, "Enter getCallee()");
		NableLog.d(LOG_TAG, "id: " + id.getValue());
		String strCaller = null;
		Bundle param = new Bundle();
		param.putInt("call_id", id.getValue());
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_GET_CALLEE.getId(), param);

		if (retParam == null) {
			return strCaller;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getString(RESULT_KEY));
		strCaller = retParam.getString(RESULT_KEY);
		NableLog.i(LOG_TAG, "Leave getCallee()");
		return strCaller;
	}
	/**
	 * Same pattern as getCaller with the RESPONSE_CONTENT id. Returns null when the engine sent no
	 * content.
	 */
	public String getResponseContent(CallId id) {
		NableLog.i(LOG_TAG, "Enter getResponseContent()");
		NableLog.d(LOG_TAG, "id: " + id.getValue());
		String strCaller = null;
		Bundle param = new Bundle();
		param.putInt("call_id", id.getValue());
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_GET_RESPONSE_CONTENT.getId(), param);

		if (retParam == null) {
			return strCaller;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getString(RESULT_KEY));
		strCaller = retParam.getString(RESULT_KEY);
		NableLog.i(LOG_TAG, "Leave getResponseContent()");
		return strCaller;
	}
	
	/**
	 * Sends the target type's bit value: VIDEO goes out as 2 and AUDIO_VIDEO as 4.
	 */
	public VoipReturn changeCallType(CallId id, CallType type) {
		NableLog.i(LOG_TAG, "Enter changeCallType()");
		NableLog.d(LOG_TAG, "id: " + id.getValue());
		NableLog.d(LOG_TAG, "type: " + type.toString());
		VoipReturn vr = VoipReturn.NOT_INIT;
		Bundle param = new Bundle();
		param.putInt("call_id", id.getValue());
		param.putInt("type", type.getValue());
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_CHANGE_CALL_TYPE.getId(), param);

		if (retParam == null) {
			return vr;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		vr = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));
		NableLog.i(LOG_TAG, "Leave changeCallType()");
		return vr;
	}
	
	/**
	 * Sends only the call id for a pending call-type change. The status is decoded as usual.
	 */
	public VoipReturn cancelCallTypeChanging(CallId id) {
		NableLog.i(LOG_TAG, "Enter cancelCallTypeChanging()");
		NableLog.d(LOG_TAG, "id: " + id.getValue());
		VoipReturn vr = VoipReturn.NOT_INIT;
		Bundle param = new Bundle();
		param.putInt("call_id", id.getValue());
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_CANCEL_CALL_TYPE_CHANGING.getId(), param);

		if (retParam == null) {
			return vr;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		vr = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));
		NableLog.i(LOG_TAG, "Leave cancelCallTypeChanging()");
		return vr;
	}
	
	/**
	 * Same request shape as cancelCallTypeChanging, with the ANSWER_CALL_TYPE_CHANGING id.
	 */
	public VoipReturn answerCallTypeChanging(CallId id) {
		NableLog.i(LOG_TAG, "Enter answerCallTypeChaging()");
		NableLog.d(LOG_TAG, "id: " + id.getValue());
		VoipReturn vr = VoipReturn.NOT_INIT;
		Bundle param = new Bundle();
		param.putInt("call_id", id.getValue());
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_ANSWER_CALL_TYPE_CHANGING.getId(), param);

		if (retParam == null) {
			return vr;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		vr = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));
		NableLog.i(LOG_TAG, "Leave answerCallTypeChanging()");
		return vr;
	}
	
	/**
	 * Delegates with an empty reasonText, as deny does for calls.
	 */
	public VoipReturn denyCallTypeChanging(CallId id, int responseCode) {
		NableLog.i(LOG_TAG, "Enter denyCallTypeChanging()");		
		VoipReturn vr = denyCallTypeChanging(id, responseCode, "");		
		NableLog.i(LOG_TAG, "Leave denyCallTypeChaging()");
		return vr;
	}
	
	/**
	 * Mirrors the three-argument deny, sent with the DENY_CALL_TYPE_CHANGING id.
	 */
	public VoipReturn denyCallTypeChanging(CallId id, int responseCode, String reasonText) {
		NableLog.i(LOG_TAG, "Enter denyCallTypeChanging()");
		NableLog.d(LOG_TAG, "id: " + id.getValue());
		NableLog.d(LOG_TAG, "responseCode: " + responseCode);
		NableLog.d(LOG_TAG, "reasonText: " + reasonText);
		VoipReturn vr = VoipReturn.NOT_INIT;
		Bundle param = new Bundle();
		param.putInt("call_id", id.getValue());
		param.putInt("responseCode", responseCode);
		param.putString("reasonText", reasonText);
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_DENY_CALL_TYPE_CHANGING.getId(), param);

		if (retParam == null) {
			return vr;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		vr = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));
		NableLog.i(LOG_TAG, "Leave denyCallTypeChaging()");
		return vr;
	}

	/**
	 * Sends both call ids, the call to transfer under "call_id" and the other under
	 * "targetCallId".
	 */
	public VoipReturn consultativeTransfer(CallId id, CallId targetCallID) {
		NableLog.i(LOG_TAG, "Enter consultativeTransfer()");
		NableLog.d(LOG_TAG, "id: " + id.getValue());
		NableLog.d(LOG_TAG, "targetCallID: " + targetCallID.getValue());
		VoipReturn vr = VoipReturn.NOT_INIT;
		Bundle param = new Bundle();
		param.putInt("call_id", id.getValue());
		param.putInt("targetCallId", targetCallID.getValue());
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_CONSULTATIVE_TRANSFER.getId(), param);

		if (retParam == null) {
			return vr;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		vr = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));
		NableLog.i(LOG_TAG, "Leave consultativeTransfer()");
		return vr;
	}
	
	/**
	 * Sends the call id and the target URI unchecked.
	 */
	public VoipReturn blindTransfer(CallId id, String targetUri) {
		NableLog.i(LOG_TAG, "Enter blindTransfer()");
		NableLog.d(LOG_TAG, "id: " + id.getValue());
		NableLog.d(LOG_TAG, "tragetUri: " + targetUri);
		VoipReturn vr = VoipReturn.NOT_INIT;
		Bundle param = new Bundle();
		param.putInt("call_id", id.getValue());
		param.putString("targetUri", targetUri);
		Bundle retParam = invokeApi(VoipApiId.VOIP_API_BLIND_TRANSFER.getId(), param);

		if (retParam == null) {
			return vr;
		}

		NableLog.d(LOG_TAG, "return value: " + retParam.getInt(RESULT_KEY));
		vr = VoipReturn.setFromInt(retParam.getInt(RESULT_KEY));
		NableLog.i(LOG_TAG, "Leave blindTransfer()");
		return vr;
	}

    /**
     * Same pattern as getCaller with the CALLER_HEX id. Returns null on a missing Bundle or a
     * missing string.
     */
    public String getCallerHex(CallId id) {
        NableLog.i(LOG_TAG, "Enter getCallerHex()");
        NableLog.d(LOG_TAG, "id: " + id.getValue());
        String strCaller = null;
        Bundle param = new Bundle();
        param.putInt("call_id", id.getValue());
        Bundle retParam = invokeApi(VoipApiId.VOIP_API_GET_CALLER_HEX.getId(), param);

        if (retParam == null) {
            return strCaller;
        }

        NableLog.d(LOG_TAG, "return value: " + retParam.getString(RESULT_KEY));
        strCaller = retParam.getString(RESULT_KEY);
        NableLog.i(LOG_TAG, "Leave getCaller()");
        return strCaller;
    }

    /**
     * Same pattern as getCallee with the CALLEE_HEX id.
     */
    public String getCalleeHex(CallId id) {
        NableLog.i(LOG_TAG, "Enter getCalleeHex()");
        NableLog.d(LOG_TAG, "id: " + id.getValue());
        String strCaller = null;
        Bundle param = new Bundle();
        param.putInt("call_id", id.getValue());
        Bundle retParam = invokeApi(VoipApiId.VOIP_API_GET_CALLEE_HEX.getId(), param);

        if (retParam == null) {
            return strCaller;
        }

        NableLog.d(LOG_TAG, "return value: " + retParam.getString(RESULT_KEY));
        strCaller = retParam.getString(RESULT_KEY);
        NableLog.i(LOG_TAG, "Leave getCallee()");
        return strCaller;
    }
    
	/**
	 * The single path to the engine for every request. It always addresses dll id 2 and hands the
	 * stub a fresh Bundle to fill. A stub result of 0 or below is turned into null, which each
	 * wrapper maps to its own default: NOT_INIT, FAIL, STOPPED, -1, false or null. A positive
	 * result only means the call got through; the engine's own status is still under RESULT_KEY.
	 */
	private Bundle invokeApi(int apiId, Bundle param) {
		Bundle retParam = new Bundle();
		int resultValue = _stub.invokeApi(2, apiId, param, retParam);
		NableLog.d(LOG_TAG, "_stub.invokeApi( " + apiId + " ), ret = " + resultValue);

		if ( resultValue <= 0 ) {
			retParam = null;
		}

		return retParam;
	}
	
	/**
	 * Returns true only when a Bundle came back and its RESULT equals 1. Both a failed invocation
	 * and any other RESULT give false.
	 */
	private boolean invokeApiBool(int apiId, Bundle param) {
		Bundle bundle = invokeApi(apiId, param);
		if (bundle == null) 
		{
			return false;
		}
		return bundle.getInt(RESULT_KEY) == 1;
	}
}
