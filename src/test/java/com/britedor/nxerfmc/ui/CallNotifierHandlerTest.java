package com.britedor.nxerfmc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.britedor.nxerfmc.contacts.provider.CallLogProvider;
import com.britedor.nxerfmc.service.FMCManager;
import com.britedor.nxerfmc.telephony.FMCCommands;
import com.britedor.nxerfmc.ui.activity.InCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallNotifierHandlerTest {

	@Test
	public void callTheFarEndDropsWhileRingingRingsThenIsLoggedAndNotifiedAsMissed() throws Exception {
		FMCApplication app = FMCApplication.getInstance();
		FMCCommands commands = FMCManager.getSingleton().getFMCCommandsInterface();

		commands.triggerRing("0215551234", "0215551234");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.notifier.isRinging());
		assertEquals(InCallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		commands.triggerHangupFMCDisconnect();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!app.notifier.isRinging());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(UiNotificationManager.MISSED_CALL_NOTIFICATION));

		// the call log is written on a helper thread
		int type = -1;
		for (int i = 0; i < 50 && type == -1; i++) {
			Cursor c = app.getContentResolver().query(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, new String[] { "type" },
					"number=?", new String[] { "0215551234" }, null);
			if (c != null && c.moveToFirst()) {
				type = c.getInt(0);
			}
			if (c != null) {
				c.close();
			}
			Thread.sleep(100);
		}
		assertEquals(3, type);
	}
}
