/*
 * Robolectric tests of the new-chat member picker opened from the chat tab. Both tests wait 100
 * ms, type a search into the picker and then find a member row through member(), which polls the
 * list view. The first selects that row, confirms, sends a message in the opened room and waits on
 * ChatServer for the room. The second first inserts a group whose parent is absent and only checks
 * that searching still lists the member.
 */
package com.britedor.roundee.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.network.ORGNetDBAdapter;
import com.britedor.roundee.ui.chat.ChatListActivityTest;
import com.britedor.roundee.ui.chat.ChatRoomActivity;

import host.AppHost;
import host.ChatServer;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatContactsListActivityTest {
	@Rule
	public final AppHost host = new AppHost();

	/** The member row whose name is shown, once the list shows it. */
	public static View member(Activity picker, String name) {
		ListView list = (ListView) picker.findViewById(android.R.id.list);
		// A one-slot array lets the polling lambda hand its match back; if several rows start with
		// the name, the last one scanned wins.
		View[] found = new View[1];
		AppHost.waitFor(name + " listed", () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView shown = (TextView) list.getChildAt(i).findViewById(R.id.name);
				// Rows may have no name view, and startsWith lets a search for a prefix match a
				// longer shown name.
				if (shown != null && shown.getText().toString().startsWith(name)) {
					found[0] = list.getChildAt(i);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void newChatSearchesSelectsAndConfirmOpensTheRoom() throws Exception {
		ChatListActivityTest.chatTab(host).findViewById(R.id.cl_new_chat).performClick();
		Activity picker = host.next();

		// the search box listens from 100 ms after the screen shows
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		((EditText) picker.findViewById(R.id.EditText01)).setText("박철");
		member(picker, "박철수").findViewById(R.id.chat_member_single_select_button).performClick();
		picker.findViewById(R.id.fmcTitleConfirmButton).performClick();

		Activity room = host.next();
		assertEquals(ChatRoomActivity.class, room.getClass());
		((EditText) room.findViewById(R.id.cr_send_text)).setText("hello");
		room.findViewById(R.id.cr_send_button).performClick();
		// Waiting for u1003's side first makes sure the send has reached the server before u1001's
		// rooms are compared.
		AppHost.waitFor("the room on the server", () -> ChatServer.rooms("u1003").contains("u1001"));
		assertEquals(Arrays.asList("u1002", "u1003"), ChatServer.rooms("u1001"));
	}

	@Test
	public void aGroupWhoseParentsNeverReachTheTopLeavesThePickerWorking() throws Exception {
		Activity chat = ChatListActivityTest.chatTab(host);
		AppHost.waitFor("the groups synced", () -> {
			Cursor groups = host.app().getContentResolver().query(ORGNetDBAdapter.ORGNET_GROUP_URI, null, null, null, null);
			boolean synced = groups.getCount() > 0;
			groups.close();
			return synced;
		});
		ContentValues orphan = new ContentValues();
		orphan.put("id", "99");
		// The parent id 98 is not inserted here, so following this group's parents never reaches
		// the top.
		orphan.put("pid", "98");
		orphan.put("name", "외부팀");
		orphan.put("desc", "");
		host.app().getContentResolver().insert(ORGNetDBAdapter.ORGNET_GROUP_URI, orphan);

		chat.findViewById(R.id.cl_new_chat).performClick();
		Activity picker = host.next();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		((EditText) picker.findViewById(R.id.EditText01)).setText("박철");
		member(picker, "박철수");
	}
}
