/*
 * Logs one line with the phone State and the three call states, called by PhoneHandler only when
 * its State changes; it keeps no state of its own.
 */
package com.britedor.nxerfmc.telephony;

import com.britedor.nxerfmc.util.NLog;

/**
 * Tells the world outside the phone object of its state changes. Nothing outside the app listens
 * to the FMC phone, so the changes go to the log.
 */
public class PhoneNotifier {
	public void notifyPhoneState(PhoneDefault sender) {
		NLog.i("[phone] state: " + sender.getState() + ", fg: " + sender.getForegroundCall().getState()
				+ ", bg: " + sender.getBackgroundCall().getState() + ", ringing: " + sender.getRingingCall().getState());
	}
}
