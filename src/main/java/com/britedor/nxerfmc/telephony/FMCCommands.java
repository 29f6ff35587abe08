/*
 * Holds the manager for outgoing commands and the phone handler for incoming events; setPhone must
 * run before events can be delivered, since send drops them while the handler is null. A
 * process-wide fail cause rides along in every event as arg1, and failCause turns such a code into
 * a DisconnectCause.
 */
package com.britedor.nxerfmc.telephony;

import com.britedor.nxerfmc.service.FMCManager;
import com.britedor.nxerfmc.util.NLog;

/**
 * The FMC phone's command link, as a radio interface layer is for a cellular phone. The phone's
 * commands go out to the FMC service through FMCManager; the service's call events come in
 * through the trigger and progress methods and reach the phone as messages on its handler.
 */
public class FMCCommands {
	// 다음 호 종료 원인: FMCService가 종료를 알리기 전에 설정한다 (16 정상, 17 통화중, 1000~ 오류)
	private static int sNextCallFailCause = 16;

	private FMCManager mManager;
	private PhoneHandler mPhone;

	public FMCCommands(FMCManager manager) {
		mManager = manager;
	}

	void setPhone(PhoneHandler phone) {
		mPhone = phone;
	}

	public static void setStaticNextCallFailCause(int cause) {
		NLog.d("[phone] setStaticNextCallFailCause " + cause);
		// Static, so the value is shared by every instance and stays until set again.
		sNextCallFailCause = cause;
	}

	static ConnectionBase.DisconnectCause failCause(int code) {
		// Example: 1002 gives ZRE_480 and 17 gives BUSY; 16 and any code not listed, including
		// 1009 and above, fall to NORMAL.
		switch (code) {
		case 17:
			return ConnectionBase.DisconnectCause.BUSY;
		case 1000:
			return ConnectionBase.DisconnectCause.ZRE_403;
		case 1001:
			return ConnectionBase.DisconnectCause.ZRE_404;
		case 1002:
			return ConnectionBase.DisconnectCause.ZRE_480;
		case 1003:
			return ConnectionBase.DisconnectCause.ZRE_484;
		case 1004:
			return ConnectionBase.DisconnectCause.ZRE_500;
		case 1005:
			return ConnectionBase.DisconnectCause.ZRE_NETWORK_ERROR;
		case 1006:
			return ConnectionBase.DisconnectCause.VOIP_CMD_ERR_CALL_COMMAND_INVALID;
		case 1007:
			return ConnectionBase.DisconnectCause.VOIP_CMD_ERR_ADAPTER_NOT_INIT;
		case 1008:
			return ConnectionBase.DisconnectCause.VOIP_CMD_ERR_SESSION_NOT_ALIVED;
		default:
			return ConnectionBase.DisconnectCause.NORMAL;
		}
	}

	/*
	 * 사용자 명령: each returns whether the service took it.
	 */
	boolean dial(String number) {
		// The first element of the manager's result is nonzero when the dial was taken.
		return mManager.fmDial(number)[0] != 0;
	}

	boolean acceptCall() {
		// Each command passes the fixed connection number 1.
		return mManager.fmAcceptCall(1);
	}

	boolean rejectCall() {
		return mManager.fmRejectCall(1);
	}

	boolean hangupConnection() {
		return mManager.fmHangupConnection(1);
	}

	boolean hangupWaitingOrBackground() {
		return mManager.fmHangupWaitingOrBackground(1);
	}

	boolean hangupForegroundResumeBackground() {
		return mManager.fmHangupForegroundResumeBackground(1);
	}

	boolean switchWaitingOrHoldingAndActive() {
		return mManager.fmSwitchWaitingOrHoldingAndActive(1);
	}

	boolean swapCall() {
		return mManager.fmSwapCall(1);
	}

	boolean sendHookFlash() {
		return mManager.fmFMCCallCommandHOOKFLASH();
	}

	void setMute(boolean muted) {
		mManager.fmVoipSetMute(muted);
	}

	/** Without radio there is no data network, so FMC registration goes with it. */
	void setRadioPower(boolean power) {
		// true passes the force flag, so registration starts again even when already registered;
		// false stops both IMS and its registration.
		if (power) {
			mManager.fmSOIP_IMSRegiStart(true);
		} else {
			mManager.fmSOIP_ImsStopAndRegiStop();
		}
	}

	/*
	 * 서비스 이벤트
	 */
	public void triggerRing(String callid, String number) {
		send(PhoneHandler.EVENT_RING, CallInfo.createIncomingCall(callid, number));
	}

	public void progressConnectingCallState() {
		send(PhoneHandler.EVENT_ALERTING, null);
	}

	/** The far end rings; playtone tells whether the tone is local or comes from the far end. */
	public void triggerRingBackTone(boolean playtone) {
		// playtone is boxed as the message obj, while progressConnectingCallState sends the same
		// event with null.
		send(PhoneHandler.EVENT_ALERTING, playtone);
	}

	public void progressConnectingToActive() {
		send(PhoneHandler.EVENT_CONNECTED, null);
	}

	public void triggerHangupFMCDisconnect() {
		send(PhoneHandler.EVENT_HANGUP, null);
	}

	public void triggerHangupFMCDisconnect(String callid) {
		// This form carries the call id as obj; the no-argument form sends null.
		send(PhoneHandler.EVENT_HANGUP, callid);
	}

	public void triggerHangupWaiting() {
		send(PhoneHandler.EVENT_HANGUP_WAITING, null);
	}

	public void triggerHangupWaitingOrBackground() {
		send(PhoneHandler.EVENT_HANGUP_WAITING_OR_BACKGROUND, null);
	}

	public void triggerHangupForegroundResumeBackground() {
		send(PhoneHandler.EVENT_HANGUP_FOREGROUND_RESUME_BACKGROUND, null);
	}

	/** arg1 carries the fail cause as it stands when the event arrives. */
	private void send(int what, Object obj) {
		NLog.d("[phone] FMCCommands event " + what + " " + obj);
		// Events raised before setPhone are dropped without notice; obtainMessage sets arg1 to the
		// cause and arg2 to 0.
		if (mPhone != null) {
			mPhone.obtainMessage(what, sNextCallFailCause, 0, obj).sendToTarget();
		}
	}
}
