/*
 * Holds the contact found for a number and does the lookup itself: getCallerInfo queries the phone
 * lookup URI on the calling thread, while CallerInfoAsyncQuery reuses lookupUri, PROJECTION and
 * readContact for the same lookup off it. Only the first matching row is read.
 */
package com.britedor.nxerfmc.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import com.britedor.nxerfmc.util.NLog;

/**
 * Who is behind a phone number, as the address book knows it. phoneNumber is the number asked
 * for; name and the other fields stay empty when no contact has the number.
 */
public class CallerInfo {
	public String name;
	public String phoneNumber;
	public long person_id;
	public String lookupkey;
	public int numberType;
	public String numberLabel;

	/**
	 * readContact reads columns by index 0 to 4, so this order must not change.
	 */
	static final String[] PROJECTION = { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.LOOKUP_KEY,
			PhoneLookup.TYPE, PhoneLookup.LABEL };

	static Uri lookupUri(String number) {
		// The number is URI-encoded so characters such as '#' stay inside one path segment.
		return Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
	}

	public static CallerInfo getCallerInfo(Context context, String number) {
		return getCallerInfo(context, number, new CallerInfo());
	}

	/** Fills info with the contact that has the number; the lookup runs on the calling thread. */
	protected static <T extends CallerInfo> T getCallerInfo(Context context, String number, T info) {
		info.phoneNumber = number;
		// An empty or null number makes no query; only phoneNumber is set.
		if (TextUtils.isEmpty(number)) {
			return info;
		}
		Cursor c = null;
		try {
			c = context.getContentResolver().query(lookupUri(number), PROJECTION, null, null, null);
			info.readContact(c);
		} catch (Exception e) {
			// Any failure is logged and info returned as filled so far.
			NLog.e(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return info;
	}

	void readContact(Cursor c) {
		if (c != null && c.moveToFirst()) {
			person_id = c.getLong(0);
			name = c.getString(1);
			lookupkey = c.getString(2);
			numberType = c.getInt(3);
			numberLabel = c.getString(4);
		}
	}
}
