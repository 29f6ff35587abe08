package com.britedor.nxerfmc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmergencyCallListActivityTest {
	@Test
	public void aTappedRowReturnsItsEmergencyNumber() {
		EmergencyCallListActivity screen = Robolectric.setupActivity(EmergencyCallListActivity.class);
		ListView list = screen.getListView();
		assertEquals(7, list.getAdapter().getCount());

		list.performItemClick(list.getChildAt(3), 3, 3); // 화재·구조 (119)

		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("119", shadowOf(screen).getResultIntent().getStringExtra("EmergencyNum"));
	}
}
