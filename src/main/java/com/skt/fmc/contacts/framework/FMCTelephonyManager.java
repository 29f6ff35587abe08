/*
 * Static accessor returning the platform default TelephonyManager from
 * TelephonyManager.getDefault.
 */
package com.skt.fmc.contacts.framework;

import android.telephony.TelephonyManager;

public class FMCTelephonyManager {
    public static TelephonyManager getDefault() {
        return TelephonyManager.getDefault();
    }
}
