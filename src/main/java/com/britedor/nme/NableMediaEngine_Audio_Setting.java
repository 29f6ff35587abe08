/*
 * Wraps the engine's native audio-tuning call behind a lazily made singleton whose construction
 * first brings up the media engine singleton, so the native side is ready before any tune. Calls
 * to tune are serialized on the instance.
 */
package com.britedor.nme;

import android.util.Log;

/**
 * Audio tuning tables of the media engine, set per audio path (NableMediaEngine_Audio.Path).
 */
public class NableMediaEngine_Audio_Setting {
	private static NableMediaEngine_Audio_Setting _singleton = null;
	private static String _tag = "NME_AUDIO_SETTING";

	public synchronized static NableMediaEngine_Audio_Setting getSingleton() {
		if (_singleton == null) {
			_singleton = new NableMediaEngine_Audio_Setting();
		}
		return _singleton;
	}

	/**
	 * Tune types: receive volume control on (1) or off (0), and the receive volume level.
	 */
	public static class Key {
		public static int RxVolumeControlOnOff = 0;
		public static int RxVolumeControlLevel = 1;
	}

	private NableMediaEngine_Audio_Setting() {
		NableMediaEngine.getSingleton(); // initialize NME first
	}

	public synchronized boolean tune(int key, int path, int[] values) {
		boolean ret = false;
		try {
			// The native call takes the path before the key, the reverse of tune's own order; a
			// null values array throws here and ends as false.
			ret = NableMediaEngine.nMediaTuneAudio(path, key, values, values.length);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}
}
