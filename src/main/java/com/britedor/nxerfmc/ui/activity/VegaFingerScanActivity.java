/*
 * Shows a text prompt, starts FingerScanUtils identification and turns its callback into the
 * activity result; onDestroy() cancels any identification still running.
 */
package com.britedor.nxerfmc.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.britedor.nxerfmc.R;
import com.pantech.fingerscan.FingerScanUtils;

/**
 * The VEGA finger lock's check, started for result by BaseActivity, BaseListActivity and
 * DialtactsActivity: RESULT_OK when the finger on the sensor is an enrolled one, RESULT_CANCELED
 * when it is not or the user backs out.
 */
public class VegaFingerScanActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView prompt = new TextView(this);
		prompt.setText(R.string.vega_fingerscan_prompt);
		setContentView(prompt);
		FingerScanUtils.startIdentify(getApplicationContext(), new FingerScanUtils.OnIdentifyListener() {
			@Override
			public void onIdentified(boolean matched) {
				// setResult() must come before finish() for the result to reach the caller.
				setResult(matched ? RESULT_OK : RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Leaving by Back yields RESULT_CANCELED and ends here, which stops the scan; it is
		// cancelled before super.onDestroy().
		FingerScanUtils.cancelIdentify(getApplicationContext());
		super.onDestroy();
	}
}
