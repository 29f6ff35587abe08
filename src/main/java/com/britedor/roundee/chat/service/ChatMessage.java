/*
 * Describes a single chat message of type text, FILE or PARTICIPANT_INOUT, with its sender, date,
 * unread-user count, transfer state and file details such as paths, size and thumbnail height.
 */
package com.britedor.roundee.chat.service;

import java.io.File;

public interface ChatMessage {

	public interface DownloadResult {
		void onResult(ChatServiceResult result, File file);
	}

	public static enum ChatMessageType {
		text, FILE, PARTICIPANT_INOUT
	}

	public static enum ChatMessageTransferState {
		NONE, TRANSFERRING, TRANSFERRED, TRANSFER_FAILED, DATABASE_ERROR
	}

	public static enum FileContentType {
		UNKNOWN, IMAGE, VIDEO
	}

	public String getId();

	public boolean isMyMessage();

	public String getDate();

	public int getUnreadUserCount();

	public String getMessage();

	public ChatMessageType getChatMessageType();

	public ChatMessageTransferState getChatMessageTransferState();

	/**
	 * Both download methods return nothing; the result code and the file are delivered later
	 * through DownloadResult.
	 */
	public void downloadOriginalFile(DownloadResult downloadResult);

	public FileContentType getFileContentType();

	public void downloadThumbnail(DownloadResult downloadResult);

	public String getOrigianlFilePath();

	public String getThumbnailFilePath();

	public long getOrigianlFileSize();

	public int getThumbnailHeight();

	public ChatParticipantInfo getSender();
}
