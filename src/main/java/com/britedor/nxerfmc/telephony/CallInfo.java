/*
 * Plain holder of an incoming call's id and number; the factory only fills both fields, with no
 * checks.
 */
package com.britedor.nxerfmc.telephony;

/**
 * An incoming call as the service announces it, carried as Message.obj in the "callinfo" bundle.
 */
public class CallInfo {
	public String callid;
	public String number;

	public static CallInfo createIncomingCall(String callid, String number) {
		CallInfo info = new CallInfo();
		info.callid = callid;
		info.number = number;
		return info;
	}
}
