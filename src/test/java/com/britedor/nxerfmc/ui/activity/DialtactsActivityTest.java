/*
 * Checks the tab host: which activity each tab button shows and whether the chat tab follows the
 * provisioned user's chat setting. It also covers the blind-transfer start, which opens the keypad
 * with the Settings and chat tabs disabled. The user is chosen by the SIM number the telephony
 * shadow reports, so that number must be set before host.provisioned().
 */
package com.britedor.nxerfmc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.telephony.CallBlindTransferManager;
import com.britedor.roundee.ui.chat.ChatListActivity;

import host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialtactsActivityTest {
	@Rule
	public final AppHost host = new AppHost();

	private static Class<? extends Activity> tap(DialtactsActivity tabs, int tab) {
		// Returns the class shown right after the click, so a tab that fails to switch returns the
		// previous screen's class and the assert fails.
		tabs.findViewById(tab).performClick();
		return tabs.getLocalActivityManager().getCurrentActivity().getClass();
	}

	@Test
	public void eachTabButtonOpensItsScreenAndWithChatOnTheChatTabShows() throws Exception {
		DialtactsActivity tabs = (DialtactsActivity) host.provisioned();
		// The keypad is the tab on show when the tab host starts.
		assertEquals(KeypadActivity.class, tabs.getLocalActivityManager().getCurrentActivity().getClass());
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.tab_menu_chat).getVisibility());

		assertEquals(RecentCallsListActivity.class, tap(tabs, R.id.tab_Recents));
		assertEquals(ContactsListActivity.class, tap(tabs, R.id.tab_Organization));
		assertEquals(OEMContactsListActivity.class, tap(tabs, R.id.tab_Contacts));
		assertEquals(SettingActivity.class, tap(tabs, R.id.tab_Setting));
		assertEquals(ChatListActivity.class, tap(tabs, R.id.tab_chat_list));
		assertEquals(KeypadActivity.class, tap(tabs, R.id.tab_Dialer));
	}

	@Test
	public void withChatOffTheChatTabIsHidden() throws Exception {
		// user 1003, whose provisioning has chat (EnableUC) off
		TelephonyManager tm = (TelephonyManager) host.app().getSystemService(Context.TELEPHONY_SERVICE);
		// Set before provisioning, which finds the user by the SIM's number.
		shadowOf(tm).setLine1Number("+821033334444");
		DialtactsActivity tabs = (DialtactsActivity) host.provisioned();
		assertEquals(View.GONE, tabs.findViewById(R.id.tab_menu_chat).getVisibility());
	}

	@Test
	public void theBlindTransferModeOpensTheKeypadWithSettingsAndChatTabsOff() throws Exception {
		DialtactsActivity tabs = (DialtactsActivity) host.provisioned();
		// Moves off the keypad first, so the later check proves the transfer start switches back
		// to it.
		tap(tabs, R.id.tab_Recents);

		// what the call screen's transfer button does once the call is held
		CallBlindTransferManager.getSingleton().setBlindTransferState(true);
		// The transfer state is set first; the title and the disabled tabs checked below come from
		// the tab host started here.
		DialtactsActivity.startDialtactsActivity(host.app(), new Intent(host.app(), DialtactsActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK));
		// The start creates a new tab host, read from host.next(), separate from tabs.
		DialtactsActivity transfer = (DialtactsActivity) host.next();

		assertEquals(KeypadActivity.class, transfer.getLocalActivityManager().getCurrentActivity().getClass());
		assertEquals(transfer.getString(R.string.popup_title_blindtransfer),
				((TextView) transfer.findViewById(R.id.fmcTitleText)).getText().toString());
		assertFalse(transfer.findViewById(R.id.tab_Setting).isEnabled());
		assertFalse(transfer.findViewById(R.id.tab_chat_list).isEnabled());
	}
}
