/*
 * Row-badge backgrounds cycled by list position for rooms with zero or one participant.
 */
package com.britedor.roundee.ui.chat;

import com.britedor.nxerfmc.R;

public class ResImage {
    public static int[] PROFILE = {
        R.drawable.profile_a,
        R.drawable.profile_b,
        R.drawable.profile_c,
        R.drawable.profile_d,
        R.drawable.profile_e
    };
}
