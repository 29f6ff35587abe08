/*
 * A lazily created singleton of helpers that turn stored chat message rows into ChatMessageImpl
 * objects. It also writes unread-member id lists as JSON array strings, the format the conversion
 * reads back. Parsing helpers log bad input and fall back to null or 0 instead of throwing, except
 * for an unknown transfer status. It also issues the short random ids used for new rooms and
 * requests.
 */
package com.britedor.roundee.chat.service.impl;

import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.chat.service.ChatMessage;
import com.britedor.roundee.chat.service.ChatParticipantInfo;
import com.britedor.roundee.database.ChatMessageData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatServiceUtil {

	/**
	 * The first 16 characters of a UUID string. For example, 123e4567-e89b-42d3-... gives
	 * 123e4567-e89b-42. The result keeps both hyphens and 14 hex digits, and one of those digits
	 * is the fixed UUID version digit.
	 */
	private static final int MAX_UNIQUE_ID_LENGTH = 16;
	private static ChatServiceUtil _this = null;
	
	private ChatServiceUtil(){}
	
	public static ChatServiceUtil getSingleton() {
		if (_this == null) {
			_this = new ChatServiceUtil();
		}
		return _this;
	}
	
	/**
	 * Calls made after release go through getSingleton, which builds a new instance.
	 */
	public static void releaseSingleton() {
		_this = null;
	}
	
	public String createUniqueId() {
		return UUID.randomUUID().toString().substring(0, MAX_UNIQUE_ID_LENGTH);
	}
	
	public ChatMessageImpl convertChatMessageDataToChatMessageImpl(ChatMessageData chatMessageData, boolean isChangeTransferringStateToFailed) {
		if (chatMessageData == null) {
			return null;
		}
		ChatMessage.ChatMessageTransferState transferState = ChatMessage.ChatMessageTransferState.NONE;
		// A null or empty status gives NONE. An unknown name makes valueOf throw
		// IllegalArgumentException, which is not caught here.
		if (chatMessageData.transferStatus != null && chatMessageData.transferStatus.length() > 0) {			
			transferState = ChatMessage.ChatMessageTransferState.valueOf(chatMessageData.transferStatus);
			// Only TRANSFERRING is rewritten, and only when the flag is set; every other state is
			// kept.
			if (isChangeTransferringStateToFailed && transferState == ChatMessage.ChatMessageTransferState.TRANSFERRING) {
				transferState = ChatMessage.ChatMessageTransferState.TRANSFER_FAILED;
			}
		}
		ChatMessage.ChatMessageType type = getSingleton().getChatMessageType(chatMessageData.messageType);
		ArrayList<ChatParticipantInfo> unreadUsers = null;
		// The column holds a JSON array such as ["a","b"], as written by makeUnreadUsersString. If
		// it is malformed, unreadUsers stays null and the conversion goes on.
		if(chatMessageData.unreadMemberList !=  null && chatMessageData.unreadMemberList.length() > 0){
			try {
				
				ArrayList<String> temp = new ArrayList<String>();
				JSONArray ja = new JSONArray(chatMessageData.unreadMemberList);
				for (int i = 0; i < ja.length(); i++ ) {
					temp.add(ja.get(i).toString());
				}
				unreadUsers = OrganizationDatabaseManager.getSingleton().makeParticipantInfos(temp);
				
			} catch (JSONException e) {
				e.printStackTrace();
				NLog.e(e.toString());
			}
		}
		ChatMessageImpl chatMessage = new ChatMessageImpl(chatMessageData.messageId, chatMessageData.isMyMessage, type,transferState, chatMessageData.sender, chatMessageData.message, chatMessageData.dateTime,
				getFileContentType(chatMessageData.fileContentType), chatMessageData.fileThumbnailPath, getThumbnailHeight(chatMessageData.message), chatMessageData.filePath, getOriginalFileSize(chatMessageData.message),unreadUsers,chatMessageData.isSendRead);
		return chatMessage;
	}
	

	/**
	 * Any failure gives 0, including non-JSON text or a missing or non-numeric key.
	 */
	public int getThumbnailHeight(String message) {
		int height = 0;
		try {
			JSONObject json = new JSONObject(message);
			height = json.getInt("thumbnailHeight");
		} catch (Exception e) {
			NLog.e(e);
		}
		return height;
	}

	public long getOriginalFileSize(String message) {
		long size = 0;
		try {
			JSONObject json = new JSONObject(message);
			size = json.getLong("originalFileSize");
		} catch (Exception e) {
			NLog.e(e);
		}
		return size;
	}

	
	public ChatMessage.FileContentType getFileContentType(String type) {
		ChatMessage.FileContentType typeEnum = null;
		// Returns null for a null, empty or unknown name. valueOf matches constant names exactly
		// and is case-sensitive.
		if (type != null && type.length() >0) {
			try {
				typeEnum = ChatMessage.FileContentType.valueOf(type);
			} catch (IllegalArgumentException e) {
				NLog.e("type: "+type+", "+e.toString());
			}
		}
		return typeEnum;
	}

	public ChatMessage.ChatMessageType getChatMessageType(String type) {
		ChatMessage.ChatMessageType typeEnum = null;
		if (type != null && type.length() >0) {
			// invite and exit are matched in any case before valueOf, which needs an exact
			// constant name. For example, exit maps to PARTICIPANT_INOUT, and an unmatched name
			// returns null after a log.
			if (type.equalsIgnoreCase("invite") || type.equalsIgnoreCase("exit")) {
				return ChatMessage.ChatMessageType.PARTICIPANT_INOUT;
			}
			try {
				typeEnum = ChatMessage.ChatMessageType.valueOf(type);
			} catch (IllegalArgumentException e) {
				NLog.e("type: "+type+", "+e.toString());
			}
		}
		return typeEnum;
	}

	public ArrayList<ChatMessage> convertChatMessageDatasToChatMessageImpls(List<ChatMessageData> chatMessageDatas, boolean isChangeTransferringStateToFailed) {
		ArrayList<ChatMessage> chatMessageImpls = null;
		// Null or empty input gives null rather than an empty list. Each element is converted with
		// the same transfer flag.
		if (chatMessageDatas != null && chatMessageDatas.size() != 0) {
			chatMessageImpls = new ArrayList<ChatMessage>();
			for(ChatMessageData each : chatMessageDatas) {
				chatMessageImpls.add(convertChatMessageDataToChatMessageImpl(each, isChangeTransferringStateToFailed));
			}
		}
		return chatMessageImpls;		
	}

	/**
	 * Builds a new list on each call, holding the names of the text and FILE constants.
	 */
	public List<String> getAllowedLastMessageTypeOnChatList() {
		List<String> allowedLastMessageTypes = new ArrayList<String>();
		allowedLastMessageTypes.add(ChatMessage.ChatMessageType.text.name());
		allowedLastMessageTypes.add(ChatMessage.ChatMessageType.FILE.name());
		return allowedLastMessageTypes;
	}

	public String makeUnreadUsersStringFromChatParticipantInfo(List<ChatParticipantInfo> unreadUsers) {
		// Empty input gives null, not an empty JSON array. The ids are taken in list order.
		if (unreadUsers == null || unreadUsers.size() == 0) {
			return null;
		}
		List<String> unreadUsersStringArray = new ArrayList<String>();
		for (ChatParticipantInfo each:unreadUsers){
			unreadUsersStringArray.add(each.getId());
		}
		return makeUnreadUsersString(unreadUsersStringArray);
	}

	public String makeUnreadUsersString(List<String> unreadUsers) {
		if (unreadUsers == null || unreadUsers.size() == 0) {
			return null;
		}
		JSONArray unreadUsersJsonArray = new JSONArray();
		for (String each : unreadUsers) {
			unreadUsersJsonArray.put(each);
		}
		// For example, ids a and b give ["a","b"], which convertChatMessageDataToChatMessageImpl
		// parses back.
		return unreadUsersJsonArray.toString();
	}

	public boolean isMessageTypeParticipantInOut(String type) {
		// Accepts the PARTICIPANT_INOUT name as well as the raw invite and exit types, all
		// case-insensitive. A null type gives false.
		if (type != null && (type.equalsIgnoreCase(ChatMessage.ChatMessageType.PARTICIPANT_INOUT.name()) || type.equalsIgnoreCase("invite") || type.equalsIgnoreCase("exit"))) {
			return true;
		}
		return false;
	}
}
