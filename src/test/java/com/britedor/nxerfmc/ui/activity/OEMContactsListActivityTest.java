/*
 * Checks that a contact added to the device address book appears on the contacts tab with its name
 * and number, and that tapping the row starts the app's call action. The tab host is provisioned
 * and registered first; the contacts tab is opened by clicking its tab button, and its list is
 * read from the ListActivity that becomes the current child.
 */
package com.britedor.nxerfmc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.contacts.ContactsMain;

import host.AddressBook;
import host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contacts tab: the device's address book. */
@RunWith(RobolectricTestRunner.class)
public class OEMContactsListActivityTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void aDeviceContactShowsOnTheContactsTabAndATapCallsIt() throws Exception {
		AddressBook.install();
		AddressBook.add("홍길동", "+821098765432");
		ActivityGroup tabs = (ActivityGroup) host.provisioned();
		host.waitRegistered();

		tabs.findViewById(R.id.tab_Contacts).performClick();

		ListView list = ((ListActivity) tabs.getLocalActivityManager().getCurrentActivity()).getListView();
		// Exactly one row is expected, so the list holds only the contact added above.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("홍길동", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("+821098765432", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

		// Clears earlier starts so the next started intent is the one the row tap produces.
		shadowOf(host.app()).clearNextStartedActivities();
		list.performItemClick(row, 0, list.getAdapter().getItemId(0));
		Intent call = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(ContactsMain.CALL_PREV_ACTION, call.getAction());
		// The stored number carries the +82 prefix, but the call intent must carry the national
		// form with a leading 0.
		assertEquals("tel:01098765432", call.getDataString());
	}
}
