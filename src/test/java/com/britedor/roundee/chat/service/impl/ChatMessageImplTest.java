/*
 * Checks how a received chat message's stored read flag carries into the converted message's read
 * state, and how the room's read-receipt call treats read and unread messages. Each test starts
 * from a released database singleton, and all messages come from one helper that varies only the
 * id and the read flag.
 */
package com.britedor.roundee.chat.service.impl;

import static org.junit.Assert.assertEquals;

import com.britedor.roundee.database.ChatDatabaseManager;
import com.britedor.roundee.database.ChatMessageData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageImplTest {

	@Before
	public void setUp() {
		// Runs before every test so no manager state from an earlier test carries over.
		ChatDatabaseManager.releaseSingleton();
	}

	private static ChatMessageData receivedText(String msgId, boolean isSendRead) {
		// Room and sender are both "peer1" and the transfer state is TRANSFERRED, so the message
		// looks already received from peer1; only the id and the final read flag change.
		return new ChatMessageData("peer1", "peer1", "hi", msgId, "text", "2024-01-02T03:04:05.006Z", null, null, null, "TRANSFERRED", false, null, null, isSendRead);
	}

	@Test
	public void messageStoredAsSentReadReportsReadAndSendsNoSecondReadReceipt() {
		ChatMessageImpl read = ChatServiceUtil.getSingleton().convertChatMessageDataToChatMessageImpl(receivedText("m1", true), true);
		ChatMessageImpl unread = ChatServiceUtil.getSingleton().convertChatMessageDataToChatMessageImpl(receivedText("m2", false), true);
		assertEquals(ChatMessageImpl.ReadState.READ, read.getReadState());

		ChatRoomImpl room = new ChatRoomImpl("peer1", false, null, null);
		// The message already READ stays READ, which shows no second receipt was started for it,
		// while the unread one moves to SETTING_TO_READ.
		room.sendMessageReadStateToRead(read);
		room.sendMessageReadStateToRead(unread);
		assertEquals(ChatMessageImpl.ReadState.READ, read.getReadState());
		assertEquals(ChatMessageImpl.ReadState.SETTING_TO_READ, unread.getReadState());
	}
}
