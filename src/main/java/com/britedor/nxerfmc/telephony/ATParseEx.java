/*
 * Unchecked exception with an optional message, so callers need not declare or catch it.
 */
package com.britedor.nxerfmc.telephony;

public class ATParseEx extends RuntimeException {

	private static final long serialVersionUID = -7110535988576648012L;
	
	public ATParseEx(String message) {
		super(message);
	}
	
	public ATParseEx() {
		super();
	}
		
}
