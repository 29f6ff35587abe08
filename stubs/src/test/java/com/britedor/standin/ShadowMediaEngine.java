package com.britedor.standin;

import com.britedor.ims.media.MediaEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the older native media library (libs ExtLibChecker and Media) behind MediaEngine's
 * natives, as a Robolectric shadow: no extra libraries, the engine and its one audio channel are
 * created, and start, stop and DTMF succeed and go to ShadowNableMediaEngine.log.
 */
@Implements(MediaEngine.class)
public class ShadowMediaEngine {
	@Implementation
	protected static int nGetExtLibCount() {
		return 0;
	}

	@Implementation
	protected static boolean nCreateMediaEngine() {
		return true;
	}

	@Implementation
	protected static boolean nCreateAudio() {
		return true;
	}

	@Implementation
	protected static void nStartAudio(boolean startTX, boolean startRX) {
		ShadowNableMediaEngine.record("startAudio");
	}

	@Implementation
	protected static void nStopAudio() {
		ShadowNableMediaEngine.record("stopAudio");
	}

	@Implementation
	protected static boolean nSendDTMF(int key) {
		return ShadowNableMediaEngine.record("sendDTMF " + key);
	}
}
