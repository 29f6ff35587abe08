/*
 * Looks up one search row by IDX, fills the name line and a "position · group" line, and builds a
 * list of labelled numbers; a second query finds the group's name in its header row. mNumbers is
 * filled in step with the list rows, so the position of a tap picks the number to call.
 */
package com.britedor.nxerfmc.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.contacts.ContactsMain;
import com.britedor.nxerfmc.network.ORGNetDBAdapter;

import java.util.ArrayList;

/**
 * An organisation member's card (CONTACT_VIEW): the search-table row given by the "_id" extra,
 * with the name, position and group, and the numbers the row holds. A tap on a number calls it.
 */
public class OrgContactViewActivity extends BaseListActivity {
	/**
	 * Parallel to the adapter's rows: entry i is the number shown on row i.
	 */
	private final ArrayList<String> mNumbers = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.org_contact_view);

		ArrayList<String> rows = new ArrayList<String>();
		// A missing "_id" extra queries IDX "-1"; if no row matches, the text views keep their
		// layout values and the list is empty.
		Cursor c = getContentResolver().query(ORGNetDBAdapter.ORGNET_SEARCH_URI, ORGNetDBAdapter.SEARCH_COLUMN,
				ORGNetDBAdapter.IDX + "=?", new String[] { String.valueOf(getIntent().getIntExtra("_id", -1)) }, null);
		if (c != null && c.moveToFirst()) {
			((TextView) findViewById(R.id.org_contact_name)).setText(column(c, ORGNetDBAdapter._NAME));
			((TextView) findViewById(R.id.org_contact_group)).setText(
					column(c, ORGNetDBAdapter.BUDDY_POS) + " · " + groupName(column(c, ORGNetDBAdapter.BUDDY_GID)));
			// the same labels as the keypad's quick search
			addNumber(rows, R.string.viewContact_number, column(c, ORGNetDBAdapter.BUDDY_PHONE));
			addNumber(rows, R.string.viewContact_internal_number, column(c, ORGNetDBAdapter.BUDDY_EXT));
			// Example: an empty office number, extension 1234 and a cell number give two rows,
			// extension first, and mNumbers [1234, cell]; tapping row 0 calls 1234.
			addNumber(rows, R.string.viewContact_cell_number, column(c, ORGNetDBAdapter.BUDDY_CELL));
		}
		if (c != null) {
			c.close();
		}
		setListAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_item_1_black, rows));
	}

	private static String column(Cursor c, String name) {
		return c.getString(c.getColumnIndex(name));
	}

	private void addNumber(ArrayList<String> rows, int label, String number) {
		// Empty numbers add nothing to either list, which keeps the two aligned.
		if (!TextUtils.isEmpty(number)) {
			rows.add(getString(label) + "  " + number);
			mNumbers.add(number);
		}
	}

	/** The name of the group's header row. */
	private String groupName(String gid) {
		// Stays empty when no header row matches, so the group line ends in "· ".
		String name = "";
		Cursor c = getContentResolver().query(ORGNetDBAdapter.ORGNET_SEARCH_URI, ORGNetDBAdapter.SEARCH_COLUMN,
				ORGNetDBAdapter.SEARCH_HEADER + "='Y' AND " + ORGNetDBAdapter._ID + "=?", new String[] { gid }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				name = column(c, ORGNetDBAdapter._NAME);
			}
			c.close();
		}
		return name;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(ContactsMain.CALL_PREV_ACTION, Uri.fromParts("tel", mNumbers.get(position), null));
		ContactsMain.StartFMCPrevCallActivity(this, intent);
	}
}
