package com.britedor.nxerfmc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.britedor.nxerfmc.service.FMCService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FMCApplicationTest {

	/** 1021 is the info message FMCCallback hands the app after FMCService marked the registration. */
	private static void registration(FMCApplication app, FMCService service, FMCService.SOIPINFO_VALUE info) {
		service.SetSOIPRegiEnabled(info == FMCService.SOIPINFO_VALUE.REGI_STATE_REGISTERED);
		app.mHandler.obtainMessage(1021, info).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void registrationEnablesFmcCallsAndShowsTheServiceNotificationUntilDeregistered() {
		FMCApplication app = FMCApplication.getInstance();
		FMCService service = Robolectric.setupService(FMCService.class);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		registration(app, service, FMCService.SOIPINFO_VALUE.REGI_STATE_REGISTERED);
		assertTrue(app.isFMCallEnabled());
		assertEquals(FMCApplication.FMC_Network_State.FMC_NETWORK_REGISTRATED, app.getFMCNetworkState());
		assertNotNull(shadowOf(nm).getNotification(UiNotificationManager.FMC_SERVICE_NOTIFICATION));

		registration(app, service, FMCService.SOIPINFO_VALUE.REGI_STATE_DEREGISTERED);
		assertFalse(app.isFMCallEnabled());
		assertFalse(app.getNetworkEnableState());
	}
}
