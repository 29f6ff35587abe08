/*
 * Creates and versions the SQLite file roundee_chat.db for the chat provider. It builds four
 * tables and then three triggers, and the triggers must come after the tables because each one is
 * attached to chat_room or chat_msg. The triggers keep chat_room.unreadMsgCount in step with
 * inserts into and updates of chat_msg. They also remove a room's messages and member rows when
 * the room row is deleted. Any version change makes onUpgrade drop every table and rebuild through
 * onCreate, which discards all stored chat data.
 */
package com.britedor.roundee.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.britedor.nxerfmc.util.NLog;

class ChatDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, and
     * onUpgrade wipes every chat table.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "roundee_chat.db";
    private static final String TAG = "ChatDatabaseHelper";
    
    ChatDatabaseHelper(Context context) {
        // A null cursor factory selects SQLite's default cursor.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        NLog.d(TAG, "DatabaseHelper!! context = " + context);
    }

	/**
	 * SQLiteOpenHelper calls this only when the database file has no schema version yet. onUpgrade
	 * also calls it after dropping the tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		NLog.d(TAG, "create database!!");
		createChatListTable(db);
		createChatListMemberTable(db);
		createChatRoomTable(db);
		createChatMsgTable(db);
		createTrigger(db);
	}
	
	/**
	 * chat list table을 생성
	 */
	private void createChatListTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ")
		  .append(ChatDatabaseConst.TABLE_CHAT_LIST).append(" (")
		  .append(ChatDatabaseConst.ChatList._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
		  .append(ChatDatabaseConst.ChatList.SINGLE_CHAT_SEQUENCE).append(" TEXT, ")
		  .append(ChatDatabaseConst.ChatList.GROUP_CHAT_SEQUENCE).append(" TEXT)");
		
		db.execSQL(sb.toString()); 
	}
	
	/**
	 * chat list member table을 생성
	 */
	private void createChatListMemberTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ")
		  .append(ChatDatabaseConst.TABLE_CHAT_LIST_MEMBER).append(" (")
		  .append(ChatDatabaseConst.ChatListMember._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
		  .append(ChatDatabaseConst.ChatListMember.ROOM_ID).append(" TEXT NOT NULL, ")
		  .append(ChatDatabaseConst.ChatListMember.USER_ID).append(" TEXT NOT NULL, ")
		  .append("UNIQUE (")
		  .append(ChatDatabaseConst.ChatListMember.ROOM_ID).append(",")
		  .append(ChatDatabaseConst.ChatListMember.USER_ID).append(")")
		  .append(")");
		
		db.execSQL(sb.toString()); 
	}
	
	/**
	 * chat room table을 생성
	 */
	private void createChatRoomTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ")
		  .append(ChatDatabaseConst.TABLE_CHAT_ROOM).append(" (")
		  .append(ChatDatabaseConst.ChatRoom._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
		  .append(ChatDatabaseConst.ChatRoom.ROOM_ID).append(" TEXT NOT NULL UNIQUE, ")
		  .append(ChatDatabaseConst.ChatRoom.ROOM_SEQUENCE).append(" TEXT, ")
		  .append(ChatDatabaseConst.ChatRoom.PARTICIPANT_SEQUENCE).append(" TEXT, ")
		  .append(ChatDatabaseConst.ChatRoom.IS_GROUP_CHAT).append(" INTEGER NOT NULL DEFAULT 0, ")
		  .append(ChatDatabaseConst.ChatRoom.ROOM_SUBJECT).append(" TEXT, ")
		  .append(ChatDatabaseConst.ChatRoom.THUMBNAIL_PATH).append(" TEXT, ")
		  .append(ChatDatabaseConst.ChatRoom.UNREAD_MSG_COUNT).append(" INTEGER DEFAULT 0, ")
		  .append(ChatDatabaseConst.ChatRoom.UNREAD_MSG_SEQUENCE).append(" TEXT")
		  .append(")");
		
		db.execSQL(sb.toString());
	}
	
	/**
	 * chat message table을 생성
	 */
	private void createChatMsgTable(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ")
		  .append(ChatDatabaseConst.TABLE_CHAT_MSG).append(" (")
		  .append(ChatDatabaseConst.ChatMsg._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
		  .append(ChatDatabaseConst.ChatMsg.ROOM_ID).append(" TEXT NOT NULL, ")
		  .append(ChatDatabaseConst.ChatMsg.SENDER).append(" TEXT NOT NULL, ")
		  .append(ChatDatabaseConst.ChatMsg.MESSAGE).append(" TEXT, ")
		  .append(ChatDatabaseConst.ChatMsg.MESSAGE_ID).append(" TEXT UNIQUE, ")
		  .append(ChatDatabaseConst.ChatMsg.MESSAGE_TYPE).append(" TEXT NOT NULL, ")
		  .append(ChatDatabaseConst.ChatMsg.DATETIME).append(" DATETIME NOT NULL, ")
		  .append(ChatDatabaseConst.ChatMsg.FILE_CONTENT_TYPE).append(" TEXT, ")
		  .append(ChatDatabaseConst.ChatMsg.FILE_THUMBNAIL_PATH).append(" TEXT, ")
		  .append(ChatDatabaseConst.ChatMsg.FILE_PATH).append(" TEXT, ")
		  .append(ChatDatabaseConst.ChatMsg.TRANSFER_STATUS).append(" TEXT, ")
		  .append(ChatDatabaseConst.ChatMsg.IS_MY_MESSAGE).append(" INTEGER NOT NULL, ")
		  .append(ChatDatabaseConst.ChatMsg.READ_MEMBER_LIST).append(" TEXT DEFAULT '', ")
		  .append(ChatDatabaseConst.ChatMsg.UNREAD_MEMBER_LIST).append(" TEXT DEFAULT '', ")
		  .append(ChatDatabaseConst.ChatMsg.IS_SEND_READ).append(" INTEGER DEFAULT 0")
		  .append(")");
		
		db.execSQL(sb.toString());
	}
	
	/**
	 * trigger 생성 
	 */
	private void createTrigger(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();

		// chat_room_delete: after a room row is deleted, removes every chat_msg and
		// chat_list_member row whose chatRoomId equals the deleted row's chatRoomId.
		sb.append("CREATE TRIGGER IF NOT EXISTS ").append("chat_room_delete ")
		  .append("AFTER DELETE ON ").append(ChatDatabaseConst.TABLE_CHAT_ROOM).append(" ")
		  .append("BEGIN ")
		  .append("DELETE FROM ").append(ChatDatabaseConst.TABLE_CHAT_MSG)
		  .append(" WHERE ").append(ChatDatabaseConst.ChatMsg.ROOM_ID).append(" = OLD.").append(ChatDatabaseConst.ChatRoom.ROOM_ID).append("; ")
		  .append("DELETE FROM ").append(ChatDatabaseConst.TABLE_CHAT_LIST_MEMBER)
		  .append(" WHERE ").append(ChatDatabaseConst.ChatListMember.ROOM_ID).append(" = OLD.").append(ChatDatabaseConst.ChatRoom.ROOM_ID).append("; ")
		  .append("END");
		
		db.execSQL(sb.toString());

		// Clears the builder so that the next statement does not carry over the previous SQL.
		sb.delete(0, sb.length());

		// chat_msg_insert adds 1 to the room's unread count only for an incoming text message
		// (messageType 'text' and isMyMessage 0). For example, a room at 2 goes to 3. A message of
		// your own, or one of another type, leaves the count unchanged.
		sb.append("CREATE TRIGGER IF NOT EXISTS ").append("chat_msg_insert ")
		  .append("AFTER INSERT ON ").append(ChatDatabaseConst.TABLE_CHAT_MSG).append(" ")
		  .append("BEGIN ")
		  .append("UPDATE ").append(ChatDatabaseConst.TABLE_CHAT_ROOM).append(" ")
		  .append("SET ").append(ChatDatabaseConst.ChatRoom.UNREAD_MSG_COUNT).append(" = ").append(ChatDatabaseConst.ChatRoom.UNREAD_MSG_COUNT).append(" + 1 ")
		  .append("WHERE ").append(ChatDatabaseConst.ChatRoom.ROOM_ID).append(" = NEW.").append(ChatDatabaseConst.ChatMsg.ROOM_ID).append(" ")
		  .append("AND NEW.").append(ChatDatabaseConst.ChatMsg.MESSAGE_TYPE).append(" == '").append("text").append("' AND NEW.").append(ChatDatabaseConst.ChatMsg.IS_MY_MESSAGE).append(" = 0; ")
		  .append("END");

		db.execSQL(sb.toString());
		
		sb.delete(0, sb.length());

		// chat_msg_update subtracts 1 when an update changes isSendRead to 1 on a text message in
		// that room. For example, 3 goes to 2. Setting isSendRead back to 0 does not add the count
		// back, and updates that leave isSendRead unchanged do nothing. In SQLite, "==" means the
		// same as "=".
		sb.append("CREATE TRIGGER IF NOT EXISTS ").append("chat_msg_update ")
		.append("AFTER UPDATE ON ").append(ChatDatabaseConst.TABLE_CHAT_MSG).append(" ")
		.append("BEGIN ")
		.append("UPDATE ").append(ChatDatabaseConst.TABLE_CHAT_ROOM).append(" ")
		.append("SET ").append(ChatDatabaseConst.ChatRoom.UNREAD_MSG_COUNT).append(" = ").append(ChatDatabaseConst.ChatRoom.UNREAD_MSG_COUNT).append(" - 1 ")
		.append("WHERE ").append(ChatDatabaseConst.ChatRoom.ROOM_ID).append(" = NEW.").append(ChatDatabaseConst.ChatMsg.ROOM_ID).append(" ")
		.append("AND OLD.").append(ChatDatabaseConst.ChatMsg.IS_SEND_READ).append(" != NEW.").append(ChatDatabaseConst.ChatMsg.IS_SEND_READ).append(" ")
		.append("AND NEW.").append(ChatDatabaseConst.ChatMsg.MESSAGE_TYPE).append(" == '").append("text").append("'")
		.append(" AND NEW.").append(ChatDatabaseConst.ChatMsg.IS_SEND_READ).append(" == 1; ")
		.append("END");
		
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping a table in SQLite also drops its triggers, so onCreate can recreate the tables
		// and all three triggers cleanly. The old version number is ignored.
		NLog.d(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
		
		db.execSQL("DROP TABLE IF EXISTS " + ChatDatabaseConst.TABLE_CHAT_LIST);
		db.execSQL("DROP TABLE IF EXISTS " + ChatDatabaseConst.TABLE_CHAT_LIST_MEMBER);
		db.execSQL("DROP TABLE IF EXISTS " + ChatDatabaseConst.TABLE_CHAT_ROOM);
		db.execSQL("DROP TABLE IF EXISTS " + ChatDatabaseConst.TABLE_CHAT_MSG);
		
		onCreate(db);
	}
}
