/*
 * Holds a pixel width and height, set directly or converted from dp by multiplying by the display
 * density and truncating; 48 dp at density 2.0 gives 96 px, and a null context gives 0 by 0.
 */
package com.britedor.roundee.util.graphics;

import android.content.Context;

public class CSize {
    public int _pxW;
    public int _pxH;

    public CSize(int width, int height) {
        this._pxW = width;
        this._pxH = height;
    }

    public CSize(Context context, float dpW, float dpH) {
        if(context != null) {
            final float scale = context.getResources().getDisplayMetrics().density;
            this._pxW = (int) (dpW * scale);
            this._pxH = (int) (dpH * scale);
        } else { this._pxW = this._pxH = 0; }
    }
}
