/*
 * Measures call-screen startup with two static timestamps from SystemClock.uptimeMillis() and logs
 * the gaps through NLog. The calls must come in order: callScreenRequested() sets the start that
 * callScreenOnCreate() and profileViewCreate() measure from, and callScreenOnCreate() sets the
 * mark that callScreenCreated() measures from.
 */
package com.britedor.nxerfmc.ui;

import android.os.SystemClock;
import android.view.Window;

import com.britedor.nxerfmc.util.NLog;

/**
 * Logs how long the call screen takes to come up, from the request to its first drawn view.
 */
public class Profiler {
	private static long sTimeCallScreenRequested;
	private static long sTimeCallScreenOnCreate;

	public static void callScreenRequested() {
		sTimeCallScreenRequested = SystemClock.uptimeMillis();
	}

	public static void callScreenOnCreate() {
		sTimeCallScreenOnCreate = SystemClock.uptimeMillis();
		NLog.d("[profile] call screen onCreate " + (sTimeCallScreenOnCreate - sTimeCallScreenRequested) + " ms after the request");
	}

	public static void callScreenCreated() {
		NLog.d("[profile] call screen created in " + (SystemClock.uptimeMillis() - sTimeCallScreenOnCreate) + " ms");
	}

	public static void profileViewCreate(Window win, String tag) {
		NLog.d("[profile] " + tag + " view ready " + (SystemClock.uptimeMillis() - sTimeCallScreenRequested) + " ms after the request");
	}
}
