/*
 * Raises the popups the app shows over other screens by having the service report errors and call
 * events, then checks each popup's message and what its confirm button does. Each test starts from
 * a provisioned, registered app whose tab screen is made the front task, because the popups appear
 * only then. The helpers read the message of the popup GlobalPopupActivity currently holds and tap
 * its confirm button. After each tap they run the main looper, so the finish and any broadcast or
 * hang-up the button posts have run before the assertions.
 */
package com.britedor.nxerfmc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.service.FMCService;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.ui.FMCUtility;

import host.AppHost;

import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The popups the app raises over whatever is on screen, and what their buttons do. */
@RunWith(RobolectricTestRunner.class)
public class GlobalPopupActivityTest {
	@Rule
	public final AppHost host = new AppHost();

	/**
	 * Runs before every test, and the order matters. The tab screen must exist before its
	 * component can be set as the top of the faked task list. The started-activity queue is
	 * cleared last, so host.next() in a test returns only what the popup flow opens.
	 */
	@Before
	public void registeredAndInFront() throws Exception {
		Activity tabs = host.provisioned();
		host.waitRegistered();
		// the popups show only while the app's task is in front; Robolectric keeps no task list
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = tabs.getComponentName();
		shadowOf((ActivityManager) host.app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		shadowOf(host.app()).clearNextStartedActivities();
	}

	/**
	 * Reads the message of whichever popup GlobalPopupActivity currently holds, so it is
	 * meaningful only after host.next() has returned the popup activity.
	 */
	private static String message() {
		return ((TextView) GlobalPopupActivity.getPopup().getDialog().findViewById(R.id.message_view)).getText().toString();
	}

	/**
	 * Idling the main looper after the click lets the handlers the button posts run before the
	 * caller asserts on their effects.
	 */
	private static void ok() {
		GlobalPopupActivity.getPopup().getDialog().findViewById(R.id.button_pos).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Places a call through the app's phone object and blocks until the service reports it active;
	 * the tests whose popup must end a live call need this first.
	 */
	private static void activeCall() {
		FMCUtility.placeCall(FMCApplication.getInstance().phone, "1002", null);
		AppHost.waitFor("the call to connect", () -> FMCService.GetHomeFMCCallState() == FMCService.FmcCallState.ACTIVE);
	}

	@Test
	public void anErrorTheServiceReportsShowsTheErrorPopupAndOkOpensTheCallLog() throws Exception {
		// The service reports a 480 error, yet the expected message is the 403 string, so both
		// codes share one text.
		host.service().fsSOIP_ErrorNotify(FMCService.SoipErrorValue.ZRE_480);

		Activity popup = host.next();
		assertEquals(host.app().getString(R.string.error_zre403), message());
		ok();

		assertTrue(popup.isFinishing());
		Activity callLog = host.next(); // ContactsOperationReceiver takes the STARTCALLLOG broadcast
		assertEquals(DialtactsActivity.class, callLog.getClass());
		// The tab screen must open with tab index 1 set in its intent; -1 is only the fallback for
		// a missing extra and fails the check.
		assertEquals(1, callLog.getIntent().getIntExtra("intent_key_tab_index", -1));
	}

	@Test
	public void aSessionPingFailureShowsItsPopupAndOkHangsUpTheCall() throws Exception {
		activeCall();
		host.service().fsSOIP_ErrorNotify(FMCService.SoipErrorValue.SESSION_PING_REGSTOP);

		Activity popup = host.next();
		assertEquals(host.app().getString(R.string.error_session_ping), message());
		ok();

		assertTrue(popup.isFinishing());
		assertTrue(shadowOf(host.app()).getBroadcastIntents().stream()
				.anyMatch(sent -> "com.britedor.nxerfmc.contacts.action.STARTCALLLOG".equals(sent.getAction())));
		// Hanging up runs asynchronously after the click, so the test polls the service state
		// instead of checking it once.
		AppHost.waitFor("the call to end", () -> FMCService.GetHomeFMCCallState() == FMCService.FmcCallState.IDLE);
	}

	@Test
	public void aCallEndedByThePowerKeyIsExplainedInAnInfoPopupOnScreenOn() throws Exception {
		// The test relies on this platform setting, set to 2, making a screen-off during a call
		// end that call.
		Settings.Secure.putInt(host.app().getContentResolver(), "incall_power_button_behavior", 2);
		activeCall();

		host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		AppHost.waitFor("the call to end", () -> FMCService.GetHomeFMCCallState() == FMCService.FmcCallState.IDLE);
		// The explanation is held back until the screen comes on again, so the popup is looked for
		// only after SCREEN_ON.
		host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));

		Activity popup = host.next();
		assertEquals(host.app().getString(R.string.fmc_popup_msg_hangup_call_by_powerbutton), message());
		ok();
		assertTrue(popup.isFinishing());
	}
}
