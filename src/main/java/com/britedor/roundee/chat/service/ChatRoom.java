/*
 * Describes an open chat room: its participants, subject and loaded messages, plus the actions to
 * send, resend, delete, page in older messages, add people and exit. Slow operations report back
 * through callbacks or the registered ChatRoomListener rather than return values.
 */
package com.britedor.roundee.chat.service;

import java.util.ArrayList;
import java.util.List;

public interface ChatRoom {

	public interface AddParticipantsResult {
		void onResult(ChatServiceResult result);
	}

	public interface GetMoreMessagesResult {
		void onResult(boolean moreMessages);
	}

	public String getId();

	public List<ChatParticipantInfo> getParticipants();

	public String getSubject();
	
	public void setSubject(String subject);
	
	public boolean isGroupChat();
	
	public ArrayList<ChatMessage> getMessages();

	public int getUnreadMessageCount();

	public ChatMessage getFirstUnreadMessage();

	/**
	 * Changes to messages, participants or subject, and exit results, are signalled through this
	 * listener.
	 */
	public void setChatRoomListener(ChatRoomListener listener);
	
	/**
	 * Takes plain user ids, not participant objects, and reports the outcome through
	 * AddParticipantsResult.
	 */
	public void addParticipants(List<String> chatUserIdList, AddParticipantsResult addParticipantsResult);

	public void exitChat();

	public void getMoreMessages(GetMoreMessagesResult getMoreMessagesResult);

	public boolean isChatRoomExistOnDatabase();

	public void sendFile(String filePath);

	public void sendMessage(String message);
	
	public void deleteMessage(ChatMessage chatMessage);

	public void reSendMessage(ChatMessage chatMessage);

	public void sendMessageReadStateToRead(ChatMessage message);

}
