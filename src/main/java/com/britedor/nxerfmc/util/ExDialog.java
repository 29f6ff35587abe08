/*
 * Extends the alert dialog builder so that any button added without a listener simply dismisses
 * the dialog, and adds helpers that build and show the dialog in one call. Each button override
 * swaps a null listener for mCancelListener before calling the parent, then returns this so
 * chained calls stay on this builder. The three-argument showDialog overloads rely on that swap to
 * produce a single dismiss-only button.
 */
package com.britedor.nxerfmc.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

public class ExDialog extends AlertDialog.Builder
{
    public ExDialog(Context a_oContext)
    {
        super(a_oContext);
    }
    
    /**
     * Shared dismiss-only listener that replaces any null button listener.
     */
    DialogInterface.OnClickListener mCancelListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface a_oDialog, int a_nWhich)
        {
            a_oDialog.dismiss();
        }
    };
    
    @Override
    public AlertDialog.Builder setPositiveButton(int a_nResID, DialogInterface.OnClickListener a_oListener)
    {
        // Passing null explicitly still yields a button that closes the dialog when tapped.
        super.setPositiveButton(a_nResID, a_oListener == null ? mCancelListener : a_oListener);
        return this;
    }

    @Override
    public AlertDialog.Builder setPositiveButton(CharSequence a_sText, DialogInterface.OnClickListener a_oListener)
    {
        super.setPositiveButton(a_sText, a_oListener == null ? mCancelListener : a_oListener);
        return this;
    }
    
    @Override
    public AlertDialog.Builder setNeutralButton(int a_nResID, DialogInterface.OnClickListener a_oListener)
    {
        super.setNeutralButton(a_nResID, a_oListener == null ? mCancelListener : a_oListener);
        return this;
    }
    
    @Override
    public AlertDialog.Builder setNeutralButton(CharSequence a_sText, DialogInterface.OnClickListener a_oListener)
    {
        super.setNeutralButton(a_sText, a_oListener == null ? mCancelListener : a_oListener);
        return this;
    }
    
    @Override
    public AlertDialog.Builder setNegativeButton(int a_nResID, DialogInterface.OnClickListener a_oListener)
    {
        super.setNegativeButton(a_nResID, a_oListener == null ? mCancelListener : a_oListener);
        return this;
    }
    
    @Override
    public AlertDialog.Builder setNegativeButton(CharSequence a_sText, DialogInterface.OnClickListener a_oListener)
    {
        super.setNegativeButton(a_sText, a_oListener == null ? mCancelListener : a_oListener);
        return this;
    }
    
    /**
     * Creates the dialog from the builder's current state and shows it. If the window token is
     * invalid, the BadTokenException is logged and the unshown dialog is still returned, so
     * callers cannot assume it is visible.
     */
    public AlertDialog showDialog()
    {
        AlertDialog oDialog = create();
        try
        {
        	oDialog.show();
        }
        catch(WindowManager.BadTokenException e)
        {
        	NLog.e(e);
        }
        return oDialog;
    }
    
    public void showDialog(String title, String msg, String strButton)
    {
        // The null listener passed below becomes mCancelListener, so the single positive button
        // only dismisses the dialog.
        this.setTitle(title);
        this.setMessage(msg);
        this.setPositiveButton(strButton, null);
        this.showDialog();
    }
    
    public void showDialog(int title, int msg, int strButton)
    {
        // Works like the string overload, with the builder resolving the resource ids.
        this.setTitle(title);
        this.setMessage(msg);
        this.setPositiveButton(strButton, null);
        this.showDialog();
    }
}
