/*
 * Builds and shows a modal, untitled dialog whose only content is an indeterminate ProgressBar,
 * then returns it.
 */
package com.britedor.roundee.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner shown over the screen while a chat request runs. The caller keeps the returned dialog
 * and dismisses it when the work ends.
 */
public class CProgressBar
{
	public static Dialog show(Context context)
	{
		Dialog dialog = new Dialog(context);
		// Android requires requestWindowFeature before any content is set, so this call must stay
		// ahead of setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The transparent window background leaves only the spinner visible over the screen.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// This blocks only taps outside the dialog; the dialog stays cancelable, so the back key
		// still closes it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(new ProgressBar(context));
		dialog.show();
		return dialog;
	}
}
