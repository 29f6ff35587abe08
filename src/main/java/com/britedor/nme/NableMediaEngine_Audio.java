/*
 * Exposes audio-channel operations as a single process-wide object that forwards each call to a
 * static method of NableMediaEngine. A caller first obtains an id from createChannel, then passes
 * that id to the per-channel methods such as setNegoInfo, startChannel and stopChannel, and
 * finally to destroyChannel. Each instance method is synchronized on the one instance, so calls
 * from different threads run one at a time. Each wrapper catches any Exception, logs it under the
 * NME_AUDIO tag and returns a default (false, -1, 0 or an empty string), so failures reach callers
 * as return values rather than exceptions. The nested classes hold the int codes that are passed
 * as codec, key, format, path and property arguments.
 */
package com.britedor.nme;

import android.util.Log;

//音频通道接口
public class NableMediaEngine_Audio {
	/**
	 * Stays null until the first getSingleton call creates the instance.
	 */
	private static NableMediaEngine_Audio _singleton = null;
	private static String _tag = "NME_AUDIO";

	/**
	 * Being static synchronized, this locks on the class, so two threads making the first call
	 * cannot build two instances, and the constructor runs once.
	 */
	public synchronized static NableMediaEngine_Audio getSingleton() {
		if (_singleton == null) {
			_singleton = new NableMediaEngine_Audio();
		}
		return _singleton;
	}

	/**
	 * Codes 0 to 14 passed as the codec argument of setNegoInfo.
	 */
	public static class Codec {
		public static int G711U = 0;
		public static int G711A = 1;
		public static int G729 = 2;
		public static int ILBC = 3;
		public static int AMRNB_OA = 4;
		public static int AMRWB_OA = 5;
		public static int AMRNB_BE = 6;
		public static int AMRWB_BE = 7;
		public static int SPEEXNB = 8;
		public static int SPEEXWB = 9;
		public static int SPEEXSWB = 10;		
		public static int OPUSNB = 11;
		public static int OPUSWB = 12;
		public static int EVSNB = 13;
		public static int EVSWB = 14;
	}

	/**
	 * Key codes for sendDTMF: each digit maps to its own value, then star is 10, pound is 11, and
	 * A through D are 12 to 15.
	 */
	public static class DTMF {
		public static int Key0 = 0;
		public static int Key1 = 1;
		public static int Key2 = 2;
		public static int Key3 = 3;
		public static int Key4 = 4;
		public static int Key5 = 5;
		public static int Key6 = 6;
		public static int Key7 = 7;
		public static int Key8 = 8;
		public static int Key9 = 9;
		public static int KeyStar = 10;
		public static int KeyPound = 11;
		public static int KeyA = 12;
		public static int KeyB = 13;
		public static int KeyC = 14;
		public static int KeyD = 15;

	}

	/**
	 * Passed as the format argument of startRecord, startSendingUserFile and startPlayingUserFile;
	 * Wav is the only format defined here.
	 */
	public static class UserFileFormat {
		public static int Wav = 0;
	}

	/**
	 * Values for setPath, which applies to the engine as a whole rather than to a channel id.
	 */
	public static class Path {
		public static int Handset = 0;
		public static int Speaker = 1;
		public static int Headset = 2;
		public static int Bluetooth = 3;
	}
	
	/**
	 * Keys for setProperty and getProperty.
	 */
	public static class Property
	{
		public static int 	BitRate = 0;
		public static int	DTMFDuration = 1;
		public static int	Voice_Quality = 30001;

	}
	

	


	/**
	 * Private, so getSingleton is the only way to construct; the engine singleton is obtained
	 * before this wrapper can issue any channel call.
	 */
	private NableMediaEngine_Audio() {
		NableMediaEngine.getSingleton(); // initialize NME first
	}

	/**
	 * Returns the engine's channel id, or -1 if the call throws; that id is the first argument of
	 * every per-channel method below.
	 */
	public synchronized int createChannel() {
		int ret = -1;
		try {
			ret = NableMediaEngine.nMediaCreateAudio();
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}

	/**
	 * Returns false both when the engine reports failure and when the call throws.
	 */
	public synchronized boolean destroyChannel(int id) {
		boolean ret = false;
		try {
			ret = NableMediaEngine.nMediaDestroyAudio(id);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}

	/**
	 * Converts both int addresses to strings with Utility.intIpToStringIp and then calls the
	 * string overload's engine method. The conversion sits outside the try, so any exception it
	 * raises reaches the caller instead of being logged.
	 */
	public synchronized void setNegoInfo(int id, int codec, int pt, int ptime,int dtmf_pt, int ip_ver, int src_ip, int dst_ip,int src_port, int dst_port, boolean tx, boolean rx) {
		String src_ip_string = Utility.intIpToStringIp(src_ip);
		String dst_ip_string = Utility.intIpToStringIp(dst_ip);
		try {
			NableMediaEngine.nMediaSetAudioNegoInfo(id, codec, pt, ptime, dtmf_pt, ip_ver,src_ip_string, dst_ip_string, src_port, dst_port, tx, rx);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
	}

	/**
	 * Passes the addresses through unchanged; tx and rx select which directions the negotiated
	 * settings apply to.
	 */
	public synchronized void setNegoInfo(int id, int codec, int pt, int ptime, int dtmf_pt, int ip_ver,String src_ip, String dst_ip, int src_port, int dst_port,boolean tx, boolean rx) {
		try {
			NableMediaEngine.nMediaSetAudioNegoInfo(id, codec, pt, ptime,dtmf_pt, ip_ver, src_ip, dst_ip, src_port, dst_port, tx,rx);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
	}

	/**
	 * Takes a separate hex master key/salt string and a separate SRTCP flag for each direction;
	 * the result is false if the call throws.
	 */
	public synchronized boolean setSecurity(int id, int algorithm,boolean tx_srtcp, boolean rx_srtcp, String tx_hex_master_salt,String rx_hex_master_salt) {
		boolean ret = false;
		try {
			ret = NableMediaEngine.nMediaSetAudioSecurity(id, algorithm,tx_srtcp, rx_srtcp, tx_hex_master_salt, rx_hex_master_salt);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}

	/**
	 * Starts both directions; startChannelTx and startChannelRx start one direction each.
	 */
	public synchronized boolean startChannel(int id) {
		boolean ret = false;
		try {
			ret = NableMediaEngine.nMediaStartAudio(id);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}

	public synchronized boolean startChannelTx(int id) {
		boolean ret = false;
		try {
			ret = NableMediaEngine.nMediaStartAudioTx(id);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}

	public synchronized boolean startChannelRx(int id) {
		boolean ret = false;
		try {
			ret = NableMediaEngine.nMediaStartAudioRx(id);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}

	/**
	 * Stops both directions; the Tx and Rx variants below stop one direction each.
	 */
	public synchronized boolean stopChannel(int id) {
		boolean ret = false;
		try {
			ret = NableMediaEngine.nMediaStopAudio(id);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}

	public synchronized boolean stopChannelTx(int id) {
		boolean ret = false;
		try {
			ret = NableMediaEngine.nMediaStopAudioTx(id);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}

	public synchronized boolean stopChannelRx(int id) {
		boolean ret = false;
		try {
			ret = NableMediaEngine.nMediaStopAudioRx(id);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}

	/**
	 * Pause and resume work per direction only; no method here pauses both directions at once.
	 */
	public synchronized boolean pauseChannelTx(int id) {
		boolean ret = false;
		try {
			ret = NableMediaEngine.nMediaPauseAudioTx(id);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}

	public synchronized boolean pauseChannelRx(int id) {
		boolean ret = false;
		try {
			ret = NableMediaEngine.nMediaPauseAudioRx(id);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}

	public synchronized boolean resumeChannelTx(int id) {
		boolean ret = false;
		try {
			ret = NableMediaEngine.nMediaResumeAudioTx(id);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}

	public synchronized boolean resumeChannelRx(int id) {
		boolean ret = false;
		try {
			ret = NableMediaEngine.nMediaResumeAudioRx(id);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}

	/**
	 * save_path is handed to the engine as given, with no check here.
	 */
	public synchronized boolean dumpChannel(int id, String save_path) {
		boolean ret = false;
		try {
			ret = NableMediaEngine.nMediaDumpAudio(id, save_path);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}

	/**
	 * format takes a UserFileFormat code; stopRecord with the same id ends the recording.
	 */
	public synchronized boolean startRecord(int id, String file_path, int format) {
		boolean ret = false;
		try {
			ret = NableMediaEngine.nMediastartAudioRecord(id, file_path, format);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}

	public synchronized boolean stopRecord(int id) {
		boolean ret = false;
		try {
			ret = NableMediaEngine.nMediastopAudioRecord(id);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}

	/**
	 * key takes a DTMF code.
	 */
	public synchronized boolean sendDTMF(int id, int key) {
		boolean ret = false;
		try {
			ret = NableMediaEngine.nMediaSendDTMF(id, key);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}

	/**
	 * cn_pt and interval are passed unchanged to the engine.
	 */
	public synchronized boolean setVADMode(int id, int cn_pt, int interval) {
		boolean ret = false;
		try {
			ret = NableMediaEngine.nMediaSetVADMode(id, cn_pt, interval);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}

	public synchronized boolean setMute(int id, boolean mute) {
		boolean ret = false;
		try {
			ret = NableMediaEngine.nMediaSetMute(id, mute);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}

	/**
	 * Returns the engine's value for the given statistic key, or -1 when the call throws.
	 */
	public synchronized int getRTCPStatistics(int id, int key) {
		int ret = -1;
		try {
			ret = NableMediaEngine.nMediaGetAudioRTCPStatistics(id, key);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}

	/**
	 * Sending goes into the channel, while startPlayingUserFile plays the file through the
	 * channel; loop controls repetition in both.
	 */
	public synchronized boolean startSendingUserFile(int id, String file_path, int format, boolean loop) {
		boolean ret = false;
		try {
			ret = NableMediaEngine.nMediaStartAudioSendUserFile(id, file_path, format, loop);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}

	public synchronized boolean stopSendingUserFile(int id) {
		boolean ret = false;
		try {
			ret = NableMediaEngine.nMediaStopAudioSendUserFile(id);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}

	public synchronized boolean startPlayingUserFile(int id, String file_path, int format, boolean loop) {
		boolean ret = false;
		try {
			ret = NableMediaEngine.nMediaStartAudioPlayUserFile(id, file_path, format, loop);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}

	public synchronized boolean stopPlayingUserFile(int id) {
		boolean ret = false;
		try {
			ret = NableMediaEngine.nMediaStopAudioPlayUserFile(id);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}

	public synchronized boolean setKeepAlive(int id, boolean send, int interval) {
		boolean ret = false;
		try {
			ret = NableMediaEngine.nMediaSetAudioKeepAlive(id, send, interval);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}

	public synchronized boolean setRTCPSend(int id, boolean send) {
		boolean ret = false;
		try {
			ret = NableMediaEngine.nMediaSetAudioRTCPSend(id, send);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}

	/**
	 * value.length is read inside the try, so a null array raises a NullPointerException that is
	 * logged and turns into a false result; the length is passed alongside the array.
	 */
	public synchronized boolean setSocketOption(int id, int protocol, int option, byte[] value) {
		boolean ret = false;
		try {
			ret = NableMediaEngine.nMediaSetAudioSocketOption(id, protocol, option, value, value.length);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}
	
	public synchronized boolean setProperty(int id, int key, long value)
	{
		boolean ret = false;
		try {
			ret = NableMediaEngine.nMediaSetAudioProperty(id, key, value);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}
	
	/**
	 * Returns a long, with -1 when the call throws.
	 */
	public synchronized long getProperty(int id,int key)
	{
		long ret = -1;
		try {
			ret = NableMediaEngine.nMediaGetAudioProperty(id, key);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}

	/**
	 * Unlike the other getters, this one falls back to 0 when the call throws.
	 */
	public synchronized int getChannelState(int id) {
		int state = 0;
		try {
			state = NableMediaEngine.nMediaGetAudioChannelState(id);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return state;
	}
	
	/**
	 * path takes a Path code.
	 */
	public synchronized boolean setPath(int path)
	{
		boolean ret = false;
		try
		{
			ret = NableMediaEngine.nMediaSetAudioPath(path);
		}catch(Exception e){Log.e(_tag, e.toString());}
		return ret;
	}

	/**
	 * Returns -1 when the call throws.
	 */
	public synchronized int getCodecCount() {
		int ret = -1;
		try {
			ret = NableMediaEngine.nMediaGetAudioCodecCnt();
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}

	/**
	 * Returns an empty string when the call throws.
	 */
	public synchronized String getCodecName(int codec_id) {
		String ret = "";
		try {
			ret = NableMediaEngine.nMediaGetAudioCodecName(codec_id);
		} catch (Exception e) {
			Log.e(_tag, e.toString());
		}
		return ret;
	}

}
