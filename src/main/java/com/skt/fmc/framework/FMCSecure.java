/*
 * Exposes a TTY settings key name and forwards the lookup of a Bluetooth headset's per-address
 * priority key to Settings.Secure.
 */
package com.skt.fmc.framework;

import android.provider.Settings;

public class FMCSecure {
    public static String PREFERRED_TTY_MODE = "preferred_tty_mode";

    public static final String getBluetoothHeadsetPriorityKey(String address) {
        return Settings.Secure.getBluetoothHeadsetPriorityKey(address);
    }
}
