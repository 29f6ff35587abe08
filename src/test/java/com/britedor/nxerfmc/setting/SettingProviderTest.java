package com.britedor.nxerfmc.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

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
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(c.getColumnIndex(SettingProvider.COLUMN_VOIP)));
		assertEquals("네게 달린다", c.getString(c.getColumnIndex(SettingProvider.COLUMN_RINGTONE_TITLE)));
		c.close();
	}
}
