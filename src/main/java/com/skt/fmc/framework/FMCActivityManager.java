/*
 * Asks the activity manager service to close open system dialogs, passing the reason "call".
 */
package com.skt.fmc.framework;

import android.app.ActivityManagerNative;
import android.os.RemoteException;
import android.util.Log;

public class FMCActivityManager {

    public static void closeSystemDialog(String TAG) {
        try {
            ActivityManagerNative.getDefault().closeSystemDialogs("call");
        } catch (RemoteException e) {
            // A remote failure is logged under the caller's tag and not rethrown.
            Log.i(TAG, "closeSystemDialog(), RemoteException : "+e);
        }
    }
}
