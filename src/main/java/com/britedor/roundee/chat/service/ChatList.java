/*
 * Describes one entry of the chat list: its id, participants, subject, latest message, unread
 * count, group flag and thumbnail.
 */
package com.britedor.roundee.chat.service;

import java.util.List;

public interface ChatList {

	public interface ExitChatResult {
		void onResult(ChatServiceResult result);
	}
	
	public String getId();

	public List<ChatParticipantInfo> getParticipants();

	public String getSubject();
	
	public void setSubject(String str);
	
	public ChatMessage getLastMessage();

	public int getUnreadMessagesCount();

	public boolean isGroupChat();

	public String getThumbnailPath();

	/**
	 * Leaving is asynchronous, and its outcome arrives through ExitChatResult rather than a return
	 * value.
	 */
	public void exitChat(ExitChatResult exitChatResult);
	
}
