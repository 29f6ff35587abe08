/*
 * Holds settings key names and reads an integer from Settings.Secure, returning the supplied
 * default when the key is missing or not an integer.
 */
package com.skt.fmc.framework;

import android.content.ContentResolver;
import android.provider.Settings;

public class FMCSetting {
    public static String SHORT_KEYLIGHT_DELAY_MS = "short_keylight_delay_ms";
    public static int GservicesgetInt(ContentResolver resolve, String string,
            int defaultValue) {
        return Settings.Secure.getInt(resolve, string, defaultValue);
    }

    public static final String SystemEMERGENCY_TONE = "emergency_tone";
}
