/*
 * Maps each binder command onto Voip, Register, preferences or a method of FMCService. The connid
 * and ssid arguments are ignored: every call command acts on the static CurrentCallID, which
 * iFsDial sets for an outgoing call. Many methods only delegate, so their behaviour lives in
 * FMCService.
 */
package com.britedor.nxerfmc.service;

import com.britedor.ims.register.Register;
import com.britedor.ims.voip.CallId;
import com.britedor.ims.voip.OutgoingCallInfo;
import com.britedor.ims.voip.Voip;
import com.britedor.nxerfmc.setting.SettingResolver;
import com.britedor.nxerfmc.telephony.CallHoldManager;
import com.britedor.nxerfmc.util.ExPreference;
import com.britedor.nxerfmc.util.NLog;

/**
 * The FMC service's binder: each command of IFMCService is carried out on FMCService and the
 * IMS stack. Call commands act on FMCService.CurrentCallID, the one call the service follows.
 */
public class IFMCServiceStubImp extends IFMCService.Stub {
	private FMCService mService;

	public IFMCServiceStubImp(FMCService service) {
		mService = service;
	}

	public void registerCallback(IFMCCallback cb) {
		mService.GetFMCCallbacks().register(cb);
	}

	public void unregisterCallback(IFMCCallback cb) {
		mService.GetFMCCallbacks().unregister(cb);
	}

	/**
	 * Returns { 1, VoIP handle } once the INVITE is on its way, { 0, 0 } when it could not be
	 * sent. DIALING is set first, so that a call arriving meanwhile is turned away.
	 */
	public int[] iFsDial(String number) {
		NLog.i("[call] iFsDial " + number);
		CallId callId = new CallId();
		// If the session cannot be created nothing has been changed yet, so { 0, 0 } returns with
		// no state to undo.
		if (Voip.getVoip().createSession(Voip.CallType.AUDIO, callId) != Voip.VoipReturn.SUCCESS) {
			return new int[] { 0, 0 };
		}
		OutgoingCallInfo callInfo = new OutgoingCallInfo();
		callInfo.publicUri = FMCService.getPublicUri();
		// The request URI joins the number and the stored domain: number 1234 with domain d gives
		// sip:1234@d.
		callInfo.toUri = "sip:" + number + "@" + SettingResolver.getInstance().GetDomainFromDB();
		callInfo.video = Voip.OfferType.NONE;

		// CurrentCallID points at the new session before dialUp, so hang-up and other commands
		// issued during the dial act on it.
		FMCService.CurrentCallID = callId;
		mService.SetHomeFMCCallState(FMCService.FmcCallState.DIALING, number);
		if (Voip.getVoip().dialUp(callId, callInfo) != Voip.VoipReturn.SUCCESS) {
			// DIALING is undone when dialUp fails, so the service does not keep turning calls
			// away.
			mService.SetHomeFMCCallState(FMCService.FmcCallState.IDLE, null);
			return new int[] { 0, 0 };
		}
		return new int[] { 1, mService.createVoipHandle() };
	}

	public boolean iFsAcceptCall(int connid) {
		return Voip.getVoip().answer(FMCService.CurrentCallID) == Voip.VoipReturn.SUCCESS;
	}

	// 486 Busy Here
	public boolean iFsRejectCall(int connid) {
		return Voip.getVoip().deny(FMCService.CurrentCallID, 486) == Voip.VoipReturn.SUCCESS;
	}

	public boolean iFsHangupConnection(int connid) {
		return Voip.getVoip().hangUp(FMCService.CurrentCallID) == Voip.VoipReturn.SUCCESS;
	}

	/*
	 * The service follows one call: a held or waiting call is that call, and there is never a
	 * second one to bring back.
	 */
	public boolean iFsHangupWaitingOrBackground(int connid) {
		return iFsHangupConnection(connid);
	}

	public boolean iFsHangupForegroundResumeBackground(int connid) {
		return iFsHangupConnection(connid);
	}

	public boolean iFsSwitchWaitingOrHoldingAndActive(int connid) {
		// Toggles on the hold manager's view: a held call is resumed, any other is put on hold.
		return CallHoldManager.getSingleton().isHolded() ? iFsUnHold() : iFsHold();
	}

	public boolean iFsSwapCall(int connid) {
		// Swap and switch are the same toggle, since the service follows one call.
		return iFsSwitchWaitingOrHoldingAndActive(connid);
	}

	// SIP has no hook flash to send.
	public boolean iFsFMCCallCommandHOOKFLASH() {
		NLog.w("[call] hook flash is not supported");
		// Reported as false so the caller knows nothing was sent.
		return false;
	}

	public boolean requestSwitchHoldOnOrHoldOff(int ssid, boolean hold) {
		return hold ? iFsHold() : iFsUnHold();
	}

	/** The result comes back as CONNECTED with SEND_HOLD_SUCCESS or SEND_HOLD_FAILED. */
	public boolean iFsHold() {
		// Hold goes out as an INVITE offering send-only media; the boolean says only whether the
		// VoIP layer accepted the request.
		return Voip.getVoip().hold(FMCService.CurrentCallID, Voip.SipMethodType.INVITE, Voip.OfferType.SEND_ONLY) == Voip.VoipReturn.SUCCESS;
	}

	public boolean iFsUnHold() {
		return Voip.getVoip().resume(FMCService.CurrentCallID, Voip.SipMethodType.INVITE) == Voip.VoipReturn.SUCCESS;
	}

	public boolean iFsSetDtmfMode(boolean inband) {
		return mService.fsSOIP_SetDtmfInbandMode(inband);
	}

	/** The media engine numbers the keys 0-9, then 10 for '*' and 11 for '#'. */
	public boolean iFsStartDtmf(char code) {
		int key;
		// For example '7' gives 7 and '#' gives 11; any other character, such as 'A' or ',',
		// returns false with nothing sent. true means only that the key was handed to the service.
		if (code >= '0' && code <= '9') {
			key = code - '0';
		} else if (code == '*') {
			key = 10;
		} else if (code == '#') {
			key = 11;
		} else {
			return false;
		}
		mService.fsSendDTMF(FMCService.CurrentCallID, key);
		return true;
	}

	public void iFsSOIP_SetMute(boolean mute) {
		mService.fsSoIP_SetMute(mute);
	}

	public void iFsSOIP_SetAudioPath(int path) {
		mService.fsSetAudioPath(path);
	}

	public boolean iFsSOIP_IMSStart() {
		return mService.fsSOIP_IMSStart();
	}

	public boolean iFsSOIP_IMSStop() {
		return mService.fsSOIP_IMSStop();
	}

	public void iFsImsInit() {
		mService.fsSOIP_IMSInit();
	}

	/**
	 * Starts IMS when it is not running, which registers the public URI; a started IMS sends the
	 * initial REGISTER again. The result comes to FMCSKTRegisterListener.
	 */
	public void iFsSOIP_IMSRegiStart(boolean forcestart) {
		NLog.i("[c] iFsSOIP_IMSRegiStart force: " + forcestart);
		// An already registered stack is left alone unless forced.
		if (FMCService.isImsRegistered() && !forcestart) {
			return;
		}
		// When IMS is not started, starting it is the whole job and the method returns whether or
		// not the start worked; a failure is only logged.
		if (!FMCService.isImsStarted()) {
			if (!mService.fsSOIP_IMSStart()) {
				NLog.w("[c] iFsSOIP_IMSRegiStart: IMS did not start");
			}
			return;
		}
		mService.fsSOIP_InfoNotify(FMCService.SOIPINFO_VALUE.REGI_STATE_REGISTERING);
		Register.getRegister().performInitialRegister();
	}

	public boolean iFsSOIP_IMSRegiStop() {
		// Deregisters only the service's public URI.
		return Register.getRegister().performDeregister(FMCService.getPublicUri()) == Register.RegisterReturn.SUCCESS;
	}

	public int iFsSOIP_GetImsState() {
		return mService.fsGetImsState();
	}

	public int iFsSOIP_GetRegiState() {
		return mService.fsGetRegiState();
	}

	public String iFsGetDomainIP(String url) {
		return mService.fsGetDomainIP(url);
	}

	public void iFsVccCheckAvailable(String requestUri) {
		mService.fsVccCheckAvailable(requestUri);
	}

	public int iFsVccGetState() {
		return mService.fsVccGetState();
	}

	public void iFsAcquireWakeLock() {
		mService.fsAquireWakeLock();
	}

	public void iFsIsFMCAudioRecordPath(String location, String requesturi, int duration, boolean skipphone) {
		mService.fsSetAudioRecordPath(location, requesturi, duration, skipphone);
	}

	public boolean iFsIsFMCRecordEnable() {
		return mService.isAudioRecord();
	}

	/*
	 * TAPS is the operator's auto-provisioning. Clearing the last success time makes the app
	 * provision again when it next starts.
	 */
	public void iFsTapsStart() {
		ExPreference.getInstance().setAutoProvisioningSuccessTime(mService.getApplicationContext(), 0L);
	}

	public void iFsTapsSetForceStart() {
		// Forcing is the same as starting: both clear the time.
		iFsTapsStart();
	}

	public void iFsCreateMeida() {
		mService.CreateMedia();
	}

	public void iFsSetAudio() {
		mService.setAudio();
	}
}
