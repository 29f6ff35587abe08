/*
 * Covers provisioning from the launcher. The first test starts with a typed server, and the second
 * reprovisions silently once the stored success time is past the expiry. The third uses a number
 * the server does not know, which brings up the ID and password fields. settingRow flattens the
 * single ORG setting row in a fixed column order, so a whole provisioning result compares in one
 * assert.
 */
package com.britedor.nxerfmc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.network.ORGNetDBAdapter;
import com.britedor.nxerfmc.network.ProvisionPreference;
import com.britedor.nxerfmc.util.ExPreference;

import host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FMCLauncherActivityTest {
	@Rule
	public final AppHost host = new AppHost();

	/** The ORG setting row: auth, phoneNumber, pwd, number, ip, port, domain, orgIp. */
	private static String settingRow(Context context) {
		Cursor c = context.getContentResolver().query(ORGNetDBAdapter.ORGNET_SETTING_URI, ORGNetDBAdapter.SETTING_COLUMN_EXT, null, null, null);
		StringBuilder row = new StringBuilder();
		// Only the first row is read; an empty table leaves the builder empty and the method
		// returns an empty string.
		if (c.moveToFirst()) {
			for (String column : new String[] { "auth", "phoneNumber", "pwd", "number", "ip", "port", "domain", "orgIp" }) {
				row.append(c.getString(c.getColumnIndex(column))).append(' ');
			}
		}
		c.close();
		return row.toString().trim();
	}

	@Test
	public void firstLaunchProvisionsFromTheTypedServerAndOpensTheTabHost() throws Exception {
		Activity launcher = host.launch();
		// On a first start only the server field shows; the password field stays hidden.
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.ed_config_server).getVisibility());
		assertEquals(View.GONE, launcher.findViewById(R.id.ed_init_password).getVisibility());

		// host.provision submits the server on the launcher and returns the activity it leads to.
		Activity next = host.provision(launcher, AppHost.SERVER);

		assertEquals(DialtactsActivity.class, next.getClass());
		// user 1001 of stubs/data/users.tsv, found by the SIM's number, and provisioning.properties
		assertEquals("1001 01012345678(1001) password 1001 127.0.0.1 5060 127.0.0.1 http://127.0.0.1:8002", settingRow(launcher));
		ProvisionPreference pref = ProvisionPreference.getInstance();
		assertTrue(pref.getProvisioningResult(launcher));
		assertEquals(AppHost.SERVER, pref.getStoredConfigServer(launcher));
		assertEquals("1001", pref.getUserId(launcher));
		assertEquals("http://127.0.0.1:8002", pref.getBizGroupUrl(launcher));
		assertEquals("86400", pref.getExpiredTime(launcher));
		assertEquals("u1001", pref.getUcId(launcher));
		// the reply's home-screen shortcut, then its company logo on the next start
		Intent shortcut = shadowOf(host.app()).getBroadcastIntents().stream()
				.filter(sent -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())).findFirst().get();
		assertEquals("FMC전화", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// A second launch shows the logo the provisioning reply supplied.
		assertEquals(View.VISIBLE, host.launch().findViewById(R.id.company_logo).getVisibility());
	}

	@Test
	public void aStartAfterTheProvisioningExpiredProvisionsSilentlyFromTheStoredServer() throws Exception {
		Activity first = host.launch();
		host.provision(first, AppHost.SERVER);
		// a day later: past the server's expired_time of 86400 s
		long dayAgo = System.currentTimeMillis() - 86400 * 1000L - 1;
		ExPreference.getInstance().setAutoProvisioningSuccessTime(first, dayAgo);

		Activity launcher = host.launch();

		// The server field stays hidden because the stored server is used.
		assertEquals(View.GONE, launcher.findViewById(R.id.ed_config_server).getVisibility());
		assertEquals(DialtactsActivity.class, host.next().getClass());
		// A success time newer than the stored one shows provisioning ran during this start.
		assertTrue(ExPreference.getInstance().getAutoProvisioningSuccessTime(launcher) > dayAgo);
	}

	@Test
	public void unknownNumberAsksForIdAndPasswordAndAWrongPasswordLeavesTheAppUnprovisioned() throws Exception {
		TelephonyManager tm = (TelephonyManager) host.app().getSystemService(Context.TELEPHONY_SERVICE);
		// A number with no user in the server's data, so the server asks for credentials.
		shadowOf(tm).setLine1Number("+821099990000");
		Activity launcher = host.launch();
		((EditText) launcher.findViewById(R.id.ed_config_server)).setText(AppHost.SERVER);
		launcher.findViewById(R.id.btn_first_reg).performClick();
		// The ID field shows only after the server's first reply.
		AppHost.waitFor("the ID field", () -> launcher.findViewById(R.id.ed_init_phone_number).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.ed_init_password).getVisibility());

		((EditText) launcher.findViewById(R.id.ed_init_phone_number)).setText("1001");
		((EditText) launcher.findViewById(R.id.ed_init_password)).setText("wrong");
		// Reset so that the toast read is the one the failed attempt raises.
		ShadowToast.reset();
		launcher.findViewById(R.id.btn_first_reg).performClick();
		AppHost.waitFor("the error toast", () -> ShadowToast.getLatestToast() != null);

		assertEquals(launcher.getString(R.string.toast_error_register_user), ShadowToast.getTextOfLatestToast());
		assertFalse(ProvisionPreference.getInstance().getProvisioningResult(launcher));
		// An empty row means the failed attempt wrote no setting row.
		assertEquals("", settingRow(launcher));
		assertNull(shadowOf(host.app()).getNextStartedActivity());
	}
}
