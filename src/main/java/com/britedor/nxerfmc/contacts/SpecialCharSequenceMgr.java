/*
 * Recognises one keypad sequence and turns it into a platform broadcast; any other input is left
 * for the caller to dial.
 */
package com.britedor.nxerfmc.contacts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.widget.EditText;

import com.britedor.nxerfmc.util.NLog;

/**
 * Special sequences typed on the keypad. A secret code *#*#<code>#*#* is sent as the platform's
 * SECRET_CODE broadcast with data android_secret_code://<code>, as a phone's own dialer does.
 */
public class SpecialCharSequenceMgr {
	private static final String SECRET_CODE_ACTION = "android.provider.Telephony.SECRET_CODE";

	/** True when the input was a special sequence and has been handled. */
	public static boolean handleChars(Context context, String input, EditText textField) {
		String dialString = PhoneNumberUtils.stripSeparators(input);
		int len = dialString.length();
		// More than 8 characters guarantees a non-empty code between the markers: *#*#123#*#* has
		// 11, and substring(4, 7) gives 123, while *#*##*#* alone is refused.
		if (len > 8 && dialString.startsWith("*#*#") && dialString.endsWith("#*#*")) {
			Intent intent = new Intent(SECRET_CODE_ACTION,
					Uri.parse("android_secret_code://" + dialString.substring(4, len - 4)));
			try {
				context.sendBroadcast(intent);
			} catch (SecurityException e) {
				// newer platforms let only the default dialer send it
				NLog.e(e);
			}
			// True even when the broadcast was refused, so the sequence is consumed rather than
			// dialled.
			return true;
		}
		return false;
	}
}
