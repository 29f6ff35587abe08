/*
 * Runs an Android background service that drives a SIP/IMS voice client. It copies account
 * settings from SettingResolver into the Ims configuration, starts Ims, Register and Voip with
 * listener objects, and keeps process-wide static state for the VoIP call, the cellular call,
 * registration and the VCC flags. Stack events reach mHandler as Message codes. Each handler case
 * updates the call state and fans the event out to every IFMCCallback in mFMCCallbacks, which
 * clients reach through the binder returned by onBind. fsSOIP_IMSInit must run before anything
 * uses mVoip; fsSOIP_IMSStart calls it, and fsSOIP_IMSStop, also run from onDestroy, tears the
 * stack down. Side duties include the ringback tone, codec order per network type, a JSON profile
 * subscription, ping and DNS reachability probes, DTMF, audio routing and call recording on the
 * current audio channel.
 */
package com.britedor.nxerfmc.service;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.britedor.ims.Ims;
import com.britedor.ims.ImsConfig;
import com.britedor.ims.SubscriptionId;
import com.britedor.ims.SubscriptionListener;
import com.britedor.ims.register.Register;
import com.britedor.ims.voip.CallId;
import com.britedor.ims.voip.MediaInfo;
import com.britedor.ims.voip.Voip;
import com.britedor.nme.NableMediaEngine;
import com.britedor.nme.NableMediaEngine_Audio;
import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.network.ConnectivityReceiver;
import com.britedor.nxerfmc.network.NetworkUtil;
import com.britedor.nxerfmc.network.ProvisionPreference;
import com.britedor.nxerfmc.setting.SettingResolver;
import com.britedor.nxerfmc.telephony.CallHoldManager;
import com.britedor.nxerfmc.telephony.CallInfo;
import com.britedor.nxerfmc.telephony.FMCCommands;
import com.britedor.nxerfmc.ui.CurrentActivityManager;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.ui.FMCUtility;
import com.britedor.nxerfmc.ui.UiNotificationManager;
import com.britedor.nxerfmc.ui.activity.GlobalPopupActivity;
import com.britedor.nxerfmc.util.ConfigData;
import com.britedor.nxerfmc.util.ExDialog;
import com.britedor.nxerfmc.util.ExPreference;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.nxerfmc.util.SwConfigureController;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FMCService extends Service {
    /**
     * Message code handled by mHandler that hangs up the call through FMCApplication. It shares
     * that handler's switch with the EVENT_ codes, so its value must stay distinct from theirs.
     */
    static final int MSG_AUDIO_NETWORK_TIMEOUT = 51;
    static final int AUDIO_NETWORK_TIMEOUT_COUNT = 10;
    /**
     * Error codes passed to fsSOIP_ErrorNotify and fsSOIP_ErrorVoipNotify and mapped to numeric
     * fail causes in DoProgressConnectedToDisconnectedToFM. The trailing numbers are the ordinals,
     * so inserting a constant shifts every later ordinal.
     */
    public static enum SoipErrorValue
    {
        IMS_ERROR_CONFIG,           //0
        IMS_ERROR_ETC,              //1
        IMS_ERROR_NETWORK,          //2
        IMS_ERROR_PORT_BIND,        //3
        ETC,                        //4
        IMS_UNIT,                   //5
        SUCCESS ,                   //6
        SR103,                      //7
        SR401,                      //8
        SR403,                      //9
        SR404,                      //10
        SR407,                      //11
        SR500,                      //12
        USER_ID,                    //13
        REGI_STATE_AUTO_REGISTER,   //14
        REGI_FAIL_DUAL_REGISTER,    //15
        REGI_PING_TIMEOUT_SETPING_FALSE,    //16
        REGI_ALREADY_STARTED,       //17
        REGI_ALREADY_STOPED,        //18
        VOIP_CMD_ERR_CALL_COMMAND_INVALID, //19
        VOIP_CMD_ERR_ADAPTER_NOT_INIT, //20
        VOIP_CMD_ERR_SESSION_NOT_ALIVED, //21
        VOIP_PING_TIMEOUT_REGSTART, //22
        VOIP_PING_TIMEOUT_REGSTOP,  //23
        VOIP_NETWORK_ERROR_M901,    //24
        VOIP_NOINFO_ERROR_NONE,     //25
        VOIP_UNAUTH_ERROR_SS401,    //26
        VOIP_NOMATH_ERROR_SS403,    //27
        VOIP_WRONGUSER_ERROR_SS404, //28
        VOIP_PROXY_AUTH_ERROR_SS407,//29
        VOIP_BUSY_ERROR_SS486,             //30
        VOIP_TEMPORARILY_ERROR_SS500,      //31
        VOIP_ERROR_SS_UNKNOWN,      //32
        SESSION_PING_REGSTART,      //33
        SESSION_PING_REGSTOP,       //34
        ZRE_403,                    //35
        ZRE_480,                    //36
        ZRE_484,                    //37
        ZRE_404,                    //38
        ZRE_500,                    //39
        ZRE_486,                    //40
        ZRE_NETWORK_ERROR,          //41
        MANUAL_REGISTER,            //42
        UNKNOWN_ERROR,              //43
        ERROR_TAPS_USER_NOT_CERTIFIED,              //44
        NONE
    };

    /**
     * Stack start and registration progress codes. DoSOIPInfoSendToFM acts on
     * REGI_STATE_REGISTERED and REGI_STATE_DEREGISTERED before forwarding them; every other value
     * is only forwarded.
     */
    public static enum SOIPINFO_VALUE {
        IMS_STATE_STARTING, //0
        IMS_STATE_STARTED,  //1
        IMS_STATE_STOPPED,  //2
        REGI_STATE_REGISTERING, //3
        REGI_STATE_REGISTERED,  //4
        REGI_STATE_DEREGISTERED,    //5
        REGI_STATE_REGISTER_REFRESHED, //6
        REGI_STATE_SUBSCRIBING, //7
        REGI_STATE_SUSPENDING_ALLOWED,  //8
        REGI_STATE_SUSPENDING_NOT_ALLOWED,   //9
        REGI_PING_TIMEOUT_SETPING_TRUE, //10
        UNKNOWN_INFO
    };

    //상태변화 정의.
    public enum CallState {
        /**
         * Cellular call state, held in m3GCallState. isCallAvailable treats only IDLE as free for
         * a VoIP call, so every other value here blocks announcing an incoming VoIP call as
         * INCOMING.
         */
        IDLE,               ///< 전화를 거거나 받을 수 있는 상태, 어떤 통화도 이루어지고 있지 않은 상태
        ACTIVE,
        HOLDING,
        DIALING,            ///< 상대방의 번호를 입력중 상태
        ALERTING,
        INCOMING,
        WAITING,
        CONNECTING,
    }

    /**
     * Voice measurement mode held in mSOIPVoiceMeasureMode. DoIncomingCallToFM advances
     * VOICEMEASURE_START to VOICEMEASURE_CALLING when a call arrives.
     */
    public enum SOIPVOICEMEASURE_MODE {
        VOICEMEASURE_START,
        VOICEMEASURE_CALLING,
        VOICEMEASURE_STOP
    }

    /**
     * VoIP call state held in mHomeFMCCallState. It mirrors CallState plus HANDOVER, and every
     * change made in this class goes through SetHomeFMCCallState so the VCC flags follow it.
     */
    public enum FmcCallState {
        IDLE,               ///< 전화를 거거나 받을 수 있는 상태, 어떤 통화도 이루어지고 있지 않은 상태
        ACTIVE,
        HOLDING,
        DIALING,            ///< 상대방의 번호를 입력중 상태
        ALERTING,
        INCOMING,
        WAITING,
        CONNECTING,
        HANDOVER
    }

    public static enum VCC_CAUSE {
        HI_RTP_DELAY, /* High Rtp Delay detected */
        HI_RTP_LOSS, /* High Rtp loss detected */
        LO_RSSI /* Low Rssi detected */
    };
    /**
     * Carried to clients as the obj of a Message with what 1050 by DoVccCheckerStateToFM.
     */
    public static enum VCC_CHECKER_STATE {
        UNAVAILABLE,
        AVAILABLE,
        TIMEOUT,
        ERROR
    };
    public static enum VCC_CRITERIA {
        NONE, RSSI, RTP_DELAY, RTP_LOSS, ALL
    };

    /**
     * Values stored in mVccMember by SetVCCMember. VCC_MEMBER_NONE_CHECK (-1) is the initial value
     * and means no check has stored a result yet.
     */
    public static final int VCC_MEMBER_NONE = 0; /* Member is VCC member or not */
    public static final int VCC_MEMBER_ACT = 1; /* Member is VCC member or not */
    public static final int VCC_MEMBER_DEACT = 2; /* Member is VCC member or not */
    public static final int VCC_MEMBER_NONE_CHECK = -1; /* Member is VCC member or not */

    static final int WAITING_DISCONNECT_DELAY_TIME = 10000;

    /**
     * FMC Connecting state
     */
    static final int EVENT_FS_PROGRESS_CALL_STATE_CONNECTING            = 1;
    /**
     * FMC Active state
     */
    static final int EVENT_FS_PROGRESS_CALL_STATE_ACTIVE                = 2;
    /**
     * FMC Disconnected state
     */
    static final int EVENT_FS_PROGRESS_CALL_STATE_DISCONNECTED          = 3;
    /**
     * FMC Waiting Disconnected state
     */
    static final int EVENT_FS_PROGRESS_CALL_STATE_WAITING_DISCONNECTED  = 4;
    /**
     * FMC Waiting Disconnected & Hold Off state
     */
    static final int EVENT_FS_PROGRESS_CALL_STATE_WAITING_OR_HOLD_DISCONNECTED = 5;
    /**
     * FMC active Disconnected state
     */
    static final int EVENT_FS_PROGRESS_CALL_STATE_ACTIVE_DISCONNECTED  = 6;
    /**
     * FMC 상태 변경 알림 이벤트ID - INCOMING STATE
     */
    static final int EVENT_FS_PROGRESS_CALL_STATE_INCOMING              = 8;
    /**
     * FMC 상태 변경 알림 이벤트ID - MIDCALL STATE
     */
    static final int EVENT_FS_PROGRESS_CALL_STATE_MIDCALL               = 9;
    /**
     * For this code msg.obj must be a non-null Boolean; the handler unboxes it and a null would
     * throw NullPointerException on the main thread.
     */
    static final int EVENT_FS_PROGRESS_CALL_STATE_RINGBACK_TONE         = 10;
    static final int EVENT_FS_PROGRESS_CALL_STATE_ONINITATECALL         = 12;
    /**
     * FMC 상태 변경 알림 이벤트ID - HOLD ON
     */
    static final int EVENT_FS_PROGRESS_CALL_STATE_HOLD_ON               = 13;
    /**
     * FMC 상태 변경 알림 이벤트ID - HOLD OFF
     */
    static final int EVENT_FS_PROGRESS_CALL_STATE_HOLD_OFF              = 14;
    /**
     * FMC 상태 변경 알림 이벤트ID - CALL NEGO
     */
    static final int EVENT_FS_PROGRESS_CALL_NEGO                        = 15;
    /**
     * FMC 상태 변경 알림 이벤트ID - MEDIA ACTIVATED
     */
    static final int EVENT_FS_PROGRESS_MEDIA_ACTIVATED                  = 16;
    /**
     * Handled exactly like a disconnect with cause NONE, so the stored next-call fail cause
     * becomes 16.
     */
    static final int EVENT_FS_PROGRESS_CALL_STATE_DISCONNECTED_CALLID   = 18;    /* Receiving Call ID Information */
    static final int EVENT_FS_PROGRESS_CALL_STATE_1ST_AND_2ND_INCOMING  = 20;    /* 1st and 2nd call incoming */
    static final int EVENT_SOIP_SERVICE_DEBUG = 21;
    static final int EVENT_FS_PROGRESS_CALL_STATE_FAIL_HOLD_ON          = 32;    /* Hold on failed */
    static final int EVENT_FS_PROGRESS_CALL_STATE_FAIL_HOLD_OFF         = 33;    /* Hold off failed */
    /**
     * Shares the value 20 with EVENT_FS_PROGRESS_CALL_STATE_1ST_AND_2ND_INCOMING. It is only ever
     * sent to mHandler_SOIP, so the two codes never meet in one switch.
     */
    static final int EVENT_REGI_SLEEP_WORK_START               = 20;
    /**
     * Posted to mHandler by runPingTest with the ping process exit status in arg1.
     */
    static final int EVENT_RUNTIME_PING_TEST_RESULT = 31;
    /**
     * Posted by StartDnsQueryState; the handler case starts the background DNS probe thread.
     */
    static final int EVENT_DNS_QUERY_TEST = 50;
    /**
     * Static trace buffer filled by StaticLog and capped at 100 entries, oldest removed first.
     * Because it is static it outlives a service instance until onDestroy clears it.
     */
    private static ArrayList<String> mStringLogList = new ArrayList<String>();
    /**
     * Gates forwarding of StaticLog entries to clients. It is checked both when StaticLog posts
     * EVENT_SOIP_SERVICE_DEBUG and again when mHandler handles it.
     */
    private static boolean mSOIPDebugEnable = false;
    /**
     * Registration flag read by isImsRegistered. It is set on REGI_STATE_REGISTERED and cleared on
     * deregistration, on registration-ending errors in DoSOIPErrorSendToFM, and in fsSOIP_IMSStop.
     */
    private static boolean mSOIPRegiEnabled = false;
    /**
     * Cleared by DoSOIPInfoSendToFM once registration succeeds, so manual-register mode lasts only
     * until the next successful registration.
     */
    private static boolean mSOIPManualRegister = false;
    private static SOIPVOICEMEASURE_MODE mSOIPVoiceMeasureMode = SOIPVOICEMEASURE_MODE.VOICEMEASURE_STOP;

    /**
     * Static, so every caller of GetHomeFMCCallState sees one value across service instances.
     * Write it only through SetHomeFMCCallState so mVccCallTxState, mCollectCall and
     * mVccMidCallNumber stay in step.
     */
    private static FmcCallState mHomeFMCCallState = FmcCallState.IDLE;
    /**
     * Written from outside through Set3GCallState. DoIncomingCallToFM reads it via isCallAvailable
     * to decide whether an incoming VoIP call becomes INCOMING.
     */
    private static CallState m3GCallState =  CallState.IDLE;
    public static boolean mTapsRegiOkIndWasSent = false;
    public static ArrayList<Integer> mTapsReqMessageQueue = new ArrayList<>();

    /**
     * Number of the latest incoming VoIP call. DoIncomingCallToFM assigns it before the
     * self-number check, so it changes even for a call that is then dropped.
     */
    public String mCurrentCall;
    /**
     * Number of the latest call arriving during a call. DoMidCallToFM sets it whatever the current
     * state is.
     */
    public String mWaitingCall;

	private static SwConfigureController mConfigController = null;
	/**
	 * Set at the end of the first fsSOIP_IMSInit; later calls skip the whole setup block. Account
	 * values changed afterwards in SettingResolver are therefore not copied into the Ims config
	 * again by that method.
	 */
	public static boolean mIsIMSInit = false;
    /**
     * True from a successful Ims start in fsSOIP_IMSStart until fsSOIP_IMSStop, as reported by
     * isImsStarted.
     */
    private static boolean _isImsStarted = false;
	/**
	 * Guards Register.init inside fsSOIP_IMSInit. DoSOIPErrorSendToFM clears it on errors that end
	 * a registration attempt.
	 */
	public static boolean mIsIMSRegStart = false;

	public static int mVccMember = VCC_MEMBER_NONE_CHECK;
	/**
	 * True while an outgoing VoIP call is being placed. SetVccCallTxState sets it on DIALING and
	 * clears it on INCOMING or IDLE.
	 */
	public static boolean mVccCallTxState = false;
	/**
	 * True when the dialled number starts with "1541", decided in SetVccCallTxState on DIALING.
	 */
	public static boolean mCollectCall = false;
    /**
     * Number of the waiting second call, stored on WAITING and cleared on IDLE by
     * SetVccCallTxState.
     */
    public static String mVccMidCallNumber = null;
    /**
     * Consumed by fsSOIP_NetworkCheck. A session ping requested after the end key was pressed
     * disconnects at once instead of pinging, and the flag is reset.
     */
    public static boolean sCallEndKeyClicked = false;
    /**
     * fsSendDTMF sends nothing unless this is true; a static boolean starts as false.
     */
    public static boolean mCanSendDTMF;
    public static Runnable mRunnable  = new Runnable(){
        public void run(){
        }
    };

    /*
     * Audio codec identifiers.
     */
    static final int PCMU_8000    = 0;
    static final int PCMA_8000    = 8;
    static final int G7291_8000    = 18;
    static final int G729_8000      = 18;
    static final int G722_16000     = 9;
    public static final int AUDIO_iLBC   = 8192;
    static final int SILK_NB         = 115;
    static final int SILK_WB        = 116;
    static final int AMR_NB_8000    = 96;
    static final int AMR_WB_16000   = 100;
    static final int EVRC_8000      = 512;
    static final int G723_8000      = 103;
    static final int IP_MR_8000    = 99;

    /**
     * ToneGenerator volume on its 0 to 100 scale, used for the ringback tone.
     */
    private static final int TONE_RELATIVE_VOLUME_HIPRI = 80;

    /**
     * Values returned by getNetworkType. getCodec picks its codec section and default list by
     * them, and fsSOIP_IMSInit labels the user agent with them.
     */
    static final int NETWORK_TYPE_WIFI = 0;
    static final int NETWORK_TYPE_3G = 1;
    static final int NETWORK_TYPE_LTE = 2;

    /**
     * The three listeners are created in onCreate with this service and handed to Ims, Register
     * and Voip in fsSOIP_IMSInit. They must exist before that call.
     */
    private FMCSKTImsListener mImslistener;
    private FMCSKTRegisterListener mRegilistener;
    private FMCSKTVoipListener mVoiplistener;
    /**
     * Static and null until fsSOIP_IMSInit assigns it after Voip.init. getVoip and GetSOIPVoip
     * return null before then, and createVoipHandle dereferences it.
     */
    private static Voip mVoip;

    private PowerManager mPM;
    /**
     * Partial wake lock created in onCreate. The isHeld checks in the acquire and release methods
     * keep at most one acquire outstanding, so a single release frees it.
     */
    private PowerManager.WakeLock mFMCWakeLock;
    /**
     * Full-mode Wi-Fi lock created in onCreate. fsDeRegi_WorkStop releases it when held.
     */
    private WifiManager.WifiLock mWifiWakeLock;

    /**
     * VoIP handle, -1 until createVoipHandle or sethvoip stores one.
     */
    private int mhvoip = -1;
    private static TelephonyManager _telephonyManager = null;

    public static CallId CurrentCallID = null;

    /**
     * Created in the constructor. createVoipHandle adds handles to it, and SetHomeFMCCallState
     * logs its count.
     */
    private FMCSessionManager mFMCSessionMgr = null;

    public static final int KAFACTION_FMCCLIENT_ON = 0;
    public static final int KAFACTION_FMCCLIENT_OFF = 1;
    public static final int KAFACTION_FMCCLIENT_LOGIN = 2;
    public static final int KAFACTION_FMCCLIENT_LOGOUT = 3;
    public static final int KAFACTION_FMCCLIENT_RINGING = 4;
    public static final int KAFACTION_FMCCLIENT_OFFHOOK = 5;
    public static final int KAFACTION_FMCCLIENT_IDLE = 6;
    public static final int KAFACTION_FMCCLIENT_END = 7;

    /**
     * Ping kinds for fsSOIP_NetworkCheck; only PINGTYPE_SESSION, combined with sCallEndKeyClicked,
     * changes its behaviour.
     */
    private static final int PINGTYPE_NONE = 0;
    private static final int PINGTYPE_SESSION = 1;

    /**
     * Log tag used by CheckIMSReturnErrorString.
     */
    private static final String IMSCLIENTCONFIG = "ImsClientConfig";

    /**
     * Clients registered through the binder. Every Do... and Vcc method broadcasts to them while
     * holding this object's monitor.
     */
    private final RemoteCallbackList<IFMCCallback> mFMCCallbacks = new RemoteCallbackList<IFMCCallback>();

    /**
     * Created lazily in onCreate or onBind, whichever runs first, and the same stub is returned
     * for every bind.
     */
    private IFMCService.Stub mFMCBinder;

    /**
     * True while a registration work message is pending on mHandler_SOIP. fsRegi_WorkStart uses it
     * to remove the pending message before scheduling a new one.
     */
    private boolean mIMSWorkEnable = false;
    /**
     * Last ping type passed to fsSOIP_NetworkCheck; runPingTest logs it with the result.
     */
    private int mPingType = PINGTYPE_NONE;
    /**
     * Stored and returned by the DTMF inband accessors; fsSendDTMF does not read it.
     */
    private boolean mDtmfInbandMode = false;
    public boolean mMidcall = false;

    /**
     * Result of the last QueryDnsState. The probe thread writes it, and fsGetDomainIP polls it in
     * its wait loop.
     */
    private static boolean mDnsQuery = false;

    /**
     * Reads AudioManager from the application object, so FMCApplication.getInstance() must already
     * be set when the system instantiates the service. The session manager is created here so
     * SetHomeFMCCallState can log its count at any time.
     */
    public FMCService() {
        super();
        NLog.d("[c] FMCService constructor");

        mAudioManager = (AudioManager) FMCApplication.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        mFMCSessionMgr = new FMCSessionManager();
    }

    /**
     * Acquires only when the lock exists and is not held. A call before onCreate does nothing, and
     * repeated calls need only one matching release.
     */
    void fsAquireWakeLock(){
        NLog.d( "wakelock fsAquireWakeLock()");

        if(mFMCWakeLock != null && !mFMCWakeLock.isHeld()) {
            NLog.d( "wakelock fsAquireWakeLock() acquire");
            mFMCWakeLock.acquire();
        }
    }

    /**
     * Releases only when held, so calling it without a prior acquire, or twice, does nothing.
     */
    void fsReleaseWakeLock(){
        NLog.d( "wakelock fsReleaseWakeLock()");

        if(mFMCWakeLock != null && mFMCWakeLock.isHeld()) {
            NLog.d( "wakelock fsReleaseWakeLock() release");
            mFMCWakeLock.release();
        }
    }

    /**
     * Order matters: the config controller first, then the cellular call-state listener, the power
     * and Wi-Fi locks, and finally the three stack listeners that fsSOIP_IMSInit later passes to
     * the stack.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        NLog.d( "[c] FMCService Service_onCreate");
        getConfig();

        _telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        // Subscribes FmcPhoneStateListener to call-state changes only; the listener gets a
        // reference to this service.
        _telephonyManager.listen(new FmcPhoneStateListener(this), PhoneStateListener.LISTEN_CALL_STATE);

        mPM = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off, but only while it is
        // held.
        mFMCWakeLock = mPM.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PhoneWindowManager.mFMCWakeLock");
        mWifiWakeLock = ((WifiManager) getSystemService(WIFI_SERVICE)).createWifiLock(
                WifiManager.WIFI_MODE_FULL, "com.britedor.nxerfmc.service.wifilock");

        mImslistener = new FMCSKTImsListener(this);
        mRegilistener = new FMCSKTRegisterListener(this);
        mVoiplistener = new FMCSKTVoipListener(this);

        if (mFMCBinder == null)
            mFMCBinder = new IFMCServiceStubImp(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        NLog.d( "[c] FMCService Service_onBind");
        if (mFMCBinder == null)
            mFMCBinder = new IFMCServiceStubImp(this);
        return mFMCBinder;
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed. The restart may
     * deliver a null intent, which this method never reads.
     */
    @Override
    public int onStartCommand(Intent Int, int flags, int startId) {
        NLog.d( "[c] FMCService Service.onStartCommand");
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent){
        NLog.d( "[c] FMCService Service.onUnbind");
        return super.onUnbind(intent);
    }

    /**
     * Stops Voip and Ims so they do not keep running after the service is gone, then empties the
     * static trace buffer shared with getStaticLogList.
     */
    @Override
    public void onDestroy() {
        NLog.e("[c] FMCService Service.onDestroy");
        super.onDestroy();

        FMCService.this.fsSOIP_IMSStop();

        mStringLogList.clear();
    }

    public FMCSessionManager getFMCSessoinMgr() {
        return mFMCSessionMgr;
    }

    /**
     * Runs on mHandler's thread. The state becomes CONNECTING before the broadcast, so a client
     * reading GetHomeFMCCallState inside its callback already sees the new state.
     */
    private void DoProgressConnectingCallStateToFM() {
        NLog.d("[c] DoProgressConnectingCallStateToFM");

        SetHomeFMCCallState(FmcCallState.CONNECTING, null);

        // RemoteCallbackList allows one broadcast at a time and needs beginBroadcast and
        // finishBroadcast to be paired. The synchronized block serialises broadcasts started from
        // different threads. A RemoteException from one dead client is logged and delivery
        // continues to the rest. Every broadcast method below repeats this pattern.
        synchronized (mFMCCallbacks) {
            final int N = mFMCCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mFMCCallbacks.getBroadcastItem(i).iFmProgressConnectingCallState();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mFMCCallbacks.finishBroadcast();
        }
    }

    /**
     * Sets ACTIVE before telling clients the call connected.
     */
    private void DoProgressConnectingToActiveToFM() {
        NLog.d("[c] DoProgressConnectingToActiveToFM");
        SetHomeFMCCallState(FmcCallState.ACTIVE, null);

        synchronized (mFMCCallbacks) {
            final int N = mFMCCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mFMCCallbacks.getBroadcastItem(i).iFmProgressConnectingToActive();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mFMCCallbacks.finishBroadcast();
        }
    }

    /**
     * Ends the VoIP call. The state returns to IDLE, which also clears the dial flags and the
     * mid-call number; any global popup is closed; a fail cause is stored for the next call; then
     * clients are notified.
     */
    public void DoProgressConnectedToDisconnectedToFM(SoipErrorValue cause) {
        NLog.d("[c] DoProgressConnectedToDisconnectedToFM cause ::" + cause);

        // 전화 협상이 실패하면 IDLE로 바뀌어야 함
        SetHomeFMCCallState(FmcCallState.IDLE, null);

        // The popup is stopped whenever one exists, but the activity is finished only if an
        // instance is also registered.
        if (GlobalPopupActivity.getPopup() != null) {
            GlobalPopupActivity.PopupStop();
            if (GlobalPopupActivity.getInstance() != null) {
                GlobalPopupActivity.getInstance().finish();
            }
        }

        // fail cause codes passed on for the next call
        if (cause != null) {
            // Example mappings: ZRE_486 stores 17, ZRE_404 stores 1001, ZRE_NETWORK_ERROR stores
            // 1005, and the three VOIP_CMD errors store 1006 to 1008. Any other value, NONE
            // included, stores 16.
            switch (cause) {
                case VOIP_CMD_ERR_CALL_COMMAND_INVALID:
                    FMCCommands.setStaticNextCallFailCause(1006);
                    break;
                case VOIP_CMD_ERR_ADAPTER_NOT_INIT:
                    FMCCommands.setStaticNextCallFailCause(1007);
                    break;
                case VOIP_CMD_ERR_SESSION_NOT_ALIVED:
                    FMCCommands.setStaticNextCallFailCause(1008);
                    break;
                case ZRE_403:
                    FMCCommands.setStaticNextCallFailCause(1000);
                    break;
                case ZRE_480:
                    FMCCommands.setStaticNextCallFailCause(1002);
                    break;
                case ZRE_484:
                    FMCCommands.setStaticNextCallFailCause(1003);
                    break;
                case ZRE_404:
                    FMCCommands.setStaticNextCallFailCause(1001);
                    break;
                case ZRE_500:
                    FMCCommands.setStaticNextCallFailCause(1004);
                    break;
                case ZRE_486:
                    FMCCommands.setStaticNextCallFailCause(17);
                    break;
                case ZRE_NETWORK_ERROR:
                    FMCCommands.setStaticNextCallFailCause(1005);
                    break;
                default:
                    FMCCommands.setStaticNextCallFailCause(16);
                    break;
            }
        }
        else {
            // A null cause is treated like an unmapped one and stores 16.
            NLog.d("[c] DoProgressConnectedToDisconnectedToFM cause null");
            FMCCommands.setStaticNextCallFailCause(16);
        }

        synchronized (mFMCCallbacks) {
            final int N = mFMCCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mFMCCallbacks.getBroadcastItem(i).iFmProgressConnectedToDisconnected();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mFMCCallbacks.finishBroadcast();
        }
    }

    /**
     * A waiting second call ended while the first call stays up, so the state returns to ACTIVE,
     * not IDLE.
     */
    private void DoProgressWaitingConnectedToDisconnectedToFM() {
        NLog.d("[c] DoProgressWaitingConnectedToDisconnectedToFM");
        SetHomeFMCCallState(FmcCallState.ACTIVE, null);

        synchronized (mFMCCallbacks) {
            final int N = mFMCCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mFMCCallbacks.getBroadcastItem(i).iFmProgressWaitingConnectedToDisconnected();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mFMCCallbacks.finishBroadcast();
        }
    }

    /**
     * Same ACTIVE outcome as the waiting case; only the client callback differs.
     */
    private void DoProgressWaitingOrHoldConnectedToDisconnectedToFM() {
        NLog.d("[c] DoProgressWaitingOrHoldConnectedToDisconnectedToFM");
        SetHomeFMCCallState(FmcCallState.ACTIVE, null);

        synchronized (mFMCCallbacks) {
            final int N = mFMCCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mFMCCallbacks.getBroadcastItem(i).iFmProgressWaitingOrHoldConnectedToDisconnected();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mFMCCallbacks.finishBroadcast();
        }
    }

    /**
     * Obtained in the constructor. DoMediaActivated and audioManagerOff use it without a null
     * check.
     */
    private AudioManager mAudioManager;
    /**
     * The ended call leaves another call up, so the state is set to ACTIVE here too.
     */
    private void DoProgressActiveConnectedToDisconnectedToFM() {
        NLog.d("[c] DoProgressActiveConnectedToDisconnectedToFM");
        SetHomeFMCCallState(FmcCallState.ACTIVE, null);

        synchronized (mFMCCallbacks) {
            final int N = mFMCCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mFMCCallbacks.getBroadcastItem(i).iFmProgressActiveConnectedToDisconnected();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mFMCCallbacks.finishBroadcast();
        }
    }

    static public final String ACTION_FMC_NUMBER	= "com.intent.action.ACTION_FMC_NUMBER";
    /**
     * hvoip is the caller's number string taken from msg.obj, not a numeric handle; it also serves
     * as the CallInfo id.
     */
    private void DoIncomingCallToFM(String hvoip) {
        String number = hvoip;
        NLog.d("[c] DoIncomingCallToFM(): " + number);

        mCurrentCall = number;

        if(FMCService.GetSOIPVoiceMeasureMode() == FMCService.SOIPVOICEMEASURE_MODE.VOICEMEASURE_START) {
            NLog.d("[c] DoIncomingCallToFM: GetSOIPVoiceMeasureEnabled!");
            mSOIPVoiceMeasureMode = FMCService.SOIPVOICEMEASURE_MODE.VOICEMEASURE_CALLING;
        }

        // getLine1Number can return null when the line number is unknown; a null value skips the
        // self-number comparison.
        String self3GPhoneNumber = _telephonyManager.getLine1Number();

		// If the cellular line is idle, a call from this device's own number is dropped and any
		// other call sets INCOMING. If cellular is busy, only a self-number call is dropped;
		// others are still announced to clients, but the state is left unchanged.
		if(FMCService.isCallAvailable()) {
			if (self3GPhoneNumber != null && PhoneNumberUtils.compare(self3GPhoneNumber, number)) {
		    	NLog.d("[c] DoIncomingCallToFM: Voip.CallCommand(Command.REJECT) self3GPhoneNumber:" + self3GPhoneNumber);
		    	return;
			}
			SetHomeFMCCallState(FmcCallState.INCOMING, number);
		} else {
			if (self3GPhoneNumber != null && PhoneNumberUtils.compare(self3GPhoneNumber, number)) {
		    	return;
			}
		}

        // The CallInfo rides as obj of a Message with what 0, and that Message is the Parcelable
        // stored under "callinfo". hvoip + "" gives the id the same number string.
        Message msg = Message.obtain(null, 0, CallInfo.createIncomingCall(hvoip + "", number));
        Bundle bundle = new Bundle();
        bundle.putParcelable("callinfo", msg);

        synchronized (mFMCCallbacks) {
            final int N = mFMCCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mFMCCallbacks.getBroadcastItem(i).iFmIncomingCall(bundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mFMCCallbacks.finishBroadcast();
        }
    }

    /**
     * Handles a second call arriving during a call. Only an ACTIVE call moves to WAITING, which
     * also stores the number in mVccMidCallNumber. In any other state nothing changes, but clients
     * still get iFmIncomingCall with the same bundle layout as a first call.
     */
    private void DoMidCallToFM(String hvoip) {
        String number = hvoip;
        NLog.d("== DoMidCallToFM previously fmc call state :" + GetHomeFMCCallState().toString());

        mWaitingCall = number;

        if(GetHomeFMCCallState() == FmcCallState.ACTIVE) {
            NLog.d("== FMC CallState Change : Waiting");
            SetHomeFMCCallState(FmcCallState.WAITING, number);
        } else {
            NLog.d("== DoMidCallToFM wrong fmc call state");
        }

        Message msg = Message.obtain(null, 0, CallInfo.createIncomingCall(hvoip + "", number));
        Bundle bundle = new Bundle();
        bundle.putParcelable("callinfo", msg);

        synchronized (mFMCCallbacks) {
            final int N = mFMCCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mFMCCallbacks.getBroadcastItem(i).iFmIncomingCall(bundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mFMCCallbacks.finishBroadcast();
        }
    }

    /**
     * Cancels a queued EVENT_FS_PROGRESS_CALL_STATE_WAITING_DISCONNECTED before mHandler runs it.
     * The state is then not forced to ACTIVE and clients get no waiting-disconnect callback. Does
     * nothing when none is queued.
     */
    public void doVoipWaitingDisconnectMsgRemove() {
        NLog.d("[c] doVoipWaitingDisconnectMsgRemove()+");
        if (mHandler.hasMessages(EVENT_FS_PROGRESS_CALL_STATE_WAITING_DISCONNECTED)) {
            NLog.d("[c] doVoipWaitingDisconnectMsgRemove() removed");
            mHandler.removeMessages(EVENT_FS_PROGRESS_CALL_STATE_WAITING_DISCONNECTED);
        }
    }

    /**
     * Only tells clients to play or stop a ringback; the local tone itself comes from
     * startRingBackTone.
     */
    private void DoRingbackToneToFM(boolean playtone) {
        NLog.d("[c] DoRingbackToneToFM: " + playtone);
        synchronized (mFMCCallbacks) {
            final int N = mFMCCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mFMCCallbacks.getBroadcastItem(i).iFmRingbackTone(playtone);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mFMCCallbacks.finishBroadcast();
        }
    }

    /**
     * The error rides in a Message with what 1020 under key "error". DoVoipErrorSendToFM uses the
     * same what, key and callback, so clients cannot tell the two paths apart from these.
     */
    private void DoSOIPErrorSendToFM(FMCService.SoipErrorValue error) {
        NLog.d("[c] DoSOIPErrorSendToFM: " + error);

        Message msg = Message.obtain(null, 1020, error);
        Bundle bundle = new Bundle();
        bundle.putParcelable("error", msg);

        synchronized (mFMCCallbacks) {
            final int N = mFMCCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mFMCCallbacks.getBroadcastItem(i).iFmSOIPErrorSend(bundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mFMCCallbacks.finishBroadcast();
        }

        // Errors that end the registration attempt clear mIsIMSRegStart and the registered flag
        // after clients have been told. SR401, SR407, SUCCESS and the VOIP and ZRE values, among
        // others, leave both flags untouched.
        switch(error) {
            case IMS_ERROR_CONFIG:
            case IMS_ERROR_ETC:
            case IMS_ERROR_NETWORK:
            case IMS_ERROR_PORT_BIND:
            case ETC:
            case SR103:
            case SR403:
            case SR404:
            case SR500:
            case REGI_STATE_AUTO_REGISTER:
            case REGI_FAIL_DUAL_REGISTER:
            case REGI_PING_TIMEOUT_SETPING_FALSE:
            case MANUAL_REGISTER:
            case ERROR_TAPS_USER_NOT_CERTIFIED:
                mIsIMSRegStart = false;
                SetSOIPRegiEnabled(false);
                break;
            default:
                NLog.e("Check here alsdifjalweifj");
                break;
        }
    }

    /**
     * Forward-only info path with what 1023, using the same callback and key as DoSOIPInfoSendToFM
     * (what 1021). The what value is the only distinction, and this path never changes
     * registration state.
     */
    private void DoSOIPInfoSendToFM2(FMCService.SOIPINFO_VALUE info) {
        NLog.d("[c] DoSOIPInfoSendToFM2: " + info);

        Message msg = Message.obtain(null, 1023, info);
        Bundle bundle = new Bundle();
        bundle.putParcelable("info", msg);

        synchronized (mFMCCallbacks) {
            final int N = mFMCCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mFMCCallbacks.getBroadcastItem(i).iFmSOIPInfoSend(bundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mFMCCallbacks.finishBroadcast();
        }
    }

    private void DoSOIPInfoSendToFM(FMCService.SOIPINFO_VALUE info) {
        NLog.d("[c] DoSOIPInfoSendToFM: " + info);

        // Registration changes are applied before clients are told, so a client calling
        // isImsRegistered inside its callback sees the new value. REGISTERED schedules the
        // registration work after 1000 ms and ends manual-register mode. DEREGISTERED cancels that
        // work and releases both locks.
        switch(info) {
            case REGI_STATE_REGISTERED:
                fsRegi_WorkStart(1000);
                mSOIPManualRegister = false;
                SetSOIPRegiEnabled(true);
                break;
            case REGI_STATE_DEREGISTERED:
                fsDeRegi_WorkStop();
                SetSOIPRegiEnabled(false);
                break;
            default:
                break;
        }

        Message msg = Message.obtain(null, 1021, info);
        Bundle bundle = new Bundle();
        bundle.putParcelable("info", msg);

        synchronized (mFMCCallbacks) {
            final int N = mFMCCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mFMCCallbacks.getBroadcastItem(i).iFmSOIPInfoSend(bundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mFMCCallbacks.finishBroadcast();
        }
    }

    /**
     * Reached only through EVENT_SOIP_SERVICE_DEBUG while mSOIPDebugEnable is true. It sends the
     * trace line in a Message with what 1022 under "debug".
     */
    private void DoSOIPDebugSendToFM(String cTraceLog) {
        NLog.d("[c] DoSOIPDebugSendToFM");

        Message msg = Message.obtain(null, 1022, cTraceLog);
        Bundle bundle = new Bundle();
        bundle.putParcelable("debug", msg);

        synchronized (mFMCCallbacks) {
            final int N = mFMCCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mFMCCallbacks.getBroadcastItem(i).iFmSOIPDebugSend(bundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mFMCCallbacks.finishBroadcast();
        }
    }

    /**
     * Ensures the XML domain starts with "sip:": "dom" becomes "sip:dom", while "sip:dom" is left
     * as is. The change is made in place on the ConfigData object that getXMLData returned.
     */
    public void DoSOIPRegiInfoLoadFromXML() {
        NLog.d("[c] DoSOIPRegiInfoLoadFromXML: ");

        getConfig();
        ConfigData mConfig = mConfigController.getXMLData();

        if (!mConfig.IMS_CONFIG_USER_DOMAIN.startsWith("sip:")) {
            mConfig.IMS_CONFIG_USER_DOMAIN = "sip:" + mConfig.IMS_CONFIG_USER_DOMAIN;
        }
    }

    public RemoteCallbackList<IFMCCallback> GetFMCCallbacks(){
        return mFMCCallbacks;
    }

    /**
     * Exposes mHandler so code outside this class can post the EVENT_ codes that drive the
     * call-state switch.
     */
    public Handler GetFMCServiceHandler(){
        return mHandler;
    }

    public void SetSOIPRegiEnabled(boolean isRegiEnabled) {
        NLog.d("[c] SetSOIPRegiEnabled isRegiEnabled: " + isRegiEnabled);
        mSOIPRegiEnabled = isRegiEnabled;
    }

    public static boolean isImsRegistered() {
        return mSOIPRegiEnabled;
    }

    public static FmcCallState GetHomeFMCCallState() {
        return mHomeFMCCallState;
    }

    /**
     * The only writer of mHomeFMCCallState in this class. data is the call number where one
     * applies and is passed on to SetVccCallTxState, which derives the VCC flags from the same
     * transition.
     */
    public void SetHomeFMCCallState(FmcCallState fmccallstate, String data){
        NLog.i("[c] SetHomeFMCCallState SendBroadCast: " + fmccallstate + " : " + data + "// mFMCSessionMgr.getCount() :: " + mFMCSessionMgr.getCount());
        mHomeFMCCallState = fmccallstate;
        SetVccCallTxState(fmccallstate, data);
    }
    public static boolean isVccCallTxState() {
        return mVccCallTxState;
    }

    public static boolean isCollectCall() {
        return mCollectCall;
    }

    public static String getVccMidCallNumber() {
        return mVccMidCallNumber;
    }

    public static void SetVCCMember(int _member) {
        NLog.d("SetVCCMember:" + _member);
        mVccMember = _member;
    }

    /**
     * DIALING sets the send flag and marks a collect call only when data starts with "1541":
     * "15410000" gives true, while "0215410000" or null gives false. INCOMING and IDLE clear both
     * flags, and IDLE also drops the mid-call number. WAITING records data as the mid-call number.
     * Every other state leaves all three fields unchanged.
     */
    public static void SetVccCallTxState(FmcCallState fmccallstate, String data) {

        NLog.d("[c]SetVccCallTxState : " + fmccallstate + " : " +  data);

        if (fmccallstate == FmcCallState.DIALING) {
            mVccCallTxState = true;

            //콜렉트콜에 대해서만 처리한다.
            if ((data != null) && (data.startsWith("1541"))) {
                mCollectCall = true;
            } else {
                mCollectCall = false;
            }

        } else if ((fmccallstate == FmcCallState.INCOMING)|| (fmccallstate == FmcCallState.IDLE)){
            mVccCallTxState = false;
            mCollectCall = false;
            if (fmccallstate == FmcCallState.IDLE) {
                mVccMidCallNumber = null;
            }
        } else if (fmccallstate == FmcCallState.WAITING) {
            mVccMidCallNumber = data;
        } else {
            NLog.d("[c] SetVccCallTxState : " + fmccallstate + "  - just Return");
        }
    }

    static public void Set3GCallState(CallState callstate) {
        m3GCallState = callstate;
    }

    static public CallState Get3GCallState() {
        return m3GCallState;
    }

    /**
     * Only an IDLE cellular call counts as available; DIALING, ALERTING, INCOMING and the rest all
     * return false.
     */
    public static boolean isCallAvailable(){
        boolean ret = false;

        if (m3GCallState == CallState.IDLE) {
            NLog.d("isCallAvailable : yes");
            ret = true;
        } else {
            NLog.d("isCallAvailable : no");
            ret = false;
        }

        return ret;
    }

    static public void SetSOIPManualRegister(boolean isManualRegister) {
        mSOIPManualRegister = isManualRegister;
    }

    static public boolean GetSOIPManualRegister() {
        return mSOIPManualRegister;
    }

    /**
     * The controller is static and built once, with the context of the first service that calls
     * this; later instances reuse it.
     */
    public void getConfig(){
        if(mConfigController == null){
            mConfigController = new SwConfigureController(this);
        }
    }

    /**
     * Uses AudioManager.setMicrophoneMute, which mutes the device microphone as a whole rather
     * than just the VoIP channel.
     */
    public void fsSoIP_SetMute(boolean muted) {
        NLog.d("[c][mute] fsSoIP_SetMute start! " + muted);

        getAudioManager().setMicrophoneMute(muted);
    }

    /**
     * Always returns true, also when Ims.init fails, since that failure is only logged. Setup runs
     * in this order: Ims init, account values copied from SettingResolver into the Ims config,
     * Register init once, Voip init, media engine creation, then mVoip and mIsIMSInit are set.
     * fsSOIP_IMSStart later reads the stored values back through getHomeDomain and the other
     * getters.
     */
    public boolean fsSOIP_IMSInit() {
        NLog.d("[c][mute] fsIMS_Init start! " );
        if (mIsIMSInit) {
            NLog.i("[c] fsIMS_Init Already Init!");
        }
        else{
            Ims.IMSReturn retVal = Ims.getIms().init(getApplicationContext(), "nable.ini", mImslistener);

            if (!retVal.equals(Ims.IMSReturn.SUCCESS)) {
                NLog.i("IMS > init() fail! retVal: " + retVal.getValue());
            }
            Ims.getIms().setMessageWillSendListener(mImslistener);

            SettingResolver r = SettingResolver.getInstance();

            String id = r.GetAuthFromDB();
            String pwd = r.GetPwdFromDB();
            String domain = r.GetDomainFromDB();
            String ip = r.GetIPFromDB();
            String port = r.GetPortFromDB();
            String dispNum = r.GetDispNumberFromDB();

            setOutboundProxy(ip, port);
            setPassword(pwd);
            setPublicUri(id, domain);
            setPrivateUri(id, domain);
            setDispNumber(dispNum);
            setHomeDomain(domain);

            setRegisterUri(domain);

            // The user agent is set only when a local IP is known. The network label is WIFI on
            // Wi-Fi and LTE for both LTE and 3G.
            String ipAddress = ConnectivityReceiver.getSingleton().getLocalIp();
            if (ipAddress != null) {
                String userAgent = String.format("Example-client/FMC;%s;Device_Type=Android;Net_Type=%s", Build.MODEL, getNetworkType() == NETWORK_TYPE_WIFI ? "WIFI" : "LTE");
                setUserAgent(userAgent);
            }

            // Register.init runs at most once while mIsIMSRegStart stays true; DoSOIPErrorSendToFM
            // clears that flag on fatal registration errors.
            if (!mIsIMSRegStart) {
                mIsIMSRegStart = true;
                Register.getRegister().init(mRegilistener);
            }

            Voip.getVoip().init(getApplicationContext(), "nable.ini", mVoiplistener);

            NableMediaEngine.getSingleton().setLog(NableMediaEngine.LogLevel.Information, "");
            NableMediaEngine.getSingleton().createEngine();

            Ims.getIms().setCapabilityListener(mImslistener);

            // Until this assignment, getVoip and GetSOIPVoip return null and createVoipHandle
            // would throw.
            mVoip = Voip.getVoip();

            mIsIMSInit = true;
        }

        return true;
    }

    public AudioManager getAudioManager() {
        return mAudioManager;
    }

    /**
     * -1 until setAudioChannel is called. fsSendDTMF, startRecord and stopRecord use whatever
     * value is current.
     */
    static private int mAudioChannel = -1;
    static public int getAudioChannel() {
        return mAudioChannel;
    }
    static public void setAudioChannel(int channel) {
        NLog.d("setAudioChannel " + channel);
        mAudioChannel = channel;
    }

    private boolean sAutoPortBindStart = false;
    private int sAutoPortBindPort = 5060;
    private int sAutoPortBindPortFlag = 1;

    /**
     * Steps a candidate port through a fixed sequence. The first call after InitAutoPortBind gives
     * 5060; later calls give 5070, 5080, 5090, then 5050 (the flag switches to 2), then 5062, 5063
     * and upward by one with no upper limit. The result is kept only in sAutoPortBindPort.
     */
    public void fsAutoPortBind(){
        if(sAutoPortBindStart == false){
            sAutoPortBindStart = true;
            sAutoPortBindPort = 5060;
            sAutoPortBindPortFlag = 1;
        }
        else {
            if(sAutoPortBindPortFlag < 2){
                if(sAutoPortBindPort == 5090){
                    sAutoPortBindPort = 5050;
                    sAutoPortBindPortFlag = 2;
                } else {
                    sAutoPortBindPort += 10;
                }
            } else {
                if(sAutoPortBindPort == 5050){
                    sAutoPortBindPort = 5062;
                } else {
                    sAutoPortBindPort ++;
                }
            }
        }
    }
    /**
     * Makes the next fsAutoPortBind restart the sequence at 5060.
     */
    public void InitAutoPortBind(){
        sAutoPortBindStart = false;
    }

    /**
     * Rebuilds the audio MediaInfo exactly as fsSOIP_IMSStart does, so codec order follows the
     * current network type after a change. Media ports are limited to 40000 to 50000, and DTMF
     * uses RFC 2833 events.
     */
    public void fsSOIP_changeCodec(){
        MediaInfo mInfoA = new MediaInfo();
        mInfoA.callType = Voip.CallType.AUDIO;

        final int[] aCodecs = getCodec();
        mInfoA.codecIndex = aCodecs;
        mInfoA.codecSize = aCodecs.length;
        mInfoA.minPort = 40000;
        mInfoA.maxPort = 50000;

        mInfoA.dtmfType = Voip.DTMFType.RFC2833;
        mInfoA.srtp = 0x01;
        Voip.getVoip().setMediaInfo(mInfoA);
    }

    /**
     * Returns false without touching the stack when any account field is empty or no network is
     * connected, and false when Ims.start fails; otherwise true. On success it sets ToS and the
     * started flag, starts Voip, sets the media info and, given a network and a foreground
     * activity, schedules a profile subscription.
     */
    public boolean fsSOIP_IMSStart() {
        NLog.i("[c][mute] fsSOIP_IMSStart!");
        SettingResolver r = SettingResolver.getInstance();

        String id = r.GetAuthFromDB();
        String pwd = r.GetPwdFromDB();
        String domain = r.GetDomainFromDB();
        String ip = r.GetIPFromDB();
        String port = r.GetPortFromDB();

        // The values must be non-null, because each is checked only for being empty.
        if ((id.length() == 0) || (pwd.length() == 0) || (domain.length() == 0) || (ip.length() == 0) || (port.length() == 0)) {
            return false;
        }

        if(!ConnectivityReceiver.getSingleton().isNetworkConnected()) {
            return false;
        }

        boolean ret = true;

        // Calling init on every start is harmless: after the first run mIsIMSInit makes it return
        // straight away.
        fsSOIP_IMSInit();
        String user_pass_type = ProvisionPreference.getInstance().getUserPassType(getApplicationContext());
        // "1" selects a plain-text password and "2" an HA1 digest; any other value leaves the
        // stack's PasswordType setting unchanged.
        if ("1".equals(user_pass_type)) {
            ImsConfig config = new ImsConfig("REGISTER", "PasswordType", "PlainText");
            Ims.getIms().setConfig(config);
        } else if ("2".equals(user_pass_type)) {
            ImsConfig config = new ImsConfig("REGISTER", "PasswordType", "HA1");
            Ims.getIms().setConfig(config);
        }

        {
            //사용하지 않는 옵션
            ImsConfig config = new ImsConfig("VoIP", "UseSessionExpire", "0");
            Ims.getIms().setConfig(config);
        }
        // Only the exact string "EUC-KR" switches the SIP charset; any other encoding keeps the
        // stack default.
        if (ProvisionPreference.getInstance().getDisplayNameEncoding(getApplicationContext()).equals("EUC-KR")) {
            ImsConfig config = new ImsConfig("SIP", "charset", "EUC-KR");
            Ims.getIms().setConfig(config);
        }

        // Start uses the values fsSOIP_IMSInit wrote into the Ims config, read back through the
        // getters, plus the current local IP.
        Ims.IMSReturn retVal = Ims.getIms().start(getHomeDomain(), getOutboundProxy(), getPublicUri(), getPrivateUri(), getPassword(), ConnectivityReceiver.getSingleton().getLocalIp());

        if (!CheckIMSReturnErrorString(retVal))
            ret = false;
        else {
            // A missing or non-numeric ToS preference is logged and falls back to 0; "12" gives
            // 12.
            int tos = 0;
            try {
                String strTos = ProvisionPreference.getInstance().getTosValue(getApplicationContext());
                tos =  Integer.parseInt(strTos);
            } catch(Exception e) {
                NLog.e(e);
            }
            Ims.getIms().setToS(tos);

            setImsStarted(true);
            Voip.getVoip().start();

            MediaInfo mInfoA = new MediaInfo();
            mInfoA.callType = Voip.CallType.AUDIO;

            final int[] aCodecs = getCodec();
            mInfoA.codecIndex = aCodecs;
            mInfoA.codecSize = aCodecs.length;
            mInfoA.minPort = 40000;
            mInfoA.maxPort = 50000;

            mInfoA.dtmfType = Voip.DTMFType.RFC2833;
            mInfoA.srtp = 0x01;
            Voip.getVoip().setMediaInfo(mInfoA);

            boolean enableNetwork = NetworkUtil.checkNetworkEnable(this);

            if (enableNetwork && CurrentActivityManager.getCurrentForegroundActivity() != null) {
                NLog.e("============= request subscribe");
                // The Handler binds to the calling thread's Looper, so fsSOIP_IMSStart must run on
                // a thread that has one. The subscription is sent 2000 ms later on that thread.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        SettingResolver setting = SettingResolver.getInstance();
                        String uriData = "sip:" + setting.GetAuthFromDB() + "@" + setting.GetDomainFromDB();

                        int versionCode = 0;
                        try {
                            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                        } catch (Exception e) {
                            NLog.e(e);
                        }

                        // Subscribes for the user's own URI with an expiry value of 86400. The
                        // event text carries device brand, model and SDK level, and NOTIFY bodies
                        // reach m_oSubscribeListener.
                        SubscriptionId SubsId = Ims.getIms().createSubscription(uriData, uriData, "ua-profile;profile-type=user;vendor=\"" + Build.BRAND + "\";model=\"" + Build.MODEL + "\";version=\"" + Build.VERSION.SDK + "\"", 86400, m_oSubscribeListener);
                        Ims.getIms().addSubscriptionHeader(SubsId, "Accept", "application/vnd.example.fmcprofile+json");
                        Ims.getIms().startSubscription(SubsId);
                    }
                }.sendEmptyMessageDelayed(0, 2000);
            }
        }

        return ret;
    }

    // codec flags: 1 G711u, 2 G711a, 16 G729, 128 AMR_NB, 256 AMR_WB, 8192 iLBC, 33554432 SPEEX_WB
    private int [] getCodec()
    {
        // Builds the ordered codec list from the provisioned codec info when it is present and
        // parses, otherwise from fixed lists per network type and data-control setting. The
        // provisioned text holds sections "lteN=list;" and "wifi=list", and the wifi section runs
        // to the end of the string.
        int data_control = ExPreference.getInstance().getDataControlType(getApplicationContext());
        int networkType = getNetworkType();
        String codecInfo = ProvisionPreference.getInstance().getCodecInfo(this);
        int[] aCodecs;
        if(codecInfo.length() > 0)
        {
            try
            {
                String sCodecs;
                if(networkType == NETWORK_TYPE_LTE)
                {
                    // Example: "lte1=AMR_WB,G729;lte0=G729;wifi=iLBC,G711u" on LTE with
                    // data_control 1 gives "AMR_WB,G729", hence {256, 16}. A section with no ";"
                    // after it makes indexOf return -1; substring then throws, and the catch falls
                    // back to the defaults.
                    String option = "lte" + data_control + "=";
                    int start = codecInfo.indexOf(option);
                    codecInfo = codecInfo.substring(start + option.length());
                    int end = codecInfo.indexOf(";");
                    sCodecs = codecInfo.substring(0, end);
                }
                else if(networkType == NETWORK_TYPE_3G)
                {
                    // 3G always uses the lte0 section, whatever data_control is.
                    String option = "lte0=";
                    int start = codecInfo.indexOf(option);
                    codecInfo = codecInfo.substring(start + option.length());
                    int end = codecInfo.indexOf(";");
                    sCodecs = codecInfo.substring(0, end);
                }
                else
                {
                    // Wi-Fi takes everything after "wifi=", so that section must come last; the
                    // example above yields {8192, 1}.
                    String option = "wifi=";
                    int start = codecInfo.indexOf(option);
                    sCodecs = codecInfo.substring(start + option.length());
                }
                // An empty section still splits into one empty token, which getCodecNumber turns
                // into 16, so the result is never empty.
                String[] aArray = sCodecs.split(",");

                aCodecs = new int[aArray.length];
                for(int i = 0; i < aArray.length; i++)
                {
                    aCodecs[i] = getCodecNumber(aArray[i]);
                }

                if(aCodecs != null && aCodecs.length > 0)
                    return aCodecs;
            }
            catch(Exception e)
            {
                NLog.e(e);
            }
        }

        // LTE defaults: data_control 2 puts SPEEX_WB first, 1 puts AMR_WB first, and any other
        // value puts G729 first. Every non-LTE network gets {G729, iLBC, AMR_NB, G711u, G711a}.
        if(networkType == NETWORK_TYPE_LTE)
        {
            if (data_control == 2)
            {
                aCodecs = new int[]{33554432, 256, 16, AUDIO_iLBC, 128, 1, 2};
            }
            else if(data_control == 1)
            {
                aCodecs = new int[]{256, 33554432, 16, AUDIO_iLBC, 128, 1, 2};
            }
            else
            {
                aCodecs = new int[]{16, 33554432, AUDIO_iLBC, 128, 1, 2};
            }
        }
        else
        {
            aCodecs = new int[]{16, AUDIO_iLBC, 128, 1, 2};
        }
        return aCodecs;
    }

    /**
     * The first substring match wins, in the order shown. Anything unrecognised, including an
     * empty or misspelt name, becomes 16. Tokens are not trimmed, but contains tolerates spaces,
     * so " G711a" gives 2.
     */
    private int getCodecNumber(String codec)
    {
        int nCodec = 16;
        if(codec.contains("G729"))
        {
            nCodec = 16;
        }
        else if(codec.contains("iLBC"))
        {
            nCodec = AUDIO_iLBC;
        }
        else if(codec.contains("AMR_NB"))
        {
            nCodec = 128;
        }
        else if(codec.contains("G711u"))
        {
            nCodec = 1;
        }
        else if(codec.contains("G711a"))
        {
            nCodec = 2;
        }
        else if(codec.contains("SPEEX_WB"))
        {
            nCodec = 33554432;
        }
        else if(codec.contains("AMR_WB"))
        {
            nCodec = 256;
        }
        return nCodec;
    }

    private SubscriptionListener m_oSubscribeListener = new SubscriptionListener() {

        @Override
        public void OnChangeSubscriptionStatus(SubscriptionId id, Ims.IMSSubscriptionEvent event,
                                               String subscriptionState, String subscriptionEvent, String notifyContent, int responseCode) {
            NLog.d("SubscriptionId : " + id + "event : " + event + "subscriptionState : " + subscriptionState + "notifyContent : " + notifyContent + "responseCode : " + responseCode);

            // Only RECEIVE_NOTIFY with a non-empty body is acted on; START_FAILED and all other
            // events are only logged.
            if (event.equals(Ims.IMSSubscriptionEvent.RECEIVE_NOTIFY)) {
                if (notifyContent != null && notifyContent.length() > 0) {
                    // The NOTIFY comes on the IMS stack's thread; the reset dialog needs the main one.
                    final String content = notifyContent;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            parseInfoData(content);
                        }
                    });
                }
            }
            else if (event.equals(Ims.IMSSubscriptionEvent.START_FAILED)) {
            }
        }
    };

    /**
     * Expects {"type": T, T: {...}}. For example,
     * {"type":"user","user":{"notice":"3","reset":"false"}} posts a notice count of 3 and nothing
     * else. A missing key or a non-numeric notice throws, is logged, and abandons the rest; a user
     * object without "notice" never reaches the reset check.
     */
    private void parseInfoData(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            String type = json.getString("type");
            JSONObject obj = json.getJSONObject(type);

            if (type.equals("application")) {
                String updateInfo = obj.getString("update-info");

                // Only the exact string "true" triggers an update. The download URL is stored in
                // ProvisionPreference before the broadcast, so a receiver can read it from there.
                if (updateInfo.equals("true")) {
                    String downUrl = obj.getString("download-url");
                    Intent intent = new Intent("android.intent.action.APP_UPGRADE");
                    ProvisionPreference.getInstance().setDownloadUrl(getApplicationContext(), downUrl);
                    sendBroadcast(intent);
                }
            } else if (type.equals("device")) {

            } else if (type.equals("user")) {
                String noticeCnt = obj.getString("notice");
                int cnt = Integer.parseInt(noticeCnt);
                if (cnt > 0) {
                    UiNotificationManager.getDefault().notifyNoticeEvent(cnt);
                }

                String reset = obj.getString("reset");
                // parseBoolean accepts "true" in any letter case; every other value, null
                // included, means false.
                boolean bReset = Boolean.parseBoolean(reset);
                if (bReset) {
                    // Data is removed before the dialog appears. The dialog cannot be cancelled,
                    // so its confirm button, which stops the app, is the only way out. The post
                    // from the listener puts this on mHandler's thread.
                    FMCUtility.removeAllData(this);

                    ExDialog dlg = new ExDialog(CurrentActivityManager.getCurrentForegroundActivity());
                    dlg.setTitle(R.string.s_more_notice);
                    dlg.setMessage(R.string.dialog_inform_deny_app);
                    dlg.setCancelable(false);
                    dlg.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FMCApplication.getInstance().appStop();
                        }
                    });
                    dlg.showDialog();
                }
            }

        } catch(JSONException e) {
            NLog.e(e);
        } catch(Exception e) {
            NLog.e(e);
        }
    }

    private void setImsStarted(boolean isStarted) {
        NLog.i("setImsStarted value: " + isStarted);
        _isImsStarted = isStarted;
    }

    public static boolean isImsStarted() {
        return _isImsStarted;
    }

    /**
     * A connected Wi-Fi network wins, then LTE from the telephony network type. Everything else,
     * including no data connection at all, reports NETWORK_TYPE_3G.
     */
    public int getNetworkType() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (ni.isConnected())
            return NETWORK_TYPE_WIFI;

        TelephonyManager telephonyManager = (TelephonyManager) FMCApplication.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
            return NETWORK_TYPE_LTE;
        }

        return NETWORK_TYPE_3G;
    }

    /**
     * Same result as checkIMSReturnValue, but it logs failures at debug level under
     * IMSCLIENTCONFIG.
     */
    private boolean CheckIMSReturnErrorString(Ims.IMSReturn retVal) {
        boolean result = false;
        if (retVal.equals(Ims.IMSReturn.SUCCESS)) {
            result = true;
        } else {
            NLog.d(IMSCLIENTCONFIG, "IMSReturn " + retVal.toString());
        }

        return result;
    }

    /**
     * Reads a value back from the Ims config. The return code is only logged, and a missing or
     * empty value yields "" rather than null; getOutboundProxy, getPublicUri, getPrivateUri and
     * getPassword work the same way.
     */
    public String getHomeDomain() {
        String value = "";
        Ims.IMSReturn retVal;

        ImsConfig config = new ImsConfig("SIP", "HomeDomain", "");
        retVal = Ims.getIms().getConfig(config);
        checkIMSReturnValue(retVal);
        if (config.getValue() != null && config.getValue().length() > 0)
            value = config.getValue();

        return value;
    }

    public String getOutboundProxy() {
        String value = "";
        Ims.IMSReturn retVal;

        ImsConfig config = new ImsConfig("SIP", "OutboundProxy", "");
        retVal = Ims.getIms().getConfig(config);
        checkIMSReturnValue(retVal);
        if (config.getValue() != null && config.getValue().length() > 0)
            value = config.getValue();

        return value;
    }

    /**
     * Static because it needs only the Ims singleton, so it can be called without a service
     * instance.
     */
    static public String getPublicUri() {
        String value = "";
        Ims.IMSReturn retVal;

        ImsConfig config = new ImsConfig("SIP", "PublicUri", "");
        retVal = Ims.getIms().getConfig(config);
        checkIMSReturnValue(retVal);
        if (config.getValue() != null && config.getValue().length() > 0)
            value = config.getValue();

        return value;
    }

    public String getPrivateUri() {
        String value = "";
        Ims.IMSReturn retVal;

        ImsConfig config = new ImsConfig("SIP", "PrivateUri", "");
        retVal = Ims.getIms().getConfig(config);
        checkIMSReturnValue(retVal);
        if (config.getValue() != null && config.getValue().length() > 0)
            value = config.getValue();

        return value;
    }

    public String getPassword() {
        String value = "";
        Ims.IMSReturn retVal;

        ImsConfig config = new ImsConfig("SIP", "Password", "");
        retVal = Ims.getIms().getConfig(config);
        checkIMSReturnValue(retVal);
        if (config.getValue() != null && config.getValue().length() > 0)
            value = config.getValue();

        return value;
    }

    /**
     * Reads the database directly, unlike the getters above, which read the values already pushed
     * into the stack.
     */
    public String getDispNumber() {
        String value = SettingResolver.getInstance().GetDispNumberFromDB();

        return value;
    }

    public boolean setHomeDomain(String domain) {
        Ims.IMSReturn retVal;
        ImsConfig config = new ImsConfig("SIP", "HomeDomain", domain);
        retVal = Ims.getIms().setConfig(config);

        return checkIMSReturnValue(retVal);
    }

    /**
     * Always prefixes "sip:", so callers pass a bare domain, as fsSOIP_IMSInit does: "dom" becomes
     * "sip:dom".
     */
    public boolean setRegisterUri(String uri) {
        Ims.IMSReturn retVal;
        ImsConfig config = new ImsConfig("REGISTER", "RegistrarUri", "sip:" + uri);
        retVal = Ims.getIms().setConfig(config);

        return checkIMSReturnValue(retVal);
    }

    public boolean setUserAgent(String userAgent) {
        Ims.IMSReturn retVal;
        ImsConfig config = new ImsConfig("SIP", "UserAgent", userAgent);
        retVal = Ims.getIms().setConfig(config);

        return checkIMSReturnValue(retVal);
    }

    /**
     * The ratio is passed as text: 50 becomes "50".
     */
    public boolean setRegisterRefreshRatio(int ratio) {
        Ims.IMSReturn retVal;
        ImsConfig config = new ImsConfig("REGISTER", "RefreshRatio", "" + ratio);
        retVal = Ims.getIms().setConfig(config);

        return checkIMSReturnValue(retVal);
    }

    /**
     * Example: ip "proxy" and port "5060" give "sip:proxy:5060;lr"; the lr parameter marks a
     * loose-routing proxy in SIP.
     */
    public boolean setOutboundProxy(String ip, String port) {
        Ims.IMSReturn retVal;

        String str = "sip:" + ip + ":" + port + ";lr";
        ImsConfig config = new ImsConfig("SIP", "OutboundProxy", str);
        retVal = Ims.getIms().setConfig(config);

        return checkIMSReturnValue(retVal);
    }

    /**
     * Adds two feature tags in one call and returns true only when the stack reports SUCCESS.
     */
    public boolean setCapabilities() {
        boolean retVal = false;
        String[] capabilities;
        String imsIariGsmaIs = "+g.3gpp.iari-ref=\"urn%3Aurn-7%3A3gpp-application.ims.iari.gsma-is\"";
        String imsVide = "+g.3gpp.cs-voice";

        capabilities = new String[2];
        capabilities[0] = imsIariGsmaIs;
        capabilities[1] = imsVide;

        Ims.IMSReturn jniRet = Ims.getIms().addCapabilities(capabilities, capabilities.length);

        retVal = jniRet.equals(Ims.IMSReturn.SUCCESS);

        return retVal;
    }

    /**
     * The public URI has the form "sip:id@domain", while setPrivateUri stores the bare id.
     */
    public boolean setPublicUri(String id, String domain) {
        Ims.IMSReturn retVal;

        String str = "sip:" + id + "@" + domain;
        ImsConfig config = new ImsConfig("SIP", "PublicUri", str);
        retVal = Ims.getIms().setConfig(config);

        return checkIMSReturnValue(retVal);
    }

    public boolean setPrivateUri(String id, String domain) {
        Ims.IMSReturn retVal;

        String str = id;
        ImsConfig config = new ImsConfig("SIP", "PrivateUri", str);
        retVal = Ims.getIms().setConfig(config);

        return checkIMSReturnValue(retVal);
    }

    public boolean setPassword(String pwd) {
        Ims.IMSReturn retVal;

        ImsConfig config = new ImsConfig("SIP", "Password", pwd);
        retVal = Ims.getIms().setConfig(config);

        return checkIMSReturnValue(retVal);
    }

    public boolean setDispNumber(String dispNum) {
        Ims.IMSReturn retVal;

        ImsConfig config = new ImsConfig("SIP", "displayName", dispNum);
        retVal = Ims.getIms().setConfig(config);

        return checkIMSReturnValue(retVal);
    }

    /**
     * Static counterpart of CheckIMSReturnValue used by the config getters and setters; it logs
     * failures at error level.
     */
    private static boolean checkIMSReturnValue(Ims.IMSReturn retVal) {
        boolean result = false;

        if (retVal.equals(Ims.IMSReturn.SUCCESS)) {
            result = true;
        } else {
            NLog.e("IMSReturn " + retVal.toString());

        }

        return result;
    }

    /**
     * Clears the flags first, so isImsRegistered and isImsStarted report false at once. It then
     * stops the ringback tone and its timer, and stops Voip before Ims. Always returns false.
     * mIsIMSInit is kept, so the next fsSOIP_IMSStart reuses the earlier init.
     */
    public boolean fsSOIP_IMSStop() {
        NLog.w("[c][mute] fsSOIP_IMSStop!");

        SetSOIPRegiEnabled(false);

        setImsStarted(false);

        stopRingBackTone();
        Voip.getVoip().stop();

        Ims.getIms().stop();

        return false;
    }



	/**
	 * Schedules one EVENT_REGI_SLEEP_WORK_START on mHandler_SOIP after milisec ms, with the delay
	 * also carried in arg1. A repeat call removes the pending message first, so at most one is
	 * ever queued.
	 */
	private void fsRegi_WorkStart(int milisec) {
        if (mIMSWorkEnable == true) {
            mHandler_SOIP.removeMessages(EVENT_REGI_SLEEP_WORK_START);
        } else {
            mIMSWorkEnable = true;
        }
        Message msg = Message.obtain(mHandler_SOIP, EVENT_REGI_SLEEP_WORK_START, milisec, 0);
        mHandler_SOIP.sendMessageDelayed(msg, milisec);
    }

    /**
     * Clears the work flag, drops any queued work message, and releases the wake lock and the
     * Wi-Fi lock if held.
     */
    public void fsDeRegi_WorkStop() {
        mIMSWorkEnable = false;
        mHandler_SOIP.removeMessages(EVENT_REGI_SLEEP_WORK_START);

        if (mFMCWakeLock != null && mFMCWakeLock.isHeld())
            mFMCWakeLock.release();
        
        if(mWifiWakeLock != null && mWifiWakeLock.isHeld()) 
            mWifiWakeLock.release();
        
    }

    public Ims GetSOIPIms() {
        return null;

    }
    
    public Voip GetSOIPVoip() { 
        return mVoip;
    } 

    public FMCSKTVoipListener GetVoipListener(){
        return mVoiplistener;
    }

    public Voip getVoip(){
        return mVoip;
    }

    /**
     * These notify wrappers call the Do... methods directly on the calling thread instead of going
     * through mHandler, so their broadcasts run on whatever thread invokes them.
     */
    public void fsSOIP_ErrorNotify(FMCService.SoipErrorValue error) {

        DoSOIPErrorSendToFM(error);
    }

    public void fsSOIP_InfoNotify(FMCService.SOIPINFO_VALUE info) {

        DoSOIPInfoSendToFM(info);
    }

    public void fsSOIP_InfoNotify2(FMCService.SOIPINFO_VALUE info) {

        DoSOIPInfoSendToFM2(info);
    }

    public void fsSOIP_ErrorVoipNotify(FMCService.SoipErrorValue error) {

        DoVoipErrorSendToFM(error);
    }

    public void fsSOIP_TapsErrorNotify(int error) {

        DoTapsErrorSendToFM(error);
    }

    /**
     * A session ping after the end key was pressed skips the network probe and posts a disconnect
     * with cause NONE, which stores fail cause 16. Any other request starts a ping thread whose
     * result comes back as EVENT_RUNTIME_PING_TEST_RESULT.
     */
    public void fsSOIP_NetworkCheck(int _pingType) {
        mPingType = _pingType;

        NLog.d("fsSOIP_NetworkCheck sCallEndKeyClicked:" + sCallEndKeyClicked);
        if(mPingType == PINGTYPE_SESSION && sCallEndKeyClicked == true) {
            mPingType = PINGTYPE_NONE;
            sCallEndKeyClicked = false;
            Message msg = Message.obtain(mHandler, EVENT_FS_PROGRESS_CALL_STATE_DISCONNECTED, SoipErrorValue.NONE);
            mHandler.sendMessage(msg);
        } else {
            DoWifiPingCheck();
        }
    }

    /**
     * The ping runs on its own thread because waitFor blocks for up to the five-second deadline.
     */
    public void DoWifiPingCheck() {

        Thread pingTest = new Thread()
        {
            @Override
            public void run()
            {
                runPingTest();
            }
        };
        pingTest.start();
    }


    public boolean fsSOIP_SetDtmfInbandMode(boolean inband) {
        NLog.d("[c] fsSOIP_SetDtmfInbandMode");
        mDtmfInbandMode = inband;
        return true;
    }

    public boolean fsSOIP_GetDtmfInbandMode() {
        NLog.d("[c] fsSOIP_GetDtmfInbandMode");
        return mDtmfInbandMode;
    }

    /**
     * Sends one echo request with a five-second overall deadline to the fixed address. status is
     * the process exit code, 0 when a reply arrived and non-zero otherwise, or -1 when the process
     * could not be started or the wait was interrupted.
     */
    private void runPingTest() {

        NLog.d("runPingTest");
        int status = -1;
        try {
            String address = "168.126.63.1";

            int deadline = 5;
            NLog.d("runPingTest " + address + " for " + deadline + "s");
            if (address != null) {
                Process p = Runtime.getRuntime().exec("ping -c 1 -i 1 -w " + deadline + " " + address);
                status = p.waitFor();
            }
        } catch (IOException e) {
            NLog.i("runPingTest failed: IOException" + e.getMessage());
        } catch (Exception e) {
            NLog.i("runPingTest exception trying to ping" + e.getMessage());
        }

        NLog.d("runPingTest result msg.arg1: " + status + " mPingType: " + mPingType);
        Message msg = mHandler.obtainMessage(EVENT_RUNTIME_PING_TEST_RESULT, status, 0, null );
        mHandler.sendMessage(msg);
    }

    /**
     * Created during field initialisation, so it binds to the thread that constructs the service,
     * the main thread when the system creates it. Cases run there one at a time in posting order.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (this) {
                switch (msg.what) {
                    case EVENT_FS_PROGRESS_CALL_STATE_CONNECTING: {
                        DoProgressConnectingCallStateToFM();
                    }
                    break;
                    case EVENT_FS_PROGRESS_CALL_STATE_ACTIVE: {
                        DoProgressConnectingToActiveToFM();
                    }
                    break;

                    case EVENT_FS_PROGRESS_CALL_STATE_DISCONNECTED: {
                        // obj must be a SoipErrorValue or null, and null ends up as fail cause 16.
                        SoipErrorValue cause = (SoipErrorValue) msg.obj;
                        DoProgressConnectedToDisconnectedToFM(cause);
                    }
                    break;
                    case EVENT_FS_PROGRESS_CALL_STATE_WAITING_DISCONNECTED: {
                        DoProgressWaitingConnectedToDisconnectedToFM();
                    }
                    break;
                    case EVENT_FS_PROGRESS_CALL_STATE_WAITING_OR_HOLD_DISCONNECTED: {
                        DoProgressWaitingOrHoldConnectedToDisconnectedToFM();
                    }
                    break;
                    case EVENT_FS_PROGRESS_CALL_STATE_ACTIVE_DISCONNECTED: {
                        DoProgressActiveConnectedToDisconnectedToFM();
                    }
                    break;
                    case EVENT_FS_PROGRESS_CALL_STATE_INCOMING: {
                        String strhvoip = (String) msg.obj;
                        DoIncomingCallToFM(strhvoip);
                    }
                    break;
                    case EVENT_FS_PROGRESS_CALL_STATE_MIDCALL: {
                        String strhvoip = (String) msg.obj;
                        DoMidCallToFM(strhvoip);

                    }
                    break;
                    case EVENT_FS_PROGRESS_CALL_STATE_RINGBACK_TONE: {
                        boolean playtone = (Boolean) msg.obj;
                        DoRingbackToneToFM(playtone);
                    }
                    break;
                    case EVENT_FS_PROGRESS_CALL_STATE_HOLD_ON: {
                        onCallStateHoldOn();
                    }
                    break;
                    case EVENT_FS_PROGRESS_CALL_STATE_HOLD_OFF: {
                        OnCallStateHoldOff();
                    }
                    break;
                    case EVENT_FS_PROGRESS_CALL_STATE_FAIL_HOLD_ON: {
                        OnCallStateHoldOnFail();
                    }
                    break;
                    case EVENT_FS_PROGRESS_CALL_STATE_FAIL_HOLD_OFF: {
                        OnCallStateHoldOffFail();
                    }
                    break;
                    case EVENT_FS_PROGRESS_CALL_NEGO: {
                        NLog.i("[c][call] EVENT_FS_PROGRESS_CALL_NEGO");
                    }
                    break;
                    case EVENT_FS_PROGRESS_MEDIA_ACTIVATED:
                    {
                        // obj must be a non-null Boolean; only the audio flag is passed on, and
                        // video is always false.
                        boolean audioactivate = (Boolean)msg.obj;
                        DoMediaActivated(audioactivate, false);
                    }
                    break;
                    case EVENT_FS_PROGRESS_CALL_STATE_DISCONNECTED_CALLID: {
                        DoProgressConnectedToDisconnectedToFM(SoipErrorValue.NONE);
                    }
                    break;
                    case EVENT_FS_PROGRESS_CALL_STATE_1ST_AND_2ND_INCOMING: {
                    NLog.i("[call]EVENT_FS_PROGRESS_CALL_STATE_1ST_AND_2ND_INCOMING");
                }
                break;
                    case EVENT_SOIP_SERVICE_DEBUG:
                    if (mSOIPDebugEnable) {
                        String str = (String) msg.obj;
                        DoSOIPDebugSendToFM(str);
                    }
                    break;
                    case EVENT_DNS_QUERY_TEST: {
                        StartDnsQueryTest();
                    }
                    break;
                    // Hangs up the current call through FMCApplication when the audio network
                    // timeout message fires.
                    case MSG_AUDIO_NETWORK_TIMEOUT: {
                        NLog.i("[call]Hangup FMC_CALL_RTP");
                        FMCApplication.getInstance().Hangup();
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    };

    private Handler mHandler_SOIP = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                default:
                    break;
            }
        }
    };

    public static SOIPVOICEMEASURE_MODE GetSOIPVoiceMeasureMode() {
        return mSOIPVoiceMeasureMode;
    }

    /**
     * Builds "HH:MM:SS/pid/threadId/message/line", for example "09:05:30/1234/2/reg ok/815". Stack
     * element 2 is the caller of StaticLog. The oldest entry is dropped before adding once 100 are
     * stored, so the buffer never exceeds 100.
     */
    public void StaticLog(String str) {
        Date date = new Date(System.currentTimeMillis());
        String time = TimeFormat(date.getHours(), date.getMinutes(), date.getSeconds());
        int pID = android.os.Process.myPid();
        int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
        long threadID = Thread.currentThread().getId();
        String currentTraceLog = time + "/" + pID + "/" + threadID+"/" + str +"/" + lineNumber;

        if (mStringLogList.size() >= 100) {
            mStringLogList.remove(0);
        }

        mStringLogList.add(currentTraceLog);

        NLog.d("[c] StaticLog " + mStringLogList.size() + ": " + currentTraceLog);

        if (mSOIPDebugEnable) {
            Message msg = Message.obtain(mHandler, EVENT_SOIP_SERVICE_DEBUG, currentTraceLog);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Returns the static list itself, not a copy, so callers see later additions and can change
     * it.
     */
    public static ArrayList<String> getStaticLogList() {
        return mStringLogList;
    }

    /**
     * Zero-pads each part below 10: (9, 5, 30) gives "09:05:30", and values of 10 or more are used
     * as they are.
     */
    private static String TimeFormat(int hour, int min, int sec) {
        String strHour = ""+hour;
        String strMin = ""+min;
        String strSec = ""+sec;
        if( hour < 10) strHour = "0"+hour;
        if( min < 10) strMin = "0"+min;
        if( sec < 10) strSec = "0"+sec;
        return strHour + ":" + strMin + ":" + strSec;
    }

	/**
	 * Null until some service instance has run getConfig.
	 */
	public static SwConfigureController ConfigController(){
		return mConfigController;
	}



    /**
     * Sends the digit on mAudioChannel through the media engine; the call id appears only in log
     * lines. Nothing is sent while mCanSendDTMF is false, and c is passed on unchanged.
     */
    public void fsSendDTMF(CallId id, int c) {
        NLog.i("fsSendDTMF callId :" + id.getValue() +" DTMF:" + c + " mCanSendDTMF: " + mCanSendDTMF);
        boolean stat = false;

            if(mCanSendDTMF){
                NLog.i("send DTMF....");
                stat = NableMediaEngine_Audio.getSingleton().sendDTMF(getAudioChannel(), c);
            }

        if(stat) {
            NLog.i("fsSendDTMF callId :" + id.getValue() + "\n" + "DTMF:" + c);
        }
    }

    /**
     * Speakerphone is turned on only for Speaker. Handset and Headset force it off. Bluetooth
     * turns it off only when SCO is not already on, and otherwise leaves it. The media engine
     * setPath runs for every value, and its result is only logged.
     */
    public void fsSetAudioPath(int soundPath) {
        NLog.i("##### [call][mute][seq]fsSetAudioPath audioPath:" + soundPath);
        AudioManager audioManager = (AudioManager)FMCApplication.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (soundPath == NableMediaEngine_Audio.Path.Speaker) {
            audioManager.setSpeakerphoneOn(true);
        } else if (soundPath == NableMediaEngine_Audio.Path.Handset) {
            audioManager.setSpeakerphoneOn(false);
        } else if (soundPath == NableMediaEngine_Audio.Path.Headset) {
            audioManager.setSpeakerphoneOn(false);
        } else if (soundPath == NableMediaEngine_Audio.Path.Bluetooth) {
            if(audioManager.isBluetoothScoOn() == false) {
                audioManager.setSpeakerphoneOn(false);
            }
        }

        if (NableMediaEngine_Audio.getSingleton().setPath(soundPath) == true)
            NLog.i("##### setPath result True");
        else
            NLog.i("##### setPath result False");
    }
    
    public static void SetTimer(int interval) {
        Handler handler = new Handler();  
        handler.postDelayed(mRunnable, interval); 
        
    }
    
    /**
     * Tells every client about a VCC alarm; no state changes here.
     */
    public void VccAlarm() {
        NLog.d("VccAlarm");
        synchronized (mFMCCallbacks) {
            final int N = mFMCCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mFMCCallbacks.getBroadcastItem(i).iFmProcessVccAlarm();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mFMCCallbacks.finishBroadcast();
        }
    }
    
    /**
     * The state rides as obj of a Message with what 1050 under key "VccCheck".
     */
    public void DoVccCheckerStateToFM(FMCService.VCC_CHECKER_STATE VccCheck) {
        NLog.d("DoVccCheckerStateToFM");

        Message msg = Message.obtain(null, 1050, VccCheck);
        Bundle bundle = new Bundle();
        bundle.putParcelable("VccCheck", msg);

        synchronized (mFMCCallbacks) {
            final int N = mFMCCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mFMCCallbacks.getBroadcastItem(i).iFmVccCheckerState(bundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mFMCCallbacks.finishBroadcast();
        }
    }

    public int fsGetImsState() {

        int state = -1;
        NLog.d("fsGetImsState state:" + state);

        return state;
    }

    public int fsGetRegiState() {

        int state = -1;
        NLog.d("fsGetRegiState state:" + state);

        return state;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    ////[WorkAround]
    /////////////////////////////////////////////////////////////////////////////////////////////
    private String ip_p_cscf = "203.0.113.10";
    private String ip_s_cscf = "203.0.113.11";
    private String ip_p_sbc = "203.0.113.20";
    private String ip_s_sbc = "203.0.113.21";

    /**
     * Spins on the calling thread for up to 300 ms. The first pass starts the DNS probe, and later
     * passes stop early once mDnsQuery turns true. If the probe succeeded, host is resolved and
     * the last returned address is kept; if that still leaves the loopback default, or the probe
     * did not succeed in time, host is matched against four known names and their fixed address
     * fields. An unmatched host returns the loopback default.
     */
    public String fsGetDomainIP(final String host)
    {
        String ip = "127.0.0.1" ;
        // Reset first so a result left from an earlier probe cannot end the wait straight away.
        setDnsQueryResult(false);
        long startTime = System.currentTimeMillis();
        long timestamp = startTime;
        NLog.i("fsGetDomainIP Start : startTime " + startTime +"ms");

        while(timestamp < (startTime + 300)){
            if(startTime == timestamp){
                StartDnsQueryTest();
            } else if(mDnsQuery){
                break;
            }

            timestamp = System.currentTimeMillis();
        }

        if(getDnsQueryState()) {
            NLog.i("fsGetDomainIP : QueryState Ok : currentTime :" + System.currentTimeMillis() +"ms");

            try {

                InetAddress[] ia = InetAddress.getAllByName(host);

                // Every address is logged, but only the last one returned stays in ip.
                for (InetAddress a : ia) {

                    ip = a.getHostAddress() ;
                    String hostname = a.getHostName() ;
                    NLog.d("fsGetDomainIP Host name: " + hostname + ", IP Address:" + ip);

                }

            } catch (UnknownHostException e) {
                NLog.i("fsGetDomainIP error:" + e.toString() );
            }

            if(ip.equals("127.0.0.1")) {
                if(host.equals("cscf1.fmc.example") || host.equals(ip_p_cscf)){
                    ip = ip_p_cscf;
                }
                else if(host.equals("cscf2.fmc.example") || host.equals(ip_s_cscf)){
                    ip = ip_s_cscf;
                }
                else if(host.equals("sbc1.fmc.example") || host.equals(ip_p_sbc)) {
                    ip = ip_p_sbc;
                }
                else if(host.equals("sbc2.fmc.example") || host.equals(ip_s_sbc)) {
                    ip = ip_s_sbc;
                }
                else{
                    NLog.d("fsGetDomainIP Host name: host:"+host+"   error" );
                }
            }
        } else {
            long currentTime = System.currentTimeMillis();
            NLog.i("fsGetDomainIP : QueryState false : currentTime :" + currentTime +"ms");
            NLog.d("fsGetDomainIP Host name: host:"+host );

            if(host.equals("cscf1.fmc.example") || host.equals(ip_p_cscf)){
                ip = ip_p_cscf;
            }
            else if(host.equals("cscf2.fmc.example") || host.equals(ip_s_cscf)){
                ip = ip_s_cscf;
            }
            else if(host.equals("sbc1.fmc.example") || host.equals(ip_p_sbc)) {
                ip = ip_p_sbc;
            }
            else if(host.equals("sbc2.fmc.example") || host.equals(ip_s_sbc)) {
                ip = ip_s_sbc;
            }
            else{
                NLog.d("fsGetDomainIP Host name: host:"+host+ "error" );
            }
        }

        return ip;
    }

    public static boolean getDnsQueryState()
    {
        NLog.d("getDnsQueryState : mDnsQuery : "+mDnsQuery );
        return mDnsQuery;
    }

    public static void setDnsQueryResult(boolean _status)
    {
        NLog.d("setDnsQueryResult : mDnsQuery : "+mDnsQuery + "   Result:  "+_status );
        mDnsQuery = _status;
    }

    /**
     * Posts to mHandler, so the probe thread is started from the main thread. Nothing waits here;
     * the result lands later in mDnsQuery.
     */
    public void StartDnsQueryState()
    {
        NLog.d("StartDnsQueryState");
        Message dnsmsg = mHandler.obtainMessage(EVENT_DNS_QUERY_TEST, 0, 0, null );
        mHandler.sendMessage(dnsmsg);
    }

    /**
     * A name lookup blocks, so the probe runs on its own thread.
     */
    public void StartDnsQueryTest() {

        Thread DnsQueryTest = new Thread()
        {
            @Override
            public void run()
            {
                QueryDnsState();
            }
        };

        DnsQueryTest.start();
    }

    /**
     * Reports true when the fixed probe host resolves to at least one address. An
     * UnknownHostException leaves it false, and the result is always written through
     * setDnsQueryResult.
     */
    public void QueryDnsState()
    {
        boolean status = false;
        NLog.d("QueryDnsState");

        try {

            InetAddress[] ia = InetAddress.getAllByName("cscf1.fmc.example");

            int Querycount = 0 ;
            for (InetAddress a : ia) {
                String ip = a.getHostAddress() ;
                String hostname = a.getHostName() ;
                NLog.d("QueryDnsState - Host name: " + hostname + ", IP Address:" + ip + "Querycount" + Querycount);
                Querycount++;
                status= true;
            }

        } catch (UnknownHostException e) {
            NLog.i("QueryDnsState error:" + e.toString() );
        }

            setDnsQueryResult(status);
    }
    /////////////////////////////////////////////////////////////////////////////////////////////
    ////[WorkAround] Vcc
    /////////////////////////////////////////////////////////////////////////////////////////////

    public void fsVccCheckAvailable(String RequestUri) {
    }


    /**
     * Stores a VCC state only while a network is connected; otherwise mVccMember keeps its
     * previous value.
     */
    public void fsVccCheckAvailable(){

        if(ConnectivityReceiver.getSingleton().isNetworkConnected()) {
            int state = fsVccGetState();
            NLog.d("fsVccCheckAvailable() VccGetState():" + state);
            SetVCCMember(state);
        }
    }

    public int fsVccGetState() {
        return 0;
    }

    public void setCodec()
    {
        NLog.d("[c] setcodec");
        SettingResolver resolver = SettingResolver.getInstance();

        String strAudioCodecList = resolver.GetHiddenVoipCodecPriority();
        String[] strAudioCodecArray = strAudioCodecList.split(",");

        if(strAudioCodecArray.length == 0)
            return;
    }

    public void setInitAudio() {
        NLog.d("[c] setInitAudio:");

        SettingResolver resolver = SettingResolver.getInstance();
        int istrue = resolver.GetHiddenIsFirstSet();
    }

    public void setAudio()
    {
        NLog.d("[c] setaudio:");


    }

    /**
     * Switches the audio mode to MODE_IN_COMMUNICATION once call audio is active. videoActivated
     * is only logged, and audioManagerOff returns the mode to MODE_NORMAL.
     */
    private void DoMediaActivated(boolean audioActivated, boolean videoActivated)
    {
        NLog.d("[c][mute][seq] DoMediaActivited start audio : " + audioActivated + "video : " + videoActivated);

        if(audioActivated) {
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    /**
     * A confirmed hold sets HOLDED; a failed hold-on falls back to NONE.
     */
    private void onCallStateHoldOn(){
        CallHoldManager.getSingleton().setHoldState(CallHoldManager.CallHoldState.HOLDED);
    }

    private void OnCallStateHoldOnFail(){
        CallHoldManager.getSingleton().setHoldState(CallHoldManager.CallHoldState.NONE);
    }

    /**
     * A confirmed resume sets NONE; a failed resume keeps HOLDED.
     */
    private void OnCallStateHoldOff() {
        NLog.d("OnCallStateHoldOff");
        CallHoldManager.getSingleton().setHoldState(CallHoldManager.CallHoldState.NONE);
    }

    private void OnCallStateHoldOffFail() {

        CallHoldManager.getSingleton().setHoldState(CallHoldManager.CallHoldState.HOLDED);
    }
    
    public void setDTMFType_NegInfo(int dtmf){

    }

    /**
     * Same broadcast as DoSOIPErrorSendToFM, but it never clears the registration flags.
     */
    private void DoVoipErrorSendToFM(FMCService.SoipErrorValue error) {
        NLog.d("[c] DoVoipErrorSendToFM: " + error);

        Message msg = Message.obtain(null, 1020, error);
        Bundle bundle = new Bundle();
        bundle.putParcelable("error", msg);

        synchronized (mFMCCallbacks) {
            final int N = mFMCCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mFMCCallbacks.getBroadcastItem(i).iFmSOIPErrorSend(bundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mFMCCallbacks.finishBroadcast();
        }

        switch(error) {
            default:
            {
                NLog.d("[c][call] ERROR");
            }
            break;
        }
    }

    /**
     * The code goes out as a plain int under "error" via putInt, unlike the other error paths,
     * which wrap a Message.
     */
    private void DoTapsErrorSendToFM(int error) {
        NLog.d("[c] DoTapsErrorSendToFM: " + error);

        Bundle bundle = new Bundle();
        bundle.putInt("error", error);

        synchronized (mFMCCallbacks) {
            final int N = mFMCCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mFMCCallbacks.getBroadcastItem(i).iFmTapsErrorSend(bundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mFMCCallbacks.finishBroadcast();
        }

    }
    
    /**
     * Applies the codec setting, then runs the first-time audio setup only when
     * GetHiddenIsFirstSet returns 0.
     */
    void CreateMedia(){

        NLog.d("[call][mute]CreateMedia()");

        setCodec();
        
        SettingResolver resolver = SettingResolver.getInstance();
        
        int istrue = resolver.GetHiddenIsFirstSet();
        
        if(istrue == 0)
            setInitAudio();
    }


    /**
     * Logs the hidden registration settings; the password is shown only as "****" or "(empty)".
     */
    public static void  SetConfigforRegister_Engineer_Mode(){
        SettingResolver resolver = SettingResolver.getInstance();
        
        String publicuri = resolver.GetHiddenPublicURI();
        String privateuri = resolver.GetHiddenPrivateURI();
        String password = resolver.GetHiddenPassword();
        String useragent = resolver.GetHiddenUserAgent();
        String registeruri = resolver.GetHiddenRegisterUri();
        String cscf_address = resolver.GetHiddenCscfAddr();
        String cscf_address_port = resolver.GetHiddenCscfAddrPort();
        String expire_time = resolver.GetHiddenRegistrationExpireTime();
        String invitesession_expire = resolver.GetHiddenInviteSessionExpireTime();
        
        NLog.d("Engineer_Mode publicuri: "+publicuri);
        NLog.d("Engineer_Mode privateuri: "+privateuri);
        NLog.d("Engineer_Mode password: "+(password != null && password.length() > 0 ? "****" : "(empty)"));
        NLog.d("Engineer_Mode useragent: "+useragent);
        NLog.d("Engineer_Mode registeruri: "+registeruri);
        NLog.d("Engineer_Mode cscf_address: "+cscf_address);
        NLog.d("Engineer_Mode cscf_address_port: "+cscf_address_port);
        NLog.d("Engineer_Mode expire_time: "+expire_time);
        NLog.d("Engineer_Mode invitesession_expire: "+invitesession_expire);
    }
    
    /**
     * Copies registration values from the XML config into the hidden settings, unless
     * GetHiddenEnableSetting returns 1, in which case they are left untouched. Example: domain
     * "sip:dom" and public ID "100" give "sip:100@dom". Domain "dom" gives the same public URI,
     * and the register URI becomes "sip:dom".
     */
    public static void LoadConfigforRegister_Engineer_Mode(Context mContext){
        SettingResolver resolver = SettingResolver.getInstance();
        
        if(resolver.GetHiddenEnableSetting() == 1)
            return ;
        
        String publicuri;
        String privateuri;
        String password;
        String useragent;

        String cscf_address;
        String cscf_address_port;

        
        String expire_time;
        String invitesession_expire;
        
        // A fresh controller for this call, independent of the static mConfigController.
        SwConfigureController mConfigControll = new SwConfigureController(mContext);
        
        ConfigData mConfigXml = mConfigControll.getXMLData();
        
        NLog.d("[c] LoadConfigforRegister_Engineer_Mode GetUserPublicID(): "+mConfigControll.GetUserPublicID());
        NLog.d("[c] LoadConfigforRegister_Engineer_Mode GetUserPrivateID(): "+mConfigControll.GetUserPrivateID());
        NLog.d("[c] LoadConfigforRegister_Engineer_Mode GetUserPasswd(): ****");
        NLog.d("[c] LoadConfigforRegister_Engineer_Mode GetUserAgent(): "+mConfigControll.GetUserAgent());
        NLog.d("[c] LoadConfigforRegister_Engineer_Mode IMS_CONFIG_USER_DOMAIN: "+mConfigXml.IMS_CONFIG_USER_DOMAIN);
        NLog.d("[c] LoadConfigforRegister_Engineer_Mode IMS_CONFIG_CSCF_IP: "+ mConfigXml.IMS_CONFIG_CSCF_IP);
        NLog.d("[c] LoadConfigforRegister_Engineer_Mode IMS_CONFIG_CSCF_PORT: "+ mConfigXml.IMS_CONFIG_CSCF_PORT);
        NLog.d("[c] LoadConfigforRegister_Engineer_Mode IMS_CONFIG_REGI_EXPIRE_TIME: "+mConfigXml.IMS_CONFIG_REGI_EXPIRE_TIME);
        NLog.d("[c] LoadConfigforRegister_Engineer_Mode IMS_CONFIG_SESSION_EXPIRE_TIME: "+mConfigXml.IMS_CONFIG_SESSION_EXPIRE_TIME);
        
        if (mConfigXml.IMS_CONFIG_USER_DOMAIN.startsWith("sip:")) {
            publicuri = mConfigXml.IMS_CONFIG_USER_DOMAIN.substring(4);
        } else {
            publicuri = mConfigXml.IMS_CONFIG_USER_DOMAIN;
            mConfigXml.IMS_CONFIG_USER_DOMAIN = "sip:" + mConfigXml.IMS_CONFIG_USER_DOMAIN;
        }
       
        publicuri = "sip:" + mConfigControll.GetUserPublicID() + "@" + publicuri;
        
        privateuri = mConfigControll.GetUserPrivateID();
        password = mConfigControll.GetUserPasswd();
        useragent = mConfigControll.GetUserAgent();
        
        cscf_address = mConfigXml.IMS_CONFIG_CSCF_IP;
        cscf_address_port = mConfigXml.IMS_CONFIG_CSCF_PORT;
       
        expire_time = mConfigXml.IMS_CONFIG_REGI_EXPIRE_TIME;
        invitesession_expire = mConfigXml.IMS_CONFIG_SESSION_EXPIRE_TIME;
        
        resolver.SetHiddenPublicURI(publicuri);
        resolver.SetHiddenPrivateURI(privateuri);
        resolver.SetHiddenPassword(password);
        resolver.SetHiddenUserAgent(useragent);
        resolver.SetHiddenRegisterUri(mConfigXml.IMS_CONFIG_USER_DOMAIN);
        resolver.SetHiddenCscfAddr(cscf_address);
        resolver.SetHiddenCscfAddrPort(cscf_address_port);
        resolver.SetHiddenRegistrationExpireTime(expire_time);
        resolver.SetHiddenInviteSessionExpireTime(invitesession_expire);
    }

    public static void
    SetCodec_Engineer_Mode(String codeclist)
    {
        String[] strAudioCodecArray = codeclist.split(",");
       
        if(strAudioCodecArray.length == 0)
            return;
    }
      
    public void fsSetAudioRecordPath(String path, String basename, int maxtime, boolean isRecord) {
    }
    
    boolean bRecording = false;
    public boolean isAudioRecord() {
        return bRecording;
    }
    
    /**
     * The handle is the hashCode of the shared Voip object, so it returns the same value for that
     * object's lifetime and passes it to Add_FMCSession on every call. mVoip must already be set
     * by fsSOIP_IMSInit, or this throws NullPointerException.
     */
    public int createVoipHandle() {

        NLog.d("createVoipHandle");
        int hvoip = 0;

        hvoip = mVoip.hashCode();

        mFMCSessionMgr.Add_FMCSession(hvoip);
        mhvoip = hvoip;

        return hvoip;
    }

    public int gethvoip()
    {
        return mhvoip;
    }
    
    public void sethvoip(int hvoip)
    {
        mhvoip = hvoip;
    }

    public void StopAudio(){
        NLog.i("[call][mute][seq] StopAudio");
    }

    /**
     * Returns the audio mode to MODE_NORMAL, undoing DoMediaActivated; audioManagerRestart
     * switches it back.
     */
    public void audioManagerOff() {
        NLog.i("dev - audioManagerOff MODE_NORMAL");
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
    }
    public void audioManagerRestart() {
        NLog.i("dev - audioManagerRestart MODE_IN_COMMUNICATION");
        if (mAudioManager != null) {
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    private ToneGenerator mToneGenerator;
    /**
     * 1 while a ringback tone is playing, 0 otherwise; start and stop both key off it.
     */
    private int mCurrentRingbackToneState = 0;
    private Timer mRingToneTimer = null;
    /**
     * Only stops a playing tone when the call is CONNECTING or ACTIVE. With isDelayStart it
     * re-enters after a delay. Otherwise it starts a tone if none is playing, so repeated calls
     * never stack tones.
     */
    void startRingBackTone(boolean isDelayStart) {
        NLog.i("startRingBackTone");
        if (GetHomeFMCCallState() == FmcCallState.CONNECTING || GetHomeFMCCallState() == FmcCallState.ACTIVE) {
            if (mCurrentRingbackToneState == 1) {
                stopRingBackTone();
            }
        } else if (isDelayStart) {
            // A timer thread calls back with isDelayStart false after 1500 ms, and the call state
            // is checked again then, so a call that connected meanwhile gets no tone. Each delayed
            // start creates a new Timer because a cancelled Timer cannot schedule again.
            mRingToneTimer = new Timer();
            mRingToneTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    startRingBackTone(false);
                }
            }, 1500);
        } else {
            if (mCurrentRingbackToneState == 0) {
                // The ToneGenerator constructor can throw RuntimeException when audio resources
                // are unavailable. The state then stays 0, so a later call can try again.
                try {
                    mToneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, TONE_RELATIVE_VOLUME_HIPRI);
                } catch (RuntimeException e) {
                    NLog.i("InCallRingbackTonePlayer: Exception caught while creating ToneGenerator: " + e);
                    mToneGenerator = null;
                }
                if (mToneGenerator != null) {
                    mToneGenerator.startTone(ToneGenerator.TONE_CDMA_NETWORK_USA_RINGBACK);
                    mCurrentRingbackToneState = 1;
                }
            }
        }
    }

    /**
     * Cancels any pending delayed start, stops and releases the generator if it is playing, and
     * always resets the state to 0. It can be called when nothing is playing.
     */
    public void stopRingBackTone() {
        if (mRingToneTimer != null) {
            mRingToneTimer.cancel();
        }

        if (mCurrentRingbackToneState == 1) {
            if (mToneGenerator != null) {
                NLog.d("stopRingBackTone real");
                mToneGenerator.stopTone();
                mToneGenerator.release();
                mToneGenerator = null;
            }
        }
        mCurrentRingbackToneState = 0;
    }

    /**
     * Creates the Sounds folder under external storage with a single-level mkdir, then records
     * mAudioChannel to that folder plus filename. format is passed unchanged to the media engine,
     * whose result is returned.
     */
    public static boolean startRecord(String filename, int format) {
        String RECODER_PAHT = Environment.getExternalStorageDirectory() + "/Sounds/";

        File file = new File(RECODER_PAHT);
        if(file.exists() == false) {
            file.mkdir();
        }
        RECODER_PAHT += filename;
        boolean bResult = NableMediaEngine_Audio.getSingleton().startRecord(mAudioChannel, RECODER_PAHT, format);
        NLog.i("startRecord : " + RECODER_PAHT + " Result : " + bResult +", channel: "+mAudioChannel);
        return bResult;
    }

    /**
     * Stops recording on the current mAudioChannel; the engine result is only logged.
     */
    public static void stopRecord() {
        boolean bResult = NableMediaEngine_Audio.getSingleton().stopRecord(mAudioChannel);
        NLog.i("stopRecord : " + bResult);
    }
}
