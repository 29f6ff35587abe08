/*
 * Keeps at most one chat room in memory and sends updates addressed by room id to it. Updates for
 * any other id are dropped. getChatRoomOnMemoryOrDatabase returns the held room when the ids
 * match. Otherwise it rebuilds the room from ChatDatabaseManager through the create methods. Each
 * create call replaces the held room, so the held room is whichever room was created or loaded
 * last. clear releases that room only when its id is given.
 */
package com.britedor.roundee.chat.service.impl;

import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.chat.service.ChatMessage;
import com.britedor.roundee.chat.service.ChatParticipantInfo;
import com.britedor.roundee.database.ChatDatabaseManager;
import com.britedor.roundee.database.ChatRoomData;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomManager {
	
	/**
	 * Null until a create method runs, and again after a matching clear. Every room-scoped method
	 * first checks this field's id through isMyChatRoom.
	 */
	private ChatRoomImpl _currentChatRoom;

	/**
	 * Attempts to free the ChatRoom memory
	 * @param roomId Chat id
	 */
	public void clear(String roomId) {
		NLog.i("clear() " + roomId);
		// A clear for any other room leaves the held room in place, so closing one room cannot
		// drop a room that was loaded later.
		if (isMyChatRoom(roomId) == false) {
			return;
		}
		_currentChatRoom = null;
	}

	public void setParticipants(String roomId, ArrayList<ChatParticipantInfo> participantInfos) {
		NLog.i("updateParticipants() " + roomId +", participantInfos: "+participantInfos);
		if (isMyChatRoom(roomId) == false) {
			return;
		}
		_currentChatRoom.setParticipants(participantInfos);
	}
	

	public void updateSubject(String roomId, String subject) {
		NLog.i("updateSubject() " + roomId +", subject: "+subject);
		if (isMyChatRoom(roomId) == false) {
			return;
		}
		_currentChatRoom.updateSubject(subject);
	}
	

	public void updateReadState(String roomId, String msgId) {
		NLog.v("updateReadState() " + roomId +", msgId: "+msgId);
		if (isMyChatRoom(roomId) == false) {
			return;
		}
		_currentChatRoom.updateReadState(msgId);
	}
	
	public void setUnreadUsersOnMessage(String roomId, String msgId, List<String> unreadRecipientList) {
		if (isMyChatRoom(roomId) == false) {
			return;
		}
		_currentChatRoom.setUnreadUsersOnMessage(msgId, unreadRecipientList);
	}
	
	/**
	 * Checks if the roomId parameter is the same as the ChatRoom that is being manged on the memory
	 * @param roomId 
	 * @return true if roomId is same as ChatRoomImpl that is managed in memory
	 */
	private boolean isMyChatRoom(String roomId) {
		// A null held room counts as a mismatch, so every routing method is a no-op until a room
		// has been created or loaded.
		if (_currentChatRoom == null || _currentChatRoom.getId().equals(roomId) == false) {
			NLog.v("roomId is different. id: "+roomId+", currentId: "+ (_currentChatRoom == null ? "null" : _currentChatRoom.getId()));
			return false;
		}
		return true;
	}
	
	
	/**
	 * Retrieves the ChatRoomImpl from memory or from database
	 * @param roomId
	 * @return ChatRoomImpl if found. Null if not found.
	 */
	public ChatRoomImpl getChatRoomOnMemoryOrDatabase(String roomId) {
		// The same id test as isMyChatRoom, but without the mismatch log.
		if (_currentChatRoom != null && _currentChatRoom.getId().equals(roomId)) {
			NLog.v("ChatRoom found in memory. id: "+roomId);
			return _currentChatRoom;
		}
		// not on memory -> try finding chat room on database
		ChatRoomData chatRoomData = ChatDatabaseManager.getSingleton().getChatRoomInfo(roomId);
		if (chatRoomData != null) {
			NLog.v("ChatRoom is exist on database. id: "+roomId);
			if (chatRoomData.isGroupChat) {
				// Group rooms take their member ids from the database member list and their
				// subject from the stored room info.
				createGroupChatRoomImpl(roomId, ChatDatabaseManager.getSingleton().getChatMemberList(roomId), chatRoomData.roomSubject);
			} else {
				// For one-to-one rooms the room id is also the other participant's id, the same
				// convention createSingleChatRoom uses.
				createSingleChatRoomImpl(roomId, roomId, chatRoomData.roomSubject);
			}
		} else {
			// An unknown room returns null without touching the held room.
			return null;
		}
		// Returns the room the create call above just stored in the field.
		return _currentChatRoom;
	}
	
	
	public ChatRoomImpl createSingleChatRoomImpl(String id, String pariticipantId, String roomSubject){
		NLog.v("createSingleChatRoomImpl id: "+id +", participant: "+pariticipantId+", roomSubject: "+roomSubject);
		// A single room always has exactly one participant info, built from the given id.
		_currentChatRoom = new ChatRoomImpl(id, false, OrganizationDatabaseManager.getSingleton().makeParticipantInfo(pariticipantId), roomSubject);
		return _currentChatRoom;
	}
	
	public ChatRoomImpl createGroupChatRoomImpl(String id, List<String> partipantIds, String roomSubject){
		NLog.v("createGroupChatRoomImpl id: "+id+", participants: "+partipantIds + ", roomSubject: "+roomSubject);
		ArrayList<ChatParticipantInfo> participants = null;
		// A null or empty id list leaves participants null, so the room is built with null rather
		// than an empty list.
		if (partipantIds != null && partipantIds.size() > 0) {
			participants = OrganizationDatabaseManager.getSingleton().makeParticipantInfos(partipantIds);
		}
		_currentChatRoom = new ChatRoomImpl(id, true, participants, roomSubject);
		return _currentChatRoom;
	}
	
	
	public void setMessageTransferStatus(String roomId, String msgId,ChatMessage.ChatMessageTransferState state) {
		NLog.v("setMessageTransferStatus roomId: " + roomId +", msgId: "+msgId+", state: "+state);
		// The same guard as the early returns above, written positively; a mismatched id drops the
		// status change.
		if (isMyChatRoom(roomId)) {
			_currentChatRoom.setMessageTransferStatus(msgId, state);
		}
	}
	
	public void setMessageDateTimeAndTransferState(String roomId, String msgId, String dateTimeText, ChatMessage.ChatMessageTransferState state ) {
		NLog.v("setMessageDateTimeAndTransferState roomId: " + roomId +", msgId: "+msgId+", dateTime: "+dateTimeText + ", state: "+ state);
		if (isMyChatRoom(roomId)) {
			_currentChatRoom.setMessageDateTimeAndTransferState(msgId,dateTimeText, state);
		}
	}
	
	public void addNewReceivedMessage(String roomId, ChatMessageImpl chatMessageImpl) {
		NLog.v("addNewReceivedMessage roomId: " + roomId +", chatMessage: "+chatMessageImpl);
		if (isMyChatRoom(roomId)) {
			_currentChatRoom.addNewMessage(chatMessageImpl);
		}
	}
	
	public void addNewReceivedMessages(String roomId, ArrayList<ChatMessage> chatMessages) {
		NLog.v("addNewReceivedMessages roomId: " + roomId +", messages: "+chatMessages);
		if (isMyChatRoom(roomId)) {
			_currentChatRoom.addNewMessages(chatMessages);
		}
	}
}
