/*
 * Drives the app stop end to end. A provisioned, registered app with notifications showing gets
 * the stop item from the keypad's menu. The test then checks that IMS is down, the service was
 * stopped and every notification is gone. It also checks that the tab host finishes, the process
 * is killed and the finished mark is stored.
 */
package com.britedor.nxerfmc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.service.FMCService;
import com.britedor.nxerfmc.ui.activity.DialtactsActivity;
import com.britedor.nxerfmc.util.ExPreference;

import host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppStopTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void theKeypadsAppStopItemStopsImsAndTheServiceRemovesTheNotificationsAndClosesTheApp() throws Exception {
		DialtactsActivity tabs = (DialtactsActivity) host.provisioned();
		host.waitRegistered();
		NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
		// Cleared so that the only started activity read after the tap is the one the stop sends.
		shadowOf(host.app()).clearNextStartedActivities();

		shadowOf(tabs).clickMenuItem(R.id.hardkey_tbphone_off); // the keypad is the tab on show
		// Runs the work the stop posts, so the service and notification state below reflect it.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(FMCService.isImsStarted());
		assertFalse(FMCService.isImsRegistered());
		assertEquals(FMCService.class.getName(), shadowOf(host.app()).getNextStoppedService().getComponent().getClassName());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		// the platform hands the CLEAR_TOP|SINGLE_TOP start to the tab host on show
		Intent finish = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(DialtactsActivity.class.getName(), finish.getComponent().getClassName());
		// The test delivers the start itself; the finishing, kill and finished-mark checks below
		// hold only after this call.
		tabs.onNewIntent(finish);
		assertTrue(tabs.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(ExPreference.getInstance().isAppFinished());
	}
}
