/*
 * Forwards the request's tel data to the platform dialer and finishes immediately, leaving no
 * screen of its own.
 */
package com.britedor.nxerfmc.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.britedor.nxerfmc.util.NLog;

/**
 * InCallActivity re-addresses a CALL or CALL_EMERGENCY intent here when the FMC phone cannot place
 * the emergency call. The app can neither power the radio nor dial an emergency call itself, so
 * the number goes to the platform dialer.
 */
public class EmergencyCallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NLog.d("EmergencyCallActivity " + getIntent());
		// ACTION_DIAL only fills in the number; the user still presses call.
		Intent dial = new Intent(Intent.ACTION_DIAL, getIntent().getData());
		// NEW_TASK starts the dialer in its own task.
		dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(dial);
		finish();
	}
}
