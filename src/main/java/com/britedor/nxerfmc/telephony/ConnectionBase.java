/*
 * Tracks one party from creation to end: FMCCall links it to a call and ends it through
 * onDisconnect, and its state, duration and disconnect cause are read from these fields. A
 * connection counts as alive while its cause is NOT_DISCONNECTED; once that is set, getState
 * reports DISCONNECTED whatever its call's state.
 */
package com.britedor.nxerfmc.telephony;

import android.os.SystemClock;

/**
 * One party of a call: its number, its times, the caller info the UI keeps in it as user data,
 * and, once it has ended, why.
 */
public class ConnectionBase {
	/** Number presentation values for the call log; 0 is none of them. */
	public static final int PRESENTATION_RESTRICTED = 2;
	public static final int PRESENTATION_UNKNOWN = 3;
	public static final int PRESENTATION_PAYPHONE = 4;

	public enum DisconnectCause {
		NOT_DISCONNECTED,
		NORMAL,
		LOCAL,
		BUSY,
		INCOMING_MISSED,
		INCOMING_REJECTED,
		OUT_OF_SERVICE,
		CALL_BARRED,
		FDN_BLOCKED,
		CS_RESTRICTED,
		CS_RESTRICTED_NORMAL,
		CS_RESTRICTED_EMERGENCY,
		ZRE_403,
		ZRE_404,
		ZRE_480,
		ZRE_484,
		ZRE_500,
		ZRE_NETWORK_ERROR,
		VOIP_CMD_ERR_CALL_COMMAND_INVALID,
		VOIP_CMD_ERR_ADAPTER_NOT_INIT,
		VOIP_CMD_ERR_SESSION_NOT_ALIVED
	}

	public enum PostDialState {
		NOT_STARTED, WAIT, WILD, CANCELLED
	}

	/**
	 * Set by FMCCall.attach; null until the connection joins a call.
	 */
	FMCCallBase call;
	String callId;
	/**
	 * onDisconnect reads it to tell a hang-up by the user from one by the far end.
	 */
	boolean hangupLocal;
	DisconnectCause cause = DisconnectCause.NOT_DISCONNECTED;
	private String address;
	private boolean incoming;
	private long createTime;		// wall clock, the call log's start
	private long connectTime;		// elapsedRealtime, 0 until connected
	private long disconnectTime;	// elapsedRealtime, 0 while alive
	private PostDialState postDialState = PostDialState.NOT_STARTED;
	private Object userData;

	ConnectionBase(String callId, String address, boolean incoming) {
		this.callId = callId;
		this.address = address;
		this.incoming = incoming;
		// Wall-clock time, so FMCCallBase can order connections by creation; the duration uses
		// elapsedRealtime instead, which a clock change cannot skew.
		createTime = System.currentTimeMillis();
	}

	public String getAddress() {
		return address;
	}

	public FMCCallBase getCall() {
		return call;
	}

	public FMCCallBase.State getState() {
		if (cause != DisconnectCause.NOT_DISCONNECTED) {
			return FMCCallBase.State.DISCONNECTED;
		}
		return call != null ? call.getState() : FMCCallBase.State.IDLE;
	}

	public DisconnectCause getDisconnectCause() {
		return cause;
	}

	public boolean isIncoming() {
		return incoming;
	}

	public long getCreateTime() {
		return createTime;
	}

	/** Time since the call connected, frozen when it ends; 0 if it never connected. */
	public long getDurationMillis() {
		if (connectTime == 0) {
			return 0;
		}
		// Example: connected at 5000 ms and ended at 65000 ms gives 60000; a live call keeps
		// counting against the current elapsedRealtime.
		long end = disconnectTime != 0 ? disconnectTime : SystemClock.elapsedRealtime();
		return end - connectTime;
	}

	public Object getUserData() {
		return userData;
	}

	public void setUserData(Object userdata) {
		userData = userdata;
	}

	/*
	 * The whole dial string goes out in the INVITE, so the FMC phone has no post-dial characters
	 * to play: the state stays NOT_STARTED and a WAIT or WILD prompt has nothing to resume.
	 */
	public PostDialState getPostDialState() {
		return postDialState;
	}

	public String getRemainingPostDialString() {
		return "";
	}

	public void proceedAfterWaitChar() {
	}

	public void proceedAfterWildChar(String str) {
	}

	public void cancelPostDial() {
		// The only change of postDialState; nothing sets WAIT or WILD.
		postDialState = PostDialState.CANCELLED;
	}

	void onConnect() {
		// Only the first connect is recorded, so a later connected event does not restart the
		// duration.
		if (connectTime == 0) {
			connectTime = SystemClock.elapsedRealtime();
		}
	}

	/**
	 * A call the user ended is LOCAL, or INCOMING_REJECTED if it was an incoming call never
	 * answered; an unanswered incoming call ended by the far end was missed. Any other call takes
	 * the cause the service reported.
	 */
	void onDisconnect(DisconnectCause failCause) {
		// Never connected counts as never answered: an incoming call ended before it connected,
		// with hangupLocal false, becomes INCOMING_MISSED even when failCause is BUSY.
		boolean unanswered = incoming && connectTime == 0;
		if (hangupLocal) {
			cause = unanswered ? DisconnectCause.INCOMING_REJECTED : DisconnectCause.LOCAL;
		} else if (unanswered) {
			cause = DisconnectCause.INCOMING_MISSED;
		} else {
			cause = failCause;
		}
		disconnectTime = SystemClock.elapsedRealtime();
	}
}
