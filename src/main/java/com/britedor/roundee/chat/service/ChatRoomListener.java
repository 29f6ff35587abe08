/*
 * Callbacks registered on a ChatRoom through setChatRoomListener for message, participant,
 * subject, exit and database-failure events.
 */
package com.britedor.roundee.chat.service;

public interface ChatRoomListener {

	public void onChatMessagesUpdated();

	public void onParticipantsChanged();

	public void onSubjectChanged();
	
	public void onExitRoom(ChatServiceResult result);

	public void onChatMessageDatabaseUpdateFailed(String message);
}
