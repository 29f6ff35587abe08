/*
 * Stores organisation data in five separate SQLite files (groups, buddies, search results,
 * settings, favourites) and exposes them through one Android ContentProvider. Each file has its
 * own SQLiteOpenHelper and a long-lived SQLiteDatabase handle held in a field. onCreate opens all
 * five handles for writing. query, insert, update and delete then pick a handle by matching the
 * URI against ORGMatcher. The JSON helpers turn server objects into search rows by way of insert
 * and update. The public fetch, count and delete helpers use the same handle fields directly, so
 * the matching database must already be open before they are called.
 */
package com.britedor.nxerfmc.network;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.britedor.nxerfmc.util.NLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance owns every helper and handle. The per-table open methods close and replace the
 * handle fields, so a Cursor taken from an older handle belongs to a database that may already be
 * closed.
 */
public class ORGNetDBAdapter extends ContentProvider {

	/**
	 * Integer row index present in every table. fetchMaxIdx, fetchMinIdx, fetchRecent and
	 * deleteRecent select on it, and it is separate from the text "id" column.
	 */
	public static final String IDX = "_id";

	/**
	 * Text identifier copied from the JSON objects. updateSearchData uses it together with the
	 * header flag to find the row to update.
	 */
	public static final String _ID = "id";
	public static final String _NAME = "name";

	// org Group variable
	public static final String GROUP_PID = "pid";
	public static final String GROUP_DESC = "desc";

	// buddy variable
	public static final String BUDDY_URL = "url";
	public static final String BUDDY_LNAME = "lname";
	public static final String BUDDY_FNAME = "fname";
	public static final String BUDDY_EXT = "ext";
	public static final String BUDDY_CELL = "cell";
	public static final String BUDDY_POS = "pos";
	public static final String BUDDY_POSVALUE = "posvalue";
	public static final String BUDDY_EMAIL = "email";
	public static final String BUDDY_GID = "gid";
	public static final String BUDDY_PRIOR = "prior";
	public static final String BUDDY_ALARMCNT = "alarmcount";
	public static final String BUDDY_ALARMREGDATE = "alarmregdate";
	public static final String BUDDY_ALARMREGTYPE = "alarmregtype";
	public static final String BUDDY_ALARMDATE = "alarmdate";
	public static final String BUDDY_ALARMTIME = "alarmtime";
	public static final String BUDDY_PHONE = "phonenumber";
	public static final String BUDDY_UC_ID = "uc_id";
	public static final String BUDDY_FAVORITE = "favorite";

	/**
	 * OrgBuddy Info Presence
	 */
	public static final String BUDDY_PRESENCE = "presense";

	// search variable
	public static final String SEARCH_HEADER = "header";

	// setting variable
	public static final String SETTING_AUTH = "auth";
	public static final String SETTING_PWD = "pwd";
	public static final String SETTING_NUMBER = "number";
	public static final String SETTING_ORGIP = "orgIp";
	public static final String SETTING_IP = "ip";
	public static final String SETTING_PORT = "port";
	public static final String SETTING_DOMAIN = "domain";
	public static final String SETTING_PHONE_NUMBER = "phoneNumber";
	public static final String SETTING_WAS_AUTH = "wasAuth";
	public static final String SETTING_WAS_AUTH_RESULT = "wasAuthResult";

	/**
	 * These values tell insertSearchData and updateSearchData which column list to copy from the
	 * JSON object and which header flag to store.
	 */
	public static final int OPT_GRP = 1;
	public static final int OPT_BUDDY = 2;

	/**
	 * Accepted by openSelectedDB. A value outside 1..5 matches no case and reopens nothing.
	 */
	public static final int TYPE_OPENDB_GROUP = 1;
	public static final int TYPE_OPENDB_BUDDY = 2;
	public static final int TYPE_OPENDB_SEARCH = 3;
	public static final int TYPE_OPENDB_SETTING = 4;
	public static final int TYPE_OPENDB_FAVORITE = 5;

	/**
	 * Each table lives in its own database file, so each table needs its own helper, handle, open
	 * and close methods.
	 */
	public static final String GROUP_DATABASE_NAME = "orggroup.db";
	public static final String GROUP_DATABASE_TABLE = "orggroup";

	public static final String BUDDY_DATABASE_NAME = "orgbuddy.db";
	public static final String BUDDY_DATABASE_TABLE = "orgbuddy";

	public static final String SEARCH_DATABASE_NAME = "orgsearch.db";
	public static final String SEARCH_DATABASE_TABLE = "orgsearch";
	/**
	 * Stored in the search table's header column. "Y" marks a row built from group JSON and "N" a
	 * row built from buddy JSON.
	 */
	private static final String SEARCH_HEADER_Y = "Y";
	private static final String SEARCH_HEADER_N = "N";

	public static final String SEARCH_GID = "sgid";

	public static final String SETTING_DATABASE_NAME = "orgsetting.db";
	public static final String SETTING_DATABASE_TABLE = "orgsetting";

	public static final String FAVORITE_DATABASE_NAME = "orgfavorite.db";
	public static final String FAVORITE_DATABASE_TABLE = "orgfavorite";

	/**
	 * Database version
	 */
	public static final int DB_VERSION = 8;

	/**
	 * Element 0 is _id. The search helpers loop from index 1, so every later name must also be a
	 * key in the incoming JSON object.
	 */
	public static final String[] GROUP_COLUMN = { "_id", "id", "pid", "name",
			"desc" };

	/**
	 * Used as the projection by fetchAll and fetchRecent, and as the JSON key list for buddy
	 * search rows. It holds 21 names, _id included.
	 */
	public static final String[] BUDDY_COLUMN = { "_id", "id", "name", "url",
			"lname", "fname", "ext", "cell", "pos", "posvalue", "email", "gid",
			"prior", "alarmcount", "alarmregdate", "alarmregtype", "alarmdate",
			"alarmtime", "phonenumber", "uc_id", "favorite" };

	/**
	 * Combines the group and buddy columns with header, sgid and presence, so one search table can
	 * hold either kind of row. A group row leaves the buddy-only columns null, and a buddy row
	 * leaves the group-only ones null.
	 */
	public static final String[] SEARCH_COLUMN = { "_id", "id", "pid", "name",
			"desc", "url", "lname", "fname", "ext", "cell", "pos", "posvalue",
			"email", "gid", "prior", "alarmcount", "alarmregdate",
			"alarmregtype", "alarmdate", "alarmtime", "phonenumber", "uc_id", "favorite", "header", SEARCH_GID, BUDDY_PRESENCE };

	/**
	 * Lists the first eight setting columns. The created table also has the three extra columns
	 * listed in SETTING_COLUMN_EXT.
	 */
	public static final String[] SETTING_COLUMN = { IDX, SETTING_AUTH, SETTING_PWD, SETTING_NUMBER, SETTING_ORGIP, SETTING_IP, SETTING_PORT, SETTING_DOMAIN };

	public static final String[] SETTING_COLUMN_EXT = { IDX, SETTING_AUTH, SETTING_PWD, SETTING_NUMBER, SETTING_ORGIP,
											SETTING_IP, SETTING_PORT, SETTING_DOMAIN, SETTING_PHONE_NUMBER, SETTING_WAS_AUTH, SETTING_WAS_AUTH_RESULT };

	public static final String[] FAVORITE_COLUMN = { IDX, _ID };

	/**
	 * database create group
	 */
	public static final String GROUP_DATABASE_CREATE = "create table "
			+ GROUP_DATABASE_TABLE + " (" + IDX + " INTEGER, "
			+ _ID + " TEXT, " + GROUP_PID + " TEXT, "
			+ _NAME + " TEXT, " + GROUP_DESC + " TEXT);";

	/**
	 * database create buddy
	 */
	public static final String BUDDY_DATABASE_CREATE = "create table "
			+ BUDDY_DATABASE_TABLE + " (" + IDX + " INTEGER, "
			+ _ID + " TEXT, " + _NAME + " TEXT, " + BUDDY_URL
			+ " TEXT, " + BUDDY_LNAME + " TEXT, " + BUDDY_FNAME
			+ " TEXT, " + BUDDY_EXT + " TEXT, " + BUDDY_CELL + " TEXT, "
			+ BUDDY_POS + " TEXT, " + BUDDY_POSVALUE + " INTEGER, "
			+ BUDDY_EMAIL + " TEXT, " + BUDDY_GID + " TEXT, " + BUDDY_PRIOR
			+ " TEXT, " + BUDDY_ALARMCNT + " TEXT, " + BUDDY_ALARMREGDATE
			+ " TEXT, " + BUDDY_ALARMREGTYPE + " TEXT, " + BUDDY_ALARMDATE
			+ " TEXT, " + BUDDY_ALARMTIME + " TEXT, " + BUDDY_PHONE
			+ " TEXT, " + BUDDY_UC_ID + " TEXT, " + BUDDY_FAVORITE + " TEXT"
			+ ");";

	/**
	 * Every key that the search helpers put into ContentValues must be a column here. Otherwise
	 * SQLiteDatabase.insert does not store the row.
	 */
	public static final String SEARCH_DATABASE_CREATE = "create table "
			+ SEARCH_DATABASE_TABLE + " (" + IDX + " INTEGER, " + _ID
			+ " TEXT, " + GROUP_PID + " TEXT, " + _NAME
			+ " TEXT, " + GROUP_DESC + " TEXT, " + BUDDY_URL
			+ " TEXT, " + BUDDY_LNAME + " TEXT, " + BUDDY_FNAME
			+ " TEXT, " + BUDDY_EXT + " TEXT, " + BUDDY_CELL
			+ " TEXT, " + BUDDY_POS + " TEXT, " + BUDDY_POSVALUE
			+ " INTEGER, " + BUDDY_EMAIL + " TEXT, " + BUDDY_GID
			+ " TEXT, " + BUDDY_PRIOR + " TEXT, " + BUDDY_ALARMCNT
			+ " TEXT, " + BUDDY_ALARMREGDATE + " TEXT, "
			+ BUDDY_ALARMREGTYPE + " TEXT, " + BUDDY_ALARMDATE + " TEXT, "
			+ BUDDY_ALARMTIME + " TEXT, " + BUDDY_PHONE + " TEXT, "
			+ BUDDY_UC_ID + " TEXT, " + BUDDY_FAVORITE
			+ " TEXT, " + SEARCH_HEADER + " TEXT, " + SEARCH_GID + " TEXT, " + BUDDY_PRESENCE + " TEXT" + ");";

	/**
	 * query and update only ever touch the row whose _id is 1, so the table acts as a single
	 * settings record.
	 */
	public static final String SETTING_DATABASE_CREATE = "create table "
			+ SETTING_DATABASE_TABLE + " (" + IDX + " INTEGER, "
			+ SETTING_AUTH + " TEXT, " + SETTING_PWD + " TEXT, "
			+ SETTING_NUMBER + " TEXT, " + SETTING_ORGIP + " TEXT, "
			+ SETTING_IP + " TEXT, " + SETTING_PORT + " TEXT, "
			+ SETTING_DOMAIN + " TEXT, "
			+ SETTING_PHONE_NUMBER + " TEXT, "
			+ SETTING_WAS_AUTH + " TEXT, "
			+ SETTING_WAS_AUTH_RESULT + " TEXT "
			+ ");";

	public static final String FAVORITE_DATABASE_CREATE = "create table "
			+ FAVORITE_DATABASE_TABLE + " (" + IDX + " INTEGER, "
			+ _ID + " TEXT);";

	/**
	 * The table name is appended to this prefix. IF EXISTS makes the drop harmless when the table
	 * is missing, so a drop followed by a create always ends with an empty table.
	 */
	public static final String DB_TABLE_DELETE = "DROP TABLE IF EXISTS ";

	public static final Uri ORGNET_GROUP_URI = Uri
			.parse("content://com.britedor.orgnetwork/org");
	public static final Uri ORGNET_BUDDY_URI = Uri
			.parse("content://com.britedor.orgnetwork/buddy");
	public static final Uri ORGNET_SEARCH_URI = Uri
			.parse("content://com.britedor.orgnetwork/search");
	public static final Uri ORGNET_SETTING_URI = Uri
			.parse("content://com.britedor.orgnetwork/setting");
	public static final Uri ORGNET_FAVORITE_URI = Uri
			.parse("content://com.britedor.orgnetwork/favorite");
	/**
	 * These three URIs are only acted on by query. There they begin, mark successful, or end a
	 * transaction on the buddy database, and the cursor returned is null.
	 */
	public static final Uri BEGIN_TRANSACTION_URI = Uri
			.parse("content://com.britedor.orgnetwork/BEGIN");
	public static final Uri TRANSACTION_SUCCESS_URI = Uri
			.parse("content://com.britedor.orgnetwork/SUCCESS");
	public static final Uri END_TRANSACTION_URI = Uri
			.parse("content://com.britedor.orgnetwork/END");

	/**
	 * Codes returned by ORGMatcher. The even codes belong to the "/#" forms, which only getType
	 * distinguishes.
	 */
	static final int ORG_GROUP = 1;
	static final int ORG_GROUP_ID = 2;
	static final int ORG_BUDDY = 3;
	static final int ORG_BUDDY_ID = 4;
	static final int ORG_SEARCH = 5;
	static final int ORG_SEARCH_ID = 6;
	static final int ORG_SETTING = 7;
	static final int ORG_SETTING_ID = 8;
	static final int ORG_FAVORITE = 9;
	static final int ORG_FAVORITE_ID = 10;
	static final int ORG_BEGIN_TRANSACTION = 11;
	static final int ORG_TRANSACTION_SUCCESS = 12;
	static final int ORG_END_TRANSACTION = 13;

	/**
	 * Built with NO_MATCH as the root code, so an unknown URI matches -1 and every branch in the
	 * CRUD methods is skipped.
	 */
	static final UriMatcher ORGMatcher;
	static {
		// "#" matches one numeric path segment, so ".../buddy/5" gives ORG_BUDDY_ID rather than
		// ORG_BUDDY.
		ORGMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		ORGMatcher.addURI("com.britedor.orgnetwork", "org", ORG_GROUP);
		ORGMatcher.addURI("com.britedor.orgnetwork", "org/#", ORG_GROUP_ID);
		ORGMatcher.addURI("com.britedor.orgnetwork", "buddy", ORG_BUDDY);
		ORGMatcher.addURI("com.britedor.orgnetwork", "buddy/#", ORG_BUDDY_ID);
		ORGMatcher.addURI("com.britedor.orgnetwork", "search", ORG_SEARCH);
		ORGMatcher.addURI("com.britedor.orgnetwork", "search/#", ORG_SEARCH_ID);
		ORGMatcher.addURI("com.britedor.orgnetwork", "setting", ORG_SETTING);
		ORGMatcher.addURI("com.britedor.orgnetwork", "setting/#", ORG_SETTING_ID);
		ORGMatcher.addURI("com.britedor.orgnetwork", "favorite", ORG_FAVORITE);
		ORGMatcher.addURI("com.britedor.orgnetwork", "favorite/#", ORG_FAVORITE_ID);
		ORGMatcher.addURI("com.britedor.orgnetwork", "BEGIN",
				ORG_BEGIN_TRANSACTION);
		ORGMatcher.addURI("com.britedor.orgnetwork", "SUCCESS",
				ORG_TRANSACTION_SUCCESS);
		ORGMatcher.addURI("com.britedor.orgnetwork", "END", ORG_END_TRANSACTION);
	}

	/**
	 * Application Context
	 */
	private Context mContext;

	/**
	 * Group DB sqlite library
	 * 
	 * @see SQLiteDatabase
	 */
	SQLiteDatabase mSQLGroupDB;

	/**
	 * Group Database Helper
	 * 
	 * @see SQLiteOpenHelper
	 */
	private ORGGroupDBHelper groupDB;

	/**
	 * Group Database helper library
	 * 
	 * @see SQLiteOpenHelper
	 */
	private class ORGGroupDBHelper extends SQLiteOpenHelper {

		/**
		 * Constructor
		 * 
		 * @param context
		 */
		public ORGGroupDBHelper(Context context) {
			// All five helpers pass the same DB_VERSION. Raising it upgrades every file the next
			// time that file is opened.
			super(context, GROUP_DATABASE_NAME, null, DB_VERSION);
		}

		/**
		 * Table Create
		 * 
		 * @see SQLiteOpenHelper#onCreate(SQLiteDatabase)
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Database Create
			db.execSQL(GROUP_DATABASE_CREATE);
		}

		/**
		 * onUpgrade
		 * 
		 * @see SQLiteOpenHelper#onUpgrade(SQLiteDatabase, int, int)
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade from any older version drops the table and recreates it empty, so stored
			// group rows are discarded.
			db.execSQL(DB_TABLE_DELETE + GROUP_DATABASE_TABLE);
			onCreate(db);
		}
	}

	/**
	 * Open Group Database
	 * 
	 * @throws SQLException
	 */
	public void openGroupDB() throws SQLException {
		// Reopens the group database for writing whether or not it is already open. Callers run
		// this before any method that reads mSQLGroupDB.
		try {
			// The helper is kept across reopens. Closing it also closes the database it cached,
			// and the first call creates it.
			if (groupDB != null) {
				groupDB.close();
			} else {
				groupDB = new ORGGroupDBHelper(mContext);
			}

			// The handle field is closed separately, covering a handle that is still open but was
			// not returned by the current helper.
			if (mSQLGroupDB != null && mSQLGroupDB.isOpen() == true)
				mSQLGroupDB.close();

			// The first call creates the file and runs onCreate, or runs onUpgrade when the stored
			// version is lower than DB_VERSION.
			mSQLGroupDB = groupDB.getWritableDatabase();
		} catch (Exception ex) {
			// Exceptions are logged and not rethrown, so the declared SQLException never reaches
			// callers. mSQLGroupDB may then be left closed or null.
			NLog.e(ex);
		}
	}

	/**
	 * Open Group Database for readonly
	 * 
	 * @throws SQLException
	 */
	public void openReadOnlyGroupDB() throws SQLException {
		// Same reopen sequence as openGroupDB. getReadableDatabase normally returns a writable
		// database and only falls back to read-only when it cannot be opened for writing.
		try {
			if (groupDB != null) {
				groupDB.close();
			} else {
				groupDB = new ORGGroupDBHelper(mContext);
			}

			if (mSQLGroupDB != null && mSQLGroupDB.isOpen() == true)
				mSQLGroupDB.close();

			mSQLGroupDB = groupDB.getReadableDatabase();
		} catch (Exception ex) {
			NLog.e(ex);
		}
	}

	/**
	 * Group Database close
	 */
	public void closeGroupDB() {
		// Both fields are set to null, so the next open builds a new helper. Until then, any
		// method using mSQLGroupDB fails with a NullPointerException.
		if (mSQLGroupDB != null && mSQLGroupDB.isOpen() == true) {
			mSQLGroupDB.close();
			mSQLGroupDB = null;
		}
		if (groupDB != null) {
			groupDB.close();
			groupDB = null;
		}
	}

	/**
	 * Group Database Count
	 */
	public int getGroupDBCount() {
		// Counts rows by fetching the whole table into a cursor. It requires mSQLGroupDB to be
		// open.
		Cursor cursor = mSQLGroupDB.query(GROUP_DATABASE_TABLE, null, null,
				null, null, null, null);
		int result = cursor.getCount();
		cursor.close();
		return result;
	}

	/************************** Buddy Database begin **********************************/
	private ORGBuddyDBHelper buddyDB;

	/**
	 * Buddy Database SQL library
	 */
	SQLiteDatabase mSQLBuddyDB;

	/**
	 * Buddy Database helper library
	 * 
	 * @see SQLiteOpenHelper
	 */
	private class ORGBuddyDBHelper extends SQLiteOpenHelper {

		/**
		 * Constructor
		 * 
		 * @param context
		 */
		public ORGBuddyDBHelper(Context context) {
			super(context, BUDDY_DATABASE_NAME, null, DB_VERSION);
		}

		/**
		 * Table Create
		 * 
		 * @see SQLiteOpenHelper#onCreate(SQLiteDatabase)
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Database Create
			db.execSQL(BUDDY_DATABASE_CREATE);
		}

		/**
		 * onUpgrade
		 * 
		 * @see SQLiteOpenHelper#onUpgrade(SQLiteDatabase, int, int)
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Like the group helper, an upgrade discards all buddy rows.
			db.execSQL(DB_TABLE_DELETE + BUDDY_DATABASE_TABLE);
			onCreate(db);
		}
	}

	/**
	 * Open Buddy Database
	 * 
	 * @throws SQLException
	 */
	public void openBuddyDB() throws SQLException {
		// Same close-and-reopen sequence as openGroupDB, applied to the buddy file and
		// mSQLBuddyDB.
		try {
			if (buddyDB != null) {
				buddyDB.close();
			} else {
				buddyDB = new ORGBuddyDBHelper(mContext);
			}

			if (mSQLBuddyDB != null && mSQLBuddyDB.isOpen() == true)
				mSQLBuddyDB.close();

			mSQLBuddyDB = buddyDB.getWritableDatabase();
		} catch (Exception ex) {
			NLog.e(ex);
		}
	}

	/**
	 * Open Buddy Database for Readonly
	 * 
	 * @throws SQLException
	 */
	public void openReadOnlyBuddyDB() throws SQLException {
		try {
			if (buddyDB != null) {
				buddyDB.close();
			} else {
				buddyDB = new ORGBuddyDBHelper(mContext);
			}

			if (mSQLBuddyDB != null && mSQLBuddyDB.isOpen() == true)
				mSQLBuddyDB.close();

			mSQLBuddyDB = buddyDB.getReadableDatabase();
		} catch (Exception ex) {
			NLog.e(ex);
		}
	}

	/**
	 * Buddy DataBasae close
	 */
	public void closeBuddyDB() {
		// After this, mSQLBuddyDB is null, and the buddy transaction URIs in query fail until the
		// database is reopened.
		if (mSQLBuddyDB != null && mSQLBuddyDB.isOpen() == true) {
			mSQLBuddyDB.close();
			mSQLBuddyDB = null;
		}
		if (buddyDB != null) {
			buddyDB.close();
			buddyDB = null;
		}
	}

	/**
	 * Buddy DataBase count
	 * 
	 * @return number of buddy rows
	 */
	public int getBuddyDBCount() {
		// Reads every buddy row only to count it. mSQLBuddyDB must be open.
		Cursor cursor = mSQLBuddyDB.query(BUDDY_DATABASE_TABLE, null, null,
				null, null, null, null);
		int result = cursor.getCount();
		cursor.close();
		return result;
	}

	/************************** Buddy Database end ************************************/

	private ORGSearchDBHelper searchDB;

	/**
	 * Search Database library
	 */
	SQLiteDatabase mSQLSearchDB;

	/**
	 * Search DatabaseHelper library
	 * 
	 * @see SQLiteOpenHelper
	 */
	private class ORGSearchDBHelper extends SQLiteOpenHelper {

		/**
		 * Constructor
		 * 
		 * @param context
		 */
		public ORGSearchDBHelper(Context context) {
			super(context, SEARCH_DATABASE_NAME, null, DB_VERSION);
		}

		/**
		 * Table Create
		 * 
		 * @see SQLiteOpenHelper#onCreate(SQLiteDatabase)
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Database Create
			db.execSQL(SEARCH_DATABASE_CREATE);
		}

		/**
		 * onUpgrade
		 * 
		 * @see SQLiteOpenHelper#onUpgrade(SQLiteDatabase, int, int)
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL(DB_TABLE_DELETE + SEARCH_DATABASE_TABLE);
			onCreate(db);
		}

	}

	/**
	 * Open Search Database
	 * 
	 * @throws SQLException
	 */
	public void openSearchDB() throws SQLException {
		// Same sequence as openGroupDB, with debug logging at each step.
		NLog.d("openSearchDB <");

		try {
			if (searchDB != null) {
				searchDB.close();
				NLog.d("searchDB.close()");
			} else {
				searchDB = new ORGSearchDBHelper(mContext);
				NLog.d("searchDB = new ORGSearchDBHelper");
			}

			if (mSQLSearchDB != null && mSQLSearchDB.isOpen() == true) {
				mSQLSearchDB.close();
				NLog.d("mSQLSearchDB.close()");
			}

			mSQLSearchDB = searchDB.getWritableDatabase();
		} catch (Exception ex) {
			// Unlike the other open methods, this one logs only the exception message at debug
			// level.
			NLog.d("openSearchDB Exception: " + ex.getLocalizedMessage());
		}
		NLog.d("openSearchDB >");
	}

	/**
	 * Open Search Database for Readonly
	 * 
	 * @throws SQLException
	 */
	public void openReadOnlySearchDB() throws SQLException {
		// Read-only variant of openSearchDB, with the same swallowed exceptions.
		try {
			if (searchDB != null) {
				searchDB.close();
			} else {
				searchDB = new ORGSearchDBHelper(mContext);
			}

			if (mSQLSearchDB != null && mSQLSearchDB.isOpen() == true)
				mSQLSearchDB.close();

			mSQLSearchDB = searchDB.getReadableDatabase();
		} catch (Exception ex) {
			NLog.e(ex);
		}
	}

	/**
	 * Search Database close
	 */
	public void closeSearchDB() {
		NLog.d("closeSearchDB <");
		if (mSQLSearchDB != null && mSQLSearchDB.isOpen() == true) {
			mSQLSearchDB.close();
			mSQLSearchDB = null;
			NLog.d("mSQLSearchDB close");
		}
		if (searchDB != null) {
			searchDB.close();
			searchDB = null;
			NLog.d("searchDB close");
		}
		NLog.d("closeSearchDB >");
	}

	/**
	 * Search Database count
	 * 
	 * @return number of search rows
	 */
	public int getSearchDBCount() {
		// Counts search rows through the current mSQLSearchDB, which must be open.
		Cursor cursor = mSQLSearchDB.query(SEARCH_DATABASE_TABLE, null, null,
				null, null, null, null);
		int result = cursor.getCount();
		cursor.close();
		return result;
	}

	/**
	 * Parses result as a JSON array and inserts each element in turn, with no transaction around
	 * the loop. A JSONException on element n propagates after elements 0..n-1 have already been
	 * stored.
	 */
	public boolean insertSearchData(String result, int option)
			throws JSONException {
		JSONArray jArray = new JSONArray(result);
		int cnt = jArray.length();
		for (int ii = 0; ii < cnt; ii++) {
			JSONObject jObject = jArray.getJSONObject(ii);
			insertSearchData(jObject, option);
		}
		return false;
	}

	/**
	 * Builds one search row from a group or buddy JSON object and stores it through the provider's
	 * own insert.
	 */
	public void insertSearchData(JSONObject j, int option) throws JSONException {

		ContentValues initialValues = new ContentValues();
		int idx = 0;
		// fetchMaxIdx sends any table name other than buddy or favorite to mSQLGroupDB, so the new
		// _id is one more than the highest group _id. For example, a highest group _id of 7 gives
		// 8. On an empty table the NULL maximum reads as 0, giving 1.
		idx = fetchMaxIdx(GROUP_DATABASE_TABLE) + 1;
		initialValues.put(IDX, idx);
		// An option other than OPT_GRP or OPT_BUDDY leaves only _id in the values, so a row with
		// no id and no header is inserted.
		if (option == OPT_GRP) {
			// getString throws JSONException for a missing key, which aborts the method before
			// anything is inserted.
			for (int ii = 1; ii < GROUP_COLUMN.length; ii++) {
				initialValues.put(GROUP_COLUMN[ii],
						j.getString(GROUP_COLUMN[ii]));
			}
			initialValues.put(SEARCH_HEADER, SEARCH_HEADER_Y);
		} else if (option == OPT_BUDDY) {
			for (int ii = 1; ii < BUDDY_COLUMN.length; ii++) {
				initialValues.put(BUDDY_COLUMN[ii],
						j.getString(BUDDY_COLUMN[ii]));
			}
			initialValues.put(SEARCH_HEADER, SEARCH_HEADER_N);

		}
		// Goes through insert with the search URI, which writes into mSQLSearchDB.
		insert(ORGNET_SEARCH_URI, initialValues);

	}

	/**
	 * Builds the same values as insertSearchData, including a new _id, so the matched row's _id is
	 * replaced by the group maximum plus one.
	 */
	public void updateSearchData(JSONObject j, int option) throws JSONException {

		ContentValues initialValues = new ContentValues();
		int idx = 0;
		idx = fetchMaxIdx(GROUP_DATABASE_TABLE) + 1;
		initialValues.put(IDX, idx);
		if (option == OPT_GRP) {
			for (int ii = 1; ii < GROUP_COLUMN.length; ii++) {
				initialValues.put(GROUP_COLUMN[ii],
						j.getString(GROUP_COLUMN[ii]));
			}
			initialValues.put(SEARCH_HEADER, SEARCH_HEADER_Y);
		} else if (option == OPT_BUDDY) {
			for (int ii = 1; ii < BUDDY_COLUMN.length; ii++) {
				initialValues.put(BUDDY_COLUMN[ii],
						j.getString(BUDDY_COLUMN[ii]));
			}
			initialValues.put(SEARCH_HEADER, SEARCH_HEADER_N);

		}

		// Matching on both id and header keeps a group and a buddy that share an id apart. For
		// example, OPT_BUDDY with id "A12" only updates rows where id='A12' AND header='N'.
		update(ORGNET_SEARCH_URI, initialValues, _ID + "=? AND " + SEARCH_HEADER + "=?",
				new String[] { j.getString(_ID), option == OPT_GRP ? SEARCH_HEADER_Y : SEARCH_HEADER_N });

	}

	/**
	 * Drop and recreate the buddy, group, search and setting tables
	 */
	public void deleteALLDBTable() {
		// Drops and recreates the buddy, group, search and setting tables through their open
		// handles, and leaves favourites untouched. All four handles must be open, or the first
		// null one throws partway through.
		String create = null;
		mSQLBuddyDB.execSQL(DB_TABLE_DELETE + BUDDY_DATABASE_TABLE);
		create = BUDDY_DATABASE_CREATE.toString();
		mSQLBuddyDB.execSQL(create);

		mSQLGroupDB.execSQL(DB_TABLE_DELETE + GROUP_DATABASE_TABLE);
		create = GROUP_DATABASE_CREATE.toString();
		mSQLGroupDB.execSQL(create);

		mSQLSearchDB.execSQL(DB_TABLE_DELETE + SEARCH_DATABASE_TABLE);
		create = SEARCH_DATABASE_CREATE.toString();
		mSQLSearchDB.execSQL(create);

		mSQLSettingDB.execSQL(DB_TABLE_DELETE + SETTING_DATABASE_TABLE);
		create = SETTING_DATABASE_CREATE.toString();
		mSQLSettingDB.execSQL(create);
	}

	/************************* Setting Database START **********************************/

	/**
	 * Setting SQL library
	 */
	SQLiteDatabase mSQLSettingDB;

	/**
	 * Setting Database helper library
	 * 
	 * @see SQLiteOpenHelper
	 */
	private ORGSettingDBHelper settingDB;
	/**
	 * Helper for the settings file. Its upgrade, like the others except favourites, drops the
	 * table and recreates it empty.
	 */
	private class ORGSettingDBHelper extends SQLiteOpenHelper {
		public ORGSettingDBHelper(Context context) {
			super(context, SETTING_DATABASE_NAME, null, DB_VERSION);
		}

		/**
		 * Table Create
		 * 
		 * @see SQLiteOpenHelper#onCreate(SQLiteDatabase)
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Database Create
			db.execSQL(SETTING_DATABASE_CREATE);
		}

		/**
		 * onUpgrade
		 * 
		 * @see SQLiteOpenHelper#onUpgrade(SQLiteDatabase, int, int)
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL(DB_TABLE_DELETE + SETTING_DATABASE_TABLE);
			onCreate(db);
		}
	}

	/**
	 * Open Setting Database
	 * 
	 * @throws SQLException
	 */
	public void openSettingDB() throws SQLException {
		// Same close-and-reopen sequence as openGroupDB, for the setting file and mSQLSettingDB.
		try {
			if (settingDB != null) {
				settingDB.close();
			} else {
				settingDB = new ORGSettingDBHelper(mContext);
			}

			if (mSQLSettingDB != null && mSQLSettingDB.isOpen() == true)
				mSQLSettingDB.close();

			mSQLSettingDB = settingDB.getWritableDatabase();
		} catch (Exception ex) {
			NLog.e(ex);
		}
	}

	/**
	 * Open Setting Database for Readonly
	 * 
	 * @throws SQLException
	 */
	public void openReadOnlySettingDB() throws SQLException {
		try {
			if (settingDB != null) {
				settingDB.close();
			} else {
				settingDB = new ORGSettingDBHelper(mContext);
			}

			if (mSQLSettingDB != null && mSQLSettingDB.isOpen() == true)
				mSQLSettingDB.close();

			mSQLSettingDB = settingDB.getReadableDatabase();
		} catch (Exception ex) {
			NLog.e(ex);
		}
	}

	/**
	 * Setting Database close
	 */
	public void closeSettingDB() {
		// Clears both setting fields. query and update on the setting URI need a fresh open
		// afterwards.
		if (mSQLSettingDB != null && mSQLSettingDB.isOpen() == true) {
			mSQLSettingDB.close();
			mSQLSettingDB = null;
		}
		if (settingDB != null) {
			settingDB.close();
			settingDB = null;
		}
	}

	/************************** Setting Database END ***********************************/

	/************************* Favorite Database START **********************************/
	/**
	 * Favorite SQL library
	 */
	SQLiteDatabase mSQLFavoriteDB;

	/**
	 * Favorite Database helper library
	 * 
	 * @see SQLiteOpenHelper
	 */
	private ORGFavoriteDBHelper favoriteDB;

	/**
	 * The helper's onUpgrade does nothing, so raising DB_VERSION keeps both the schema and the
	 * rows of the favourite file.
	 */
	private class ORGFavoriteDBHelper extends SQLiteOpenHelper {

		/**
		 * Constructor
		 * 
		 * @param context
		 */
		public ORGFavoriteDBHelper(Context context) {
			super(context, FAVORITE_DATABASE_NAME, null, DB_VERSION);
		}

		/**
		 * Table Create
		 * 
		 * @see SQLiteOpenHelper#onCreate(SQLiteDatabase)
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Database Create
			db.execSQL(FAVORITE_DATABASE_CREATE);
		}

		/**
		 * onUpgrade
		 * 
		 * @see SQLiteOpenHelper#onUpgrade(SQLiteDatabase, int, int)
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Open Favorite Database
	 * 
	 * @throws SQLException
	 */
	public void openFavoriteDB() throws SQLException {
		// Same close-and-reopen sequence as openGroupDB, for the favourite file and
		// mSQLFavoriteDB.
		try {
			if (favoriteDB != null) {
				favoriteDB.close();
			} else {
				favoriteDB = new ORGFavoriteDBHelper(mContext);
			}

			if (mSQLFavoriteDB != null && mSQLFavoriteDB.isOpen() == true)
				mSQLFavoriteDB.close();

			mSQLFavoriteDB = favoriteDB.getWritableDatabase();
		} catch (Exception ex) {
			NLog.e(ex);
		}
	}

	/**
	 * Open Favorite Database for Readonly
	 * 
	 * @throws SQLException
	 */
	public void openReadOnlyFavoriteDB() throws SQLException {
		try {
			if (favoriteDB != null) {
				favoriteDB.close();
			} else {
				favoriteDB = new ORGFavoriteDBHelper(mContext);
			}

			if (mSQLFavoriteDB != null && mSQLFavoriteDB.isOpen() == true)
				mSQLFavoriteDB.close();

			mSQLFavoriteDB = favoriteDB.getReadableDatabase();
		} catch (Exception ex) {
			NLog.e(ex);
		}
	}

	/**
	 * Favorite Database close
	 */
	public void closeFavoriteDB() {
		// Clears both favourite fields, after which the favourite branches of the CRUD methods
		// cannot run until the database is reopened.
		if (mSQLFavoriteDB != null && mSQLFavoriteDB.isOpen() == true) {
			mSQLFavoriteDB.close();
			mSQLFavoriteDB = null;
		}
		if (favoriteDB != null) {
			favoriteDB.close();
			favoriteDB = null;
		}
	}

	/************************** Favorite Database END ***********************************/
	/**
	 * Database open
	 */
	public void openDBAll() {
		// Each open method catches its own exceptions, so a failure in one file does not stop the
		// later ones from opening.
		openGroupDB();
		openBuddyDB();
		openSearchDB();
		openSettingDB();
		openFavoriteDB();
	}

	/**
	 * Reopen the database of the given TYPE_OPENDB_* type
	 */
	public void openSelectedDB(int type) {
		// Unlike the other open methods, this one holds the provider's monitor. That is the same
		// lock taken by the search branch of query, so a search reopen cannot run while that query
		// is in progress.
		NLog.d("openSelectedDB < type: " + type);
		synchronized (this) {
			switch (type) {
			case TYPE_OPENDB_GROUP: {
				openGroupDB();
				break;
			}
			case TYPE_OPENDB_BUDDY: {
				openBuddyDB();
				break;
			}
			case TYPE_OPENDB_SEARCH: {
				openSearchDB();
				break;
			}
			case TYPE_OPENDB_SETTING: {
				openSettingDB();
				break;
			}
			case TYPE_OPENDB_FAVORITE: {
				openFavoriteDB();
				break;
			}
			}
		}
		NLog.d("openSelectedDB>");
	}

	/**
	 * All Database open for Readonly
	 */
	public void openReadOnlyDBAll() {
		// Opens each of the five files with getReadableDatabase, in the same order as openDBAll.
		openReadOnlyGroupDB();
		openReadOnlyBuddyDB();
		openReadOnlySearchDB();
		openReadOnlySettingDB();
		openReadOnlyFavoriteDB();
	}

	/**
	 * DB close
	 */
	public void closeDBAll() {
		// Closes all five files. Every handle field is null afterwards.
		closeGroupDB();
		closeBuddyDB();
		closeSearchDB();
		closeSettingDB();
		closeFavoriteDB();
	}

	/**
	 * Getting Max Idx of a table
	 * 
	 * @return maximum _id, or -1 when no cursor is returned
	 */
	public int fetchMaxIdx(String table) {
		// Only the buddy and favourite names have their own handle. Every other name, the search
		// table included, is queried on mSQLGroupDB.
		Cursor cur = null;
		if (table.equals(BUDDY_DATABASE_TABLE) == true) {
			cur = mSQLBuddyDB.rawQuery("select max(_id) as _id from " + table, null);
		} else if (table.equals(FAVORITE_DATABASE_TABLE) == true) {
			cur = mSQLFavoriteDB.rawQuery("select max(_id) as _id from " + table,
					null);
			if (cur != null) {
				cur.getCount();
			}
		} else {
			cur = mSQLGroupDB.rawQuery("select max(_id) as _id from " + table, null);
		}

		// No row leaves 0. On an empty table the single NULL row also reads as 0. Only a null
		// cursor produces -1.
		int result = 0;
		if (cur != null) {
			if (cur.moveToFirst()) {
				result = cur.getInt(cur.getColumnIndex(IDX));
			}
			cur.close();
		} else {
			result = -1;
		}

		return result;
	}

	/**
	 * Getting minimum Idx of a table
	 * 
	 * @return minimum _id, or -1 when no cursor is returned
	 */
	public int fetchMinIdx(String table) {

		// Any name other than buddy, group or favourite leaves cur null and returns -1 without
		// running a query.
		Cursor cur = null;
		if (table.equals(BUDDY_DATABASE_TABLE) == true) {
			cur = mSQLBuddyDB.rawQuery("select min(_id) as _id from " + table, null);
		} else if (table.equals(GROUP_DATABASE_TABLE) == true) {
			cur = mSQLGroupDB.rawQuery("select min(_id) as _id from " + table, null);
		} else if (table.equals(FAVORITE_DATABASE_TABLE) == true) {
			cur = mSQLFavoriteDB.rawQuery("select min(_id) as _id from " + table,
					null);
		}

		int result = 0;
		if (cur != null) {
			if (cur.moveToFirst()) {
				result = cur.getInt(cur.getColumnIndex(IDX));
			}
			cur.close();
		} else {
			result = -1;
		}

		return result;
	}

	/**
	 * Delete the row with the given _id
	 * 
	 * @param rowId
	 * @param table
	 */
	public void deleteRecent(int rowId, String table) {
		// rowId is written into the where clause as a number. Every name except the buddy table is
		// deleted through mSQLGroupDB.
		if (table.equals(BUDDY_DATABASE_TABLE) == true) {
			mSQLBuddyDB.delete(table, IDX + "=" + rowId, null);
		} else {
			mSQLGroupDB.delete(table, IDX + "=" + rowId, null);
		}

	}

	/**
	 * Fetch all rows of a table
	 * 
	 * @return Cursor
	 */
	public Cursor fetchAll(String table) {

		// Buddy and search rows are sorted by posvalue, then by name. For example, posvalue 1
		// "Lee" comes before posvalue 2 "Ahn". An unknown name or a query exception returns null,
		// and the caller must close any cursor it receives.
		try {
			if (table.equals(BUDDY_DATABASE_TABLE) == true) {
				return mSQLBuddyDB.query(table, BUDDY_COLUMN, null, null, null, null, BUDDY_POSVALUE + " ASC, "
										 + _NAME + " ASC");
			} else if (table.equals(GROUP_DATABASE_TABLE) == true) {
				return mSQLGroupDB.query(table, GROUP_COLUMN, null, null, null, null, _NAME + " ASC");
			} else if (table.equals(FAVORITE_DATABASE_TABLE) == true) {
				return mSQLFavoriteDB.query(table, FAVORITE_COLUMN, null, null, null, null, null);
			} else if (table.equals(SEARCH_DATABASE_TABLE) == true) {
				return mSQLSearchDB.query(table, SEARCH_COLUMN, null, null, null, null, BUDDY_POSVALUE + " ASC, "
					+ _NAME + " ASC");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Getting Cursor
	 * 
	 * @param rowId
	 * @return Cursor
	 * @throws SQLException
	 */
	public Cursor fetchRecent(String table, long rowId) throws SQLException {
		// Runs a DISTINCT query for the row with the given _id. moveToFirst positions the cursor
		// so the caller can read it at once, and it stays empty when no row matches. Non-buddy
		// names are read with GROUP_COLUMN on the group handle.
		Cursor cur = null;
		if (table.equals(BUDDY_DATABASE_TABLE) == true) {
			cur = mSQLBuddyDB.query(true, table, BUDDY_COLUMN, IDX + "=" + rowId, null, null, null, null, null);
		} else {
			cur = mSQLGroupDB.query(true, table, GROUP_COLUMN, IDX + "=" + rowId, null, null, null, null, null);
		}

		if (cur != null) {
			cur.moveToFirst();
		}
		return cur;
	}

	/**
	 * Select Fetch
	 * 
	 * @param sql where clause
	 * @return Cursor
	 */
	public Cursor fetchSelect(String table, String sql) {
		// sql is inserted verbatim as the WHERE clause, and the results are ordered by _id. Every
		// name except the buddy table goes to mSQLGroupDB.
		if (table.equals(BUDDY_DATABASE_TABLE) == true) {
			return mSQLBuddyDB.rawQuery("select * from " + table + " where "
					+ sql + " order by " + IDX + " ", null);
		} else {
			return mSQLGroupDB.rawQuery("select * from " + table + " where "
					+ sql + " order by " + IDX + " ", null);
		}
	}

	/**
	 * With a selection, the group, buddy, search and setting branches delete the matching rows and
	 * return the count. These branches pass null for arguments, so the selection must contain
	 * literal values. A null selection drops and recreates the table instead, and control then
	 * falls through to the end.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		if (ORGMatcher.match(uri) == ORG_GROUP) {
			if (selection != null) {
				return mSQLGroupDB.delete(GROUP_DATABASE_TABLE, selection, null);
			} else {
				mSQLGroupDB.execSQL(DB_TABLE_DELETE + GROUP_DATABASE_TABLE);
				mSQLGroupDB.execSQL(GROUP_DATABASE_CREATE);
			}
		}
		if (ORGMatcher.match(uri) == ORG_BUDDY) {
			if (selection != null) {
				return mSQLBuddyDB.delete(BUDDY_DATABASE_TABLE, selection, null);
			} else {
				mSQLBuddyDB.execSQL(DB_TABLE_DELETE + BUDDY_DATABASE_TABLE);
				mSQLBuddyDB.execSQL(BUDDY_DATABASE_CREATE);
			}
		}
		if (ORGMatcher.match(uri) == ORG_SEARCH) {
			if (selection != null) {
				return mSQLSearchDB
						.delete(SEARCH_DATABASE_TABLE, selection, null);
			} else {
				mSQLSearchDB.execSQL(DB_TABLE_DELETE + SEARCH_DATABASE_TABLE);
				mSQLSearchDB.execSQL(SEARCH_DATABASE_CREATE);
			}
		}
		if (ORGMatcher.match(uri) == ORG_SETTING) {
			if (selection != null) {
				return mSQLSettingDB.delete(SETTING_DATABASE_TABLE, selection, null);
			} else {
				mSQLSettingDB.execSQL(DB_TABLE_DELETE + SETTING_DATABASE_TABLE);
				mSQLSettingDB.execSQL(SETTING_DATABASE_CREATE);
			}
		}
		if (ORGMatcher.match(uri) == ORG_FAVORITE) {
			// Favourite rows are removed by running a delete statement through rawQuery with
			// selectionArgs bound. The method returns the row count of the resulting cursor.
			Cursor cur = mSQLFavoriteDB.rawQuery("delete from "
					+ FAVORITE_DATABASE_TABLE + " where " + selection, selectionArgs);
			if (cur != null) {
				int count = cur.getCount();
				cur.close();
				return count;
			}

		}

		// Reached for unmatched URIs and after any table rebuild.
		return -1;
	}

	@Override
	public String getType(Uri uri) {
		// Gives a MIME string for each matched code. Unmatched URIs, including the transaction
		// ones, give null.
		switch (ORGMatcher.match(uri)) {
		case ORG_GROUP:
			return "vnd.android.cursor.item/vnd.nable.org";
		case ORG_GROUP_ID:
			return "vnd.android.cursor.dir/vnd.nable.org";
		case ORG_BUDDY:
			return "vnd.android.cursor.item/vnd.nable.buddy";
		case ORG_BUDDY_ID:
			return "vnd.android.cursor.dir/vnd.nable.buddy";
		case ORG_SEARCH:
			return "vnd.android.cursor.item/vnd.nable.search";
		case ORG_SEARCH_ID:
			return "vnd.android.cursor.dir/vnd.nable.search";
		case ORG_SETTING:
			return "vnd.android.cursor.item/vnd.nable.setting";
		case ORG_SETTING_ID:
			return "vnd.android.cursor.dir/vnd.nable.setting";
		case ORG_FAVORITE:
			return "vnd.android.cursor.item/vnd.nable.favorite";
		case ORG_FAVORITE_ID:
			return "vnd.android.cursor.dir/vnd.nable.favorite";
		default:
			return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		// Writes values into the table chosen by the URI. The row id returned by
		// SQLiteDatabase.insert is discarded, and the method returns null in every case.
		if (ORGMatcher.match(uri) == ORG_GROUP) {
			mSQLGroupDB.insert(GROUP_DATABASE_TABLE, null, values);
		}
		if (ORGMatcher.match(uri) == ORG_BUDDY) {
			mSQLBuddyDB.insert(BUDDY_DATABASE_TABLE, null, values);
		}
		if (ORGMatcher.match(uri) == ORG_SEARCH) {
			mSQLSearchDB.insert(SEARCH_DATABASE_TABLE, null, values);
		}
		if (ORGMatcher.match(uri) == ORG_SETTING) {
			mSQLSettingDB.insert(SETTING_DATABASE_TABLE, null, values);
		}
		if (ORGMatcher.match(uri) == ORG_FAVORITE) {
			mSQLFavoriteDB.insert(FAVORITE_DATABASE_TABLE, null, values);
			// Re-reads the whole favourite table after the insert, then closes the cursor without
			// using its rows.
			Cursor cur = mSQLFavoriteDB.rawQuery("select * from "
					+ FAVORITE_DATABASE_TABLE, null);

			if (cur != null) {
				cur.getCount();
				cur.close();
			}

		}
		return null;
	}

	@Override
	public boolean onCreate() {
		// The context must be captured before openDBAll, because every helper is built from
		// mContext.
		mContext = getContext();
		openDBAll();
		return false;
	}

	/**
	 * For group, buddy, search and favourites, a null selection returns fetchAll's sorted cursor.
	 * Otherwise the selection text is placed after "where" in raw SQL. The selection
	 * "TABLE_DELETE" instead empties that table, reopens its file and returns null.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;

		if (ORGMatcher.match(uri) == ORG_GROUP) {
			if (selection == null) {
				cursor = fetchAll(GROUP_DATABASE_TABLE);
			} else {
				if (selection.equals("TABLE_DELETE") == false) {
					cursor = mSQLGroupDB.rawQuery("select * from "
							+ GROUP_DATABASE_TABLE + " where " + selection,
							null);
				} else {
					mSQLGroupDB.execSQL(DB_TABLE_DELETE
							+ GROUP_DATABASE_TABLE);
					mSQLGroupDB.execSQL(GROUP_DATABASE_CREATE);
					// The reopen goes through openSelectedDB, which closes the handle this branch
					// just used and assigns a new one.
					openSelectedDB(TYPE_OPENDB_GROUP);
				}
			}
		}
		if (ORGMatcher.match(uri) == ORG_BUDDY) {
			if (selection == null) {
				cursor = fetchAll(BUDDY_DATABASE_TABLE);
			} else {
				if (selection.equals("TABLE_DELETE") == false) {
					// sortOrder is appended to the WHERE text, so it must carry its own keywords.
					// For example, selection "gid='3'" with sortOrder "order by posvalue" gives
					// "select * from orgbuddy where gid='3' order by posvalue".
					if (sortOrder != null)
						selection += " " + sortOrder;
					// A closed buddy handle leaves the cursor null instead of throwing.
					if (mSQLBuddyDB.isOpen() == true) {
						cursor = mSQLBuddyDB.rawQuery("select * from "
								+ BUDDY_DATABASE_TABLE + " where " + selection,
								selectionArgs);
					}
				} else {
					mSQLBuddyDB.execSQL(DB_TABLE_DELETE
							+ BUDDY_DATABASE_TABLE);
					mSQLBuddyDB.execSQL(BUDDY_DATABASE_CREATE);
					openSelectedDB(TYPE_OPENDB_BUDDY);
				}
			}
		}
		if (ORGMatcher.match(uri) == ORG_SEARCH) {
			if (selection == null) {
				cursor = fetchAll(SEARCH_DATABASE_TABLE);
			} else {
				if (selection.equals("TABLE_DELETE") == false) {
					// Holds the same lock as openSelectedDB, so mSQLSearchDB cannot be swapped
					// between the isOpen check and the query.
					synchronized (this) {
						if (mSQLSearchDB.isOpen() == true) {
							// Selections containing this exact text go through query() so that
							// projection, selectionArgs and sortOrder are applied.
							if (selection.contains("header = 'N' AND uc_id != '")) {
								cursor = mSQLSearchDB.query(SEARCH_DATABASE_TABLE, projection, selection,
															selectionArgs, null, null, sortOrder);
							} else if (selection.contains("get count")) {
								selection = "";
								cursor = mSQLSearchDB.query(SEARCH_DATABASE_TABLE, projection, selection,
															selectionArgs, null, null, sortOrder);
							} else
								cursor = mSQLSearchDB.rawQuery("select * from " + SEARCH_DATABASE_TABLE + " where " + selection, selectionArgs);
						}
					}
				} else {
					mSQLSearchDB
							.execSQL(DB_TABLE_DELETE + SEARCH_DATABASE_TABLE);
					mSQLSearchDB.execSQL(SEARCH_DATABASE_CREATE);
					openSelectedDB(TYPE_OPENDB_SEARCH);
				}
			}
		}
		if (ORGMatcher.match(uri) == ORG_SETTING) {
			// The setting URI ignores projection, selection and sort order, and always returns the
			// cursor for the row with _id 1.
			cursor = mSQLSettingDB.rawQuery(
					"select * from " + SETTING_DATABASE_TABLE
							+ " where _id=1", null);
		}
		if (ORGMatcher.match(uri) == ORG_FAVORITE) {
			if (selection == null) {
				cursor = fetchAll(FAVORITE_DATABASE_TABLE);
			} else {
				// A favourite selection is run as raw SQL with no bound arguments, so
				// selectionArgs are not used.
				cursor = mSQLFavoriteDB.rawQuery("select * from "
						+ FAVORITE_DATABASE_TABLE + " where " + selection,
						null);
			}
		}

		// These three branches act on mSQLBuddyDB only. A caller sends BEGIN, then SUCCESS when
		// its writes succeed, then END. END without SUCCESS rolls the writes back.
		if (ORGMatcher.match(uri) == ORG_BEGIN_TRANSACTION) {
			mSQLBuddyDB.beginTransaction();
		}

		if (ORGMatcher.match(uri) == ORG_TRANSACTION_SUCCESS) {
			mSQLBuddyDB.setTransactionSuccessful();
		}

		if (ORGMatcher.match(uri) == ORG_END_TRANSACTION) {
			mSQLBuddyDB.endTransaction();
		}

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Logs the full values and selection at debug level on every update.
		NLog.d("update uri: " + uri + ", values: " + values + ", selection: "
			+ selection);

		// Each branch returns the number of rows SQLiteDatabase.update changed. An unmatched URI
		// returns 0.
		if (ORGMatcher.match(uri) == ORG_GROUP) {
			return mSQLGroupDB.update(GROUP_DATABASE_TABLE, values, selection,
					selectionArgs);
		}
		if (ORGMatcher.match(uri) == ORG_BUDDY) {
			return mSQLBuddyDB.update(BUDDY_DATABASE_TABLE, values, selection,
					selectionArgs);
		}
		if (ORGMatcher.match(uri) == ORG_SEARCH) {
			return mSQLSearchDB.update(SEARCH_DATABASE_TABLE, values,
					selection, selectionArgs);
		}
		if (ORGMatcher.match(uri) == ORG_SETTING) {
			// The setting update ignores the selection and always targets the row whose _id is 1.
			return mSQLSettingDB.update(SETTING_DATABASE_TABLE, values,
					IDX + "=1", selectionArgs);
		}

		// Favourite updates use the caller's selection and arguments unchanged.
		if (ORGMatcher.match(uri) == ORG_FAVORITE) {
			return mSQLFavoriteDB.update(FAVORITE_DATABASE_TABLE, values,
					selection, selectionArgs);
		}

		return 0;
	}
}
