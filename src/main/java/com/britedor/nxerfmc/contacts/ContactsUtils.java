/*
 * Two static contact helpers: one hands a number to whatever app handles smsto: links, the other
 * looks up a raw contact id through the contacts provider.
 */
package com.britedor.nxerfmc.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.RawContacts;

public class ContactsUtils {

	/** Opens the messaging app's composer addressed to the number. */
	public static void initiateSms(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null));
		context.startActivity(intent);
	}

	/** The first raw contact of the contact, or -1 when it has none. */
	public static long queryForRawContactId(ContentResolver cr, long contactId) {
		long rawContactId = -1;
		// The contact id is bound as a selection argument; with several raw contacts and no sort
		// order, the provider's first row is the one returned.
		Cursor c = cr.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
				RawContacts.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				rawContactId = c.getLong(0);
			}
			c.close();
		}
		return rawContactId;
	}
}
