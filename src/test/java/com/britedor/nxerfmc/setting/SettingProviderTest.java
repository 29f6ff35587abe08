/*
 * Checks the setting provider against its seeded config row and its widget table under
 * Robolectric. Each table is reached through its collection and row URIs, which are used for
 * query, insert, update, getType and delete.
 */
package com.britedor.nxerfmc.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingProviderTest {

	@Test
	public void seededSettingRowIsServedAtTheManifestAuthority() {
		Application app = RuntimeEnvironment.getApplication();
		Cursor c = app.getContentResolver().query(SettingProvider.CONTENT_URI, null, null, null, null);
		// The provider comes up with one config row already present: VoIP is on and a ringtone
		// title is set.
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(c.getColumnIndex(SettingProvider.COLUMN_VOIP)));
		assertEquals("네게 달린다", c.getString(c.getColumnIndex(SettingProvider.COLUMN_RINGTONE_TITLE)));
		c.close();
	}

	@Test
	public void rowUrisSelectByTheirKeyInEachTable() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues widget = new ContentValues();
		widget.put(SettingProvider.WIDGET_COLUMN_CONTACT_ID, "m1");
		Uri row = cr.insert(SettingProvider.CONTENT_WIDGET_URI, widget);
		// The first widget insert gets id 1, and the returned URI is the widgets URI with 1
		// appended.
		assertEquals(ContentUris.withAppendedId(SettingProvider.CONTENT_WIDGET_URI, 1), row);

		Cursor c = cr.query(row, null, null, null, null);
		assertTrue(c.moveToFirst());
		// The row URI selects just that row, and the column is read by the provider's index
		// constant.
		assertEquals("m1", c.getString(SettingProvider.WIDGET_COLUMN_IDX_CONTACT_ID));
		c.close();
		ContentValues voip = new ContentValues();
		voip.put(SettingProvider.COLUMN_VOIP, 0);
		assertEquals(1, cr.update(ContentUris.withAppendedId(SettingProvider.CONTENT_URI, 1), voip, null, null));
		// Only row 1 exists, so updating row 2 changes nothing and returns 0.
		assertEquals(0, cr.update(ContentUris.withAppendedId(SettingProvider.CONTENT_URI, 2), voip, null, null));
		// A row URI of the config table answers an item MIME type.
		assertEquals("vnd.android.cursor.item/vnd.fmc.config", cr.getType(ContentUris.withAppendedId(SettingProvider.CONTENT_CONFIG_URI, 1)));
		assertEquals(1, cr.delete(row, null, null));
		// Deleting through this bare widgets URI is refused with IllegalArgumentException instead
		// of removing rows.
		assertThrows(IllegalArgumentException.class, () -> cr.delete(Uri.parse("content://com.britedor.nxerfmc.Provider/widgets"), null, null));
	}
}
