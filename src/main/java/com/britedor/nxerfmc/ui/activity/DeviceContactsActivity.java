/*
 * Translates the app's contact actions into the platform's contact intents, starts the platform
 * contacts app and finishes at once, so this screen never stays on the back stack.
 */
package com.britedor.nxerfmc.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Intents;

import com.britedor.nxerfmc.contacts.ContactsMain;

/**
 * The device's contacts are the phone's own contacts app. The app's INSERT, EDIT_PICK, EDIT and
 * VIEW actions are handed on to the platform's matching action with the data and the phone they
 * carry, and the contacts app's result goes straight back to the screen that asked for it.
 */
public class DeviceContactsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		String action = request.getAction();
		Intent intent;
		if (ContactsMain.ANDROID_INTENT_ACTION_INSERT.equals(action)) {
			intent = new Intent(Intent.ACTION_INSERT, request.getData());
		} else if (ContactsMain.ANDROID_INTENT_ACTION_EDIT_PICK.equals(action)) {
			// EDIT_PICK ignores the request's data; the typed INSERT_OR_EDIT intent lets the user
			// choose a contact to add to.
			intent = new Intent(Intent.ACTION_INSERT_OR_EDIT).setType(Contacts.CONTENT_ITEM_TYPE);
		} else if (ContactsMain.ANDROID_INTENT_ACTION_EDIT.equals(action)) {
			intent = new Intent(Intent.ACTION_EDIT, request.getData());
		} else {
			// Any other action, null included, becomes VIEW.
			intent = new Intent(Intent.ACTION_VIEW, request.getData());
		}
		if (request.hasExtra(Intents.Insert.PHONE)) {
			intent.putExtra(Intents.Insert.PHONE, request.getStringExtra(Intents.Insert.PHONE));
		}
		// FORWARD_RESULT passes this activity's result target on to the contacts app, which then
		// answers the original caller; the finish() right after is part of that hand-off.
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
		finish();
	}
}
