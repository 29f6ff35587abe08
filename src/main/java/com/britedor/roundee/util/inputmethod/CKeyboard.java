/*
 * Shows or hides the soft keyboard for one EditText and does nothing when the context, the field
 * or the service is null. Showing first focuses the field so the implicit request applies to it;
 * hiding uses the field's window token.
 */
package com.britedor.roundee.util.inputmethod;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CKeyboard {
    public static void setShow(Context context, EditText edit, boolean isShow) {
        if(context != null && edit != null) {
            InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(inputMgr != null) {
                if(isShow) {
                    edit.requestFocus();
                    inputMgr.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
                }
                else { inputMgr.hideSoftInputFromWindow(edit.getWindowToken(), 0); }
            }
        }
    }
}
