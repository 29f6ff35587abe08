/*
 * Callback interface for chat server events in four areas: room members, the room list, messages
 * and read receipts. Each on... method reports the result of a query and takes its queryId first,
 * so a caller can match the result to its request. The notify... methods take no queryId.
 */
package com.britedor.roundee.chat.core;

import java.util.List;

public interface ChatServerListener {
	
	/* 
	  room
	 */
	void notifyMemberChanged(String roomId, String listSeq);
	/**
	 * Carries errMsg but neither isSuccess nor errCode, unlike most result callbacks here.
	 */
	void onUpdateMember(long queryId, String errMsg, String listSeq, List<MemberInfo> memberList);
	/**
	 * Has errCode and errMsg but no isSuccess flag.
	 */
	void onAddMember(long queryId, String roomId, String senderId, List<MemberInfo> memberList, String msgId, String seq, int errCode, String errMsg);
	
	/*
	  room list
	 */
	void notifyChatRoomListChanged(boolean isForcing, String listSeq);
	void onUpdateChatRoomList(long queryId, boolean isSuccess, String listSeq, List<ChatRoomInfo> chatRoomList, int errCode, String errMsg);
	void onAddChatRoom(long queryId, boolean isSuccess, String roomId, String listSeq, int errCode, String errMsg);
	void onEditChatRoomName(long queryId, boolean isSuccess, String roomId, String listSeq, String roomName, int errCode, String errMsg);
	void onExitChatRoom(long queryId, boolean isSuccess, String roomId, String listSeq, int errCode, String errMsg);
	
	/*
	  message
	 */
	void notifyMessageListChanged(boolean isForcing, String roomId, ChatMessageInfo message);
	/**
	 * isLast appears only on the two list results, this one and onUpdateReadList.
	 */
	void onUpdateMessageList(long queryId, boolean isSuccess, String roomId, String lastMsg, List<ChatMessageInfo> messageList, boolean isLast, int errCode, String errMsg);
	void onSendMessage(long queryId, boolean isSuccess, String roomId, String senderId, String msgId, String seq, int errCode, String errMsg);
	
	/*
	  read 
	 */
	void notifyReadChanged(boolean isForcing, String roomId, ReadInfo readInfo);
	void onSendRead(long queryId, boolean isSuccess, String roomId, String senderId, String seq, int errCode, String errMsg);
	void onUpdateReadList(long queryId, boolean isSuccess, String roomId, String seq, List<ReadInfo> readList, boolean isLast, int errCode, String errMsg);
	
	
	/**
	 * Gets only the queryId of the request, with no room or error details.
	 */
	void onTimeoutOccurred(long queryId);
}
