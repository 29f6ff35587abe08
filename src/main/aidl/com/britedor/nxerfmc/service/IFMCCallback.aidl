package com.britedor.nxerfmc.service;

import android.os.Bundle;

/** Events the FMC service sends to the phone app. The Bundles carry Messages, so caller and service share one process. */
interface IFMCCallback {
	void iFmProgressConnectingCallState();
	void iFmProgressConnectingToActive();
	void iFmProgressConnectedToDisconnected();
	void iFmProgressConnectedToDisconnectedByCallID(String callid);
	void iFmProgressWaitingConnectedToDisconnected();
	void iFmProgressWaitingOrHoldConnectedToDisconnected();
	void iFmProgressActiveConnectedToDisconnected();
	void iFmIncomingCall(in Bundle bundle);
	void iFmRingbackTone(boolean playtone);
	void iFmReassociateWifi();
	void iFmSOIPErrorSend(in Bundle bundle);
	void iFmTapsErrorSend(in Bundle bundle);
	void iFmSOIPInfoSend(in Bundle bundle);
	void iFmSOIPDebugSend(in Bundle bundle);
	void iFmProcessVccAlarm();
	void iFmProcessVccHandOver();
	void iFmVccCheckerState(in Bundle bundle);
}
