package com.samsung.android.sdk.pass;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Samsung Pass fingerprint SDK, which no registry serves: the phone's fingerprint
 * sensor. Holds only the members the app calls. No finger is enrolled unless a test's own call to
 * enrollFinger() enrols one, and an identify request ends when a test calls touchSensor().
 */
public class SpassFingerprint {
	public static final int STATUS_AUTHENTIFICATION_SUCCESS = 0;
	public static final int STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS = 100;
	private static final int STATUS_AUTHENTIFICATION_FAILED = 16;

	public interface IdentifyListener {
		void onFinished(int eventStatus);
		void onReady();
		void onStarted();
	}

	private static final Set<Integer> sEnrolled = new HashSet<Integer>();
	private static SpassFingerprint sIdentifying;
	private IdentifyListener mListener;
	private int mIdentifiedIndex = -1;

	public SpassFingerprint(Context context) {
	}

	public boolean hasRegisteredFinger() {
		return !sEnrolled.isEmpty();
	}

	/**
	 * enablePassword is ignored and no dialog shows, so onFinished never reports
	 * STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS; the Samsung SDK's dialog offers the backup
	 * password when it is true.
	 */
	public void startIdentifyWithDialog(Context context, IdentifyListener listener, boolean enablePassword) {
		mListener = listener;
		mIdentifiedIndex = -1;
		sIdentifying = this;
		listener.onReady();
		listener.onStarted();
	}

	public int getIdentifiedFingerprintIndex() {
		if (mIdentifiedIndex < 0)
			throw new IllegalStateException("no fingerprint identified");
		return mIdentifiedIndex;
	}

	/** Test hook: enrols the finger with this index on the device. */
	public static void enrollFinger(int index) {
		sEnrolled.add(index);
	}

	/** Test hook: a finger touches the sensor and ends the pending identify request. */
	public static void touchSensor(int index) {
		SpassFingerprint target = sIdentifying;
		sIdentifying = null;
		if (target == null)
			return;
		boolean matched = sEnrolled.contains(index);
		target.mIdentifiedIndex = matched ? index : -1;
		target.mListener.onFinished(matched ? STATUS_AUTHENTIFICATION_SUCCESS : STATUS_AUTHENTIFICATION_FAILED);
	}
}
