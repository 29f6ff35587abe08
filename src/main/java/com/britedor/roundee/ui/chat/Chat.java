/*
 * Gathers constants and small static helpers that the chat screens share. The WHAT_ codes are
 * Handler message kinds, as handled in ChatListActivity. The KEY_ strings are Intent extra names,
 * which startChatRoom fills when it opens ChatRoomActivity.
 */
package com.britedor.roundee.ui.chat;

import android.content.Context;
import android.content.Intent;

import com.britedor.roundee.chat.service.ChatMessage;
import com.britedor.roundee.chat.service.ChatParticipantInfo;
import com.britedor.roundee.chat.service.ChatRoom;
import com.britedor.roundee.util.lang.CString;
import com.britedor.roundee.util.type.MediaType;

import java.util.ArrayList;
import java.util.List;

public class Chat {

	/**
	 * Computed in int arithmetic before widening to long; the largest, 100 * 1024 * 1024 =
	 * 104857600, still fits in an int.
	 */
	public static final long SIZE_1MB = 1 * 1024 * 1024;   // byte 1MB
	public static final long SIZE_20MB = 20 * 1024 * 1024; // byte 20MB
	public static final long SIZE_100MB = 100 * 1024 * 1024; // byte 100MB

	// Whats
	public static final int WHAT_INIT_LOAD = 0;
	public static final int WHAT_UPDATE_VIEW = 1;
	public static final int WHAT_UPDATE_NAME = 2;
	public static final int WHAT_CHANGED_PARTICIPANT = 3;
	public static final int WHAT_TOAST_COPY_TO_CLIPBOARD = 4;
	public static final int WHAT_TOAST_EXCEED_SIZE = 5;
	public static final int WHAT_TOAST_FAILED_EXIT = 6;
	public static final int WHAT_TOAST_FAILED_INVITE = 7;
	public static final int WHAT_TOAST_SAVED_FILE = 8;
	public static final int WHAT_TOAST_INPUT_MAX_LENGTH = 9;
	public static final int WHAT_PROGRESS_SHOW = 10;

	// Key
	public static final String KEY_NAME  = "KEY_NAME";
	public static final String KEY_ROOM_ID  = "KEY_ROOM_ID";
	public static final String KEY_PARTICIPANT  = "KEY_PARTICIPANT";
	public static final String KEY_TYPE  = "KEY_TYPE";
	public static final String KEY_DATA  = "KEY_DATA";
	//Action
	public static final String ACTION_UI_GO_CHAT_ROOM = "com.britedor.action.ui.go.chat_room";
	public static final String ACTION_UI_INCOMING_MSG = "com.britedor.action.ui.incoming_msg";

	/**
	 * False for a null room; otherwise true when the room's participant list holds at least one
	 * entry.
	 */
	public static boolean isExistParticipant(ChatRoom chatRoom) {
		boolean isExist = false;
		if (chatRoom != null) {
			isExist = isExistParticipant(chatRoom.getParticipants());
		}
		return isExist;
	}

	public static boolean isExistParticipant(List<ChatParticipantInfo> items) {
		boolean isExist = false;
		if (items != null && items.size() >= 1) {
			isExist = true;
		}
		return isExist;
	}

	/**
	 * Gives a single space rather than an empty string for a null name; otherwise
	 * CString.subString decides the text for the given size.
	 */
	public static String viewName(String sName, int size) {
		String sView = " ";
		if (sName != null) {
			sView = CString.subString(sName, size);
		}
		return sView;
	}

	/**
	 * null, UNKNOWN and IMAGE all give IMAGE, and every other content type gives VIDEO.
	 */
	public static MediaType mediaType(ChatMessage.FileContentType type) {
		MediaType mediaType;
		if (type == null ||
				type == ChatMessage.FileContentType.UNKNOWN ||
				type == ChatMessage.FileContentType.IMAGE) {
			mediaType = MediaType.IMAGE;
		}
		else {
			mediaType = MediaType.VIDEO;
		}
		return mediaType;
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP brings back an existing ChatRoomActivity in the task, closing
	 * screens above it and delivering the new extras through onNewIntent. NEW_TASK is required
	 * when context is not an Activity. A null context starts nothing.
	 */
	public static void startChatRoom(Context context, boolean isNewTask, String sName, String sRoomId, ArrayList<String> aParicipant) {
		if (context != null) {
			Intent intent = new Intent(context, ChatRoomActivity.class);
			int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_SINGLE_TOP;
			if (isNewTask) {
				flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
			}
			intent.setFlags(flags);
			intent.putExtra(KEY_NAME, sName);
			intent.putExtra(KEY_ROOM_ID, sRoomId);
			intent.putStringArrayListExtra(KEY_PARTICIPANT, aParicipant);
			context.startActivity(intent);
		}
	}
}
