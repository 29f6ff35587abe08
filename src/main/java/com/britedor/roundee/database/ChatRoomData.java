/*
 * Holds one chat room as a plain object mirroring the chat_room columns in
 * ChatDatabaseConst.ChatRoom. The constructor sets all fields from its arguments.
 */
package com.britedor.roundee.database;

public class ChatRoomData {
	public String chatRoomId = "";
	public String roomSequence = "";
	public String participantSequence = "";
	public boolean isGroupChat = false;
	public String roomSubject = "";
	public String thumbnailPath = "";
	/**
	 * A snapshot of the unread count at construction time. Later trigger updates in the database
	 * do not change it.
	 */
	public int unreadMsgCount = 0;
	public String unreadMsgSequence = "";
	
	/**
	 * Arguments are stored as given, so a null replaces the empty-string default.
	 */
	public ChatRoomData(String chatRoomId, String roomSequence, String participantSequence,
			boolean isGroupChat, String roomSubject, String thumbnailPath, int unreadMsgCount,
			String unreadMsgSequence) {
		this.chatRoomId = chatRoomId;
		this.roomSequence = roomSequence;
		this.participantSequence = participantSequence;
		this.isGroupChat = isGroupChat;
		this.roomSubject = roomSubject;
		this.thumbnailPath = thumbnailPath;
		this.unreadMsgCount = unreadMsgCount;
		this.unreadMsgSequence = unreadMsgSequence;
	}
}
