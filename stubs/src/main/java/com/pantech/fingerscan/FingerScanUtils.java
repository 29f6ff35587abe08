package com.pantech.fingerscan;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Pantech (VEGA) FingerScan SDK, which no registry serves: the phone's
 * fingerprint sensor. Holds only the members the app calls. The sensor is present; no finger is
 * enrolled unless a test's own call to enrollFinger() enrols one, and an identify request ends
 * when a test calls touchSensor().
 */
public class FingerScanUtils {

	public interface OnIdentifyListener {
		void onIdentified(boolean matched);
	}

	private static final Set<Integer> sEnrolled = new HashSet<Integer>();
	private static OnIdentifyListener sListener;

	public static boolean isDeviceSupportFingerScan(Context context) {
		return true;
	}

	public static boolean isEnrolled(Context context) {
		return !sEnrolled.isEmpty();
	}

	public static void startIdentify(Context context, OnIdentifyListener listener) {
		sListener = listener;
	}

	public static void cancelIdentify(Context context) {
		sListener = null;
	}

	/** Test hook: enrols the finger with this index on the device. */
	public static void enrollFinger(int index) {
		sEnrolled.add(index);
	}

	/** Test hook: a finger touches the sensor and ends the pending identify request. */
	public static void touchSensor(int index) {
		OnIdentifyListener listener = sListener;
		sListener = null;
		if (listener != null)
			listener.onIdentified(sEnrolled.contains(index));
	}
}
