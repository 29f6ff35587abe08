/*
 * Follows the emergency list from the keypad's menu item to the placed call. The tab host starts
 * the list for a result, and the test builds that screen from the requested intent and picks an
 * entry. The test then passes the result to the keypad, which starts the FMC call.
 */
package com.britedor.nxerfmc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.britedor.nxerfmc.R;

import host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class EmergencyCallListActivityTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void theKeypadMenuOpensTheListAndTheChosenNumberIsCalled() throws Exception {
		DialtactsActivity tabs = (DialtactsActivity) host.provisioned();
		shadowOf(tabs).clickMenuItem(R.id.emergency_call_list); // the keypad is the tab on show
		ShadowActivity.IntentForResult request = shadowOf(tabs).getNextStartedActivityForResult();
		assertEquals(EmergencyCallListActivity.class.getName(), request.intent.getComponent().getClassName());

		// Built by hand from the recorded request, because Robolectric records the start without
		// running it.
		EmergencyCallListActivity screen = Robolectric.buildActivity(EmergencyCallListActivity.class, request.intent).setup().get();
		ListView list = screen.getListView();
		// Seven entries; position 3 is the one the call below is expected to dial.
		assertEquals(7, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(3), 3, 3); // 화재·구조 (119)
		assertTrue(screen.isFinishing());
		// Cleared so that the next started activity is the call the result triggers.
		shadowOf(host.app()).clearNextStartedActivities();
		// the tab host hands the result to the keypad that asked for it
		shadowOf(tabs.getLocalActivityManager().getCurrentActivity()).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

		Intent call = shadowOf(host.app()).getNextStartedActivity();
		assertEquals("com.britedor.nxerfmc.intent.action.FMC_CALL_PRIVILEGED", call.getAction());
		assertEquals("tel:119", call.getDataString());
	}
}
