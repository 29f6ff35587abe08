/*
 * Checks the checks OutgoingCallBroadcasterActivity applies before an FMC call is placed. A call
 * to the user's own number is refused with a popup, and a call while unregistered is refused with
 * a toast. An emergency number goes straight to the platform phone app. Each check builds the
 * activity afresh with the same FMC_CALL_PRIVILEGED tel: intent the keypad sends, after clearing
 * the started-activity queue so that any intent read afterwards came from that attempt.
 */
package com.britedor.nxerfmc.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.telephony.PhoneDefault;
import com.britedor.nxerfmc.ui.FMCApplication;

import host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OutgoingCallBroadcasterActivityTest {
	@Rule
	public final AppHost host = new AppHost();

	private final FMCApplication app = FMCApplication.getInstance();

	/** What the keypad, recents and other apps send: an FMC call to number. */
	private Activity call(String number) {
		// Clearing first means a null next intent proves this attempt started nothing.
		shadowOf(app).clearNextStartedActivities();
		Intent intent = new Intent("com.britedor.nxerfmc.intent.action.FMC_CALL_PRIVILEGED", Uri.fromParts("tel", number, null));
		// setup() runs the full activity lifecycle, so the activity has made its decision about
		// the call before this returns.
		return Robolectric.buildActivity(OutgoingCallBroadcasterActivity.class, intent).setup().get();
	}

	@Test
	public void theUsersOwnNumbersAreRefusedWithAPopup() throws Exception {
		host.provisioned();
		host.waitRegistered();
		// the SIM's own number, as the keypad sends it
		call("01012345678");
		assertEquals(app.getString(R.string.error_my_phone_call),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_view)).getText().toString());
		// Besides the popup, nothing may start and the phone must stay idle.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(PhoneDefault.State.IDLE, app.phone.getState());
	}

	@Test
	public void anUnregisteredAppRefusesTheCallAndAnEmergencyNumberGoesToThePlatformPhone() throws Exception {
		// This test never provisions or registers, so an ordinary number is refused with a toast
		// and nothing starts.
		call("1002");
		assertEquals(app.getString(R.string.fmc_popup_msg_service_call_disabled), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		// Even while unregistered, an emergency number is handed to the platform phone package as
		// a CALL_PRIVILEGED intent.
		call("112");
		Intent platform = shadowOf(app).getNextStartedActivity();
		assertEquals("tel:112", platform.getDataString());
		assertEquals("android.intent.action.CALL_PRIVILEGED", platform.getAction());
		assertEquals("com.android.phone", platform.getComponent().getPackageName());
	}
}
