/*
 * Drives the platform TelephonyManager's call state through its Robolectric shadow while an FMC
 * call dials, rings or is active. Each test then observes the FMC service's home call state, the
 * phone state, toasts and vibration. Every test starts from a provisioned and registered app
 * supplied by the AppHost rule.
 */
package com.britedor.nxerfmc.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.telephony.PhoneDefault;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.ui.FMCUtility;
import com.britedor.standin.ShadowCellularTelecom;
import com.britedor.standin.ShadowNativeLoader;

import host.AppHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Cellular calls while an FMC call is being set up or is up; the cellular side is the platform's TelephonyManager. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCellularTelecom.class)
public class FmcPhoneStateListenerTest {
	@Rule
	public final AppHost host = new AppHost();

	private FMCApplication app;
	private TelephonyManager cellular;

	@Before
	public void registered() throws Exception {
		// Provisioning must come before waiting for registration, and both come before any call.
		host.provisioned();
		host.waitRegistered();
		app = FMCApplication.getInstance();
		cellular = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static FMCService.FmcCallState fmc() {
		return FMCService.GetHomeFMCCallState();
	}

	private void activeFmcCall() {
		// Places an outgoing FMC call to 1002 and blocks until the service reports it ACTIVE.
		FMCUtility.placeCall(app.phone, "1002", null);
		AppHost.waitFor("the FMC call to connect", () -> fmc() == FMCService.FmcCallState.ACTIVE);
	}

	@Test
	public void aCellularCallRingingWhileAnFmcCallIsDialedDropsTheFmcCall() {
		FMCUtility.placeCall(app.phone, "1002", null);
		// The DIALING state is checked right after placeCall, with no wait, so placeCall must set
		// it at once.
		assertEquals(FMCService.FmcCallState.DIALING, fmc());

		shadowOf(cellular).setCallState(TelephonyManager.CALL_STATE_RINGING, "01099990000");

		// Both the service state and the phone state must return to IDLE before the drop counts as
		// complete.
		AppHost.waitFor("the FMC call to end", () -> fmc() == FMCService.FmcCallState.IDLE && app.phone.getState() == PhoneDefault.State.IDLE);
	}

	@Test
	public void aCellularCallRingingWhileAnFmcCallRingsTurnsTheFmcCallAwayBusy() {
		// The incoming FMC call is injected through the native loader shadow; the ringer shows it
		// has arrived.
		ShadowNativeLoader.incomingCall("0215551234");
		AppHost.waitFor("the FMC call to ring", () -> app.notifier.isRinging());

		shadowOf(cellular).setCallState(TelephonyManager.CALL_STATE_RINGING, "01099990000");

		AppHost.waitFor("the FMC call to be turned away", () -> fmc() == FMCService.FmcCallState.IDLE && !app.notifier.isRinging());
	}

	@Test
	public void aCellularCallRingingDuringAnActiveFmcCallIsRejectedWithAToast() {
		activeFmcCall();

		shadowOf(cellular).setCallState(TelephonyManager.CALL_STATE_RINGING, "01099990000");
		// The main looper is drained so the rejection, the toast and the vibration have all run
		// before the asserts.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(TelephonyManager.CALL_STATE_IDLE, cellular.getCallState());
		assertEquals("01099990000" + app.getString(R.string.call_add_alert), ShadowToast.getTextOfLatestToast());
		// A rejected cellular call also vibrates for 2000 ms, while the FMC call stays ACTIVE.
		assertEquals(2000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(FMCService.FmcCallState.ACTIVE, fmc());
	}

	@Test
	public void aCellularCallGoingOffHookHangsUpTheFmcCall() {
		activeFmcCall();

		shadowOf(cellular).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "01099990000");

		// The hang-up toast is checked before any wait, so it must be raised as the off-hook state
		// is delivered.
		assertEquals(app.getString(R.string.fmc_call_hangup), ShadowToast.getTextOfLatestToast());
		AppHost.waitFor("the FMC call to end", () -> fmc() == FMCService.FmcCallState.IDLE && app.phone.getState() == PhoneDefault.State.IDLE);
	}
}
