/*
 * Serves two SQLite tables in one database through a content provider: a small table pairing a
 * foreign id with a date, and a wider table of call and message log rows. A static UriMatcher
 * turns each incoming URI into a code. query, insert, update and delete each switch on that code
 * to pick the table and, for item URIs, add an equality filter built from a path segment ahead of
 * any caller selection. The database helper made in onCreate is the only shared state. Every write
 * calls notifyChange on the request URI, and each query cursor watches that same URI, so observers
 * refresh after changes.
 */
package com.britedor.nxerfmc.contacts.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.text.TextUtils;

import com.britedor.nxerfmc.util.NLog;

import java.util.HashMap;

public class CallLogProvider extends ContentProvider {

	/**
	 * Creates both tables when the database file is first opened; onUpgrade drops and recreates
	 * them, so stored rows do not survive a change of DATABASE_VERSION.
	 */
	private class OpenHelper extends SQLiteOpenHelper {
		private static final String DATABASE_CALLs_CREATE = 
		"create table calllogs("
			+ "_id integer primary key autoincrement,"
			+ "_fid integer,"
			+ "_date integer"
		+ ");";
		
		private static final String DATABASE_OEMCALLs_CREATE =
		"CREATE TABLE oem_calllogs (" +
			"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"oemid INTEGER," +
			"number TEXT," +
			"date INTEGER," +
			"duration INTEGER," +
			"type INTEGER," +
			"new INTEGER," +
			"name TEXT," +
			"numbertype INTEGER," +
			"numberlabel TEXT," +
			"fmccalltype INTEGER NOT NULL DEFAULT 0," +
			"logtype INTEGER NOT NULL DEFAULT 0," +
			"chat TEXT" +
		");" +
		"CREATE INDEX [ind_call_logs] ON [oem_calllogs] ([number], [type]);";

		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CALLs_CREATE);
			db.execSQL(DATABASE_OEMCALLs_CREATE);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Both drops run before onCreate so the recreate never hits an existing table.
			db.execSQL("DROP TABLE IF EXISTS calllogs");
			db.execSQL("DROP TABLE IF EXISTS oem_calllogs");
			onCreate(db);
		}
	}
	
	/**
	 * Contract for the calllogs table; the IDX_ constants are cursor positions that hold for a
	 * projection of _id, _fid and _date in that order, which is also the table's own column order.
	 */
	public static class FMCCallLogColumns implements BaseColumns {
		public static final String TABLE = "calllogs";
		/**
		 * Resolves to the provider root plus "calllogs", which the matcher maps to FMC_CALL_LOGS.
		 */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(CallLogProvider.CONTENT_URI, TABLE);
		
		public final static String ID = "_id";
		public final static String FID = "_fid";
		public final static String DATE = "_date";
		
		public static final int IDX_ID = 0;
		public static final int IDX_FID = 1;
		public static final int IDX_DATE = 2;
	}

	/**
	 * Contract for the oem_calllogs table plus type codes stored in its columns; the IDX_
	 * constants follow the order ID, OEMID, DATE, TYPE, NEW, DURATION, FMCCALLTYPE, CACHED_NAME,
	 * ... rather than the table's column order, so they only fit a projection listed in that
	 * order.
	 */
	public static class FMCOEMCallLogs implements BaseColumns {
		public static final int LG_SMS_OUTGOING_TYPE = 813;
		public static final int LG_SMS_INCOMING_TYPE = 814;
		
		public static final String TABLE = "oem_calllogs";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(CallLogProvider.CONTENT_URI, TABLE);
		/**
		 * AUTHORITY_FOR_BIZ is a compile-time constant, so it is inlined here regardless of class
		 * initialization order; this authority is not registered in mUriMatcher.
		 */
		public static final Uri BIZ_CONTENT_URI = Uri.parse("content://" + AUTHORITY_FOR_BIZ + "/");
		
		public static final String ID = "_id";
		public static final String OEMID = "oemid";
		public static final String NUMBER = "number";
		public static final String DATE = "date";
		public static final String DURATION = "duration";
		public static final String TYPE = "type";
		public static final String NEW = "new";
		public static final String CACHED_NAME = "name";
		public static final String CACHED_NUMBER_TYPE = "numbertype";
		public static final String CACHED_NUMBER_LABEL = "numberlabel";
		public static final String FMCCALLTYPE = "fmccalltype"; 
		public static final String LOGTYPE = "logtype"; 
		public static final String CHAT = "chat";
		
		/**
		 * Newest rows first.
		 */
		public final static String DEFAULT_SORT_ORDER = DATE + " DESC";
		public final static String SORT_BY_OEMID = OEMID + " DESC";
		public final static String FMC_CALL_LOG_FOR_QDIALER = "quickdialer";
		/**
		 * Resolves to oem_calllogs/quickdialer; because "#" only matches digits, this reaches
		 * FMC_QDIALER_LOG rather than OEM_CALL_LOG_FID.
		 */
		public final static Uri CONTENT_URI_FOR_QDIALER = Uri.withAppendedPath(CONTENT_URI, FMC_CALL_LOG_FOR_QDIALER);
		
		public static final int IDX_ID = 0;
		public static final int IDX_OEMID = 1;
		public static final int IDX_DATE = 2;
		public static final int IDX_TYPE = 3;
		public static final int IDX_NEW = 4;
		public static final int IDX_DURATION = 5;
		public static final int IDX_FMCCALLTYPE = 6;
		public static final int IDX_CACHED_NAME = 7;
		public static final int IDX_CACHED_NUMBER_TYPE = 8;
		public static final int IDX_CACHED_NUMBER_LABEL = 9;
		
		public static final int LIMIT_LOG_COUNT = 500;
		
		public static final int OEM_CALL_TYPE = 0;
		public static final int OEM_MMS_TYPE = 200;
		public static final int OEM_SMS_TYPE = 300;
		
		public static final int FMCCALLTYPE_VOICECALL = 0;
		public static final int FMCCALLTYPE_OTHERCALL = 1;

		/* Outgoing, Incoming, Missed conventional call log type */
		public static final int OUTGOING_TYPE = 2;
		public static final int INCOMING_TYPE = 1;
		public static final int MISSED_TYPE = 3;
		/* Rejected types */
		public static final int REJECTED_TYPE = 4;
		public static final int SHV_E205S_REJECTED_TYPE = 5;
		/* Rejected type for LG model */
		public static final int LG_REJECTED_TYPE = 10;

		/**
		 * Message codes: received is 13 and sent is 14.
		 */
		public static final int MSSAGE_TYPE_BASE = 13;
		public static final int MESSAGE_RECEIVED_TYPE = MSSAGE_TYPE_BASE;
		public static final int MESSAGE_SENDED_TYPE = MESSAGE_RECEIVED_TYPE + 1;

		public static final int CALLTYPE_CHAT = 11;
		public static final int FMC_CALL_TYPE = 0x1;
		/**
		 * The VoIP codes work out to receive 1, send 2, missed 3 and reject 4, the same numbers as
		 * INCOMING_TYPE, OUTGOING_TYPE, MISSED_TYPE and REJECTED_TYPE, so a value alone does not
		 * say which set it belongs to.
		 */
		public static final int CALLTYPE_VOIP_BASE = FMC_CALL_TYPE;
		public static final int CALLTYPE_VOIP_RECEIVE = CALLTYPE_VOIP_BASE;
		public static final int CALLTYPE_VOIP_SENDTO = CALLTYPE_VOIP_RECEIVE+1;
		public static final int CALLTYPE_VOIP_MISSED = CALLTYPE_VOIP_SENDTO+1;
		public static final int CALLTYPE_VOIP_REJECT = CALLTYPE_VOIP_MISSED+1; 
	}

	private static final String AUTHORITY = "com.britedor.nxerfmc.contacts.calls";
	private static final String AUTHORITY_FOR_BIZ = "com.britedor.nxerfmc.biz.contacts.calls";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/");
	/**
	 * Both OEM aliases point at the platform's CallLog.Calls.CONTENT_URI.
	 */
	public static final Uri LG_OEM_CONNTENT_URI = android.provider.CallLog.Calls.CONTENT_URI;
	public static final Uri PANTECT_OEM_CONNTENT_URI = android.provider.CallLog.Calls.CONTENT_URI;
	public static final Uri OEM_VOIP_CONTENT_URI = Uri.parse("content://logs/voip");
	public static final Uri OEM_CONTENT_URI = Uri.parse("content://logs/call");
	public static final Uri OEM_CONTENT_DEL_URI = Uri.parse("content://logs/call/del");
	private static final String DATABASE_NAME = "fmc_call_log.db";
	/**
	 * Raising this number makes OpenHelper.onUpgrade wipe both tables on the next open.
	 */
	private static final int DATABASE_VERSION = 3;

	private static final UriMatcher mUriMatcher;
	private static final int FMC_CALL_LOGS = 0;
	private static final int FMC_CALL_LOG_ID = 1;
	private static final int OEM_CALL_LOGS = 2;
	private static final int OEM_CALL_LOG_FID = 3;
	private static final int OEM_CALL_LOG_ID = 4;
	private static final int FMC_QDIALER_LOG = 5;

	private static final HashMap<String, String> sFMCLogProjectionMap;
	private static final HashMap<String, String> sFMCOEMLogProjectionMap;

	private OpenHelper mDBHelper;
	
	static {
		// Unregistered URIs match to NO_MATCH (-1), which no switch below has a case for.
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI(AUTHORITY, "calllogs", FMC_CALL_LOGS);
		mUriMatcher.addURI(AUTHORITY, "calllogs/#", FMC_CALL_LOG_ID);
		mUriMatcher.addURI(AUTHORITY, "oem_calllogs", OEM_CALL_LOGS);
		// For oem_calllogs/5 the path segments are [oem_calllogs, 5], so the id is segment 1.
		mUriMatcher.addURI(AUTHORITY, "oem_calllogs/#", OEM_CALL_LOG_FID);
		// For oem_calllogs/_id/5 the segments are [oem_calllogs, _id, 5], so the row id is segment
		// 2.
		mUriMatcher.addURI(AUTHORITY, "oem_calllogs/_id/#", OEM_CALL_LOG_ID);
		mUriMatcher.addURI(AUTHORITY, "oem_calllogs/quickdialer", FMC_QDIALER_LOG);
		
		// Identity maps: SQLiteQueryBuilder uses them to resolve requested columns, and a null
		// projection expands to the map's values.
		sFMCLogProjectionMap = new HashMap<String, String>();
		sFMCLogProjectionMap.put(FMCCallLogColumns.ID, FMCCallLogColumns.ID);
		sFMCLogProjectionMap.put(FMCCallLogColumns.FID, FMCCallLogColumns.FID);
		sFMCLogProjectionMap.put(FMCCallLogColumns.DATE, FMCCallLogColumns.DATE);
		
		sFMCOEMLogProjectionMap = new HashMap<String, String>();
		sFMCOEMLogProjectionMap.put(FMCOEMCallLogs.ID, FMCOEMCallLogs.ID);
		sFMCOEMLogProjectionMap.put(FMCOEMCallLogs.OEMID, FMCOEMCallLogs.OEMID);
		sFMCOEMLogProjectionMap.put(FMCOEMCallLogs.NUMBER, FMCOEMCallLogs.NUMBER);
		sFMCOEMLogProjectionMap.put(FMCOEMCallLogs.DATE, FMCOEMCallLogs.DATE);
		sFMCOEMLogProjectionMap.put(FMCOEMCallLogs.TYPE, FMCOEMCallLogs.TYPE);
		sFMCOEMLogProjectionMap.put(FMCOEMCallLogs.DURATION, FMCOEMCallLogs.DURATION);
		sFMCOEMLogProjectionMap.put(FMCOEMCallLogs.CACHED_NAME, FMCOEMCallLogs.CACHED_NAME);
		sFMCOEMLogProjectionMap.put(FMCOEMCallLogs.CACHED_NUMBER_TYPE, FMCOEMCallLogs.CACHED_NUMBER_TYPE);
		sFMCOEMLogProjectionMap.put(FMCOEMCallLogs.CACHED_NUMBER_LABEL, FMCOEMCallLogs.CACHED_NUMBER_LABEL);
		sFMCOEMLogProjectionMap.put(FMCOEMCallLogs.FMCCALLTYPE, FMCOEMCallLogs.FMCCALLTYPE);
		sFMCOEMLogProjectionMap.put(FMCOEMCallLogs.LOGTYPE, FMCOEMCallLogs.LOGTYPE);
		sFMCOEMLogProjectionMap.put(FMCOEMCallLogs.CHAT, FMCOEMCallLogs.CHAT);
	}

	@Override
	public boolean onCreate() {
		// The helper opens no file here; tables are created on the first getReadableDatabase or
		// getWritableDatabase call.
		mDBHelper = new OpenHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION);
		// A constructor never yields null, so this is always true.
		return mDBHelper != null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// Each case sets the table and projection map; item cases also add a WHERE term that the
		// builder ANDs with the caller's selection.
		switch (mUriMatcher.match(uri)) {
		case FMC_CALL_LOGS:
			qb.setTables(FMCCallLogColumns.TABLE);
			qb.setProjectionMap(sFMCLogProjectionMap);
			break;
		case FMC_CALL_LOG_ID:
			qb.setTables(FMCCallLogColumns.TABLE);
			qb.setProjectionMap(sFMCLogProjectionMap);
			// Filters on _fid, not _id: calllogs/7 selects rows whose _fid is 7.
			qb.appendWhere(FMCCallLogColumns.FID + "=" + uri.getPathSegments().get(1));
			break;
		case OEM_CALL_LOGS:
			qb.setTables(FMCOEMCallLogs.TABLE);
			qb.setProjectionMap(sFMCOEMLogProjectionMap);
			break;
		case OEM_CALL_LOG_FID: 
			qb.setTables(FMCOEMCallLogs.TABLE);
			qb.setProjectionMap(sFMCOEMLogProjectionMap);
			// Filters on oemid: oem_calllogs/5 selects rows whose oemid is 5.
			qb.appendWhere(FMCOEMCallLogs.OEMID + "=" + uri.getPathSegments().get(1));
			break;
		case OEM_CALL_LOG_ID:
			qb.setTables(FMCOEMCallLogs.TABLE);
			qb.setProjectionMap(sFMCOEMLogProjectionMap);
			qb.appendWhere(FMCOEMCallLogs.ID + "=" + uri.getPathSegments().get(2));
			break;
		case FMC_QDIALER_LOG:
			qb.setTables(FMCOEMCallLogs.TABLE);
			// DISTINCT drops duplicate rows over whatever columns the caller projects.
			qb.setDistinct(true);
			qb.setProjectionMap(sFMCOEMLogProjectionMap);
			break;
		}

		// Get the database and run the query
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		// No GROUP BY or HAVING; a null sortOrder leaves row order to SQLite.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

		// Tell the cursor what uri to watch, so it knows when its source data
		// changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		String s;
		switch (mUriMatcher.match(uri)) {
		case FMC_CALL_LOGS:
			s = "vnd.android.cursor.dir/vnd.fmc.contacts.fmccalls";
			break;
		case FMC_CALL_LOG_ID:
			s = "vnd.android.cursor.item/vnd.fmc.contacts.fmccalls";
			break;
		case OEM_CALL_LOGS:
			s = "vnd.android.cursor.dir/vnd.fmc.contacts.oemcalls";
			break;
		case OEM_CALL_LOG_FID:
			s = "vnd.android.cursor.item/vnd.fmc.contacts.oemcalls";
			break;
		case OEM_CALL_LOG_ID:
			s = "vnd.android.cursor.item/vnd.fmc.contacts.oemcalls.id";
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		return s;
	}

	
	@Override
	public Uri insert(Uri uri, ContentValues values) {

		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		long rowID = 0;
		Uri return_uri;

		switch (mUriMatcher.match(uri)) {
		case FMC_CALL_LOGS:
			rowID = db.insert(FMCCallLogColumns.TABLE, null, values);
			return_uri = ContentUris.withAppendedId(FMCCallLogColumns.CONTENT_URI, rowID);
			break;
		case OEM_CALL_LOGS:
			// A thrown SQLException is logged and leaves rowID at 0, so the call still ends in the
			// SQLException below.
			try {
				rowID = db.insert(FMCOEMCallLogs.TABLE, null, values);
			}
			catch(SQLException e) {
				NLog.e(e);
			}
			// The new row's _id is appended, e.g. row 12 gives oem_calllogs/12.
			return_uri = ContentUris.withAppendedId(FMCOEMCallLogs.CONTENT_URI,rowID);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		// db.insert returns -1 on failure and the catch leaves 0, so only a real row id passes
		// this check.
		if (rowID > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
			return return_uri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		int count;
		
		switch (mUriMatcher.match(uri)) {
		case FMC_CALL_LOGS:
			count = db.delete(FMCCallLogColumns.TABLE, selection, selectionArgs);
			break;
			
		case FMC_CALL_LOG_ID:
			String noteId = uri.getPathSegments().get(1);
			count = db.delete(FMCCallLogColumns.TABLE, 
					FMCCallLogColumns.FID + "=" + noteId
					+ (!TextUtils.isEmpty(selection) ? ""
							+ " AND (" + selection + ')' : ""), selectionArgs);
			break;
			
		case OEM_CALL_LOGS:
			count = db.delete(FMCOEMCallLogs.TABLE, selection, selectionArgs);
			break;

		case OEM_CALL_LOG_FID:
			String noteOemId = uri.getPathSegments().get(1);
			count = db.delete(FMCOEMCallLogs.TABLE,
				FMCOEMCallLogs.OEMID + "=" + noteOemId
				+ (!TextUtils.isEmpty(selection) ? ""
					+ " AND (" + selection + ')' : ""), selectionArgs);
			break;
			
		case OEM_CALL_LOG_ID:
			String mdlId = uri.getPathSegments().get(2);
			count = db.delete(FMCOEMCallLogs.TABLE, FMCOEMCallLogs.ID + "=" + mdlId
					+ (!TextUtils.isEmpty(selection) ? ""
							+ " AND (" + selection + ')' : ""), selectionArgs);
			break;
			
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		// Notifies even when nothing was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		int count;
		
		switch (mUriMatcher.match(uri)) {
		case FMC_CALL_LOGS:
			count = db.update(FMCCallLogColumns.TABLE, values, selection, selectionArgs);
			break;
			
		case FMC_CALL_LOG_ID: {
			String noteId = uri.getPathSegments().get(1);
			count = db.update(FMCCallLogColumns.TABLE, values,
					FMCCallLogColumns.FID + "=" + noteId
					+ (!TextUtils.isEmpty(selection) ? ""
							+ " AND (" + selection + ')' : ""), selectionArgs);
			break;
		}
		
		case OEM_CALL_LOGS:
			count = db.update(FMCOEMCallLogs.TABLE, values, selection,
					selectionArgs);
			break;
		case OEM_CALL_LOG_FID: {
			String noteOemId = uri.getPathSegments().get(1);
			count = db.update(FMCOEMCallLogs.TABLE, values,
				FMCOEMCallLogs.OEMID + "=" + noteOemId
						+ (!TextUtils.isEmpty(selection) ? ""
								+ " AND (" + selection + ')' : ""),
								selectionArgs);
			break;
		}
		case OEM_CALL_LOG_ID: {
			// The row id comes from the third segment, as in query and delete.
			String logId = uri.getPathSegments().get(2);
			count = db.update(FMCOEMCallLogs.TABLE, values,
					FMCOEMCallLogs.ID + "=" + logId
						+ (!TextUtils.isEmpty(selection) ? ""
								+ " AND (" + selection + ')' : ""),
								selectionArgs);
			break;
		}
		
		default:
			// The quickdialer URI also lands here, so it is read-only.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Like delete, this notifies even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
