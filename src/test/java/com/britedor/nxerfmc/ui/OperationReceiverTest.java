/*
 * Sends the app the broadcasts it accepts from the platform and other apps, and checks each
 * answer. An answer may be a reply broadcast, a started screen, a removed notification or a
 * cleared stored mark. Most tests first call registered() to reach a provisioned, registered
 * state. broadcast() idles the main looper after sending, so the receiver's posted work has run
 * before the checks.
 */
package com.britedor.nxerfmc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.service.FMCService;
import com.britedor.nxerfmc.ui.activity.EngineerModeActivity;
import com.britedor.nxerfmc.ui.activity.InCallActivity;
import com.britedor.nxerfmc.ui.activity.Screens;
import com.britedor.nxerfmc.util.ExPreference;

import host.AddressBook;
import host.AppHost;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The broadcasts other apps and the platform send the app. */
@RunWith(RobolectricTestRunner.class)
public class OperationReceiverTest {
	@Rule
	public final AppHost host = new AppHost();

	private void broadcast(Intent intent) {
		host.app().sendBroadcast(intent);
		// Without idling, the asserts would read the state from before the receiver ran.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(host.app()).getBroadcastIntents();
		// Reads the newest sent intent, so it must follow the broadcast whose reply it checks; an
		// empty list throws.
		return sent.get(sent.size() - 1);
	}

	private void registered() throws Exception {
		host.provisioned();
		host.waitRegistered();
		// Drops the screens started by provisioning, so getNextStartedActivity later sees only
		// what the test's own broadcast starts.
		shadowOf(host.app()).clearNextStartedActivities();
	}

	@Test
	public void getCallStateAnswersWithTheStateOfTheFmcLine() throws Exception {
		registered();

		broadcast(new Intent("com.intent.action.ACTION_GETCALL_STATE"));

		assertEquals("com.intent.action.ACTION_GETCALL_STATE_RESULT", lastBroadcast().getAction());
		assertEquals(6, lastBroadcast().getIntExtra("RESULT_OK", 0)); // registered and idle
	}

	@Test
	public void fmcCallWithATelNumberPlacesTheCall() throws Exception {
		registered();
		Intent call = new Intent("com.intent.action.ACTION_FMC_CALL", Uri.parse("tel:1002"));
		// Robolectric registers manifest receivers by their actions alone, so an intent with data
		// goes to the receiver the package manager resolves for it, as the platform sends it.
		ResolveInfo receiver = host.app().getPackageManager().queryBroadcastReceivers(call, 0).get(0);
		((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(host.app(), call);

		assertEquals("tel:1002", host.next().getIntent().getDataString()); // OutgoingCallBroadcasterActivity
		// host.next() hands out started activities in order, so the call screen is read after the
		// broadcaster.
		assertEquals(InCallActivity.class, host.next().getClass());
		// The call connects later than the start, hence the poll for the ACTIVE state.
		AppHost.waitFor("the call to connect", () -> FMCService.GetHomeFMCCallState() == FMCService.FmcCallState.ACTIVE);
	}

	@Test
	public void viewInCallScreenShowsTheCallScreenWithItsDialpad() throws Exception {
		registered();
		// The call is placed directly, not by broadcast, so only the VIEW broadcast is under test.
		FMCUtility.placeCall(FMCApplication.getInstance().phone, "1002", null);
		AppHost.waitFor("the call to connect", () -> FMCService.GetHomeFMCCallState() == FMCService.FmcCallState.ACTIVE);

		broadcast(new Intent("com.britedor.nxerfmc.action.VIEW_FMCINCALLSCREEN").putExtra("intent_key_view_incallscreen", 1));

		// With the extra set to 1, the call screen that opens has its dialer showing.
		assertTrue(((InCallActivity) host.next()).isDialerOpened());
	}

	@Test
	public void engineerModeOpensTheEngineerScreen() {
		// Sent without registered(), so the engineer screen opens without a provisioned app.
		broadcast(new Intent("com.britedor.nxerfmc.action.ENGINERMODE").putExtra("enginermode_type", 1));

		assertEquals(EngineerModeActivity.class.getName(), shadowOf(host.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theStartNotifiesTheMissedCallNotYetSeenAndAnotherAppsCancelRemovesIt() throws Exception {
		AddressBook.install();
		long now = System.currentTimeMillis();
		// The two missed calls differ in age and in the last argument; the ticker expected below
		// names the newer one, whose last argument is true.
		Screens.logCall(host.app(), "0215551234", CallLog.Calls.MISSED_TYPE, now - 60000, true);
		Screens.logCall(host.app(), "0215559999", CallLog.Calls.MISSED_TYPE, now - 120000, false);
		// as FMCApplication.onCreate does at the start
		UiNotificationManager.init(host.app());
		NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification appears some time after init, hence the poll.
		AppHost.waitFor("the missed-call notification", () -> shadowOf(nm).getNotification(UiNotificationManager.MISSED_CALL_NOTIFICATION) != null);
		assertEquals(host.app().getString(R.string.notification_missedCallTicker, "0215551234"),
				String.valueOf(shadowOf(nm).getNotification(UiNotificationManager.MISSED_CALL_NOTIFICATION).tickerText));

		// The cancel carries no extras; the action alone removes the notification.
		broadcast(new Intent("com.britedor.nxerfmc.action.FMC_CANCEL_MISSEDCALL_NOTIFY"));

		assertNull(shadowOf(nm).getNotification(UiNotificationManager.MISSED_CALL_NOTIFICATION));
	}

	@Test
	public void bootCompletedClearsTheFinishedMarkOfAnAppStop() {
		// Sets the mark an app stop leaves, so the boot broadcast has something to clear.
		ExPreference.getInstance().setAppFinished(true);

		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

		assertFalse(ExPreference.getInstance().isAppFinished());
	}

	@Test
	public void aNativeCallInAlwaysFmcModeIsTakenOverAsAnFmcCall() throws Exception {
		registered();
		// Turns on the always-FMC call mode that this takeover test is about.
		ExPreference.getInstance().setFmcCallMode(host.app(), true);

		// Sent ordered, as the platform sends NEW_OUTGOING_CALL, with no permission and no final
		// receiver.
		host.app().sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "01098765432"), null);
		shadowOf(Looper.getMainLooper()).idle();

		Intent fmcCall = shadowOf(host.app()).getNextStartedActivity();
		assertNotNull(fmcCall);
		assertEquals("com.britedor.nxerfmc.intent.action.FMC_CALL_PRIVILEGED", fmcCall.getAction());
		assertEquals("tel:01098765432", fmcCall.getDataString());
		// The takeover sets fromFmc on the intent it starts.
		assertTrue(fmcCall.getBooleanExtra("fromFmc", false));
	}
}
