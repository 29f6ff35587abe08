/*
 * Exercises the call screen end to end: outgoing calls dialed from the keypad tab, incoming calls
 * answered or rejected with the slide widget, in-call controls, recording, blind transfer, remote
 * hang-up, notifications, the proximity lock and the mapping of fail causes to error text. The
 * helpers build on one another. connectedCall and ringing provision and register the app before
 * producing a call, and click spaces taps and drains the main looper. loggedType and notification
 * poll because call log rows and notifications appear asynchronously. The state is checked through
 * the app's phone object, FMCService's static call state, the platform managers and the logs the
 * shadow classes record.
 */
package com.britedor.nxerfmc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.contacts.provider.CallLogProvider;
import com.britedor.nxerfmc.service.FMCService;
import com.britedor.nxerfmc.telephony.CallHoldManager;
import com.britedor.nxerfmc.telephony.ConnectionBase;
import com.britedor.nxerfmc.telephony.FMCCallBase;
import com.britedor.nxerfmc.telephony.PhoneDefault;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.ui.FMCUtility;
import com.britedor.nxerfmc.util.ExPreference;
import com.britedor.standin.ShadowNableMediaEngine;
import com.britedor.standin.ShadowNativeLoader;

import host.AddressBook;
import host.AppHost;

import java.io.File;
import java.time.Duration;
import java.util.function.Predicate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class InCallActivityTest {
	@Rule
	public final AppHost host = new AppHost();

	/**
	 * Read once when the test instance is created; the tests assume the application singleton
	 * already exists at that point.
	 */
	private final FMCApplication app = FMCApplication.getInstance();

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Indexed by digit value, so DIGITS[c - '0'] maps the characters '0' to '9' to their keys; any
	 * other character would index outside the array.
	 */
	private static final int[] DIGITS = { R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six,
			R.id.seven, R.id.eight, R.id.nine };

	/** Types number on the keypad tab of the tab host and taps call. */
	private void dial(Activity tabs, String number) throws Exception {
		// The tab host is an ActivityGroup, and its current child is the keypad only while the
		// keypad tab is selected, as it is after provisioning.
		Activity keypad = ((ActivityGroup) tabs).getLocalActivityManager().getCurrentActivity();
		for (char c : number.toCharArray()) {
			keypad.findViewById(DIGITS[c - '0']).performClick();
		}
		keypad.findViewById(R.id.btn_fmc_call_long).performClick();
	}

	/** Provisioned and registered, dials number from the keypad and returns the call screen once the far end answered. */
	private InCallActivity connectedCall(String number) throws Exception {
		Activity tabs = host.provisioned();
		host.waitRegistered();
		dial(tabs, number);
		// The call first passes through OutgoingCallBroadcasterActivity, and only the next started
		// activity is the call screen; both are taken from the queue in that order.
		assertEquals(OutgoingCallBroadcasterActivity.class, host.next().getClass());
		InCallActivity call = (InCallActivity) host.next();
		// The call screen opens before the far end answers, so the helper returns only once the
		// foreground call is active.
		AppHost.waitFor("the far end answers", () -> app.phone.getForegroundCall().getState() == FMCCallBase.State.ACTIVE);
		return call;
	}

	/** The stand-in delivers a call from number to a registered app; returns the call screen it rings with. */
	private InCallActivity ringing(String number) throws Exception {
		host.provisioned();
		host.waitRegistered();
		// Triggers an incoming call on number through ShadowNativeLoader; the call screen is the
		// next activity the app starts.
		ShadowNativeLoader.incomingCall(number);
		InCallActivity call = (InCallActivity) host.next();
		AppHost.waitFor("ringing", () -> app.phone.getState() == PhoneDefault.State.RINGING);
		// Draining the main looper lets the call screen apply the ringing state to its views
		// before the test inspects them.
		shadowOf(Looper.getMainLooper()).idle();
		return call;
	}

	/** Drags a handle of the slide widget 300 px along x and lets go. */
	private static void slide(View handle, int dx) {
		long t = SystemClock.uptimeMillis();
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 400, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 400 + dx, 400, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 400 + dx, 400, 0));
	}

	/** The type of the newest row of the FMC call log for number, waited for (it is written on a helper thread). */
	private static int loggedType(Context context, String number) {
		// The one-element array lets the lambda store a result; -1 stands for "no row yet", so the
		// wait ends once a row for number exists.
		int[] type = { -1 };
		AppHost.waitFor("the call log row of " + number, () -> {
			// Sorting by _id descending makes the first row the newest, so after a call ends the
			// latest entry for that number is the one read.
			Cursor c = context.getContentResolver().query(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, new String[] { "type" },
					"number=?", new String[] { number }, "_id DESC");
			if (c.moveToFirst()) {
				type[0] = c.getInt(0);
			}
			c.close();
			return type[0] != -1;
		});
		return type[0];
	}

	@Test
	public void outgoingCallFromTheKeypadShowsTheNumberAndTimerAndEndShowsTheEndedState() throws Exception {
		InCallActivity call = connectedCall("1002");
		assertEquals("1002", text(call, R.id.callCardName));
		assertEquals(call.getString(R.string.callcard_state_active), text(call, R.id.callStateLabel));
		// Advances the main looper's clock by three seconds, so the chronometer's base must now
		// lie at least 3000 ms in the past.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Chronometer timer = (Chronometer) call.findViewById(R.id.elapsedTime);
		assertEquals(View.VISIBLE, timer.getVisibility());
		assertTrue(SystemClock.elapsedRealtime() - timer.getBase() >= 3000);

		click(call, R.id.endButton);
		AppHost.waitFor("the hang-up", () -> app.phone.getState() == PhoneDefault.State.IDLE);
		assertEquals(call.getString(R.string.call_end_text), text(call, R.id.callStateLabel));
		assertEquals(FMCService.FmcCallState.IDLE, FMCService.GetHomeFMCCallState());
		// The newest log row for this dialed number must have type 2, unlike the answered and
		// rejected tests below, which expect 1 and 4.
		assertEquals(2, loggedType(call, "1002"));
	}

	@Test
	public void slidingLeftAnswersAnIncomingCall() throws Exception {
		AddressBook.install();
		AddressBook.add("Alice Park", "031-777-8888");
		InCallActivity call = ringing("0317778888");
		// The caller's name is looked up from the address book after the call screen shows, so the
		// looper is drained on every poll until the card shows the name.
		AppHost.waitFor("the caller's contact name on the call card", () -> {
			shadowOf(Looper.getMainLooper()).idle();
			return "Alice Park".equals(text(call, R.id.callCardName));
		});
		assertEquals(View.VISIBLE, call.findViewById(R.id.incomingCallWidget).getVisibility());
		assertTrue(app.notifier.isRinging());

		// Sliding the left handle to the left answers; the call is active only once the service
		// state changes, which happens asynchronously.
		slide(call.findViewById(R.id.left_img), -300);
		AppHost.waitFor("the answer", () -> FMCService.GetHomeFMCCallState() == FMCService.FmcCallState.ACTIVE);
		assertEquals(FMCCallBase.State.ACTIVE, app.phone.getForegroundCall().getState());
		assertEquals(call.getString(R.string.callcard_state_active), text(call, R.id.callStateLabel));
		assertEquals(View.VISIBLE, call.findViewById(R.id.inCallControls).getVisibility());

		// Ends the answered call from the far side using the service's current call id, so that a
		// log row for it gets written.
		ShadowNativeLoader.remoteHangUp(FMCService.CurrentCallID.getValue());
		assertEquals(1, loggedType(call, "0317778888"));
	}

	@Test
	public void slidingRightRejectsAnIncomingCall() throws Exception {
		InCallActivity call = ringing("1002");
		slide(call.findViewById(R.id.right_img), 300);
		AppHost.waitFor("the rejection", () -> app.phone.getState() == PhoneDefault.State.IDLE);
		assertEquals(FMCService.FmcCallState.IDLE, FMCService.GetHomeFMCCallState());
		// A rejected call is expected to be logged with type 4, unlike an answered incoming call,
		// which gets 1.
		assertEquals(4, loggedType(call, "1002"));
	}

	@Test
	public void rejectAllDeniesAnIncomingCallAndLogsItRejected() throws Exception {
		host.provisioned();
		host.waitRegistered();
		// With the reject-all preference on, the incoming call is refused before any screen opens.
		// This is shown by the log row, the idle phone and an empty started-activity queue.
		ExPreference.getInstance().setRejectCall(app, true);
		ShadowNativeLoader.incomingCall("1003");
		assertEquals(4, loggedType(app, "1003"));
		assertEquals(PhoneDefault.State.IDLE, app.phone.getState());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void muteSpeakerHoldAndDtmfKeysReachThePlatformAndTheStack() throws Exception {
		InCallActivity call = connectedCall("1002");
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

		click(call, R.id.muteButton);
		assertTrue(audio.isMicrophoneMute());
		click(call, R.id.speakerButton);
		assertTrue(audio.isSpeakerphoneOn());

		// Holding disables the in-call dialpad button and resuming enables it again; each step
		// waits on CallHoldManager because the hold completes asynchronously.
		click(call, R.id.holdButton);
		AppHost.waitFor("the hold", () -> CallHoldManager.getSingleton().isHolded());
		assertFalse(call.findViewById(R.id.dialpadButton).isEnabled());
		click(call, R.id.holdButton);
		AppHost.waitFor("the resume", () -> CallHoldManager.getSingleton().getHoldState() == CallHoldManager.CallHoldState.NONE);
		assertTrue(call.findViewById(R.id.dialpadButton).isEnabled());

		click(call, R.id.dialpadButton);
		View dialer = call.findViewById(R.id.non_drawer_dtmf_dialer);
		assertEquals(View.VISIBLE, dialer.getVisibility());
		// Clears the media engine's log so that only the keypresses below are compared.
		ShadowNableMediaEngine.log.clear();
		for (int key : new int[] { R.id.five, R.id.star }) {
			long t = SystemClock.uptimeMillis();
			// The DTMF keys send on touch down and up, not on click, so raw touch events are
			// dispatched to each key.
			dialer.findViewById(key).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
			dialer.findViewById(key).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		}
		// Each tone goes to the current audio channel; digit 5 is sent as 5 and the star key as
		// 10.
		assertEquals("[sendDTMF " + FMCService.getAudioChannel() + " 5, sendDTMF " + FMCService.getAudioChannel() + " 10]",
				ShadowNableMediaEngine.log.toString());
		assertEquals("5*", text(call, R.id.dtmfDialerField));
	}

	@Test
	public void recordWritesAWavFileInSounds() throws Exception {
		InCallActivity call = connectedCall("1002");
		click(call, R.id.recordButton);
		click(call, R.id.recordButton);
		// Tapping record twice starts and then stops recording. Exactly one file must then exist
		// in the Sounds folder of external storage, named with the dialed number, an underscore
		// and six digits before .wav.
		File[] files = new File(Environment.getExternalStorageDirectory(), "Sounds").listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName(), files[0].getName().matches(".*1002_\\d{6}\\.wav"));
	}

	@Test
	public void blindTransferHoldsThenReferencesTheNumberPickedOnTheKeypad() throws Exception {
		InCallActivity call = connectedCall("1002");
		click(call, R.id.blindTransfer);
		Activity tabs = host.next();
		assertEquals(DialtactsActivity.class, tabs.getClass());
		// Starting a blind transfer opens the tab screen and puts the current call on hold before
		// a target is dialed.
		assertTrue(CallHoldManager.getSingleton().isHolded());

		dial(tabs, "1003");
		// Dialing on the keypad during a transfer asks for confirmation; tapping its confirm
		// button returns to the call screen and sends the refer to a SIP URI built from the dialed
		// number.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_pos).performClick();
		assertEquals(InCallActivity.class, host.next().getClass());
		AppHost.waitFor("the transfer", () -> "sip:1003@127.0.0.1".equals(ShadowNativeLoader.referredTo));
	}

	@Test
	public void remoteHangUpShowsTheEndedStateAndFreesTheMedia() throws Exception {
		InCallActivity call = connectedCall("1002");
		int channel = FMCService.getAudioChannel();
		ShadowNativeLoader.remoteHangUp(FMCService.CurrentCallID.getValue());
		AppHost.waitFor("the hang-up", () -> app.phone.getState() == PhoneDefault.State.IDLE);
		assertEquals(call.getString(R.string.call_end_text), text(call, R.id.callStateLabel));
		// The remote hang-up must free the media channel the call used, reset the service's
		// channel to -1 and put the platform audio mode back to normal.
		assertTrue(ShadowNableMediaEngine.log.contains("destroyChannel " + channel));
		assertEquals(-1, FMCService.getAudioChannel());
		assertEquals(AudioManager.MODE_NORMAL, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getMode());
	}

	@Test
	public void theEndedCallPanelRedialsAndCallsTheOfficeNumberOfTheOrgMember() throws Exception {
		InCallActivity call = connectedCall("1002");
		click(call, R.id.endButton);
		AppHost.waitFor("the end-call panel", () -> call.findViewById(R.id.callEndControl).getVisibility() == View.VISIBLE);

		// After the call ends, the end panel offers the org member's office number and a redial of
		// the dialed number. Each button starts a dial intent, read in turn from the
		// started-activity queue.
		click(call, R.id.office_call_button);
		assertEquals("tel:0212341002", shadowOf(app).getNextStartedActivity().getDataString());
		click(call, R.id.call_dialButton);
		assertEquals("tel:1002", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void theInCallNotificationsEndButtonHangsUp() throws Exception {
		connectedCall("1002");
		Notification n = notification(each -> each.contentView != null && each.contentView.getLayoutId() == R.layout.ongoing_call_notification);
		// Inflates the notification's remote view to reach its end button as a real view; clicking
		// it must hang up the call.
		View end = n.contentView.apply(app, null).findViewById(R.id.endView);
		assertEquals(View.VISIBLE, end.getVisibility());
		end.performClick();
		AppHost.waitFor("the hang-up", () -> app.phone.getState() == PhoneDefault.State.IDLE);
	}

	@Test
	public void aCoveredProximitySensorLocksTheCallScreenAndUncoveringReturnsToIt() throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(sensors).addSensor(proximity);
		connectedCall("1002");

		// A proximity reading of 0 counts as covered and opens LockScreenActivity; the later
		// reading of 5 finishes the lock screen and brings the call screen back.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] { 0 }).build());
		Activity lock = host.next();
		assertEquals(LockScreenActivity.class, lock.getClass());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] { 5 }).build());
		assertTrue(lock.isFinishing());
		assertEquals(InCallActivity.class, host.next().getClass());
	}

	@Test
	public void aFailedCallShowsTheReasonItsFailCauseMapsTo() throws Exception {
		InCallActivity call = connectedCall("1002");
		// Each row holds the error the service reports, the disconnect cause it must map to, and
		// the string the popup must show.
		Object[][] causes = {
				{ FMCService.SoipErrorValue.ZRE_486, ConnectionBase.DisconnectCause.BUSY, R.string.error_zre486 },
				{ FMCService.SoipErrorValue.ZRE_403, ConnectionBase.DisconnectCause.ZRE_403, R.string.error_zre403 },
				{ FMCService.SoipErrorValue.ZRE_404, ConnectionBase.DisconnectCause.ZRE_404, R.string.error_zre404 },
				// 480 shares the 403 text
				{ FMCService.SoipErrorValue.ZRE_480, ConnectionBase.DisconnectCause.ZRE_480, R.string.error_zre403 },
				{ FMCService.SoipErrorValue.ZRE_484, ConnectionBase.DisconnectCause.ZRE_484, R.string.error_zre484 },
				{ FMCService.SoipErrorValue.ZRE_500, ConnectionBase.DisconnectCause.ZRE_500, R.string.error_zre500 } };
		for (Object[] each : causes) {
			// Every failure ends the call, so each row after the first places a new call and waits
			// for it to be active before reporting the next error.
			if (app.phone.getForegroundCall().getState() != FMCCallBase.State.ACTIVE) {
				FMCUtility.placeCall(app.phone, "1002", null);
				AppHost.waitFor("the next call", () -> app.phone.getForegroundCall().getState() == FMCCallBase.State.ACTIVE);
			}
			host.service().DoProgressConnectedToDisconnectedToFM((FMCService.SoipErrorValue) each[0]);
			// The disconnect and its popup are posted to the main looper, so it is drained before
			// the cause and the message are read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(each[1], app.phone.getForegroundCall().getEarliestConnection().getDisconnectCause());
			Dialog popup = ShadowDialog.getLatestDialog();
			assertEquals(call.getString((Integer) each[2]), ((TextView) popup.findViewById(R.id.message_view)).getText().toString());
			// Dismisses the popup so the next row's popup is the latest dialog.
			popup.findViewById(R.id.button_pos).performClick();
		}
	}

	/**
	 * Polls the notification manager until a posted notification matches which; if several match,
	 * the last one in the list is returned.
	 */
	private Notification notification(Predicate<Notification> which) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification[] found = { null };
		AppHost.waitFor("the notification", () -> {
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				if (which.test(n)) {
					found[0] = n;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static void click(Activity a, int id) {
		// the buttons take one tap in half a second
		SystemClock.sleep(600);
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
