/*
 * Holds the click callback interface the dialog classes report button or item choices through.
 */
package com.britedor.roundee.ui.dialog;

import android.app.Dialog;

public class CDialog
{
	public interface DialogListener
	{
		public void onClick(Dialog dialog, int which, String data);
	}
}
