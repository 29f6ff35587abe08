/*
 * Click listener that drops clicks arriving sooner than the delay after the last accepted one and
 * passes the rest to onOneClick.
 */
package com.britedor.nxerfmc.util;

import android.os.SystemClock;
import android.view.View;

public abstract class OnDoubleClickPreventListener implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance: an accepted click on one view blocks clicks on
     * all others for the delay.
     */
    private static long _lastClickTime = 0;
    private long PREVENT_DELAY_MILLI = 500;

    public OnDoubleClickPreventListener() {
    }

    public OnDoubleClickPreventListener(long preventDelay) {
        this.PREVENT_DELAY_MILLI = preventDelay;
    }

    @Override
    public void onClick(View view) {
        // With the 500 ms default, a click at 1000 ms then 1300 ms drops the second, while one at
        // 1500 ms passes.
        if (SystemClock.elapsedRealtime() - _lastClickTime >= PREVENT_DELAY_MILLI) {
            _lastClickTime = SystemClock.elapsedRealtime();
            onOneClick(view);
        }
    }

    public abstract void onOneClick(View view);
}
