package com.britedor.ims.media;

import android.util.Log;
import android.view.SurfaceView;

import com.britedor.ims.voip.TransportAddr;
import com.britedor.stub.NativeLoader;

/**
 * Thin Java front end over a native media library. Every native method is static, so media state
 * lives in the native layer and is shared by all MediaEngine instances. The wrappers mostly catch
 * Exception only. Errors such as UnsatisfiedLinkError still reach the caller when the library was
 * not loaded.
 */
public class MediaEngine {
	private static final long NS_PROP_CONFIG_PATH = 10002L;
	/**
	 * Static and shared by every instance. The last constructor given a listener replaces it, and
	 * the no-argument constructor leaves whatever listener was already set.
	 */
	private static MediaListener _mediaListener;
	/**
	 * Static and shared. Each constructor assigns the same tag value.
	 */
	private static String m_logtag;
    private static NativeLoader _nativeLoader = NativeLoader.getSingleton();

	static {
		// The libraries load only when the MEDIA/byPassSpirit setting is exactly "0". Any other
		// value leaves every native method unbound, so native calls then fail with
		// UnsatisfiedLinkError.
		if (_nativeLoader.getConfig("MEDIA", "byPassSpirit").equals("0")) {
			Log.i(m_logtag, "Media engine is loading");
			try {
				Log.i(m_logtag, "Load ExtLibChecker");
				// ExtLibChecker has to be loaded before nGetExtLibCount and nGetExtLibName are
				// called just below. Those natives are bound on first use.
				System.loadLibrary("ExtLibChecker");
				// load the extra libraries reported by ExtLibChecker before Media
				int extLibCount = nGetExtLibCount();
				// A count of zero or less loads no extra libraries and goes straight to Media.
				if (extLibCount > 0) {
					String extLibName = null;
					// Indices run from 0 to count-1 and load in that order. A failure on one ends
					// the try block, so neither the remaining libraries nor Media get loaded.
					for (int i = 0; i < extLibCount; i++) {
						extLibName = nGetExtLibName(i);
						Log.i(m_logtag, "Load " + extLibName);
						System.loadLibrary(extLibName);
					}
				}
				Log.i(m_logtag, "load Media");
				// Media is loaded last, after every library ExtLibChecker reported.
				System.loadLibrary("Media");
			} catch (UnsatisfiedLinkError e) {
				// UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch.
				// Either way the failure is only logged and class initialisation still completes.
				Log.e(m_logtag, e.toString());
			} catch (Exception e) {
				Log.e(m_logtag, e.toString());
			}
		} else {
			Log.i(m_logtag, "Media engine is not loaded");
		}
	}
    /**
     * Constructor without a media listener.
     */
    public MediaEngine(){
        m_logtag = "[*Media*]";
        Log.i(m_logtag, "MediaEngine constructor");
        // Audio and Video are inner classes, so each needs this enclosing instance. Both still
        // drive the same static natives.
        Audio = new Audio();
        Video = new Video();
    }
    /**
     * Constructor.
     *           @param listener  receives media events
     */
    public MediaEngine(MediaListener listener)
    {
        m_logtag = "[*Media*]";
        Log.i(m_logtag, "MediaEngine constructor");
        Audio = new Audio();
        Video = new Video();
    	// The listener is stored in a static field, so it also serves OnMediaEvent for every other
    	// instance.
    	_mediaListener =listener;
    }
    public Audio Audio;
    public Video Video;

    /**
     *  Return Negotiation Information Specification
     */
    public class NegoInfo {
        public static final int
        	AUDIO_PAYLOADTYPE         = 0,  ///< Audio Payload Type
        	AUDIO_LOCAL_PORT          = 1,  ///< Audio Local Port
        	AUDIO_REMOTE_PORT         = 2,  ///< Audio Remote Port
        	AUDIO_PTIME               = 3,  ///< Audio PTime
        	AUDIO_LOCAL_IP            = 4,  ///< Audio Local IP
        	AUDIO_REMOTE_IP           = 5,  ///< Audio Remote IP
        	AUDIO_NEGOCOUNT           = 6,  ///< Audio Negotiation Count

        	VIDEO_PAYLOADTYPE         = 7,  ///< Video Payload Type
        	VIDEO_LOCAL_PORT          = 8,  ///< Video Local Port
        	VIDEO_REMOTE_PORT         = 9,  ///< Video Remote Port
        	VIDEO_WIDTH               = 10, ///< Video Width
        	VIDEO_HEIGHT              = 11, ///< Video Height
        	VIDEO_LOCAL_IP            = 12, ///< Video Local IP
        	VIDEO_REMOTE_IP           = 13, ///< Video Remote IP
        	VIDEO_NEGOCOUNT           = 14, ///< Video Negotiation Count

        	AUDIO_SRTP_TAG            = 15, ///< Audio SRTP Tag
        	AUDIO_SRTP_LOCAL_KEY      = 16, ///< Audio SRTP Local Key
        	AUDIO_SRTP_REMOTE_KEY     = 17, ///< Audio SRTP Remote Key
        	AUDIO_SRTP_CRYPTO         = 18; ///< Audio SRTP Crypto
    }

    /**
     * InfoID values for GetRTCPStatistics and GetVideoRTCPStatistics.
     */
    public class RtcpStatistics {
        public static final int
        	CumulativeLost = 0,
        	FractionLost   = 1,
        	ExtendedMaxSeq = 2,
        	Jitter         = 3,
        	RoundTrip      = 4;
    }

    public class KeepAliveMode{
        public static final int
        	KAM_OFF      = 0,
        	KAM_ON       = 1,
        	KAM_RTP_ONLY = 2,
        	KAM_RTCP_ONLY= 3; 
    }

    /**
     * Collected negotiation values handed to SetMediaNegoInfo. A payload or codec type of -1 is
     * the unset default, and a StartAudio/Video Tx or Rx field must be 1 to start that direction.
     */
    public class NegoResult {
    	public int AudioPT       = -1; ///< Payload Type
    	public int AudioCT       = -1; ///< Codec Type
    	public int AudioPTime    = 0;  ///< Packet Time
    	public int AudioDTMFPT   = 0;  ///< DTMF Payload Type
        public int AudioLocalPort   = 0;  ///< Local Port
        public int AudioRemotePort  = 0;  ///< Remote Port
        /**
         * Only InetVersion, AddrV4 and AddrV6 are read from this field when it is sent to the
         * native layer.
         */
        public TransportAddr AudioSrcIP = new TransportAddr(); ///< Local Address
        /**
         * For destination addresses only AddrV4 and AddrV6 are sent. Their InetVersion field is
         * never passed.
         */
        public TransportAddr AudioDstIP = new TransportAddr(); ///< Remote Address
    	public int StartAudioTx     = 0;  ///< Start TX if StartTx == 1
    	public int StartAudioRx     = 0;  ///< Start RX if StartRx == 1

    	public int   AudioSrtpTag   = 0;  ///< SRTP Tag
    	/**
    	 * Sent exactly as stored unless the caller overwrites it.
    	 */
    	public String  AudioSrtpLocalKey  = "SRTP Local Key";  ///< SRTP Local Key
    	public String  AudioSrtpRemoteKey = "SRTP Remote Key"; ///< SRTP Remote Key
    	public int   AudioSrtpCrypto = 0; ///< SRTP Crypto

    	public int VideoPT          = -1; ///< Payload Type
    	public int VideoCT          = -1; ///< Codec Type
    	public int VideoWidth       = 0;  ///< Video Width
    	public int VideoHeight      = 0;  ///< Video Height
    	public int VideoFrameRate   = 0;  ///< Video Frame Rate
    	public int VideoBitRate     = 0;  ///< Video Bit Rate
        public int VideoLocalPort   = 0;  ///< Local Port
        public int VideoRemotePort  = 0;  ///< Remote Port
        public TransportAddr VideoSrcIP = new TransportAddr(); ///< Local Address
        public TransportAddr VideoDstIP = new TransportAddr(); ///< Remote Address
    	public int StartVideoTx     = 0;  ///< Start TX if StartTx == 1
    	public int StartVideoRx     = 0;  ///< Start RX if StartRx == 1
    }

	/**
	 * Audio controls
	 */
	public class Audio {
		/** 
		 * Constructor.
		 */

		public Audio() {
			Log.i(m_logtag, "Audio constructor");
		}

		/**
		 * 
		 * The DTMF actions that can be used to identify the type of DTMF keystroke
		 */
		public class DTMF {
            public static final int
        		NONE   = -1, 
        		KEY_0  =  0, 	///< 0	 
        		KEY_1  =  1,	///< 1	 
        		KEY_2  =  2,	///< 2    
        		KEY_3  =  3,	///< 3    
        		KEY_4  =  4,	///< 4    
        		KEY_5  =  5,	///< 5    
        		KEY_6  =  6,	///< 6    
        		KEY_7  =  7,	///< 7	 
        		KEY_8  =  8,	///< 8    
        		KEY_9  =  9,	///< 9	 
        		KEY_STAR  = 10, ///< *	 
        		KEY_POUND = 11, ///< #	 
        		END		  = 20; ///< End
		}
		
        /**
         * The audio path, given in terms of available hardware
         */
		public class AudioPath {
            public static final int
            	DISABLED   = 0, ///< Disabled
            	HANDSFREE  = 1,	///< Hands Free
            	HANDSET    = 2,	///< Handset
            	HEADSET    = 3,	///< Headset
            	HEADPHONES = 4,	///< Headphones
				NONE       = 5; ///< None
		}
		
		/**
		 * Create audio object
		 * 
		 * @return true if the audio is created successfully; otherwise false
		 */
		public boolean CreateAudio() {
        	boolean result = false;
            Log.i(m_logtag, "CreateAudio");
			
	        try	{
        		if(nCreateAudio() == true){
                    Log.i(m_logtag, "nCreateAudio() return true");
                    result = true;
        		}
        		else {
                    Log.e(m_logtag, "nCreateAudio() return false");
                    result = false;
        		}
			} catch(Exception e) {
				Log.e(m_logtag, "nCreateAudio");
				result = false;
			}
			
			return result;
		}
        
		/**
		 * Destroy audio object when a user stops sending audio
		 */
		public void DestroyAudio() {
            Log.i(m_logtag, "DestroyAudio");

            try {
            	Log.i(m_logtag, "---------------------------");
            	nDestroyAudio();
            	Log.i(m_logtag, "---------------------------");
			} catch(Exception e) {
				Log.e(m_logtag, "DestoryAudio");
			}
		}
		
		/**
		 * Set the property of the audio object
		 * 
		 * @param {long} nameProp   - Property name
		 * @param {long} valueProp  - Property value   
		 * @return true if the property is set successfully; otherwise false
		 * @see {@link AudioProperty} 
		 */
		public boolean SetAudioProperty(long nameProp, long valueProp) {
            Log.i(m_logtag, "SetAudioProperty");
            
            boolean result = false;
            try {
            	Log.i(m_logtag, "---------------------------");
            	result = nSetAudioProperty(nameProp, valueProp);
			} catch(Exception e) {
				Log.e(m_logtag, "nSetAudioProperty");
			}

			return result;
		}
		
		/**
		 * Get the property of the audio object
		 * 
		 * @param {long} nameProp  - Property name
		 * @see {@link AudioProperty}
		 * @return the value of property if the property value is got successfully; otherwise -1.
		 */
		public long GetAudioProperty(long nameProp) {
            Log.i(m_logtag, "GetAudioProperty");
            long valueProp = -1;
     
            try {
            	valueProp = nGetAudioProperty(nameProp);
            } catch(Exception e) {
            	Log.e(m_logtag, "nGetAudioProperty");
            }

            return valueProp;
		}
		
		/**
		 * Start the audio transmitter and / or the audio receiver
		 * 
		 * @param {boolean} StartTX  - If set as true value, starts the audio transmitter; otherwise, does not start the audio transmitter
		 * @param {boolean} StartRX  - If set as true value, starts the audio receiver; otherwise, does not start the audio receiver
		 */
		public void StartAudio(boolean StartTX, boolean StartRX) {
			Log.i(m_logtag, "StartAudio");
            
			try {
            	Log.i(m_logtag, "---------------------------");
            	nStartAudio(StartTX, StartRX);
            	Log.i(m_logtag, "---------------------------");
			} catch(Exception e) {
				Log.e(m_logtag, "nStartAudio");
			}
		}
		
		/**
		 * Stop the audio transmitter and audio receiver
		 */
		public void StopAudio() {
			Log.i(m_logtag, "StopAudio");
            
			try {
				Log.i(m_logtag, "---------------------------");
				nStopAudio();
				Log.i(m_logtag, "---------------------------");
			} catch(Exception e) {
				Log.e(m_logtag, "nStopAudio");
			}
		}
		
		/**
		 * Pause the audio transmitter and / or the audio receiver
		 * 
		 * @param {boolean} Pause    - If set as true value, pauses the audio transmitter; otherwise does nothing
		 * @param {boolean} Hold     - If set as true value, pauses the audio receiver; otherwise does nothing
		 */
		public void PauseAudio(boolean Pause, boolean Hold) {
            Log.i(m_logtag, "PauseAudio");
			
            try {
            	Log.i(m_logtag, "---------------------------");
            	nPauseAudio(Pause, Hold);
            	Log.i(m_logtag, "---------------------------");
			} catch(Exception e) {
				Log.e(m_logtag, "nPauseAudio");
			}
		}
		
		/**
		 * Resume the audio transmitter and/or the audio receiver
		 * 
		 * @param {boolean} Resume   - If set as true value, resumes the audio transmitter; otherwise does nothing
		 * @param {boolean} UnHold   - If set as true value, resumes the audio receiver; otherwise does nothing
		 */
		public void ResumeAudio(boolean Resume, boolean UnHold) {
            Log.i(m_logtag, "ResumeAudio");
			
            try {
            	Log.i(m_logtag, "---------------------------");
            	nResumeAudio(Resume, UnHold);
            	Log.i(m_logtag, "---------------------------");
			} catch(Exception e) {
				Log.e(m_logtag, "nResumeAudio");
			}			
		}
		
		/**
		 * Path is an AudioPath value, forwarded without any range check.
		 */
		public void SetAudioPath(int Path) {
            Log.i(m_logtag, "SetAudioPath");
			
            try {
            	Log.i(m_logtag, "---------------------------");
            	nSetAudioPath(Path);
            	Log.i(m_logtag, "---------------------------");
			} catch(Exception e) {
				Log.e(m_logtag, "SetAudioPath");
			}			
		}
		
		/**
		 * Enable Acoustic Echo Cancellation
		 * 
		 * @param  aec  To enable the Acoustic Echo Cancellantion (AEC), as set to 'true'.
		 * @return 'true' on success; otherwise 'false'
		 */
		public boolean SetAEC(boolean aec) {
            Log.i(m_logtag, "SetAEC");
			
			boolean ret = false;

            try {
        		// The return value is false if the native call throws.
        		if(nSetAEC(aec) == true){
                    Log.i(m_logtag, "nSetAEC() return true");
                    ret = true;
        		}
        		else {
                    Log.e(m_logtag, "nSetAEC() return false");
                    ret = false;
        		}
			} catch(Exception e) {
				Log.e(m_logtag, "SetAEC");
			}		

			return ret;
		}
		
		/**
		 * Send the Dual-Tone Multi-Frequency (DTMF) tone that is specified by the number parameter
		 * 
		 * @param {int} DTMF   - The DTMF action to be used, listed by {@link DTMF}
		 */
		public void SendDTMF(int DTMF) {
            Log.i(m_logtag, "SendDTMF");
			
            try {
            	Log.i(m_logtag, "---------------------------");
				nSendDTMF(DTMF);
            	Log.i(m_logtag, "---------------------------");
			} catch(Exception e) {
				Log.e(m_logtag, "SendDTMF");
			}	
		}
		
		/**
		 * Mute the audio transmission
		 * 
		 * @param {boolean} Mute    - If set as true value, mutes the audio; otherwise does nothing
		 */
		public void SetMute(boolean Mute) {
            Log.i(m_logtag, "SetMute");
			
            try {
            	Log.i(m_logtag, "---------------------------");
				nSetMute(Mute);
            	Log.i(m_logtag, "---------------------------");
			} catch(Exception e) {
				Log.e(m_logtag, "SetMute");
			}	
		}
		
		/**
		 * Return the Mute status of audio transmission
		 * 
		 * @return boolean - true for mute = on; false for mute = off. 
		 */
		public boolean GetMute() {
            Log.i(m_logtag, "GetMute");
            boolean ret = false;
            try {
            	Log.i(m_logtag, "---------------------------");
				ret = nGetMute();
            	Log.i(m_logtag, "---------------------------");
			} catch(Exception e) {
				Log.e(m_logtag, "GetMute");
			}
			return ret;
		}

		
		/**
		 * Get the Rx or Tx RTCP statistics data
		 * 
		 * @param {int} InfoID    - See the list of RTCP statistics data types
		 * @return the information of the RtcpStatistics type if the information is gotten successfully; otherwise 0.
		 */
		public int GetRTCPStatistics(int InfoID) {
            Log.i(m_logtag, "GetRTCPStatistics");
            int result = 0;
            
            try {
            	result = nGetRTCPStatistics(InfoID);
            } catch(Exception e) {
            	Log.e(m_logtag, "nGetRTCPStatistics");
            }
            
            return result;
		}

		/**
		 * Start user data by file
		 * 
		 * @param FileID   - user data file path
		 * @param loop     - true for repeat, false for once
		 * @param remote   - transfer type
		 * @return true unless an exception occurs
		 */
		public boolean StartUserData(String FileID, boolean loop, int remote) {
            Log.i(m_logtag, "UserDataStart");
            
            boolean result = true;
            try {
            	Log.i(m_logtag, "---------------------------");
            	Log.i(m_logtag, "---------------------------");
            	result = true;
			} catch(Exception e) {
				Log.e(m_logtag, "UserDataStart");
				result = false;
			}
            return result;
        }	
        
		/**
		*
		 * Stop user data by file
		 * 
		 * @param {int} FileID   - transfer type
		 */
        public void StopUserData(int FileID) {
            Log.i(m_logtag, "StopUserData");
            
            try {
            	Log.i(m_logtag, "---------------------------");
            	Log.i(m_logtag, "---------------------------");
			} catch(Exception e) {
				Log.e(m_logtag, "StopUserData");
			}
		}        
        
        
		/**
		 * Set the noise suppression function.
		 *
		 * @param {boolean} mode     - true for on, false for off
		 * @param {int} level        - the level value
		 */	 
		public void SetNoise(int sel, boolean mode, int level) {
            Log.i(m_logtag, "SetNoise");
            
            try {
            	Log.i(m_logtag, "---------------------------");
            	nSetNoise(sel, mode, level);
            	Log.i(m_logtag, "---------------------------");
			} catch(Exception e) {
				Log.e(m_logtag, "nSetNoise");
			}
		}
		
		
		
		/**
		 * Returns the noise suppression state and level value
		 */	
		public int GetNoise(int sel, int mode) {
            Log.i(m_logtag, "GetNoise");
            
            int result = -1;
            
            try {
            	result = nGetNoise(sel, mode);
			} catch(Exception e) {
				Log.e(m_logtag, "GetNoise");
			}
			
			return result;
		}	
		
		/**
		 * Sets the Volume property "level"
		 * @param level volume level
		 */	
		public void SetVolume(int sel, boolean mode, int level) {
            Log.i(m_logtag, "SetVolume");
            
            try {
            	Log.i(m_logtag, "---------------------------");
            	nSetVolume(sel, mode, level);
            	Log.i(m_logtag, "---------------------------");
			} catch(Exception e) {
				Log.e(m_logtag, "nSetVolume");
			}
		}
		
		/**
		 * Gets the Volume property "level"
		 */	
		public int GetVolume(int sel, int mode) {
            Log.i(m_logtag, "GetVolume");
            int result = -1;
            try {
            	result = nGetVolume(sel, mode); 
			} catch(Exception e) {
				Log.e(m_logtag, "nGetVolume");
			}
			return result;
		}
        
        /**
		 * Set Automatic Gain Control (AGC)
		 */
		public boolean SetAGC(int sel, int mode) {
            Log.i(m_logtag, "Call nSetAGC");
			
			boolean ret = false;

            try {
        		if(nSetAGC(sel, mode) == true){
                    Log.i(m_logtag, "nSetAGC() return true");
                    ret = true;
        		}
        		else {
                    Log.e(m_logtag, "nSetAGC() return false");
                    ret = false;
        		}
			} catch(Exception e) {
				Log.e(m_logtag, "SetAGC");
			}		

			return ret;
		}
		
		/**
		 * Set AGC configuration
		 * 
		 * @return bool					FALSE if it doesn't run properly
		 */
		public boolean SetAGCConfig(int sel, int comth, int comslop, int expth, int expslop) {

            Log.i(m_logtag, "Call nSetAGCConfig");
			
			boolean ret = false;

            try {
        		if(nSetAGCConfig(sel, comth, comslop, expth, expslop) == true ){
                    Log.i(m_logtag, "nSetAGCConfig() return true");
                    ret = true;
        		}
        		else {
                    Log.e(m_logtag, "nSetAGCConfig() return false");
                    ret = false;
        		}
			} catch(Exception e) {
				Log.e(m_logtag, "SetAGCConfig");
			}		

			return ret;

		}
        
	}
    
    
	/**
	 * Video controls
	 */    
    public class Video {
        /**
         * Constructor.
         */
        public Video() {
            Log.i(m_logtag, "Video constructor");
        }
        
        /**
         * Set the property of the video object.
         * 
         * @param {long} nameProp  - Property name
         * @param {long} valueProp - Property value
         * @see {@link VideoProperty}
         */
        public void SetVideoProperty(long nameProp, long valueProp) {
            Log.i(m_logtag, "SetVideoProperty");

            try {
                Log.i(m_logtag, "---------------------------");
                nSetVideoProperty(nameProp, valueProp);
                Log.i(m_logtag, "---------------------------");
            } catch(Exception e) {
                Log.e(m_logtag, "nSetVideoProperty");
            }
        }

    
        /**
         * Get the property of the video object.
         * 
         * @param {long} nameProp   - Property name
         * @see {@link VideoProperty}
         * @return the value of the video property if the property value is got successfully; otherwise -1.
         */
        public long GetVideoProperty(long nameProp) {
            Log.i(m_logtag, "GetVideoProperty");

            long valueProp = -1;
            try {
                valueProp = nGetVideoProperty(nameProp);
            } catch(Exception e) {
                Log.e(m_logtag, "nGetVideoProperty");
            }

            return valueProp;
        }
        
        /**
         *  Get the video RTCP statistics data
         * 
         * @param {int} InfoID  - See the list of RTCP statistics data types
         * @see {@link RtcpStatistics} 
         * @return the information of the RtcpStatistics type if the information is got successfully; 0 if the information is not got successfully
         */
        public int GetVideoRTCPStatistics(int InfoID) {
            Log.i(m_logtag, "GetVideoRTCPStatistics");
            int result = 0;
            
            try {
            	result = nGetVideoRTCPStatistics(InfoID);
            } catch(Exception e) {
            	Log.e(m_logtag, "nGetVideoRTCPStatistics");
            }
            
            return result;
		}

        /**
         * Create video object.
         */
        public boolean CreateVideo() {
        	boolean result = false;
            Log.i(m_logtag, "CreateVideo");
			
	        try	{
        		if(nCreateVideo() == true){
                    Log.i(m_logtag, "nCreateVideo() return true");
                    result = true;
        		}
        		else {
                    Log.e(m_logtag, "nCreateVideo() return false");
                    result = false;
        		}
			} catch(Exception e) {
				Log.e(m_logtag, "nCreateVideo");
				result = false;
			}
			
			return result;
		}
        
        
        /**
         * Destroy video object.
         */
        public void DestoryVideo() {
            Log.i(m_logtag, "DestoryVideo");
            
            try {
            	Log.i(m_logtag, "---------------------------");
            	nDestoryVideo();
            	Log.i(m_logtag, "---------------------------");
            } catch(Exception e) {
            	Log.e(m_logtag, "nDestoryVideo");
            }
        }
        
        /**
         * Start the video transmitter and / or the video receiver.
         * 
         * @param {boolean} StartTX  - To enable the video transmitter when it is set as 'true'; 
         * @param {boolean} StartRX  - To enable the video receiver when it is set as 'true'
         */
        public void StartVideo(SurfaceView LocalView, SurfaceView RemoteView, boolean StartTX, boolean StartRX) {
            Log.i(m_logtag, "StartVideo");
            
            try {
            	Log.i(m_logtag, "---------------------------");
                nStartVideo(LocalView, RemoteView, StartTX, StartRX);
            	Log.i(m_logtag, "---------------------------");
            } catch(Exception e) {
            	Log.e(m_logtag, "nStartVideo");
            }
        }
        
        /**
         * Stop the video transmitter and the video receiver.
         */
        public void StopVideo() {
            Log.i(m_logtag, "StopVideo");
            
            try {
            	Log.i(m_logtag, "---------------------------");
            	nStopVideo();
            	Log.i(m_logtag, "---------------------------");
            } catch(Exception e) {
            	Log.e(m_logtag, "nStopVideo");
            }
    	}
    	
        /**
         * Pause the video transmitter and / or the video receiver.
         * 
         * @param {boolean} Pause  - To pause the video transmitter when it's set as 'true'
         * @param {boolean} Hold   - To pause the video receiver when it's set as 'true'
         */
    	public void PauseVideo(boolean Pause, boolean Hold) {
            Log.i(m_logtag, "PauseVideo");            
			try {
                Log.i(m_logtag, "---------------------------");
                nPauseVideo(Pause, Hold);
                Log.i(m_logtag, "---------------------------");
            } catch(Exception e) {
                Log.e(m_logtag, "nPauseVideo");
            }       
    	}
    /**
     * Resume the video transmitter and / or the video receiver.
     * 
     * @param {boolean} Resume - To resume the video transmitter when it's set as 'true'
     * @param {boolean} UnHold - To resume the video receiver when it's set as 'true'
     */
    	public void ResumeVideo(boolean Resume, boolean UnHold) {
            Log.i(m_logtag, "ResumeVideo");            
            try {
                Log.i(m_logtag, "---------------------------");
                nResumeVideo(Resume, UnHold);
                Log.i(m_logtag, "---------------------------");
            } catch(Exception e) {
                Log.e(m_logtag, "nResumeVideo");
            }   
    	}
    	
    	/**
    	 * Select the camera by its id
    	 */
    	public void SetCamera(int CamID) {
            Log.i(m_logtag, "SetCamera");            
            try {
                Log.i(m_logtag, "---------------------------");
                nSetCamera(CamID);
                Log.i(m_logtag, "---------------------------");
            } catch(Exception e) {
                Log.e(m_logtag, "SetCamera");
            }   
        }  
    /**
     * Unlike the other wrappers there is no try/catch, so anything the native call throws reaches
     * the caller. The transmit rectangle comes first, then the receive rectangle.
     */
    public boolean DisplayPosition(int TxX, int TxY, int TxWidth, int TxHeight, int RxX, int RxY, int RxWidth, int RxHeight)
    {
    	 Log.i(m_logtag, "DisplayPosition");            
    	 return nDisplayPosition(TxX, TxY, TxWidth, TxHeight, RxX, RxY, RxWidth, RxHeight);
        }   
	   /**
     * Start user data
     * 
     * @param  FileID    - User data file path
     * @param  width     - Video width
     * @param  height    - Video height
     * @return the native result; false if an exception occurs
     */   
     public boolean StartUserData(String FileID, int remote, int format, int width, int height, byte[] buffer, int length) {
        Log.i(m_logtag, "StartUserData");
        
        boolean result = true;
        try {
        	Log.i(m_logtag, "---------------------------");
        	Log.i(m_logtag, "---------------------------");
        	result = nVideoStartUserData(FileID, remote, format, width, height, buffer, length);
		} catch(Exception e) {
			Log.e(m_logtag, "UserDataStart");
			result = false;
		}
        return result;
    }

     /**
      * Stop user data 
      * 
      * @param  FileID    - transfer type
      */ 
        public void StopUserData(int FileID) {
            Log.i(m_logtag, "StopUserData");
            
            try {
            	Log.i(m_logtag, "---------------------------");
            	Log.i(m_logtag, "---------------------------");
            	nVideoStopUserData(FileID);
            } catch(Exception e) {
            	Log.e(m_logtag, "StopUserData");
            }
        }      

    }

    
    // private methods   
    private static native long nGetAudioProperty(long propName);
    /**
     * These signatures are bound by name to the native library. Changing a parameter list here
     * without the native side breaks the binding at call time.
     */
    private static native boolean nSetAudioProperty(long propName, long propValue);
    
    private static native boolean nCreateMediaEngine();
    private static native void nDestroyMediaEngine();

    private static native boolean nCreateAudio();
    private static native void nDestroyAudio();
    private static native void nStartAudio(boolean StartTX, boolean StartRX);
    private static native void nStopAudio();
    private static native void nPauseAudio(boolean Pause, boolean Hold);
    private static native void nResumeAudio(boolean Resume, boolean UnHold);
    private static native boolean nSetAEC(boolean AEC);
    private static native boolean nGetAEC();
    private static native void nSetMediaLog(boolean enable, String path, boolean NetA, boolean Decoder); 
    private static native boolean nSendDTMF(int DTMFKeystroke);
    private static native void nSetAudioPath(int AudioPath);
    private static native void nSetMute(boolean Mute);
    private static native boolean nGetMute();
    private static native int nGetRTCPStatistics(int InfoID);
    private static native long nGetMediaProperty(long propName);
    private static native void nSetNoise(int sel, boolean mode, int level);
    private static native int nGetNoise(int sel, int mode);
    private static native int nGetVolume(int sel, int mode);
    private static native void nSetVolume(int sel, boolean mode, int level);
    protected static native boolean nSetAGC(int sel, int mode);
    protected static native boolean nSetAGCConfig(int sel, int comth, int comslop, int expth, int expslop);
    private static native boolean nAudioStartUserData(String FileID, boolean loop, int remote);
    private static native void nAudioStopUserData(int FileID);
    /**
     * Set the media property
     * @param valueProp  - Property value      
     */
    private static native void nSetMediaProperty(long nameProp, long valueProp);
    private static native int nGetMediaNegoInfo(int InfoName);
    private static native String nGetMediaNegoInfoString(int infoName); 
    private static native void nSetMediaTos(int value);
    /**
     * The argument order below is positional and must stay in step with the call in
     * SetMediaNegoInfo.
     */
    private static native void nSetMediaNegoInfo(int aAudioPayloadType, int aAudioCodecType, int aAudioPacketSize,
                                                 int aDTMFPayloadType, int aAudioLocalPort, int aAudioRemotePort,
                                                 int aAudioSrcInetVersion, int aAudioSrcAddrV4AsInt, byte[] aAudioSrcAddrV6AsBytes,
                                                 int aAudioDstAddrV4AsInt, byte[] aAudioDstAddrV6AsBytes, 
                                                 int aStartAudioTx, int aStartAudioRx, int aVideoPayloadType, 
                                                 int aVideoCodecType, int aFrameWidth, int aFrameHeight, int aFrameRate,
                                                 int aBitRate, int aVideoLocalPort, int aVideoRemotePort,
                                                 int aVideoSrcInetVersion, int aVideoSrcAddrV4AsInt, byte[] aVideoSrcAddrV6AsBytes,
                                                 int aVideoDstAddrV4AsInt, byte[] aVideoDstAddrV6AsBytes,
                                                 int aStartVideoTx, int aStartVideoRx,
                                                 int aAudioSRTPTag, String aAudioSRTPLocalKey, String aAudioSRTPRemoteKey, 
                                                 int aAudioSRTPCrypto );
    private static native boolean nVideoStartUserData(String FileID, int remote, int format, int width, int height, byte[] buffer, int length);
    private static native boolean nVideoStopUserData(int FileID);							 
    private static native boolean nCreateVideo();
    private static native void nDestoryVideo();
    private static native void nStartVideo(SurfaceView LocalView, SurfaceView RemoteView, boolean StartTX, boolean StartRX);
    private static native void nStopVideo();
    private static native void nPauseVideo(boolean Pause, boolean Hold);
    private static native void nResumeVideo(boolean Resume, boolean UnHold);
    private static native void nSetVideoProperty(long nameProp, long valueProp);
    private static native long nGetVideoProperty(long nameProp);
    private static native int nGetVideoRTCPStatistics(int InfoID);
	private static native void nSetProperty(long keyCode, String value);
	private static native boolean nSetCamera(int nCamID);
	private static native boolean nDisplayPosition(int TxX, int TxY, int TxWidth, int TxHeight, int RxX, int RxY, int RxWidth, int RxHeight);
	private static native void nSetConfigFilePath(String path);
	
	//--------track sequence number while playing Audio and Video-------//
	public class AudioProperty {
		/**
		 * Set Spirit Audio Min Buffer
		 */
		public static final long NA_PROP_SET_SPIRIT_MIN_JITTER = 20048;

		/**
		 * Set Spirit Audio Max Buffer
		 */
		public static final long NA_PROP_SET_SPIRIT_MAX_JITTER = 20049;

		/**
		 * For Audio Play, Get the sequence number of the data that is
		 * played in this moment
		 */
		public static final long NA_PROP_GET_RX_LAST_SEQ = 20053;
		
		/**
		 * Get Audio Path
		 */
		public static final long NA_PROP_GET_AUDIO_PATH = 20054;
		
		/**
		 * Set Audio Bitrate for AMRWB
		 */
		public static final long NA_PROP_SET_AUDIO_BITRATE_AMRWB = 20055;
		
		/**
		 * Set Audio Bitrate
		 */
		public static final long NA_PROP_SET_AUDIO_BITRATE = 80002;		
		
	}

	//--------track sequence number while playing Audio and Video-------//
	public class VideoProperty {

		/**
		 * Send an I-Frame request
		 */
		public static final long NV_PROP_SET_IFRAME_REQUEST = 30001;
		
		/**
		 * Set Orientation Mode
		 */
		public static final long NV_PROP_SET_ORIENTATION_MODE = 30007;
		
		/**
		 * For Video Play
		 */
		public static final long NV_PROP_GET_RX_LAST_SEQ      = 30008;
		
		/**
		 * Select SVEP & OpenGL Preview
		 */
		public static final long NV_PROP_SET_SVEP_OPENGL_PREVIEW = 30010;
		
		/**
		 * Select SVEP & Hide Preview
		 */
		public static final long NV_PROP_SET_SVEP_HIDE_PREVIEW = 30011;
		
		/**
		 * Set Encoder BitRate of H263
		 */
		public static final long NV_PROP_SET_VIDEO_BITRATE_H263 = 30012;
		
		/**
		 * Set Encoder BitRate of H264
		 */
		public static final long NV_PROP_SET_VIDEO_BITRATE_H264 = 30013;
		
		/**
		 * Set Video Framerate
		 */
		public static final long NV_PROP_SET_VIDEO_FRAMERATE = 30014;
	
	}
	/**
	 * Called from the static initializer right after ExtLibChecker loads. Valid indices for
	 * nGetExtLibName are 0 to this count minus one.
	 */
	public static native int nGetExtLibCount();
	public static native String nGetExtLibName(int sel);
	/**
	 * System.loadLibrary maps the bare name to the platform file name, e.g. "Media" becomes
	 * libMedia.so on Android.
	 */
	public void LibSoLoader(String libName)
	{
		System.loadLibrary(libName);
	}

	/**
	 * The config file path is passed only after the log settings succeed. If nSetMediaLog throws
	 * an Exception, the path is not sent.
	 */
	public void SetMediaLog(boolean enable, String path, boolean NetA, boolean Decoder){
        Log.i(m_logtag, "SetMediaLog");

        try	{
            Log.i(m_logtag, "---------------------------");
            nSetMediaLog(enable, path, NetA, Decoder);
            // transfer configs
            nSetConfigFilePath(_nativeLoader.getConfigPath());
            Log.i(m_logtag, "---------------------------");
		} catch(Exception e) {
			Log.e(m_logtag, "nSetMediaLog");
		}	
	}
	
	public void SetMediaProperty(long nameProp, long valueProp){
       Log.i(m_logtag, "SetMediaProperty");

       try {
        	Log.i(m_logtag, "---------------------------");
			nSetMediaProperty(nameProp, valueProp);
        	Log.i(m_logtag, "---------------------------");
       }catch(Exception e) {
			Log.e(m_logtag, "nSetMediaProperty");
	   }
	}
	
	/**
	 * Value is forwarded as is, with no range check on this side.
	 */
	public void SetTos(int Value){
	       Log.i(m_logtag, "SetMediaProperty");

	       try {
	        	Log.i(m_logtag, "---------------------------");
				nSetMediaTos(Value);
	        	Log.i(m_logtag, "---------------------------");
	       }catch(Exception e) {
				Log.e(m_logtag, "nsSetTos");
		   }
	}
	
	/**
	 * -1 on an exception.
	 */
	public long GetMediaProperty(long nameProp){
        Log.i(m_logtag, "GetMediaProperty");
        long valueProp = -1;
     
        try {
        	valueProp = nGetMediaProperty(nameProp);
        } catch(Exception e) {
        	Log.e(m_logtag, "nGetMediaProperty");
        }

        return valueProp;
	}
	
	/**
	 * infoName is a NegoInfo key. -1 is returned on an exception.
	 */
	public int GetMediaNegoInfo(int infoName)
	{
		Log.i(m_logtag, "GetMediaNegoInfo");
		int result = -1;
	
		try {
			result = nGetMediaNegoInfo(infoName);
		} catch(Exception e) {
			Log.e(m_logtag, "nGetMediaNegoInfo");
		}
		
		return result;
	}
	
	/**
	 * Returns null on an exception.
	 */
	public String GetMediaNegoInfoString(int infoName)
	{
		Log.i(m_logtag, "GetMediaNegoInfo");
		String result = null;
	
		try {
			result = nGetMediaNegoInfoString(infoName);
		} catch(Exception e) {
			Log.e(m_logtag, "nGetMediaNegoInfo");
		}
		
		return result;
	}
	
	/**
	 * Flattens the NegoResult into one positional native call. result and each of its address
	 * fields must be non-null, since they are read before the call. A NullPointerException there
	 * is caught only because it is an Exception.
	 */
	public void SetMediaNegoInfo(NegoResult result)
	{
        Log.i(m_logtag, "SetMediaNegoInfo");       

        try	{

       	 nSetMediaNegoInfo(result.AudioPT, result.AudioCT, result.AudioPTime, 
    			 result.AudioDTMFPT, result.AudioLocalPort, result.AudioRemotePort,
    			 result.AudioSrcIP.InetVersion, result.AudioSrcIP.AddrV4, result.AudioSrcIP.AddrV6,
    			 result.AudioDstIP.AddrV4, result.AudioDstIP.AddrV6,
    			 result.StartAudioTx, result.StartAudioRx, result.VideoPT, result.VideoCT, 
    			 result.VideoWidth, result.VideoHeight,	result.VideoFrameRate, result.VideoBitRate, 
    			 result.VideoLocalPort, result.VideoRemotePort,
    			 result.VideoSrcIP.InetVersion, result.VideoSrcIP.AddrV4, result.VideoSrcIP.AddrV6,
    			 result.VideoDstIP.AddrV4, result.VideoDstIP.AddrV6,
    			 result.StartVideoTx, result.StartVideoRx,
    			 result.AudioSrtpTag, result.AudioSrtpLocalKey, result.AudioSrtpRemoteKey, result.AudioSrtpCrypto);
		} catch(Exception e) {
			Log.e(m_logtag, "nSetMediaNegoInfo");
		}	
        
	}
	
	/**
	 * The config file path is passed to the native layer only after the engine is created
	 * successfully. If creation fails, no path is sent.
	 */
	public boolean CreateMediaEngine()
	{
    	boolean result = false;
        Log.i(m_logtag, "CreateMediaEngine");
		
        try	{
    		if(nCreateMediaEngine() == true){
                Log.i(m_logtag, "nCreateMediaEngine() return true");
                result = true;
                
                // transfer configs
        		
                Log.d(m_logtag, "config file path = " + _nativeLoader.getConfigPath());
                // This runs only on success, so a later SetMediaLog call sends the same path
                // again.
                nSetConfigFilePath(_nativeLoader.getConfigPath());   
                result = true;
    		}
    		else {
                Log.e(m_logtag, "nCreateMediaEngine() return false");
                result = false;
    		}
		} catch(Exception e) {
			Log.e(m_logtag, "nCreateMediaEngine");
			result = false;
		}
		
		return result;
	}
	
	public void DestroyMediaEngine() {
        Log.i(m_logtag, "DestroyMediaEngine");

        try {
        	Log.i(m_logtag, "---------------------------");
        	nDestroyMediaEngine();
        	Log.i(m_logtag, "---------------------------");
		} catch(Exception e) {
			Log.e(m_logtag, "nDestroyMediaEngine");
		}
	}
	
    /**
     * Unlike SetMediaProperty, the value here is a string.
     */
    public void SetProperty(long nameProp, String valueProp)
    {
        Log.i(m_logtag, "SetMediaProperty");

        try {
         	Log.i(m_logtag, "---------------------------");
 			nSetProperty(nameProp, valueProp);
         	Log.i(m_logtag, "---------------------------");
        }catch(Exception e) {
 			Log.e(m_logtag, "nSetTestKey");
 	   }    	
    }
    
    /**
     * No try/catch, so exceptions from the native call reach the caller.
     */
    public boolean sendEmptyRTP(int on)
    {
    	return nSendEmptyRTP(on);
    }
    private static native boolean nSendEmptyRTP(int on); 
    
    /**
     * Static, so it can run without a MediaEngine instance. It does nothing while no listener has
     * been set.
     */
    public static void OnMediaEvent() {

    	Log.d("m_logtag", "OnMediaEvent");
    	if(null != _mediaListener) {
    		_mediaListener.OnVideoRTPComing();
    	}
    }
}
