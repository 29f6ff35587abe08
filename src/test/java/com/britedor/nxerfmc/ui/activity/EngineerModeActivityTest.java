/*
 * Opens the hidden settings on a registered app through the engineer-mode broadcast and changes
 * the CSCF port. It then leaves with back, confirms the save, and checks the stored value and that
 * IMS goes down and registers again.
 */
package com.britedor.nxerfmc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import com.britedor.nxerfmc.service.FMCService;
import com.britedor.nxerfmc.setting.SettingResolver;

import host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EngineerModeActivityTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void theBroadcastOpensTheHiddenConfigAndSavingWritesItAndRestartsIms() throws Exception {
		host.provisioned();
		host.waitRegistered();
		host.app().sendBroadcast(new Intent("com.britedor.nxerfmc.action.ENGINERMODE").putExtra("enginermode_type", 1));
		PreferenceActivity screen = (PreferenceActivity) host.next();
		assertEquals(EngineerModeActivity.class, screen.getClass());

		// a tap on the CSCF port row, a new value typed into its dialog, OK
		EditTextPreference port = (EditTextPreference) screen.findPreference("cscf_address_port");
		ListView list = screen.getListView();
		// Finds the port's row by identity in the adapter and clicks it, which opens the
		// preference's edit dialog used next.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == port) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		// The value goes into the dialog's field; it is applied only by the OK tap that follows.
		port.getEditText().setText("5070");
		((AlertDialog) port.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Back raises a confirm dialog; its OK saves the settings and finishes the screen.
		screen.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(screen.isFinishing());
		assertEquals("5070", SettingResolver.getInstance().GetHiddenCscfAddrPort());
		// Saving takes registration down at once; waiting again shows IMS comes back after the
		// change.
		assertFalse(FMCService.isImsRegistered());
		host.waitRegistered();
	}
}
