/*
 * Switches an AudioManager between the platform's communication mode, used for VoIP calls, and
 * normal mode through one static call.
 */
package com.skt.fmc.framework;

import android.media.AudioManager;

public class FMCAudioManager {
	/**
	 * Puts the audio into VoIP call mode or back to normal. The vendor call this stood for is gone;
	 * communication mode is the platform's VoIP mode.
	 */
	public static void setVoIPCall(AudioManager manager, boolean isVoIPCall) {
		manager.setMode(isVoIPCall ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
	}
}
