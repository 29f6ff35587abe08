package com.britedor.nxerfmc.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.telephony.PhoneDefault;
import com.britedor.nxerfmc.ui.CallNotifierHandler;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.ui.FMCUtility;
import com.britedor.nxerfmc.util.NLog;

/**
 * Full-screen activity that can appear over the keyguard. It registers itself with the application
 * only while resumed.
 */
public class LockScreenActivity extends BaseActivity {
	private PhoneDefault mPhone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NLog.d("==== onCreate() ====");

		setContentView(R.layout.lockscreen_layout);
        final int flag = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		getWindow().addFlags(flag);

		mPhone = FMCApplication.getInstance().phone;
	}
	
	/**
	 * Back is swallowed so the user cannot leave this screen with it.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onPause() {
		// Finishes on every pause so it never lingers in the back stack. The application's
		// reference is cleared first.
		super.onPause();
		FMCApplication.getInstance().setLockScreenActivity(null);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A positive proximity value finishes it immediately. It registers itself only when the
		// value is zero or below.
		if(FMCApplication.getInstance().getCurrentProximityValue() > 0){
			FMCApplication.getInstance().setLockScreenActivity(null);
			finish();
		}else{
			FMCApplication.getInstance().setLockScreenActivity(this);
		}
	}

	/**
	 * Our own handler for hard keys.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

		switch (keyCode) {
		// Home is reported as handled and is not passed to the superclass.
		case KeyEvent.KEYCODE_HOME:
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			handled = updateVolumeEvent(false);
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			handled = updateVolumeEvent(true);
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}

		return handled;
	}

	/**
	 * Silences the ringer when a volume key is pressed while an incoming call
	 * is ringing.
	 * 
	 * @return true if the incoming call is ringing and the key was consumed.
	 */
	private boolean updateVolumeEvent(boolean isDown) {
		boolean handled = false;
		// Volume keys are consumed only while ringing; otherwise they fall through as not handled.
		if (mPhone.getState() == PhoneDefault.State.RINGING) {
			NLog.d("VOLUME key: incoming call is ringing! (PhoneWindowManager should have handled this key.)");
            final CallNotifierHandler notifier = FMCApplication.getInstance().notifier;
            if (notifier.isRinging()) {
            	FMCUtility.setAudioControlState(0);
                // ringer silent
                NLog.d("VOLUME key: silence ringer");
                notifier.silenceRinger();
            }
            // As long as the incoming call is still ringing, the volume key event is always consumed.
			handled = true;
		}
		return handled;
	}
}
