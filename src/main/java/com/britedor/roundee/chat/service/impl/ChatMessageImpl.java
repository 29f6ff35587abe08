/*
 * Holds the message state and runs the two file downloads. Each download is guarded by its own
 * in-progress flag, set under the object lock before the transfer starts and cleared in
 * finishDownload before the caller's callback runs. On success the local path is stored both in
 * the field and in the database. A failure in parsing, the network or the database is reported as
 * a ChatServiceResult.
 */
package com.britedor.roundee.chat.service.impl;

import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.chat.service.ChatMessage;
import com.britedor.roundee.chat.service.ChatParticipantInfo;
import com.britedor.roundee.chat.service.ChatServiceResult;
import com.britedor.roundee.chat.service.filetransfer.FileTransferManager;
import com.britedor.roundee.database.ChatDatabaseManager;
import com.britedor.roundee.util.io.CFile;
import com.britedor.roundee.util.type.MediaType;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * One message as the rooms and the chat list hold it. A FILE message carries the server URLs in
 * its text as JSON (see ChatRoomImpl.KEY_*); downloadThumbnail and downloadOriginalFile fetch them
 * into local files and store the paths in the database.
 */
public class ChatMessageImpl implements ChatMessage {

	/**
	 * SETTING_TO_READ marks a read state that was sent and not yet confirmed.
	 */
	public enum ReadState {
		UNREAD, SETTING_TO_READ, READ
	}

	/**
	 * This id is the key used by the database calls that save the downloaded file paths.
	 */
	private String _id;
	private boolean _isMyMessage;
	private ChatMessageType _chatMessageType;
	private ChatMessageTransferState _chatMessageTransferState;
	private String _senderId;
	/**
	 * Filled lazily by getSender from _senderId.
	 */
	private ChatParticipantInfo _sender;
	/**
	 * For FILE messages this text is the JSON object that download parses for the URLs.
	 */
	private String _message;
	private String _date;
	private FileContentType _fileContentType;
	private String _thumbnailFilePath;
	private int _thumbnailHeight;
	private String _originalFilePath;
	private long _originalFileSize;
	private List<ChatParticipantInfo> _unreadUsers;
	private ReadState _readState;

	// The chat room list asks for a missing thumbnail on every bind, so a download already
	// running is not started again.
	private boolean _isThumbnailDownloading = false;
	/**
	 * Kept separate from the thumbnail flag, so a thumbnail download and an original-file download
	 * can run at the same time.
	 */
	private boolean _isOriginalFileDownloading = false;

	public ChatMessageImpl(String id, boolean isMyMessage, ChatMessageType type, ChatMessageTransferState state, String senderId, String message, String date,
			FileContentType fileContentType, String thumbnailFilePath, int thumbnailHeight, String originalFilePath, long originalFileSize,
			List<ChatParticipantInfo> unreadUsers, boolean isSendRead) {
		_id = id;
		_isMyMessage = isMyMessage;
		_chatMessageType = type;
		_chatMessageTransferState = state;
		_senderId = senderId;
		_message = message;
		_date = date;
		_fileContentType = fileContentType;
		_thumbnailFilePath = thumbnailFilePath;
		_thumbnailHeight = thumbnailHeight;
		_originalFilePath = originalFilePath;
		_originalFileSize = originalFileSize;
		_unreadUsers = unreadUsers;
		// Only READ or UNREAD can be set at construction; SETTING_TO_READ arrives only through
		// setReadState.
		_readState = isSendRead ? ReadState.READ : ReadState.UNREAD;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("| msgId: ");
		builder.append(_id);
		builder.append(", sender: ");
		builder.append(_senderId);
		builder.append(", type: ");
		builder.append(_chatMessageType);
		builder.append(", state: ");
		builder.append(_chatMessageTransferState);
		builder.append(", date: ");
		builder.append(_date);
		builder.append(", msg: ");
		builder.append(_message);
		return builder.toString();
	}

	@Override
	public String getId() {
		return _id;
	}

	@Override
	public boolean isMyMessage() {
		return _isMyMessage;
	}

	@Override
	public String getDate() {
		return _date;
	}

	public void setDate(String date) {
		_date = date;
	}

	@Override
	public int getUnreadUserCount() {
		// A null list counts as 0 unread users.
		return _unreadUsers == null ? 0 : _unreadUsers.size();
	}

	public List<ChatParticipantInfo> getUnreadUsers() {
		return _unreadUsers;
	}

	public void setUnreadUsers(List<String> userIds) {
		// Takes raw user ids and replaces the list with participants resolved from the
		// organisation directory.
		_unreadUsers = OrganizationDatabaseManager.getSingleton().makeParticipantInfos(userIds);
	}

	@Override
	public String getMessage() {
		return _message;
	}

	public void setMessage(String message) {
		_message = message;
	}

	@Override
	public ChatMessageType getChatMessageType() {
		return _chatMessageType;
	}

	@Override
	public ChatMessageTransferState getChatMessageTransferState() {
		return _chatMessageTransferState;
	}

	public void setChatMessageTransferState(ChatMessageTransferState state) {
		_chatMessageTransferState = state;
	}

	public ReadState getReadState() {
		return _readState;
	}

	public void setReadState(ReadState readState) {
		_readState = readState;
	}

	@Override
	public FileContentType getFileContentType() {
		return _fileContentType;
	}

	public void setFileInfo(FileContentType fileContentType, String thumbnailFilePath, int thumbnailHeight) {
		_fileContentType = fileContentType;
		_thumbnailFilePath = thumbnailFilePath;
		_thumbnailHeight = thumbnailHeight;
	}

	@Override
	public String getOrigianlFilePath() {
		return _originalFilePath;
	}

	@Override
	public String getThumbnailFilePath() {
		return _thumbnailFilePath;
	}

	@Override
	public long getOrigianlFileSize() {
		return _originalFileSize;
	}

	@Override
	public int getThumbnailHeight() {
		return _thumbnailHeight;
	}

	/**
	 * Looked up in the organisation directory on first use. It is never null: an unknown id gives
	 * a participant with no names.
	 */
	@Override
	public synchronized ChatParticipantInfo getSender() {
		if (_sender == null) {
			_sender = OrganizationDatabaseManager.getSingleton().makeParticipantInfo(_senderId).get(0);
		}
		return _sender;
	}

	@Override
	public void downloadThumbnail(DownloadResult downloadResult) {
		// The flag is tested and set under the lock, so of two concurrent calls only one proceeds.
		// The losing call returns without ever calling its downloadResult.
		synchronized (this) {
			if (_isThumbnailDownloading) {
				NLog.v("downloadThumbnail already in progress. msgId: " + _id);
				return;
			}
			_isThumbnailDownloading = true;
		}
		// A new thumbnail path is chosen on every attempt, and it is stored only when the download
		// succeeds.
		download(true, ChatRoomImpl.KEY_THUMBNAIL, CFile.getFilePath(MediaType.THUMB, "jpg"), downloadResult);
	}

	@Override
	public void downloadOriginalFile(DownloadResult downloadResult) {
		synchronized (this) {
			if (_isOriginalFileDownloading) {
				NLog.v("downloadOriginalFile already in progress. msgId: " + _id);
				return;
			}
			_isOriginalFileDownloading = true;
		}
		// VIDEO content is saved as mp4 under VIDEO; every other type, including null, is saved as
		// jpg under IMAGE.
		boolean isVideo = _fileContentType == FileContentType.VIDEO;
		download(false, ChatRoomImpl.KEY_ORIGINAL, CFile.getFilePath(isVideo ? MediaType.VIDEO : MediaType.IMAGE, isVideo ? "mp4" : "jpg"), downloadResult);
	}

	private void download(final boolean isThumbnail, String urlKey, final String path, final DownloadResult downloadResult) {
		String url = null;
		try {
			// Any failure here leaves url null and reports PARSE_ERROR: _message that is not JSON,
			// or a JSON object without urlKey.
			url = new JSONObject(_message).getString(urlKey);
		} catch (Exception e) {
			NLog.e(e);
		}
		NLog.v("download msgId: " + _id + ", url: " + url + ", path: " + path);
		if (url == null) {
			finishDownload(isThumbnail, ChatServiceResult.PARSE_ERROR, null, downloadResult);
			return;
		}

		new FileTransferManager().download(url, path, new FileTransferManager.FileTransferManagerDownloadListener() {
			@Override
			public void onDownloadSucceed(File file) {
				boolean isSaved;
				if (isThumbnail) {
					// The field is updated even when the database write fails, so in-memory state
					// can be ahead of the stored row when DATABASE_ERROR is reported.
					_thumbnailFilePath = path;
					isSaved = ChatDatabaseManager.getSingleton().setThumbnailFilePath(_id, path);
				} else {
					_originalFilePath = path;
					isSaved = ChatDatabaseManager.getSingleton().setFilePath(_id, path);
				}
				finishDownload(isThumbnail, isSaved ? ChatServiceResult.SUCCEED : ChatServiceResult.DATABASE_ERROR, file, downloadResult);
			}

			@Override
			public void onDownloadFailed() {
				finishDownload(isThumbnail, ChatServiceResult.NETWORK_ERROR, null, downloadResult);
			}
		});
	}

	private void finishDownload(boolean isThumbnail, ChatServiceResult result, File file, DownloadResult downloadResult) {
		NLog.v("finishDownload msgId: " + _id + ", isThumbnail: " + isThumbnail + ", result: " + result);
		// The flag is cleared before the callback runs, so the callback may start the same
		// download again.
		synchronized (this) {
			if (isThumbnail) {
				_isThumbnailDownloading = false;
			} else {
				_isOriginalFileDownloading = false;
			}
		}
		if (downloadResult != null) {
			downloadResult.onResult(result, file);
		}
	}
}
