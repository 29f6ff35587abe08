/*
 * Checks the organisation provider's search, buddy, favourite and setting URIs, together with the
 * special selections and transaction URIs it handles. Rows go in through the member helper. Counts
 * come from plain queries, so each test proves a side effect by reading the table back.
 */
package com.britedor.nxerfmc.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The organisation provider's URIs and the selections it treats as commands. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ORGNetDBAdapterTest {
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	private void member(Uri uri, String id, String header, String cell) {
		ContentValues v = new ContentValues();
		v.put("id", id);
		v.put("name", "name " + id);
		v.put("cell", cell);
		v.put("uc_id", "u" + id);
		// Only search rows take a header here; buddy rows are inserted without one.
		if (header != null) {
			v.put("header", header);
		}
		cr.insert(uri, v);
	}

	private int count(Uri uri, String selection, String... args) {
		Cursor c = cr.query(uri, null, selection, args, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void tableDeleteAsASelectionEmptiesTheTableAndAnswersNoCursor() {
		member(ORGNetDBAdapter.ORGNET_SEARCH_URI, "m1", "N", "01011112222");
		member(ORGNetDBAdapter.ORGNET_BUDDY_URI, "m1", null, "01011112222");

		// The TABLE_DELETE selection is a command, not a WHERE clause; the query returns null and
		// the table is emptied.
		assertNull(cr.query(ORGNetDBAdapter.ORGNET_SEARCH_URI, null, "TABLE_DELETE", null, null));
		assertNull(cr.query(ORGNetDBAdapter.ORGNET_BUDDY_URI, null, "TABLE_DELETE", null, null));

		assertEquals(0, count(ORGNetDBAdapter.ORGNET_SEARCH_URI, null));
		member(ORGNetDBAdapter.ORGNET_SEARCH_URI, "m2", "N", "01033334444");
		// The emptied table still takes inserts, so only its rows were removed.
		assertEquals(1, count(ORGNetDBAdapter.ORGNET_SEARCH_URI, null));
		assertEquals(0, count(ORGNetDBAdapter.ORGNET_BUDDY_URI, null));
	}

	@Test
	public void getCountAsASelectionAnswersEveryRowWithTheCountInTheProjection() {
		member(ORGNetDBAdapter.ORGNET_SEARCH_URI, "g1", "Y", null);
		member(ORGNetDBAdapter.ORGNET_SEARCH_URI, "m1", "N", "01011112222");
		member(ORGNetDBAdapter.ORGNET_SEARCH_URI, "m2", "N", "01033334444");

		Cursor c = cr.query(ORGNetDBAdapter.ORGNET_SEARCH_URI,
				new String[] { "id", "(select count(*) from orgsearch where header = 'N') as count" }, "get count", null, null);

		assertEquals(3, c.getCount());
		c.moveToFirst();
		assertEquals(2, c.getInt(1));
		c.close();
	}

	@Test
	public void selectionsBindTheirArgumentsOnSearchBuddyAndFavorite() {
		member(ORGNetDBAdapter.ORGNET_SEARCH_URI, "m1", "N", "01011112222");
		member(ORGNetDBAdapter.ORGNET_SEARCH_URI, "m2", "N", "01033334444");
		member(ORGNetDBAdapter.ORGNET_BUDDY_URI, "m1", null, "01011112222");
		ContentValues favorite = new ContentValues();
		favorite.put("id", "m1");
		cr.insert(ORGNetDBAdapter.ORGNET_FAVORITE_URI, favorite);

		// Both arguments are the same number, so the match is by cell or by office number, and
		// only m2 qualifies.
		assertEquals(1, count(ORGNetDBAdapter.ORGNET_SEARCH_URI, "cell=? or phonenumber=?", "01033334444", "01033334444"));
		// the members-but-me form goes through a plain query with the caller's arguments
		assertEquals(1, count(ORGNetDBAdapter.ORGNET_SEARCH_URI, "header = 'N' AND uc_id != 'um1' AND cell=?", "01033334444"));
		assertEquals(1, count(ORGNetDBAdapter.ORGNET_BUDDY_URI, "id=?", "m1"));
		cr.delete(ORGNetDBAdapter.ORGNET_FAVORITE_URI, "id=?", new String[] { "m1" });
		assertEquals(0, count(ORGNetDBAdapter.ORGNET_FAVORITE_URI, null));
	}

	@Test
	public void memberWritesBetweenBeginAndEndStayOnlyWhenMarkedSuccessful() {
		// Begin, success and end are issued as queries on their own URIs; a write made between
		// begin and end is kept only if success was queried before end.
		cr.query(ORGNetDBAdapter.BEGIN_TRANSACTION_URI, null, null, null, null);
		member(ORGNetDBAdapter.ORGNET_BUDDY_URI, "m1", null, "01011112222");
		cr.query(ORGNetDBAdapter.END_TRANSACTION_URI, null, null, null, null);
		// No success mark was given, so the buddy insert is rolled back.
		assertEquals(0, count(ORGNetDBAdapter.ORGNET_BUDDY_URI, null));

		cr.query(ORGNetDBAdapter.BEGIN_TRANSACTION_URI, null, null, null, null);
		member(ORGNetDBAdapter.ORGNET_BUDDY_URI, "m1", null, "01011112222");
		cr.query(ORGNetDBAdapter.TRANSACTION_SUCCESS_URI, null, null, null, null);
		cr.query(ORGNetDBAdapter.END_TRANSACTION_URI, null, null, null, null);
		assertEquals(1, count(ORGNetDBAdapter.ORGNET_BUDDY_URI, null));
	}

	@Test
	public void theSettingUriAlwaysAnswersTheFirstRow() {
		for (String auth : new String[] { "1001", "1002" }) {
			ContentValues v = new ContentValues();
			// Explicit ids 1 and 2 make "first row" mean the 1001 row.
			v.put("_id", auth.equals("1001") ? 1 : 2);
			v.put("auth", auth);
			cr.insert(ORGNetDBAdapter.ORGNET_SETTING_URI, v);
		}

		// The selection names the second row, yet the first is returned, so this URI ignores the
		// selection.
		Cursor c = cr.query(ORGNetDBAdapter.ORGNET_SETTING_URI, null, "auth='1002'", null, null);
		c.moveToFirst();
		assertEquals(1, c.getCount());
		assertEquals("1001", c.getString(c.getColumnIndex("auth")));
		c.close();
	}
}
