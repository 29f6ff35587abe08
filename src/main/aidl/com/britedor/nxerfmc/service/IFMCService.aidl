package com.britedor.nxerfmc.service;

import com.britedor.nxerfmc.service.IFMCCallback;

/** The FMC service's commands, called by FMCManager. */
interface IFMCService {
	void registerCallback(IFMCCallback cb);
	void unregisterCallback(IFMCCallback cb);

	int[] iFsDial(String number);
	boolean iFsAcceptCall(int connid);
	boolean iFsRejectCall(int connid);
	boolean iFsHangupConnection(int connid);
	boolean iFsHangupWaitingOrBackground(int connid);
	boolean iFsHangupForegroundResumeBackground(int connid);
	boolean iFsSwitchWaitingOrHoldingAndActive(int connid);
	boolean iFsSwapCall(int connid);
	boolean iFsFMCCallCommandHOOKFLASH();
	boolean requestSwitchHoldOnOrHoldOff(int ssid, boolean hold);
	boolean iFsHold();
	boolean iFsUnHold();
	boolean iFsSetDtmfMode(boolean inband);
	boolean iFsStartDtmf(char code);
	void iFsSOIP_SetMute(boolean mute);
	void iFsSOIP_SetAudioPath(int path);

	boolean iFsSOIP_IMSStart();
	boolean iFsSOIP_IMSStop();
	void iFsImsInit();
	void iFsSOIP_IMSRegiStart(boolean forcestart);
	boolean iFsSOIP_IMSRegiStop();
	int iFsSOIP_GetImsState();
	int iFsSOIP_GetRegiState();
	String iFsGetDomainIP(String url);
	void iFsVccCheckAvailable(String requestUri);
	int iFsVccGetState();
	void iFsAcquireWakeLock();
	void iFsIsFMCAudioRecordPath(String location, String requesturi, int duration, boolean skipphone);
	boolean iFsIsFMCRecordEnable();
	void iFsTapsStart();
	void iFsTapsSetForceStart();
	void iFsCreateMeida();
	void iFsSetAudio();
}
