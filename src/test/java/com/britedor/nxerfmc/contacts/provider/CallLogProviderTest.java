/*
 * Checks the OEM call log provider under Robolectric by inserting missed-call rows and reading
 * them back through each of its URIs. The helper log writes one row and returns the URI that
 * insert answers. The helper numbers turns any query into a sorted, space-joined string, so each
 * URI's selection can be compared as text.
 */
package com.britedor.nxerfmc.contacts.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.britedor.nxerfmc.contacts.provider.CallLogProvider.FMCOEMCallLogs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** oem_calllogs by collection, by OEM log id, by row id and as the quick dialer's numbers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallLogProviderTest {
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	private Uri log(int oemid, String number) {
		ContentValues v = new ContentValues();
		v.put(FMCOEMCallLogs.OEMID, oemid);
		v.put(FMCOEMCallLogs.NUMBER, number);
		v.put(FMCOEMCallLogs.TYPE, FMCOEMCallLogs.MISSED_TYPE);
		return cr.insert(FMCOEMCallLogs.CONTENT_URI, v);
	}

	private String numbers(Uri uri) {
		// Sorting by NUMBER keeps the joined string independent of insert order, and a cursor with
		// no rows yields the empty string.
		Cursor c = cr.query(uri, new String[] { FMCOEMCallLogs.NUMBER }, null, null, FMCOEMCallLogs.NUMBER);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) {
			s.append(c.getString(0)).append(' ');
		}
		c.close();
		return s.toString().trim();
	}

	@Test
	public void eachOemCallLogUriSelectsItsRows() {
		Uri row = log(7, "1002");
		log(8, "1002");
		log(9, "1003");

		// The first row in a fresh table gets row id 1, and insert answers the collection URI with
		// that id appended.
		assertEquals(Uri.withAppendedPath(FMCOEMCallLogs.CONTENT_URI, "1"), row);
		assertEquals("1002 1002 1003", numbers(FMCOEMCallLogs.CONTENT_URI));
		// A bare number after the collection URI selects by OEM id, so 9 matches only the third
		// row.
		assertEquals("1003", numbers(Uri.withAppendedPath(FMCOEMCallLogs.CONTENT_URI, "9"))); // by oemid
		// Row id 2 is the second insert, the one with OEM id 8.
		assertEquals("1002", numbers(Uri.withAppendedPath(FMCOEMCallLogs.CONTENT_URI, "_id/2"))); // by row id
		// Two rows share 1002, yet the quick dialer URI lists that number once.
		assertEquals("1002 1003", numbers(FMCOEMCallLogs.CONTENT_URI_FOR_QDIALER)); // distinct

		// Deleting by OEM id 8 removes exactly one row and leaves the other 1002.
		assertEquals(1, cr.delete(Uri.withAppendedPath(FMCOEMCallLogs.CONTENT_URI, "8"), null, null));
		assertEquals("1002 1003", numbers(FMCOEMCallLogs.CONTENT_URI));
	}

	@Test
	public void rowsAreAddedOnlyThroughATableUri() {
		assertThrows(IllegalArgumentException.class, () -> cr.insert(ContentUris.withAppendedId(FMCOEMCallLogs.CONTENT_URI, 7), new ContentValues()));
		// getType on the quick dialer URI throws, even though that URI can be queried.
		assertThrows(IllegalArgumentException.class, () -> cr.getType(FMCOEMCallLogs.CONTENT_URI_FOR_QDIALER));
	}
}
