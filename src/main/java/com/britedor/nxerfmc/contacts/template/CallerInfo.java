/*
 * Adds a two-argument lookup that hands the inherited three-argument lookup a new instance of this
 * class, so callers get this type back.
 */
package com.britedor.nxerfmc.contacts.template;

import android.content.Context;

/**
 * The contacts module's name for the app's CallerInfo; the lookup is the one in
 * com.britedor.nxerfmc.ui.CallerInfo.
 */
public class CallerInfo extends com.britedor.nxerfmc.ui.CallerInfo {
	public static CallerInfo getCallerInfo(Context context, String number) {
		return getCallerInfo(context, number, new CallerInfo());
	}
}
