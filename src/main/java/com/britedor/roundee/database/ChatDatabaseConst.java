/*
 * Holds the constants shared by the chat content provider and its SQLite helper: the authority,
 * table and column names, content URIs, and a UriMatcher. The nested classes give the column names
 * for each of the four tables. The match codes map a URI to a table in ChatDatabaseProvider. Only
 * the four bare table paths are registered with the matcher. A URI with an extra segment, such as
 * an id, therefore matches none of them and returns UriMatcher.NO_MATCH (-1).
 */
package com.britedor.roundee.database;

import android.content.UriMatcher;
import android.net.Uri;

public class ChatDatabaseConst {
	public static final String AUTHORITY = "com.britedor.roundee.Provider";
	
	private static final String SCHEME = "content://";
	
	/**
	 * Each path starts with a slash because it is appended directly after the authority.
	 */
	private static final String PATH_CHAT_ROOM = "/chat_room";
	/**
	 * As a parsed Uri, the "*" is just a literal path segment. It acts as a wildcard only when
	 * passed to UriMatcher.addURI, which the static block below does not do.
	 */
	private static final String PATH_CHAT_ROOM_PATTERN = "/chat_room/*";
	/**
	 * Ends with a slash so that an id string can be appended directly to form an item URI.
	 */
	private static final String PATH_CHAT_ROOM_ID = "/chat_room/";
	
	private static final String PATH_CHAT_MSG = "/chat_msg";
	private static final String PATH_CHAT_MSG_PATTERN = "/chat_msg/*";
	private static final String PATH_CHAT_MSG_ID = "/chat_msg/";
	
	private static final String PATH_CHAT_LIST = "/chat_list";
	private static final String PATH_CHAT_LIST_PATTERN = "/chat_list/*";
	private static final String PATH_CHAT_LIST_ID = "/chat_list/";
	
	private static final String PATH_CHAT_LIST_MEMBER = "/chat_list_member";
	private static final String PATH_CHAT_LIST_MEMBER_PATTERN = "/chat_list_member/*";
	private static final String PATH_CHAT_LIST_MEMBER_ID = "/chat_list_member/";
	
	/**
	 * Used both as SQLite table names and as the matcher paths registered below. Renaming one
	 * changes the schema and the URI routing together.
	 */
	public static final String TABLE_CHAT_ROOM = "chat_room";
	public static final String TABLE_CHAT_MSG = "chat_msg";
	public static final String TABLE_CHAT_LIST = "chat_list";
	public static final String TABLE_CHAT_LIST_MEMBER = "chat_list_member";    
	
	public static final Uri CONTENT_CHAT_LIST_URI = Uri.parse(SCHEME + AUTHORITY + PATH_CHAT_LIST);
	public static final Uri CONTENT_CHAT_LIST_URI_ID = Uri.parse(SCHEME + AUTHORITY + PATH_CHAT_LIST_ID);
	public static final Uri CONTENT_CHAT_LIST_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY + PATH_CHAT_LIST_PATTERN);
	
	public static final Uri CONTENT_CHAT_LIST_MEMBER_URI = Uri.parse(SCHEME + AUTHORITY + PATH_CHAT_LIST_MEMBER);
	public static final Uri CONTENT_CHAT_LIST_MEMBER_URI_ID = Uri.parse(SCHEME + AUTHORITY + PATH_CHAT_LIST_MEMBER_ID);
	public static final Uri CONTENT_CHAT_LIST_MEMBER_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY + PATH_CHAT_LIST_MEMBER_PATTERN);
	
	public static final Uri CONTENT_CHAT_ROOM_URI = Uri.parse(SCHEME + AUTHORITY + PATH_CHAT_ROOM);
	public static final Uri CONTENT_CHAT_ROOM_URI_ID = Uri.parse(SCHEME + AUTHORITY + PATH_CHAT_ROOM_ID);
	public static final Uri CONTENT_CHAT_ROOM_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY + PATH_CHAT_ROOM_PATTERN);
	
	public static final Uri CONTENT_CHAT_MSG_URI = Uri.parse(SCHEME + AUTHORITY + PATH_CHAT_MSG);
	public static final Uri CONTENT_CHAT_MSG_URI_ID = Uri.parse(SCHEME + AUTHORITY + PATH_CHAT_MSG_ID);
	public static final Uri CONTENT_CHAT_MSG_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY + PATH_CHAT_MSG_PATTERN);

	/**
	 * chat list table column 정의
	 *
	 */
	public static final class ChatList {
		public static final String _ID = "_id";
		public static final String SINGLE_CHAT_SEQUENCE = "singleChatSeq";
		public static final String GROUP_CHAT_SEQUENCE = "groupChatSeq";
	}
	
	/**
	 * chat list member table column 정의
	 *
	 */
	public static final class ChatListMember {
		public static final String _ID = "_id";
		/**
		 * chat_list_member, chat_room and chat_msg all use the same column name, chatRoomId. The
		 * delete and unread-count triggers join rows across these tables on it.
		 */
		public static final String ROOM_ID = "chatRoomId";
		public static final String USER_ID = "userId";
	}
	
	/**
	 * chat room table column 정의
	 *
	 */
	public static final class ChatRoom {
		public static final String _ID = "_id";
		/**
		 * Declared NOT NULL UNIQUE in chat_room, so each room id has at most one room row.
		 */
		public static final String ROOM_ID = "chatRoomId";
		public static final String ROOM_SEQUENCE = "roomSequence";
		public static final String PARTICIPANT_SEQUENCE = "participantSequence";
		/**
		 * Stored as an INTEGER that defaults to 0.
		 */
		public static final String IS_GROUP_CHAT = "isGroupChat";
		public static final String ROOM_SUBJECT = "roomSubject";
		public static final String THUMBNAIL_PATH = "thumbnailPath";
		/**
		 * Kept current by the chat_msg insert and update triggers in ChatDatabaseHelper, not only
		 * by callers.
		 */
		public static final String UNREAD_MSG_COUNT = "unreadMsgCount";
		public static final String UNREAD_MSG_SEQUENCE = "unreadMsgSequence";
	}
	
	/**
	 * chat message table column 정의
	 *
	 */
	public static final class ChatMsg {
		public static final String _ID = "_id";
		public static final String ROOM_ID = "chatRoomId";
		public static final String SENDER = "sender";
		public static final String MESSAGE = "message";
		public static final String MESSAGE_ID = "messageId";
		public static final String MESSAGE_TYPE = "messageType";
		public static final String DATETIME = "dateTime";
		public static final String FILE_CONTENT_TYPE = "fileContentType";
		public static final String FILE_THUMBNAIL_PATH = "fileThumbnailPath";
		public static final String FILE_PATH = "filePath";
		public static final String TRANSFER_STATUS = "transferStatus";
		/**
		 * Stored as INTEGER. The insert trigger counts a message as unread only when this is 0.
		 */
		public static final String IS_MY_MESSAGE = "isMyMessage";
		public static final String READ_MEMBER_LIST = "readMemberList";
		public static final String UNREAD_MEMBER_LIST = "unreadMemberList";
		/**
		 * When this changes to 1 on a text message, the update trigger decrements the room's
		 * unread count.
		 */
		public static final String IS_SEND_READ = "isSendRead";
	}
	
	/**
	 * Codes returned by sUriMatcher.match. They must stay distinct from each other and from
	 * NO_MATCH (-1).
	 */
	public static final int CHAT_ROOM = 1001;
	public static final int CHAT_LIST_MEMBER = 1002;
	public static final int CHAT_MSG = 1003;
	public static final int CHAT_LIST = 1004;
	
	/**
	 * Built with NO_MATCH as the root code, so any unregistered URI returns -1. The static block
	 * fills it once, when the class loads.
	 */
	public static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
    	// Paths are given without a leading slash, as UriMatcher.addURI expects.
    	sUriMatcher.addURI(AUTHORITY, TABLE_CHAT_ROOM, CHAT_ROOM);
    	sUriMatcher.addURI(AUTHORITY, TABLE_CHAT_LIST_MEMBER, CHAT_LIST_MEMBER);
    	sUriMatcher.addURI(AUTHORITY, TABLE_CHAT_MSG, CHAT_MSG);
    	sUriMatcher.addURI(AUTHORITY, TABLE_CHAT_LIST, CHAT_LIST);
    }
}
