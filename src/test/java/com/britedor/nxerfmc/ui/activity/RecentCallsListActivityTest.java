/*
 * Drives the Recents tab of a provisioned app under Robolectric and checks what reaches the
 * screen, the app's mirrored call log and the phone's call log. Most tests start from openRecents,
 * which seeds four calls through Screens.provisionedWithCalls, taps the Recents tab and waits for
 * the grouped list. The tab host is kept in tabs because options menu items are clicked on the
 * host rather than on the embedded list activity. Rows are compared as strings built by describe.
 * Started activities, dialogs and notifications are read back through Robolectric shadows.
 */
package com.britedor.nxerfmc.ui.activity;

import static com.britedor.nxerfmc.ui.activity.Screens.day;
import static com.britedor.nxerfmc.ui.activity.Screens.LEE;
import static com.britedor.nxerfmc.ui.activity.Screens.OTHER;
import static com.britedor.nxerfmc.ui.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.contacts.ContactsMain;
import com.britedor.nxerfmc.contacts.provider.CallLogProvider;
import com.britedor.nxerfmc.network.ORGNetDBAdapter;
import com.britedor.nxerfmc.telephony.PhoneDefault;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.util.ExPreference;
import com.britedor.standin.ShadowNativeLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

import host.AppHost;
import host.LogsProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentCallsListActivityTest {
	@Rule
	public final AppHost host = new AppHost();
	/**
	 * Set by openRecents; the filter and delete menu items are clicked on this host.
	 */
	private DialtactsActivity tabs;

	private RecentCallsListActivity openRecents() throws Exception {
		tabs = Screens.provisionedWithCalls(host);
		tabs.findViewById(R.id.tab_Recents).performClick();
		RecentCallsListActivity recents = (RecentCallsListActivity) tabs.getLocalActivityManager().getCurrentActivity();
		// The four seeded calls make three rows, because yesterday's two calls with LEE merge into
		// one group. Waiting for exactly 3 therefore also waits for the grouping to finish
		// loading.
		AppHost.waitFor("the list", () -> recents.getListView().getCount() == 3);
		return recents;
	}

	/**
	 * Renders a row as "header: name number count". The header prefix is added only when the row's
	 * day-header container is visible, so the string also checks where each new day starts.
	 */
	private static String describe(View row) {
		String header = row.findViewById(R.id.container_recent_list_header_linear).getVisibility() == View.VISIBLE
				? text(row, R.id.recent_list_header_text) + ": " : "";
		return header + text(row, R.id.line1) + " " + text(row, R.id.number_label) + " " + text(row, R.id.count);
	}

	@Test
	public void theListGroupsCallsByNumberAndDayWithTheirCount() throws Exception {
		ListView list = openRecents().getListView();
		// Rows are newest first, so the 12:00 call to OTHER leads yesterday's group. With no
		// contact name, line1 repeats the formatted number.
		assertEquals("어제: 02-1555-1234 02-1555-1234 (1)", describe(list.getChildAt(0)));
		// the org member's name comes from the org chart's search table
		assertEquals("이영희 010-2222-3333 (2)", describe(list.getChildAt(1)));
		// Days before yesterday are headed by their date in yyyy.MM.dd. The date is built from the
		// same day(2, 10) timestamp used when seeding, so the assertion holds on any date and in
		// any time zone.
		String dayBefore = new SimpleDateFormat("yyyy.MM.dd").format(new Date(day(2, 10)));
		assertEquals(dayBefore + ": 이영희 010-2222-3333 (1)", describe(list.getChildAt(2)));
	}

	@Test
	public void theFilterDialogShowsOneTypeOfCall() throws Exception {
		RecentCallsListActivity recents = openRecents();
		shadowOf(tabs).clickMenuItem(R.id.chooseCalllogType);
		// Only the 11:00 call from LEE has type 3. After filtering, that single row heads
		// yesterday's group by itself.
		Screens.tapDialogItem(1); // 전체, 부재중, 수신, 발신, 거절
		AppHost.waitFor("the missed calls", () -> recents.getListView().getCount() == 1);
		assertEquals("어제: 이영희 010-2222-3333 (1)", describe(recents.getListView().getChildAt(0)));

		shadowOf(tabs).clickMenuItem(R.id.chooseCalllogType);
		// Item 3 keeps outgoing calls (type 2): OTHER yesterday and LEE the day before, which
		// gives two rows on different days.
		Screens.tapDialogItem(3);
		AppHost.waitFor("the sent calls", () -> recents.getListView().getCount() == 2);
	}

	@Test
	public void aRowTapOpensItsCallDetailAndTheRowCallButtonCalls() throws Exception {
		RecentCallsListActivity recents = openRecents();
		ListView list = recents.getListView();
		// A touch-down is dispatched before the item click, as a real tap would deliver one. The
		// delete screen test does the same.
		recents.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Position 1 is the merged LEE group from yesterday.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Intent detail = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(CallDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("이영희", detail.getStringExtra("call_log_name"));
		// the group's newest call: the missed one
		assertEquals(1, Screens.count(host.app(), detail.getData(), "number=? AND type=3", LEE));

		// Row 0's call button dials OTHER with the app's privileged call action. It uses the raw
		// stored number, not the formatted form shown in the row.
		list.getChildAt(0).findViewById(R.id.recent_call_btn).performClick();
		Intent call = shadowOf(host.app()).getNextStartedActivity();
		assertEquals("com.britedor.nxerfmc.intent.action.FMC_CALL_PRIVILEGED", call.getAction());
		assertEquals("tel:" + OTHER, call.getDataString());
	}

	@Test
	public void theLongPressMenuCallsGoesToTheKeypadViewsTheContactAndDeletes() throws Exception {
		RecentCallsListActivity recents = openRecents();
		ListView list = recents.getListView();
		// The assertions after each tap show the long-press menu order: 0 call, 1 copy to keypad,
		// 2 view contact, 3 delete.
		list.getChildAt(1).performLongClick();
		Screens.tapDialogItem(0);
		// the number as the row shows it
		assertEquals("tel:010-2222-3333", shadowOf(host.app()).getNextStartedActivity().getDataString());

		list.getChildAt(1).performLongClick();
		Screens.tapDialogItem(1);
		// The raw number, not the formatted one, is stored as the keypad number, and the tab host
		// is started again.
		assertEquals(LEE, ExPreference.getInstance().getKeypadNumber(recents));
		assertEquals(DialtactsActivity.class.getName(), shadowOf(host.app()).getNextStartedActivity().getComponent().getClassName());

		// an org member: the member's card, with the row id in the org chart; a tap calls a number
		list.getChildAt(1).performLongClick();
		Screens.tapDialogItem(2);
		OrgContactViewActivity card = (OrgContactViewActivity) host.next();
		assertEquals("com.britedor.nxerfmc.android.intent.action.CONTACT_VIEW", card.getIntent().getAction());
		assertEquals("이영희", text(card.getWindow().getDecorView(), R.id.org_contact_name));
		assertEquals("과장 · 영업팀", text(card.getWindow().getDecorView(), R.id.org_contact_group));
		ListView numbers = card.getListView();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < numbers.getCount(); i++) {
			shown.append(((TextView) Screens.row(numbers, i)).getText()).append('|');
		}
		// The card lists the member's numbers in a fixed order ending with the mobile number, so
		// position 2 below is LEE.
		assertEquals("전화번호  0212341002|내선번호  1002|휴대전화  " + LEE + "|", shown.toString());
		numbers.performItemClick(Screens.row(numbers, 2), 2, 2);
		assertEquals("tel:" + LEE, shadowOf(host.app()).getNextStartedActivity().getDataString());

		// every call with that number, in the app's log and the phone's
		list.getChildAt(1).performLongClick();
		Screens.tapDialogItem(3);
		assertEquals(0, Screens.count(host.app(), CallLogProvider.FMCOEMCallLogs.CONTENT_URI, "number=?", LEE));
		assertEquals(0, Screens.count(host.app(), LogsProvider.CALL_URI, "number=?", LEE));
		// Both LEE rows go, yesterday's pair and the day-before call. Only OTHER's row is left.
		AppHost.waitFor("the list", () -> recents.getListView().getCount() == 1);
	}

	@Test
	public void theDeleteScreenDeletesTheCheckedDaysFromBothLogs() throws Exception {
		openRecents();
		shadowOf(tabs).clickMenuItem(R.id.deleteCalllog);
		RecentCallsListActivity delete = (RecentCallsListActivity) host.next();
		ListView list = delete.getListView();
		// The delete screen is a separate RecentCallsListActivity started from the host's menu.
		AppHost.waitFor("the list", () -> list.getCount() == 4); // the select-all header and three days
		delete.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Position 2 is yesterday's LEE group. Position 0 is the select-all header and position 1
		// is OTHER's row, so the rows of the main list are shifted by one.
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		// The title bar's second button asks for confirmation, and the dialog's positive button
		// performs the deletion.
		delete.findViewById(R.id.fmcTitleTextButton2).performClick();
		Screens.tapDialogButton(R.id.button_pos);

		// yesterday's two calls with Lee are gone; the day before and the other number stay
		assertEquals(1, Screens.count(host.app(), CallLogProvider.FMCOEMCallLogs.CONTENT_URI, "number=?", LEE));
		assertEquals(1, Screens.count(host.app(), LogsProvider.CALL_URI, "number=?", LEE));
		assertEquals(1, Screens.count(host.app(), LogsProvider.CALL_URI, "number=?", OTHER));
		// The delete screen finishes itself once the deletion is done.
		assertTrue(delete.isFinishing());
	}

	@Test
	public void deletingTheNewestOfMoreThan500CallsDropsItsCopyWithoutCopyingTheOthersAgain() throws Exception {
		// Seeds 501 outgoing calls to OTHER, one minute apart from yesterday at 00:00, all already
		// seen. The last one inserted is the newest.
		for (int i = 0; i < 501; i++) {
			Screens.logCall(host.app(), OTHER, 2, day(1, 0) + i * 60000L, false);
		}
		host.provisioned();
		Uri mirror = CallLogProvider.FMCOEMCallLogs.CONTENT_URI;
		// the full sync copies all 501; the pass that follows it keeps the newest 500
		AppHost.waitFor("the mirror of the newest 500", () -> ContactsMain.isFMCDBUpdate() && Screens.count(host.app(), mirror, null) == 500);

		// The newest call is deleted straight from the phone's log, as another app could do. The
		// mirror must react by dropping only that copy.
		host.app().getContentResolver().delete(LogsProvider.CALL_URI, "_id=501", null);
		AppHost.waitFor("the newest call's copy gone", () -> Screens.count(host.app(), mirror, "oemid=501") == 0);
		// 500 - 1 = 499, so the oldest call, which the mirror had trimmed, is not copied back in.
		assertEquals(499, Screens.count(host.app(), mirror, null));
		// No oemid appears twice, so the surviving copies were not inserted a second time beside
		// the old ones.
		assertEquals(0, Screens.count(host.app(), mirror, "oemid IN (SELECT oemid FROM oem_calllogs GROUP BY oemid HAVING COUNT(*) > 1)"));
	}

	@Test
	public void theMissedCallNotificationOpensRecentsWhichMarksTheCallSeenAndCancelsIt() throws Exception {
		host.provisioned();
		host.waitRegistered();
		// An incoming call from LEE that the remote side hangs up before it is answered should end
		// up as a missed call.
		int call = ShadowNativeLoader.incomingCall(LEE);
		AppHost.waitFor("the ring", () -> FMCApplication.getInstance().getPhoneState() == PhoneDefault.State.RINGING);
		ShadowNativeLoader.remoteHangUp(call);
		NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// UiNotificationManager.MISSED_CALL_NOTIFICATION
		AppHost.waitFor("the missed-call notification", () -> shadowOf(nm).getNotification(1) != null);
		// The ticker text is the app's missed-call string formatted with the raw number.
		assertEquals(host.app().getString(R.string.notification_missedCallTicker, LEE), String.valueOf(shadowOf(nm).getNotification(1).tickerText));
		// The missed call is stored as type 3 with new=1 until Recents is shown.
		AppHost.waitFor("the missed call in the log", () -> Screens.count(host.app(), CallLogProvider.FMCOEMCallLogs.CONTENT_URI, "type=3 AND new=1") == 1);

		// Earlier started activities are cleared, so the activity read next is the one opened by
		// the notification's content intent.
		shadowOf(host.app()).clearNextStartedActivities();
		shadowOf(nm).getNotification(1).contentIntent.send();
		DialtactsActivity tabs = (DialtactsActivity) host.next();

		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof RecentCallsListActivity);
		// Showing Recents marks the missed call seen (new=0) and removes notification 1.
		AppHost.waitFor("the missed call seen", () -> Screens.count(host.app(), CallLogProvider.FMCOEMCallLogs.CONTENT_URI, "type=3 AND new=0") == 1);
		AppHost.waitFor("the notification cancelled", () -> shadowOf(nm).getNotification(1) == null);
		// sent to the receiver by its class, which the platform delivers only if the app declares it
		Intent cancel = null;
		// Keeps the last broadcast that carries the cancel action. If none was sent, cancel stays
		// null.
		for (Intent sent : shadowOf(host.app()).getBroadcastIntents()) {
			cancel = "com.britedor.nxerfmc.action.FMC_CANCEL_MISSEDCALL_NOTIFY".equals(sent.getAction()) ? sent : cancel;
		}
		assertEquals(1, host.app().getPackageManager().queryBroadcastReceivers(cancel, 0).size());
	}
}
