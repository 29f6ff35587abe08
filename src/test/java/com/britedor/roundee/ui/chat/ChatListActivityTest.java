/*
 * Covers the chat list: a room row shows its last message and opens the room, the new-chat button
 * opens the picker, and the long-press menu renames a room or leaves it on the server. Its static
 * helpers set up a synced Chat tab, wait for list rows and tap SelectDialog entries, and the other
 * chat UI tests build on them.
 */
package com.britedor.roundee.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.ui.activity.DialtactsActivity;
import com.britedor.roundee.login.LoginServiceTest;
import com.britedor.roundee.ui.ChatContactsListActivity;

import host.AppHost;
import host.ChatPeer;
import host.ChatServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatListActivityTest {
	@Rule
	public final AppHost host = new AppHost();

	/** Provisioned as user 1001 after user 1002 wrote "hi", synced, with the Chat tab open. */
	public static Activity chatTab(AppHost host) throws Exception {
		// Sent before provisioning, so it reaches user 1001 through the sync after login, which
		// the wait on stored messages confirms before the tab is opened.
		ChatPeer.login("u1002").send("u1001", "hi");
		DialtactsActivity tabs = (DialtactsActivity) host.provisioned();
		AppHost.waitFor("the room synced", () -> !LoginServiceTest.storedMessages(host.app()).isEmpty());
		tabs.findViewById(R.id.tab_chat_list).performClick();
		// The tab hosts its screens through a LocalActivityManager, so the list activity is taken
		// from there rather than from host.next.
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	public static View row(Activity activity, int listId, int position) {
		return row((ListView) activity.findViewById(listId), position);
	}

	public static View row(ListView list, int position) {
		// Waits until at least position+1 rows are laid out, since getChildAt on a missing row
		// returns null.
		AppHost.waitFor("row " + position, () -> list.getChildCount() > position);
		return list.getChildAt(position);
	}

	/** Taps a row of the SelectDialog on screen. */
	public static void choose(int position) {
		Dialog menu = ShadowDialog.getLatestDialog();
		// Waiting for the dialog to close keeps the next step from seeing this menu as the latest
		// dialog.
		row((ListView) menu.findViewById(R.id.sd_list_view), position).performClick();
		AppHost.waitFor("the menu closed", () -> !menu.isShowing());
	}

	@Test
	public void roomShowsWithItsLastMessageTapOpensItAndNewChatOpensThePicker() throws Exception {
		Activity list = chatTab(host);

		View row = row(list, R.id.cl_list_view, 0);
		assertEquals("hi", ((TextView) row.findViewById(R.id.cl_room_data)).getText().toString());
		row.performClick();
		// The started activity is read from the shadow instead of being launched, so only its
		// intent is checked; the room id is the other user's id.
		Intent room = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(ChatRoomActivity.class.getName(), room.getComponent().getClassName());
		assertEquals("u1002", room.getStringExtra(Chat.KEY_ROOM_ID));

		list.findViewById(R.id.cl_new_chat).performClick();
		Intent picker = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(ChatContactsListActivity.class.getName(), picker.getComponent().getClassName());
		assertEquals(ChatContactsListActivity.ENTER_LIST, picker.getAction());
	}

	@Test
	public void renameRenamesTheRowAndExitLeavesTheRoomOnTheServer() throws Exception {
		Activity list = chatTab(host);

		row(list, R.id.cl_list_view, 0).performLongClick();
		// Entry 0 of the long-press menu renames and entry 1 leaves the room, with nd_button_r
		// confirming the leave.
		choose(0);
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.rd_input)).setText("Sales");
		rename.findViewById(R.id.rd_button_r).performClick();
		TextView name = (TextView) row(list, R.id.cl_list_view, 0).findViewById(R.id.cl_room_name);
		AppHost.waitFor("the new name", () -> name.getText().toString().equals("Sales"));

		row(list, R.id.cl_list_view, 0).performLongClick();
		choose(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.nd_button_r).performClick();
		AppHost.waitFor("the room gone from the server", () -> ChatServer.rooms("u1001").isEmpty());
		// With its last room gone, the list view is hidden rather than left empty.
		AppHost.waitFor("the list emptied", () -> list.findViewById(R.id.cl_list_view).getVisibility() == View.GONE);
		// Leaving removes user 1001 alone; user 1002 still has the room.
		assertFalse(ChatServer.rooms("u1002").isEmpty());
	}
}
