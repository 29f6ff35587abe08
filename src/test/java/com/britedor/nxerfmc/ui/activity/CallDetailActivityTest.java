/*
 * Exercises the call-detail screen reached from the Recents tab. It covers the name and number
 * fields, the call, message and member buttons, and the delete mode. openLeesDetail seeds calls
 * through Screens, opens Recents, taps the second row and waits for that number's three calls;
 * both tests start there. Numbers are compared after stripping separators, because the screen
 * shows them formatted for the locale.
 */
package com.britedor.nxerfmc.ui.activity;

import static com.britedor.nxerfmc.ui.activity.Screens.LEE;
import static com.britedor.nxerfmc.ui.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.contacts.provider.CallLogProvider;
import com.britedor.nxerfmc.network.ORGNetDBAdapter;

import host.AppHost;
import host.LogsProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallDetailActivityTest {
	@Rule
	public final AppHost host = new AppHost();

	/** Lee's newest day in Recents, tapped. */
	private CallDetailActivity openLeesDetail() throws Exception {
		DialtactsActivity tabs = Screens.provisionedWithCalls(host);
		tabs.findViewById(R.id.tab_Recents).performClick();
		RecentCallsListActivity recents = (RecentCallsListActivity) tabs.getLocalActivityManager().getCurrentActivity();
		ListView list = recents.getListView();
		// The Recents list fills from a query after the tab shows, so the test waits for its three
		// rows.
		AppHost.waitFor("the list", () -> list.getCount() == 3);
		recents.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Position 1 is the second row, the one the javadoc above describes.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		CallDetailActivity detail = (CallDetailActivity) host.next();
		// The detail list also fills after a query; three rows are the calls of that number.
		AppHost.waitFor("Lee's calls", () -> detail.getListView().getCount() == 3);
		return detail;
	}

	private static String digits(String number) {
		// Removes formatting separators, so a formatted number compares equal to the raw digits in
		// LEE.
		return PhoneNumberUtils.stripSeparators(number);
	}

	private Intent tap(CallDetailActivity detail, int button) {
		detail.findViewById(button).performClick();
		// Each tap is followed by one read of the started-activity queue, so taps and reads must
		// alternate for each intent to match its button.
		return shadowOf(host.app()).getNextStartedActivity();
	}

	@Test
	public void theDetailShowsTheNumbersCallsAndItsButtonsCallTextAndOpenTheMember() throws Exception {
		CallDetailActivity detail = openLeesDetail();
		assertEquals("이영희", text(detail.getWindow().getDecorView(), R.id.txt_call_detail_name));
		// the number as the platform formats it for the device's locale
		assertEquals(LEE, digits(text(detail.getWindow().getDecorView(), R.id.txt_call_detail_number)));
		// an org member, and chat is on for this user
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_chat_button_in_call_detail).getVisibility());

		Intent call = tap(detail, R.id.btn_call_button_in_call_detail);
		assertEquals("com.britedor.nxerfmc.intent.action.FMC_CALL_PRIVILEGED", call.getAction());
		assertEquals(LEE, digits(call.getData().getSchemeSpecificPart()));
		Intent sms = tap(detail, R.id.btn_sms_button_in_call_detail);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(LEE, digits(sms.getData().getSchemeSpecificPart()));
		Intent member = tap(detail, R.id.addExistNum);
		assertEquals("com.britedor.nxerfmc.android.intent.action.CONTACT_VIEW", member.getAction());
		// Ties the member intent's _id to a search-table row whose cell is LEE; a count of 1 means
		// the button opened the right org member.
		assertEquals(1, Screens.count(host.app(), ORGNetDBAdapter.ORGNET_SEARCH_URI, "_id=? AND cell=?",
				String.valueOf(member.getIntExtra("_id", -1)), LEE));
	}

	@Test
	public void theDeleteModeDeletesTheCheckedCallsFromBothLogs() throws Exception {
		CallDetailActivity detail = openLeesDetail();
		shadowOf(detail).clickMenuItem(1); // delete
		// The delete mode opens as a new CallDetailActivity, read from host.next(), not in the
		// same instance.
		CallDetailActivity delete = (CallDetailActivity) host.next();
		ListView list = delete.getListView();
		// Four rows: the select-all header at position 0 and the three calls, so position 1 is the
		// newest call.
		AppHost.waitFor("the select-all header and the calls", () -> list.getCount() == 4);
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		delete.findViewById(R.id.call_detail_btn_delete_ok).performClick();
		// Confirms the dialog the OK button raises.
		Screens.tapDialogButton(R.id.button_pos);

		// the newest, the missed call, is gone from the app's log and the phone's
		assertEquals(0, Screens.count(host.app(), CallLogProvider.FMCOEMCallLogs.CONTENT_URI, "number=? AND type=3", LEE));
		assertEquals(0, Screens.count(host.app(), LogsProvider.CALL_URI, "number=? AND type=3", LEE));
		// The phone's log keeps the two unchecked calls of the number, so only the checked row was
		// removed.
		assertEquals(2, Screens.count(host.app(), LogsProvider.CALL_URI, "number=?", LEE));
		assertTrue(delete.isFinishing());
	}
}
