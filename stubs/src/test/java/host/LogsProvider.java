/*
 * Host side, not app code: a plain stand-in for the phone maker's own call-log provider
 * (authority "logs"), which is part of the device on a phone that is neither LG nor Pantech.
 * The app mirrors content://logs/call into oem_calllogs (ContactsMain), writes to it (UiCallLog)
 * and deletes through content://logs/call/del. One table, logs, with the columns the app reads and
 * writes. On the phone this store is also the platform call log (CallLog.Calls), so AppHost
 * registers it under both authorities and each change is announced on CallLog.Calls.CONTENT_URI,
 * which the app observes.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;

public class LogsProvider extends ContentProvider {
	public static final String AUTHORITY = "logs";
	public static final Uri CALL_URI = Uri.parse("content://logs/call");

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "logs.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// logtype 0 is a call (the app's FMCOEMCallLogs.OEM_CALL_TYPE); 200 and 300 are messages,
				// whose rows carry an sms_id
				db.execSQL("CREATE TABLE logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
						+ " duration INTEGER, type INTEGER, new INTEGER, name TEXT, numbertype INTEGER,"
						+ " numberlabel TEXT, logtype INTEGER NOT NULL DEFAULT 0, sms_id INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query("logs", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert("logs", null, values);
		changed();
		return ContentUris.withAppendedId(CALL_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().update("logs", values, selection, selectionArgs);
		changed();
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete("logs", selection, selectionArgs);
		changed();
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private void changed() {
		getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
	}
}
