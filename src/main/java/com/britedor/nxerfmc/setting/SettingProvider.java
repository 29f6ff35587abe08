/*
 * Exposes an Android content provider over one SQLite database with three tables: setting, config
 * and widget. The UriMatcher turns each incoming URI into a table code, plus a row code when the
 * URI ends in a numeric id, and insert, query, update, delete and getType switch on that code. The
 * nested DatabaseHelper builds the three tables on first open and seeds one row in setting and one
 * in config. A version change drops the tables and rebuilds them. insert, update and delete call
 * notifyChange after writing, and query sets each cursor's notification URI to the requested URI,
 * so the writes can refresh open cursors.
 */
package com.britedor.nxerfmc.setting;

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
import android.os.Environment;
import android.text.TextUtils;

import com.britedor.nxerfmc.util.NLog;

import java.util.Calendar;

/**
 * Android creates this provider and calls onCreate before any other entry point, so mFmcDB and
 * mContext are set by the time insert, query, update or delete run.
 */
public class SettingProvider extends ContentProvider {

	/**
	 * Set  Database
	 */
	private SQLiteDatabase mFmcDB;
	/**
	 * Database file name handed to DatabaseHelper; every table lives in this one file.
	 */
	private static final String DATABASE_NAME = "FMC.db";
	/**
	 * DatabaseHelper compares this number with the version stored in the file; a different value
	 * runs onUpgrade, which drops all three tables and reseeds them, so stored settings are lost.
	 */
	private static final int DATABASE_VERSION = 7;
	private static final String SETTING_TABLE = "setting";
	private static final String CONFIG_TABLE = "config";
	/**
	 * Public and static so other classes can reach a Context through the provider; it stays null
	 * until onCreate has run.
	 */
	public static Context mContext;

	/**
	 * Table URIs built on the same authority that the UriMatcher registers, so a URI from these
	 * constants always matches its table code; appending a numeric id gives the row form.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.britedor.nxerfmc.Provider/" + SETTING_TABLE);
	public static final Uri CONTENT_CONFIG_URI = Uri.parse("content://com.britedor.nxerfmc.Provider/" + CONFIG_TABLE);
	
	// setting table column
	public static final String COLUMN_SEQ = "seq";
	/**
	 * Column names of the setting table, used by DATABASE_CREATE, the seed insert and callers
	 * building ContentValues or projections; renaming one changes the schema, so DATABASE_VERSION
	 * must change as well.
	 */
	public static final String COLUMN_VOIP = "voip";
	public static final String COLUMN_CALL_METHOD = "call_method";
	public static final String COLUMN_SEND_CALL_TIME = "send_call_time";
	public static final String COLUMN_RECEIVE_CALL_TIME = "receive_call_time";
	public static final String COLUMN_CALL_TIME_MONTH ="call_time_month";
	public static final String COLUMN_RSSI_1 = "rssi_1";
	public static final String COLUMN_RSSI_2 = "rssi_2";
	public static final String COLUMN_RSSI_SOUND = "rssi_sound";
	public static final String COLUMN_DTMF = "dtmf";
	public static final String COLUMN_HANDOVER_TYPE = "handover_type";
	public static final String COLUMN_HANDOVER_NOTI = "handover_alarm";
	public static final String COLUMN_HANDOVER_COUNT = "handover_count";
	public static final String COLUMN_HANDOVER_BYE_TIME = "handover_bye_time";

	/**
	 * Holds the same string as COLUMN_SEQ; the config table's key column is declared through
	 * COLUMN_SEQ, so either constant names it.
	 */
	public static final String COLUMN_SEQ1 = "seq";
	public static final String COLUMN_AUTO_OPEN = "auto_open";
	public static final String COLUMN_DUAL_REGISTER = "dual_regi";
	public static final String COLUMN_REGISTE = "registe";
	public static final String COLUMN_INIT = "init";
	public static final String COLUMN_WIFI_PROFILEINIT = "profile";
	public static final String COLUMN_VIDEO_SUPPORT = "video_support";
	public static final String COLUMN_RINGTONE_PATH = "ringtone_path";
	public static final String COLUMN_RINGTONE_TITLE = "ringtone_title";
	public static final String COLUMN_SETTING_INIT = "setting_init";
	public static final String COLUMN_LOGVIEW_SAVE = "log_save";
	public static final String COLUMN_RSSI_VCC_1 = "rssi_vcc_1";
	public static final String COLUMN_RSSI_VCC_2 = "rssi_vcc_2";
	public static final String COLUMN_RTP_DELAY_1 = "rtp_delay_1";
	public static final String COLUMN_RTP_DELAY_2 = "rtp_delay_2";
	public static final String COLUMN_RTP_LOSS_1 = "rtp_loss_1";
	public static final String COLUMN_RTP_LOSS_2 = "rtp_loss_2";
	public static final String COLUMN_VDN_SETUP_NUMBER = "setup_number";
	public static final String COLUMN_VCC_CHECK_DOMAIN = "vcc_check_domain";
	// config table column
	public static final String COLUMN_SW_NAME = "sw_name";
	public static final String COLUMN_PK_NAME = "pk_name";
	public static final String COLUMN_SW_VER = "sw_ver";
	public static final String COLUMN_USER_PUBLIC_ID = "user_public_id";
	public static final String COLUMN_USER_PRIVATE_ID = "user_private_id";
	public static final String COLUMN_USER_PASSWD = "user_pw";
	public static final String COLUMN_USER_AGENT = "user_agent";
	public static final String COLUMN_PUBLIC_URI1 = "public_uri1";
	public static final String COLUMN_PUBLIC_URI2 = "public_uri2";
	
	// hidden config column
	public static final String COLUMN_HIDDEN_ENABLE_SETTING =  "hidden_enable_setting";
	/**
	 * These hidden_* columns belong to the config table, not the setting table, and are seeded by
	 * the config insert in DatabaseHelper.onCreate.
	 */
	public static final String COLUMN_HIDDEN_PUBLIC_URI =  "hidden_public_uri";
	public static final String COLUMN_HIDDEN_PRIVATE_URI =  "hidden_private_uri";
	public static final String COLUMN_HIDDEN_PASSWARD =  "hidden_passward";
	public static final String COLUMN_HIDDEN_USER_AGENT =  "hidden_user_agent";
	public static final String COLUMN_HIDDEN_REGI_URI =  "hidden_regi_uri";
	public static final String COLUMN_HIDDEN_CSCF_ADDR =  "hidden_cscf_addr";
	public static final String COLUMN_HIDDEN_CSCF_ADDR_PORT =  "hidden_cscf_addr_port";
	public static final String COLUMN_HIDDEN_REGI_EXPIRE_TIME =  "hidden_regi_expire_time";
	public static final String COLUMN_HIDDEN_INVITE_SESSION_EXPIRE_TIME =  "hidden_invite_session_expire_time";
	public static final String COLUMN_HIDDEN_AMR_ON_OFF =  "hidden_amr_on_off";
	public static final String COLUMN_HIDDEN_VOIP_CODEC_PRIORITY =  "hidden_voip_codec_priority";
	public static final String COLUMN_HIDDEN_ECHO_TAIL =  "hidden_echo_tail";
	public static final String COLUMN_HIDDEN_ECHO_SUPPRESS =  "hidden_echo_suppress";
	public static final String COLUMN_HIDDEN_ECHO_SUPPRESS_ACTIVE =  "hidden_echo_suppress_active";
	public static final String COLUMN_HIDDEN_NOISE_SUPPRESSION =  "hidden_noise_suppression";
	public static final String COLUMN_HIDDEN_AGC_ON_OFF =  "hidden_agc_on_off";
	public static final String COLUMN_HIDDEN_AGC_LEVEL =  "hidden_agc_level";
	public static final String COLUMN_HIDDEN_AGC_MAX_GAIN =  "hidden_agc_max_gain";
	public static final String COLUMN_HIDDEN_AGC_INCREMENT =  "hidden_agc_increment";
	public static final String COLUMN_HIDDEN_AGC_DECREMENT =  "hidden_agc_decrement";
	public static final String COLUMN_HIDDEN_JITTER_BUFFER_MARGIN_SIZE =  "hidden_jitter_buffer_margin_size";
	public static final String COLUMN_HIDDEN_IS_FIRST_SET = "hidden_is_first_set";
	
    /**
     * DATABASE_CREATE gives this column no type, so SQLite stores each value with the type it was
     * written with.
     */
    public static final String COLUMN_OUTGOING_OPTION = "outgoing_option";
    
    public static final String COLUMN_AUTO_PORT_BIND ="auto_port_bind";
    public static final String COLUMN_AUTO_LOCATION_NUMBER_FLAG ="auto_location_number_flag";
    public static final String COLUMN_AUTO_LOCATION_NUMBER ="auto_location_number";

	// setting table column index
	public static final int COLUMN_IDX_SEQ = 0;
	/**
	 * Each index equals the column's position in DATABASE_CREATE, not its order among these
	 * constants; for example, ringtone_path is declared fourth there, so its index is 3. The
	 * indices are valid only for cursors that return every column in table order, such as a query
	 * with a null projection.
	 */
	public static final int COLUMN_IDX_VOIP = 1;
	public static final int COLUMN_IDX_CALL_METHOD = 2;
	public static final int COLUMN_IDX_RINGTONE_PATH = 3;
	public static final int COLUMN_IDX_RINGTONE_TITLE = 4;
	public static final int COLUMN_IDX_SEND_CALL_TIME = 5;
	public static final int COLUMN_IDX_RECEIVE_CALL_TIME = 6;
	public static final int COLUMN_IDX_CALL_TIME_MONTH = 7;
	public static final int COLUMN_IDX_RSSI_1 = 8;
	public static final int COLUMN_IDX_RSSI_2 = 9;
	public static final int COLUMN_IDX_RSSI_SOUND = 10;
	public static final int COLUMN_IDX_DTMF = 11;
	public static final int COLUMN_IDX_AUTO_OPEN = 12;
	public static final int COLUMN_IDX_REGISTE = 13;
	public static final int COLUMN_IDX_LOGVIEW_SAVE = 14;
	public static final int COLUMN_IDX_SETTING_INIT = 15;
	public static final int COLUMN_IDX_RSSI_VCC_1 = 16;
	public static final int COLUMN_IDX_RSSI_VCC_2 = 17;
	public static final int COLUMN_IDX_RTP_DELAY_1 = 18;
	public static final int COLUMN_IDX_RTP_DELAY_2 = 19;
	public static final int COLUMN_IDX_RTP_LOSS_1 = 20;
	public static final int COLUMN_IDX_RTP_LOSS_2 = 21;
	public static final int COLUMN_IDX_HANDOVER_COUNT = 22;
	public static final int COLUMN_IDX_VDN_SETUP_NUMBER = 23;
	public static final int COLUMN_IDX_HANDOVER_BYE_TIME = 24;
	public static final int COLUMN_IDX_HANDOVER_TYPE = 25;
	public static final int COLUMN_IDX_HANDOVER_NOTI = 26;
	public static final int COLUMN_IDX_VCC_CHECK_DOMAIN = 27;
	public static final int COLUMN_IDX_OUTGOING_OPTION = 28;
	public static final int COLUMN_IDX_AUTO_PORT_BIND = 29;
	public static final int COLUMN_IDX_AUTO_LOCATION_NUMBER_FLAG = 30;
	public static final int COLUMN_IDX_AUTO_LOCATION_NUMBER = 31;

	// config table column index
	public static final int COLUMN_IDX_SEQ1 = 0;
	/**
	 * Positions in CONFIG_TABLE_CREATE, counting the seq key as 0; a cursor must return config
	 * columns in table order for these indices to hold, and a new column must be added in both
	 * places.
	 */
	public static final int COLUMN_IDX_SWNAME = 1;
	public static final int COLUMN_IDX_PKNAME = 2;
	public static final int COLUMN_IDX_SWVER = 3;
	public static final int COLUMN_IDX_UPUB_ID = 4;
	public static final int COLUMN_IDX_UPRV_ID = 5;
	public static final int COLUMN_IDX_UPW = 6;
	public static final int COLUMN_IDX_UAGENT = 7;
	public static final int COLUMN_IDX_PUBURL1 = 8;
	public static final int COLUMN_IDX_PUBURL2 = 9;
	public static final int COLUMN_IDX_DUAL = 10;
	public static final int COLUMN_IDX_VIDEO = 11;
	public static final int COLUMN_IDX_INIT = 12;
	public static final int COLUMN_IDX_WIFI_PROFILEINIT = 13;
	public static final int COLUMN_IDX_HIDDEN_ENABLE_SETTING = 14;
	public static final int COLUMN_IDX_HIDDEN_PUBLIC_URI = 15;
	public static final int COLUMN_IDX_HIDDEN_PRIVATE_URI = 16;
	public static final int COLUMN_IDX_HIDDEN_PASSWARD = 17;
	public static final int COLUMN_IDX_HIDDEN_USER_AGENT = 18;
	public static final int COLUMN_IDX_HIDDEN_REGI_URI = 19;
	public static final int COLUMN_IDX_HIDDEN_CSCF_ADDR = 20;
	public static final int COLUMN_IDX_HIDDEN_CSCF_ADDR_PORT = 21;
	public static final int COLUMN_IDX_HIDDEN_REGI_EXPIRE_TIME = 22;
	public static final int COLUMN_IDX_HIDDEN_INVITE_SESSION_EXPIRE_TIME = 23;
	public static final int COLUMN_IDX_HIDDEN_AMR_ON_OFF = 24;
	public static final int COLUMN_IDX_HIDDEN_VOIP_CODEC_PRIORITY = 25;
	public static final int COLUMN_IDX_HIDDEN_ECHO_TAIL = 26;
	public static final int COLUMN_IDX_HIDDEN_ECHO_SUPPRESS = 27;
	public static final int COLUMN_IDX_HIDDEN_ECHO_SUPPRESS_ACTIVE = 28;
	public static final int COLUMN_IDX_HIDDEN_NOISE_SUPPRESSION = 29;
	public static final int COLUMN_IDX_HIDDEN_AGC_ON_OFF = 30;
	public static final int COLUMN_IDX_HIDDEN_AGC_LEVEL = 31;
	public static final int COLUMN_IDX_HIDDEN_AGC_MAX_GAIN = 32;
	public static final int COLUMN_IDX_HIDDEN_AGC_INCREMENT = 33;
	public static final int COLUMN_IDX_HIDDEN_AGC_DECREMENT = 34;
	public static final int COLUMN_IDX_HIDDEN_JITTER_BUFFER_MARGIN_SIZE = 35;
	public static final int COLUMN_IDX_HIDDEN_IS_FIRST_SET = 36;
    
	
	/**
	 * Shared by every instance; it is filled by the two static blocks in source order, so the
	 * widget patterns are added after the setting and config patterns.
	 */
	private static final UriMatcher mUriMatcher;

	// Create the constants used to differentiate between the different URI requests.
	private static final int SETTING = 1;
	/**
	 * Codes returned by mUriMatcher: odd numbers stand for a whole table and even numbers for a
	 * single row of it.
	 */
	private static final int SETTING_ID = 2;
	private static final int CONFIG = 3;
	private static final int CONFIG_ID = 4;
	
	static {
		// Create and initialize URI matcher.
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// "/#" matches only a numeric segment, so for a URI such as setting/12,
		// getPathSegments().get(1) is "12" in the row branches below.
		mUriMatcher.addURI("com.britedor.nxerfmc.Provider", SETTING_TABLE, SETTING);
		mUriMatcher.addURI("com.britedor.nxerfmc.Provider", SETTING_TABLE + "/#", SETTING_ID);
		mUriMatcher.addURI("com.britedor.nxerfmc.Provider", CONFIG_TABLE, CONFIG);
		mUriMatcher.addURI("com.britedor.nxerfmc.Provider", CONFIG_TABLE + "/#", CONFIG_ID);
	}
	
	/**
	 * Deletes from the table chosen by the URI. A row URI limits the deletion to the row whose key
	 * equals the last path segment, and ANDs it with any caller selection; the count of deleted
	 * rows is returned after observers are notified.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// If this is a row URI, limit the deletion to the specified row
		int count = 0;
		// An unmatched URI reaches default and throws before anything is deleted or notified.
		switch (mUriMatcher.match(uri)) {
		case SETTING:
			count = mFmcDB.delete(SETTING_TABLE, selection, selectionArgs);
			break;
		case SETTING_ID:
			// Worked example: for setting/7 with selection "voip=1", the WHERE clause becomes
			// "seq=7 AND (voip=1)"; with an empty selection it is just "seq=7".
			String segment_str = uri.getPathSegments().get(1);
			count = mFmcDB.delete(SETTING_TABLE, COLUMN_SEQ + "=" + segment_str
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
			break;
		case CONFIG:
			count = mFmcDB.delete(CONFIG_TABLE, selection, selectionArgs);
			break;
		case CONFIG_ID:
			String segstr = uri.getPathSegments().get(1);
			count = mFmcDB.delete(CONFIG_TABLE, COLUMN_SEQ + "=" + segstr
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
			break;
		// Widget rows are keyed by _id rather than seq, so the row branch filters on
		// WIDGET_COLUMN_ID.
		case WIDGET:
			count = mFmcDB.delete(WIDGET_TABLE, selection, selectionArgs);
			break;
		case WIDGET_ID:
			String segment = uri.getPathSegments().get(1);
			count = mFmcDB.delete(WIDGET_TABLE, WIDGET_COLUMN_ID + "=" + segment
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		// Notify any observers of the change in the data set.
		getContext().getContentResolver().notifyChange(uri, null);
		// notifyChange runs even when count is 0, so observers are told of every delete that
		// reaches this point.
		return count;
	}

	/**
	 * Maps each matched code to a MIME type: the cursor.dir form for a table URI and the
	 * cursor.item form for a row URI. An unmatched URI throws IllegalArgumentException.
	 */
	@Override
	public String getType(Uri uri) {

		String mimeType;
		// Return a string that identifies the MIME type
		// for a Content Provider URI
		switch (mUriMatcher.match(uri)) {
		case SETTING:
			mimeType = "vnd.android.cursor.dir/vnd.fmc.setting";
			break;
		case SETTING_ID:
			mimeType = "vnd.android.cursor.item/vnd.fmc.setting";
			break;
		case CONFIG:
			mimeType = "vnd.android.cursor.dir/vnd.fmc.config";
			break;
		case CONFIG_ID:
			mimeType = "vnd.android.cursor.item/vnd.fmc.config";
			break;
		case WIDGET:
			mimeType = "vnd.android.cursor.dir/vnd.fmc.widget";
			break;
		case WIDGET_ID:
			mimeType = "vnd.android.cursor.item/vnd.fmc.widget";
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		return mimeType;
	}

	/**
	 * Inserts one row into the table chosen by the URI. A row URI is treated like its table URI,
	 * so any id in it is ignored and the key comes from the autoincrement column. On success it
	 * returns the new row's URI, for example config/3, after notifying observers of that URI.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		
		long rowID;

		Uri _uri;
		// insert into the database.
		switch (mUriMatcher.match(uri)) {
		case SETTING:
		case SETTING_ID:
			// The nullColumnHack argument lets an empty ContentValues still insert a row, with
			// NULL in the key column, which SQLite replaces with the next autoincrement value.
			rowID = mFmcDB.insert(SETTING_TABLE, COLUMN_SEQ, values);
			// SQLiteDatabase.insert returns -1 on failure, and autoincrement keys start at 1, so
			// only a positive id counts as success.
			if (rowID > 0) {
				_uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
				getContext().getContentResolver().notifyChange(_uri, null);
				return _uri;
			}
			break;
		case CONFIG:
		case CONFIG_ID:
			rowID = mFmcDB.insert(CONFIG_TABLE, COLUMN_SEQ, values);
			if (rowID > 0) {
				_uri = ContentUris.withAppendedId(CONTENT_CONFIG_URI, rowID);
				getContext().getContentResolver().notifyChange(_uri, null);
				return _uri;
			}
			break;
		case WIDGET:
		case WIDGET_ID:
			rowID = mFmcDB.insert(WIDGET_TABLE, WIDGET_COLUMN_ID, values);
			if (rowID > 0) {
				_uri = ContentUris.withAppendedId(CONTENT_WIDGET_URI, rowID);
				getContext().getContentResolver().notifyChange(_uri, null);
				return _uri;
			}
			break;
		default:
			break;
		}
		// Reached both when an insert fails and when the URI matches no table, so callers get
		// SQLException in either case, never a null URI.
		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Opens the database when the provider is created, which makes DatabaseHelper run onCreate or
	 * onUpgrade on first use or after a version change. It returns whether a database handle was
	 * obtained.
	 */
	@Override
	public boolean onCreate() {

		mContext = getContext();
		// A null CursorFactory makes SQLite use its default cursor type.
		DatabaseHelper dbHelper = new DatabaseHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);
		// Open a new database instance.
		mFmcDB = dbHelper.getWritableDatabase();
		// getWritableDatabase reports open failures by throwing, so this false branch is only a
		// fallback.
		return (mFmcDB == null) ? false : true;
	}

	/**
	 * Builds a query against the table chosen by the URI. A row URI adds a key filter through
	 * appendWhere, which SQLiteQueryBuilder ANDs with the caller's selection, and defaults the
	 * sort to the key column when none is given.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, 
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		Cursor c;
		switch (mUriMatcher.match(uri)) {
		case SETTING:
			// Request for all records
			sqlBuilder.setTables(SETTING_TABLE);
			break;
		case SETTING_ID:
			// Request for records with a specific ID.
			sqlBuilder.setTables(SETTING_TABLE);
			// Worked example: config/1 yields the fixed condition seq=1, so with selection
			// "init=0" the query matches rows where seq=1 AND init=0.
			sqlBuilder.appendWhere(COLUMN_SEQ + "=" + uri.getPathSegments().get(1));
			// The default sort applies only to row URIs; table URIs keep whatever order the caller
			// passes, which may be none.
			if (TextUtils.isEmpty(sortOrder)) {
				sortOrder = "seq";
			}
			break;
		case CONFIG:
			// Request for all records
			sqlBuilder.setTables(CONFIG_TABLE);
			break;
		case CONFIG_ID:
			// Request for records with a specific ID.
			sqlBuilder.setTables(CONFIG_TABLE);
			sqlBuilder.appendWhere(COLUMN_SEQ + "=" + uri.getPathSegments().get(1));
			if (TextUtils.isEmpty(sortOrder)) {
				sortOrder = "seq";
			}
			break;
		case WIDGET:
			// Request for all records
			sqlBuilder.setTables(WIDGET_TABLE);
			break;
		case WIDGET_ID:
			// Request for records with a specific ID.
			sqlBuilder.setTables(WIDGET_TABLE);
			sqlBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
			if (TextUtils.isEmpty(sortOrder)) {
				sortOrder = "_id";
			}
			break;
		default:
			break;
		}
		// Group-by and having are not supported through this provider and are always passed as
		// null.
		c = sqlBuilder.query(mFmcDB, projection, selection, selectionArgs, null, null, sortOrder);
		// Notify the context's ContentResolver if the cursor result set changes.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		// Return a cursor to the query result.
		return c;
	}

	/**
	 * Updates rows of the table chosen by the URI, with the same row-filter rules as delete, and
	 * returns the number of rows changed after notifying observers of the request URI. An
	 * unmatched URI throws IllegalArgumentException.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// If this is a row URI, limit the update to the specified row
		String colume_id = "_id";
		// colume_id names the widget key column and is used only in the WIDGET_ID branch; setting
		// and config rows are filtered on COLUMN_SEQ.
		int count = 0;
		switch (mUriMatcher.match(uri)) {
		case SETTING:
			count = mFmcDB.update(SETTING_TABLE, values, selection, selectionArgs);
			break;
		case SETTING_ID:
			String segment_str = uri.getPathSegments().get(1);
			count = mFmcDB.update(SETTING_TABLE, values, COLUMN_SEQ + "="+segment_str 
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
			break;
		case CONFIG:
			count = mFmcDB.update(CONFIG_TABLE, values, selection, selectionArgs);
			break;
		case CONFIG_ID:
			String segstr = uri.getPathSegments().get(1);
			count = mFmcDB.update(CONFIG_TABLE, values, COLUMN_SEQ + "=" + segstr 
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')': ""), selectionArgs);
			break;
		case WIDGET:
			count = mFmcDB.update(WIDGET_TABLE, values, selection, selectionArgs);
			break;
		case WIDGET_ID:
			String segment = uri.getPathSegments().get(1);
			// Worked example: widget/4 with an empty selection updates only where _id=4.
			count = mFmcDB.update(WIDGET_TABLE, values, colume_id + "=" + segment 
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')': ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Notify any observers of the change in the data set.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Creates, seeds and upgrades the schema for SettingProvider.onCreate. SQLiteOpenHelper calls
	 * onCreate once, when the file has no tables yet, and onUpgrade when DATABASE_VERSION differs
	 * from the stored version.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Column order here fixes the COLUMN_IDX_* values of the setting table, so a column
		 * inserted in the middle shifts every later index.
		 */
		private static final String DATABASE_CREATE = "create table "
				+ SETTING_TABLE + "("
				+ COLUMN_SEQ + " integer primary key autoincrement, "
				+ COLUMN_VOIP + " integer, "
				+ COLUMN_CALL_METHOD + " integer, "
				+ COLUMN_RINGTONE_PATH + " text, "
				+ COLUMN_RINGTONE_TITLE + " text, "
				+ COLUMN_SEND_CALL_TIME + " integer, "
				+ COLUMN_RECEIVE_CALL_TIME + " integer, "
				+ COLUMN_CALL_TIME_MONTH + " integer, "
				+ COLUMN_RSSI_1 + " integer, "
				+ COLUMN_RSSI_2 + " integer, "
				+ COLUMN_RSSI_SOUND + " integer, "
				+ COLUMN_DTMF + " integer, "
				+ COLUMN_AUTO_OPEN + " integer, "
				+ COLUMN_REGISTE + " integer, "
				+ COLUMN_LOGVIEW_SAVE + " integer, "
				+ COLUMN_SETTING_INIT + " integer, "
				+ COLUMN_RSSI_VCC_1+ " integer, "
				+ COLUMN_RSSI_VCC_2+ " integer, "
				+ COLUMN_RTP_DELAY_1+ " integer, "
				+ COLUMN_RTP_DELAY_2+ " integer, "
				+ COLUMN_RTP_LOSS_1+ " integer, "
				+ COLUMN_RTP_LOSS_2+ " integer, "
				+ COLUMN_HANDOVER_COUNT + " integer, "
				+ COLUMN_VDN_SETUP_NUMBER + " text, "
				+ COLUMN_HANDOVER_BYE_TIME + " integer, "
				+ COLUMN_HANDOVER_TYPE+ " integer, "
				+ COLUMN_HANDOVER_NOTI+ " integer, "
				+ COLUMN_VCC_CHECK_DOMAIN + " text, "
				+ COLUMN_OUTGOING_OPTION + ","
				+ COLUMN_AUTO_PORT_BIND +" integer,"
				+ COLUMN_AUTO_LOCATION_NUMBER_FLAG +" integer,"
				+COLUMN_AUTO_LOCATION_NUMBER + " text"
				+ ");";
		
		/**
		 * Column order here fixes the config COLUMN_IDX_* values. Flag columns such as dual_regi
		 * and video_support are text, so they hold the strings 'false' or 'true' rather than 0 or
		 * 1.
		 */
		private static final String CONFIG_TABLE_CREATE = "create table "
			+ CONFIG_TABLE + "("
			+ COLUMN_SEQ + " integer primary key autoincrement, "
			+ COLUMN_SW_NAME + " text, "
			+ COLUMN_PK_NAME + " text, "
			+ COLUMN_SW_VER + " text, "
			+ COLUMN_USER_PUBLIC_ID + " text, "
			+ COLUMN_USER_PRIVATE_ID + " text, "
			+ COLUMN_USER_PASSWD + " text, "
			+ COLUMN_USER_AGENT + " text, "
			+ COLUMN_PUBLIC_URI1 + " text, "
			+ COLUMN_PUBLIC_URI2 + " text, "
			+ COLUMN_DUAL_REGISTER + " text, "
			+ COLUMN_VIDEO_SUPPORT + " text, "
			+ COLUMN_INIT + " integer, "
			+ COLUMN_WIFI_PROFILEINIT + " integer, "
			+ COLUMN_HIDDEN_ENABLE_SETTING + " integer, "
			+ COLUMN_HIDDEN_PUBLIC_URI + " text, "
			+ COLUMN_HIDDEN_PRIVATE_URI + " text, "
			+ COLUMN_HIDDEN_PASSWARD + " text, "
			+ COLUMN_HIDDEN_USER_AGENT + " text, "
			+ COLUMN_HIDDEN_REGI_URI + " text, "
			+ COLUMN_HIDDEN_CSCF_ADDR + " text, "
			+ COLUMN_HIDDEN_CSCF_ADDR_PORT + " text, "
			+ COLUMN_HIDDEN_REGI_EXPIRE_TIME + " text, "
			+ COLUMN_HIDDEN_INVITE_SESSION_EXPIRE_TIME + " text, "
			+ COLUMN_HIDDEN_AMR_ON_OFF + " integer, "
			+ COLUMN_HIDDEN_VOIP_CODEC_PRIORITY + " text, "
			+ COLUMN_HIDDEN_ECHO_TAIL + " text, "
			+ COLUMN_HIDDEN_ECHO_SUPPRESS + " text, "
			+ COLUMN_HIDDEN_ECHO_SUPPRESS_ACTIVE + " text, "
			+ COLUMN_HIDDEN_NOISE_SUPPRESSION + " text, "
			+ COLUMN_HIDDEN_AGC_ON_OFF + " integer, "
			+ COLUMN_HIDDEN_AGC_LEVEL + " text, "
			+ COLUMN_HIDDEN_AGC_MAX_GAIN + " text, "
			+ COLUMN_HIDDEN_AGC_INCREMENT + " text, "
			+ COLUMN_HIDDEN_AGC_DECREMENT + " text, "
			+ COLUMN_HIDDEN_JITTER_BUFFER_MARGIN_SIZE + " text, "
			+ COLUMN_HIDDEN_IS_FIRST_SET + " integer"
			
			+ ");";
		
		/**
		 * WIDGET_TABLE and the widget column names are compile-time constants, so using them here
		 * is allowed even though they are declared later in the outer class.
		 */
		private static final String WIDGET_TABLE_CREATE = "create table "
			+ WIDGET_TABLE + "("
			+ WIDGET_COLUMN_ID + " integer primary key autoincrement, "
			+ WIDGET_COLUMN_CONTACT_ID + " integer, "
			+ WIDGET_COLUMN_TIME_REGISTERED + " integer"
			+ ");";

		/**
		 * Passes all arguments straight to SQLiteOpenHelper; the database is not opened until
		 * getWritableDatabase is called.
		 */
		public DatabaseHelper(Context context, String name,
				android.database.sqlite.SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		// Method is called during creation of the database
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Creates all three tables first, because the seed inserts below need the setting and
			// config tables to exist; the widget table starts empty.
			NLog.i("onCreate " + db);
			db.execSQL(DATABASE_CREATE);
			db.execSQL(CONFIG_TABLE_CREATE);
			db.execSQL(WIDGET_TABLE_CREATE);
		
			
			Calendar cal = Calendar.getInstance();
			// Calendar.MONTH is zero-based (January is 0, December is 11), so the seeded
			// call_time_month uses the same scale, and any code comparing it with a month must use
			// that scale too.
			int month = cal.get(Calendar.MONTH);
			
			// Values are positional against the column list in this statement, not against
			// DATABASE_CREATE; for example, the 13th value is the ringtone path and the 6th is the
			// month computed above. The list has 31 columns and 31 values, so adding a column
			// means adding a value at the same position.
			String insert_init_data = "insert into "+SETTING_TABLE
					+"("
							+ COLUMN_VOIP + ","
							+ COLUMN_CALL_METHOD + ","
							+ COLUMN_RINGTONE_TITLE + ","
							+ COLUMN_SEND_CALL_TIME +  ","
							+ COLUMN_RECEIVE_CALL_TIME + ","
							+ COLUMN_CALL_TIME_MONTH + ","
							+ COLUMN_RSSI_1 + ","
							+ COLUMN_RSSI_2 + ","
							+ COLUMN_RSSI_SOUND + ","
							+ COLUMN_DTMF + ","
							+ COLUMN_AUTO_OPEN + ","
							+ COLUMN_REGISTE + ","
							+ COLUMN_RINGTONE_PATH + ","
							+ COLUMN_SETTING_INIT + ", "
							+ COLUMN_LOGVIEW_SAVE+ ","
							+ COLUMN_RSSI_VCC_1 + ","
							+ COLUMN_RSSI_VCC_2 + ","
							+ COLUMN_RTP_DELAY_1 + ","
							+ COLUMN_RTP_DELAY_2 + ","
							+ COLUMN_RTP_LOSS_1 + ","
							+ COLUMN_RTP_LOSS_2 + ","
							+ COLUMN_HANDOVER_COUNT + ","
							+ COLUMN_VDN_SETUP_NUMBER + ","
							+ COLUMN_HANDOVER_BYE_TIME + ","
							+ COLUMN_HANDOVER_TYPE + ","
							+ COLUMN_HANDOVER_NOTI + ","
							+ COLUMN_VCC_CHECK_DOMAIN + ","
			                + COLUMN_OUTGOING_OPTION+ ","
			                + COLUMN_AUTO_PORT_BIND +","
			                + COLUMN_AUTO_LOCATION_NUMBER_FLAG +","
			                + COLUMN_AUTO_LOCATION_NUMBER 
			                
							+")"+
							" values(" 
							+"1,"
							+"2,"
							+"'네게 달린다',"
							+"0,"
							+"0,"
							+ month +","
							+"-80,"
							+"0,"
							+"1,"
							+"0,"
							+"1,"
							+"0,"
							+"'file://"+Environment.getExternalStorageDirectory().getAbsolutePath()+"/SKFMC/AddRingtones/runtoYou.wav',"
							+"0,"
							+"1,"
							+"-60,"
							+"-78,"
							+"0,"
							+"0,"
							+"0,"
							+"0,"
							+"1,"
							+"'099801',"
							+"35000,"
							+"2,"
							+"1,"
							+ "'sip:0000@carrier.example',"
							+"0,"
							+"1,"
							+"0,"
			                + "'070'"
			                + ");";

			// After this insert the setting table holds one row with seq 1, which is the row the
			// setting/1 URI addresses.
			db.execSQL(insert_init_data);
			
			// Seeds the single config row, which receives seq 1. The user id, password, agent and
			// URI fields start as empty strings, and the codec priority is stored as one
			// comma-separated text value.
			String insert_init_config = "insert into "+CONFIG_TABLE
					+"("
							+ COLUMN_SW_NAME + ","
							+ COLUMN_PK_NAME + ","
							+ COLUMN_SW_VER + ","
							+ COLUMN_USER_PUBLIC_ID + ","
							+ COLUMN_USER_PRIVATE_ID + ","
							+ COLUMN_USER_PASSWD + ","
							+ COLUMN_USER_AGENT + ","
							+ COLUMN_PUBLIC_URI1 + ","
							+ COLUMN_PUBLIC_URI2 + ","
							+ COLUMN_DUAL_REGISTER + ","
							+ COLUMN_VIDEO_SUPPORT + ","
							+ COLUMN_INIT + ","
							+ COLUMN_WIFI_PROFILEINIT + ","
							+ COLUMN_HIDDEN_ENABLE_SETTING + ","
							+ COLUMN_HIDDEN_PUBLIC_URI + ","
							+ COLUMN_HIDDEN_PRIVATE_URI + ","
							+ COLUMN_HIDDEN_PASSWARD + ","
							+ COLUMN_HIDDEN_USER_AGENT + ","
							+ COLUMN_HIDDEN_REGI_URI + ","
							+ COLUMN_HIDDEN_CSCF_ADDR + ","
							+ COLUMN_HIDDEN_CSCF_ADDR_PORT + ","							
							+ COLUMN_HIDDEN_REGI_EXPIRE_TIME + ","							
							+ COLUMN_HIDDEN_INVITE_SESSION_EXPIRE_TIME + ","
							+ COLUMN_HIDDEN_AMR_ON_OFF + ","
							+ COLUMN_HIDDEN_VOIP_CODEC_PRIORITY + ","
							+ COLUMN_HIDDEN_ECHO_TAIL + ","
							+ COLUMN_HIDDEN_ECHO_SUPPRESS + ","
							+ COLUMN_HIDDEN_ECHO_SUPPRESS_ACTIVE + ","
							+ COLUMN_HIDDEN_NOISE_SUPPRESSION + ","
							+ COLUMN_HIDDEN_AGC_ON_OFF + ","
							+ COLUMN_HIDDEN_AGC_LEVEL +","
							+ COLUMN_HIDDEN_AGC_MAX_GAIN +","
							+ COLUMN_HIDDEN_AGC_INCREMENT +","
							+ COLUMN_HIDDEN_AGC_DECREMENT +","
							+ COLUMN_HIDDEN_JITTER_BUFFER_MARGIN_SIZE +","
							+ COLUMN_HIDDEN_IS_FIRST_SET
							+")"+
							" values(" 
							+"'FMC CLIENT APP',"
							+"'com.britedor.nxerfmc'," 
							+"'0.5.5',"
							+"'',"
							+"'',"
							+"'',"
							+"'',"
							+"'',"
							+"'',"
							+"'false',"
							+"'false',"
							+"0,"
							+"0,"
							+"'0',"
							+"'sip:0000@carrier.example',"
							+"'0',"
							+"'PASSWORD_PLACEHOLDER',"
							+"'SCHM710-DG0100',"
							+"'sip:carrier.example',"
							+"'203.0.113.34',"
							+"'5060',"
							+"'3600',"
							+"'600000',"
							+"'0',"
							+"'G711u,G711a,SILK_WB,SILK_NB',"
							+"'0',"
							+"'-1',"
							+"'-1',"
							+"'-1',"
							+"'0',"
							+"'-1',"
							+"'-1',"
							+"'-1',"
							+"'-1',"
							+"'-1',"
							+"'0'"
							+ ");";
			// Quoted values such as '0' written to integer columns like hidden_enable_setting are
			// converted to integers by SQLite's column affinity, so readers can use getInt on
			// them.
			db.execSQL(insert_init_config);
		}
		
		
		/**
		 * Handles every version change the same way: it drops all three tables and calls onCreate,
		 * so user settings and widget rows are replaced by the seed rows.
		 */
		@Override
		// Method is called during an upgrade of the database,
		// e.g. if you increase the database version
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			NLog.i("Upgrading databse from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			// IF EXISTS keeps the drop from failing when an older file never had one of the
			// tables.
			db.execSQL("DROP TABLE IF EXISTS " + SETTING_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + CONFIG_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + WIDGET_TABLE);
			// Reusing onCreate keeps the rebuilt schema and seed data identical to those of a
			// fresh install.
			onCreate(db);
		}
	}
	
	/**
	 * Widget table name; together with CONTENT_WIDGET_URI it serves as a third resource of the
	 * same provider.
	 */
	private static final String WIDGET_TABLE = "widget";
	public static final Uri CONTENT_WIDGET_URI = Uri.parse("content://com.britedor.nxerfmc.Provider/" + WIDGET_TABLE); 
	
	/**
	 * Codes for the widget table and a widget row, continuing the numbering of the earlier codes
	 * so no value collides in the matcher.
	 */
	private static final int WIDGET = 5;
	private static final int WIDGET_ID = 6; 
	
	/**
	 * Widget column names with their cursor positions, which follow the order in
	 * WIDGET_TABLE_CREATE: _id 0, contact_id 1, time_registered 2.
	 */
	public static final String WIDGET_COLUMN_ID = "_id";
	public static final int WIDGET_COLUMN_IDX_ID = 0;
	public static final String WIDGET_COLUMN_CONTACT_ID = "contact_id";
	public static final int WIDGET_COLUMN_IDX_CONTACT_ID = 1;
	public static final String WIDGET_COLUMN_TIME_REGISTERED = "time_registered";
	public static final int WIDGET_COLUMN_IDX_TIME_REGISTERED = 2;	
	
	static {
		// This block runs after the first static block, so mUriMatcher already exists when the
		// widget patterns are added.
		mUriMatcher.addURI("com.britedor.nxerfmc.Provider", WIDGET_TABLE, WIDGET);
		mUriMatcher.addURI("com.britedor.nxerfmc.Provider", WIDGET_TABLE + "/#", WIDGET_ID);		
	}	
}
