/*
 * Static helper that has a CellLocation write its fields into the caller's Bundle through
 * fillInNotifierBundle.
 */
package com.skt.fmc.framework;

import android.os.Bundle;
import android.telephony.CellLocation;

public class FMCCellLocation {
    public static void fillInNotifierBundle(CellLocation clocation, Bundle data) {
        clocation.fillInNotifierBundle(data);
    }
}
