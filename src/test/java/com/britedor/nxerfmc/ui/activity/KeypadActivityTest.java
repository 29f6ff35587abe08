/*
 * Tests the keypad tab the tab screen opens on after provisioning. It covers digit entry and
 * deletion, the call button, redial of the newest logged number, quick search by name code or
 * number, long presses, add-to-contacts, the pickup button and secret codes. Outgoing calls are
 * checked as started intents, not real calls, and the typed number is compared with its formatting
 * separators stripped. Some tests first seed the call log or the address book and wait for the
 * app's contacts data to load before using the keypad.
 */
package com.britedor.nxerfmc.ui.activity;

import static com.britedor.nxerfmc.ui.activity.Screens.LEE;
import static com.britedor.nxerfmc.ui.activity.Screens.OTHER;
import static com.britedor.nxerfmc.ui.activity.Screens.day;
import static com.britedor.nxerfmc.ui.activity.Screens.logCall;
import static com.britedor.nxerfmc.ui.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.contacts.ContactsMain;

import host.AddressBook;
import host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KeypadActivityTest {
	/**
	 * The action every keypad call is expected to use for the intent it starts.
	 */
	private static final String FMC_CALL_PRIVILEGED = "com.britedor.nxerfmc.intent.action.FMC_CALL_PRIVILEGED";

	@Rule
	public final AppHost host = new AppHost();

	/** The keypad tab, which the tab host opens on after provisioning. */
	private KeypadActivity keypad() throws Exception {
		DialtactsActivity tabs = (DialtactsActivity) host.provisioned();
		return (KeypadActivity) tabs.getLocalActivityManager().getCurrentActivity();
	}

	private static void press(KeypadActivity keypad, int... keys) {
		for (int key : keys) {
			keypad.findViewById(key).performClick();
		}
	}

	/** The typed number without the separators the formatting adds. */
	private static String digits(KeypadActivity keypad) {
		// The digits field formats the number as it is typed, so the separators are removed before
		// comparing.
		return PhoneNumberUtils.stripSeparators(((EditText) keypad.findViewById(R.id.digits)).getText().toString());
	}

	/**
	 * Takes the oldest unread activity intent the app started from the queue, so successive calls
	 * return successive starts.
	 */
	private Intent started() {
		return shadowOf(host.app()).getNextStartedActivity();
	}

	@Test
	public void digitsAndTheDeleteKeyEditTheNumberAndCallFiresAnFmcCall() throws Exception {
		KeypadActivity keypad = keypad();
		// Ten keys are typed and the delete key removes the last one, which leaves nine digits.
		press(keypad, R.id.zero, R.id.two, R.id.five, R.id.five, R.id.five, R.id.one, R.id.two, R.id.three, R.id.four, R.id.nine);
		press(keypad, R.id.btn_digit_delete);
		assertEquals("025551234", digits(keypad));

		press(keypad, R.id.btn_fmc_call_long);
		Intent call = started();
		assertEquals(FMC_CALL_PRIVILEGED, call.getAction());
		assertEquals("025551234", PhoneNumberUtils.stripSeparators(call.getData().getSchemeSpecificPart()));
		// The field must be empty after the call intent starts.
		assertEquals("", digits(keypad));
	}

	@Test
	public void withNoDigitsTheCallButtonLoadsTheNewestLoggedNumber() throws Exception {
		// The second entry is logged later on the same day, so it is the newest. With no digits
		// typed, the call button must load that number instead of calling.
		logCall(host.app(), LEE, 1, day(1, 10));
		logCall(host.app(), OTHER, 2, day(1, 12));
		KeypadActivity keypad = keypad();
		AppHost.waitFor("the call log mirrored", ContactsMain::isFMCDBUpdate);

		press(keypad, R.id.btn_fmc_call_long);
		assertEquals(OTHER, digits(keypad));
	}

	@Test
	public void quickSearchShowsTheFirstNameCodeHitAndItsListCopiesANumber() throws Exception {
		AddressBook.install();
		AddressBook.add("홍길동", "01098765432");
		KeypadActivity keypad = keypad();
		// The quick dialer needs both the device contact and the org members loaded before a
		// search can hit them, so the test waits until the list holds more than one entry with the
		// device contact first.
		AppHost.waitFor("the device contact and the org members in the quick dialer",
				() -> ContactsMain.getApp().getCallNumberInfoForQuickDialer().size() > 1
						&& "홍길동".equals(ContactsMain.getApp().getCallNumberInfoForQuickDialer().get(0).getName()));
		// a device contact by its name's code (ㅎ8 ㄱ4 ㄷ6), then by part of its number
		press(keypad, R.id.eight, R.id.four, R.id.six);
		AppHost.waitFor("the contact's name code hit", () -> "홍길동".equals(text(keypad.getWindow().getDecorView(), R.id.txt_name_view)));
		((EditText) keypad.findViewById(R.id.digits)).setText("");
		press(keypad, R.id.nine, R.id.eight, R.id.seven, R.id.six, R.id.five);
		AppHost.waitFor("the contact's number hit", () -> "홍길동".equals(text(keypad.getWindow().getDecorView(), R.id.txt_name_view)));
		((EditText) keypad.findViewById(R.id.digits)).setText("");
		// 강동원 (ㄱ4 ㄷ6 ㅇ0), the first row of the org chart's members
		press(keypad, R.id.four, R.id.six, R.id.zero);
		AppHost.waitFor("the first hit", () -> "강동원".equals(text(keypad.getWindow().getDecorView(), R.id.txt_name_view)));
		// his number, extension and cell
		assertEquals("3", text(keypad.getWindow().getDecorView(), R.id.search_result_count));

		keypad.findViewById(R.id.search_result_count_view).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		// Takes the third row's number before tapping it, so the check does not depend on what
		// that number is.
		String cell = text(Screens.row(list, 2), R.id.txt_quick_search_number);
		// Choosing a row copies its number into the digits field instead of calling it.
		Screens.tapDialogItem(2);
		assertEquals(cell, digits(keypad));
	}

	@Test
	public void longPressOfZeroTypesPlusAndOfStarCyclesTheRingerMode() throws Exception {
		KeypadActivity keypad = keypad();
		// A long press on zero types a plus sign.
		keypad.findViewById(R.id.zero).performLongClick();
		assertEquals("+", digits(keypad));

		AudioManager audio = (AudioManager) host.app().getSystemService(Context.AUDIO_SERVICE);
		// The ringer starts at normal; each long press on star moves it to vibrate, then silent,
		// then back to normal, and the first change also shows a toast.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		keypad.findViewById(R.id.star).performLongClick();
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(keypad.getString(R.string.set_ringer_vibrate), ShadowToast.getTextOfLatestToast());
		keypad.findViewById(R.id.star).performLongClick();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		keypad.findViewById(R.id.star).performLongClick();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void addToContactsOffersANewOrAnExistingContactWithTheNumberInThePhonesContactsApp() throws Exception {
		AddressBook.install();
		KeypadActivity keypad = keypad();
		press(keypad, R.id.zero, R.id.two, R.id.five, R.id.five, R.id.five);
		// The first option, a new contact, goes through the app's own INSERT activity. That
		// activity forwards an insert intent to the platform contacts app with the typed number
		// and FLAG_ACTIVITY_FORWARD_RESULT, then finishes itself.
		keypad.findViewById(R.id.addToContactsBtn).performClick();
		Screens.tapDialogItem(0);
		Activity handler = host.next();
		assertEquals("com.britedor.nxerfmc.android.intent.action.INSERT", handler.getIntent().getAction());
		// handed on to the phone's contacts app, whose result goes back to the keypad
		Intent insert = started();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
		assertEquals("02555", PhoneNumberUtils.stripSeparators(insert.getStringExtra(ContactsContract.Intents.Insert.PHONE)));
		assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, insert.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		assertTrue(handler.isFinishing());

		// The second option, an existing contact, goes through the app's EDIT_PICK activity. That
		// activity asks the platform for insert-or-edit of a contact item.
		keypad.findViewById(R.id.addToContactsBtn).performClick();
		Screens.tapDialogItem(1);
		assertEquals("com.britedor.nxerfmc.android.intent.action.EDIT_PICK", host.next().getIntent().getAction());
		Intent pick = started();
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, pick.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_ITEM_TYPE, pick.getType());
	}

	@Test
	public void thePickupButtonThatProvisioningTurnsOnDialsStarStar() throws Exception {
		// user 1002, whose provisioning turns the pickup button on
		TelephonyManager tm = (TelephonyManager) host.app().getSystemService(Context.TELEPHONY_SERVICE);
		// Provisioning is chosen by the SIM's line number, which must be set before the keypad is
		// built.
		shadowOf(tm).setLine1Number("+821022223333");
		KeypadActivity keypad = keypad();
		assertEquals(View.VISIBLE, keypad.findViewById(R.id.btn_pickup).getVisibility());

		press(keypad, R.id.btn_pickup);
		Intent call = started();
		assertEquals(FMC_CALL_PRIVILEGED, call.getAction());
		assertEquals("**", call.getData().getSchemeSpecificPart());
	}

	@Test
	public void aSecretCodeIsBroadcastAndClearsTheDigits() throws Exception {
		KeypadActivity keypad = keypad();
		// The key sequence has the secret-code form. The app must broadcast the code, with the
		// digits between the markers as its data, and then clear the field.
		press(keypad, R.id.star, R.id.pound, R.id.star, R.id.pound, R.id.one, R.id.two, R.id.three, R.id.four,
				R.id.pound, R.id.star, R.id.pound, R.id.star);
		Intent code = null;
		// Keeps the last SECRET_CODE broadcast, skipping any other broadcast the app sent.
		for (Intent sent : shadowOf(host.app()).getBroadcastIntents()) {
			code = "android.provider.Telephony.SECRET_CODE".equals(sent.getAction()) ? sent : code;
		}
		assertEquals("android_secret_code://1234", code.getDataString());
		assertEquals("", digits(keypad));
	}
}
