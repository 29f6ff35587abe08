package com.britedor.standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

/**
 * Stand-in for the phone's cellular call control behind TelecomManager, as a Robolectric shadow.
 * Robolectric's own shadow answers endCall with false and leaves the call be; on a phone endCall
 * ends the cellular call, and TelephonyManager then tells its listeners the line is idle.
 */
@Implements(TelecomManager.class)
public class ShadowCellularTelecom extends ShadowTelecomManager {
	@Implementation
	@Override
	public boolean endCall() {
		final TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// No permission is checked here, while the platform's endCall requires ANSWER_PHONE_CALLS
		// of its caller.
		if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
			return false;
		}
		new Handler(Looper.getMainLooper()).post(() -> shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE));
		return true;
	}
}
