/*
 * Tracks whether blind transfer mode is on and which number was picked as its target, shared
 * through one lazily created instance. setBlindTransferState notifies the registered listener only
 * on an actual change, so a listener must be set before the first change. createBlindTransferPopup
 * shows a yes/no confirmation. Yes stores the number and then brings up the in-call screen, while
 * No or cancel clear the stored number. getItemString returns whatever was last stored.
 */
package com.britedor.nxerfmc.telephony;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.util.NDialog;
import com.britedor.nxerfmc.util.NLog;

public class CallBlindTransferManager {

	private static CallBlindTransferManager _this;
	
	private boolean _isBlindTransferOn = false;
	private CallBlindTransferListener _listener;
	private String _itemNumber = null;
	
	public static interface CallBlindTransferListener {
		public void onBlindTransferStateChanged(boolean isOn);
	}
	
	public void setBlindTransferManagerListener(CallBlindTransferListener listener) {
		_listener = listener;
	}
	
	public static CallBlindTransferManager getSingleton() {
		if (_this == null) _this = new CallBlindTransferManager();
		return _this;
	}
	
	public void setBlindTransferState(boolean isBlindTransferOn) {
		
		// Repeated calls with the same value are ignored, so the listener sees each change only
		// once.
		if (_isBlindTransferOn != isBlindTransferOn) {
			
			NLog.i("setBlindTransfer " + isBlindTransferOn);
			_isBlindTransferOn = isBlindTransferOn;
			_listener.onBlindTransferStateChanged(isBlindTransferOn);
			
		}
	}
	
	public boolean isBlindTransferOn() {
		return _isBlindTransferOn;
	}
	
	public Dialog createBlindTransferPopup(Context context, String name, final String number) {
		
		String title = context.getString(R.string.menu_blindTransfer);
		
		// The literal text "null" counts as missing, just like null or empty, and falls back to
		// the no-name string.
		if (name == null || name.length() == 0 || name.equals("null")) {
			name = context.getString(R.string.fmc_no_name);
		}
		
		name = name.trim();
		
		String intro = "";
		// Names over 100 characters are cut to their first 100 plus "...", so a 120-character name
		// shows 100 characters and then the ellipsis.
		if (name.length() > 100) intro = name.substring(0, 100) + "...";
		else intro = name;
		
		String content = "\"" + intro + "\"" + context.getString(R.string.transfer_message);
	
		NDialog dialog = new NDialog(context, 1, title, content);
		dialog.setButton(1, R.string.fmc_string_popup_btn_no, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setItemString(null);
				
			}
		});
		
		dialog.setButton(0, R.string.fmc_string_popup_btn_yes, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The number is stored before showInCallScreen is called, so it is already set
				// while that call runs.
				setItemString(number);
				FMCApplication.getInstance().showInCallScreen();
			}
		});
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				setItemString(null);
			}
		});
		
		dialog.show();
		
		// Returns the underlying Dialog, which is already showing.
		return dialog.getDialog();
		
	}
	
	public String getItemString() {
		return _itemNumber;
	}
	
	public void setItemString(String set) {
		NLog.i("setBlindTransfer item String " + set);
		_itemNumber = set;
		
	}
	
}
