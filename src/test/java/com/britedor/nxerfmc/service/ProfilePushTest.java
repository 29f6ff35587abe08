/*
 * Pushes NOTIFY bodies through the native loader shadow as if they came from the ua-profile
 * subscription. Each test then checks what FMCService does with them: saving the upgrade URL and
 * broadcasting, posting the notice notification, or wiping data and closing the app through a
 * dialog. Each test starts from a provisioned, registered app with the org sync finished and the
 * subscription made.
 */
package com.britedor.nxerfmc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.network.ORGNetDBAdapter;
import com.britedor.nxerfmc.network.ProvisionPreference;
import com.britedor.nxerfmc.ui.activity.DialtactsActivity;
import com.britedor.standin.ShadowNativeLoader;

import host.AppHost;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** NOTIFYs of the ua-profile subscription, with the JSON FMCService reads. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePushTest {
	@Rule
	public final AppHost host = new AppHost();

	@Before
	public void subscribed() throws Exception {
		host.provisioned();
		host.waitRegistered();
		// the first provisioning's org sync finishes on the main looper: let it end before a reset
		AppHost.waitFor("the org sync", () -> {
			// The provider may answer null while the sync is still running, so null counts as not
			// yet done and each cursor is closed between polls.
			Cursor c = host.app().getContentResolver().query(ORGNetDBAdapter.ORGNET_SEARCH_URI, null, null, null, null);
			boolean done = c != null && c.getCount() > 0;
			if (c != null) {
				c.close();
			}
			return done;
		});
		// FMCService subscribes 2 s after IMS started while a screen is on show
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void anUpgradeSavesTheDownloadUrlAndSendsAppUpgrade() {
		// An application push with update-info "true" carries the download URL to be stored.
		ShadowNativeLoader.deliverNotify("{\"type\":\"application\",\"application\":{\"update-info\":\"true\",\"download-url\":\"https://127.0.0.1:8004/fmc.apk\"}}");

		// The broadcast may arrive only after the NOTIFY is handled, so the test waits for it.
		AppHost.waitFor("APP_UPGRADE", () -> shadowOf(host.app()).getBroadcastIntents().stream()
				.anyMatch(sent -> "android.intent.action.APP_UPGRADE".equals(sent.getAction())));
		assertEquals("https://127.0.0.1:8004/fmc.apk", ProvisionPreference.getInstance().getDownloadUrl(host.app()));
	}

	@Test
	public void aNoticeCountRaisesTheNoticeNotification() {
		NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);

		// A user push with a non-zero notice count and reset "false" should post notification 9.
		ShadowNativeLoader.deliverNotify("{\"type\":\"user\",\"user\":{\"notice\":\"2\",\"reset\":\"false\"}}");

		AppHost.waitFor("the notice notification", () -> shadowOf(nm).getNotification(9) != null);
		assertEquals(host.app().getString(R.string.notification_info_new_notice),
				shadowOf(shadowOf(nm).getNotification(9)).getContentText());
	}

	@Test
	public void aResetRemovesTheDataAndItsDialogStopsTheApp() {
		// A user push with reset "true" should wipe provisioning and settings before the dialog is
		// answered.
		ShadowNativeLoader.deliverNotify("{\"type\":\"user\",\"user\":{\"notice\":\"0\",\"reset\":\"true\"}}");

		AppHost.waitFor("the reset dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Provisioning and the setting table are checked while the dialog is still showing, so the
		// wipe does not wait for the click.
		assertFalse(ProvisionPreference.getInstance().getProvisioningResult(host.app()));
		Cursor setting = host.app().getContentResolver().query(ORGNetDBAdapter.ORGNET_SETTING_URI, null, null, null, null);
		assertEquals(0, setting.getCount());
		setting.close();

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's work is posted, so the main looper is drained before the checks
		// below.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(FMCService.isImsStarted());
		assertNotNull(shadowOf(host.app()).getNextStoppedService());
		Intent finish = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(DialtactsActivity.class.getName(), finish.getComponent().getClassName());
		// The app closes by starting DialtactsActivity with the finish extra, after IMS and a
		// service are stopped.
		assertTrue(finish.getBooleanExtra("intent_key_finish_application", false));
	}
}
