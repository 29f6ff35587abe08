/*
 * Receives call-state and media callbacks from the VoIP stack and turns them into messages on the
 * service's handler, session-list updates and media-engine channel setup. OnChangeCallState
 * decides which call id it follows by using previp and FMCService.CurrentCallID. It denies calls
 * it will not take and passes each state of the followed call to the incoming, connected and
 * disconnected helpers. OnMediaChanged keeps a single audio channel, with the service's audio
 * channel id set to -1 when there is none, and configures codec, volume, SRTP, VAD and ToS before
 * starting it; the disconnect paths stop and destroy that channel and restore the saved music
 * volume. While a call is active, a self-rescheduling handler message refreshes registration every
 * 30 seconds.
 */
package com.britedor.nxerfmc.service;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import com.britedor.ims.register.Register;
import com.britedor.ims.voip.AudioNegoInfo;
import com.britedor.ims.voip.CallId;
import com.britedor.ims.voip.Voip;
import com.britedor.ims.voip.VoipListener;
import com.britedor.nme.NableMediaEngine;
import com.britedor.nme.NableMediaEngine_Audio;
import com.britedor.nme.NableMediaEngine_Audio_Setting;
import com.britedor.nxerfmc.network.ProvisionPreference;
import com.britedor.nxerfmc.telephony.CallBlindTransferManager;
import com.britedor.nxerfmc.telephony.CallHoldManager;
import com.britedor.nxerfmc.telephony.FMCCall;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.ui.FMCUtility;
import com.britedor.nxerfmc.ui.activity.InCallActivity;
import com.britedor.nxerfmc.util.ExPreference;
import com.britedor.nxerfmc.util.NLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class FMCSKTVoipListener implements VoipListener, SensorEventListener {

	/**
	 * Static, so every instance and getFmcService share the most recently constructed listener's
	 * service.
	 */
	private static FMCService mFMCService;
	private Handler _fmcServiceHandler = null;
	/**
	 * Set on DIALING and consumed by the first CONNECTED, so fsVccCheckAvailable runs once per
	 * outgoing call; a disconnect also clears it.
	 */
	private static boolean _isOutgoing = false;
	/**
	 * Music stream volume saved when a channel is created and written back when the channel is
	 * torn down; it stays 10 until the first save.
	 */
	private static int _nMusicVolume = 10;
	/**
	 * State of the followed call as of its previous handled callback; it is assigned after the
	 * switch, so the connected helper still sees the state before CONNECTED.
	 */
	private static Voip.CallState mCallState;
	/**
	 * Id of the call the current callback is about.
	 */
	int hvoip = 0;
	/**
	 * Id of the followed call, or 0 when no call is followed; it is reset on IDLE and on
	 * disconnect so the next callback can take over a new call.
	 */
	int previp = 0;

	/**
	 * The service handler is captured once here, so all later messages go to the handler the
	 * service returned at construction.
	 */
	FMCSKTVoipListener(FMCService fmcservice) {
		mFMCService = fmcservice;
		_fmcServiceHandler = fmcservice.GetFMCServiceHandler();
	}

	public static FMCService getFmcService() {
		return mFMCService;
	}

	/**
	 * strhvoip carries the caller text supplied by processIncomingCallState, not the id; only the
	 * first-call branch and the second-call branch with an active call add the id to the session
	 * list.
	 */
	private void DoVoipIncomingToFS(int hvoip, String strhvoip) {

		NLog.d("[call] DoVoipIncomingToFS isSecondCall()::"
				+ mFMCService.getFMCSessoinMgr().isSecondCall());
		if (mFMCService.getFMCSessoinMgr().isSecondCall()) {
			int active_voip = mFMCService.getFMCSessoinMgr().get_Active_hvoip();
			NLog.d(" FMCSKTVoIPListener.DoVoipIncomingToFS active_voip :: "
					+ active_voip);
			// With no active session the id goes out as an Integer in message 20 and no session is
			// added for it.
			if (active_voip == -1) {
				Message msg = Message.obtain(_fmcServiceHandler, 20, hvoip);
				_fmcServiceHandler.sendMessage(msg);
			} else {
				NLog.d("[call] DoVoipIncomingToFS Second Call");
				mFMCService.getFMCSessoinMgr().Add_FMCSession(hvoip);
				Message msg = Message.obtain(_fmcServiceHandler, 9,
						strhvoip);
				_fmcServiceHandler.sendMessage(msg);
			}
		} else {
			NLog.d("[call] DoVoipIncomingToFS First Call");
			// A first call starts from an empty list, so sessions left by earlier calls cannot be
			// counted as an active call.
			mFMCService.getFMCSessoinMgr().Clear_FMCSessionList();
			mFMCService.getFMCSessoinMgr().Add_FMCSession(hvoip);
			Message msg = Message.obtain(_fmcServiceHandler, 8, strhvoip);
			_fmcServiceHandler.sendMessage(msg);
		}
	}

	private void sendVoipConnectedMessageToFmcService() {
		Message msg = Message.obtain(_fmcServiceHandler, 2);
		_fmcServiceHandler.sendMessage(msg);
	}

	private void DoVoipDisconnectedToFS(int hvoip) {
		// The id is sent as its decimal string, for example 12 becomes "12".
		String strhvoip = new StringBuilder(String.valueOf(hvoip)).toString();
		Message msg = Message.obtain(_fmcServiceHandler, 18, strhvoip);
		_fmcServiceHandler.sendMessage(msg);
	}

	private void DoVoipRingbacktoneToFS(boolean playtone) {
		Message msg = Message.obtain(_fmcServiceHandler, 10, playtone);
		_fmcServiceHandler.sendMessage(msg);
	}

	/**
	 * The caller picks the message code, and no payload is attached.
	 */
	private void sendVoipHoldResultToFmcService(int what) {
		Message msg = Message.obtain(_fmcServiceHandler, what, null);
		_fmcServiceHandler.sendMessage(msg);
	}

	// Decodes a hex string mixing ASCII, EUC-KR (2 bytes) and UTF-8 (3 bytes) characters.
	public String hexToString(String hex) {
		// Each pair of hex digits becomes one byte, so the input must have an even length; a
		// non-hex pair or an odd length throws from this loop, which sits outside the try below.
		ByteBuffer buff = ByteBuffer.allocate(hex.length() / 2);
		for (int i = 0; i < hex.length(); i += 2) {
			buff.put((byte) Integer.parseInt(hex.substring(i, i + 2), 16));
		}
		((Buffer) buff).rewind();
		Charset cs_utf8 = Charset.forName("UTF-8");
		Charset cs_euckr = Charset.forName("EUC-KR");
		byte[] datas = buff.array();

		String result = "";
		try {
			// i counts bytes, not hex digits, which is why substrings use i * 2 while the
			// ByteBuffer wraps use i directly as a byte offset.
			for (int i = 0; i < hex.length() / 2;) {
				String S1 = hex.substring(i * 2, i * 2 + 2);
				// These are text comparisons of two-digit strings, and they order correctly
				// because digits sort before letters and case is ignored; for example "4a" falls
				// in 00..7F and becomes one char.
				if (S1.compareToIgnoreCase("00") >= 0
						&& S1.compareToIgnoreCase("7F") <= 0) {
					i++;
					result += Character
							.toString((char) Integer.parseInt(S1, 16));
				} else if (S1.compareToIgnoreCase("B0") >= 0
						&& S1.compareToIgnoreCase("C8") <= 0) {
					// A lead byte B0..C8 followed by A0..FF is decoded as one EUC-KR pair, for
					// example "B0A1" consumes two bytes; if the second byte is out of range, only
					// the lead byte is skipped and dropped.
					String S2 = hex.substring(i * 2 + 2, i * 2 + 4);
					if (S2.compareToIgnoreCase("A0") >= 0
							&& S2.compareToIgnoreCase("FF") <= 0) {
						ByteBuffer dup = ByteBuffer.wrap(datas, i, 2);
						i += 2;
						CharBuffer cb = cs_euckr.decode(dup);
						result += cb.toString();
					} else {
						i++;
					}
				} else {
					// Any other lead byte, meaning 80..AF or C9..FF, is taken as the start of a
					// three-byte UTF-8 sequence; if fewer than three bytes remain, the wrap throws
					// and the catch keeps the text decoded so far.
					ByteBuffer dup = ByteBuffer.wrap(datas, i, 3);
					i += 3;
					CharBuffer cb = cs_utf8.decode(dup);
					result += cb.toString();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// If decoding fails partway, the result holds only the characters decoded before the
		// failure.
		return result;
	}
	
	@Override
	public void OnChangeCallState(CallId id, Voip.CallType type, Voip.CallState state,
			Voip.CallEvent event, int code) {
		
		boolean isDiallingState = false;
		
		NLog.d("[call][mute][seq] OnChangeCallState previp: " + previp);
		// Home state IDLE means no call is in progress, so any earlier followed id is dropped
		// before this event is matched.
		if(FMCService.GetHomeFMCCallState() == FMCService.FmcCallState.IDLE) {
			previp = 0;
		}

		// Example: idle, incoming id 5 sets CurrentCallID to 5 and previp to 5, so the state is
		// handled; a later incoming id 7 takes the else branch, gets previp 5 from CurrentCallID
		// and is denied below.
		if (previp == 0) {
			hvoip = id.getValue();
			// An incoming call that arrives while dialing is marked here and not adopted, so it goes
			// to the else branch and is denied with 486 instead of replacing the outgoing call.
			if( state == Voip.CallState.INCOMING_CALL && FMCService.GetHomeFMCCallState() == FMCService.FmcCallState.DIALING) {
				isDiallingState = true;
			} else {
				FMCService.CurrentCallID = id;
				previp = id.getValue();
			}
		} else {
			hvoip = id.getValue();
			// While a call is followed, previp is refreshed from CurrentCallID, which the
			// connected helper also updates.
			previp = FMCService.CurrentCallID.getValue();
		}
		
		NLog.d("[call][mute][seq] OnChangeCallState state: " + state 
				+ " previp: " + previp 
				+ " hvoip: " + hvoip
				+ ", event: " + event 
				+ ", code : " + code);

		// Callbacks are handled only for the followed call; callbacks for any other id fall to the
		// else branch, where only INCOMING_CALL is acted on.
		if (previp == hvoip && !isDiallingState) {

			Context context = FMCApplication.getInstance()
					.getApplicationContext();
			
			// The reject preference takes priority over the registration check in
			// processIncomingCallState; the call is denied with 608, logged as rejected and the
			// recent list is asked to refresh, and mCallState is left unchanged.
			if (ExPreference.getInstance().isRejectCall(context)
					&& state == Voip.CallState.INCOMING_CALL) {
				NLog.d("=== reject call 480");
				Voip.getVoip().deny(id, 608);
				addCallLogForRejectCall();
				Intent intent = new Intent("intent_key_update_recent_call_list");
				context.sendBroadcast(intent);
				return ;
			}

			switch (state) {

			case INCOMING_CALL:
				processIncomingCallState(id);
				break;

			case DIALING:
				NLog.d("[call][mute][seq] Voip.State.DIALING");
				mFMCService.getAudioManager().setSpeakerphoneOn(false);

				{
					_isOutgoing = true;
				}
				break;
			case ALERTING:

				NLog.d("[call][mute][seq] Voip.State.ALERTING event: " + event + ", code=" + code);
				{
					FMCCall call = FMCManager.getSingleton().getFMCPhone().getForegroundCall();
					// A 183 response marks the foreground call so the in-call screen can update
					// its touch UI.
					if (code == 183) {
						call.set183(true);
						FMCApplication.getInstance().updateInCallScreenTouchUi();
					}
					// On REMOTE_RINGBACK the service is sent message 10 with false instead of the
					// local ringback tone being started.
					if (event == Voip.CallEvent.REMOTE_RINGBACK) {
						DoVoipRingbacktoneToFS(false);
					}
					else {
						mFMCService.getAudioManager().setMode(
								AudioManager.MODE_IN_COMMUNICATION);
						mFMCService.startRingBackTone(true);
					}
				}
				break;

			case CONNECTED:
				onChangeCallStateConntected(id, event);
				break;

			case DISCONNECTED:
				// Other DISCONNECTED events return without cleanup and without updating
				// mCallState; cleanup waits for BYE, CANCELED or CLOSED.
				if (event == Voip.CallEvent.RECEIVE_BYE) {
					onChangeCallStateDisconnected(id, state, event);
				}
				else return;
				break;

			case CANCELED:
			case CLOSED:
				onChangeCallStateDisconnected(id, state, event);
				break;
				
			default:
				break;
			}
			mCallState = state;
		}
		else {
			// A second incoming call, or one that arrives while dialing, is refused with 486 and
			// logged as missed, and it never reaches the session list.
			if ( state == Voip.CallState.INCOMING_CALL ) {
				NLog.d("[call][mute][seq] deny 486");
				Voip.getVoip().deny(id, 486);
				addCallLogForMissedCall();
			}
		}
		
	}

	// The stack calls back on its own thread; the toasts of these logs need the main thread, where
	// mRefreshHandler runs.
	private void addCallLogForMissedCall() {

		final String number = FMCApplication.getInstance().getLastCallUserPart();
		mRefreshHandler.post(new Runnable() {
			@Override
			public void run() {
				FMCApplication.getInstance().addCalllogForMissedCall(number);
			}
		});
	}

	/**
	 * Posted to mRefreshHandler for the same thread reason as the missed-call log above.
	 */
	private void addCallLogForRejectCall() {
		
		final String number = FMCApplication.getInstance().getLastCallUserPart();
		mRefreshHandler.post(new Runnable() {
			@Override
			public void run() {
				FMCApplication.getInstance().addCalllogForRejectCall(number);
			}
		});
	}

	
	private void onChangeCallStateConntected(CallId id, Voip.CallEvent event) {
		NLog.d("[call][mute][seq] Voip.State.CONNECTED id: " + id + ", event: " + event);

		// Stopping the tone and clearing the 183 flag here also covers CONNECTED events repeated
		// for hold and resume.
		mFMCService.stopRingBackTone();

		FMCCall call = FMCManager.getSingleton().getFMCPhone().getForegroundCall();
		call.set183(false);
		
		{
			// DTMF sending is enabled only when the call did not reach CONNECTED directly from
			// INCOMING_CALL, for example an outgoing call that passed through ALERTING.
			if ( mCallState != Voip.CallState.INCOMING_CALL ) {
				FMCService.mCanSendDTMF = true;
			}
			else {
				FMCService.mCanSendDTMF = false;
			}
			
			// The service, the session list and CurrentCallID are all pointed at this id before
			// message 2 goes out.
			mFMCService.sethvoip(id.getValue());
			mFMCService.getFMCSessoinMgr().set_Connect(id.getValue(), true);
			sendVoipConnectedMessageToFmcService();

			FMCService.CurrentCallID = id;
			if (_isOutgoing) {
				_isOutgoing = false;
				{
					mFMCService.fsVccCheckAvailable();
				}
			}
		}
		
		switch (event) {
		case NONE:
			// message 100 periodically refreshes the registration while the call is active
			NLog.d("=== jordan remove refresh handler");
			// Removing any pending message 100 first keeps a single refresh chain running, even
			// when NONE arrives more than once.
			if(mRefreshHandler!=null && mRefreshHandler.hasMessages(100)) {
				mRefreshHandler.removeMessages(100);
			}
			NLog.d("=== jordan start refresh handler");
			// The first refresh is scheduled 30000 ms after connection, and each handled message
			// schedules the next one.
			mRefreshHandler.sendMessageDelayed(mRefreshHandler.obtainMessage(100,FMCService.getPublicUri()), 30000L);
			break;
		case SEND_HOLD_SUCCESS:
			sendVoipHoldResultToFmcService(13);
			break;
		case SEND_HOLD_FAILED:
			sendVoipHoldResultToFmcService(32);
			break;
		case SEND_RESUME_SUCCESS:
			sendVoipHoldResultToFmcService(14);
			break;
		case SEND_RESUME_FAILED:
			// A failed resume is reported as message 33 only while the hold manager still reports
			// the call as held.
			if ( CallHoldManager.getSingleton().isHolded() )
				sendVoipHoldResultToFmcService(33);
			break;
		default:
			break;
		}
}

	private void onChangeCallStateDisconnected(CallId id, Voip.CallState state,
			Voip.CallEvent event) {
		NLog.i("onChangeCallStateDisconnected " + state + ", event: " + event);
				
		// Broadcast first so listeners learn of the removal before the service gets message 18.
		FMCApplication.getInstance().getApplicationContext()
		.sendBroadcast(new Intent("android.intent.action.REMOVE_CALL"));

		
		{
			FMCService.mCanSendDTMF = true;

			FMCCall call = FMCManager.getSingleton().getFMCPhone().getForegroundCall();
			call.set183(false);
			
			// The disconnect event is stored on the manager so it can be read after this callback
			// has returned.
			FMCManager.getSingleton().setLastCallDisconnectedEvent(event);
			mFMCService.stopRingBackTone();
			
			// Resetting previp lets the next callback for any id be adopted as the followed call.
			previp = 0;
			_isOutgoing = false;
			
			// The session is removed before message 18 is sent, so the handler sees a list without
			// this call.
			mFMCService.getFMCSessoinMgr().Remove_FMCSession(id.getValue());
			
			DoVoipDisconnectedToFS(id.getValue());
			
			CallBlindTransferManager.getSingleton().setBlindTransferState( false );
			CallHoldManager.getSingleton().setHoldState(CallHoldManager.CallHoldState.NONE);
			
			// Teardown runs only when a channel exists: stop, restore the saved music volume,
			// destroy, return to MODE_NORMAL and mark the channel as -1.
			if (FMCService.getAudioChannel() != -1) {
				NableMediaEngine_Audio.getSingleton().stopChannel(FMCService.getAudioChannel());
				mFMCService.getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC,
						_nMusicVolume, 0);
				NableMediaEngine_Audio.getSingleton().destroyChannel(FMCService.getAudioChannel());
				mFMCService.getAudioManager().setMode(
						AudioManager.MODE_NORMAL);
				FMCService.setAudioChannel(-1);
			}
			
			// In push mode a registered client deregisters after each call, and DEREGIBYAPP is set
			// first.
			if (FMCApplication.PUSH_ENABLE_MODE && FMCService.isImsRegistered() ) {
				NLog.w("OnChangeCallState DEREGIBYAPP");
				FMCApplication.DEREGIBYAPP = true;
				FMCManager.getSingleton().fmSOIP_ImsStopAndRegiStop();
			}

			// Only CLOSED triggers re-registration: a full start when not registered, otherwise a
			// restart of the IMS stack.
			if( state == Voip.CallState.CLOSED ) {
				if ( !FMCService.isImsRegistered() )
					FMCManager.getSingleton().fmSOIP_IMSRegiStart(true);
				else
					FMCManager.getSingleton().restartImsAfterCallDisconnected();
			}
		}
		NLog.d("=== jordan remove refresh handler");
		// Ends the refresh chain, so no refresh message remains after the call.
		if(mRefreshHandler!=null && mRefreshHandler.hasMessages(100)) {
			mRefreshHandler.removeMessages(100);
		}
	}
	
	private void processIncomingCallState(CallId id) {
		
		NLog.d("[call][mute][seq] Voip.State.INCOMING_CALL isImsRegistered: " + FMCService.isImsRegistered());
		// The speakerphone is turned off for every incoming call, whether it is answered or
		// denied.
		mFMCService.getAudioManager().setSpeakerphoneOn(false);
	
		// Without registration the call is denied with 608 and logged as missed, and no session or
		// message is created.
		if (!FMCService.isImsRegistered()) {
			
			NLog.d("DEREGISTERING or DEREGISTERING... deny 608");
			Voip.getVoip().deny(id, 608);
			addCallLogForMissedCall();

		} else {
			String caller = FMCApplication.getInstance().getLastCallUserPart();
			NLog.d("[call][mute][seq] Voip.State.INCOMING_CALL 1. caller: " + caller);
			// A non-numeric caller is looked up as a name and a numeric one as a number; when a
			// lookup returns null, the original text is kept.
			if (!FMCUtility.isNumber(caller)) {
				
				String number = FMCUtility.getNumberFromName(caller);
				if( number != null ) caller = number;
				
			} else {
				
				String number = FMCUtility.getNumberFromNumber(caller);
				if( number != null ) caller = number;
				
			}

			NLog.d("[call][mute][seq] Voip.State.INCOMING_CALL 2. caller: " + caller);

			// When idle, the session list is cleared before DoVoipIncomingToFS checks for a second
			// call.
			if(FMCService.GetHomeFMCCallState()==FMCService.FmcCallState.IDLE)
				mFMCService.getFMCSessoinMgr().Clear_FMCSessionList();
			
			DoVoipIncomingToFS(id.getValue(), caller);
			// A channel left from earlier media is torn down so the new call starts without an
			// open channel; OnMediaChanged creates a fresh one.
			if (FMCService.getAudioChannel() != -1) {
				NableMediaEngine_Audio.getSingleton().stopChannel(FMCService.getAudioChannel());
				NLog.d("OnChangeCallState setStreamVolume : " + _nMusicVolume);
				mFMCService.getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC,
						_nMusicVolume, 0);
				NLog.d("OnChangeCallState INCOMING_CALL stopChannel");
				NableMediaEngine_Audio.getSingleton().destroyChannel(FMCService.getAudioChannel());
				mFMCService.getAudioManager().setMode(
						AudioManager.MODE_NORMAL);
				NLog.d("OnChangeCallState INCOMING_CALL destroyChannel");
				FMCService.setAudioChannel(-1);
			}

			// The ringing indication is sent only after the service has been notified and the
			// audio has been reset.
			Voip.getVoip().ringing(id);
		}
	}

	@Override
	public void OnMediaChanged(CallId id, Voip.CallType type, int audio, int video,
			int changed) {
		NLog.d("OnMediaChanged " + "id: " + id.getValue() + 
				" audio: " + audio + " video: " + video + " changed: " + changed +
				", Channel id: " + FMCService.getAudioChannel() );

		// A change count of 0 only logs; audio 1 starts or reconfigures media, and any other audio
		// value tears the channel down.
		if (changed == 0)
			NLog.d("OnMediaChanged return");

		else if (audio == 1) {
			// Started media
			
			mFMCService.stopRingBackTone();
			NableMediaEngine mediaEngine = NableMediaEngine.getSingleton();
			mediaEngine.setLog(NableMediaEngine.LogLevel.Information, "");
			if (FMCService.getAudioChannel() == -1) {

				// Saved once per channel, before the mode change, so disconnect can restore the
				// user's music volume.
				_nMusicVolume = mFMCService.getAudioManager()
						.getStreamVolume(AudioManager.STREAM_MUSIC);

				// With a headset plugged in, the audio mode is not switched to in-communication.
				if ( !FMCApplication.getInstance().mIsHeadsetPlugged )
					mFMCService.getAudioManager().setMode(
							AudioManager.MODE_IN_COMMUNICATION);
				
				FMCService.setAudioChannel(NableMediaEngine_Audio.getSingleton().createChannel());
				NLog.d("OnMediaChanged createChannel " + "mAudioChannel: " + FMCService.getAudioChannel());
				NLog.d("OnMediaChanged setMode " + "MODE_IN_COMMUNICATION");
			}

			// The channel is stopped before new negotiation values are applied; it is stopped
			// again just before setNegoInfo.
			NableMediaEngine_Audio.getSingleton().stopChannel(FMCService.getAudioChannel());

			AudioNegoInfo audioNegoInfo = new AudioNegoInfo();
			Voip.getVoip().getAudioNegoinfo(id, audioNegoInfo);

			// The payload type is passed unchanged to setNegoInfo, and only ct chooses the engine
			// codec.
			int pt = audioNegoInfo.payloadType;
			int ct;
			int audioCodec = 0;
			int telephoneEventPayload = 0;

			int[] audioCodecPayload = new int[1];
			switch (audioNegoInfo.ct) {
			case 1:
				audioCodec = NableMediaEngine_Audio.Codec.G711U;
				audioCodecPayload[0] = 90;
				break;

			case 2:
				audioCodec = NableMediaEngine_Audio.Codec.G711A;
				audioCodecPayload[0] = 90;
				break;

			case 128:
				audioCodec = NableMediaEngine_Audio.Codec.AMRNB_OA;
				audioCodecPayload[0] = 90;
				break;

			case 256:
				audioCodec = NableMediaEngine_Audio.Codec.AMRWB_OA;
				audioCodecPayload[0] = 90;
				break;

			case 16:
				audioCodec = NableMediaEngine_Audio.Codec.G729;
				audioCodecPayload[0] = 110;
				break;

			case 8192:
				audioCodec = NableMediaEngine_Audio.Codec.ILBC;
				audioCodecPayload[0] = 90;
				break;

			case 16777216:
				audioCodec = NableMediaEngine_Audio.Codec.SPEEXNB;
				audioCodecPayload[0] = 95;
				break;

			case 33554432:
				audioCodec = NableMediaEngine_Audio.Codec.SPEEXWB;
				audioCodecPayload[0] = 90;
				break;

			default:
				// An unrecognised ct leaves after the channel has been created and stopped,
				// without starting it.
				return;
			}

			telephoneEventPayload = 79;

			int[] telephoneEventPayloadArray = new int[1];
			telephoneEventPayloadArray[0] = telephoneEventPayload;

			NableMediaEngine_Audio_Setting nme_audio_setting = NableMediaEngine_Audio_Setting
					.getSingleton();

			int volume_control = ExPreference.getInstance().getVolume(
					FMCApplication.getInstance().getApplicationContext());
			// Example of the level: volume 1 gives 79; volume 3 gives 79 * 1.4 = 110.6, truncated
			// to 110; volume 6 gives 158, capped to 157.
			if (volume_control > 0) {
				int[] RxVolumeOn = new int[1];
				RxVolumeOn[0] = 1;
				nme_audio_setting
						.tune(NableMediaEngine_Audio_Setting.Key.RxVolumeControlOnOff,
								NableMediaEngine_Audio.Path.Handset,
								RxVolumeOn);
				nme_audio_setting
						.tune(NableMediaEngine_Audio_Setting.Key.RxVolumeControlOnOff,
								NableMediaEngine_Audio.Path.Speaker, RxVolumeOn);
				nme_audio_setting
						.tune(NableMediaEngine_Audio_Setting.Key.RxVolumeControlOnOff,
								NableMediaEngine_Audio.Path.Headset, RxVolumeOn);
				nme_audio_setting
						.tune(NableMediaEngine_Audio_Setting.Key.RxVolumeControlOnOff,
								NableMediaEngine_Audio.Path.Bluetooth,
								RxVolumeOn);

				int newValue = (int) (telephoneEventPayloadArray[0] * (1 + (0.2 * (volume_control - 1))));
				if (newValue > 157) {
					newValue = 157;
				}
				telephoneEventPayloadArray[0] = newValue;
				NLog.d("OnMediaChanged RxVolumeControlLevel value: " + telephoneEventPayloadArray[0]);
				nme_audio_setting
						.tune(NableMediaEngine_Audio_Setting.Key.RxVolumeControlLevel,
								NableMediaEngine_Audio.Path.Handset,
								telephoneEventPayloadArray);
				nme_audio_setting
						.tune(NableMediaEngine_Audio_Setting.Key.RxVolumeControlLevel,
								NableMediaEngine_Audio.Path.Speaker,
								telephoneEventPayloadArray);
				nme_audio_setting
						.tune(NableMediaEngine_Audio_Setting.Key.RxVolumeControlLevel,
								NableMediaEngine_Audio.Path.Headset,
								telephoneEventPayloadArray);
				nme_audio_setting
						.tune(NableMediaEngine_Audio_Setting.Key.RxVolumeControlLevel,
								NableMediaEngine_Audio.Path.Bluetooth,
								telephoneEventPayloadArray);
			}
			else {
				// The array holds 0 by default, so receive volume control is switched off on all
				// four paths.
				int[] RxVolumeOn = new int[1];
				nme_audio_setting
				.tune(NableMediaEngine_Audio_Setting.Key.RxVolumeControlOnOff,
						NableMediaEngine_Audio.Path.Handset,
						RxVolumeOn);
				nme_audio_setting
						.tune(NableMediaEngine_Audio_Setting.Key.RxVolumeControlOnOff,
								NableMediaEngine_Audio.Path.Speaker, RxVolumeOn);
				nme_audio_setting
						.tune(NableMediaEngine_Audio_Setting.Key.RxVolumeControlOnOff,
								NableMediaEngine_Audio.Path.Headset, RxVolumeOn);
				nme_audio_setting
						.tune(NableMediaEngine_Audio_Setting.Key.RxVolumeControlOnOff,
								NableMediaEngine_Audio.Path.Bluetooth,
								RxVolumeOn);
			}

			// ct is reused here to hold the negotiated DTMF value for setNegoInfo.
			ct = audioNegoInfo.dtmf.getValue();
	
			NableMediaEngine_Audio.getSingleton().stopChannel(FMCService.getAudioChannel());

			NableMediaEngine_Audio.getSingleton().setNegoInfo(FMCService.getAudioChannel(), audioCodec,
					pt, audioNegoInfo.pTime,
					ct, NableMediaEngine.IPVersion.IPv4,
					intToIP(audioNegoInfo.srcIp.AddrV4),
					intToIP(audioNegoInfo.dstIp.AddrV4), audioNegoInfo.srcPort,
					audioNegoInfo.dstPort, audioNegoInfo.startTx == 1, audioNegoInfo.startRx == 1);

			// Only the two listed AES suites are mapped, and any other crypto value gives null
			// cipher with null auth.
			int profile = NableMediaEngine.SRTPAlgorithm.NULL_CIPHER_NULL_AUTH;

			{
				if (audioNegoInfo.srtpCrypto == Voip.CryptoType.AES_CM_128_HMAC_SHA1_80
						.getValue())
					profile = NableMediaEngine.SRTPAlgorithm.AES_CM_128_HMAC_SHA1_80;
				else if (audioNegoInfo.srtpCrypto == Voip.CryptoType.AES_CM_128_HMAC_SHA1_32
						.getValue())
					profile = NableMediaEngine.SRTPAlgorithm.AES_CM_128_HMAC_SHA1_32;
				else
					profile = NableMediaEngine.SRTPAlgorithm.NULL_CIPHER_NULL_AUTH;
			}
			NableMediaEngine_Audio.getSingleton().setSecurity(FMCService.getAudioChannel(), profile, true,
					true, audioNegoInfo.srtpLocalKey,
					audioNegoInfo.srtpRemoteKey);

			int nValue = -1;
			int data_control = ExPreference.getInstance().getDataControlType(
					mFMCService.getApplicationContext());
			// Voice quality is set only for ct 33554432; data control 0, 1 and 2 give 4, 8 and 10,
			// and any other value passes -1.
			if (audioNegoInfo.ct == 33554432) {
				if (data_control == 0)
					nValue = 4;
				else if (data_control == 1)
					nValue = 8;
				else if (data_control == 2)
					nValue = 10;
		
				NableMediaEngine_Audio.getSingleton().setProperty(FMCService.getAudioChannel(),
						NableMediaEngine_Audio.Property.Voice_Quality, nValue);
			}

			Voip.VADType vad_pt = audioNegoInfo.vad_pt;

			// Passed to setVADMode together with the negotiated VAD type.
			int timeout = 1000;
			
			NLog.d("=== SET VAD MODE " + vad_pt.getValue());
			
			NableMediaEngine_Audio.getSingleton().setVADMode(FMCService.getAudioChannel(), vad_pt.getValue(), timeout);

			String tosType = ProvisionPreference.getInstance().getTosType(mFMCService.getApplicationContext());
			NLog.d("=== tosType : " + tosType);
			byte temp[] = new byte[1];
			temp[0] = 10;
			// ToS types "0", "1" and "2" give 10, 26 and 42, and any other string keeps 10; the
			// same byte is applied to both RTP and RTCP.
			if ( tosType.equals("0") ) {
				temp[0] = 10;
			}
			else if ( tosType.equals("1") ) {
				temp[0] = 26;
			}
			else if ( tosType.equals("2") ) {
				temp[0] = 42;
			}

			NableMediaEngine_Audio.getSingleton().setSocketOption(
					FMCService.getAudioChannel(), NableMediaEngine.Protocol.RTP,
					NableMediaEngine.SocketOption.ToS, temp);
			NableMediaEngine_Audio.getSingleton().setSocketOption(
					FMCService.getAudioChannel(), NableMediaEngine.Protocol.RTCP,
					NableMediaEngine.SocketOption.ToS, temp);

			Boolean bstart = NableMediaEngine_Audio.getSingleton().startChannel(FMCService.getAudioChannel());

			NLog.d("FMCManager", "===============startChannel " + bstart
					+ "====================");

			// Path priority is Bluetooth state 1, then speakerphone, then headset, then receiver.
			if (InCallActivity.nMyBluetoothState == 1)
				FMCManager.getSingleton().fmSetAudioPath(FMCApplication.TI_SOUND_PATH_BLUETOOTH);
			else if (mFMCService.getAudioManager().isSpeakerphoneOn())
				FMCManager.getSingleton().fmSetAudioPath(FMCApplication.TI_SOUND_PATH_SPEAKER);
			else if (FMCApplication.getInstance().mIsHeadsetPlugged)
				FMCManager.getSingleton().fmSetAudioPath(FMCApplication.TI_SOUND_PATH_EARPHONE);
			else
				FMCManager.getSingleton().fmSetAudioPath(FMCApplication.TI_SOUND_PATH_RECIEVER);
		} else {
			// If no channel exists, this branch does nothing, including the push-mode
			// deregistration.
			if (FMCService.getAudioChannel() != -1) {
				NableMediaEngine_Audio.getSingleton().stopChannel(FMCService.getAudioChannel());
				NLog.d("OnMediaChanged stopChannel");
				NableMediaEngine_Audio.getSingleton().destroyChannel(FMCService.getAudioChannel());
				NLog.d("OnMediaChanged destroyChannel");
				NLog.d("OnMediaChanged setMode " + "MODE_NORMAL");
				mFMCService.getAudioManager().setMode(
						AudioManager.MODE_NORMAL);
				NLog.d("OnMediaChanged destroyEngine");
				FMCService.setAudioChannel(-1);
				
				if (FMCApplication.PUSH_ENABLE_MODE && FMCService.isImsRegistered() ) {
					NLog.w("OnChangeCallState DEREGIBYAPP");
					FMCApplication.DEREGIBYAPP = true;
					FMCManager.getSingleton().fmSOIP_ImsStopAndRegiStop();
				}
			}
		}

	}

	// Converts a little-endian IPv4 address to dotted notation.
	private String intToIP(int i) {

		return new StringBuilder(String.valueOf(i & 0xFF)).append(".")
				.append(i >> 8 & 0xFF).append(".").append(i >> 16 & 0xFF)
				.append(".").append(i >> 24 & 0xFF).toString();

	}

	/**
	 * Notifications and sensor callbacks are accepted and ignored.
	 */
	@Override
	public void OnNotify(CallId id, Voip.NotifyType type, String message) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	
	/**
	 * The Handler is created with no Looper argument, so it runs on the Looper of the thread that
	 * constructs this listener.
	 */
	private Handler mRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The chain continues only while the home state is ACTIVE; any other state lets it end
			// without rescheduling.
			if(FMCService.GetHomeFMCCallState()==FMCService.FmcCallState.ACTIVE) {
				try {
					String publicUri = (String)msg.obj;
					NLog.d("=== jordan performRefreshRegister!!!");
					Register.getRegister().performRefreshRegister(publicUri);
					// Rescheduling comes after the refresh, so an exception from
					// performRefreshRegister is logged and ends the chain.
					mRefreshHandler.sendMessageDelayed(mRefreshHandler.obtainMessage(100,publicUri), 30000L);
				} catch(Exception e) {
					NLog.e(e);
				}
			}
		}
	};
}
