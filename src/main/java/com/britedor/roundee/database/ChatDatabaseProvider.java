/*
 * Serves the chat SQLite database through the Android ContentProvider interface. Each query,
 * insert, update and delete call matches the URI with ChatDatabaseConst.sUriMatcher and runs on
 * the one table that matches. An unmatched URI gets a null result or a count of 0. All calls share
 * the writable database opened in onCreate. applyBatch runs a list of operations inside one
 * transaction on that same database.
 */
package com.britedor.roundee.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.britedor.nxerfmc.util.NLog;

import java.util.ArrayList;

public class ChatDatabaseProvider extends ContentProvider {
	
	private static final String TAG = "ChatProvider";
	
	private ChatDatabaseHelper databaseOpenHelper = null;
	/**
	 * Opened once in onCreate and reused by every call for the life of the provider.
	 */
	private SQLiteDatabase db = null;
	
	@Override
	public boolean onCreate() {
		NLog.d(TAG, "onCreate.");
		databaseOpenHelper = new ChatDatabaseHelper(getContext());
		// Opening the database here is what first runs the helper's onCreate or onUpgrade.
		db = databaseOpenHelper.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		// The selection, arguments and sort order are passed through to SQLite unchanged. An
		// unmatched URI falls to default and returns a null cursor.
		switch(ChatDatabaseConst.sUriMatcher.match(uri)) {
		case ChatDatabaseConst.CHAT_ROOM :
			cursor = db.query(ChatDatabaseConst.TABLE_CHAT_ROOM, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case ChatDatabaseConst.CHAT_LIST_MEMBER :
			cursor = db.query(ChatDatabaseConst.TABLE_CHAT_LIST_MEMBER, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case ChatDatabaseConst.CHAT_MSG :
			cursor = db.query(ChatDatabaseConst.TABLE_CHAT_MSG, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case ChatDatabaseConst.CHAT_LIST :
			cursor = db.query(ChatDatabaseConst.TABLE_CHAT_LIST, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		default :
			break;
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Returns null for every URI, so no MIME type is reported.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri noteUri = null;
		long result = 0;
		
		switch(ChatDatabaseConst.sUriMatcher.match(uri)) {
		case ChatDatabaseConst.CHAT_ROOM :
			result = db.insert(ChatDatabaseConst.TABLE_CHAT_ROOM, null, values);
			if(result > 0) {
				noteUri = ContentUris.withAppendedId(ChatDatabaseConst.CONTENT_CHAT_ROOM_URI, result);
			}
			break;
		case ChatDatabaseConst.CHAT_LIST_MEMBER :
			result = db.insert(ChatDatabaseConst.TABLE_CHAT_LIST_MEMBER, null, values);
			if(result > 0) {
				noteUri = ContentUris.withAppendedId(ChatDatabaseConst.CONTENT_CHAT_LIST_MEMBER_URI, result);
			}
			break;
		case ChatDatabaseConst.CHAT_MSG :
			result = db.insert(ChatDatabaseConst.TABLE_CHAT_MSG, null, values);
			if(result > 0) {
				noteUri = ContentUris.withAppendedId(ChatDatabaseConst.CONTENT_CHAT_MSG_URI, result);
			}
			break;
		case ChatDatabaseConst.CHAT_LIST :
			result = db.insert(ChatDatabaseConst.TABLE_CHAT_LIST, null, values);
			if(result > 0) {
				noteUri = ContentUris.withAppendedId(ChatDatabaseConst.CONTENT_CHAT_LIST_URI, result);
			}
			break;
		default :
			break;
		}
		
		return noteUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int deleteCount = 0;
		switch(ChatDatabaseConst.sUriMatcher.match(uri)) {
		case ChatDatabaseConst.CHAT_ROOM :
			deleteCount = db.delete(ChatDatabaseConst.TABLE_CHAT_ROOM, selection, selectionArgs);
			break;
		case ChatDatabaseConst.CHAT_LIST_MEMBER :
			deleteCount = db.delete(ChatDatabaseConst.TABLE_CHAT_LIST_MEMBER, selection, selectionArgs);
			break;
		case ChatDatabaseConst.CHAT_MSG :
			deleteCount = db.delete(ChatDatabaseConst.TABLE_CHAT_MSG, selection, selectionArgs);
			break;
		// chat_list rows cannot be deleted through this provider. This case returns 0.
		case ChatDatabaseConst.CHAT_LIST :
			break;
		default :
			break;
		}
		return deleteCount;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int updateCount = 0;
		switch(ChatDatabaseConst.sUriMatcher.match(uri)) {
		case ChatDatabaseConst.CHAT_ROOM :
			updateCount = db.update(ChatDatabaseConst.TABLE_CHAT_ROOM, values, selection, selectionArgs);
			break;
		// chat_list_member rows cannot be updated through this provider. This case returns 0.
		case ChatDatabaseConst.CHAT_LIST_MEMBER :
			break;
		case ChatDatabaseConst.CHAT_MSG :
			updateCount = db.update(ChatDatabaseConst.TABLE_CHAT_MSG, values, selection, selectionArgs);
			break;
		case ChatDatabaseConst.CHAT_LIST :
			updateCount = db.update(ChatDatabaseConst.TABLE_CHAT_LIST, values, selection, selectionArgs);
			break;
		default :
			break;
		}
		return updateCount;
	}
	
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		// All operations share one transaction. If any apply call throws, setTransactionSuccessful
		// is skipped and endTransaction rolls back every earlier operation.
		db.beginTransaction();
		try {
			final int numOperations = operations.size();
			final ContentProviderResult[] results = new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++)
			{
				// Each operation calls back into this provider's insert, update or delete. The
				// results array lets later operations reference values from earlier ones.
				results[i] = operations.get(i).apply(this, results, i);
			}
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}
}
