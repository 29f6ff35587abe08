/*
 * Java front for the native NableMediaEngine library: the singleton's constructor loads it, nested
 * classes hold integer constants for native arguments, and the rest are native calls. Engine-wide
 * operations (create, destroy, logging, properties) are private natives reached through public
 * synchronized wrappers that catch exceptions and return false or -1 instead. Per-session audio
 * and video operations are protected static natives taking an int id, called directly by
 * subclasses or same-package code. Since the library loads only when the singleton is first built,
 * getSingleton has to run before any native is invoked, or the call fails to link.
 */
package com.britedor.nme;

import android.os.Build;
import android.util.Log;

public class NableMediaEngine {
	//------------------------------------------------------------------
	// Inner classes for constants
	//------------------------------------------------------------------
	public static class IPVersion {
		public static int IPv4 = 4;
		public static int IPv6 = 6;
	}

	public static class Protocol {
		public static int RTP = 0;
		public static int RTCP = 1;
	}

	/**
	 * Values 0 to 4 for the srtpAlgorithm argument of the audio and video security natives.
	 */
	public static class SRTPAlgorithm {
		public static int AES_CM_128_HMAC_SHA1_80 = 0;
		public static int AES_CM_128_HMAC_SHA1_32 = 1;
		public static int AES_CM_128_NULL_AUTH = 2;
		public static int NULL_CIPHER_HMAC_SHA1_80 = 3;
		public static int NULL_CIPHER_NULL_AUTH = 4;
	}

	public static class SocketOption {
		public static int ToS = 0;
	}

	public static class LogLevel {
		public static int None = 0;
		public static int Information = 1;
		public static int Warning = 2;
		public static int Error = 3;
	}

	/**
	 * Each flag sits in its own 4-bit group (1, 16, 256, 4096), so flags can share one int; e.g.
	 * send and receive both started gives 1 | 16 = 17.
	 */
	public static class ChannelState {
		public static int Tx_Start = 1 << 0;		// media sent
		public static int Rx_Start = 1 << 4;		// media received
		public static int Tx_Pause = 1 << 8;		// media paused to send
		public static int Rx_Pause = 1 << 12;	// media paused to recv
	}

	/**
	 * Round trip at 0, four receive-side values at 1 to 4, and the matching four send-side values
	 * at 5 to 8.
	 */
	public static class RTCPStatistics {
		public static int RoundTrip			= 0;
		public static int RecvCumulativeLost = 1;	// packet lost counted by receiving
		public static int RecvFractionLost	= 2;
		public static int RecvExtendedMaxSeq	= 3;
		public static int RecvJitter			= 4;

		public static int SendCumulativeLost = 5;	// packet lost counted by sending
		public static int SendFractionLost	= 6;
		public static int SendExtendedMaxSeq	= 7;
		public static int SendJitter			= 8;
	}

	//------------------------------------------------------------------
	// Singleton implementation
	//------------------------------------------------------------------
	private static NableMediaEngine _singleton = null;
	private static String _tag = "NME";

	/**
	 * Synchronized so concurrent first calls build only one instance and the library is loaded
	 * once.
	 */
	public static synchronized NableMediaEngine getSingleton () {
		if (_singleton == null) {
			_singleton = new NableMediaEngine ();
		}
		return _singleton;
	}

	//------------------------------------------------------------------
	// Constructor
	//------------------------------------------------------------------
	private NableMediaEngine () {
		// Load the library
		try {
			// The natives are static but only resolve after this load, so none can be used before
			// the first getSingleton call.
			System.loadLibrary("NableMediaEngine");
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
	}

	// Device model name
	private static String fnGetAndroidModel() {
		return Build.MODEL;
	}

	// Device brand name in lower case
	private static String fnGetAndroidBrand() {
		// Lower-cased, e.g. "ABC" becomes "abc".
		String st = Build.BRAND;
		return st.toLowerCase();
	}

	//------------------------------------------------------------------
	// Native functions
	//------------------------------------------------------------------
	protected static native int nGetVideoCodecCount();

	protected static native String nGetVideoCodecName(int codecIndex);

	/**
	 * Audio takes both ports before both addresses and has startTx; video orders srcPort, srcIp,
	 * dstIp, dstPort and has no startTx, so argument lists differ between the two.
	 */
	protected static native void nMediaSetAudioNegoInfo(
			int audioId, // media session id
			int codecType,    // codec type
			int payloadType,    // payload type
			int bitRate,    // bitrate
			int srcPort,    // source port
			int dstPort,    // destination port
			String srcIp,    // source ip address
			String dstIp,    // destination ip address
			int startRx,
			int startTx,
			boolean enableRx,
			boolean enableTx);

	protected static native void nMediaSetVideoNegoInfo(
			int videoId, // media session id
			int codecType, // codec type
			int payloadType, // payload type
			int bitRate, // bitrate
			int frameRate,
			int width,
			int height,
			int srcPort,
			String srcIp,
			String dstIp,
			int dstPort,
			int startRx,
			boolean enableRx,
			boolean enableTx);

	protected static native int nMediaCreateVideo();

	protected static native int nMediaCreateAudio();

	/**
	 * Private, so only createEngine and destroyEngine reach these, each under the instance lock.
	 */
	private static native boolean nMediaCreateEngine();

	protected static native boolean nMediaDestroyAudio(int audioId);

	protected static native boolean nMediaDestroyVideo(int videoId);

	private static native boolean nMediaDestroyEngine();

	protected static native boolean nMediaSendDTMF(int videoId, int digit);

	protected static native int nMediaGetAudioCodecCnt();

	protected static native String nMediaGetAudioCodecName(int codecIndex);

	protected static native boolean nMediaDumpAudio(int audioId, String fileName);

	/**
	 * statistic takes an RTCPStatistics index; the result comes back as a plain int.
	 */
	protected static native int nMediaGetAudioRTCPStatistics(int audioId, int statistic);

	protected static native int nMediaGetVideoRTCPStatistics(int videoId, int statistic);

	protected static native boolean nMediaSetAudioRTCPSend(int audioId, boolean enable);

	protected static native boolean nMediaSetVideoRTCPSend(int videoId, boolean enable);

	protected static native boolean nMediastartAudioRecord(int audioId, String fileName, int wave);

	protected static native boolean nMediastopAudioRecord(int audioId);

	protected static native boolean nMediaStartVideo(int videoId);

	protected static native boolean nMediaSetVideoSecurity(int videoId, int srtpAlgorithm, boolean encryption,
			boolean authentication, String masterKey, String masterSalt);

	protected static native boolean nMediaStartVideoRx(int videoId);

	protected static native boolean nMediaStartVideoTx(int videoId);

	protected static native boolean nMediaPauseVideoTx(int videoId);

	protected static native boolean nMediaResumeVideoTx(int videoId);

	protected static native boolean nMediaPauseVideoRx(int videoId);

	protected static native boolean nMediaResumeVideoRx(int videoId);

	protected static native boolean nMediaStopVideo(int videoId);

	protected static native boolean nMediaStopVideoTx(int videoId);

	protected static native boolean nMediaStopVideoRx(int videoId);

	protected static native boolean nMediaStartAudio(int audioId);

	protected static native boolean nMediaSetAudioSecurity(int audioId, int srtpAlgorithm, boolean encryption,
			boolean authentication, String masterKey, String masterSalt);

	protected static native boolean nMediaStartAudioRx(int audioId);

	protected static native boolean nMediaStartAudioTx(int audioId);

	protected static native boolean nMediaPauseAudioTx(int audioId);

	protected static native boolean nMediaResumeAudioTx(int audioId);

	protected static native boolean nMediaPauseAudioRx(int audioId);

	protected static native boolean nMediaResumeAudioRx(int audioId);

	protected static native boolean nMediaSetCamera(int cameraId);

	/**
	 * The array length is not implied; tuneTableSize is passed alongside tuneTable.
	 */
	protected static native boolean nMediaTuneAudio(int audioId, int tuneType, int[] tuneTable, int tuneTableSize);

	protected static native boolean nMediaSetMute(int audioId, boolean switchOn);

	protected static native boolean nMediaStartAudioPlayUserFile(int videoId, String fileName, int repeatCnt, boolean checkExtension);

	protected static native boolean nMediaStopAudioPlayUserFile(int videoId);

	protected static native boolean nMediaStartAudioSendUserFile(int videoId, String fileName, int repeatCnt, boolean checkExtension);

	protected static native boolean nMediaStopAudioSendUserFile(int videoId);

	protected static native boolean nMediaStopAudio(int audioId);

	protected static native boolean nMediaStopAudioTx(int audioId);

	protected static native boolean nMediaStopAudioRx(int audioId);

	/**
	 * The request is logged before the native call, so level and path show up even if that call
	 * throws.
	 */
	public synchronized void setLog(int level, String wstrPath) {
		try {
			Log.d(_tag, "[API Call] setLog, level = " + level + ", file = " + wstrPath);
			nMediaSetLog(level, wstrPath);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
	}

	public synchronized boolean compressLog(String strLogFileName, String strZipFileName) {
		boolean bRes = false;

		try {
			bRes = nMediaCompressLog(strLogFileName, strZipFileName);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}

		return bRes;
	}

	/**
	 * false means either the native call reported failure or it threw; the two cases look the
	 * same.
	 */
	public synchronized boolean setProperty(int Key, long Value) {
		boolean bRes = false;

		try {
			bRes = nMediaSetProperty(Key, Value);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}

		return bRes;
	}

	public synchronized long getProperty(int Key) {
		// -1 is returned on exception, which a caller cannot tell apart from a property whose
		// value is -1.
		long lRes = -1;

		try {
			lRes = nMediaGetProperty(Key);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}

		return lRes;
	}

	/**
	 * This holds the singleton's lock, but the protected per-session natives are static and
	 * unsynchronized, so they are not serialized against it.
	 */
	public synchronized boolean createEngine() {
		boolean bRes = false;

		try {
			bRes = nMediaCreateEngine();
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}

		return bRes;
	}

	public synchronized boolean destroyEngine() {
		boolean bRes = false;

		try {
			bRes = nMediaDestroyEngine();
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}

		return bRes;
	}

	protected static native int nMediaGetCamera();

	protected static native int nMediaGetCameraCnt();

	protected static native boolean nMediaSetVideoProperty(int videoId, int videoEngineProperty, long value);

	protected static native long nMediaGetVideoProperty(int videoId, int videoEngineProperty);

	protected static native boolean nMediaSetAudioProperty(int audioId, int audioEngineProperty, long value);

	protected static native long nMediaGetAudioProperty(int audioId, int audioEngineProperty);

	protected static native boolean nMediaSetVADMode(int audioId, int isOn, int mode);

	protected static native boolean nMediaSetAudioKeepAlive(int audioId, boolean enable, int interval);

	protected static native boolean nMediaSetVideoKeepAlive(int videoId, boolean enable, int interval);

	protected static native int nMediaGetAudioChannelState(int audioId);

	protected static native int nMediaGetVideoChannelState(int videoId);

	/**
	 * Reachable only through the synchronized wrappers above.
	 */
	private static native void nMediaSetLog(int level, String wstrPath);

	private static native boolean nMediaCompressLog(String strLogFileName, String strZipFileName);

	private static native boolean nMediaSetProperty(int Key, long Value);

	private static native long nMediaGetProperty(int Key);

	protected static native boolean nMediaSetAudioPath(int audioId);

	/**
	 * optVal is a raw byte buffer with its length in optLen; SocketOption.ToS is the only option
	 * constant defined here.
	 */
	protected static native boolean nMediaSetAudioSocketOption(
			int audioId, // media session id
			int level,
			int optName,
			byte[] optVal,
			int optLen);
	protected static native boolean nMediaSetVideoSocketOption(
			int videoId, // media session id
			int level,
			int optName,
			byte[] optVal,
			int optLen);
}
