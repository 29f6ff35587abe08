/*
 * Small static helpers: getPx converts dp to pixels with the display density, and checkCleaner
 * reports whether a package is installed.
 */
package com.britedor.nxerfmc.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

public class NUtility {
    // dp를 px 변환
    public static int getPx(Context context, float dp) {
        if (context == null) return 0;
        Resources r = context.getResources();
        // Truncates rather than rounds, e.g. density 1.5 with 4.1 dp gives 6.15 and returns 6.
        return (int)(r.getDisplayMetrics().density * dp);
    }

    public static boolean checkCleaner(Context context, String pkgName) {
        boolean Result = false;
        if(context != null) {
            PackageManager pm = context.getPackageManager();
            try {
                // Succeeds only when the package exists; NameNotFoundException is logged and the
                // result stays false.
                pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
                NLog.i(pkgName+" is installed");
                Result = true;
            } catch (PackageManager.NameNotFoundException e) {
                NLog.e(e);
            }
        }
        return Result;
    }
}
