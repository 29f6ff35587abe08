/*
 * Provides size math and view helpers for images and layouts. It fits a source size inside a
 * requested box while keeping the aspect ratio, picks a decode sample factor and reads the display
 * size. It also sets a view's background or layout size across Android versions. Sizes are passed
 * around as ExSize pairs.
 */
package com.britedor.nxerfmc.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class NGraphicUtility {

	/**
	 * Mutable width and height pair returned by the size methods.
	 */
	public static class ExSize {
		public int width;
		public int height;
		
		public ExSize(int w, int h) {
			width = w;
			height = h;
		}
	}
	
	/**
	 * 요청 사이즈에 맞게 그려주기 위한 이미지 사이즈 계산
	 * @param srcWidth 원본 가로
	 * @param srcHeight 원본 세로
	 * @param reqWidth 요청 가로
	 * @param reqHeight 요청 세로
	 */
	public static ExSize getSizeCalulate(int srcWidth, int srcHeight, int reqWidth, int reqHeight) {
		int dWidth = srcWidth;
		int dHeight = srcHeight;
		
		// This only shrinks, so a source already inside the box comes back unchanged. Both sides
		// are divided by the larger ratio to keep the aspect ratio: 2000x1000 into 500x500 gives
		// ratios 4 and 2, so both sides are divided by 4, giving 500x250.
		if(srcWidth > reqWidth || srcHeight > reqHeight) {
			float scaleWidth = (float) srcWidth / (float) reqWidth;
			float scaleHeight = (float) srcHeight / (float) reqHeight;

			if (scaleWidth > scaleHeight) {
				dWidth = (int) ((float) srcWidth / scaleWidth);
				dHeight = (int) ((float) srcHeight / scaleWidth);
			} else {
				dWidth = (int) ((float) srcWidth / scaleHeight);
				dHeight = (int) ((float) srcHeight / scaleHeight);
			}
		}
		return new ExSize(dWidth, dHeight);
	}
	
	/**
	 * Display에 맞게 크기 비율 계산하여
	 */
	public static int inSampleSize(int srcWidth, int srcHeight, int reqWidth, int reqHeight) {
		
		if(srcWidth <= reqWidth && srcHeight <= reqHeight) {
			return 1;
		}
		
	    // Calculate ratios of height and width to requested height and width
	    int scale = 1;
	    // For a larger source the factor comes from the shorter side's ratio, rounded: 4000x3000
	    // against 1000x800 gives round(3000/800) = 4.
	    if(srcWidth > srcHeight){
	        scale = Math.round((float)srcHeight / (float) reqHeight);
	    } else {
	        scale = Math.round((float)srcWidth / (float) reqWidth);
	    }
	    
	    return scale;
	}
	
	
	public static ExSize getDisplayDeviceSize(Context context) {
		ExSize size = null;
		// A null context yields a 0x0 size rather than null.
		if(context != null) {
			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// Before HONEYCOMB_MR2 the size comes from getWidth and getHeight; later releases fill
			// a Point through getSize.
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
				int width = display.getWidth();
				int height = display.getHeight();
				size = new ExSize(width, height);
			} else {
				Point minSize = new Point();
				
				display.getSize(minSize);
				size = new ExSize(minSize.x, minSize.y);
			}
		} else {
			size = new ExSize(0, 0);
		}
		return size;
	}
	
	
	/**
	 * Unlike getSizeCalulate, this also enlarges: 100x50 into 400x400 gives ratios 0.25 and 0.125,
	 * so both sides are divided by 0.25, giving 400x200.
	 */
	public static ExSize getScaleFitCenter(int srcWith, int srcHeight, int reqWidth, int reqHeight) {
		float scaleWidth = (float) srcWith / (float) reqWidth;
		float scaleHeight = (float) srcHeight / (float) reqHeight;
		int dWidth = 0, dHeight = 0;
		
		if (scaleWidth > scaleHeight) {
			dWidth = (int) ((float) srcWith / scaleWidth);
			dHeight = (int) ((float) srcHeight / scaleWidth);
		} else {
			dWidth = (int) ((float) srcWith / scaleHeight);
			dHeight = (int) ((float) srcHeight / scaleHeight);
		}
		
		return new ExSize(dWidth, dHeight);
	}
	
	
	/**
	 * Uses setBackgroundDrawable before JELLY_BEAN and setBackground from then on. The annotations
	 * silence the deprecation and API-level lint warnings for those two calls. A null view is
	 * ignored.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static void setBackgroundDrawable(View target, Drawable drawable) {
		if (target != null) {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				target.setBackgroundDrawable(drawable);
			} else {
				target.setBackground(drawable); 
			}
		}
	}
	
	public static void setSize(Context context, View target, float dpWidth, float dpHeight) {
		if(context != null && target != null) {
			// Converts dp to pixels by the display density and truncates: 48dp at density 1.5
			// gives 72 pixels.
			final float scale = context.getResources().getDisplayMetrics().density;
			int pixelWidth = (int) (dpWidth * scale);
			int pixelHeight = (int) (dpHeight * scale);
			setSize(target, pixelWidth, pixelHeight);
		}
	}
	
	public static void setSize(View target, int width, int height) {
		if(target != null) {
			// Only writes into the view's current LayoutParams; a view that has none is left as it
			// is.
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			if(lp != null) {
				lp.width = width;
				lp.height = height;
			}
		}
	}
}
