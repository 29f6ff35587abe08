/*
 * Reads the resources' DisplayMetrics and returns their pixel width and height as a CSize.
 */
package com.britedor.roundee.util.view;

import android.content.Context;
import android.util.DisplayMetrics;

import com.britedor.roundee.util.graphics.CSize;

public class CDisplay {

	/**
	 * Screen width and height in px.
	 */
	public static CSize getSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new CSize(metrics.widthPixels, metrics.heightPixels);
	}
}
