/*
 * Builds a one-button alert and takes no further action when it closes.
 */
package com.britedor.nxerfmc.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.britedor.nxerfmc.R;

/**
 * Shown by the VEGA finger lock when the sensor has no enrolled finger: asks the user to enrol one
 * in the phone's settings. The screen stays unlocked.
 */
public class VegaEnrollFragment extends DialogFragment {

	/**
	 * Sets no arguments; the dialog is defined entirely by its resources.
	 */
	public static VegaEnrollFragment newInstnace() {
		return new VegaEnrollFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A null listener means OK only dismisses the dialog.
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.title_dialog_enroll)
				.setMessage(R.string.msg_dialog_enroll)
				.setPositiveButton(R.string.fmc_string_popup_btn_ok, null)
				.create();
	}
}
