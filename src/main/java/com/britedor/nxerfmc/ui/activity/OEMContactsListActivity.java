/*
 * Lists phone rows from the device's contacts provider through a managed cursor and a two-line
 * SimpleCursorAdapter, with the name over the number, sorted by name. A tap takes the row's
 * number, reformats it with FMCUtility and starts the FMC pre-call screen with a tel: URI.
 */
package com.britedor.nxerfmc.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.britedor.nxerfmc.contacts.ContactsMain;
import com.britedor.nxerfmc.ui.FMCUtility;

/**
 * The contacts tab of DialtactsActivity: the device's address book, one row per phone number.
 * A tap places an FMC call to that number.
 */
public class OEMContactsListActivity extends BaseListActivity {

	/**
	 * Phone._ID is needed because CursorAdapter requires an _id column.
	 */
	private static final String[] PHONE_PROJECTION = { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER };
	/**
	 * The position of Phone.NUMBER in PHONE_PROJECTION; change both together.
	 */
	private static final int NUMBER_COLUMN_INDEX = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A managed cursor is requeried when the tab comes back, so address book changes show.
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, PHONE_PROJECTION, null, null,
				Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		// A null cursor leaves the adapter empty, so the list shows nothing.
		if (cursor != null) {
			startManagingCursor(cursor);
		}
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Cursor c = (Cursor) l.getItemAtPosition(position);
		String number = c.getString(NUMBER_COLUMN_INDEX);
		// Rows with an empty number ignore the tap.
		if (!TextUtils.isEmpty(number)) {
			Uri telUri = Uri.fromParts("tel", FMCUtility.formatRemoveInternationalNumber(number), null);
			ContactsMain.StartFMCPrevCallActivity(this, new Intent(ContactsMain.CALL_PREV_ACTION, telUri));
		}
	}
}
