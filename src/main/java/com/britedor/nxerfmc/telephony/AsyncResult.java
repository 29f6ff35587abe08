/*
 * Pairs the registrant's own object with the changed value; both fields are public and mutable.
 */
package com.britedor.nxerfmc.telephony;

/**
 * The obj of every message the phone sends to its registrants: result is what changed,
 * userObj is the obj given at registration.
 */
public class AsyncResult {
	public Object userObj;
	public Object result;

	public AsyncResult(Object userObj, Object result) {
		this.userObj = userObj;
		this.result = result;
	}
}
