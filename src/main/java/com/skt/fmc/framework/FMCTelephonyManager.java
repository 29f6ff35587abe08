/*
 * Network type codes held as mutable static ints, plus a pass-through to the platform default
 * TelephonyManager.
 */
package com.skt.fmc.framework;

import android.telephony.TelephonyManager;

public class FMCTelephonyManager {
	
	/** No network type available. */ 
	public static int NETWORK_TYPE_UNKNOWN = 0;
	
	public static int NETWORK_TYPE_GPRS = 1;  
	public static int NETWORK_TYPE_EDGE = 2;
	public static int NETWORK_TYPE_UMTS = 3;
	
	/**
	 * Values do not follow declaration order: CDMA is 4, EVDO_0 and EVDO_A are 5 and 6, and HSDPA
	 * starts at 8. Compare against the named constants rather than by numeric ordering.
	 */
	public static int NETWORK_TYPE_HSDPA = 8;
	public static int NETWORK_TYPE_HSUPA = 9;
	public static int NETWORK_TYPE_HSPA = 10;
	
	public static int NETWORK_TYPE_CDMA = 4;
	
	public static int NETWORK_TYPE_1xRTT = 7;
	public static int NETWORK_TYPE_EVDO_0 = 5;
	public static int NETWORK_TYPE_EVDO_A = 6;

	public static TelephonyManager getDefault() {
        return TelephonyManager.getDefault();
    }
}
