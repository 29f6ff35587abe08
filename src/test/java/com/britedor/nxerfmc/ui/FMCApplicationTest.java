/*
 * Checks what the application object does at start and how it follows registration changes. The
 * first test reads only what the start leaves: the service runs and is bound, one callback is
 * registered with it, and no screen opens. The second test provisions and waits for registration
 * and for the available status in the ongoing notification. It then feeds a deregistration through
 * the app's handler and checks that FMC calls and the network state go off.
 */
package com.britedor.nxerfmc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.service.FMCManager;
import com.britedor.nxerfmc.service.FMCService;
import com.britedor.nxerfmc.ui.activity.InCallActivity;

import host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FMCApplicationTest {
	@Rule
	public final AppHost host = new AppHost();

	/** 1021 is the info message FMCCallback hands the app after FMCService marked the registration. */
	private static void registration(FMCApplication app, FMCService service, FMCService.SOIPINFO_VALUE info) {
		// The service's flag is set first and matches the info value, following the order the
		// helper's javadoc gives, so both sides agree when the message runs.
		service.SetSOIPRegiEnabled(info == FMCService.SOIPINFO_VALUE.REGI_STATE_REGISTERED);
		app.mHandler.obtainMessage(1021, info).sendToTarget();
		// Runs the queued handler message before the helper returns, so the caller's asserts see
		// its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The status line of the ongoing service notification, or null while there is none. */
	private static String serviceNotificationStatus(FMCApplication app) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(UiNotificationManager.FMC_SERVICE_NOTIFICATION);
		// Builds the notification's custom view against the app and reads the status line from
		// R.id.text2; a missing notification gives null instead of throwing.
		return n == null ? null : ((TextView) n.contentView.apply(app, null).findViewById(R.id.text2)).getText().toString();
	}

	@Test
	public void startRunsAndBindsTheServiceAndShowsNoScreen() {
		FMCApplication app = FMCApplication.getInstance();

		assertNotNull("FMCApplication.onCreate starts FMCService", host.service());
		assertTrue(FMCManager.getSingleton().isServiceBinded());
		assertFalse(FMCManager.getSingleton().isIFMCServiceNull());
		assertEquals(1, host.service().GetFMCCallbacks().getRegisteredCallbackCount());
		assertNotNull(app.phone);
		assertNotNull(InCallActivity.cacheView);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void provisionedStartRegistersShowsAvailableAndADeregistrationDisablesFmcCalls() throws Exception {
		FMCApplication app = FMCApplication.getInstance();
		host.provisioned();
		host.waitRegistered();
		// Polled rather than asserted once, because the notification text is updated after the
		// registration is seen.
		AppHost.waitFor("the available notification",
				() -> app.getString(R.string.fmc_status_available).equals(serviceNotificationStatus(app)));
		assertTrue(app.isFMCallEnabled());
		assertEquals(FMCApplication.FMC_Network_State.FMC_NETWORK_REGISTRATED, app.getFMCNetworkState());

		// A deregistration passed through the same path turns both the call flag and the network
		// flag off.
		registration(app, host.service(), FMCService.SOIPINFO_VALUE.REGI_STATE_DEREGISTERED);
		assertFalse(app.isFMCallEnabled());
		assertFalse(app.getNetworkEnableState());
	}
}
