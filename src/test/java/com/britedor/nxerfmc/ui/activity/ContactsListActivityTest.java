/*
 * Tests the organisation tab built from the org sync. It covers the folding group and member list,
 * presence shown beside names, a tap that calls, the initials search, long-press favourites and
 * the home widget's pick flow. Every test starts from provisionedWithTheOrganisation, which waits
 * for the first provisioning's sync to fill the search table. The helpers then open a tab, wait
 * for its rows and print them as header:name pairs. In the expected strings, Y rows are groups and
 * N rows are members.
 */
package com.britedor.nxerfmc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.contacts.ContactsMain;
import com.britedor.nxerfmc.network.ORGNetDBAdapter;
import com.britedor.nxerfmc.setting.SettingProvider;
import com.britedor.standin.ShadowNativeLoader;

import host.AppHost;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The organisation tab and the org sync from Settings, against the local org
 * server (stubs/data/org_groups.tsv, org_members.tsv). The device is user 1001, member 김민수 of
 * 개발팀 under 본사.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsListActivityTest {
	@Rule
	public final AppHost host = new AppHost();

	/** The tab host once the first provisioning's org sync has filled the search table. */
	private ActivityGroup provisionedWithTheOrganisation() throws Exception {
		ActivityGroup tabs = (ActivityGroup) host.provisioned();
		// Each poll runs a fresh query and closes its cursor, so repeated polling leaves no cursor
		// open.
		AppHost.waitFor("the first provisioning's org sync", () -> {
			Cursor c = host.app().getContentResolver().query(ORGNetDBAdapter.ORGNET_SEARCH_URI, ORGNetDBAdapter.SEARCH_COLUMN, null, null, null);
			int count = c.getCount();
			c.close();
			// Ten is the row count the sync of the stub data leaves in the search table; a partial
			// sync keeps the wait going.
			return count == 10;
		});
		return tabs;
	}

	/** Taps a tab and returns the list it shows once its rows are in. */
	private static ListView openTab(ActivityGroup tabs, int tab) {
		tabs.findViewById(tab).performClick();
		return listOf(tabs);
	}

	private static ListView listOf(ActivityGroup tabs) {
		// Reads the list of whichever activity the tab host shows now, so it must come after the
		// tab tap.
		ListView list = tabs.getLocalActivityManager().getCurrentActivity().findViewById(android.R.id.list);
		// The adapter fills after a query, so this waits for rows; a tab that stays empty times
		// out here.
		AppHost.waitFor("the list's rows", () -> list.getAdapter().getCount() > 0);
		return list;
	}

	/** header:name of each row, as the list shows them. */
	private static String rows(ListView list) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each item is the adapter's cursor moved to that position, so the columns are read
			// from it by name.
			Cursor c = (Cursor) list.getAdapter().getItem(i);
			rows.append(c.getString(c.getColumnIndex("header"))).append(':').append(c.getString(c.getColumnIndex("name"))).append(' ');
		}
		// trim drops the trailing space the loop adds after the last pair.
		return rows.toString().trim();
	}

	private static View row(ListView list, int position) {
		// Binds a new row view from the adapter each call, so a check sees the current data rather
		// than a view already on screen.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void theSettingsOrgSyncFillsTheOrganisationTabWithPresenceWhoseGroupsFoldAndWhoseMembersCallOnATap() throws Exception {
		ActivityGroup tabs = provisionedWithTheOrganisation();
		host.waitRegistered();
		tabs.findViewById(R.id.tab_Setting).performClick();
		Activity settings = tabs.getLocalActivityManager().getCurrentActivity();
		// Reset so that the toast read below is the one the sync raises.
		ShadowToast.reset();
		settings.findViewById(R.id.org_sync_btn).performClick();
		AppHost.waitFor("the sync's toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals(settings.getString(R.string.popup_complete_sync), ShadowToast.getTextOfLatestToast());

		ListView list = openTab(tabs, R.id.tab_Organization);
		// the user's own group and its parent start open; the user's own row is left out
		assertEquals("Y:본사 N:정수진 Y:개발팀 N:강동원 Y:연구소 Y:영업팀", rows(list));
		// Pushes a busy presence for the member shown at row 3 through ShadowNativeLoader; the
		// row's presence text follows.
		ShadowNativeLoader.presence("sip:1006@127.0.0.1", "busy");
		AppHost.waitFor("강동원's presence", () -> "busy".equals(((TextView) row(list, 3).findViewById(R.id.presence)).getText().toString()));
		// the presence stands right of the name, not over it
		View member = row(list, 3);
		// Measured at 480 px wide with unbounded height and then laid out, so the name and
		// presence views get real edges for the overlap check.
		member.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		member.layout(0, 0, 480, member.getMeasuredHeight());
		View name = member.findViewById(R.id.name);
		assertTrue(name.getWidth() > 0 && name.getRight() <= member.findViewById(R.id.presence).getLeft());
		// Row views are rebuilt from the adapter, so index 3 on the next line is read after this
		// first fold has already changed the rows.
		row(list, 2).findViewById(R.id.header).performClick();
		row(list, 3).findViewById(R.id.header).performClick();
		assertEquals("Y:본사 N:정수진 Y:개발팀 Y:영업팀 N:박철수 N:이영희", rows(list));

		shadowOf(host.app()).clearNextStartedActivities();
		// Position 4 of the folded list is a member row; its tap starts the call intent checked
		// next.
		list.performItemClick(row(list, 4), 4, 4);
		Intent call = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(ContactsMain.CALL_PREV_ACTION, call.getAction());
		assertEquals("tel:1003", call.getDataString());
	}

	@Test
	public void theSearchFindsAMemberByTheInitialsOfTheName() throws Exception {
		ActivityGroup tabs = provisionedWithTheOrganisation();
		ListView list = openTab(tabs, R.id.tab_Organization);
		// the search box takes text 100 ms after the tab shows
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		((EditText) tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.EditText01)).setText("ㅇㅇ");

		// The list changes from group rows to member rows once the filter runs, so the wait ends
		// on the first N: row.
		AppHost.waitFor("the search result", () -> rows(list).startsWith("N:"));
		assertEquals("N:이영희", rows(list));
	}

	@Test
	public void aMemberLongPressedOnTheOrganisationTabShowsOnTheFavouritesTab() throws Exception {
		ListView list = openTab(provisionedWithTheOrganisation(), R.id.tab_Organization);
		ShadowToast.reset();
		// Calls the long-click listener directly with row 3's view, position and id, as a long
		// press would.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 3), 3, 3);
		assertEquals(list.getContext().getString(R.string.favorite_added), ShadowToast.getTextOfLatestToast());

		Intent favouritesTab = new Intent(host.app(), DialtactsActivity.class)
				.putExtra("intent_key_tab_index", DialtactsActivity.TAB_INDEX_FAVORITES);
		// A new tab host opened on the favourites tab reads the favourites afresh, so this shows
		// the long press stored the member.
		ActivityGroup tabs = (ActivityGroup) Robolectric.buildActivity(DialtactsActivity.class, favouritesTab).setup().get();

		assertEquals("N:강동원", rows(listOf(tabs)));
	}

	@Test
	public void theHomeWidgetsAddIntentOpensTheOrganisationTabWhereATapAddsTheMemberToTheWidget() throws Exception {
		provisionedWithTheOrganisation();
		Intent widgetAdd = new Intent(ContactsMain.CONTACTS_ACTION_TAB_WIDGET_ADD).setPackage(host.app().getPackageName())
				.putExtra("intent_key_tab_index", DialtactsActivity.TAB_INDEX_ORG);
		// Resolving the action within the package shows the manifest routes the widget's add
		// intent to the tab host.
		String target = host.app().getPackageManager().resolveActivity(widgetAdd, 0).activityInfo.name;
		assertEquals(DialtactsActivity.class.getName(), target);
		ActivityGroup tabs = (ActivityGroup) Robolectric.buildActivity(DialtactsActivity.class, widgetAdd).setup().get();

		ListView list = listOf(tabs);
		// The tap on row 3 in this mode writes the widget entry instead of placing a call.
		list.performItemClick(row(list, 3), 3, 3);

		Cursor widget = host.app().getContentResolver().query(SettingProvider.CONTENT_WIDGET_URI, null, null, null, null);
		assertEquals(1, widget.getCount());
		widget.moveToFirst();
		// 강동원's row in the search table
		assertEquals(3, widget.getInt(SettingProvider.WIDGET_COLUMN_IDX_CONTACT_ID));
		widget.close();
		// the picker closes
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity().isFinishing());
	}
}
