/*
 * Holds one chat message as a plain object whose fields mirror the chat_msg columns in
 * ChatDatabaseConst.ChatMsg. The constructor sets every field from its arguments, and the two
 * booleans stand for the table's INTEGER flag columns.
 */
package com.britedor.roundee.database;

public class ChatMessageData {
	public String chatRoomId = "";
	public String sender = "";
	public String message = "";
	public String messageId = "";
	public String messageType = "";
	/**
	 * Kept as a String, while the table column is declared DATETIME.
	 */
	public String dateTime = "";
	public String fileContentType = "";
	public String fileThumbnailPath = "";
	public String filePath = "";
	public String transferStatus = "";
	public boolean isMyMessage = false;
	public String readMemberList = "";
	public String unreadMemberList = "";
	public boolean isSendRead = false;

	/**
	 * Assigns each argument as given, so passing null replaces the empty-string default with null.
	 */
	public ChatMessageData(String chatRoomId, String sender, String message, String messageId,
			String messageType, String dateTime, String fileContentType, String fileThumbnailPath,
			String filePath, String transferStatus, boolean isMyMessage, String readMemberList,
			String unreadMemberList, boolean isSendRead) {
		this.chatRoomId = chatRoomId;
		this.sender = sender;
		this.message = message;
		this.messageId = messageId;
		this.messageType = messageType;
		this.dateTime = dateTime;
		this.fileContentType = fileContentType;
		this.fileThumbnailPath = fileThumbnailPath;
		this.filePath = filePath;
		this.transferStatus = transferStatus;
		this.isMyMessage = isMyMessage;
		this.readMemberList = readMemberList;
		this.unreadMemberList = unreadMemberList;
		this.isSendRead = isSendRead;
	}
}
