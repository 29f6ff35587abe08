/*
 * Shows the organisation list inherited from the chat picker and changes what its rows do.
 * onCreate() hides the picker's title, hooks long presses to favourite toggling and subscribes
 * presence once for every member. While the screen is in the foreground, a presence broadcast
 * reloads the list. getBrowseSelection() and onBindListItem() adjust the parent's query and rows,
 * and onListItemClick() branches on the intent action. Every reload goes through
 * reloadListWhenNotSearching(), so text typed in the search box is never wiped by a reload.
 */
package com.britedor.nxerfmc.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.britedor.nxerfmc.Define;
import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.contacts.ContactsMain;
import com.britedor.nxerfmc.network.ORGNetDBAdapter;
import com.britedor.nxerfmc.network.SubscribeManager;
import com.britedor.nxerfmc.setting.SettingProvider;
import com.britedor.nxerfmc.setting.SettingResolver;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.ui.ChatContactsListActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The organisation tab of DialtactsActivity. It shows the same group tree as the chat member
 * picker, without the picker's check marks, and the intent action picks what a member row does:
 * - LIST_DEFAULT: the tree; a tap calls the member;
 * - LIST_STREQUENT: the favourite members only; a tap calls the member;
 * - LIST_WIDGET_ADD / LIST_WIDGET_DEL: a tap adds the member to, or removes it from, the widget.
 * A long press marks or unmarks a member as a favourite. refreshGRPListWhenResume() is inherited.
 */
public class ContactsListActivity extends ChatContactsListActivity {

	/**
	 * True while a "delete all contacts" runs, so that ContactsMain skips its refresh. Nothing in
	 * this list deletes contacts, so it stays false.
	 */
	public static boolean mAllDeleteingList = false;

	/**
	 * The presence column changes with each NOTIFY; the list is reloaded when it does.
	 */
	private final BroadcastReceiver mPresenceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Skipped while the search box holds text, so presence changes then show only at the
			// next reload.
			reloadListWhenNotSearching();
		}
	};

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		NLog.d("ContactsListActivity action: " + getIntent().getAction());
		// DialtactsActivity shows the title bar; the picker's own one is not used here.
		findViewById(R.id.fmc_title).setVisibility(View.GONE);

		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor c = (Cursor) parent.getItemAtPosition(position);
				// Header rows return false and leave the long press unconsumed; only member rows
				// toggle.
				if (!isMember(c)) {
					return false;
				}
				// Passes the current flag; toggleFavorite() writes its opposite.
				toggleFavorite(c.getString(c.getColumnIndex(ORGNetDBAdapter._ID)),
						"Y".equals(c.getString(c.getColumnIndex(ORGNetDBAdapter.BUDDY_FAVORITE))));
				return true;
			}
		});
		// Runs once per creation, not on every resume.
		subscribePresence();
	}

	/**
	 * Starts the presence watch of the members: each group's members ("sip:<id>@<domain>") under
	 * the group's id. SubscribeManager writes each NOTIFY to the presense column and broadcasts it.
	 */
	private void subscribePresence() {
		String domain = SettingResolver.getInstance().GetDomainFromDB();
		HashMap<String, ArrayList<String>> groups = new HashMap<String, ArrayList<String>>();
		// header='N' keeps member rows only; group header rows are not subscribed.
		Cursor c = getContentResolver().query(ORGNetDBAdapter.ORGNET_SEARCH_URI, ORGNetDBAdapter.SEARCH_COLUMN, "header='N'", null, null);
		while (c.moveToNext()) {
			String gid = c.getString(c.getColumnIndex(ORGNetDBAdapter.SEARCH_GID));
			if (!groups.containsKey(gid)) {
				groups.put(gid, new ArrayList<String>());
			}
			// Example: members 101 and 102 in gid 7 and member 201 in gid 9 give one request for 7
			// with sip:101@<domain> and sip:102@<domain>, and one request for 9 with
			// sip:201@<domain>.
			groups.get(gid).add("sip:" + c.getString(c.getColumnIndex(ORGNetDBAdapter._ID)) + "@" + domain);
		}
		c.close();
		// One request per group; HashMap iteration leaves the order of the groups unspecified.
		for (String gid : groups.keySet()) {
			SubscribeManager.getInstance().requestSubscribe(this, groups.get(gid).toArray(new String[0]), gid);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while in the foreground; broadcasts sent while the screen is paused
		// never reach this receiver.
		registerReceiver(mPresenceReceiver, new IntentFilter(Define.BROADCAST_ACTION_PRESENCE_NOTIFY));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the register in onResume(), so the receiver is always registered here;
		// unregistering a receiver that is not registered would throw.
		unregisterReceiver(mPresenceReceiver);
	}

	@Override
	protected String getBrowseSelection(String treeSelection) {
		// The returned string carries its own ORDER BY and lists favourite members by name, with
		// no headers; every other action keeps the parent's tree selection.
		if (ContactsMain.CONTACTS_ACTION_LIST_STREQUENT.equals(getIntent().getAction())) {
			return "favorite='Y' and header='N' ORDER BY name COLLATE LOCALIZED ASC";
		}
		return treeSelection;
	}

	@Override
	protected void onBindListItem(View view, Cursor cursor) {
		// Both picker check buttons are hidden because no row here is selectable.
		view.findViewById(R.id.chat_member_single_select_button).setVisibility(View.GONE);
		view.findViewById(R.id.chat_member_group_select_button).setVisibility(View.GONE);

		TextView presence = (TextView) view.findViewById(R.id.presence);
		String value = cursor.getString(cursor.getColumnIndex(ORGNetDBAdapter.BUDDY_PRESENCE));
		presence.setText(value);
		// A null or empty presence hides the label instead of showing a blank one.
		presence.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Cursor c = (Cursor) l.getItemAtPosition(position);
		// Header rows and a null cursor ignore the tap.
		if (!isMember(c)) {
			return;
		}

		String action = getIntent().getAction();
		// The widget keeps the member's row _id.
		String rowId = c.getString(0);
		// Adds a widget row stamped with the current time, then finishes back to the caller.
		if (ContactsMain.CONTACTS_ACTION_LIST_WIDGET_ADD.equals(action)) {
			ContentValues values = new ContentValues();
			values.put(SettingProvider.WIDGET_COLUMN_CONTACT_ID, rowId);
			values.put(SettingProvider.WIDGET_COLUMN_TIME_REGISTERED, System.currentTimeMillis());
			getContentResolver().insert(SettingProvider.CONTENT_WIDGET_URI, values);
			Toast.makeText(this, R.string.widget_add, Toast.LENGTH_SHORT).show();
			finish();
		} else if (ContactsMain.CONTACTS_ACTION_LIST_WIDGET_DEL.equals(action)) {
			// Removes every widget row that holds this row id.
			getContentResolver().delete(SettingProvider.CONTENT_WIDGET_URI,
					SettingProvider.WIDGET_COLUMN_CONTACT_ID + "=?", new String[] { rowId });
			Toast.makeText(this, R.string.widget_del, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// The extension first, then the office number, then the mobile.
			String number = c.getString(c.getColumnIndex(ORGNetDBAdapter.BUDDY_EXT));
			if (TextUtils.isEmpty(number)) {
				number = c.getString(c.getColumnIndex(ORGNetDBAdapter.BUDDY_PHONE));
			}
			if (TextUtils.isEmpty(number)) {
				number = c.getString(c.getColumnIndex(ORGNetDBAdapter.BUDDY_CELL));
			}
			// Example: an empty extension and an office number of 0212345678 dial that number; if
			// all three are empty, nothing happens and no message shows.
			if (!TextUtils.isEmpty(number)) {
				Intent intent = new Intent(ContactsMain.CALL_PREV_ACTION, Uri.fromParts("tel", number, null));
				ContactsMain.StartFMCPrevCallActivity(this, intent);
			}
		}
	}

	private boolean isMember(Cursor c) {
		// Member rows carry header 'N'; group header rows carry 'Y'.
		return c != null && "N".equals(c.getString(c.getColumnIndex(ORGNetDBAdapter.SEARCH_HEADER)));
	}

	/**
	 * The flag is written to the search rows and kept in orgfavorite, which the org sync reads
	 * back when it rebuilds the search table.
	 */
	private void toggleFavorite(String memberId, boolean favorite) {
		ContentValues values = new ContentValues();
		values.put(ORGNetDBAdapter.BUDDY_FAVORITE, favorite ? "N" : "Y");
		// Updates every search row with this member id and writes the inverse of the flag passed
		// in.
		getContentResolver().update(ORGNetDBAdapter.ORGNET_SEARCH_URI, values, "id=?", new String[] { memberId });

		// A current favourite is removed from orgfavorite; otherwise a row holding the id is
		// inserted.
		if (favorite) {
			getContentResolver().delete(ORGNetDBAdapter.ORGNET_FAVORITE_URI, "id=?", new String[] { memberId });
		} else {
			ContentValues row = new ContentValues();
			row.put(ORGNetDBAdapter._ID, memberId);
			getContentResolver().insert(ORGNetDBAdapter.ORGNET_FAVORITE_URI, row);
		}

		// The message reports the new state, which is the opposite of favorite.
		Toast.makeText(this, favorite ? R.string.favorite_removed : R.string.favorite_added, Toast.LENGTH_SHORT).show();
		reloadListWhenNotSearching();
	}

	/**
	 * A reload drops the rows of an open search, so it waits until the search box is empty.
	 */
	private void reloadListWhenNotSearching() {
		EditText searchBox = (EditText) findViewById(R.id.EditText01);
		if (TextUtils.isEmpty(searchBox.getText())) {
			loadGRPList();
		}
	}
}
