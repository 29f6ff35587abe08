package com.britedor.roundee.ui.chat;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.britedor.nxerfmc.R;
import com.britedor.roundee.chat.service.ChatMessage;

import host.AppHost;
import host.ChatPeer;
import host.ChatServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomActivityTest {
	@Rule
	public final AppHost host = new AppHost();

	/** User 1001's room with user 1002, opened from the chat list, after 1002 wrote "hi". */
	private ChatRoomActivity openRoom() throws Exception {
		ChatListActivityTest.row(ChatListActivityTest.chatTab(host), R.id.cl_list_view, 0).performClick();
		ChatRoomActivity room = (ChatRoomActivity) host.next();
		ChatListActivityTest.row(room, R.id.cr_list_view, 0);
		return room;
	}

	private static ChatMessage message(ChatRoomActivity room, int position) {
		return (ChatMessage) ((ListView) room.findViewById(R.id.cr_list_view)).getAdapter().getItem(position);
	}

	private static String text(ChatRoomActivity room, int position) {
		return ((TextView) ChatListActivityTest.row(room, R.id.cr_list_view, position).findViewById(R.id.cm_chat_text)).getText().toString();
	}

	private static void type(ChatRoomActivity room, String text) {
		((EditText) room.findViewById(R.id.cr_send_text)).setText(text);
		room.findViewById(R.id.cr_send_button).performClick();
	}

	@Test
	public void sentTextShowsAsSentOnceTheServerRepliesAndTheOtherUsersAnswerArrives() throws Exception {
		ChatRoomActivity room = openRoom();
		assertEquals("hi", text(room, 0));

		type(room, "hello");
		assertEquals("hello", text(room, 1));
		AppHost.waitFor("the send confirmed", () -> message(room, 1).getChatMessageTransferState() == ChatMessage.ChatMessageTransferState.TRANSFERRED);
		assertEquals("hello", ChatServer.messages("u1002", "u1001").get(1).getString("msgData"));

		ChatPeer.login("u1002").send("u1001", "how are you");
		AppHost.waitFor("the answer", () -> ((ListView) room.findViewById(R.id.cr_list_view)).getCount() == 3);
		assertEquals("how are you", text(room, 2));
	}
}
