/*
 * Acts as the process-wide hub of the FMC calling client: at startup it starts or binds the FMC
 * service, fetches the phone object, registers receivers, a settings observer and a telephony
 * listener, and creates wake locks and a Wi-Fi lock. Service events arrive as messages on
 * mHandler, which updates the tracked registration state, the status notification and whichever
 * screen handlers are registered here, so a screen only hears about events while its handler is
 * set. Around calls it manages screen wake state, the proximity-driven lock screen, headset and
 * media-button keys, status bar disabling and VCC hand-over to a cellular call. It also writes
 * rejected and missed calls to the call log, looks up names and ids in the organisation directory
 * and parses the caller's user part from SIP headers. onCreate must run before most methods, since
 * phone, the wake locks, mSensorManager and the setting resolver are set there.
 */
package com.britedor.nxerfmc.ui;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.britedor.ims.Ims;
import com.britedor.ims.voip.Voip;
import com.britedor.nme.NableMediaEngine_Audio;
import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.contacts.ContactsMain;
import com.britedor.nxerfmc.network.FMCHttpClient;
import com.britedor.nxerfmc.network.NetworkUtil;
import com.britedor.nxerfmc.network.ORGNetDBAdapter;
import com.britedor.nxerfmc.service.FMCManager;
import com.britedor.nxerfmc.service.FMCService;
import com.britedor.nxerfmc.setting.SettingProvider;
import com.britedor.nxerfmc.setting.SettingResolver;
import com.britedor.nxerfmc.telephony.CallBlindTransferManager;
import com.britedor.nxerfmc.telephony.CallHoldManager;
import com.britedor.nxerfmc.telephony.FMCCallBase;
import com.britedor.nxerfmc.telephony.PhoneDefault;
import com.britedor.nxerfmc.ui.activity.DialtactsActivity;
import com.britedor.nxerfmc.ui.activity.GlobalPopupActivity;
import com.britedor.nxerfmc.ui.activity.InCallActivity;
import com.britedor.nxerfmc.ui.activity.KeypadActivity;
import com.britedor.nxerfmc.ui.activity.LockScreenActivity;
import com.britedor.nxerfmc.ui.activity.OutgoingCallBroadcasterActivity;
import com.britedor.nxerfmc.util.ExPreference;
import com.britedor.nxerfmc.util.FMCModelInfo;
import com.britedor.nxerfmc.util.ModelInfo;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.ui.msg.MsgNotification;
import com.skt.fmc.framework.FMCAudioManager;
import com.skt.fmc.framework.FMCStatusBarManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance exists per process; the constructor stores it in sMe so static code can reach it
 * through getInstance, and most fields below stay null until onCreate has run.
 */
public class FMCApplication extends Application {
	/**
	 * Selects which check isFMCallEnabled applies; the constant FMC_CLIENT_EMULATOR_MODE picks one
	 * of these values.
	 */
	public enum FMC_EXECUTE_MODE
	{
		EXE_MODE_TEST,
		EXE_MODE_NORMAL,
	};

	/**
	 * Registration progress kept in mFMC_Network_State; setFMCNetworkState moves between these
	 * values and refreshes the service notification on each real change.
	 */
	public enum FMC_Network_State
	{
		FMC_NETWORK_DISCONNECTED,
		FMC_NETWORK_CONNECTED,
		FMC_NETWORK_DEREGISTRATED,
		FMC_NETWORK_REGISTRATING,
		FMC_NETWORK_REGISTRATED,
	}

	/**
	 * Fixed to test mode, so isFMCallEnabled takes the branch that does not require the cellular
	 * network to be in service.
	 */
	public final static FMC_EXECUTE_MODE FMC_CLIENT_EMULATOR_MODE = FMC_EXECUTE_MODE.EXE_MODE_TEST;
	/**
	 * Shared list of the user's own id, extension, phone number and cell number; getMyNumbers
	 * refills it after registration and the deregistration branch of mHandler empties it.
	 */
	public static ArrayList<String> mMyNumbers = new ArrayList<String>();
        /**
         * Audio path identifiers handed to the media engine, for example through fmSetAudioPath
         * when onCreate finds a call already off-hook.
         */
        public final static int TI_SOUND_PATH_RECIEVER = NableMediaEngine_Audio.Path.Handset;
        public final static int TI_SOUND_PATH_SPEAKER = NableMediaEngine_Audio.Path.Speaker;
        public final static int TI_SOUND_PATH_EARPHONE = NableMediaEngine_Audio.Path.Headset;
        public final static int TI_SOUND_PATH_BLUETOOTH = NableMediaEngine_Audio.Path.Bluetooth;
	private static final String FMC_CONTACTS_ACTION_CALLS_VIEW ="com.britedor.nxerfmc.android.intent.action.VIEW";
	public static final String PHONE_APP_PACKAGE = "com.android.phone";
    public static final String PHONE_CALL_ACTIVITY_CLASS = "com.android.phone.OutgoingCallBroadcaster";
    /**
     * Starts disconnected; only setFMCNetworkState writes it and getFMCNetworkState reads it.
     */
    private FMC_Network_State mFMC_Network_State = FMC_Network_State.FMC_NETWORK_DISCONNECTED ;
	/**
	 * Set by the in-call screen through setIsForegroundInCallScreen; while true,
	 * onFMCEventSoipError opens no global error popup.
	 */
	private boolean mIsForegroundInCallScreen = false;
	public InCallActivity mInCallScreen;
	/**
	 * Flag the in-call screen reads back through getRestoreMuteOnInCallResume; onCreate resets it
	 * to false.
	 */
	private boolean mShouldRestoreMuteOnInCallResume;
	public static ContactsMain mContacts;
	
    private final static String LOG_TAG = "FMCApplication";
    private Handler mDialtactsHandler;
    public static long g_nLastCallTimeForFingerScan = 0;
	public boolean mIsHeadsetPlugged;
    

    /**
     * Last state seen by updatePhoneState, which acts only when a new state differs from it.
     */
    PhoneDefault.State mLastPhoneState = PhoneDefault.State.IDLE;

    /**
     * The singleton application instance.
     */
    private static FMCApplication sMe;

    public FMCHttpClient mHttpClient;
    
    /**
     * Built in onCreate from phone and ringer; the broadcast receiver forwards low-battery
     * broadcasts to it.
     */
    public CallNotifierHandler notifier;
    
	private static SensorManager mSensorManager;
	/**
	 * Current wake level; requestWakeState compares against it and does nothing when the requested
	 * level is already in force.
	 */
	private WakeState mWakeState = WakeState.SLEEP;
	private ScreenTimeoutDuration mScreenTimeoutDuration = ScreenTimeoutDuration.DEFAULT;
	/**
	 * Message codes for mHandler; the other codes it handles come from FMCManager.
	 */
	private static final int EVENT_WIRED_HEADSET_PLUG = 7;
	private static final int EVENT_UPDATE_INCALL_NOTIFICATION = 9;
	private static final int EVENT_FMCCALL_ACCEPT = 10;
	public static boolean USE_ACS_MODE = true;
	/**
	 * Starts true, but the constructor sets it to false, so push handling such as creating
	 * mHttpClient in onCreate runs only if other code sets it back to true before those checks.
	 */
	public static boolean PUSH_ENABLE_MODE = true;
	public static final String PUSH_GW_SERVICE_ID = "60000";
	public static final String PUSH_GW_APP_ID ="YOUR_PUSH_SENDER_ID";
	public static final String PUSH_GW_REGI_MSG_ID="UPDATE_DEVICE_INFO_INFRA";
	public static final String PUSH_GW_INVITE_MSG_ID="PUSH_NOTI";
	public static final String PUSH_GW_PUSH_TYPE="GCM";
	public static final int PUSHGW_UPDATE_RESULT_SUCCESS =0;
	public static final int PUSHGW_UPDATE_RESULT_FAIL = 1;
	public static final int PUSHGW_UPDATE_RESULT_404 =2;
	public static int PUSHGW_TOKEN_UPLOAD_STATE =0;
	
	/**
	 * Written by the proximity listener while ringing: true while the sensor reads 0 or below
	 * (covered), false otherwise, for other classes to read.
	 */
	public static boolean closeSensorStatusForRining = false;
	public static int mSSRetryCount = 0;
	/**
	 * While true, the deregistration toast and finish message in mHandler are suppressed. The
	 * registered branch of mHandler clears it only when push mode is off.
	 */
	public static boolean DEREGIBYAPP = false;
	/**
	 * Set by VccHandOver once a hand-over starts; while true, turning the screen off does not hang
	 * up the call.
	 */
	public static boolean mIsVccHandOver = false;
	/**
	 * Static, so the in-call layout is inflated into InCallActivity.cacheView only on the first
	 * onCreate in the process.
	 */
	private static boolean isFirstInit = true ;
	public static boolean isLauncher = false;
	public static boolean APP_MODE = false;

	private float mCurrentProximityValue;

	public boolean bShowWarningPopup = false;

	/**
	 * An application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed for
	 * startActivity; the other flags keep the lock screen out of recents and skip the launch
	 * animation.
	 */
	public void viewLockScreenWhenStartCall(){
		Intent intent = new Intent();
		intent.setClass(this, LockScreenActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
				| Intent.FLAG_ACTIVITY_NO_USER_ACTION
				| Intent.FLAG_ACTIVITY_NO_ANIMATION
				);
		startActivity(intent);
	}

	public boolean isShowWarningPopup() {
		return bShowWarningPopup;
	}

	public void setShowWarningPopup(boolean bShowWarning) {
		bShowWarningPopup = bShowWarning;
	}

	/**
	 * Hangs up through FMCUtility with this object's phone, so it needs onCreate to have set
	 * phone.
	 */
	public void Hangup(){
		FMCUtility.hangup(phone);
	}



	/**
	 * Shows a toast for a rejected call and logs it as type 4. With both a caller-info name A and
	 * a contact name B the toast reads number, line break, A(B); with only A it reads A(number);
	 * with only B it reads B(incomingNum); otherwise just incomingNum. Each text ends with the
	 * call_add_alert string.
	 */
	public void addCalllogForRejectCall(final String incomingNum) {

		String telephone_String  = "";
		final  CallerInfo callinfo= CallerInfo.getCallerInfo(this, incomingNum);

		String name = FMCUtility.getNameFromNumber(incomingNum);
		String logNumberTemp = "";
		if(callinfo != null && callinfo.phoneNumber != null){
			// Hyphens are stripped, so a stored number 12-345-6789 is logged as 123456789; a
			// number that becomes empty falls back to the raw incoming number.
			logNumberTemp = callinfo.phoneNumber.replaceAll("-", "");
			if(TextUtils.isEmpty(logNumberTemp)){
				logNumberTemp = incomingNum;
			}
		}
		if(callinfo != null && callinfo.name != null && callinfo.name.length() > 0 && name != null && name.length() > 0){
			telephone_String = logNumberTemp+"\n" + callinfo.name +"("+name +")"+" "+getInstance().getApplicationContext().getString(R.string.call_add_alert).toString();
		}else if(callinfo != null && callinfo.name != null && callinfo.name.length() > 0){
			if(callinfo.name != null && !TextUtils.isEmpty(logNumberTemp)){
				telephone_String = callinfo.name +"("+logNumberTemp+")" +" "+getInstance().getApplicationContext().getString(R.string.call_add_alert).toString();
			}else if(callinfo.name != null){
				telephone_String = callinfo.name +" "+getInstance().getApplicationContext().getString(R.string.call_add_alert).toString();
			}
			else{
				telephone_String = logNumberTemp +" "+getInstance().getApplicationContext().getString(R.string.call_add_alert).toString();
			}
		}else if(name != null && name.length() > 0){
			telephone_String = name +"("+incomingNum+")" +" "+getInstance().getApplicationContext().getString(R.string.call_add_alert).toString();
		}else{
			telephone_String = incomingNum+" "+getInstance().getApplicationContext().getString(R.string.call_add_alert);

		}

		final String logNumber = logNumberTemp;
		Toast toast = Toast.makeText(getInstance().getApplicationContext(), telephone_String, Toast.LENGTH_LONG);
		toast.show();
		// The call log insert runs on its own thread, so the caller returns right after the toast;
		// the final locals carry callinfo and the cleaned number into it.
		Thread t = new Thread() {
			@Override
			public void run() {
				// call type 4: rejected call
				UiCallLog.FMCUiCalls.addCall(callinfo, FMCApplication.this, logNumber,0,4, System.currentTimeMillis(), 0, 1);
				NLog.d("onDisconnect helper thread: Calls.addCall() done.");

			}
		};
		t.start();

	}
	/**
	 * Builds the toast text by the same rules as addCalllogForRejectCall, adds a one-second
	 * vibration, and logs the call as type 3.
	 */
	public void addCalllogForMissedCall(final String incomingNum) {

		String telephone_String  = "";
		final CallerInfo callinfo= CallerInfo.getCallerInfo(this, incomingNum);
		String name = FMCUtility.getNameFromNumber(incomingNum);
		String logNumberTemp = "";
		if(callinfo != null && callinfo.phoneNumber != null){
			logNumberTemp = callinfo.phoneNumber.replaceAll("-", "");
			if(TextUtils.isEmpty(logNumberTemp)){
				logNumberTemp = incomingNum;
			}
		}
		if(callinfo != null && callinfo.name != null && callinfo.name.length() > 0 && name != null && name.length() > 0){
			telephone_String = logNumberTemp+"\n" + callinfo.name +"("+name +")"+" "+getInstance().getApplicationContext().getString(R.string.call_add_alert).toString();
		}else if(callinfo != null && callinfo.name != null && callinfo.name.length() > 0){
			if(callinfo.name != null && !TextUtils.isEmpty(logNumberTemp)){
				telephone_String = callinfo.name +"("+logNumberTemp+")" +" "+getInstance().getApplicationContext().getString(R.string.call_add_alert).toString();
			}else if(callinfo.name != null){
				telephone_String = callinfo.name +" "+getInstance().getApplicationContext().getString(R.string.call_add_alert).toString();
			}
			else{
				telephone_String = logNumberTemp +" "+getInstance().getApplicationContext().getString(R.string.call_add_alert).toString();
			}
		}else if(name != null && name.length() > 0){
			telephone_String = name +"("+incomingNum+")" +" "+getInstance().getApplicationContext().getString(R.string.call_add_alert).toString();
		}else{
			telephone_String = incomingNum+" "+getInstance().getApplicationContext().getString(R.string.call_add_alert);

		}

		final String logNumber = logNumberTemp;
		Toast toast = Toast.makeText(getInstance().getApplicationContext(), telephone_String, Toast.LENGTH_LONG);
		toast.show();
		Vibrator v = (Vibrator)getInstance().getApplicationContext().getSystemService(VIBRATOR_SERVICE);
		v.vibrate(1000);

		Thread t = new Thread() {
			@Override
			public void run() {
				// call type 3: missed call
				UiCallLog.FMCUiCalls.addCall(callinfo, FMCApplication.this, logNumber,0,3, System.currentTimeMillis(), 0, 1);
				NLog.d("onDisconnect helper thread: Calls.addCall() done.");
			}
		};
		t.start();


	}

	/**
	 * Ends the active cellular call through TelecomManager, tells FMCManager about the incoming
	 * FMC call, then answers it from mHandler 300 ms later via EVENT_FMCCALL_ACCEPT.
	 */
	public void answer_SecondCall(){
		ITelephony mTelephony = ITelephony.Stub
				.asInterface(ServiceManager.getService(Context.TELEPHONY_SERVICE));
	 try {
			  // The cellular call is ended first. A SecurityException is only logged, and the FMC
			  // call is still accepted afterwards.
			  ((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).endCall(); 
			  } catch (SecurityException e) { 
				  NLog.e(e);
				  }
	 FMCManager.getSingleton().iFmIncomingCall();
		/* 
		 * send the message to Answer Call in handler 
		 */
		Message msg=mHandler.obtainMessage(EVENT_FMCCALL_ACCEPT);
		// Removing any pending accept first means repeated calls within the 300 ms window leave a
		// single answer queued; the message obtained just above is not yet queued, so it survives
		// the removal.
		mHandler.removeMessages(EVENT_FMCCALL_ACCEPT);
	 mHandler.sendMessageDelayed(msg, 300);
		 }

     /**
      * Storing this in sMe here rather than in onCreate lets getInstance return the object as soon
      * as the system constructs it. PUSH_ENABLE_MODE is switched off for the whole process.
      */
     public FMCApplication() {
         sMe = this;
    	 mIsFMCUpdateState = false;
         PUSH_ENABLE_MODE = false;
     }


	
	public void setRestoreMuteOnInCallResume (boolean mode)
	{
		mShouldRestoreMuteOnInCallResume = mode;
	}
	
	public boolean getRestoreMuteOnInCallResume ()
	{
		return mShouldRestoreMuteOnInCallResume;
	}
	
	
	public FMC_Network_State getFMCNetworkState()
	{
		return mFMC_Network_State;
	}
	
	/**
	 * Only a real change is logged and triggers a notification refresh with a null icon state, so
	 * repeated reports of the same state do nothing.
	 */
	private void setFMCNetworkState(FMC_Network_State state)
	{
		if( mFMC_Network_State != state)
		{
			NLog.i("setFMCNetworkState mFMC_Network_State:" + mFMC_Network_State + ", state:" + state);
			mFMC_Network_State = state;
			UiNotificationManager.getDefault().notifyFMCServiceNotification(null);
		}
	}

	/**
	 * Acts only when the enabled flag flips. On enabling, DIALOG_NETWORK_CHANGED goes to whichever
	 * single screen handler is registered. After either flip the tracked state becomes
	 * FMC_NETWORK_DISCONNECTED if IMS reports registered, else FMC_NETWORK_DEREGISTRATED.
	 */
	public void onFMCNetworkStateChanged(boolean isEnable)
	{
		if (mNetworkEnableState != isEnable) {
			mNetworkEnableState = isEnable;
			if (mNetworkEnableState) {
				// When both handlers are registered, nothing is sent. When only one is registered,
				// DIALOG_NETWORK_CHANGED goes to that one.
				if (mOutGoingCallBroadcasterHandler != null && mDialtactsHandler != null) {
					NLog.d("onFMCNetworkStateChanged - mNetworkEnableState = " + mNetworkEnableState);
					// With both handlers present only the VoIP setting is logged; no registration
					// is started from here.
					if (mSettingResolver.GetVoip() == 1) {
						NLog.d("onFMCNetworkStateChanged - mNetworkEnableState Start Reg");
					} else {
						NLog.d("onFMCNetworkStateChanged - mNetworkEnableState Ignore Reg");
					}
				} else if (mOutGoingCallBroadcasterHandler != null) {
					mOutGoingCallBroadcasterHandler.sendEmptyMessage(OutgoingCallBroadcasterActivity.DIALOG_NETWORK_CHANGED);
				} else if (mDialtactsHandler != null) {
					mDialtactsHandler.sendEmptyMessage(DialtactsActivity.DIALOG_NETWORK_CHANGED);
				}
			} else {
				NLog.d("onFMCNetworkStateChanged - mNetworkEnableState Stop Reg= " + mNetworkEnableState);
			}
			if (FMCService.isImsRegistered()) {
				setFMCNetworkState(FMC_Network_State.FMC_NETWORK_DISCONNECTED);
			} else {
				setFMCNetworkState(FMC_Network_State.FMC_NETWORK_DEREGISTRATED);
			}
		}
	}

	/**
	 * Maps a service error to UI. Nothing happens while the network is not enabled, and several
	 * types only change state or stop registration and return. Types that set Errmsg and visible
	 * break out to the popup check at the end.
	 */
	protected void onFMCEventSoipError(FMCService.SoipErrorValue errtype)
	{
		NLog.d("onFMCEventSoipError");
		if (!mNetworkEnableState) {
			NLog.d("onFMCEventSoipError FMC Service was not Enabled so popup was not displayed");
			return;
		}
		String Errmsg = "";
		boolean visible = false;
		Message msg;
		switch (errtype) {
		case IMS_ERROR_CONFIG:
		case IMS_ERROR_ETC:
		case IMS_ERROR_NETWORK:
		case IMS_ERROR_PORT_BIND:
		case ETC:
			return;
		// For SR403 and SR404 (which also marks the state deregistered), a registered outgoing
		// screen gets a progress-popup message; without it visible is set, but the final check
		// excludes both types, so no global popup appears in either case.
		case SR403:
			Errmsg = getString(R.string.error_sr404);
			if (mOutGoingCallBroadcasterHandler != null) {
				visible = false;
				// arg1 tells SR403 and SR404 apart for the receiving handler.
				msg = mOutGoingCallBroadcasterHandler.obtainMessage(OutgoingCallBroadcasterActivity.DIALOG_FMC_REGISTRATTON_ONGOING_PROGRESS_POPUP,
						OutgoingCallBroadcasterActivity.DIALOG_LAUNCHER_ERRORTYPE_SR403, 0);
				mOutGoingCallBroadcasterHandler.sendMessage(msg);
				break;
			}
			visible = true;
			break;
		case SR404:
			Errmsg = getString(R.string.error_sr404);
			setFMCNetworkState(FMC_Network_State.FMC_NETWORK_DEREGISTRATED);
			if (mOutGoingCallBroadcasterHandler != null) {
				visible = false;
				msg = mOutGoingCallBroadcasterHandler.obtainMessage(OutgoingCallBroadcasterActivity.DIALOG_FMC_REGISTRATTON_ONGOING_PROGRESS_POPUP,
						OutgoingCallBroadcasterActivity.DIALOG_LAUNCHER_ERRORTYPE_SR404, 0);
				mOutGoingCallBroadcasterHandler.sendMessage(msg);
				break;
			}
			visible = true;
			break;
		case SR500:
			getString(R.string.error_sr500);
			setFMCNetworkState(FMC_Network_State.FMC_NETWORK_DEREGISTRATED);
			return;
		// Registration is stopped only when no home FMC call is active, so an ongoing call keeps
		// its registration.
		case REGI_STATE_AUTO_REGISTER:
			if (FMCService.GetHomeFMCCallState() != FMCService.FmcCallState.ACTIVE) {
				setFMCNetworkState(FMC_Network_State.FMC_NETWORK_DEREGISTRATED);
				FMCManager.getSingleton().fmSOIP_IMSRegiStop();
			}
			return;
		case REGI_FAIL_DUAL_REGISTER:
		case MANUAL_REGISTER:
			setFMCNetworkState(FMC_Network_State.FMC_NETWORK_DEREGISTRATED);
			FMCManager.getSingleton().fmSOIP_IMSRegiStop();
			return;
		case REGI_PING_TIMEOUT_SETPING_FALSE:
			setFMCNetworkState(FMC_Network_State.FMC_NETWORK_DEREGISTRATED);
			FMCManager.getSingleton().fmSOIP_IMSRegiStop();
			NLog.d("onFMCDisplayErrorMessage - REGI_PING_TIMEOUT_SETPING_FALSE");
			return;
		case VOIP_PING_TIMEOUT_REGSTOP:
			NLog.d("onFMCDisplayErrorMessage - VOIP_PING_TIMEOUT_REGSTOP");
			break;
		// The outgoing call screen, when registered, shows its own popup; otherwise a global
		// session-ping popup opens only if no global popup is already showing.
		case SESSION_PING_REGSTART:
			if (mOutGoingCallBroadcasterHandler != null) {
				NLog.d("onFMCDisplayErrorMessage - SESSION_PING_REGSTART mOutGoingCallBroadcasterHandler != null");
				msg = mOutGoingCallBroadcasterHandler.obtainMessage(OutgoingCallBroadcasterActivity.DIALOG_SESSION_PING_REGSTART_POPUP, 0, 0);
				mOutGoingCallBroadcasterHandler.sendMessage(msg);
				return;
			}
			if (GlobalPopupActivity.getPopup() == null) {
				NLog.d("onFMCDisplayErrorMessage - SESSION_PING_REGSTART FMCUiGlobalPopupActivity.getPopup() == null");
				GlobalPopupActivity.CreateSessionPingPopUp(this, R.string.fmc_popup_msg_title,
						R.string.error_session_ping, "" + errtype);
			}
			return;
		case SESSION_PING_REGSTOP:
			if (mOutGoingCallBroadcasterHandler != null) {
				NLog.d("onFMCDisplayErrorMessage - SESSION_PING_REGSTOP mOutGoingCallBroadcasterHandler != null");
				msg = mOutGoingCallBroadcasterHandler.obtainMessage(OutgoingCallBroadcasterActivity.DIALOG_SESSION_PING_REGSTOP_POPUP, 0, 0);
				mOutGoingCallBroadcasterHandler.sendMessage(msg);
				return;
			}
			if (GlobalPopupActivity.getPopup() == null) {
				NLog.d("onFMCDisplayErrorMessage - SESSION_PING_REGSTOP FMCUiGlobalPopupActivity.getPopup() == null");
				GlobalPopupActivity.CreateSessionPingPopUp(this, R.string.fmc_popup_msg_title,
						R.string.error_session_ping, "" + errtype);
			}
			return;
		case ZRE_403:
			Errmsg = getString(R.string.error_zre403);
			visible = true;
			break;
		case ZRE_480:
			Errmsg = getString(R.string.error_zre403);
			visible = true;
			break;
		case ZRE_484:
			Errmsg = getString(R.string.error_zre484);
			visible = true;
			break;
		case ZRE_404:
			Errmsg = getString(R.string.error_zre404);
			visible = true;
			break;
		case ZRE_500:
			Errmsg = getString(R.string.error_zre500);
			visible = true;
			break;
		case ZRE_486:
			Errmsg = getString(R.string.error_zre486);
			// visible stays false here, so this type only reaches the log line below.
			visible = false;
			break;
		case ZRE_NETWORK_ERROR:
			Errmsg = getString(R.string.zre_network_error);
			visible = true;
			break;
		case ERROR_TAPS_USER_NOT_CERTIFIED:
			if (mDialtactsHandler != null) {
				// Pending dialtacts progress and failure messages are removed so they do not run
				// after the user has been reported as not certified.
				mDialtactsHandler.removeMessages(DialtactsActivity.DIALOG_WIFI_CONNECTING_PROGRESS_POPUP);
				mDialtactsHandler.removeMessages(DialtactsActivity.DIALOG_FMC_REGISTRATION_PROGRESS_POPUP);
				mDialtactsHandler.removeMessages(DialtactsActivity.DIALOG_FMC_REGISTRATED_FAILE);
			}
			Errmsg = getString(R.string.fmc_popup_msg_taps_user_not_certified);
			visible = true;
			break;
		default:
			String s = "Error Code : " + errtype;
			return;
		}
		NLog.d("onFMCDisplayErrorMessage Errmsg = " + errtype.toString());
		// A popup needs all of: visible set, in-call screen not in front, no outgoing handler
		// unless the error is TAPS not-certified, and a type other than SR403 or SR404. For
		// example ZRE_404 while the outgoing screen's handler is set shows nothing.
		if (visible && !mIsForegroundInCallScreen
				&& (mOutGoingCallBroadcasterHandler == null || errtype == FMCService.SoipErrorValue.ERROR_TAPS_USER_NOT_CERTIFIED)
				&& errtype != FMCService.SoipErrorValue.SR404 && errtype != FMCService.SoipErrorValue.SR403) {
			if (errtype == FMCService.SoipErrorValue.ERROR_TAPS_USER_NOT_CERTIFIED) {
				// Only the not-certified case uses the notice title and sets the warning flag read
				// through isShowWarningPopup.
				GlobalPopupActivity.CreateErrPopUp(this, R.string.notice, Errmsg, errtype.toString());
				setShowWarningPopup(true);
			} else {
				GlobalPopupActivity.CreateErrPopUp(this, R.string.fmc_popup_msg_title, Errmsg, errtype.toString());
			}
		}
	}

	public static final int MMI_INITIATE = 51;
	public static final int MMI_COMPLETE = 52;
	public static final int MMI_CANCEL = 53;

	/**
	 * Receives the broadcasts registered in onCreate: airplane mode changes, wired headset plug
	 * and low battery.
	 */
	private class PhoneAppBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			NLog.d("PhoneAppBroadcastReceiver");
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
				// enabled is true when the airplane setting reads 0, so radio power is switched on
				// when airplane mode is off and off when it is on.
				boolean enabled = Settings.System.getInt(getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 0) == 0;
				phone.setRadioPower(enabled);
			} else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
				NLog.d("mReceiver: ACTION_HEADSET_PLUG");
				NLog.d("    state: " + intent.getIntExtra("state", 0));
				NLog.d("    name: " + intent.getStringExtra("name"));
				// The plug state is stored before posting, so the handler's isHeadsetPlugged call
				// sees the new value.
				mIsHeadsetPlugged = (intent.getIntExtra("state", 0) == 1);
				// Audio path changes run later on mHandler, in order with the service events it
				// handles.
				mHandler.sendMessage(mHandler.obtainMessage(
						EVENT_WIRED_HEADSET_PLUG, Integer.valueOf(0)));
			} else if (action
					.equals(Intent.ACTION_BATTERY_LOW)) {
				NLog.d("mReceiver: ACTION_BATTERY_LOW");
				notifier.sendBatteryLow();
			}
		}
	}

	public static final int MSG_SEND_REGIID = 0;
	public static final int MSG_SEND_ACCOUNTINFO =1;
	public static final int MSG_SEND_INVITE=2;
	public static final int MSG_SEND_DOREGI=3;
	public static final int MSG_SHOW_TOAST_SUCESS=4;
	public static final int MSG_SHOW_TOAST_FAIL=5;
	public static final int MSG_SHOW_PUSH_MSG=6;
	private static final int EVENT_ACCOUNT_REGI_DONE = 11;
	
	/**
	 * Cached copies of settings that the observer compares against fresh reads to detect which
	 * ones changed.
	 */
	public int mFMCSetting_CallMethod;
	public int mFMCSetting_DTMFMode;
	public int mFMCSetting_VoipState;
	public int mFMCSetting_RSSI_Sound;
	public ToneGenerator mVccTonegenerator;
	public Handler mHttpClientHandler;

	/**
	 * Handler of the outgoing-call screen while it is registered, null otherwise. Many events
	 * choose their target by testing it, and displayCallScreen clears it.
	 */
	private Handler mOutGoingCallBroadcasterHandler;
	
	/**
	 * The full lock turns the screen on when acquired; the partial lock only keeps the CPU
	 * running. Both use ON_AFTER_RELEASE, and requestWakeState keeps at most one of them held.
	 */
	private PowerManager.WakeLock mWakeLock;
	private PowerManager.WakeLock mPartialWakeLock;
	private PowerManager.WakeLock mProximityWakeLock;
	private MediaPlayer mPlayer;
	private Vibrator mVccVibrator;
    private static final int TONE_RELATIVE_VOLUME = 80;
	private static final int VCC_BEEP_LENGTH = 1000;
	private static final long VCC_VIBRATE_LENGTH = 500;

	/**
	 * Nesting count for disableStatusBar and reenableStatusBar, guarded by synchronized(this).
	 */
	private int mStatusBarDisableCount;
	private FMCStatusBarManager mStatusBarManager;
	private final BroadcastReceiver mReceiver = new PhoneAppBroadcastReceiver();
	private final BroadcastReceiver mMediaButtonReceiver = new MediaButtonBroadcastReceiver();
    private KeyguardManager mKeyguardManager;
	public SettingResolver mSettingResolver = null;
	public PhoneDefault phone;
	public RingtoneManager ringer;
	/**
	 * Set only by onFMCNetworkStateChanged; gates error popups and isFMCallEnabled.
	 */
	private boolean mNetworkEnableState = false;
	/**
	 * Updated by mOemPhoneStateListener; is3GServiceInState compares it with STATE_IN_SERVICE.
	 */
	private int m3GPhoneServiceState = ServiceState.STATE_OUT_OF_SERVICE;
	private int mLogViewConfig =0;
	/**
	 * Created in onCreate; acquireCallWifiLock and releaseCallWifiLock return false while it is
	 * null.
	 */
	private WifiManager.WifiLock mInCallStateWifiLock;

	public static final long LIB_MEDIA_PROPERTY_HEADSET_VALUE = 100;
	public static final long LIB_MEDIA_PROPERTY_NORMAL_VALUE = 130;

	FMCModelInfo fmcModelInfo = null;
	
	private Handler mFMCKeypadHandler;
	private Handler mSettingHandler;
	public  Activity mSettingJoinActivity = null;
	public  Activity mSettingJoinRegiActivity = null;
	public  Activity mSettingServiceActivity = null;
	
	/**
	 * Created while the application object is constructed, so the observer's onChange runs on that
	 * thread's looper.
	 */
	Handler mObserverHandler = new Handler();
	ContentObserver mSettingProviderObserver =
        new ContentObserver(mObserverHandler) {

            @Override
            public void onChange(boolean selfChange) {
            	super.onChange(selfChange);
            	NLog.d("mSettingProviderObserver - onChange");
            	
            	// Throws instead of returning, so a change notice arriving before the resolver is
            	// set fails loudly.
            	if (mSettingResolver == null) {
            		NLog.d("mSettingProviderObserver - onChange - mSettingResolver == null");
            		throw new NullPointerException("mSettingResolver is NULL !!:at UiPhoneApplication::mSettingProviderObserver::onChange");
            	}
            	
            	// Each setting is compared with its cached value so the engine is only told about
            	// settings that changed; the log-view setting is refreshed on every notice.
            	if (mFMCSetting_CallMethod != mSettingResolver.GetCallMethod()) {
            		NLog.d("mSettingProviderObserver - onChange - CallMethod");
            		mFMCSetting_CallMethod = mSettingResolver.GetCallMethod();
            	}

            	if (mFMCSetting_DTMFMode != mSettingResolver.GetDTMF()) {
					NLog.d("mSettingProviderObserver - onChange - DTMFInbandMode");
					mFMCSetting_DTMFMode = mSettingResolver.GetDTMF();
					// 0: in-band DTMF
					if(mFMCSetting_DTMFMode == 0)
					{
						FMCManager.getSingleton().fmSetDtmfInbandMode(true);
						
					}else
					{
						FMCManager.getSingleton().fmSetDtmfInbandMode(false);
					}
				}
            	NLog.d("[log] change mSettingResolver.getLogViewSave();");
            	mLogViewConfig = mSettingResolver.getLogViewSave();
            }
    };
	
	  /**
	   * Receives messages posted by this class and the events the service sends after
	   * FMCPhoneAppRegisterCallback in onCreate; for service events msg.obj carries the enum
	   * value.
	   */
	  Handler mHandler =  new Handler() {
       	 
        	 @Override
        	 public void handleMessage(Message msg) {
					switch (msg.what) {

					case EVENT_WIRED_HEADSET_PLUG:
					{
						// During a call with the call screen not in front, unplugging restores the
						// saved speaker mode and plugging in calls turnOnSpeaker with false; when
						// idle the speaker mode is reset. Proximity handling follows in every
						// state.
						PhoneDefault.State phoneState = phone.getState();
						if (phoneState == PhoneDefault.State.OFFHOOK) {
							if (!isShowingCallScreen()) {
								if (!isHeadsetPlugged()) {
									FMCUtility.restoreSpeakerMode(getApplicationContext());
								} else {
									FMCUtility.turnOnSpeaker(getApplicationContext(), false, false);
								}
							}
						} else if (phoneState == PhoneDefault.State.IDLE) {
							FMCUtility.initSpeakerMode();
						}
						updateProximitySensorMode(phoneState);
						break;
					}

					case EVENT_ACCOUNT_REGI_DONE:
						NLog.d("handleMessage EVENT_ACCOUNT_REGI_DONE");
						if (mOutGoingCallBroadcasterHandler != null) {
							mOutGoingCallBroadcasterHandler.sendEmptyMessage(OutgoingCallBroadcasterActivity.DIALOG_REGISTER_ACCOUNT_REGI_DONE);	
						}else
						{
							NLog.d("handleMessage - mOutGoingCallBroadcasterHandler == null");
						}
						break;

					case EVENT_FMCCALL_ACCEPT:
						FMCUtility.answerCall(phone);
						break;

					case EVENT_UPDATE_INCALL_NOTIFICATION:
						UiNotificationManager.getDefault().updateInCallNotification();
						break;

					case FMCManager.EVENT_SOIP_NEWINFO:
						NLog.d("handleMessage - EVENT_SOIP_NEWINFO");
						// The settings screen, when registered, is told that service info changed
						// before the state is examined.
						if (mSettingHandler != null) {
							mSettingHandler.sendEmptyMessage(3);
						}

						FMCService.SOIPINFO_VALUE state = (FMCService.SOIPINFO_VALUE) msg.obj;
						
						switch (state) {
						case REGI_STATE_REGISTERED:
							// Push mode off only clears DEREGIBYAPP; push mode on notifies the
							// outgoing screen if present. The user's numbers are reloaded in every
							// case.
							if (!PUSH_ENABLE_MODE) {
								DEREGIBYAPP = false;
							} else if (mOutGoingCallBroadcasterHandler != null) {
								mOutGoingCallBroadcasterHandler.sendEmptyMessage(OutgoingCallBroadcasterActivity.DIALOG_FMC_REGISTRATED);
							} else
							{
								NLog.d("handleMessage - mOutGoingCallBroadcasterHandler == null");
							}
							getMyNumbers();
							break;
						case REGI_STATE_DEREGISTERED:
							// The "service disabled" toast and DIALOG_FMC_OUTGOING_FINISH appear only
							// in push mode and only when the app did not request the deregistration
							// itself.
							if (PUSH_ENABLE_MODE && !DEREGIBYAPP) {
								Toast.makeText(
										getBaseContext(),
										getBaseContext().getString(
												R.string.fmc_popup_msg_service_call_disabled),
										Toast.LENGTH_SHORT).show();
								if (mOutGoingCallBroadcasterHandler != null) {
									mOutGoingCallBroadcasterHandler
											.sendEmptyMessage(OutgoingCallBroadcasterActivity.DIALOG_FMC_OUTGOING_FINISH);
								}
							}
							UiNotificationManager
									.getDefault()
									.notifyFMCServiceNotification(
											UiNotificationManager.FmcIconState.FMC_ICON_NONE);
							// Own numbers are dropped on deregistration and reloaded by
							// getMyNumbers on the next registration.
							if(mMyNumbers!=null){
								mMyNumbers.clear();
							}
							break;
						default:
							NLog.e("Check here aldkmalweifj");
							break;
						}
						break;
	
					case FMCManager.EVENT_SOIP_ERROR:
						NLog.d("handleMessage - EVENT_SOIP_ERROR");
						onFMCEventSoipError( (FMCService.SoipErrorValue)msg.obj);
						break;
					// Clears the status icon and starts IMS again.
					case FMCManager.EVENT_SCENARIO_REGI4XX_FAIL_2:
						NLog.d("handleMessage - EVENT_SCENARIO_REGI4XX_FAIL_2");
						UiNotificationManager
						.getDefault()
						.notifyFMCServiceNotification(
								UiNotificationManager.FmcIconState.FMC_ICON_NONE);
						IMSStart();
						break;
	
					// Cancels any delayed IMS start before stopping IMS and registration, so a
					// pending start cannot bring it back.
					case FMCManager.EVENT_SCENARIO_REGI4XX_FAIL_4:
						NLog.d("handleMessage - EVENT_SCENARIO_REGI4XX_FAIL_4");
						FMCManager.getSingleton().setDelayedIMSStart(false, 0);
						FMCManager.getSingleton().fmSOIP_ImsStopAndRegiStop();
						UiNotificationManager
								.getDefault()
								.notifyFMCServiceNotification(
										UiNotificationManager.FmcIconState.FMC_ICON_NONE);
						break;
	
					// Clears the status icon and restarts registration through
					// fmSOIP_IMSRegiStart(true).
					case FMCManager.EVENT_SCENARIO_REGI5XX_FAIL:
						NLog.d("handleMessage - EVENT_SCENARIO_REGI5XX_FAIL");
						UiNotificationManager
								.getDefault()
								.notifyFMCServiceNotification(
										UiNotificationManager.FmcIconState.FMC_ICON_NONE);
						FMCManager.getSingleton().fmSOIP_IMSRegiStart(true);
						break;
					case FMCManager.EVENT_VCC_CHECKER_STATE:
						FMCService.VCC_CHECKER_STATE vccState = (FMCService.VCC_CHECKER_STATE) msg.obj;
						NLog.d("handleMessage - EVENT_VCC_CHECKER_STATE : VCC_STATE : "+vccState );
						if (mOutGoingCallBroadcasterHandler != null) {
							NLog.d("handleMessage - EVENT_VCC_CHECKER_STATE mOutGoingCallBroadcasterHandler is not null");
							mOutGoingCallBroadcasterHandler.sendEmptyMessage(OutgoingCallBroadcasterActivity.DONE_VCC_MEMBER_CHECK);
						}else {
							NLog.d("handleMessage - EVENT_VCC_CHECKER_STATE mOutGoingCallBroadcasterHandler is null");
						}
						break;

					case FMCManager.EVENT_SOIP_INFO:
						NLog.d("handleMessage - EVENT_SOIP_INFO");
						FMCService.SOIPINFO_VALUE state1 = (FMCService.SOIPINFO_VALUE)msg.obj;
						onFMCEventSoipInfo(state1);
						break;
				}
			}
         };

	/**
	 * Turns registration progress reports into tracked state and screen messages; IMS start and
	 * stop reports and ping-timeout-true change nothing.
	 */
	public void onFMCEventSoipInfo(FMCService.SOIPINFO_VALUE state)
	{
		NLog.i("onFMCEventSoipInfo " + state);
		switch (state) {
		case IMS_STATE_STARTING:
		case IMS_STATE_STARTED:
		case IMS_STATE_STOPPED:
		case REGI_PING_TIMEOUT_SETPING_TRUE:
			break;
		case REGI_STATE_REGISTERING:
			setFMCNetworkState(FMC_Network_State.FMC_NETWORK_REGISTRATING);
			break;

		case REGI_STATE_REGISTERED:
			// onFMCNetworkStateChanged runs first and may set an interim state; setFMCNetworkState
			// then replaces it with REGISTRATED, and each change refreshes the notification.
			onFMCNetworkStateChanged(true);
			setFMCNetworkState(FMC_Network_State.FMC_NETWORK_REGISTRATED);
			// On REGISTERED, both registered UI handlers receive DIALOG_FMC_REGISTRATED. On
			// DEREGISTERED, only the dialtacts handler receives DIALOG_FMC_DEREGISTRATED.
			if (state==FMCService.SOIPINFO_VALUE.REGI_STATE_REGISTERED && mOutGoingCallBroadcasterHandler!=null) {
				mOutGoingCallBroadcasterHandler.sendEmptyMessage(OutgoingCallBroadcasterActivity.DIALOG_FMC_REGISTRATED);
			}
			if (state==FMCService.SOIPINFO_VALUE.REGI_STATE_REGISTERED && mDialtactsHandler!=null) {
				mDialtactsHandler.sendEmptyMessage(DialtactsActivity.DIALOG_FMC_REGISTRATED);
			}
			
			break;
		case REGI_STATE_DEREGISTERED:
			onFMCNetworkStateChanged(false);
			setFMCNetworkState(FMC_Network_State.FMC_NETWORK_DEREGISTRATED);
			if (state==FMCService.SOIPINFO_VALUE.REGI_STATE_DEREGISTERED && mDialtactsHandler!=null) 
			{
				mDialtactsHandler.sendEmptyMessage(DialtactsActivity.DIALOG_FMC_DEREGISTRATED);
			}
			
			break;
		case UNKNOWN_INFO:
			NLog.e("UNKNOWN_INFO");
			break;
		default:
			NLog.e("Check here lasiejfilasejf");
			break;
		}
	}
	
	 /**
	  * Runs once per process start. The service is started only when not yet bound, and the phone
	  * setup block runs only while phone is null.
	  */
	 @Override
	 public void onCreate(){
	        super.onCreate();
	        NLog.logcatToFile(getApplicationContext());
	        NLog.d("onCreate()...");

	      // make a connection with the remote service
	      if(FMCManager.getSingleton().isServiceBinded() == false){
	    	  FMCManager.getSingleton().startFMCService();
	      }
	      
	      // Cache the basic info about the device the app is running on
	      ModelInfo.setModelInfo();
	      fmcModelInfo = new FMCModelInfo(getApplicationContext());
	     
	      mContacts = new ContactsMain(this);
	      
	      WifiManager mgr = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
	      // A full-mode Wi-Fi lock is created once here and only taken or dropped by
	      // acquireCallWifiLock and releaseCallWifiLock.
	      mInCallStateWifiLock = mgr.createWifiLock( WifiManager.WIFI_MODE_FULL, "com.britedor.nxerfmc.ui.fmccall_wifilock");
	      
	        mOutGoingCallBroadcasterHandler = null;

            // Get access to the resolver used in the app.
            ContentResolver resolver = getContentResolver();
            // Cache instance of accessor for easy access to application's settings.
            if( mSettingResolver == null)
            	mSettingResolver = SettingResolver.getInstance();
            // Order matters: the callback handler is registered before the phone is fetched,
            // ringer needs phone, and notifier needs both phone and ringer.
            if (phone == null) {
            	FMCManager.getSingleton().FMCPhoneAppRegisterCallback(mHandler);
            	phone = FMCManager.getSingleton().getFMCPhone();

				UiNotificationManager.init(this);

                // Content observers
                resolver.registerContentObserver( SettingProvider.CONTENT_URI,  
                		true, mSettingProviderObserver);
                // Tone player...
                ringer = new RingtoneManager(phone);

                TelephonyManager telephonymanager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                telephonymanager.listen(mOemPhoneStateListener,
                		PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_SERVICE_STATE);

                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
               
                mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                		| PowerManager.ACQUIRE_CAUSES_WAKEUP| PowerManager.ON_AFTER_RELEASE
                		, LOG_TAG);
                mPartialWakeLock = pm.newWakeLock( 
                		PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, LOG_TAG);
        		
                mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    			// Screen on and off broadcasts drive the power-button hang-up and the popup that
    			// follows it.
    			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    			filter.addAction(Intent.ACTION_SCREEN_ON);
    			registerReceiver(mScreenOffReceiver, filter);

                mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

                mStatusBarManager = FMCStatusBarManager.CreateStatusBarServce(this);

                notifier = new CallNotifierHandler(this, phone, ringer);

                phone.registerForMmiComplete(mHandler, MMI_COMPLETE, null);

                // Initialize the telecomm handler
                FMCUtility.initializeConnectionHandler(phone);

                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
                intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
                registerReceiver(mReceiver, intentFilter);
                
                IntentFilter mediaButtonIntentFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
                // Priority 1001 makes this receiver get the ordered media button broadcast ahead
                // of lower-priority receivers, so abortBroadcast can keep a handled key from them.
                mediaButtonIntentFilter.setPriority(999 + 2);
                registerReceiver(mMediaButtonReceiver, mediaButtonIntentFilter);

                // Reset the audio state to match the current phone state.
                switch (phone.getState()) {
		            case IDLE:
		            	NLog.d("Resetting audio state/mode: IDLE");
		            	FMCUtility.setAudioControlState(0);
		            	break;
		            case RINGING:
		            	NLog.d("Resetting audio state/mode: RINGING");
		            	FMCUtility.setAudioControlState(1);
		            	FMCUtility.setAudioMode(this, 1);
		            	break;
		            case OFFHOOK:
		            	NLog.d("Resetting audio state/mode: OFFHOOK");
		            	FMCUtility.setAudioControlState(2);
		            	FMCUtility.setAudioMode(this, 2);
		            	FMCManager.getSingleton().fmSetAudioPath(TI_SOUND_PATH_RECIEVER);
		            	break;
		            default:
		            	break;
                }
        	}

            // Force a refresh of the SIM contacts data.
            try {
            	resolver.getType(Uri.parse("content://icc/adn"));
			} catch (Exception e) {
				NLog.e(e);
			}

            mShouldRestoreMuteOnInCallResume = false;

            if (isFirstInit)
            {
            			NLog.d("InCallScreen first init cacheView set!! ");
            			isFirstInit = false;
            			InCallActivity.cacheView = ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                						inflate(R.layout.incall_screen, null, false);
            }

            // mHttpClient stays null unless push mode is on at this point.
            if(PUSH_ENABLE_MODE)
            {
            	mHttpClient = new FMCHttpClient(this);
            }
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        // Proximity handling is refreshed with the current phone state before the superclass call.
        updateProximitySensorMode(phone.getState());
		super.onConfigurationChanged(newConfig);
	}

         /**
          * Returns the singleton instance of the application.
          */
	public static FMCApplication getInstance() {
             return sMe;
    }

	RingtoneManager getRinger() {
            return ringer;
    }
	/**
	 * Registers mPrixmitSensor with every proximity sensor the manager lists, at the UI rate; any
	 * exception, including one from mSensorManager being null before onCreate, is logged and
	 * swallowed.
	 */
	public void RegisterProximitySensor()
	{
		try {
			List<Sensor> prox_sensor = mSensorManager
			.getSensorList(Sensor.TYPE_PROXIMITY);
			
			if( prox_sensor != null && prox_sensor.size() > 0)
			{
				for( int i = 0;i < prox_sensor.size(); i++)
				{
					Sensor sensor = prox_sensor.get( i );
					
					NLog.d("RegisterProximitySensor");
					NLog.d("Sensor Name   = " + sensor.getName() +
						", Sensor Vendor = " + sensor.getVendor());
					mSensorManager.registerListener(mPrixmitSensor, 
								sensor, 
								SensorManager.SENSOR_DELAY_UI);
				}
			}
		} catch (Exception e) {
			NLog.e(e);
		}
	}
	
	/**
	 * Removes the listener from all sensors it was registered with; errors are only logged.
	 */
	public void UnRegisterProximitySensor()
	{
		try {
			NLog.d("UnRegisterProximitySensor");
			mSensorManager.unregisterListener(mPrixmitSensor);
		} catch (Exception e) {
			NLog.e(e);
		}
	}

	/**
	 * Opens the app's own contacts screen on its call log tab through the custom view action.
	 */
	public static Intent createCallLogIntent() {
            Intent intent = new Intent(FMC_CONTACTS_ACTION_CALLS_VIEW, null);
            // tab index 1: call log
            intent.putExtra("intent_key_tab_index", 1);
            intent.setType("vnd.android.cursor.dir/calls");
            intent.putExtra("ischecked", true);
            return intent;
    }
	/**
	 * Targets InCallActivity by class name in this package; NEW_TASK is needed because it is
	 * started from the application context.
	 */
	public static Intent createInCallIntent() {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.setClassName("com.britedor.nxerfmc", getCallScreenClassName());
            return intent;
    }

	/**
	 * Same intent with an extra telling the call screen whether to open its dialpad.
	 */
	public static Intent createInCallIntent(boolean showDialpad) {
            Intent intent = createInCallIntent();
            intent.putExtra("intent_key_show_dialpad", showDialpad);
            return intent;
    }
	private static String getCallScreenClassName() {
	    return InCallActivity.class.getName();
	}

	/**
	 * Clearing the outgoing handler first means later events stop going to the outgoing screen
	 * once the call screen is requested.
	 */
	private void displayCallScreen() {
		NLog.d("[lockscreen][seq] displayCallScreen()...");
		mOutGoingCallBroadcasterHandler = null;
		startActivity(createInCallIntent());
		Profiler.callScreenRequested();
	}

	/**
	 * Opens the call screen and returns true when a call is ringing or off-hook; returns false
	 * when idle.
	 */
	boolean handleInCallOrRinging() {
		boolean inCall = false;
		if (phone.getState() != PhoneDefault.State.IDLE) {
			NLog.d("handleInCallOrRinging: show call screen");
			displayCallScreen();
			inCall = true;
		}

		return inCall;
	}

	/**
	 * Registered by the in-call activity; the in-call queries below rely on it and fall back to
	 * defaults while it is null.
	 */
	public void setInCallScreenInstance(InCallActivity inCallScreen) {
		mInCallScreen = inCallScreen;
	}
	/**
	 * False when no in-call activity is registered; otherwise the activity decides whether it is
	 * in front.
	 */
	public boolean isShowingCallScreen() {
			    if (mInCallScreen == null)
			    	return false;
				return mInCallScreen.isForegroundActivity();
	}

	/**
	 * Finishes the registered in-call activity if any; the reference itself stays until
	 * setInCallScreenInstance changes it.
	 */
	public void dismissCallScreen() {
		if (mInCallScreen != null) {
			mInCallScreen.finish();
			}
	}
    /**
     * Reference counted: only the first of nested calls disables expansion, and only the matching
     * last reenableStatusBar enables it again. Two disables followed by one re-enable leave it
     * disabled at count 1.
     */
    public void disableStatusBar() {
            NLog.d("disable status bar");
            synchronized (this) {
            	mStatusBarDisableCount++;
            	if (mStatusBarDisableCount == 1) {
            		NLog.d("StatusBarManager.DISABLE_EXPAND");
                    mStatusBarManager.disable(1);
            	} 
            }
    }
    public void reenableStatusBar() {
            NLog.d("re-enable status bar");
            synchronized (this) {
            	// Extra re-enables at zero are ignored, so the count cannot go negative.
            	if (mStatusBarDisableCount > 0) {
            	    mStatusBarDisableCount--;
            	if (mStatusBarDisableCount == 0) {
            		NLog.d("StatusBarManager.DISABLE_NONE");
                	try {
                		mStatusBarManager.disable(0);
                	} catch (Exception e) {
                		NLog.e(e);
                	}
            	} 
            	} else {
            		NLog.d("mStatusBarDisableCount is already zero");
            	}
            }
    }
	/**
	 * The stored duration changes only when it differs and proximity mode is off; nothing else is
	 * applied here.
	 */
	public void setScreenTimeout(ScreenTimeoutDuration duration) {
            NLog.d("setScreenTimeout(" + duration + ")...");
            if ((duration != mScreenTimeoutDuration) && !proximitySensorModeEnabled())
            {
            	mScreenTimeoutDuration = duration;
            }
    }
	/**
	 * Switches between SLEEP, PARTIAL and FULL. The new lock is acquired before the other is
	 * released, so going from PARTIAL to FULL leaves no moment with neither held; SLEEP releases
	 * whichever is held. Requesting the current level does nothing.
	 */
	public void requestWakeState(WakeState ws) {
            NLog.d("requestWakeState(" + ws + ")...");
		NLog.d("=== 0001510 WakeState :" + ws);
            synchronized (this) {
                if (mWakeState != ws) {
                	switch (ws) {
                	case PARTIAL:
                		mPartialWakeLock.acquire();
                		NLog.d("mPartialWakeLock.acquire()");
                		if (mWakeLock.isHeld()) {
                			mWakeLock.release();
                                	NLog.d("mWakeLock.release()");
                		}
                		break;
                	case FULL:
                		mWakeLock.acquire();
                		NLog.d("mWakeLock.acquire()");
                		if (mPartialWakeLock.isHeld()) {
                			mPartialWakeLock.release();
                                	NLog.d("mPartialWakeLock.release()");
                		}
                		break;
                	default:
                		if (mWakeLock.isHeld()) {
                			mWakeLock.release();
                                	NLog.d("mWakeLock.release()");
                		}
                		if (mPartialWakeLock.isHeld()) {
                			mPartialWakeLock.release();
                                	NLog.d("mPartialWakeLock.release()");
                		}
                		break;
                	}
                	mWakeState = ws;
                }
           }
    }
	/**
	 * Pokes user activity only in SLEEP, since a held full wake lock already keeps the screen on.
	 */
	public void wakeUpScreen() {
		synchronized (this) {
			if (mWakeState == WakeState.SLEEP) {
				NLog.d("pulse screen lock");
				PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
				try {
                    pm.userActivity(SystemClock.uptimeMillis(), false);
                } catch (Exception e) {
                    NLog.e(e);
                }
			}
    	}
    }

	/**
	 * Chooses timeout and wake level from the call. Call screen shown with speaker off gives
	 * MEDIUM, or DEFAULT when the dialer is open; any other case gives DEFAULT.
	 */
	public void updateWakeState() {
        PhoneDefault.State state = phone.getState();
        boolean isShowingCallScreen = isShowingCallScreen();
        boolean isDialerOpened = false;
        if (mInCallScreen != null &&
            (mInCallScreen.isDialerOpened())) {
            isDialerOpened = true;
        }
        boolean isActuallySpeakerInUse = (state==PhoneDefault.State.OFFHOOK) && FMCUtility.isSpeakerOn(this);

        NLog.d("updateWakeState: callscreen " + isShowingCallScreen + ", dialer " + isDialerOpened + ", speaker " + isActuallySpeakerInUse + "...");
        if (isShowingCallScreen && !isActuallySpeakerInUse) {
            if (isDialerOpened) {
                setScreenTimeout(ScreenTimeoutDuration.DEFAULT);
            } else {
                setScreenTimeout(ScreenTimeoutDuration.MEDIUM);
            }
        } else {
            setScreenTimeout(ScreenTimeoutDuration.DEFAULT);
        }

        boolean isRinging = (state == PhoneDefault.State.RINGING);
        boolean isDialing = (phone.getForegroundCall()  . getState() == FMCCallBase.State.DIALING);
        boolean showingDisconnectedConnection =
            FMCUtility.hasDisconnectedConnections(phone) && isShowingCallScreen;
        // The screen is kept on while ringing, dialing, or showing a disconnected connection on
        // the call screen; an answered call with no disconnected connection drops to SLEEP, which
        // releases both locks.
        boolean keepScreenOn = isRinging || isDialing || showingDisconnectedConnection;
        NLog.d("updateWakeState: keepScreenOn = " + keepScreenOn +
                     " (isRinging " + isRinging + ", isDialing " + isDialing + ", showingDisc " + showingDisconnectedConnection + ")");
        // keepScreenOn == true means we'll hold a full wake lock:
        requestWakeState(keepScreenOn ? WakeState.FULL : WakeState.SLEEP);
    }

    public void preventScreenOn(boolean prevent) {
            NLog.d("- preventScreenOn(" + prevent + ")...");
    }
	public void setIgnoreTouchUserActivity(boolean ignore) {
            NLog.d("setIgnoreTouchUserActivity(" + ignore + ")...");
    }
	/**
	 * Unlike wakeUpScreen, this pokes user activity whatever the wake state.
	 */
	public void pokeUserActivity() {
		NLog.d("pokeUserActivity()...");
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		try {
            pm.userActivity(SystemClock.uptimeMillis(), false);
        } catch (Exception e) {
            NLog.e(e);
        }
	}

	public void setBeginningCall(boolean beginning) {
		updateProximitySensorMode(phone.getState());
    }

	public void updateProximitySensorMode(PhoneDefault.State state) {
    }

        /**
         * Runs only on a state change; the in-call screen is told whether the phone is now
         * off-hook so it can adjust its keyguard policy.
         */
        public void updatePhoneState(PhoneDefault.State state) {
            if (state != mLastPhoneState) {
                    mLastPhoneState = state;
                    updateProximitySensorMode(state);

                    if (mInCallScreen != null) {
                            mInCallScreen.updateKeyguardPolicy(state == PhoneDefault.State.OFFHOOK);
                    }
            }
    }
	public PhoneDefault.State getPhoneState() {
		NLog.d("getPhoneState:  "+phone.getState());
		return phone.getState();
	}
        /**
         * True only while a proximity wake lock object exists; setScreenTimeout ignores requests
         * while it does.
         */
        public boolean proximitySensorModeEnabled() {
            return (mProximityWakeLock != null);
        }

        public KeyguardManager getKeyguardManager() {
            return mKeyguardManager;
        }

        public boolean isHeadsetPlugged() {
            return mIsHeadsetPlugged;
        }

        /**
         * Both OTA queries return false when no in-call screen is registered.
         */
        public boolean isOtaCallInActiveState() {
        	boolean otaCallActive = false;
        	if (mInCallScreen != null) {
        		otaCallActive = mInCallScreen.isOtaCallInActiveState();
        	}
        	NLog.d("- isOtaCallInActiveState " + otaCallActive);
        	return otaCallActive;
        }

        public boolean isOtaCallInEndState() {
        	boolean otaCallEnded = false;
        	if (mInCallScreen != null) {
        		otaCallEnded = mInCallScreen.isOtaCallInEndState();
        	}
        	NLog.d("- isOtaCallInEndState " + otaCallEnded);
        	return otaCallEnded;
        }

        public void clearInCallScreenMode() {
            NLog.d("- clearInCallScreenMode ...");
            if (mInCallScreen != null) {
                    mInCallScreen.resetInCallScreenMode();
            }
        }


        public void updateInCallScreenTouchUi() {
        	NLog.d("- updateInCallScreenTouchUi ...");
            if (mInCallScreen != null) {
                    mInCallScreen.requestUpdateTouchUi();
            }
        }

        public SettingResolver getSettingResolver(){
			return mSettingResolver;
		
	}
        
        /**
         * Registration points for screen handlers: a screen sets its handler while it wants events
         * and removes it afterwards, and the sending code skips or falls back when a handler is
         * null.
         */
        public void setOutgoingCallBroadcastHandler(Handler handler)
        {
        	mOutGoingCallBroadcasterHandler = handler;
        }

        public void removeOutgoingCallBroadcastHandler()
        {
        	mOutGoingCallBroadcasterHandler = null;
        }

        public void setFMCKeypadHandler(Handler handler)
        {
        	mFMCKeypadHandler = handler;
        }

		public void setSettingHandler(Handler handler)
		{
			mSettingHandler = handler;
		}
		public void setHttpClientHandler(Handler handler) {
			mHttpClientHandler = handler;
		}

		/**
		 * Reports only whether a keypad handler is set, not the handler itself.
		 */
		public boolean getFMCKeypadHandler() {
			return (mFMCKeypadHandler != null);
		}

		public void removeFMCKeypadHandler() {
			mFMCKeypadHandler = null;
		}
	
	/**
	 * Both keypad requests are dropped silently when no keypad handler is set.
	 */
	public void retryDialing()
	{
		if (mFMCKeypadHandler != null) {
			mFMCKeypadHandler.sendEmptyMessage(KeypadActivity.MSG_ON_WIFI_REDIAL);
		}
		
	}

	public void clearDialPad()
	{
		if (mFMCKeypadHandler != null) {
			mFMCKeypadHandler.sendEmptyMessage(KeypadActivity.MSG_ON_DELETE_NUMBER);
		}
	}

	public void setDialtactsHandler(Handler handler)
    {
    	mDialtactsHandler = handler;
    }
    
        public Handler getDialtactsHandler()
        {
           return mDialtactsHandler;
    
       }
	    
        public void removeDialtactsHandler()
        {
            mDialtactsHandler = null;
    
        }
        
        public boolean getNetworkEnableState(){
        	NLog.d("[c] getNetworkEnableState() - " + mNetworkEnableState);
        	return  mNetworkEnableState;
        }
        
        /**
         * Requires a manager, the network enabled flag and IMS registration; normal mode also
         * needs the cellular network in service. Any other mode gives false.
         */
        public boolean isFMCallEnabled(){
        	if(FMC_CLIENT_EMULATOR_MODE == FMC_EXECUTE_MODE.EXE_MODE_NORMAL) //normal mode
	   		 	return  FMCManager.getSingleton() != null && mNetworkEnableState == true && FMCService.isImsRegistered() && is3GServiceInState();
		   	 else if(FMC_CLIENT_EMULATOR_MODE == FMC_EXECUTE_MODE.EXE_MODE_TEST) //test mode
			 return FMCManager.getSingleton() != null && mNetworkEnableState == true && FMCService.isImsRegistered();
		else
			return false;
		 
        }
        
        /**
         * Clears the message notification and stops IMS and registration before the full shutdown
         * in appTerminate.
         */
        public void appStop()
        {
        	MsgNotification.cancel(this);
        	FMCManager.getSingleton().fmSOIP_ImsStopAndRegiStop();
        	appTerminate();      
        }
		
		/**
		 * Removes notifications, stops the service, then brings DialtactsActivity to the top with
		 * the finish extra; CLEAR_TOP with SINGLE_TOP lets an existing instance receive the
		 * request instead of a new one starting.
		 */
		public void appTerminate()
        {
			UiNotificationManager.getDefault().removeAll();
			FMCManager.getSingleton().stopFMCService();

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("intent_key_finish_application",
					true);
			intent.setClass(this, DialtactsActivity.class);
			DialtactsActivity.startDialtactsActivity(this, intent);
		}
		public boolean doVoIPOnCheckRegiStart()
		{
			return false;
		}

	/**
	 * Counts the package as present only if the package manager returns a non-empty group id
	 * array; a missing package is logged and gives false.
	 */
	public static boolean isInstalledBizPkg(Context context) {
		PackageManager pm = context.getPackageManager();
		boolean rc = false;

		try {
			int gids[] = pm.getPackageGids("com.britedor.nxerfmc.biz");
			if (gids != null && gids.length != 0)
				rc = true;
		} catch (PackageManager.NameNotFoundException e) {
			NLog.e(e);
			rc = false;
		}

		return rc;
	}
	
	public int getSetting_VoipState()
	{
    	return  mFMCSetting_VoipState;
	}

	private boolean mIsFMCUpdateState = false;
	private boolean wifiRedial = false;
	public void setFMCAgetnUpdateMode(boolean isUpdate){
		mIsFMCUpdateState = isUpdate;
	}
	
	public boolean isFMCAgentUpdateMode(){
		return mIsFMCUpdateState;
	}

    /**
     * Uses the service state cached by mOemPhoneStateListener, which starts out of service until
     * the first callback.
     */
    public boolean is3GServiceInState()
    {
    	return m3GPhoneServiceState == ServiceState.STATE_IN_SERVICE;
    }

	public void setIsForegroundInCallScreen (boolean isForeground)
	{
		mIsForegroundInCallScreen = isForeground;
	}
	
	
	public enum ScreenTimeoutDuration {
		SHORT, MEDIUM, DEFAULT
	};

	public enum WakeState {
		SLEEP, PARTIAL, FULL
	};
	
	/**
	 * Handles headset hook and play/pause key downs. The first press goes to handleHeadsetHook and
	 * the broadcast is aborted when it is consumed; repeats are aborted only while a call exists,
	 * so a held key during a call reaches no other receiver.
	 */
	private class MediaButtonBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	NLog.d("MediaButtonBroadcastReceiver onReceive");
            KeyEvent event = (KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            NLog.d("MediaButtonBroadcastReceiver.onReceive()...  event = " + event);
            if ((event != null) && ((event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK)||(event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
                    && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            	if (event.getRepeatCount() == 0) {
            		NLog.d("MediaButtonBroadcastReceiver: HEADSETHOOK down!");

                    boolean consumed = FMCUtility.handleHeadsetHook(phone);
                    NLog.d("MediaButtonBroadcastReceiver handleHeadsetHook(): consumed = " + consumed);
                    
                    if (consumed) {
                    	if (isShowingCallScreen()) {
                    		updateInCallScreenTouchUi();
                    	}
                        // Stop the broadcast if we handled the key.
                        abortBroadcast();
                    }
                } else if (phone.getState() != PhoneDefault.State.IDLE) {
                    // Swallow repeated key events while a call exists.
                	 abortBroadcast();
                }
            }
        }
    };
    
    
    
    /**
     * A reading above 0 is treated as not covered and 0 or below as covered. It drives the lock
     * screen during an off-hook call, records the covered flag while ringing, and closes any lock
     * screen in other states.
     */
    private SensorEventListener mPrixmitSensor = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
	        	if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {			
					NLog.d("[seq] mPrixmitSensor Sensor Name   = " + event.sensor.getName() +
							", Vendor = " + event.sensor.getVendor());			
		        	float[] values = event.values;
					
					if( values != null && values.length > 0)
					{
						mCurrentProximityValue = values[ 0 ];
						PhoneDefault.State pstate = phone.getState();
						NLog.d("[seq] pstate="+ PhoneDefault.State.OFFHOOK + ", mCurrentProximityValue=" + mCurrentProximityValue);						
											
						if( pstate == PhoneDefault.State.OFFHOOK  )
						{
							if( mCurrentProximityValue > 0 ) // sensor not covered
							{
								// Uncovering during a call closes the lock screen and returns to
								// the call screen, except during a blind transfer; with no lock
								// screen the call screen is reopened only if it is already
								// showing.
								if(getLockScreenActivity()!=null)
								{
									NLog.d("[lockscreen][seq] lock screen false mCurrentProximityValue > 0");
									getLockScreenActivity().finish();
									setLockScreenActivity( null );

									if( CallBlindTransferManager.getSingleton().isBlindTransferOn() == false )//if Working BlindTransfer no need to start InCallScreen
									{
										displayCallScreen();
									}
								}
								else
								{
									if(  isShowingCallScreen() )
									{
										displayCallScreen();
									}
								}
							}
							else// sensor covered
							{
								// Because the last foreground activity must be InCallActivity,
								// covering the sensor while another screen is in front during a
								// call opens nothing.
								boolean isSpeakerOn = FMCUtility.isSpeakerOn(FMCApplication.getInstance());
								
								//
								// Lock screen launch prerequisites:
								// speaker off, no blind transfer, no 3G call,
								// in-call screen in foreground and no lock screen shown yet.
								//
								if( !isSpeakerOn && 
									 CallBlindTransferManager.getSingleton().isBlindTransferOn() == false &&
								 	 FMCService.Get3GCallState() == FMCService.CallState.IDLE && 
									((CurrentActivityManager.getLastForegroundActivity().getClass().getName()).equals(InCallActivity.class.getName()) &&
									getLockScreenActivity()== null ) 
							     	) 
								{
									NLog.d("[seq] lock screen start");
									Intent i=new Intent();
											i.setClass(FMCApplication.getInstance(), 
													LockScreenActivity.class);
											i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
													| Intent.FLAG_ACTIVITY_NO_USER_ACTION
											| Intent.FLAG_ACTIVITY_NO_ANIMATION);
												startActivity(i);
								}
							}
						}
						else if( pstate == PhoneDefault.State.RINGING )
						{
							if( mCurrentProximityValue > 0) //not cover
							{
								// Ringing only records the covered state; no screen is opened or
								// closed.
								closeSensorStatusForRining = false;
							}
							else // cover
							{
								closeSensorStatusForRining = true;
							}
						}
						else
						{
							// In idle or other states a lock screen left from the call is closed
							// and forgotten.
							if(getLockScreenActivity()!=null)
							{
								NLog.d("[lockscreen][seq] lock screen false");
								getLockScreenActivity().finish();
								setLockScreenActivity( null );
							}
						}
					}
	        	}
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
		};
        
	    /**
	     * Set by a screen-off hang-up so the next screen-on can explain it with a popup.
	     */
	    private boolean mIsPowerButtonCallEnded = false;	
		private final int INCALL_POWER_BUTTON_BEHAVIOR_HANGUP = 2;
		private final String INCALL_POWER_BUTTON_BEHAVIOR = "incall_power_button_behavior";
		private final int INCALL_POWER_BUTTON_BEHAVIOR_DEFAULT = 1; 
	 /**
	  * On screen-off during an off-hook call, with the secure power-button setting at
	  * INCALL_POWER_BUTTON_BEHAVIOR_HANGUP and no hand-over in progress, the call is hung up and
	  * the screen woken. The next screen-on shows a popup once and clears the flag. The setting
	  * reads as INCALL_POWER_BUTTON_BEHAVIOR_DEFAULT when unset.
	  */
	 private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			NLog.d("mScreenOffReceiver action:" + action);
			int incallPowerBehavior = Settings.Secure.getInt(context.getContentResolver(), 
					INCALL_POWER_BUTTON_BEHAVIOR, INCALL_POWER_BUTTON_BEHAVIOR_DEFAULT);
			
			 if(action.equals(Intent.ACTION_SCREEN_OFF)){	
				 if(!mIsVccHandOver)
				 {
					 PhoneDefault.State pstate = phone.getState();
					 if(pstate == PhoneDefault.State.OFFHOOK &&
							 incallPowerBehavior == INCALL_POWER_BUTTON_BEHAVIOR_HANGUP)
					 {
						 NLog.d("mScreenOffReceiver pstate == State.OFFHOOK");
						 mIsPowerButtonCallEnded = true;
						 FMCUtility.hangup(phone);
						 wakeUpScreen(); 
				 	}
				 } 
			 }else  if(action.equals(Intent.ACTION_SCREEN_ON)){
				 if(mIsPowerButtonCallEnded == true){
					 NLog.d("mScreenOffReceiver CreatePopUp");
					 mIsPowerButtonCallEnded = false;	
					 GlobalPopupActivity.CreatePopUp(sMe, 300
			    	,R.string.fmc_popup_msg_title
			    	,R.string.fmc_popup_msg_hangup_call_by_powerbutton);
				 }
			 }
			
		}
		 
	 };
	 
	    public CallNotifierHandler getFMCUiCallNotifier(){
			 return notifier;
		 }
		 
		public boolean isNetworkEnableState() {
			return mNetworkEnableState;
		}

		/**
		 * Only the cellular service state is kept; data connection changes are just logged.
		 */
		private PhoneStateListener mOemPhoneStateListener = new PhoneStateListener() {
			@Override
			public void onDataConnectionStateChanged(int state, int networkType) {
				NLog.d("mOemPhoneStateListener - onDataConnectionStateChanged state:"
						+ state + ", networkType: " + networkType);

				super.onDataConnectionStateChanged(state, networkType);
			}

			@Override
			public void onServiceStateChanged(ServiceState serviceState) {
				NLog.d("mOemPhoneStateListener - onServiceStateChanged state:"
						+ serviceState.getState() + ", m3GPhoneServiceState:"
						+ m3GPhoneServiceState);
				m3GPhoneServiceState = serviceState.getState();
			}

		};

		/**
		 * Both builders aim CALL_PRIVILEGED at the phone app's outgoing call class, one from a
		 * number wrapped in a tel URI and one from a ready URI; callers add any flags.
		 */
		public static Intent Create3GCallIntent(String number) {
			Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED");
			intent.setClassName("com.android.phone", PHONE_CALL_ACTIVITY_CLASS);
			Uri uri = Uri.fromParts("tel", number, null);
			intent.setData(uri);
			
			return intent;
		}

		public static Intent Create3GCallIntent(Uri data) {
			Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED");
			intent.setClassName("com.android.phone", PHONE_CALL_ACTIVITY_CLASS);
			intent.setData(data);
			
			return intent;
		}
	
	public void VccAlarm(){
			// no alarm action is taken
			if (phone.getState() != PhoneDefault.State.IDLE) {
			}
		}
		
		/**
		 * Does nothing while idle. Otherwise it marks the hand-over, gives the notice chosen in
		 * settings and starts the cellular call to the VDN number.
		 */
		public void VccHandOver() {
			if (phone.getState() != PhoneDefault.State.IDLE) {
				NLog.d("VccHandOver() +++ ");
				
				mIsVccHandOver = true;
				updateProximitySensorMode(phone.getState()); 
				int handOverNoti = mSettingResolver.GetHandOverNoti();
				switch (handOverNoti) {
				
				case SettingResolver.HANDOVER_NOTI_BEEP:
					NLog.d("VccHandOver(): HANDOVER_NOTI_BEEP");
					vccBeepTone(VCC_BEEP_LENGTH);
					break;
				case SettingResolver.HANDOVER_NOTI_VOICE:
					NLog.d("VccHandOver(): HANDOVER_NOTI_VOICE");
					// When the voice notice cannot start, the exception path starts the hand-over
					// here.
					try {
						mPlayer.start();
					} catch (Exception e) {
	
						NLog.e(e);
						// No voice notice plays, so the hand-over goes ahead as with the others.
						StartHandOver();
					}
	
					break;
				case SettingResolver.HANDOVER_NOTI_VIBRATION:
					NLog.d("VccHandOver(): HANDOVER_NOTI_VIBRATION");
					vccVibrate(VCC_VIBRATE_LENGTH);
					break;
	
				case SettingResolver.HANDOVER_NOTI_DISABLE:
					NLog.d("VccHandOver(): HANDOVER_NOTI_DISABLE, No noti action");
					break;
				default:
					break;
				}
	
				// With the voice notice (1), the hand-over call is started above only when the notice
				// cannot play.
				if (handOverNoti != 1) {
					StartHandOver();
				}
			}
		}

		// action For HandOver
		void StartHandOver() {
			
		// On the three listed models any lock screen is closed before the cellular call starts.
		if(ModelInfo.mModelName == ModelInfo.MODEL_NAME.NexusOne || ModelInfo.mModelName == ModelInfo.MODEL_NAME.KTTO2 || ModelInfo.mModelName==ModelInfo.MODEL_NAME.SS_SHW_M250K){
			
			if (getLockScreenActivity() != null) 
			{
				getLockScreenActivity().finish();
				setLockScreenActivity(null);
			}
		}

			// Audio mode is switched to normal first, on one model only.
			SetAudioModeNormal();

			String vdnumber = getSettingResolver().getVDNSetupNumber();
			// Dials the VDN setup number through the phone app; if that activity is missing, the
			// dialer opens with the number filled in, so the user must place the call.
			try {
				Intent intent1 = Create3GCallIntent(vdnumber);
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(intent1);
			} catch (ActivityNotFoundException ex) {
				NLog.e(ex);
				Intent intent = new Intent(Intent.ACTION_DIAL);
				Uri uri = Uri.fromParts("tel", vdnumber, null);
				intent.setData(uri);
				this.startActivity(intent);
			}
		}
		
		void SetAudioModeNormal() {
			AudioManager audioManager = (AudioManager) this
					.getSystemService(Context.AUDIO_SERVICE);
			if (ModelInfo.mModelName == ModelInfo.MODEL_NAME.SS_SHW_M250K) {
				NLog.d("VccHandOver()- SHW-M130K, setMode(MODE_NORMAL)");
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
		}
		
		/**
		 * ALL hands over only in VCC call transmit state when the mid-call number differs from the
		 * foreground call's address. OUTGOING applies the same test and also requires no roaming.
		 * INCOMING and NONE return false, and an unknown type returns true.
		 */
		public boolean isVccHandOverType() {
			
		
			int handOverType = mSettingResolver.GetHandOverType();
			NLog.d("isVccHandOverType(), GetHandOverType() : " + handOverType);

			// Address of the foreground call's earliest connection, compared with the VCC mid-call
			// number below.
			String number = phone.getForegroundCall().getEarliestConnection().getAddress();
			
			if (number != null) {
				NLog.d("isVccHandOverType().number"+ number);
			}

			boolean bDoHandOver;
			switch (handOverType) {
				case SettingResolver.HANDOVER_TYPE_ALL:
					NLog.d("isVccHandOverType(): HANDOVER_TYPE_ALL, return true");
					bDoHandOver = false;
					if (FMCService.isVccCallTxState() == true) {
						String curTextNumber = FMCService.getVccMidCallNumber();
						
						if (curTextNumber != null && curTextNumber.equals(number) == true) {
							NLog.d("isVccHandOverType(): HANDOVER_TYPE_OUTGOING ,Call is RX, return false");
						} else {
							bDoHandOver = true;
						}
					}
					break;

				case SettingResolver.HANDOVER_TYPE_INCOMMING:
					bDoHandOver = false;
					break;
					
				case SettingResolver.HANDOVER_TYPE_OUTGOING:
					// Call Tx to Vcc Transfer
					bDoHandOver = false;
					if (FMCService.isVccCallTxState() == true) {
						String curTextNumber = FMCService.getVccMidCallNumber();

						if (curTextNumber != null && curTextNumber.equals(number) == true) {
							NLog.d("isVccHandOverType(): HANDOVER_TYPE_OUTGOING ,Call is RX, return false");
						} else {
							if (isNetWorkRoaming() == true) {
								NLog.d("isVccHandOverType(): HANDOVER_TYPE_OUTGOING, Network is Roaming , return false");
							} else {
								NLog.d("isVccHandOverType(): HANDOVER_TYPE_OUTGOING , return true");
								bDoHandOver = true;
							}
						}
					} else {
						NLog.d("isVccHandOverType():HANDOVER_TYPE_OUTGOING, CollectCall or Network is Roaming , return false");
					}
					break;
					
				case SettingResolver.HANDOVER_TYPE_NONE:
					NLog.d("isVccHandOverType():HANDOVER_TYPE_NONE, return false");
					bDoHandOver = false;
					break;
				default:
					bDoHandOver = true;
					break;
			}

			return bDoHandOver;
		}
		/**
		 * Reads roaming from TelephonyManager on every call; nothing is cached.
		 */
		public boolean isNetWorkRoaming() {
			boolean rtn = false;
			TelephonyManager telMgr = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);

			if (telMgr.isNetworkRoaming()) {
				NLog.d(" telMgr.isNetworkRoaming() is true");
				rtn = true;
			} else {
				NLog.d(" telMgr.isNetworkRoaming() is false");
				rtn = false;
			}
			return rtn;
		}
		
		/**
		 * The vibrator is fetched once and reused; synchronized keeps concurrent callers from
		 * fetching it twice.
		 */
		private synchronized void vccVibrate(long Length) {
			if (mVccVibrator == null) {
				mVccVibrator = (Vibrator) this
						.getSystemService(Context.VIBRATOR_SERVICE);
			}
			mVccVibrator.vibrate(Length);
		}

		/**
		 * The tone generator is created on first use on the voice call stream at relative volume
		 * 80; if creation throws it stays null, no tone plays, and the next call tries again.
		 */
		private synchronized void vccBeepTone(long Length) {
			
			if (mVccTonegenerator == null) {
				try {
					mVccTonegenerator = new ToneGenerator(
							AudioManager.STREAM_VOICE_CALL, TONE_RELATIVE_VOLUME);
				} catch (RuntimeException e) {
					NLog.e(e);
					mVccTonegenerator = null;
				}
			}

			if (mVccTonegenerator != null)
				mVccTonegenerator.startTone(86, VCC_BEEP_LENGTH);
		}

		
        /**
         * Platforms whose AudioManager lacks the method raise NoSuchMethodError, which is caught
         * and logged like any other exception.
         */
        public void setVoIPCall(boolean isflag)
        {
                AudioManager systemService = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                try
                {
                        FMCAudioManager.setVoIPCall(systemService, true);
                }
                catch(NoSuchMethodError ex)
                {
                        NLog.d("AudioManager isnot find the setVoip function!!!!" + ex.getMessage());
                }
				catch (Exception ea) {
					NLog.e(ea);
				}
        }
		/**
		 * Returns the value cached by the settings observer, which is 0 until the first change
		 * notice.
		 */
		public int getLogViewConfig() {
			if (mSettingResolver == null)
				mSettingResolver = SettingResolver.getInstance();
			return mLogViewConfig;
		}
		
		/**
		 * Same check as handleInCallOrRinging, but logs instead of returning a result when idle.
		 */
		public void showInCallScreen()
		{
			if(getPhoneState() != PhoneDefault.State.IDLE){
				displayCallScreen();
			}else{
				NLog.w("showInCallScreen phone state is " + getPhoneState());
			}
		}
		
		private Activity mLockScreen;

	public void setLockScreenActivity( Activity activity ) {
		mLockScreen = activity; 
	}
 
	public Activity getLockScreenActivity() {
		return mLockScreen;
	}
 
	public SensorManager getSensorManager() {
		return mSensorManager;
	}
 
	public float getCurrentProximityValue() {
		return mCurrentProximityValue;
	}
 
	/**
	 * Unregistering first means no further sensor callback can reopen the lock screen after it is
	 * closed here.
	 */
	public void initLockScreenAndProximitySensor()
	{
		NLog.d("[seq] InitLockScreenAndProximitySensor");
		UnRegisterProximitySensor();
		Activity lockscreen = getLockScreenActivity();
		if( lockscreen != null ) {
			lockscreen.finish();
			setLockScreenActivity( null );
		}
	}
	
	
	/**
	 * The lock is acquired only when not held, so callers need not pair calls. Returns true
	 * whenever the lock exists, whether it was already held or newly acquired.
	 */
	public boolean acquireCallWifiLock() {
		if (mInCallStateWifiLock != null) {
			if( mInCallStateWifiLock.isHeld() == true ) {
				NLog.d("acquireCallWifiLock already mInCallStateWifiLock.Acquired");
			} else {
				NLog.d("acquireCallWifiLock mInCallStateWifiLock.Acquire");
				mInCallStateWifiLock.acquire();
				NLog.d("mInCallStateWifiLock.acquire()");
			}
			return true;
		}
	
		return false;
	}
	
	/**
	 * Mirror of acquireCallWifiLock: releases only when held and returns true whenever the lock
	 * exists.
	 */
	public boolean releaseCallWifiLock() {
		if (mInCallStateWifiLock != null) {
			if( mInCallStateWifiLock.isHeld() == false ) {
				NLog.d("releaseCallWifiLock already mInCallStateWifiLock.Released");
			} else {
				NLog.d("releaseCallWifiLock mInCallStateWifiLock.Release");
				mInCallStateWifiLock.release();
				NLog.d("mInCallStateWifiLock.release()");
			}
			return true;
		}
	
		return false;
	}
	
	/**
	 * True from API level 9 upward.
	 */
	public boolean canRunOsVersion(){
		if(android.os.Build.VERSION.SDK_INT >=9)
		{
			return true;
		}
		return false;
	}
	/**
	 * On API 9 and 10 only, the build display string from index 12 must be exactly four characters
	 * and compare at or above EH20 as text: EH19 gives false, EH21 gives true. A display string
	 * too short for index 12 throws, which yields false. Other API levels give true.
	 */
	public boolean canRunBuildVersion(){
		if(android.os.Build.VERSION.SDK_INT == 9 || android.os.Build.VERSION.SDK_INT == 10 ){
			try{
				String str=android.os.Build.DISPLAY.toString().substring(12);
				NLog.d("build version is "+str);
				if(str.length() == 4){
					if(str.compareTo("EH20") < 0){
						return false;
					}else{
						return true;
					}
				}else{
					return false;
				}
			}catch(Exception e){
				NLog.e(e);
				return false;
			}
		}else{
			return true;
		}
		
        
	}
	
	/**
	 * Stops the service and then kills the process at once, so nothing after this runs.
	 */
	public void closeApp(){
		FMCManager.getSingleton().stopFMCService();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	private boolean IMSStart()
    {
		NLog.i("IMSStart");
		FMCManager.getSingleton().fmSOIP_IMSStart();
		return true;
    }
	
	/**
	 * Returns the package's versionName, or an empty string when the package info cannot be found.
	 */
	public String getCurrentSwVersion(){
		PackageInfo packageInfo = null;
		String phoneSwVersion = "";
		try {
			packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			phoneSwVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			NLog.e(e);
		}
		return phoneSwVersion;
	}
	
	/**
	 * Makes a Sounds folder on external storage if missing (one level only), then hands the
	 * folder, base name, limit of 36000 and start/stop flag to the engine.
	 */
	public void doRecordStart(String basename,boolean startOrStop)
	{
		String RECODER_PAHT = Environment.getExternalStorageDirectory()+"/Sounds";
		File file = new File( RECODER_PAHT);
		if( !file.exists() ) {
			file.mkdir( );
		}
		int MAX_TIME = 36000;
		FMCManager.getSingleton().fmAudioRecordPath(RECODER_PAHT, basename, MAX_TIME, startOrStop);
	}
	
	public boolean isAudioRecord(){
		return false;
		
	}

	public RingtoneManager getstopRing(){
		return ringer;
	}
	
	public boolean IsSupportDeviceModel(){
		return fmcModelInfo.IsSupportDeviceModel();
	}
	
	public boolean isFMCCallIDLE()
	{
		return phone.getState() == PhoneDefault.State.IDLE ;
	}
	
	public boolean IsSupportAndroidSdkVersion(){
		return fmcModelInfo.IsSupportAndroidSdkVersion();
	}
	
	/**
	 * Hyphens and spaces are removed; under 9 characters the number is matched as an extension,
	 * otherwise against cell and office numbers. For example 12-3456-7890 becomes 1234567890 and
	 * is matched against both columns. A name comes back only when exactly one row matches;
	 * otherwise the result is empty.
	 */
	public String getPhoneName(String tNumber){
		String set;
		String[] args;
		String tName = "";

		if(tNumber !=null && tNumber.length() >0)
		{
			String s =tNumber.replace("-", "");
			s =s.replace(" ", "");
			// short numbers are extensions
			if(s.length() <9)
			{
				set= "ext=?";
				args = new String[] { s };
			}
			else
			{
				set="cell=? or phonenumber=?";
				args = new String[] { s, s };
			}

			Cursor mCursor = getContentResolver().query(ORGNetDBAdapter.ORGNET_SEARCH_URI, ORGNetDBAdapter.SEARCH_COLUMN, set, args, null);
			if(mCursor.getCount() == 1  && mCursor.moveToFirst()){
				tName = mCursor.getString(mCursor.getColumnIndex("name"));
				mCursor.close();
			}else{
				mCursor.close();
			}
		}

		return tName;

	}
	/**
	 * Same matching as getPhoneName, returning the id column of the single match or an empty
	 * string.
	 */
	public String getOrgUserID(String tNumber) {
		String set;
		String[] args;
		String orgPhoneNumber = "";

		if(tNumber !=null && tNumber.length() >0){
			String s =tNumber.replace("-", "");
			s =s.replace(" ", "");
			if(s.length() <9)
			{
				set= "ext=?";
				args = new String[] { s };
			}
			else
			{
				set="cell=? or phonenumber=?";
				args = new String[] { s, s };
			}

			Cursor mCursor = getContentResolver().query(ORGNetDBAdapter.ORGNET_SEARCH_URI, ORGNetDBAdapter.SEARCH_COLUMN, set, args, null);
			if(mCursor.getCount() == 1  && mCursor.moveToFirst()){
				orgPhoneNumber = mCursor.getString(mCursor.getColumnIndex("id"));
				mCursor.close();
			}else{
				mCursor.close();
			}
		}
	return orgPhoneNumber;
	}
	/**
	 * Reverse lookup: the phone number of the single row with this id, or empty when the id is
	 * null, empty or not matched exactly once.
	 */
	public String getPhoneNumberFromID(String userID){
		String set;

		String orgPhoneNumber = "";

		if(userID !=null && !userID.equals("")){
			set= "id=?";

			Cursor mCursor = getContentResolver().query(ORGNetDBAdapter.ORGNET_SEARCH_URI, ORGNetDBAdapter.SEARCH_COLUMN, set, new String[] { userID }, null);
			if(mCursor.getCount() == 1  && mCursor.moveToFirst()){
				orgPhoneNumber = mCursor.getString(mCursor.getColumnIndex("phonenumber"));
				mCursor.close();
			}else{
				mCursor.close();
			}
		}

		return orgPhoneNumber;
	}
		// Collects the user's own id, extension, phone number and cell number.
		public void getMyNumbers(){
			String set;
			// The static list is reused when present, so every holder of it sees the refresh.
			if(mMyNumbers != null){
				mMyNumbers.clear();
			}else{
				mMyNumbers = new ArrayList<String>();
			}
			
			// The buddy row is found by the private URI as id; only non-empty values are added, in
			// the order id, extension, phone number, cell. An exception is logged and leaves
			// whatever was added before it.
			try {
				String privateUri = FMCManager.getSingleton().getPrivateUri();
				set="id=?";
				Cursor mCursor = getContentResolver().query(ORGNetDBAdapter.ORGNET_BUDDY_URI, ORGNetDBAdapter.BUDDY_COLUMN, set, new String[] { privateUri }, null);
				if(mCursor != null && mCursor.moveToFirst()){
					String id =mCursor.getString(mCursor.getColumnIndex("id"));
					String ext =mCursor.getString(mCursor.getColumnIndex("ext"));
					String phonenumber =mCursor.getString(mCursor.getColumnIndex("phonenumber"));
					String cell =mCursor.getString(mCursor.getColumnIndex("cell"));
					if(id != null && id.length() >0){
						mMyNumbers.add(id);
					}
					if(ext != null && ext.length() >0){
						mMyNumbers.add(ext);
					}
					if(phonenumber != null && phonenumber.length() >0){
						mMyNumbers.add(phonenumber);
					}
					if(cell != null && cell.length() >0){
						mMyNumbers.add(cell);
					}
				}
				if(mCursor != null)
					mCursor.close();
			} catch (Exception e) {
				NLog.e(e);
				
			}

	}
		/**
		 * Plain flag read and written through IsFirst and setFirst.
		 */
		boolean first = false;
		
		public boolean IsFirst(){
			return first;
			 
		}
		
		public void setFirst(boolean first){
			this.first = first;
		}
		public void CreateReasonDialog(String reason){
			Message msg = new Message();
			msg.what = DialtactsActivity.DIALOG_FMC_REGISTRATED_FAILE;
			msg.obj = reason;
			// Requires a dialtacts handler to be set. The message carries the reason string in obj.
			mDialtactsHandler.sendMessage(msg);
		}
		
		public void setCallDisconnected()
		{
			 FMCManager.getSingleton().fmHangupConnection(1);
		}

		/**
		 * Denies the call identified by FMCService.CurrentCallID through Voip, with the code 608
		 * passed as given.
		 */
		public void rejectCall()
		{
			Voip.getVoip().deny(FMCService.CurrentCallID, 608);
		}

		/**
		 * Clears hold state and, when an audio channel is open (not -1), stops and destroys it and
		 * marks none open. With a network available, registration restarts if not registered;
		 * without one IMS stops and a deregistered info message goes to mHandler, which updates
		 * state through onFMCEventSoipInfo.
		 */
		public void endCall(){
			CallHoldManager.getSingleton().setHoldState(CallHoldManager.CallHoldState.NONE);
			if (FMCService.getAudioChannel() != -1)
            {
				NableMediaEngine_Audio.getSingleton().stopChannel(FMCService.getAudioChannel());
	        	NableMediaEngine_Audio.getSingleton().destroyChannel(FMCService.getAudioChannel());
				FMCService.setAudioChannel(-1);
            }
			if(NetworkUtil.checkNetworkEnable(getApplicationContext())){
				if(!FMCService.isImsRegistered())
				{
					FMCManager.getSingleton().fmSOIP_IMSRegiStart(true);
				}
	    	 }else
	    	 {
	    		 FMCManager.getSingleton().fmSOIP_IMSStop();
	    		 // 1021: EVENT_SOIP_INFO
	    		 Message msg = Message.obtain(null, 1021,
							FMCService.SOIPINFO_VALUE.REGI_STATE_DEREGISTERED);
				mHandler.sendMessage(msg);
	    	 }
		}
		
		/**
		 * False whenever Wi-Fi is enabled; otherwise the stored preference on cellular or LTE use
		 * decides.
		 */
		public boolean get3GState(){
			WifiManager wfMananger=(WifiManager)getSystemService(Context.WIFI_SERVICE);
			boolean is3G = false;
			if(!wfMananger.isWifiEnabled()){
				is3G =  ExPreference.getInstance().is3GLteNetworkAllowed(this);
			}
			return is3G;
				
		}

		public boolean isWifiRedial() {
			return wifiRedial;
		}

		public void setWifiRedial(boolean wifiRedial) {
			this.wifiRedial = wifiRedial;
		}
		
		/**
		 * Posts to mHandler so the outgoing screen is told on the handler's thread rather than the
		 * caller's.
		 */
		public void accountRegiDone(){
			NLog.d("accountRegiDone");
			Message msg=mHandler.obtainMessage(EVENT_ACCOUNT_REGI_DONE);
			mHandler.sendMessageDelayed(msg, 0);
		}
		
		/**
		 * Takes the user part of the P-Asserted-Identity header of the last received INVITE; a
		 * null, empty or ** result falls back to the From header.
		 */
		public String getLastCallUserPart(){
			Ims ims = Ims.getIms();
			String strPAssertedIdentity = ims.getLastReceivedRequestHeaderValue("INVITE", "P-Asserted-Identity", 0);
			
			String userpart = getUserPartFromUri(strPAssertedIdentity);
			
			if( userpart == null || userpart.isEmpty() || userpart.equals("**") )
			{
				// fall back to the From header
				String strFrom = ims.getLastReceivedRequestHeaderValue("INVITE", "From", 0);
				userpart = getUserPartFromUri(strFrom);
			}
			
			return userpart;
		}
		
		/**
		 * Uses the text inside angle brackets when present, then the part between the first colon
		 * and the @. Example: <sip:1234@host>;tag=x gives sip:1234@host, then 1234. Without
		 * brackets sip:1234@host also gives 1234; with no colon the text from the start up to the
		 * @ is kept.
		 */
		private String getUserPartFromUri(String uri)
		{
			if(uri == null)
				return null;
			
			int index1 = uri.indexOf("<");
			int index2 = uri.indexOf(">");
			// the URI may come without angle brackets
			String sipuri = index2 > index1 ? uri.substring(index1+1 , index2) : uri.substring(index1+1);
			index1 = sipuri.indexOf(":");
			index2 = sipuri.indexOf("@");
			if( index2 >= 0 ) {
				sipuri = sipuri.substring(index1+1 , index2);
			} else {
				sipuri = sipuri.substring(index1+1);
			}
			return sipuri;
		}

}
