/*
 * Starts and stops the incoming-call alert for one PhoneDefault. ring() reads the current ringer
 * mode and, unless it is silent, vibrates; in normal mode it also plays the default ringtone.
 * stopRing() undoes both. mRinging makes both calls idempotent, so repeated ring() calls never
 * stack alerts.
 */
package com.britedor.nxerfmc.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.os.Vibrator;

import com.britedor.nxerfmc.telephony.PhoneDefault;
import com.britedor.nxerfmc.util.NLog;

/**
 * The FMC phone's ringer: plays the default ringtone and vibrates for an incoming call, as the
 * ringer mode allows.
 */
public class RingtoneManager {
	/**
	 * Vibrate pattern: no delay, 1000 ms on, 1000 ms off; ring() repeats from index 1, which gives
	 * an endless one-second on/off cycle until cancel().
	 */
	private static final long[] VIBRATE_PATTERN = { 0, 1000, 1000 };

	private PhoneDefault mPhone;
	private Context mContext;
	private Ringtone mRingtone;
	private Vibrator mVibrator;
	private boolean mRinging;

	public RingtoneManager(PhoneDefault phone) {
		mPhone = phone;
		mContext = FMCApplication.getInstance();
		mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void ring() {
		if (mRinging) {
			return;
		}
		int ringerMode = ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
		NLog.d("ring() phone: " + mPhone.getState() + ", ringer mode: " + ringerMode);
		// Set before the silent check, so a silent ring still reports isRinging() true and still
		// needs stopRing().
		mRinging = true;
		if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
			return;
		}
		mVibrator.vibrate(VIBRATE_PATTERN, 1);
		if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			mRingtone = android.media.RingtoneManager.getRingtone(mContext,
					android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_RINGTONE));
			if (mRingtone != null) {
				mRingtone.setStreamType(AudioManager.STREAM_RING);
				mRingtone.play();
			}
		}
	}

	public void stopRing() {
		if (!mRinging) {
			return;
		}
		NLog.d("stopRing()");
		mRinging = false;
		mVibrator.cancel();
		if (mRingtone != null) {
			mRingtone.stop();
			mRingtone = null;
		}
	}

	public boolean isRinging() {
		return mRinging;
	}
}
