/*
 * Holds the state flags of one call, keyed by the int handle HVoip: held, connected, rejected, and
 * whether a hangup was marked. FMCSessionManager keeps a list of these and looks entries up by
 * that handle.
 */
package com.britedor.nxerfmc.service;

public class FMCSession {
	int HVoip;
	boolean Hold;
	boolean Connect;
	boolean Reject;
	boolean haveHangup;

	public FMCSession() {
		// -1 means no handle yet, the same value the manager's lookups return for not found.
		HVoip = -1;
		Hold = false;
		Connect = false;
		Reject = false;
		haveHangup = false;
	}
	
	/**
	 * haveHangup is not set here, so it keeps the field default false.
	 */
	public FMCSession(int fmcVoip, boolean holdState, boolean connectState, boolean rejectState) {
		HVoip = fmcVoip;
		Hold = holdState;
		Connect = connectState;
		Reject = rejectState;
	}
	
	public int getHVoip() {
		return HVoip;
	}
	public void setHVoip(int HVoip) {
		this.HVoip = HVoip;
	}
	public boolean isHold() {
		return Hold;
	}
	public void setHold(boolean hold) {
		Hold = hold;
	}
	public boolean isConnect() {
		return Connect;
	}
	public void setConnect(boolean connect) {
		Connect = connect;
	}
	public boolean isReject() {
		return Reject;
	}
	public void setReject(boolean reject) {
		Reject = reject;
	}

	public boolean isHaveHangup() {
		return haveHangup;
	}

	public void setHaveHangup(boolean haveHangup) {
		this.haveHangup = haveHangup;
	}
	
}
