package com.skt.fmc.framework;

/**
 * Broadcast action for signal strength changes; receivers must register this exact string.
 */
public class FMCTelephonyIntents {
	/* intent action used for signal strength */
	public static String ACTION_SIGNAL_STRENGTH_CHANGED = "android.intent.action.SIG_STR";
}
