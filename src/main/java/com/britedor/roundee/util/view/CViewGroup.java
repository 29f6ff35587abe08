/*
 * Adjusts a view's existing LayoutParams: size in pixels, or margins given in dp and scaled by
 * screen density. Every method writes into the params in place without calling setLayoutParams or
 * requestLayout, so the values take effect when a layout pass runs. A null view or null params
 * leave everything untouched.
 */
package com.britedor.roundee.util.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.britedor.roundee.util.graphics.CSize;

public class CViewGroup {

	/**
	 * Picks which single margin the one-value setMargins writes.
	 */
	public enum	MarginType {LEFT, TOP, RIGHT, BOTTOM}

	public static void	setSize(final View pView, final CSize pSize) {
		if(pSize != null) {
			// _pxW and _pxH go straight to setSize as pixels; a null CSize means WRAP_CONTENT in
			// both directions.
			setSize(pView, pSize._pxW, pSize._pxH);
		} else {
			setSize(pView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	public static void setSize(final View pView, final int pWidth, final int pHeight) {
		if(pView != null) {
			ViewGroup.LayoutParams layoutParams = pView.getLayoutParams();

			if(layoutParams != null) {
				// MATCH_PARENT and WRAP_CONTENT are accepted here as well as pixel values.
				layoutParams.width = pWidth;
				layoutParams.height = pHeight;
			}
		}
	}

	public static void setMargins(final Context pContext, final View pView, final MarginType pMarginType, final float pMargin) {
		if(pView != null) {
			// The cast needs MarginLayoutParams, and other params types throw ClassCastException;
			// a null view returns before the cast.
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)pView.getLayoutParams();

			if(pContext != null && layoutParams != null) {
				final float DENSITY = pContext.getResources().getDisplayMetrics().density;
				// 10 dp at density 3.0 gives 30 px; fractional results truncate toward zero.
				final int PX_MARGIN = (int)(pMargin * DENSITY);

				switch(pMarginType) {
					case LEFT: layoutParams.leftMargin = PX_MARGIN; break;
					case TOP: layoutParams.topMargin = PX_MARGIN; break;
					case RIGHT: layoutParams.rightMargin = PX_MARGIN; break;
					case BOTTOM: layoutParams.bottomMargin = PX_MARGIN; break;
				}
			}
		}
	}

	public static void setMargins(final Context pContext, final View pView, final float pLeft, final float pRight) {
		if(pView != null) {
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)pView.getLayoutParams();

			if(pContext != null && layoutParams != null) {
				final float DENSITY = pContext.getResources().getDisplayMetrics().density;

				// Only left and right change; top and bottom keep their values.
				layoutParams.leftMargin = (int)(pLeft * DENSITY);
				layoutParams.rightMargin = (int)(pRight * DENSITY);
			}
		}
	}
	
	public static void setMargins(final Context pContext, final View pView, final float pLeft, final float pTop, final float pRight, final float pBottom) {
		if(pView != null) {
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)pView.getLayoutParams();

			if(pContext != null && layoutParams != null) {
				final float DENSITY = pContext.getResources().getDisplayMetrics().density;
				// Overwrites all four margins at once, each scaled and truncated the same way.
				layoutParams.setMargins((int)(pLeft * DENSITY), (int)(pTop * DENSITY), (int)(pRight * DENSITY), (int)(pBottom * DENSITY));
			}
		}
	}

}
