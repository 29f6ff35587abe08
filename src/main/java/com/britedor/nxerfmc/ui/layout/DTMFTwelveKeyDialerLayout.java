/*
 * A LinearLayout subclass with no behaviour of its own: it keeps the base class's layout and
 * drawing unchanged, and its children come entirely from the layout XML.
 */
package com.britedor.nxerfmc.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The in-call DTMF keypad view (R.id.non_drawer_dtmf_dialer in incall_screen). It only holds the
 * twelve keys and the dtmfDialerField display; DTMFTwelveKeyDialer attaches the key handling.
 * incall_screen is first inflated with the application context, so nothing here may need an
 * activity.
 */
public class DTMFTwelveKeyDialerLayout extends LinearLayout {

    /**
     * Layout inflation calls this two-argument constructor through reflection, so without it
     * inflating the XML that names this class would throw.
     */
    public DTMFTwelveKeyDialerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
