/*
 * Reports whether the keyguard currently restricts input, which is the case while the lock screen
 * is shown; returns false with no context or service.
 */
package com.britedor.roundee.util.app;

import android.app.KeyguardManager;
import android.content.Context;

public class CKeyguardManager {
    public static boolean isLockScreen(Context context) {
        boolean result = false;
        if (context != null) {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null) {
                result = keyguardManager.inKeyguardRestrictedInputMode();
            }
        }
        return result;
    }
}
