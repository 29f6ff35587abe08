/*
 * Host side, not app code: a plain stand-in for the device's address book (the platform's
 * contacts provider, authority com.android.contacts), which Robolectric does not have. It keeps
 * phone rows (contact_id, display_name, the number in data1, its type in data2, mobile unless
 * given) in an in-memory table and answers queries of ContactsContract.CommonDataKinds.Phone.CONTENT_URI
 * with the caller's projection, selection and order. ContactsContract.Data.CONTENT_URI is a view of
 * the same rows: a name row and a phone row per contact (raw_contact_id, mimetype, data1-data3).
 * PhoneLookup.CONTENT_FILTER_URI/<number> answers the contacts with that number (_id, lookup,
 * number, display_name, type, label), matched loosely as the platform's lookup does:
 * PhoneNumberUtils.compare, which ignores separators and spaces and takes 0… and +82… for the same
 * number. Other contacts URIs answer null, as with no provider. getType gives the
 * platform's types of the contacts and raw-contact URIs, by which intents to the contacts app resolve. A test's own call
 * adds a contact: add(name, number), after install().
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AddressBook extends ContentProvider {
	private SQLiteDatabase db;

	/** Registers the address book for this test's process. */
	public static void install() {
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
	}

	/** One contact with one phone number. */
	public static void add(String name, String number) {
		ContentValues values = new ContentValues();
		values.put(Phone.DISPLAY_NAME, name);
		values.put(Phone.NUMBER, number);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, values);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table phones (_id integer primary key autoincrement, contact_id integer, display_name text, data1 text, data2 text default '"
				+ Phone.TYPE_MOBILE + "')");
		// Unlike the platform's Data rows, this view has no _id or contact_id column, so a query
		// naming either throws.
		db.execSQL("create view data as select contact_id as raw_contact_id, '" + StructuredName.CONTENT_ITEM_TYPE
				+ "' as mimetype, display_name as data1, null as data2, null as data3 from phones union all select contact_id, '"
				+ Phone.CONTENT_ITEM_TYPE + "', data1, data2, null from phones");
		// lookup is the contact id here, where the platform gives an opaque lookup key.
		db.execSQL("create view phone_lookup as select contact_id as _id, contact_id as lookup, data1 as number, display_name, data2 as type, null as label from phones");
		return true;
	}

	private static boolean isPhones(Uri uri) {
		// Only the bare phones path matches, so query answers null for a row URI such as the
		// phones/<id> that insert returns, which the platform's provider answers.
		return uri.getPath().equals(Phone.CONTENT_URI.getPath());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table;
		if (isPhones(uri)) {
			table = "phones";
		} else if (uri.getPath().equals(ContactsContract.Data.CONTENT_URI.getPath())) {
			table = "data";
		} else if (uri.getPath().startsWith(PhoneLookup.CONTENT_FILTER_URI.getPath() + "/")) {
			table = "phone_lookup";
			String number = uri.getLastPathSegment();
			StringBuilder ids = new StringBuilder();
			try (Cursor phones = db.query("phones", new String[] { "contact_id", "data1" }, null, null, null, null, null)) {
				while (phones.moveToNext()) {
					if (PhoneNumberUtils.compare(phones.getString(1), number)) {
						ids.append(ids.length() == 0 ? "" : ",").append(phones.getLong(0));
					}
				}
			}
			selection = "_id in (" + ids + ")";
			selectionArgs = null;
		} else {
			return null;
		}
		Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (!isPhones(uri)) {
			return null;
		}
		long id = db.insert("phones", null, values);
		db.execSQL("update phones set contact_id = _id where _id = ?", new Object[] { id });
		getContext().getContentResolver().notifyChange(uri, null);
		// the platform's provider tells the observers of the contacts too
		getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Nothing changes and 0 comes back, unlike the platform's provider, which updates or
		// deletes the matching rows; delete below does likewise.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	/** The types the platform's provider gives the contacts URIs the app sends to the contacts app. */
	@Override
	public String getType(Uri uri) {
		String path = uri.getPath();
		if (path.equals(ContactsContract.Contacts.CONTENT_URI.getPath())) {
			return ContactsContract.Contacts.CONTENT_TYPE;
		}
		if (path.startsWith(ContactsContract.Contacts.CONTENT_URI.getPath() + "/")) {
			return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
		}
		return path.startsWith(ContactsContract.RawContacts.CONTENT_URI.getPath() + "/") ? ContactsContract.RawContacts.CONTENT_ITEM_TYPE : null;
	}
}
