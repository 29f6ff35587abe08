/*
 * Static helpers for single views: RelativeLayout parent alignment, density-scaled padding,
 * backgrounds across API levels, and visibility, enabled, selected and animation state. setToggle
 * flips the selected state through setSelected and reports the new value. A null view makes each
 * method do nothing or return false.
 */
package com.britedor.roundee.util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CView {

	/**
	 * The left and right cases set one side and clear the other; PARENT_CENTER_FALSE removes
	 * CENTER_IN_PARENT.
	 */
	public enum AlignType {PARENT_LEFT, PARENT_RIGHT, PARENT_CENTER_TRUE, PARENT_CENTER_FALSE}

	/**
	 * -1 matches RelativeLayout.TRUE, and addRule with 0 clears a rule.
	 */
	private static final int TRUE = -1;
	private static final int FALSE = 0;

	public static void setAlign(final View pView, final AlignType pAlignType) {
		if(pView != null) {
			// The view must sit in a RelativeLayout; other LayoutParams types make this cast throw
			// ClassCastException.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)pView.getLayoutParams();

			if(layoutParams != null) {
				switch(pAlignType) {
					case PARENT_LEFT: layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, TRUE); layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, FALSE); break;
					case PARENT_RIGHT: layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, FALSE); layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, TRUE); break;
					case PARENT_CENTER_TRUE: layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE); break;
					case PARENT_CENTER_FALSE: layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, FALSE); break;
				}

				// Setting the params back requests a new layout so the changed rules take effect.
				pView.setLayoutParams(layoutParams);
			}
		}
	}

	public static void setPadding(final Context pContext, final View pView, final float pLeft, final float pTop, final float pRight, final float pBottom) {
		if(pContext != null && pView != null) {
			// Values are in dp: 8 dp at density 2.0 gives 16 px, and the cast truncates, so 1.5 dp
			// at density 1.5 gives 2 px.
			final float DENSITY = pContext.getResources().getDisplayMetrics().density;

			int	left = (int)(pLeft * DENSITY);
			int	top = (int)(pTop * DENSITY);
			int	right = (int)(pRight * DENSITY);
			int	bottom = (int)(pBottom * DENSITY);

			if(pView instanceof TextView) {
				((TextView)pView).setPadding(left, top, right, bottom);
			} else {
				pView.setPadding(left, top, right, bottom);
			}
		}
	}

	public static void setBackground(final Context pContext, final View pView, final Bitmap pBitmap) {
		if(pContext != null) {
			// A null context skips the call entirely, even with a valid view.
			setBackground(pView, new BitmapDrawable(pContext.getResources(), pBitmap));
		}
	}

	@SuppressWarnings("deprecation")
	public static void setBackground(final View pView, final Drawable pDrawable) {
		if(pView != null) {
			// View.setBackground exists from API 16; older versions need the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < 16) {
				pView.setBackgroundDrawable(pDrawable);
			} else {
				pView.setBackground(pDrawable);
			}
		}
	}

	public static boolean isVisible(final View pView) {
		return pView != null && pView.getVisibility() == View.VISIBLE;
	}

	public static void setVisibility(final View pView, final int pVisibility) {
		if(pView != null) {
			if(pView instanceof ImageView) {
				((ImageView)pView).setVisibility(pVisibility);
			} else {
				pView.setVisibility(pVisibility);
			}
		}
	}
	
	public static void setEnabled(final View pView, final boolean pEnable) {
		if(pView != null) {
			if(pView instanceof TextView) {
				((TextView)pView).setEnabled(pEnable);
			} else {
				pView.setEnabled(pEnable);
			}
		}
	}

	public static void setSelected(final View pView, final boolean pSelected) {
		if(pView != null) {
			if(pView instanceof ImageView) {
				((ImageView)pView).setSelected(pSelected);
			} else {
				pView.setSelected(pSelected);
			}
		}
	}

	public static void clearAnimation(final View pView) {
		if(pView != null) {
			// Clears only when an animation is attached.
			if(pView.getAnimation() != null) {
				pView.clearAnimation();
			}
		}
	}

	public static boolean setToggle(final View pView) {
		boolean selected = false;

		if(pView != null) {
			// Flips the selected state and returns the new one; a null view returns false.
			if(!pView.isSelected()) {
				setSelected(pView, true);
				selected = true;
			} else {
				setSelected(pView, false);
			}
		}

		return selected;
	}

}
