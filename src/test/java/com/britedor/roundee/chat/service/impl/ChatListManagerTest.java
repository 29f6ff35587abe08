/*
 * Checks that ChatListManager builds its list from rooms and messages already in the chat
 * database, and keeps that same list object current as rooms are added and exited. Rows are
 * written directly through the ChatDatabaseManager singleton. The manager applies changes through
 * the main looper, so the test idles it before reading, and _updates counts the listener calls
 * those changes trigger.
 */
package com.britedor.roundee.chat.service.impl;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.britedor.roundee.chat.service.ChatList;
import com.britedor.roundee.chat.service.ChatService;
import com.britedor.roundee.chat.service.ChatServiceResult;
import com.britedor.roundee.database.ChatDatabaseManager;
import com.britedor.roundee.database.ChatMessageData;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatListManagerTest {

	/**
	 * Counts onChatListUpdated calls. The final count of 2 shows that loading the initial list
	 * does not add to it.
	 */
	private int _updates = 0;

	@Before
	public void setUp() {
		// The singleton keeps the content resolver of the application it was built with.
		ChatDatabaseManager.releaseSingleton();
	}

	private static ChatMessageData textFrom(String roomId, String sender, String msgId, String text, String dateTime) {
		// Only room, sender, text, id and time vary; every message is a plain text message with
		// status TRANSFERRED.
		return new ChatMessageData(roomId, sender, text, msgId, "text", dateTime, null, null, null, "TRANSFERRED", false, null, null, false);
	}

	@Test
	public void storedRoomIsListedWithItsLastMessageNewRoomIsAddedAndExitRemovesIt() {
		ChatDatabaseManager db = ChatDatabaseManager.getSingleton();
		assertTrue(db.createSingleChatRoom("peer1", "1", "peer1", null, null));
		assertTrue(db.addChatMessage(textFrom("peer1", "peer1", "m1", "hello", "2024-01-02T03:04:05.006Z")));

		ChatListManager manager = new ChatListManager();
		manager.setChatListsUpdateListener(new ChatService.ChatListsUpdateListener() {
			@Override
			public void onChatListUpdated() {
				_updates++;
			}

			@Override
			public void onChatListUpdateFailed(ChatServiceResult result, String message) {
			}
		});
		// Later assertions reread this same list object after each update without calling
		// getAllChatLists again, so the manager changes it in place.
		ArrayList<ChatList> lists = manager.getAllChatLists();
		assertEquals(1, lists.size());
		assertEquals("peer1", lists.get(0).getId());
		assertEquals("m1", lists.get(0).getLastMessage().getId());
		assertEquals("hello", lists.get(0).getLastMessage().getMessage());
		// The insert trigger counts a received text message as unread.
		assertEquals(1, lists.get(0).getUnreadMessagesCount());

		// A room stored after the list was loaded appears with its first message, newest first.
		assertTrue(db.createChatRoom("group1", "1", null, Arrays.asList("a", "b"), true, null, null));
		assertTrue(db.addChatMessage(textFrom("group1", "a", "m2", "newer", "2024-01-03T00:00:00.000Z")));
		// With true, a room not yet listed is added. Its later time puts it at index 0.
		manager.setLastMessage("group1", true);
		shadowOf(getMainLooper()).idle();
		assertEquals(2, lists.size());
		assertEquals("group1", lists.get(0).getId());
		assertEquals("m2", lists.get(0).getLastMessage().getId());

		// Exiting peer1 removes its entry, leaving only group1.
		manager.processOnExitRoom("peer1");
		shadowOf(getMainLooper()).idle();
		assertEquals(1, lists.size());
		assertEquals("group1", lists.get(0).getId());
		// One update for the added room and one for the exit.
		assertEquals(2, _updates);
	}
}
