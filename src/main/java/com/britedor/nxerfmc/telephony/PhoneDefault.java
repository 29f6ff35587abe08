/*
 * Declares the phone contract the UI drives: it reads the phone state and the three call slots,
 * sends call commands such as dial, accept, reject, hangup and swap, and registers Handlers for
 * messages when calls change, drop or a supplementary service fails. A registration pairs a
 * Handler with a what code and an obj that travels in the AsyncResult of each message. The
 * unregister methods take only the Handler.
 */
package com.britedor.nxerfmc.telephony;

import android.os.Handler;
import android.telephony.ServiceState;

import java.util.List;

/**
 * The FMC phone as the UI sees it: three calls (foreground, background, ringing), the user's
 * call commands, and registrants that get AsyncResult messages when the calls change.
 */
public interface PhoneDefault {
	/**
	 * IDLE: no call. RINGING: a call is ringing or waiting. OFFHOOK: a call is dialing, active or
	 * held, and none rings.
	 */
	enum State {
		IDLE, RINGING, OFFHOOK
	}

	/** The supplementary service that failed, sent as the result of a SuppServiceFailed message. */
	enum SuppService {
		UNKNOWN, SWITCH, SEPARATE, TRANSFER, CONFERENCE, REJECT, HANGUP
	}

	State getState();

	/**
	 * In PhoneHandler the three getters return the same call objects every time, so a caller
	 * holding one sees its later state changes.
	 */
	FMCCallBase getForegroundCall();

	FMCCallBase getBackgroundCall();

	FMCCallBase getRingingCall();

	/** msg.obj is an AsyncResult whose result is this phone. */
	void registerForPreciseCallStateChanged(Handler h, int what, Object obj);

	void unregisterForPreciseCallStateChanged(Handler h);

	/** msg.obj is an AsyncResult whose result is the disconnected ConnectionBase. */
	void registerForDisconnect(Handler h, int what, Object obj);

	void unregisterForDisconnect(Handler h);

	void registerForMmiInitiate(Handler h, int what, Object obj);

	void unregisterForMmiInitiate(Handler h);

	void registerForMmiComplete(Handler h, int what, Object obj);

	void setOnPostDialCharacter(Handler h, int what, Object obj);

	/** msg.obj is an AsyncResult whose result is the failed SuppService. */
	void registerForSuppServiceFailed(Handler h, int what, Object obj);

	/**
	 * Call waiting and CDMA OTA status can only be unregistered here; the interface has no
	 * matching register method.
	 */
	void unregisterForCallWaiting(Handler h);

	void unregisterForCdmaOtaStatusChange(Handler h);

	/** Drops DISCONNECTED connections, and calls left without one go back to IDLE. */
	void clearDisconnected();

	List<?> getPendingMmiCodes();

	ServiceState getServiceState();

	boolean getMute();

	void setMute(boolean muted);

	String getVoiceMailNumber();

	void setRadioPower(boolean power);

	/** Returns the new DIALING connection, or null when the command could not be sent. */
	ConnectionBase dial(String number);

	void acceptCall();

	void rejectCall();

	void hangup(FMCCallBase call);

	void switchHoldingAndActive();

	void swapCalls();

	void sendHookFlash();
}
