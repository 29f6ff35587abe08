/*
 * Converts dp to pixels by multiplying by display density and truncating, so 4 dp at density 2.0
 * gives 8; a null context gives 0.
 */
package com.britedor.roundee.util;

import android.content.Context;

public class CUtil {
  public static int getPx(Context context, float fDp) {
    int px = 0;

    if (context != null) {
      px = (int)(fDp * context.getResources().getDisplayMetrics().density);
    }

    return px;
  }
}
