/*
 * Stores and reads local chat data (rooms, room members, messages and two list-sequence values)
 * through the app's ContentResolver, using one shared instance from getSingleton. Single-row
 * changes call update, insert, delete or query directly, filtered by chatRoomId or messageId.
 * Multi-row writes are collected as ContentProviderOperations and sent in one applyBatch call,
 * which counts as a success when it returns any results. Whether a room exists is cached in an
 * in-memory set: isExistChatRoom adds confirmed ids and deleteChatRoom removes them. Readers map
 * cursor columns by name into ChatRoomData or ChatMessageData, and list readers return null rather
 * than an empty list when nothing matches.
 */
package com.britedor.roundee.database;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.RemoteException;

import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.util.NLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds no chat data itself. Every read goes to the provider, except positive room-existence
 * answers, which come from _chatRoomExistChecker once confirmed. createChatRoom, deleteChatRoom,
 * isExistChatRoom and addChatMessageList are synchronized on the instance; the other methods are
 * not.
 */
public class ChatDatabaseManager {
    /**
     * Log tag passed to NLog.d and NLog.e. setUnreadMessageSequence instead uses the NLog.v
     * overload that takes only a message.
     */
    private static final String TAG = "ChatDatabaseManager";
    /**
     * Lazily created shared instance. releaseSingleton clears it, so the next getSingleton builds
     * a new one with an empty existence cache.
     */
    private static ChatDatabaseManager _this = null;
    /**
     * Set once in the constructor from the application context. Every query, insert, update,
     * delete and batch in this class goes through it.
     */
    private ContentResolver mContentResolver = null;
    /**
     * Room ids already confirmed to exist. Only isExistChatRoom adds ids, and only after a query
     * returned rows. deleteChatRoom removes an id when its delete affected rows. createChatRoom
     * does not add to it, so a new room is first confirmed by a query.
     */
    private Set<String> _chatRoomExistChecker = new HashSet<String>();

    /**
     * Private, so instances come only from getSingleton, which passes the application context.
     */
    private ChatDatabaseManager(Context context) {
        mContentResolver = context.getContentResolver();
    }

    /**
     * Builds the instance on first call from FMCApplication's application context, so the resolver
     * is not tied to any Activity. Later calls return the same object until releaseSingleton.
     */
    public static ChatDatabaseManager getSingleton() {
        if(_this == null) {
            _this = new ChatDatabaseManager(FMCApplication.getInstance().getApplicationContext());
        }
        return _this;
    }

    /**
     * Only drops the static reference. A caller still holding the old instance keeps using it and
     * its cache, while new getSingleton calls get a fresh object.
     */
    public static void releaseSingleton() {
        _this = null;
    }


    /**
     * Wraps the one userId in a list and calls createChatRoom with participantSequence null and
     * isGroupChat false. The room is stored with isGroupChat 0 and gets exactly one member row.
     */
    public boolean createSingleChatRoom(String roomId, String roomSequence, String userId, String roomSubject, String thumbnailPath) {

        List<String> userIds = new ArrayList<>();
        userIds.add(userId);

        return createChatRoom(roomId, roomSequence, null, userIds, false, roomSubject, thumbnailPath);
    }


    /**
     * Queues one member insert per user id, then the room insert, and sends them all in one
     * applyBatch. It does not check whether the room already exists and does not update the
     * existence cache. Returns true when the batch returned results. Returns false when
     * RemoteException or OperationApplicationException was caught, because the zero-length
     * placeholder array is kept.
     */
    public synchronized boolean createChatRoom(String roomId, String roomSequence, String participantSequence, List<String> userIds, boolean isGroupChat, String roomSubject, String thumbnailPath) {
        NLog.d(TAG, "createChatRoom() roomId = " + roomId+" , roomSequence = "+roomSequence+" , participantSequence = "+participantSequence+" , isGroupChat = "+isGroupChat+" , roomSubject = "+roomSubject+" , thumbnailPath = "+thumbnailPath);

        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder;

        String printUserIds = "";
        StringBuilder sbUserIds = new StringBuilder();

        // A null or empty userIds skips the member rows, but the room row below is still inserted.
        if(userIds != null && userIds.size() > 0) {

            // 참여자 리스트 추가
            for(int i=0; i<userIds.size(); i++) {
                // The separator goes before every id except the first, so ids a and b log as "a ,
                // b".
                if(i != 0) sbUserIds.append(" , ");

                sbUserIds.append(userIds.get(i));

                // CONTENT_CHAT_LIST_MEMBER_URI 에 데이터 추가
                builder = ContentProviderOperation.newInsert(ChatDatabaseConst.CONTENT_CHAT_LIST_MEMBER_URI);
                // Each member row links one userId to this room through chatRoomId, the same key
                // the room row gets below.
                builder.withValue("chatRoomId", roomId);
                builder.withValue("userId", userIds.get(i));
                operationList.add(builder.build());
            }

            printUserIds = sbUserIds.toString();
        }
        NLog.d(TAG, "createChatRoom() UserIds = "+printUserIds);

        // 채팅방 추가
        builder = ContentProviderOperation.newInsert(ChatDatabaseConst.CONTENT_CHAT_ROOM_URI);
        builder.withValue("chatRoomId", roomId);
        builder.withValue("roomSequence", roomSequence);
        builder.withValue("participantSequence", participantSequence);
        // Stored as an integer flag. getChatRoomInfo and getChatList read it back with getInt(...)
        // != 0.
        builder.withValue("isGroupChat", isGroupChat ? 1 : 0);
        builder.withValue("roomSubject", roomSubject);
        builder.withValue("thumbnailPath", thumbnailPath);

        // The room insert is queued last, so its result sits at index userIds.size() in the
        // results array. For example, with two members it is at index 2.
        operationList.add(builder.build());

        // ContentProviderResult 의 results 배열과 ContentProviderOperation 의 results 배열이 서로 인덱스가 1:1 매칭 됩니다.
        ContentProviderResult[] results = new ContentProviderResult[0];

        try {
            // Sends every queued operation to the provider registered under this authority in a
            // single call. The URIs inside the operations come from ChatDatabaseConst.
            results = mContentResolver.applyBatch("com.britedor.roundee.Provider", operationList);
        } catch (RemoteException e) {
            NLog.e(TAG, "createChatRoom() RemoteException error");
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            NLog.e(TAG, "createChatRoom() OperationApplicationException error");
            e.printStackTrace();
        }

        // The list always holds at least the room insert, so a completed batch gives a non-empty
        // array. Only a caught exception leaves the zero-length initial array and gives false.
        return results.length > 0;
    }


    // 채팅방 삭제 - 채팅방 정보 삭제
    public synchronized boolean deleteChatRoom(String roomIds) {
        // Deletes by exact chatRoomId. The parameter holds one id even though its name is plural.
        NLog.d(TAG, "deleteChatRoom() roomIds = " + roomIds);
        // Only the room row is deleted here. No delete is sent to the member or message URIs for
        // this id.
        int result = mContentResolver.delete(ChatDatabaseConst.CONTENT_CHAT_ROOM_URI, "chatRoomId = ?", new String[]{roomIds});

        // The cache entry is removed only when a row was actually deleted. Later isExistChatRoom
        // calls then query again instead of returning a cached true.
        if (result > 0) {
            _chatRoomExistChecker.remove(roomIds);
        }

        return result > 0;
    }


    // 채팅방 이름 변경
    public boolean changeChatRoomName(String roomId, String roomName) {
        // Overwrites roomSubject for the matching room. Returns false when no room has this id,
        // because update then reports zero rows. The existence cache is not touched.
        NLog.d(TAG, "changeChatRoomName() roomIds = " + roomId+" , roomName = " + roomName);
        ContentValues values = new ContentValues();
        values.put("roomSubject", roomName);

        return mContentResolver.update(ChatDatabaseConst.CONTENT_CHAT_ROOM_URI, values, "chatRoomId = ?", new String[]{roomId}) > 0;
    }

    // 채팅방 존재 여부 확인
    public synchronized boolean isExistChatRoom(String roomId) {
        // Answers from the cache when possible, otherwise from a query on the room URI.
        NLog.d(TAG, "isExistChatRoom() roomId = " + roomId);

        // Starts as true because a cache hit skips the query and counts as proof that the room
        // exists.
        boolean isExist = true;

        // exist checker에 없으면 DB에서 확인하고, 존재하면 checker에 추가함.
        if(!_chatRoomExistChecker.contains(roomId)) {
            // -1 stands for a null cursor, which then counts as the room not existing.
            int count = -1;
            Cursor cursor = mContentResolver.query(ChatDatabaseConst.CONTENT_CHAT_ROOM_URI, new String[]{"roomSubject"},
                    "chatRoomId = ?", new String[]{roomId}, null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }

            // Only positive answers are cached. A missing room is queried again on every call, so
            // a room inserted later is still found.
            if(count > 0) {
                _chatRoomExistChecker.add(roomId);
            }

            // For example, a query with 1 row caches the id and returns true; a query with 0 rows
            // returns false and caches nothing.
            isExist = count > 0;
        }

        return isExist;
    }

    // 해당 채팅방에 대한 seq update
    public boolean setChatRoomSequence(String roomId, String chatRoomSequence) {
        // Reads and logs the current roomSequence before overwriting it. The returned value is
        // discarded and has no effect on the update below.
        getChatRoomSequence(roomId);
        NLog.d(TAG, "setChatRoomSequence() roomId = " + roomId+" , chatRoomSequence = "+chatRoomSequence);
        ContentValues values = new ContentValues();
        values.put("roomSequence", chatRoomSequence);

        // True when at least one room row with this id was updated. A missing room gives false.
        return mContentResolver.update(ChatDatabaseConst.CONTENT_CHAT_ROOM_URI, values, "chatRoomId = ?", new String[]{roomId}) > 0;
    }


    /**
     * Returns roomSequence from the first matching row. Returns null when the room is absent or
     * the column holds null.
     */
    public String getChatRoomSequence(String roomId) {
        // 채팅방
        String seq = null;

        Cursor cursor = mContentResolver.query(ChatDatabaseConst.CONTENT_CHAT_ROOM_URI, new String[]{"roomSequence"},
                "chatRoomId = ?", new String[]{roomId}, null);
        if (cursor != null && cursor.moveToFirst()) {
            seq = cursor.getString(0);

            cursor.close();
        }
        NLog.d(TAG, "getChatRoomSequence() roomId = " + roomId + ", result: " + seq);

        return seq;
    }

    // 해당 채팅방에 대한 participant seq update
    public boolean setChatParticipantSequence(String roomId, String chatParticipantSequence) {
        // Writes participantSequence. createChatRoom stores this as null when called from
        // createSingleChatRoom.
        NLog.d(TAG, "setChatParticipantSequence() roomId = " + roomId+" , chatRoomSequence = "+chatParticipantSequence);
        ContentValues values = new ContentValues();
        values.put("participantSequence", chatParticipantSequence);

        return mContentResolver.update(ChatDatabaseConst.CONTENT_CHAT_ROOM_URI, values, "chatRoomId = ?", new String[]{roomId}) > 0;
    }

    // 해당 채팅방에 대한 participant seq get
    public String getChatParticipantSequence(String roomId) {
        // Reads participantSequence from the first row matching roomId.
        NLog.d(TAG, "getChatParticipantSequence() roomId = " + roomId);

        String seq = null;

        // Null when the room is missing or the column is null, for example a room made through
        // createSingleChatRoom before any setChatParticipantSequence call.
        Cursor cursor = mContentResolver.query(ChatDatabaseConst.CONTENT_CHAT_ROOM_URI, new String[]{"participantSequence"},
                "chatRoomId = ?", new String[]{roomId}, null);
        if (cursor != null && cursor.moveToFirst()) {
            seq = cursor.getString(0);

            cursor.close();
        }

        return seq;
    }

    /**
     * Builds a ChatRoomData from every column of the rows matching roomId. If several rows match,
     * each one replaces the previous, and the last is returned. Returns null when none match.
     */
    public ChatRoomData getChatRoomInfo(String roomId) {
        ChatRoomData chatRoomData = null;

        Cursor cursor = mContentResolver.query(ChatDatabaseConst.CONTENT_CHAT_ROOM_URI, null,
                "chatRoomId = ?", new String[]{roomId}, null);
        if(cursor != null && cursor.moveToFirst()) {
            // Get the column indexes
            int idx_chatRoomId          = cursor.getColumnIndex("chatRoomId");
            int idx_roomSequence        = cursor.getColumnIndex("roomSequence");
            int idx_participantSequence = cursor.getColumnIndex("participantSequence");
            int idx_isGroupChat         = cursor.getColumnIndex("isGroupChat");
            int idx_roomSubject         = cursor.getColumnIndex("roomSubject");
            int idx_thumbnailPath       = cursor.getColumnIndex("thumbnailPath");
            int idx_unreadMsgCount      = cursor.getColumnIndex("unreadMsgCount");
            int idx_unreadMsgSequence   = cursor.getColumnIndex("unreadMsgSequence");

            do {
                String chatRoomId          = cursor.getString(idx_chatRoomId);
                String roomSequence        = cursor.getString(idx_roomSequence);
                String participantSequence = cursor.getString(idx_participantSequence);
                // Turns the 1/0 flag written by createChatRoom back into a boolean.
                boolean isGroupChat        = cursor.getInt(idx_isGroupChat) != 0;
                String roomSubject         = cursor.getString(idx_roomSubject);
                String thumbnailPath       = cursor.getString(idx_thumbnailPath);
                // This class never writes unreadMsgCount; its value comes from the provider's
                // table. It is only read here, in getChatList and in the unread-count getters.
                int unreadMsgCount         = cursor.getInt(idx_unreadMsgCount);
                String unreadMsgSequence   = cursor.getString(idx_unreadMsgSequence);

                chatRoomData = new ChatRoomData(chatRoomId, roomSequence, participantSequence, isGroupChat, roomSubject, thumbnailPath, unreadMsgCount, unreadMsgSequence);

            } while(cursor.moveToNext());

            cursor.close();
        }

        // Logs roomSequence separately and prints the text null when no row matched.
        NLog.d(TAG, "getChatRoomInfo() roomId = " + roomId + ", chatRoomData: "+chatRoomData + ", seq: " + (chatRoomData == null ? "null" : chatRoomData.roomSequence) );
        return chatRoomData;
    }

    // 채팅방 리스트 가져오기
    public List<ChatRoomData> getChatList() {

        // Returns every room row: no selection, and no sort order, so the order is whatever the
        // provider yields.
        NLog.d(TAG, "getChatList()");
        List<ChatRoomData> list = null;

        Cursor cursor = mContentResolver.query(ChatDatabaseConst.CONTENT_CHAT_ROOM_URI, null, null, null, null);
        if(cursor != null && cursor.moveToFirst()) {
            // The list is created only after moveToFirst succeeds, so a table with no rooms
            // returns null, not an empty list.
            list = new ArrayList<ChatRoomData>();

            // Get the column indexes
            int idx_chatRoomId          = cursor.getColumnIndex("chatRoomId");
            int idx_roomSequence        = cursor.getColumnIndex("roomSequence");
            int idx_participantSequence = cursor.getColumnIndex("participantSequence");
            int idx_isGroupChat         = cursor.getColumnIndex("isGroupChat");
            int idx_roomSubject         = cursor.getColumnIndex("roomSubject");
            int idx_thumbnailPath       = cursor.getColumnIndex("thumbnailPath");
            int idx_unreadMsgCount      = cursor.getColumnIndex("unreadMsgCount");
            int idx_unreadMsgSequence   = cursor.getColumnIndex("unreadMsgSequence");

            do {
                String chatRoomId          = cursor.getString(idx_chatRoomId);
                String roomSequence        = cursor.getString(idx_roomSequence);
                String participantSequence = cursor.getString(idx_participantSequence);
                boolean isGroupChat        = cursor.getInt(idx_isGroupChat) != 0;
                String roomSubject         = cursor.getString(idx_roomSubject);
                String thumbnailPath       = cursor.getString(idx_thumbnailPath);
                int unreadMsgCount         = cursor.getInt(idx_unreadMsgCount);
                String unreadMsgSequence   = cursor.getString(idx_unreadMsgSequence);

                ChatRoomData chatRoomData = new ChatRoomData(chatRoomId, roomSequence, participantSequence, isGroupChat, roomSubject, thumbnailPath, unreadMsgCount, unreadMsgSequence);
                list.add(chatRoomData);
            } while(cursor.moveToNext());

            cursor.close();
        }

        return list;
    }

    /**
     * Returns unreadMsgCount of the last row matching roomId, or 0 when the room is absent or the
     * cursor is null.
     */
    public int getUnreadMessageCount(String roomId) {
        int unreadCount = 0;
        Cursor cursor = mContentResolver.query(ChatDatabaseConst.CONTENT_CHAT_ROOM_URI, new String[]{"unreadMsgCount"},
                "chatRoomId = ?", new String[]{roomId}, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                unreadCount = cursor.getInt(0);
            } while (cursor.moveToNext());

            cursor.close();
        }

        return unreadCount;
    }

    public int getTotalUnreadMessageCount() {
        int totalUnreadMsgCount = 0;
        // The projection is the aggregate sum(unreadMsgCount), so the provider returns one row
        // with the total over all rooms instead of one row per room. For example, rooms with 3 and
        // 4 unread messages give 7.
        Cursor cursor = mContentResolver.query(ChatDatabaseConst.CONTENT_CHAT_ROOM_URI, new String[]{"sum(unreadMsgCount)"}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                totalUnreadMsgCount = cursor.getInt(0);
            } while (cursor.moveToNext());

            cursor.close();
        }

        return totalUnreadMsgCount;
    }

    public boolean setUnreadMessageSequence(String roomId, String sequence) {
        // Overwrites unreadMsgSequence for the room. Returns false when no row has this roomId.
        NLog.v("setUnreadMessageSequence roomId: "+roomId+ ", sequence: "+sequence);
        ContentValues values = new ContentValues();
        values.put("unreadMsgSequence", sequence);

        return mContentResolver.update(ChatDatabaseConst.CONTENT_CHAT_ROOM_URI, values, "chatRoomId = ?", new String[]{roomId}) > 0;
    }

    /**
     * Returns unreadMsgSequence of the last matching row, or null when the room is absent.
     */
    public String getUnreadMessageSequence(String roomId) {
        String unreadSequence = null;
        Cursor cursor = mContentResolver.query(ChatDatabaseConst.CONTENT_CHAT_ROOM_URI, new String[]{"unreadMsgSequence"},
                "chatRoomId = ?", new String[]{roomId}, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                unreadSequence = cursor.getString(0);
            } while (cursor.moveToNext());

            cursor.close();
        }

        return unreadSequence;
    }


    // 채팅방 참여자 추가
    public boolean addChatMember(String roomId, List<String> userIds) {
        // Inserts one member row per userId in a single batch and does not check current
        // membership first. A null or empty list returns false without contacting the provider.
        NLog.d(TAG, "addChatMember() roomId = " + roomId);

        if(userIds != null && userIds.size() > 0) {
            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
            ContentProviderOperation.Builder builder;

            StringBuilder sbUserIds = new StringBuilder();
            String printUserIds = "";

            // 참여자 리스트 추가
            for(int i=0; i<userIds.size(); i++) {
                if(i != 0) sbUserIds.append(" , ");

                sbUserIds.append(userIds.get(i));

                // CONTENT_CHAT_LIST_MEMBER_URI 에 데이터 추가
                builder = ContentProviderOperation.newInsert(ChatDatabaseConst.CONTENT_CHAT_LIST_MEMBER_URI);
                // Keys each member row by roomId, the same column getChatMemberList and
                // isExistChatMember filter on.
                builder.withValue("chatRoomId", roomId);
                builder.withValue("userId", userIds.get(i));
                operationList.add(builder.build());
            }

            printUserIds = sbUserIds.toString();

            NLog.d(TAG, "addChatMember() UserIds = "+printUserIds);

            // ContentProviderResult 의 results 배열과 ContentProviderOperation 의 results 배열이 서로 인덱스가 1:1 매칭 됩니다.
            ContentProviderResult[] results = new ContentProviderResult[0];

            try {
                // Sent as one applyBatch, so all member inserts go to the provider in one call.
                results = mContentResolver.applyBatch("com.britedor.roundee.Provider", operationList);
            } catch (RemoteException e) {
                NLog.e(TAG, "addChatMember() RemoteException error");
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                NLog.e(TAG, "addChatMember() OperationApplicationException error");
                e.printStackTrace();
            }

            // A completed batch returns one result per operation, and there is at least one here,
            // so true means the batch ran.
            return results.length > 0;

        } else {
            NLog.d(TAG, "addChatMember() empty userIds!!!");
            return false;
        }
    }

    // 채팅방 참여자 삭제
    public boolean deleteChatMember(String roomId, List<String> userIds) {
        // Works like addChatMember but with deletes: each userId becomes its own delete operation
        // in one batch.
        NLog.d(TAG, "deleteChatMember() roomId = " + roomId);

        if(userIds != null && userIds.size() > 0) {
            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
            ContentProviderOperation.Builder builder;

            StringBuilder sbUserIds = new StringBuilder();
            String printUserIds = "";

            // 참여자 리스트 삭제
            for(int i=0; i<userIds.size(); i++) {
                if(i != 0) sbUserIds.append(" , ");

                sbUserIds.append(userIds.get(i));

                // CONTENT_CHAT_LIST_MEMBER_URI에 데이터 삭제
                builder = ContentProviderOperation.newDelete(ChatDatabaseConst.CONTENT_CHAT_LIST_MEMBER_URI);
                // Both arguments bind by position, so only this user's row in this room is
                // removed. A user who is not a member matches zero rows.
                builder.withSelection("chatRoomId=? AND userId=?", new String[]{roomId, userIds.get(i)});

                operationList.add(builder.build());
            }

            printUserIds = sbUserIds.toString();

            NLog.d(TAG, "deleteChatMember() UserIds = "+printUserIds);

            // ContentProviderResult 의 results 배열과 ContentProviderOperation 의 results 배열이 서로 인덱스가 1:1 매칭 됩니다.
            ContentProviderResult[] results = new ContentProviderResult[0];

            try {
                results = mContentResolver.applyBatch("com.britedor.roundee.Provider", operationList);
            } catch (RemoteException e) {
                NLog.e(TAG, "deleteChatMember() RemoteException error");
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                NLog.e(TAG, "deleteChatMember() OperationApplicationException error");
                e.printStackTrace();
            }

            // True means the batch ran, not that rows were removed: a delete that matches nothing
            // still produces a result entry.
            return results.length > 0;

        } else {
            NLog.d(TAG, "deleteChatMember() empty userIds!!!");
            return false;
        }
    }

    // 해당 채팅방에 참여하고 있는 참여자 리스트 가져오기
    public List<String> getChatMemberList(String roomId) {
        // Returns the room's userIds in provider order. Returns null, not an empty list, when the
        // room has no member rows.
        NLog.d(TAG, "getChatMemberList() roomId = " + roomId);

        List<String> list = null;

        Cursor cursor = mContentResolver.query(ChatDatabaseConst.CONTENT_CHAT_LIST_MEMBER_URI, new String[]{"userId"},
                "chatRoomId = ?", new String[]{roomId}, null);
        if(cursor != null && cursor.moveToFirst()) {
            list = new ArrayList<String>();

            // Looked up by name, even though userId is the only column projected.
            int idx_userId = cursor.getColumnIndex("userId");

            do {
                String userId = cursor.getString(idx_userId);
                list.add(userId);
            } while(cursor.moveToNext());

            cursor.close();
        }

        return list;
    }

    // 해당 채팅방에 특정 참여자가 존재하는지 여부 확인
    public boolean isExistChatMember(String roomId, String userId) {
        NLog.d(TAG, "isExistChatMember() roomId = " + roomId +" , userId = "+userId);
        // -1 stands for a null cursor, which gives false. True when at least one row matches both
        // the room and the user.
        int count = -1;

        Cursor cursor = mContentResolver.query(ChatDatabaseConst.CONTENT_CHAT_LIST_MEMBER_URI, new String[]{"chatRoomId"},
                "chatRoomId = ? AND userId = ?", new String[]{roomId, userId}, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        return count > 0;
    }

    // 채팅 메시지 추가
    public boolean addChatMessage(ChatMessageData chatMessage) {
        // Inserts one message without checking whether its messageId is already stored;
        // addChatMessageList is the path that does that check. True when insert returned a
        // non-null Uri.
        ContentValues values = new ContentValues();
        values.put("chatRoomId", chatMessage.chatRoomId);
        values.put("sender", chatMessage.sender);
        values.put("message", chatMessage.message);
        values.put("messageId", chatMessage.messageId);
        values.put("messageType", chatMessage.messageType);
        values.put("dateTime", chatMessage.dateTime);
        values.put("fileContentType", chatMessage.fileContentType);
        values.put("fileThumbnailPath", chatMessage.fileThumbnailPath);
        values.put("filePath", chatMessage.filePath);
        values.put("transferStatus", chatMessage.transferStatus);
        // Boolean fields are stored as 1/0, and getChatMessageList reads them back with
        // getInt(...) != 0.
        values.put("isMyMessage", chatMessage.isMyMessage ? 1 : 0);
        values.put("readMemberList", chatMessage.readMemberList);
        values.put("unreadMemberList", chatMessage.unreadMemberList);
        values.put("isSendRead", chatMessage.isSendRead ? 1 : 0);

        return mContentResolver.insert(ChatDatabaseConst.CONTENT_CHAT_MSG_URI, values) != null;
    }

    /**
     * Splits the incoming messages into ones whose messageId is already stored and new ones. It
     * then sends inserts for the new ones and updates for the stored ones in one batch. Matched
     * entries are removed from the caller's chatMessageList, so afterwards that list holds only
     * the messages queued for insert. Returns false for null or empty input or when the batch
     * threw.
     */
    public synchronized boolean addChatMessageList(List<ChatMessageData> chatMessageList) {

        if(chatMessageList != null && chatMessageList.size() > 0) {
            List<ChatMessageData> updateMessageList = new ArrayList<>();
            StringBuilder sbMessageIds_before = new StringBuilder();

            for(int i=0; i<chatMessageList.size(); i++) {
                if(i != 0) sbMessageIds_before.append(",");

				// Each id is quoted with sqlEscapeString before joining. For example, ids m1 and
				// it's become 'm1','it''s', so the IN clause below needs no selection arguments.
				sbMessageIds_before.append(DatabaseUtils.sqlEscapeString(String.valueOf(chatMessageList.get(i).messageId)));
            }
			String where_messageIds = sbMessageIds_before.toString();

            // db에 이미 저장되어 있는 데이터가 들어오면 업데이트 함
            Cursor cursor = mContentResolver.query(ChatDatabaseConst.CONTENT_CHAT_MSG_URI, new String[]{"messageId"},
                    "messageId IN("+where_messageIds+")", null, null);
            // Walks the stored ids from last to first. For each id, entries in chatMessageList
            // with an equal messageId move to updateMessageList.
            if(cursor != null && cursor.moveToLast()) {
                do {
                    String messageId = cursor.getString(0);

                    for(int i=0; i<chatMessageList.size(); i++) {
                        // 업데이트용 데이터 구분
                        if(chatMessageList.get(i).messageId.equals(messageId)) {
                            updateMessageList.add(chatMessageList.get(i));
                            chatMessageList.remove(i);
                        }
                    }
                } while (cursor.moveToPrevious());
            }
            // Closed in a separate check so that a cursor with no rows is closed too.
            if (cursor != null) {
                cursor.close();
            }

            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
            ContentProviderOperation.Builder builder;

            StringBuilder sbMessageIds = new StringBuilder();
            StringBuilder sbUpdateMessageIds = new StringBuilder();

            // new message
            for(int i=0; i<chatMessageList.size(); i++) {
                // Each remaining message is new to the table and gets a full insert, including
                // both file paths.
                ChatMessageData messageData = chatMessageList.get(i);

                // CONTENT_CHAT_MSG_URI 에 데이터 추가
                builder = ContentProviderOperation.newInsert(ChatDatabaseConst.CONTENT_CHAT_MSG_URI);
                builder.withValue("chatRoomId", messageData.chatRoomId);
                builder.withValue("sender", messageData.sender);
                builder.withValue("message", messageData.message);
                builder.withValue("messageId", messageData.messageId);
                builder.withValue("messageType", messageData.messageType);
                builder.withValue("dateTime", messageData.dateTime);
                builder.withValue("fileContentType", messageData.fileContentType);
                builder.withValue("fileThumbnailPath", messageData.fileThumbnailPath);
                builder.withValue("filePath", messageData.filePath);
                builder.withValue("transferStatus", messageData.transferStatus);
                builder.withValue("isMyMessage", messageData.isMyMessage);
                builder.withValue("readMemberList", messageData.readMemberList);
                builder.withValue("unreadMemberList", messageData.unreadMemberList);
                builder.withValue("isSendRead", messageData.isSendRead);

                operationList.add(builder.build());

                if(i != 0) sbMessageIds.append(" , ");
                sbMessageIds.append(messageData.messageId);
            }

            // update message
            for(int i=0; i<updateMessageList.size(); i++) {
                ChatMessageData messageData = updateMessageList.get(i);

                // Sets the same columns as the insert except fileThumbnailPath and filePath. Local
                // paths saved with setFilePath or setThumbnailFilePath therefore survive when a
                // stored message arrives again.
                builder = ContentProviderOperation.newUpdate(ChatDatabaseConst.CONTENT_CHAT_MSG_URI);
                builder.withValue("chatRoomId", messageData.chatRoomId);
                builder.withValue("sender", messageData.sender);
                builder.withValue("message", messageData.message);
                builder.withValue("messageId", messageData.messageId);
                builder.withValue("messageType", messageData.messageType);
                builder.withValue("dateTime", messageData.dateTime);
                builder.withValue("fileContentType", messageData.fileContentType);
                builder.withValue("transferStatus", messageData.transferStatus);
                builder.withValue("isMyMessage", messageData.isMyMessage);
                builder.withValue("readMemberList", messageData.readMemberList);
                builder.withValue("unreadMemberList", messageData.unreadMemberList);
                builder.withValue("isSendRead", messageData.isSendRead);
                // Selects the stored row by messageId, the same key the existence query matched
                // on.
                builder.withSelection("messageId=?", new String[]{messageData.messageId});

                operationList.add(builder.build());

                if(i != 0) sbUpdateMessageIds.append(" , ");
                sbUpdateMessageIds.append(messageData.messageId);
            }

            // Logs the quoted IN list together with the ids chosen for insert and for update.
            NLog.d(TAG, "addChatMessageList() MessageIds_before = "+where_messageIds.toString()+
                    ", MessageIds = "+sbMessageIds.toString()+" , updateMessageIds = "+sbUpdateMessageIds.toString());

            // ContentProviderResult 의 results 배열과 ContentProviderOperation 의 results 배열이 서로 인덱스가 1:1 매칭 됩니다.
            ContentProviderResult[] results = new ContentProviderResult[0];
            try {
                // Inserts are queued before updates. Result indexes 0 to n-1 belong to the n new
                // messages, and the rest to the updates.
                results = mContentResolver.applyBatch("com.britedor.roundee.Provider", operationList);
            } catch (RemoteException e) {
                NLog.e(TAG, "addChatMessageList() RemoteException error");
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                NLog.e(TAG, "addChatMessageList() OperationApplicationException error");
                e.printStackTrace();
            }

            // False only when an exception was caught, because the list holds at least one
            // operation whenever input was non-empty.
            return results.length > 0;

        } else {
            NLog.d(TAG, "addChatMessageList() chatMessageList userIds!!!");
            return false;
        }
    }

    public boolean chatMessageTransferStatusUpdate(String mdssageId, String status, String dateTime) {
        // Sets transferStatus and dateTime together.
        NLog.d(TAG, "chatMessageTransferStatusUpdate() mdssageId = " + mdssageId+" , status = "+status+" , dateTime = "+dateTime);
        ContentValues values = new ContentValues();
        values.put("transferStatus", status);
        values.put("dateTime", dateTime);

        // getChatMessageList and getLastChatMessage sort by dateTime, so changing it here can move
        // the message within those orders. False when no row has this messageId.
        return mContentResolver.update(ChatDatabaseConst.CONTENT_CHAT_MSG_URI, values, "messageId = ?", new String[]{mdssageId}) > 0;
    }

    public boolean deleteChatMessage(String messageId) {
        NLog.d(TAG, "deleteChatMessage() messageId = " + messageId);

        // True when at least one row with this messageId was deleted.
        int result = mContentResolver.delete(ChatDatabaseConst.CONTENT_CHAT_MSG_URI, "messageId = ?", new String[]{messageId});

        return result > 0;
    }

    /**
     * Returns one page of a room's messages, ordered oldest to newest within the page. Returns
     * null when the page is empty. limit and offset are pasted into the sort order text as given.
     */
    public List<ChatMessageData> getChatMessageList(String roomId, String limit, String offset) {
        List<ChatMessageData> list = null;

        Cursor cursor = mContentResolver.query(ChatDatabaseConst.CONTENT_CHAT_MSG_URI, null,
                "chatRoomId = ?", new String[]{roomId}, "dateTime DESC ,_id DESC LIMIT " + limit + " OFFSET " + offset);

        // The query sorts newest first, with LIMIT and OFFSET appended to the sort clause, and _id
        // breaks ties between equal dateTime values. Reading from the last row backwards reverses
        // the page. For example, limit 20 offset 0 gives the newest 20 messages listed oldest
        // first; offset 20 gives the 20 before those.
        if(cursor != null && cursor.moveToLast()) {
            list = new ArrayList<ChatMessageData>();

            // Get the column indexes
            int idx_chatRoomId          = cursor.getColumnIndex("chatRoomId");
            int idx_sender              = cursor.getColumnIndex("sender");
            int idx_message             = cursor.getColumnIndex("message");
            int idx_messageId           = cursor.getColumnIndex("messageId");
            int idx_messageType         = cursor.getColumnIndex("messageType");
            int idx_dateTime            = cursor.getColumnIndex("dateTime");
            int idx_fileContentType     = cursor.getColumnIndex("fileContentType");
            int idx_fileThumbnailPath   = cursor.getColumnIndex("fileThumbnailPath");
            int idx_filePath            = cursor.getColumnIndex("filePath");
            int idx_transferStatus      = cursor.getColumnIndex("transferStatus");
            int idx_isMyMessage         = cursor.getColumnIndex("isMyMessage");
            int idx_readMemberList      = cursor.getColumnIndex("readMemberList");
            int idx_unreadMemberList    = cursor.getColumnIndex("unreadMemberList");
            int idx_isSendRead          = cursor.getColumnIndex("isSendRead");

            do {
                String chatRoomId        = cursor.getString(idx_chatRoomId);
                String sender            = cursor.getString(idx_sender);
                String message           = cursor.getString(idx_message);
                String messageId         = cursor.getString(idx_messageId);
                String messageType       = cursor.getString(idx_messageType);
                String dateTime          = cursor.getString(idx_dateTime);
                String fileContentType   = cursor.getString(idx_fileContentType);
                String fileThumbnailPath = cursor.getString(idx_fileThumbnailPath);
                String filePath          = cursor.getString(idx_filePath);
                String transferStatus    = cursor.getString(idx_transferStatus);
                boolean isMyMessage      = cursor.getInt(idx_isMyMessage) != 0;
                String readMemberList    = cursor.getString(idx_readMemberList);
                String unreadMemberList  = cursor.getString(idx_unreadMemberList);
                boolean isSendRead       = cursor.getInt(idx_isSendRead) != 0;

                ChatMessageData chatMessageData = new ChatMessageData(chatRoomId, sender, message, messageId, messageType, dateTime,
                                                                        fileContentType, fileThumbnailPath, filePath, transferStatus, isMyMessage,
                                                                        readMemberList, unreadMemberList, isSendRead);

                list.add(chatMessageData);
            } while(cursor.moveToPrevious());

            cursor.close();
        }

        // Logs the list size, or the text null when no rows came back.
        NLog.d(TAG, "getChatMessageList() roomId = " + roomId + " , limit = " + limit + " , offset = " + offset + ", result size: "+(list == null ? "null" : list.size()));
        return list;
    }

    public boolean setFilePath(String messageId, String filePath) {
        // Overwrites filePath for every row with this messageId. addChatMessageList's update path
        // leaves this column unchanged.
        NLog.d(TAG, "setFilePath() messageId = " + messageId + " , filePath = " + filePath);
        ContentValues values = new ContentValues();
        values.put("filePath", filePath);

        return mContentResolver.update(ChatDatabaseConst.CONTENT_CHAT_MSG_URI, values, "messageId = ?", new String[]{messageId}) > 0;
    }

    public String getFilePath(String messageId) {
        NLog.d(TAG, "getFilePath() messageId = " + messageId);

        String filePath = null;

        // Reads filePath for the message. If several rows share the id, the last row's value wins;
        // returns null when none match.
        Cursor cursor = mContentResolver.query(ChatDatabaseConst.CONTENT_CHAT_MSG_URI, new String[]{"filePath"},
                "messageId = ?", new String[]{messageId}, null);

        if(cursor != null && cursor.moveToFirst()) {
            do {
                filePath = cursor.getString(0);
            } while(cursor.moveToNext());

            cursor.close();
        }

        return filePath;
    }

    public boolean setThumbnailFilePath(String messageId, String thumbnailFilePath) {
        // Overwrites fileThumbnailPath for every row with this messageId. Like filePath, the
        // update path of addChatMessageList does not reset it.
        NLog.d(TAG, "setThumbnailFilePath() messageId = " + messageId + " , thumbnailFilePath = " + thumbnailFilePath);
        ContentValues values = new ContentValues();
        values.put("fileThumbnailPath", thumbnailFilePath);

        return mContentResolver.update(ChatDatabaseConst.CONTENT_CHAT_MSG_URI, values, "messageId = ?",
                new String[]{messageId}) > 0;
    }

    public String getThumbnailFilePath(String messageId) {
        NLog.d(TAG, "getThumbnailFilePath()");
        String thumbnailFilePath = null;

        // Returns the last matching row's fileThumbnailPath, or null when the message is absent.
        Cursor cursor = mContentResolver.query(ChatDatabaseConst.CONTENT_CHAT_MSG_URI, new String[]{"fileThumbnailPath"},
                "messageId = ?", new String[]{messageId}, null);
        if(cursor != null && cursor.moveToFirst()) {
            do {
                thumbnailFilePath = cursor.getString(0);
            } while(cursor.moveToNext());

            cursor.close();
        }

        return thumbnailFilePath;
    }

    // 해당 글에 읽음 처리를 한 경우
    public boolean setSendRead(String messageId) {
        // Sets isSendRead to 1. In this class only addChatMessageList's update path writes it
        // back, using the incoming message's flag.
        ContentValues values = new ContentValues();
        values.put("isSendRead", 1);

        return mContentResolver.update(ChatDatabaseConst.CONTENT_CHAT_MSG_URI, values, "messageId = ?", new String[]{messageId}) > 0;
    }

    public boolean setReadList(String messageId, String readList) {
        // Replaces readMemberList with the whole given string; nothing is merged with the stored
        // value.
        ContentValues values = new ContentValues();
        values.put("readMemberList", readList);

        return mContentResolver.update(ChatDatabaseConst.CONTENT_CHAT_MSG_URI, values, "messageId = ?", new String[]{messageId}) > 0;
    }

    public boolean setUnreadList(String messageId, String unreadList) {
        // Replaces unreadMemberList with the whole given string. False when no row has this
        // messageId.
        NLog.d(TAG, "setUnreadList() messageId = " + messageId +", unreadList: "+unreadList);
        ContentValues values = new ContentValues();
        values.put("unreadMemberList", unreadList);

        return mContentResolver.update(ChatDatabaseConst.CONTENT_CHAT_MSG_URI, values, "messageId = ?", new String[]{messageId}) > 0;
    }

    public ChatMessageData getLastChatMessage(String roomId, List<String> messageTypes) {
        // Finds the newest message in the room whose messageType is in messageTypes. Returns null
        // when no message matches.
        NLog.d(TAG, "getLastChatMessage() roomId = " + roomId);

        ChatMessageData chatMessageData = null;

        String where_messageTypes = "";
        StringBuilder sbMessageType = new StringBuilder();

        // Types are quoted the same way as the ids in addChatMessageList. For example, text and
        // image become 'text','image'.
        if(messageTypes != null && messageTypes.size() > 0) {
            for(int i=0; i<messageTypes.size(); i++) {
                if(i != 0) sbMessageType.append(",");

                sbMessageType.append(DatabaseUtils.sqlEscapeString(String.valueOf(messageTypes.get(i))));
            }
            where_messageTypes = sbMessageType.toString();
        }

        NLog.d(TAG, "getLastChatMessage() where_messageTypes = " + where_messageTypes);

        // The quoted type list goes into the selection text, and roomId is bound as the only
        // argument. The sort clause "dateTime DESC LIMIT 1" leaves at most one row, the latest.
        Cursor cursor = mContentResolver.query(ChatDatabaseConst.CONTENT_CHAT_MSG_URI, null,
                "chatRoomId = ? AND messageType IN("+where_messageTypes+")", new String[]{roomId}, "dateTime DESC LIMIT 1");
        if(cursor != null && cursor.moveToFirst()) {
            // Get the column indexes
            int idx_chatRoomId          = cursor.getColumnIndex("chatRoomId");
            int idx_sender              = cursor.getColumnIndex("sender");
            int idx_message             = cursor.getColumnIndex("message");
            int idx_messageId           = cursor.getColumnIndex("messageId");
            int idx_messageType         = cursor.getColumnIndex("messageType");
            int idx_dateTime            = cursor.getColumnIndex("dateTime");
            int idx_fileContentType     = cursor.getColumnIndex("fileContentType");
            int idx_fileThumbnailPath   = cursor.getColumnIndex("fileThumbnailPath");
            int idx_filePath            = cursor.getColumnIndex("filePath");
            int idx_transferStatus      = cursor.getColumnIndex("transferStatus");
            int idx_isMyMessage         = cursor.getColumnIndex("isMyMessage");
            int idx_readMemberList      = cursor.getColumnIndex("readMemberList");
            int idx_unreadMemberList    = cursor.getColumnIndex("unreadMemberList");
            int idx_isSendRead          = cursor.getColumnIndex("isSendRead");

            String chatRoomId        = cursor.getString(idx_chatRoomId);
            String sender            = cursor.getString(idx_sender);
            String message           = cursor.getString(idx_message);
            String messageId         = cursor.getString(idx_messageId);
            String messageType       = cursor.getString(idx_messageType);
            String dateTime          = cursor.getString(idx_dateTime);
            String fileContentType   = cursor.getString(idx_fileContentType);
            String fileThumbnailPath = cursor.getString(idx_fileThumbnailPath);
            String filePath          = cursor.getString(idx_filePath);
            String transferStatus    = cursor.getString(idx_transferStatus);
            boolean isMyMessage      = cursor.getInt(idx_isMyMessage) != 0;
            String readMemberList    = cursor.getString(idx_readMemberList);
            String unreadMemberList  = cursor.getString(idx_unreadMemberList);
            boolean isSendRead       = cursor.getInt(idx_isSendRead) != 0;

            chatMessageData = new ChatMessageData(chatRoomId, sender, message, messageId, messageType, dateTime,
                                                     fileContentType, fileThumbnailPath, filePath, transferStatus, isMyMessage,
                                                     readMemberList, unreadMemberList, isSendRead);

            // Only one row is read, so there is no loop as in the list readers.
            cursor.close();
        }

        return chatMessageData;
    }

    public boolean setSingleChatListSequence(String chatListSeq) {
        // Writes singleChatSeq to the list-sequence row whose _id is 1.
        NLog.d(TAG, "setSingleChatListSequence() chatListSeq = " + chatListSeq);
        ContentValues values = new ContentValues();
        values.put("singleChatSeq", chatListSeq);

        // The selection is the literal _id = 1, so no arguments are passed.
        int result = mContentResolver.update(ChatDatabaseConst.CONTENT_CHAT_LIST_URI, values, "_id = 1", null);

        // 채팅 리스트 seq테이블의 정보가 없는 경우 insert 요청
        if(result == 0) {
            // If the update touched no row, inserts a row holding only singleChatSeq. A non-null
            // Uri counts as one affected row.
            Uri uri = mContentResolver.insert(ChatDatabaseConst.CONTENT_CHAT_LIST_URI, values);
            result = uri != null ? 1 : 0;
        }

        // True when either the update or the fallback insert succeeded.
        return result > 0;
    }

    public String getSingleChatListSequence() {
        NLog.d(TAG, "getSingleChatSequence()");
        String listSeq = null;

        // Reads singleChatSeq from every row with no selection, keeping the last row's value.
        // Returns null when the table is empty.
        Cursor cursor = mContentResolver.query(ChatDatabaseConst.CONTENT_CHAT_LIST_URI, new String[]{"singleChatSeq"},
                null, null, null);
        if(cursor != null && cursor.moveToFirst()) {
            do {
                listSeq = cursor.getString(0);
            } while(cursor.moveToNext());

            cursor.close();
        }

        return listSeq;
    }

    public boolean setGroupChatListSequence(String chatListSeq) {
        // Uses the same update-then-insert on _id = 1 as setSingleChatListSequence, but writes
        // groupChatSeq. Both setters target that row, and each update changes only its own column.
        NLog.d(TAG, "setGroupChatListSequence() chatListSeq = " + chatListSeq);
        ContentValues values = new ContentValues();
        values.put("groupChatSeq", chatListSeq);

        int result = mContentResolver.update(ChatDatabaseConst.CONTENT_CHAT_LIST_URI, values, "_id = 1", null);

        // 채팅 리스트 seq테이블의 정보가 없는 경우 insert 요청
        if(result == 0) {
            // Fallback insert when no row has _id 1. It carries only groupChatSeq; any other
            // columns of the new row come from the provider.
            Uri uri = mContentResolver.insert(ChatDatabaseConst.CONTENT_CHAT_LIST_URI, values);
            result = uri != null ? 1 : 0;
        }

        return result > 0;
    }

    public String getGroupChatListSequence() {
        NLog.d(TAG, "getGroupChatSequence()");
        String listSeq = null;

        // Reads groupChatSeq from every row and keeps the last value. Returns null when no
        // list-sequence row exists.
        Cursor cursor = mContentResolver.query(ChatDatabaseConst.CONTENT_CHAT_LIST_URI, new String[]{"groupChatSeq"},
                null, null, null);
        if(cursor != null && cursor.moveToFirst()) {
            do {
                listSeq = cursor.getString(0);
            } while(cursor.moveToNext());

            cursor.close();
        }

        return listSeq;
    }

}
