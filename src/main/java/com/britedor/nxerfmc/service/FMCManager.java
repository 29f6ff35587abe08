/*
 * Client-side front end to FMCService: it starts and binds the service, then forwards call, DTMF,
 * audio, IMS and registration commands over the IFMCService binder. Nearly every fm* wrapper
 * catches exceptions and returns a default (false, -1, 0, {0,0} or a loopback address) when the
 * binder is absent or the remote call fails. Once connected, the FMCCallback is registered, and
 * network handling starts only after auto-provisioning has succeeded, either right away or from a
 * provisioning listener. The inner Scenario class counts registration and TAPS failures, stops or
 * restarts IMS, and posts delayed retry events to the phone app handler. Callers should run
 * startFMCService and FMCPhoneAppRegisterCallback before the other methods can have any effect.
 */
package com.britedor.nxerfmc.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.britedor.ims.Ims;
import com.britedor.ims.ImsConfig;
import com.britedor.ims.voip.Voip;
import com.britedor.nxerfmc.network.ConnectivityReceiver;
import com.britedor.nxerfmc.network.HttpsClientAutoProvisioning;
import com.britedor.nxerfmc.network.NetworkEventHandler;
import com.britedor.nxerfmc.network.ProvisionPreference;
import com.britedor.nxerfmc.service.FMCService.SoipErrorValue;
import com.britedor.nxerfmc.setting.SettingResolver;
import com.britedor.nxerfmc.telephony.CallInfo;
import com.britedor.nxerfmc.telephony.FMCCommands;
import com.britedor.nxerfmc.telephony.PhoneHandler;
import com.britedor.nxerfmc.telephony.PhoneNotifier;
import com.britedor.nxerfmc.ui.CurrentActivityManager;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.util.ExPreference;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.nxerfmc.util.SwConfigureController;

/**
 * Process-wide singleton reached through getSingleton; it owns the phone handler, command and
 * notifier objects shared by the telephony layer.
 */
public class FMCManager {
	public final static int EVENT_SOIP_ERROR		= 1020;
	public final static int EVENT_SOIP_INFO			= 1021;
	public final static int EVENT_SOIP_DEBUG		= 1022;
	public final static int EVENT_SOIP_NEWINFO		= 1023;
	/**
	 * Message what codes that Scenario.errorCheck posts with a delay to the phone app handler
	 * after repeated 4XX or 5XX registration failures.
	 */
	public final static int EVENT_SCENARIO_REGI4XX_FAIL_2 = 1052;
	public final static int EVENT_SCENARIO_REGI4XX_FAIL_4 = 1053;
	public final static int EVENT_SCENARIO_REGI5XX_FAIL  = 1054;
	public final static int EVENT_VCC_CHECKER_STATE		= 1050;
	
	public final static String ACTION_WAKE_LOCK		= "com.britedor.nxerfmc.action.WAKE_LOCK";

	/**
	 * Created lazily on the first getSingleton call and kept for the life of the process.
	 */
	private static FMCManager _this; 
	/**
	 * These three and mScenario are static but assigned in the constructor, so they are valid only
	 * once the singleton exists.
	 */
	private static PhoneHandler sFMCPhone = null;
	private static PhoneNotifier sFMCPhoneNotifier = null;
	private static FMCCommands sFMCCommandsInterface = null;
	private FMCCallback mFMCCallback;
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; most wrappers test it
	 * before calling and fall back to a default.
	 */
	private IFMCService mIFMCService; // Stub
	private Context mContext;

	private static Scenario mScenario = null;
	/**
	 * Target for Scenario retry events; while it is null, fmSendScenarioEventToPhoneApp drops them
	 * silently.
	 */
	private Handler mFMCPhoneAppHandler;
	
	/**
	 * Holds the bindService return value; stopFMCService reads it so it never unbinds a connection
	 * that was not made.
	 */
	private boolean _isServicedBinded = false;
	/**
	 * One-shot request: set by setRestartImsAfterCallStateToIdle and cleared when
	 * restartImsAfterCallDisconnected acts on it.
	 */
	private boolean _isRestartImsAfterCallStateToIdle = false;
	private boolean _isReceiverRegistered = false;
	
	private Voip.CallEvent _lastCallDisconnectedEvent = Voip.CallEvent.NONE;
	
	/**
	 * Written only by setDelayedIMSStart; Scenario resets both to false and 0 when the same 4XX
	 * error repeats.
	 */
	private boolean mIsDelayedIMSStart = false; 
	private int mIsIMSStartFlag = 0;
	
	/**
	 * Android invokes these callbacks on the main thread after bindService; onServiceDisconnected
	 * runs only when the connection is lost, not after an explicit unbindService.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			NLog.i("[c] FMCService onServiceConnected() ");
			mIFMCService = IFMCService.Stub.asInterface(service);

			if (mIFMCService == null) {
				NLog.e("[c] FMCService service_connected mIFMCService is null ");
			} else {
				try {
					// The callback is registered before network handling starts, so service events
					// reach FMCCallback as soon as connectivity drives IMS.
					mIFMCService.registerCallback(mFMCCallback);
					
					// wait for auto provisioning before starting the network handling
					 if (ProvisionPreference.getInstance().getProvisioningResult(mContext)) {
						startNetworkEventHandlerAndRegisterIntentFilters();
					 } else {
						HttpsClientAutoProvisioning.getInstance().addAutoProvisioningResultListener(_onAutoProvisioningResult);
					 }

				} catch (RemoteException e) {
					NLog.e(e);
				}
			}
		}
		
		// On the first successful result the listener removes itself, so network handling is set
		// up only once; failed results leave it registered to wait for a later success.
		private HttpsClientAutoProvisioning.OnAutoProvisioningResult _onAutoProvisioningResult = new HttpsClientAutoProvisioning.OnAutoProvisioningResult() {
			@Override public void onResult(boolean bSuccess, String resultCode) {
				if (bSuccess) {
					HttpsClientAutoProvisioning.getInstance().removeAutoProvisioningResultListener(_onAutoProvisioningResult);
					startNetworkEventHandlerAndRegisterIntentFilters(); 
				}
			}
		};
		
		private void startNetworkEventHandlerAndRegisterIntentFilters() {
			// No reference to the new handler is kept here.
			new NetworkEventHandler();
			registerReceivers();
		}

		public void onServiceDisconnected(ComponentName className) {
			NLog.w("onServiceDisconnected FMC service_disconntected");
			// disconnected
			unregisterReceivers();
			try {
				// Any failure here is only logged, and the binder reference is still cleared
				// below.
				mIFMCService.unregisterCallback(mFMCCallback);
			} catch (Exception e) {
				NLog.e(e);
			}
			mIFMCService = null;
		}
	};
	
	/**
	 * Construction order matters: FMCCommands needs this manager, PhoneHandler needs the commands
	 * and notifier, and FMCCallback needs the commands and the Scenario.
	 */
	private FMCManager(Context context) {
		NLog.d("[c] FMCManager()");
		mContext = context;
		mScenario = new Scenario();
		sFMCCommandsInterface = new FMCCommands(this);
		sFMCPhoneNotifier = new PhoneNotifier();
		sFMCPhone = new PhoneHandler(mContext, sFMCCommandsInterface, sFMCPhoneNotifier);
		mFMCCallback = new FMCCallback(mContext, sFMCCommandsInterface, mScenario);  // Stub
	}
	
	/**
	 * Uses the application object as the context, so the singleton does not hold on to any
	 * activity.
	 */
	public static FMCManager getSingleton() {
		if (_this == null) {
			_this = new FMCManager(FMCApplication.getInstance());
		}
		
		return _this;
	}

	/**
	 * Starting the service before binding keeps it running after an unbind. The binder arrives
	 * asynchronously, so fm* calls made right after this return their defaults.
	 */
	public void startFMCService() {
		NLog.i("startFMCService()");
		// May fail if the specified service is not available to the caller 
		// or the Service fails immediate execution due to a SecurityException
		Intent in = new Intent();
		in.setClass(mContext, FMCService.class);
		mContext.startService(in);
		bindService();
	}

	/**
	 * Unbinds only when the earlier bind succeeded, then stops the service. Receiver and callback
	 * cleanup in onServiceDisconnected is not triggered by this explicit unbind.
	 */
	public void stopFMCService() {
		NLog.w("FMC stopService");
		Intent in = new Intent();
		in.setClass(mContext, FMCService.class);
		if (_isServicedBinded) {
			mContext.unbindService(mConnection);
			_isServicedBinded = false;
		}
		mContext.stopService(in);
	}

	private void bindService() {
		Intent in = new Intent();
		in.setClass(mContext, FMCService.class);
		// BIND_AUTO_CREATE creates the service if needed; a false result means no connection
		// callbacks will follow.
		_isServicedBinded = mContext.bindService(in, mConnection,	Context.BIND_AUTO_CREATE);
		NLog.i("[c] FMC bindService mServicedBind: " + _isServicedBinded);
	}
	
	public boolean isServiceBinded() {
		return _isServicedBinded;
	}
	
	/**
	 * The same handler goes to this manager for Scenario events and to FMCCallback for service
	 * events.
	 */
	public void FMCPhoneAppRegisterCallback(Handler fmcHandler) {
		mFMCPhoneAppHandler = fmcHandler;
		mFMCCallback.setFMCPhoneAppHandler(fmcHandler);
	}

	private void registerReceivers() {
		// Resets the shared receiver's cached state before it is registered again, because the
		// same singleton instance is reused across bindings.
		ConnectivityReceiver.getSingleton().clearValues();
		IntentFilter networkEventIntentFilter = new IntentFilter();
		networkEventIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); // intent 생성 및  검색할 data 등록.
		mContext.registerReceiver(ConnectivityReceiver.getSingleton(), networkEventIntentFilter); // filter재정의, BroadcastReceiver객체 생성, Context 클래스에서 BroadcastReceiver 등록함수 호출.
		_isReceiverRegistered = true;
	}

	private void unregisterReceivers() {
		if (_isReceiverRegistered) {
			mContext.unregisterReceiver(ConnectivityReceiver.getSingleton());
			_isReceiverRegistered = false;
		}
	}
	
	/**
	 * Returns {0, 0} when the service is unbound or the remote call throws; otherwise it returns
	 * whatever array the service gives back.
	 */
	public int[] fmDial(String number) {
		int[] result = { 0, 0 };
		try {
			if(mIFMCService!=null) {
				result = mIFMCService.iFsDial(number);
			} else {
				NLog.w("[c] fmDial mIFMCService null!");
			}
		} catch (Exception e) {
			NLog.e(e);
		}
		return result;
	}

	/**
	 * Like the hangup, swap, hold, accept and reject wrappers that follow, this returns false both
	 * when unbound and on a remote exception, so callers cannot tell the two cases apart.
	 */
	public boolean fmHangupConnection(int connid) {
		NLog.d("[c] fmHangupConnection!");
		boolean res = false;
		try {
			if(mIFMCService!=null) {
				res = mIFMCService.iFsHangupConnection(connid);
			} else {
				NLog.d("[c] fmHangupConnection mIFMCService null!");
			}
		} catch (Exception e) {
			NLog.e(e);
		}
		return res;
	}

	public boolean fmHangupWaitingOrBackground(int connid) {
		NLog.d("[c] fmHangupWaitingOrBackground!");
		boolean res = false;
		try {
			if(mIFMCService!=null) {
				res = mIFMCService.iFsHangupWaitingOrBackground(connid);
			} else {
				NLog.d("[c] fmHangupWaitingOrBackground mIFMCService null!");
			}
		} catch (Exception e) {
			NLog.e(e);
		}
		return res;
	}	
	public boolean fmHangupForegroundResumeBackground(int connid) {
		NLog.d("[c] fmHangupForegroundResumeBackground!");
		boolean res = false;
		try {
			if(mIFMCService!=null) {
				res = mIFMCService.iFsHangupForegroundResumeBackground(connid);
			} else {
				NLog.d("[c] fmHangupForegroundResumeBackground mIFMCService null!");
			}
		} catch (Exception e) {
			NLog.e(e);
		}
		return res;
	}	
	public boolean fmSwitchWaitingOrHoldingAndActive(int connid) {
		NLog.d("[c] fmSwitchWaitingOrHoldingAndActive!");
		boolean res = false;
		try {
			if(mIFMCService!=null) {
				res = mIFMCService.iFsSwitchWaitingOrHoldingAndActive(connid);
			} else {
				NLog.d("[c] fmSwitchWaitingOrHoldingAndActive mIFMCService null!");
			}
		} catch (Exception e) {
			NLog.e(e);
		}
		return res;
	}
	public boolean fmSwapCall(int connid) {
		NLog.d("[c] SwapCall!");
		boolean res = false;
		try {
			if(mIFMCService!=null) {
				res = mIFMCService.iFsSwapCall(connid);
			} else {
				NLog.d("[c] SwapCall mIFMCService null!");
			}
		} catch (Exception e) {
			NLog.e(e);
		}
		return res;
	}
	
	public boolean fmFMCCallCommandHOOKFLASH() { 
		NLog.d("[c] fmFMCCallCommandHOOKFLASH!");
		boolean res = false;
		try {
			if(mIFMCService!=null) {
				res = mIFMCService.iFsFMCCallCommandHOOKFLASH();
			} else {
				NLog.d("[c] fmFMCCallCommandHOOKFLASH mIFMCService null!");
			}
		} catch (Exception e) {
			NLog.e(e);
		}
		return res;
	}

	public boolean fmAcceptCall(int connid) {
		NLog.i("[c] fmAcceptCall! activecount : "+connid);
		boolean res = false;
		try { 
			if(mIFMCService!=null) {
				res = mIFMCService.iFsAcceptCall(connid);
			} else {
				NLog.d("[c] fmAcceptCall mIFMCService null!");
			}
		} catch (Exception e) {
			NLog.e(e);
		}
		return res;
	}

	public boolean fmHold() {
		NLog.d("[c] fmHold!");
		boolean res = false;
		try {
			if(mIFMCService!=null) {
				res = mIFMCService.iFsHold();
			} else {
				NLog.d("[c] fmHold mIFMCService null!");
			}
		} catch (Exception e) {
			NLog.e(e);
		}
		return res;
	}
	
	public boolean fmUnHold() {
		NLog.d("[c] fmUnHold!");
		boolean res = false;
		try {
			if(mIFMCService!=null) {
				res = mIFMCService.iFsUnHold();
			} else {
				NLog.d("[c] fmUnHold mIFMCService null!");
			}
		} catch (Exception e) {
			NLog.e(e);
		}
		return res;
	}
	

	public boolean fmRejectCall(int connid) {
		NLog.d("[c] fmRejectCall!");
		boolean res = false;
		try {
			if(mIFMCService!=null) {
				res = mIFMCService.iFsRejectCall(connid);
			} else {
				NLog.d("[c] fmRejectCall mIFMCService null!");
			}
		} catch (Exception e) {
			NLog.e(e);
		}
		return res;
	}

	/**
	 * There is no binder null check: when unbound, the NullPointerException is caught and logged
	 * and false is returned.
	 */
	public boolean fmSetDtmfInbandMode(boolean mode) {
		boolean res = false;
		try {
			res = mIFMCService.iFsSetDtmfMode(mode);
		} catch (Exception e) {
			NLog.e(e);
		}
		return res;
	}

	public boolean fmStartDtmf(char code) {
		NLog.d("[c] fmStartDtmf!");
		boolean res = false;
		try { 
			if(mIFMCService!=null) {
				res = mIFMCService.iFsStartDtmf(code);
			} else {
				NLog.d("[c] fmStartDtmf mIFMCService null!");
			}
		} catch (Exception e) {
			NLog.e(e);
		}
		return res;
	}
	
	public void fmVoipSetMute(boolean mute) {
		try {
			if(mIFMCService!=null) {
				mIFMCService.iFsSOIP_SetMute(mute);
			} else {
				NLog.d("[c] fmVoipSetMute mIFMCService null!");
			}
		} catch (Exception e) {
			NLog.e(e);
		}
	}

	/**
	 * When unbound, the resulting NullPointerException is caught and logged, so the audio path
	 * change is silently lost.
	 */
	public void fmSetAudioPath(int _audioPath) {
		try {
			NLog.i("[call]fmSetAudioPath : "+_audioPath);
			 
			mIFMCService.iFsSOIP_SetAudioPath(_audioPath);
		} catch (Exception e) {
			NLog.e(e);
		}
	}
	
	/**
	 * Does not touch Wi-Fi; it only logs and always returns 4.
	 */
	public int fmEnableWifi(boolean bEnable) {	  
		NLog.e("[c] fmEnableWifi("+bEnable+")");
		return 4;
	}

	/**
	 * Returns false without contacting the service while the connectivity receiver reports no
	 * network.
	 */
	public boolean fmSOIP_IMSStart() {
		NLog.d("[c] fmSOIP_IMSStart()");
		boolean res = false;
		
		// if Network is not connected, stop here.
		if (!ConnectivityReceiver.getSingleton().isNetworkConnected()) { 
			NLog.e("Network is not connected");
        	return res;
        }
		
		try { 
			if(mIFMCService!=null) {
				res = mIFMCService.iFsSOIP_IMSStart();
			} else {
				NLog.d("[c] fmSOIP_IMSInit mIFMCService null!!!!!!!!!!!!!!!!!");
			}
		} catch (Exception e) {
			NLog.e(e);
		}
		return res;
	}
	
	/**
	 * Stores whether IMS start is deferred and with which registration flag; other components read
	 * these back through the two getters below.
	 */
	public void setDelayedIMSStart(boolean b, int regiFlag){
		NLog.d("setDelayedIMSStart  ret = "+b+" , regiFlag = "+regiFlag);
		mIsDelayedIMSStart = b;
		mIsIMSStartFlag = regiFlag;
	}
	
	public boolean getDelayedIMSStart(){
		return mIsDelayedIMSStart;
	}
	
	public int getImsStartFlag(){
		return mIsIMSStartFlag;
	}

	/**
	 * Non-static inner class, so it can call the outer fm* methods and use mContext and the phone
	 * app handler directly.
	 */
	public class Scenario {
		private static final int TAPS_MAX_RETRY_COUNT = 3;
		private int mTapsFailCount = 0;
		private boolean blockingRegi = false;
		/**
		 * Retry delays in ms for ordinary failures: seven entries of one minute, then ten minutes,
		 * indexed by sequenceNormalCount-1 and capped at index 7.
		 */
		private final int[] sequenceNormalRegiFail = new int[] {60*1000,60*1000,60*1000,60*1000,60*1000,60*1000,60*1000,60*1000*10};
		private int sequenceNormalCount = 0;
		private int m4XXFailCount = 0;
		private SoipErrorValue previous4XX = SoipErrorValue.NONE;
		private int m5XXFailCount = 0;
		/**
		 * Backoff for SR500 in ms: 1, 2, 4, 10 and 60 minutes, indexed by m5XXFailCount-1; the
		 * fifth and later failures use 60 minutes.
		 */
		private final int[] sequence5XXRegiFail = new int[] {60*1000,120*1000,240*1000,600*1000,3600*1000};
		
		/**
		 * True while any TAPS, 4XX or 5XX counter is nonzero; sequenceNormalCount is not
		 * considered.
		 */
		public boolean isScenarioWorking(){
			boolean isScenarioWorking=false;
			if(mTapsFailCount!=0 || m4XXFailCount!=0 || m5XXFailCount!=0)
				isScenarioWorking = true;
			
			NLog.d("Scenario isScenarioWorking : "+isScenarioWorking);
			return isScenarioWorking;
		}
		
		/**
		 * Each nonzero n counts one failure. With three failures in a row, the first two retry
		 * TAPS and the third resets the count and forces IMS registration instead. n == 0 does not
		 * reset the count; initTapsFailCount does.
		 */
		public void TapsErrorOccured(int n){
			if(n!=0){
				mTapsFailCount++;
				if(mTapsFailCount>=TAPS_MAX_RETRY_COUNT){
					mTapsFailCount = 0;
					fmSOIP_IMSRegiStart(true);
				}else{
					fmSOIP_TAPSStart();
				}
			}
		}
		
		public void initTapsFailCount(){
			mTapsFailCount = 0;
		}
		
		/**
		 * Classifies one error, updates the counters, then runs at most one action, checked in
		 * this order: 4XX count equal to 2, 4XX count of 4 or more, 5XX count above 0, normal
		 * count above 0. The not-certified branch leaves the counters unchanged, so an earlier 5XX
		 * count can still post its event.
		 */
		public void errorCheck(SoipErrorValue error){
			long retryingDelay=60*1000;
			NLog.i("Scenario errorCheck error = "+error);
			if(error==SoipErrorValue.REGI_ALREADY_STARTED || error==SoipErrorValue.REGI_ALREADY_STOPED){
				// nothing to do
				return;
			}else if(error==SoipErrorValue.ERROR_TAPS_USER_NOT_CERTIFIED){
				NLog.i("####Scenario errorCheck error = SOIPERR_VALUE.ERROR_TAPS_USER_NOT_CERTIFIED");
				FMCApplication.getInstance().mSettingResolver.SetVoip(0);
				SwConfigureController mConfigController = new SwConfigureController(mContext);
				mConfigController.InitConfigDBForce();
			}else if(error==SoipErrorValue.SR401 
					|| error==SoipErrorValue.SR403
					|| error==SoipErrorValue.SR404
					|| error==SoipErrorValue.SR407
					){
				// The count rises only when the same 4XX code repeats. SR403 three times gives
				// counts 0, 1, 2, and the third call stops IMS and forces TAPS; a different 4XX
				// code resets the count to 0.
				if(previous4XX == error)
					m4XXFailCount++;
				else
					m4XXFailCount = 0;
				previous4XX = error;
				sequenceNormalCount++;
				m5XXFailCount = 0;
			}else if(error==SoipErrorValue.SR500){
				// SR500 does not change previous4XX, so a later repeat of the last 4XX code
				// continues from a count of 0.
				m5XXFailCount++;
				m4XXFailCount = 0;
			}else{
				sequenceNormalCount++;
				m4XXFailCount = 0;
				m5XXFailCount = 0;
			}

			// Reached on the third consecutive identical 4XX error: IMS and registration are
			// stopped, a forced TAPS start is requested, and FAIL_2 is posted after 60 s.
			if(m4XXFailCount==2){
				sequenceNormalCount=0; //
				// stop ims and force a new TAPS start
				setDelayedIMSStart(false, 0);
				fmSOIP_ImsStopAndRegiStop();
				fmSOIP_TapsSetForceStart();
				retryingDelay = 60*1000;
				fmSendScenarioEventToPhoneApp(EVENT_SCENARIO_REGI4XX_FAIL_2, retryingDelay);
			}else if(m4XXFailCount>=4){
				m4XXFailCount = 0;
				sequenceNormalCount=0;
				fmSendScenarioEventToPhoneApp(EVENT_SCENARIO_REGI4XX_FAIL_4, 10); //10 ms
			}else if(m5XXFailCount>0){
				// Example: the third SR500 in a row gives m5XXFailCount 3, so the delay is
				// sequence5XXRegiFail[2], 240000 ms, posted as REGI5XX_FAIL.
				if(m5XXFailCount>5)
					retryingDelay = sequence5XXRegiFail[4];
				else
					retryingDelay = sequence5XXRegiFail[m5XXFailCount-1];  
				sequenceNormalCount=0;
				fmSendScenarioEventToPhoneApp(EVENT_SCENARIO_REGI5XX_FAIL, retryingDelay);
			}else if(sequenceNormalCount>0){
				if(sequenceNormalCount>8)
					retryingDelay = sequenceNormalRegiFail[7];
				else
					retryingDelay = sequenceNormalRegiFail[sequenceNormalCount-1]; 
			}
		}
		
		/**
		 * A hidden-setting value of 1 overrides blocking; otherwise the stored blockingRegi flag
		 * is returned and logged when set.
		 */
		public boolean isRegiBlocked(){
			SettingResolver resolver = SettingResolver.getInstance();

			if (resolver.GetHiddenEnableSetting() == 1) {
				return false;
			} else {
				if(blockingRegi)
					NLog.i("Scenario Regi is blocked... ....");
			}

			// if true, stop operation 
			return blockingRegi;
		}
	}
	
	public Scenario getScenario(){
		return mScenario;
	}
			
	public boolean fmSOIP_IMSStop() {
		NLog.w("[c] fmSOIP_IMSStop()");
		boolean res = false;
		try {
			if(mIFMCService!=null) {
				res = mIFMCService.iFsSOIP_IMSStop();
			} else {
				NLog.e("[c] fmSOIP_IMSStop mIFMCService null!");
			}
		} catch (Exception e) {
			NLog.e(e);
		}

		return res;
	}
	
	/**
	 * Returns silently with no network, or when the app is marked finished and no activity is in
	 * the foreground; forcestart is passed through to the service.
	 */
	public void fmSOIP_IMSRegiStart(boolean forcestart) {
		NLog.d("[c] fmSOIP_IMSRegiStart isForceRegi:"+forcestart);
		
		// if Network is not connected, stop here.
		if (!ConnectivityReceiver.getSingleton().isNetworkConnected()) {
			NLog.e("Network is not connected");
        	return;
        }
		
		if (ExPreference.getInstance().isAppFinished() 
		 && CurrentActivityManager.getCurrentForegroundActivity() == null) {
		 	NLog.d("======= APP FINISHED");
		 	return;
		}
		
			try {
				if(mIFMCService!=null) {
					mIFMCService.iFsSOIP_IMSRegiStart(forcestart); 
				} else {
					NLog.i("[c] fmSOIP_IMSInit mIFMCService null!!!!!!!!!!!!!!!!!");
				}
			} catch (Exception e) {
				NLog.e(e);
			}
	}

	public boolean fmSOIP_IMSRegiStop() {
		NLog.i("[c] fmSOIP_IMSRegiStop!");
		boolean res = false;
		try {
			if(mIFMCService!=null) {
				res = mIFMCService.iFsSOIP_IMSRegiStop();
			} else {
				NLog.d("[c] fmSOIP_IMSRegStop mIFMCService null!");
			}
		} catch (Exception e) {
			NLog.e(e);
		}
		return res;
	}

	public void fmSOIP_ImsStopAndRegiStop() {
		NLog.w("[c] fmSOIP_IMSStopAndRegStop");
		// Registration is stopped before IMS itself is stopped.
		fmSOIP_IMSRegiStop();
		fmSOIP_IMSStop();
	}

	public PhoneHandler getFMCPhone() {
		return sFMCPhone;
	}

	public FMCCommands getFMCCommandsInterface() {
		return sFMCCommandsInterface;
	}

	/**
	 * -1 means the service is unbound or the call failed, not a state reported by the service.
	 */
	public int fmGetImsState() {
		int res = -1;
		try { 
			if(mIFMCService!=null) {
				res = mIFMCService.iFsSOIP_GetImsState();
			} else {
				NLog.d("fmGetImsState() mIFMCService null!");
			}
		} catch (Exception e) {
			NLog.e(e);
		}
		return res;
	}
	
	public int fmGetRegiState() {
		int res = -1;
		try {
			if(mIFMCService!=null) {
				res = mIFMCService.iFsSOIP_GetRegiState();
			} else {
				NLog.d("fmGetRegiState() mIFMCService null!");
			}
		} catch (Exception e) {
			NLog.e(e);
		}
		return res;
	}	
	
	/**
	 * Falls back to the loopback address when the service is unbound or the lookup throws, so
	 * callers always get a non-empty string.
	 */
	public String fmGetDomainIP(String url){
		String res = "127.0.0.1";
		try {
			if(mIFMCService!=null) {
				res = mIFMCService.iFsGetDomainIP(url);
			} else {
				NLog.d("fmGetDomainIP mIFMCService null!");
			}
		} catch (Exception e) {
			NLog.e(e);
		}
		return res;
	}

	
	public void fmVccCheckAvailable(String RequestUri) {
		try {
			if(mIFMCService!=null) {
				mIFMCService.iFsVccCheckAvailable(RequestUri);
			} else {
				NLog.d("fmVccCheckAvailable() mIFMCService null!");
			}
		} catch (Exception e) {
			NLog.e(e);
		}
	}
	
	/**
	 * There is no null check: when unbound, the caught NullPointerException makes this return 0.
	 */
	public int fmVccGetState() {
		int res = 0;
		try { 
			res = mIFMCService.iFsVccGetState();
		} catch (Exception e) {
			NLog.e(e);
		}
		return res;
	}

	/**
	 * This and the IMS init, record and TAPS wrappers below call the binder directly; when
	 * unbound, the NullPointerException is caught and only logged.
	 */
	public void fmAcquireWakeLock() {
		try {
			mIFMCService.iFsAcquireWakeLock();
		} catch (Exception e) {
			NLog.e(e);
		}
	}
	
	// SOIP ims init
	public void fmSOIP_IMSInit() {
		try {
			mIFMCService.iFsImsInit();
		} catch (Exception e) {
			NLog.e(e);
		}
	}
	
	public void fmAudioRecordPath(String location, String requesturi, int duration, boolean skipphone) {
		try {
			mIFMCService.iFsIsFMCAudioRecordPath(location, requesturi, duration, skipphone); 
		} catch (Exception e) {
			NLog.e(e);
		}
	}

	public boolean fmIsRecordEnable() {
		boolean isAudio=false;
		try {
			isAudio = mIFMCService.iFsIsFMCRecordEnable();
		} catch (Exception e) {
			NLog.e(e);
		}
		return isAudio;
	}
	
	public void fmSOIP_TAPSStart() {
		try {
			mIFMCService.iFsTapsStart();
		} catch (Exception e) {
			NLog.e(e);
		}
	}
	
	public void fmSOIP_TapsSetForceStart() {
		try {
			mIFMCService.iFsTapsSetForceStart();
		} catch (Exception e) {
			NLog.e(e);
		}
	}
	
	/**
	 * The delay is in milliseconds; events are discarded when no phone app handler has been
	 * registered.
	 */
	private void fmSendScenarioEventToPhoneApp(int event, long delay) {
		NLog.i("fmSendScenarioEventToPhoneApp what "+event+" delay "+delay);
		if (mFMCPhoneAppHandler != null) {
			mFMCPhoneAppHandler.sendEmptyMessageDelayed(event, delay);
		}
	}
	
	public boolean FMCSwitchActiveCallHold(String ssid, boolean hold) {
		NLog.d("[call] FMCSwitchActiveCallHold!");
		boolean res = false;
		try {
			
			if(mIFMCService!=null) {
				// A null or non-numeric ssid throws NumberFormatException, which the catch below
				// turns into a false result.
				int ssid_int = Integer.valueOf(ssid);
				res = mIFMCService.requestSwitchHoldOnOrHoldOff(ssid_int, hold);
				NLog.d("[call]  mIFMCService.requestSwitchHoldOnOrHoldOff(ssid, isHold) ssid :"+ssid_int);
			} else {
				NLog.d("[call] FMCSwitchActiveCallHold mIUMCService null!");
			}
		} catch (Exception e) {
			NLog.e(e);
		}
		return res;
	}
	
	public void iFmIncomingCall() {
		NLog.d("== FMCManager, iFmIncomingCall fmc call state:"+FMCService.GetHomeFMCCallState());
		// incoming call
		Message msg = null;
		// The bundle from FMCCallback carries the incoming call as a Message whose obj is a
		// CallInfo; Message.obtain copies it, keeping the same obj reference.
		msg = (Message) mFMCCallback.getIncomingCallBundle().getParcelable("callinfo"); // bundle에서 parcelable클래스('message') 추출.
		if(msg!=null) {
			Message msg_temp = Message.obtain(msg); // recycled된 message객체를 재사용하여 성능향상.
			CallInfo callinfo = (CallInfo) msg_temp.obj;
			sFMCCommandsInterface.triggerRing(callinfo.callid, callinfo.number);			
		} else {
			NLog.d("[c] FMCManager callinfo null!");
		}
	}

	// fs media add call
	public void fmCreateMedia(){
		// Forwards only when bound; otherwise it just logs, and remote failures are also only
		// logged.
		NLog.d("[c] fmCreateMedia");
		
		if(mIFMCService!=null) {
			NLog.d("[c] fmCreateMedia - NOT NULL");
			try {
				mIFMCService.iFsCreateMeida();
			} catch (Exception e) {
				NLog.e(e);
			}
		} else {
			NLog.d("[c] fmCreateMedia - NULL");
		}
	}
	
	public void fmSetAudio(){
		NLog.d("[c] fmSetAudio");
		
		// Same guard pattern as fmCreateMedia: no binder means no action, only a log line.
		if(mIFMCService!=null) {
			NLog.d("[c] fmSetAudio - NOT NULL");
			try {
				mIFMCService.iFsSetAudio();
			} catch (Exception e) {
				NLog.e(e);
			}
		} else {
			NLog.d("[c] fmSetAudio - NULL");
		}
	}
	
	/**
	 * Reads key HomeDomain from section SIP of the IMS config into imsConfig. A failed return code
	 * is only logged, and an empty or null value yields "".
	 */
	public String getHomeDomain() {
		String domainName = "";
		ImsConfig imsConfig = new ImsConfig("SIP", "HomeDomain", "");  
		Ims.IMSReturn imsResult = Ims.getIms().getConfig(imsConfig);
		checkIMSReturnValue(imsResult);
		if (imsConfig.getValue() != null && imsConfig.getValue().length() >0 ) {
			domainName = imsConfig.getValue();
		}

		return domainName;
	}
	
	/**
	 * Same lookup as getHomeDomain, for the OutboundProxy key.
	 */
	public String getOutboundProxy() {
		String outboundProxy = "";
		ImsConfig imsConfig = new ImsConfig("SIP", "OutboundProxy", "");  
		Ims.IMSReturn imsResult = Ims.getIms().getConfig(imsConfig);
		checkIMSReturnValue(imsResult);
		if (imsConfig.getValue() != null && imsConfig.getValue().length() >0 ) {
			outboundProxy = imsConfig.getValue();
		}
		
		return outboundProxy;
	}
	
	/**
	 * Same lookup for PublicUri; returns "" when the value is unset or the read fails.
	 */
	public String getPublicUri() {
		String publicUri = "";
		ImsConfig imsConfig = new ImsConfig("SIP", "PublicUri", "");  
		Ims.IMSReturn imsResult = Ims.getIms().getConfig(imsConfig);
		checkIMSReturnValue(imsResult);
		if (imsConfig.getValue() != null && imsConfig.getValue().length() >0 ) {
			publicUri = imsConfig.getValue();
		}
		
		return publicUri;
	}
	
	/**
	 * Same lookup for PrivateUri.
	 */
	public String getPrivateUri() {	
		String privateUri = "";
		ImsConfig imsConfig = new ImsConfig("SIP", "PrivateUri", "");  
		Ims.IMSReturn imsResult = Ims.getIms().getConfig(imsConfig);
		checkIMSReturnValue(imsResult);
		if (imsConfig.getValue() != null && imsConfig.getValue().length() >0 ) {
			privateUri =  imsConfig.getValue();
		}
		
		return privateUri;
	}
	
	public boolean isIFMCServiceNull() {
		return (mIFMCService == null);
	}
	
	/**
	 * Same lookup for the SIP Password key; returns "" when the value is absent.
	 */
	public String getPassword() {
		String password = "";
		ImsConfig imsConfig = new ImsConfig("SIP", "Password", "");  
		Ims.IMSReturn imsResult = Ims.getIms().getConfig(imsConfig);
		checkIMSReturnValue(imsResult);
		if (imsConfig.getValue() != null && imsConfig.getValue().length() >0 ) {
			password = imsConfig.getValue();
		}
		
		return password;
	}
	
	/**
	 * Returns true only for SUCCESS and logs every other code; callers here still read the config
	 * value whatever the result.
	 */
	private boolean checkIMSReturnValue(Ims.IMSReturn value) {
		boolean isSuccess = false;
		if (value.equals(Ims.IMSReturn.SUCCESS)) {
			isSuccess = true;
		} else {
			NLog.i("IMSReturn " + value.toString());
		}

		return isSuccess;
	}
	
	public void setRestartImsAfterCallStateToIdle() {
		NLog.d("setRestartImsAfterCallStateToIdle");
		_isRestartImsAfterCallStateToIdle = true;
	}
	
	/**
	 * Acts at most once per request: the flag is cleared before the forced registration, which is
	 * still skipped when there is no network or the app is finished.
	 */
	public void restartImsAfterCallDisconnected()  {
		if (_isRestartImsAfterCallStateToIdle) {
			NLog.i("restartImsAfterCallDisconnected");
			_isRestartImsAfterCallStateToIdle = false;
			fmSOIP_IMSRegiStart(true);
		}
	}
	
	/**
	 * Stored as given; the value starts as NONE until the first call.
	 */
	public void setLastCallDisconnectedEvent(Voip.CallEvent event) {
		NLog.i("setLastCallDisconnectedEvent " + event);
		_lastCallDisconnectedEvent = event;
	}
	
	public Voip.CallEvent getLastCallDisconnectedEvent() {
		return _lastCallDisconnectedEvent;
	}
	
}
