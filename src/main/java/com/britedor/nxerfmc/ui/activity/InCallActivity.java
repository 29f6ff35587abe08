/*
 * Runs the in-call screen: it reads call state from a shared phone object and its three cached
 * calls, takes phone events through mHandler, and redraws the call card, touch controls and DTMF
 * dialpad after each change. onCreate binds the views, registers for phone events and the call-end
 * broadcast, and opens the Bluetooth headset proxy. onResume syncs with the phone, picks the audio
 * route and completes a pending blind transfer. onDisconnect either shows an error popup, whose
 * dismissal cleans up, or schedules DELAYED_CLEANUP_AFTER_DISCONNECT, which sends the task to the
 * background once the phone is idle. finish() is overridden to move the task back, so the instance
 * stays alive between calls, and the static call fields let the static hangup helpers work once
 * setPhone has run.
 */
package com.britedor.nxerfmc.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.ServiceState;
import android.text.method.DialerKeyListener;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.britedor.ims.voip.CallId;
import com.britedor.ims.voip.Voip;
import com.britedor.nxerfmc.Manifest;
import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.contacts.ContactsMain;
import com.britedor.nxerfmc.contacts.ContactsUtils;
import com.britedor.nxerfmc.network.ORGNetDBAdapter;
import com.britedor.nxerfmc.service.FMCManager;
import com.britedor.nxerfmc.service.FMCService;
import com.britedor.nxerfmc.telephony.AsyncResult;
import com.britedor.nxerfmc.telephony.CallBlindTransferManager;
import com.britedor.nxerfmc.telephony.CallHoldManager;
import com.britedor.nxerfmc.telephony.ConnectionBase;
import com.britedor.nxerfmc.telephony.FMCCallBase;
import com.britedor.nxerfmc.telephony.PhoneDefault;
import com.britedor.nxerfmc.ui.CallNotifierHandler;
import com.britedor.nxerfmc.ui.CallerInfo;
import com.britedor.nxerfmc.ui.DTMFTwelveKeyDialer;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.ui.FMCUtility;
import com.britedor.nxerfmc.ui.InCallControlState;
import com.britedor.nxerfmc.ui.Profiler;
import com.britedor.nxerfmc.ui.UiNotificationManager;
import com.britedor.nxerfmc.ui.layout.CallCardLayout;
import com.britedor.nxerfmc.ui.layout.DTMFTwelveKeyDialerLayout;
import com.britedor.nxerfmc.ui.layout.InCallTouchLayout;
import com.britedor.nxerfmc.util.NDialog;
import com.britedor.nxerfmc.util.NLog;
import com.skt.fmc.framework.FMCSetting;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("InlinedApi")
public class InCallActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener
{
	/**
	 * Phone shared with the static internalHangup and internalHangupRingingCall; setPhone in
	 * onCreate must have run before either is called.
	 */
	private static PhoneDefault mPhone;
	static final String PHONE_UI_EVENT_BUTTON_CLICK = "button_click";

	static final String PHONE_UI_EVENT_EXIT = "exit";

	static final String PHONE_UI_EVENT_ENTER = "enter";

	/**
	 * Broadcast action received by mNotiReceiver; each broadcast hangs up the current call through
	 * FMCUtility.hangup.
	 */
	private static final String ACTION_FMC_CALL_END = "com.britedor.nxerfmc.action.FMC_CALL_END";

	public static final String ACTION_SHOW_ACTIVATION = "com.android.phone.InCallScreen.SHOW_ACTIVATION";
	public static final String ACTION_UNDEFINED = "com.android.phone.InCallScreen.UNDEFINED";
	public static final String EXTRA_OTA_CALL = "android.phone.extra.OTA_CALL";

	public static final int AUTO_RETRY_OFF = 0;
	public static final int AUTO_RETRY_ON = 1;

	/** Main in-call UI elements. */
	private CallCardLayout mCallCard;
	private DTMFTwelveKeyDialerLayout mDialerView;

	/**
	 * Result of resolving the launch intent, set in onCreate and onNewIntent; onResume shows any
	 * failure through handleStartupError and then resets it to SUCCESS, so an error dialog appears
	 * once per intent.
	 */
	private InCallInitStatus mInCallInitialStatus;

	private ViewGroup mInCallPanel;
	private InCallTouchLayout mInCallTouchUi;

	/**
	 * Built in initInCallScreen from mPhone; onRecordClick reads and flips its recordingState, and
	 * getUpdatedInCallControlState refreshes it before handing it out.
	 */
	private InCallControlState mInCallControlState;

	private View mTouchLockOverlay;
	private View mTouchLockIcon;
	private Animation mTouchLockFadeIn;
	/**
	 * onCreate sets this false; while it stays false, initTouchLock, resetTouchLockTimer and
	 * enableTouchLock(true) return early and isTouchLocked reports false.
	 */
	private boolean mUseTouchLockOverlay;
	/**
	 * Uptime of the last finger-up on the lock icon; a finger-down within the double-tap timeout
	 * after it releases the lock.
	 */
	private long mTouchLockLastTouchTime;
	/**
	 * Fallback delay when the short keylight setting is absent.
	 */
	private static final int TOUCH_LOCK_DELAY_DEFAULT = 6000; // msec

	/**
	 * Cached from mPhone by setPhone; the static hangup helpers write the state field of these
	 * objects directly.
	 */
	private static FMCCallBase mForegroundCall;
	private static FMCCallBase mBackgroundCall;
	private static FMCCallBase mRingingCall;

	/**
	 * Guards registerForPhoneStates so a second call does not register the handler twice;
	 * unregisterForPhoneStates clears it.
	 */
	private boolean mRegisteredForPhoneStates;

	/** DTMF Twelve Key Dialer */
	DTMFTwelveKeyDialer mDialer;

	// Handler message codes
	private static final int PHONE_STATE_CHANGED = 101;

	/**
	 * Message codes dispatched by mHandler; the call-state, disconnect, post-dial and
	 * supplementary-service codes are registered with mPhone in registerForPhoneStates, the rest
	 * are posted by this class.
	 */
	private static final int PHONE_DISCONNECT = 102;

	private static final int EVENT_HEADSET_PLUG_STATE_CHANGED = 103;

	private static final int POST_ON_DIAL_CHARS = 104;

	/**
	 * Posted CALL_ENDED_DELAY after a disconnect; onPause ends the session early if one is
	 * pending, and onCallDialButtonClick removes it before redialing.
	 */
	private static final int DELAYED_CLEANUP_AFTER_DISCONNECT = 108;

	private static final int SUPP_SERVICE_FAILED = 110;

	private static final int DISMISS_MENU = 111;

	private static final int ALLOW_SCREEN_ON = 112;

	private static final int TOUCH_LOCK_TIMER = 113;

	private static final int PHONE_CDMA_CALL_WAITING = 115;

	private static final int THREEWAY_CALLERINFO_DISPLAY_DONE = 116;

	private static final int REQUEST_UPDATE_TOUCH_UI = 122;

	private static final int EVENT_BLUETOOTH_START = 125;

	/**
	 * How long dismissMenu(false) waits before closing the options menu.
	 */
	private static final int MENU_DISMISS_DELAY = 1000; // msec

	public static final String OTA_NUMBER = "*228";

	/**
	 * Prebuilt content view taken once by initView and then cleared, so later creations fall back
	 * to the layout resource.
	 */
	public static View cacheView = null;

	/**
	 * Values of nMyBluetoothState: NONE when the device has no adapter, CONNECT after
	 * connectBluetoothAudio succeeds, DISCONNECT after audio is dropped; connectBluetoothAudio
	 * treats CONNECT_OFF like DISCONNECT.
	 */
	public static final int BLUETOOTH_STATE_DISCONNECT = 0;
	public static final int BLUETOOTH_STATE_CONNECT = 1;
	public static final int BLUETOOTH_STATE_CONNECT_OFF = 2;
	public static final int BLUETOOTH_STATE_NONE = -1;

	static final boolean ENABLE_PHONE_UI_EVENT_LOGGING = false;

	/**
	 * Static, so it outlives this instance; isBluetoothAudioConnected rewrites it to DISCONNECT
	 * whenever the state is NONE or the headset profile is not connected.
	 */
	public static int nMyBluetoothState;

	public static final int STREAM_BLUETOOTH_SCO = 6;

	private AudioManager mAudioManager;

	/**
	 * Time the "call ended" state stays on screen before delayedCleanupAfterDisconnect runs.
	 */
	private static final int CALL_ENDED_DELAY = 5000;

	private InCallScreenMode mInCallScreenMode = InCallScreenMode.UNDEFINED;

	/**
	 * Set in onDestroy; from then on mHandler drops every queued message.
	 */
	private boolean mIsDestroyed = false;

	/**
	 * True between onResume and onPause; updateScreen, onPhoneStateChanged and showCallLostDialog
	 * return early while it is false.
	 */
	private boolean mIsForegroundActivity = false;

	/**
	 * Recording state owned by internalRecord; onRecordClick keeps its own flag in
	 * mInCallControlState.recordingState.
	 */
	private boolean mIsRecording = false;

	/**
	 * Set when the user presses the Bluetooth button; onResume and onPhoneStateChanged use it to
	 * keep the user's route instead of reconnecting Bluetooth. Cleared by endInCallScreenSession,
	 * the CALL_ENDED mode and onCallDialButtonClick.
	 */
	private boolean isBTBtnTouch = false;

	/**
	 * Each dialog is kept so it can be dismissed before a replacement is shown and by
	 * dismissAllDialogs, which also nulls the fields.
	 */
	private NDialog mWaitPromptDialog;

	private AlertDialog mWildPromptDialog;

	private EditText mWildPromptText;

	private NDialog mCallLostDialog;

	private NDialog mFMCErrorDialog;

	private NDialog mSuppServiceFailureDialog;

	private NDialog mGenericErrorDialog;

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Headset proxy stored by mHeadsetProfileListener once the profile service connects; null
	 * until then and after the service disconnects.
	 */
	protected BluetoothHeadset mBluetoothHeadset;
	/**
	 * First connected headset at proxy connection, later replaced from connection-state
	 * broadcasts; null after a headset disconnect.
	 */
	protected BluetoothDevice mConnectedHeadset;

	final int DIR_FORMAT = 12289;

	/**
	 * Set true by the OK button of showFMCErrorPopup so its dismiss listener knows cleanup already
	 * ran.
	 */
	boolean check = false;

	/* BlindTransfer */
	String mToURI;

	/**
	 * Set only when a hold requested for a blind transfer was accepted; the hold listener consumes
	 * it on the next hold-state change.
	 */
	private boolean _isBlindTransferClicked = false;

	/**
	 * Called by CallHoldManager on each hold-state change; refreshes the touch controls and, when
	 * a transfer was requested, continues it.
	 */
	private CallHoldManager.CallHoldManagerListener _callHoldManagerListener = new CallHoldManager.CallHoldManagerListener()
	{
		@Override
		public void onCallHoldStateChanged(CallHoldManager.CallHoldState state)
		{
			updateInCallTouchUi();

			if (_isBlindTransferClicked)
			{
				processBlindTransfer(state);
			}
		}

		// Clears the flag first so later hold changes do not reopen the dialer. Once the call is
		// held it marks a transfer as pending with no target and opens the dialer; onResume later
		// reads the number picked there.
		private void processBlindTransfer(CallHoldManager.CallHoldState state)
		{
			_isBlindTransferClicked = false;

			if (state == CallHoldManager.CallHoldState.HOLDED)
			{
				mToURI = "";
				// show the dialer to pick the transfer target
				CallBlindTransferManager.getSingleton().setItemString(null);
				CallBlindTransferManager.getSingleton().setBlindTransferState(true);
				Intent intent = new Intent(InCallActivity.this, DialtactsActivity.class);
				// Reuses a running dialer instance by bringing it forward instead of stacking a
				// new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				DialtactsActivity.startDialtactsActivity(InCallActivity.this, intent);
			}
			else
			{
				// Hold did not reach HOLDED, so the transfer is dropped with a toast.
				Toast.makeText(getApplicationContext(), R.string.toast_error_hold_call, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Created on the main thread with the activity, so every phone event and every delayed
	 * internal timer runs on the UI thread through this single switch.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			NLog.d("handleMessage " + msg.what);

			// If the activity is destroyed, we don't have to handle the message.
			if (mIsDestroyed)
			{
				NLog.d("Handler: ignoring message " + msg + "; we're destroyed!");
				return;
			}
			// Messages are still handled in the background; individual handlers such as
			// onPhoneStateChanged check the foreground flag themselves.
			if (!mIsForegroundActivity)
			{
				NLog.d("Handler: handling message " + msg + " while not in foreground");
			}

			FMCApplication app = FMCApplication.getInstance();

			switch (msg.what)
			{
				case PHONE_STATE_CHANGED:
					onPhoneStateChanged((AsyncResult) msg.obj);
					break;

				case PHONE_DISCONNECT:
					onDisconnect((AsyncResult) msg.obj);
					break;

				case EVENT_HEADSET_PLUG_STATE_CHANGED:
					updateScreen();
					break;

				case POST_ON_DIAL_CHARS:
					handlePostOnDialChars((AsyncResult) msg.obj, (char) msg.arg1);
					break;

				case DELAYED_CLEANUP_AFTER_DISCONNECT:
					delayedCleanupAfterDisconnect();
					break;

				case SUPP_SERVICE_FAILED:
					onSuppServiceFailed((AsyncResult) msg.obj);
					break;

				case DISMISS_MENU:
					dismissMenu(true); // dismiss immediately
					break;

				case ALLOW_SCREEN_ON:
					NLog.d("ALLOW_SCREEN_ON message...");
					app.preventScreenOn(false);
					break;

				case TOUCH_LOCK_TIMER:
					NLog.d("TOUCH_LOCK_TIMER...");
					touchLockTimerExpired();
					break;

				case PHONE_CDMA_CALL_WAITING:
				{
					NLog.d("Received PHONE_CDMA_CALL_WAITING event ...");
					// Refreshes the screen and wake state only when the ringing call has a latest
					// connection.
					ConnectionBase cn = mRingingCall.getLatestConnection();
					if (cn != null)
					{
						updateScreen();
						app.updateWakeState();
					}
					break;
				}

				case REQUEST_UPDATE_TOUCH_UI:
					updateInCallTouchUi();
					break;

				case EVENT_BLUETOOTH_START:
					connectBluetoothAudio();
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Registered in onResume and unregistered in onPause; the plug state goes into arg1, but the
	 * handler only redraws the screen.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				Message message = Message.obtain(mHandler, EVENT_HEADSET_PLUG_STATE_CHANGED,
						intent.getIntExtra("state", 0), 0);
				mHandler.sendMessage(message);
			}
		}
	};

	/**
	 * Registered in onCreate and unregistered in onDestroy, so a call-end broadcast hangs up even
	 * while the screen is in the background.
	 */
	private final BroadcastReceiver mNotiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_FMC_CALL_END)) {
				FMCUtility.hangup(mPhone);
			}
		}
	};

	/**
	 * Order matters: the phone must be set before the views are built because InCallControlState
	 * and the touch UI read it, and views must exist before the dialer and phone listeners are
	 * created.
	 */
	@Override
	protected void onCreate(Bundle icicle)
	{
		NLog.d("==== onCreate() ====");
		NLog.d("==== 1,2,3,4 해결버전 ===== NableFmcUc-1.0.0.40-UA-0614_rev96.apk");

		Profiler.callScreenOnCreate();

		super.onCreate(icicle);

		final FMCApplication app = FMCApplication.getInstance();
		app.setInCallScreenInstance(this);

		// Clears the end-key flag so a value left from the previous call does not carry into this
		// one.
		FMCService.sCallEndKeyClicked = false;

		// The screen always shows over the lock screen, but the keyguard is dismissed only when a
		// call is already off hook; a ringing call keeps it.
		int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		if (app.getPhoneState() == PhoneDefault.State.OFFHOOK)
			flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

		getWindow().addFlags(flags);

		setPhone(app.phone);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// Must come before the first setContentView, which initView performs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		initView();
		// Sets the layout again after initView, so the views looked up below come from this
		// inflation.
		setContentView(R.layout.incall_screen);

		// Finds the call card and touch UI; isTouchUiEnabled below depends on the touch UI found
		// here.
		initInCallScreen();

		SlidingDrawer dialerDrawer = null;
		if (isTouchUiEnabled()) {
			// On touch devices the dialpad is always present on the screen.
			mDialerView = (DTMFTwelveKeyDialerLayout) findViewById(R.id.non_drawer_dtmf_dialer);
			NLog.d("- Full touch device!  Found dialerView: " + mDialerView);
		}

		if (mDialerView == null) {
			NLog.d("onCreate: couldn't find dialerView" + new IllegalStateException());
		}

		// dialerDrawer stays null here, so the dialer gets no sliding drawer.
		mDialer = new DTMFTwelveKeyDialer(this, mDialerView, dialerDrawer);

		// Registered after mDialer exists because the phone event handlers use the dialer.
		registerForPhoneStates();

		// Handle the Intent we were launched with, but only if this is
		// the very first time we're being launched.
		if (icicle == null)
		{
			NLog.d("onCreate(): this is our very first launch, checking intent...");

			mInCallInitialStatus = internalResolveIntent(getIntent());
			NLog.d("onCreate(): mInCallInitialStatus = " + mInCallInitialStatus);

			if (mInCallInitialStatus != InCallInitStatus.SUCCESS)
			{
				NLog.d("onCreate: status " + mInCallInitialStatus + " from internalResolveIntent()");
			}
		}
		else
		{
			// On recreation from saved state the launch intent is not replayed, so no startup
			// error is reported.
			mInCallInitialStatus = InCallInitStatus.SUCCESS;
		}

		mUseTouchLockOverlay = false;

		Profiler.callScreenCreated();

		// The export flag exists only from API 33. Not exported means other apps cannot send this
		// broadcast; before that, a signature permission, held only by apps signed as this one, does.
		if (Build.VERSION.SDK_INT >= 33)
		{
			registerReceiver(mNotiReceiver, new IntentFilter(ACTION_FMC_CALL_END), Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			registerReceiver(mNotiReceiver, new IntentFilter(ACTION_FMC_CALL_END), Manifest.permission.CALL_END, null);
		}

		// Asynchronous: the headset proxy arrives later in mHeadsetProfileListener.
		startBluetooth();

		// CallHoldManager is a singleton, so this replaces any listener set earlier.
		CallHoldManager.getSingleton().setCallHoldManagerListener(_callHoldManagerListener);
	}

	/**
	 * Caches the foreground, background and ringing call objects; if the phone changes, this must
	 * run again or the cached calls belong to the old phone.
	 */
	private void setPhone(PhoneDefault _phone)
	{
		mPhone = _phone;
		mForegroundCall = mPhone.getForegroundCall();
		mBackgroundCall = mPhone.getBackgroundCall();
		mRingingCall = mPhone.getRingingCall();
	}

	/**
	 * Uses the prebuilt cacheView once, then clears it.
	 */
	public void initView()
	{
		if (cacheView != null)
		{
			setContentView(cacheView);

			cacheView = null;
		}
		else
		{
			setContentView(R.layout.incall_screen);
		}
	}

	/**
	 * Order matters: receivers and the dialer session start first, then startup errors are shown,
	 * the audio route is chosen, the screen mode is set and the screen is synced with the phone
	 * state, and only then is the idle and blind-transfer state checked.
	 */
	@Override
	protected void onResume()
	{
		NLog.d("=== onResume()");
		super.onResume();
		mIsForegroundActivity = true;

		final FMCApplication app = FMCApplication.getInstance();
		app.setIsForegroundInCallScreen(true);
		app.RegisterProximitySensor();
		app.setIgnoreTouchUserActivity(true);

		UiNotificationManager.getDefault().getStatusBarMgr().enableExpandedView(false);

		// Paired with unregisterReceiver in onPause.
		registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		mDialer.startDialerSession();

		NLog.d("- onResume: initial status = " + mInCallInitialStatus);

		if (mInCallInitialStatus != InCallInitStatus.SUCCESS)
		{
			NLog.d("- onResume: failure during startup: " + mInCallInitialStatus);
			handleStartupError(mInCallInitialStatus);
			mInCallInitialStatus = InCallInitStatus.SUCCESS;
		}
		if (isBluetoothAudioConnected() && !FMCUtility.isSpeakerOn(this))
		{
			NLog.d("- onResume: isBTBtnTouch - " + isBTBtnTouch);
			// Keep the handset route only if the user switched bluetooth audio off.
			if (isBTBtnTouch && (!isBTBtnTouch || !isBluetoothUseOnOff()))
			{
				// While ringing the stream is left alone; volume keys are then caught by
				// updateVolumeEvent to silence the ringer.
				if (mPhone.getState() != PhoneDefault.State.RINGING)
				{
					setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
				}
			}
			else
			{
				connectBluetoothAudio();
			}
		}
		else if (mPhone.getState() != PhoneDefault.State.RINGING)
		{
			setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		}

		takeKeyEvents(true);

		// Set the correct in-call screen mode before syncWithPhoneState().
		if (mInCallScreenMode != InCallScreenMode.OTA_NORMAL
				&& mInCallScreenMode != InCallScreenMode.OTA_ENDED) {
			setInCallScreenMode(InCallScreenMode.NORMAL);
		}

		// Clears stale disconnected connections so syncWithPhoneState judges only live calls.
		mPhone.clearDisconnected();
		InCallInitStatus status = syncWithPhoneState();
		if (status != InCallInitStatus.SUCCESS)
		{
			NLog.d("- syncWithPhoneState failed! status = " + status);
		}

		if (mPhone.getState() == PhoneDefault.State.RINGING)
		{
			NLog.d("- posting ALLOW_SCREEN_ON message...");

			// Temporarily allow the screen to turn on so the user
			// notices the incoming call.
			mHandler.removeMessages(ALLOW_SCREEN_ON);
			mHandler.sendEmptyMessage(ALLOW_SCREEN_ON);
		}
		else
		{
			// Restarts recording when the application-level record flag is set on an off-hook
			// call; internalRecord does nothing if recording is already on.
			if (mPhone.getState() == PhoneDefault.State.OFFHOOK
					&& FMCApplication.getInstance().isAudioRecord())
			{
				internalRecord(FMCApplication.getInstance().isAudioRecord());
			}
			app.preventScreenOn(false);
		}

		app.updateWakeState();

		enableTouchLock(false);

		// Restart the touch lock timer if appropriate.
		if (mDialer.isOpened()) {
			resetTouchLockTimer();
		}

		// The saved mute state is restored once and the request is then cleared.
		if (app.getRestoreMuteOnInCallResume())
		{
			FMCUtility.restoreMuteState(mPhone);
			app.setRestoreMuteOnInCallResume(false);
		}

		Profiler.profileViewCreate(getWindow(), InCallActivity.class.getName());
		NLog.d("onResume() done.");

		// With every call idle the screen goes to the background, unless a generic error dialog is
		// up; that dialog ends the session itself when the user closes it.
		if (mForegroundCall.isIdle() && mBackgroundCall.isIdle() && mRingingCall.isIdle()
				&& mGenericErrorDialog == null)
		{
			finish();
		}
		else if (CallBlindTransferManager.getSingleton().isBlindTransferOn())
		{
			if (CallBlindTransferManager.getSingleton().getItemString() != null && CallBlindTransferManager.getSingleton().getItemString().length() > 0)
			{
				CallId c = FMCService.CurrentCallID;
				// Spaces and dashes are stripped, e.g. "010-1234 5678" becomes "01012345678",
				// giving "sip:01012345678@" followed by the domain stored in the settings
				// database.
				String number = CallBlindTransferManager.getSingleton().getItemString().replaceAll("\\p{Space}", "").replaceAll("-", "");

				mToURI = "sip:" + number + "@" + FMCApplication.getInstance().mSettingResolver.GetDomainFromDB();
				NLog.d("onResume() blindTransfer CurrentCallID: " + c + " mToURI: " + mToURI);
				Voip.VoipReturn ret = Voip.getVoip().blindTransfer(c, mToURI);
				// CheckVoIPReturnErrorString is true only for SUCCESS, so this branch covers every
				// other return value.
				if (!CheckVoIPReturnErrorString(ret))
				{
					// The transfer request failed: resume the held call.
					Voip.getVoip().resume(c, Voip.SipMethodType.INVITE);

					mInCallTouchUi.setBlindTransferButtonBG(true);
					mToURI = "";
					CallBlindTransferManager.getSingleton().setBlindTransferState(false);
					Toast.makeText(getApplicationContext(), R.string.incall_error_supp_service_transfer, Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Marks the end of this call as key-initiated, the same flag the end button
					// sets.
					FMCService.sCallEndKeyClicked = true;
					CallBlindTransferManager.getSingleton().setBlindTransferState(false);
				}
			}
			else
			{
				// No transfer target was picked: resume the held call.
				Voip.getVoip().resume(FMCService.CurrentCallID, Voip.SipMethodType.INVITE);

				mInCallTouchUi.setBlindTransferButtonBG(true);
				mToURI = "";
				CallBlindTransferManager.getSingleton().setBlindTransferState(false);
			}
		}
	}

	/**
	 * Undoes onResume: releases dialer keys, stops the dialer session, closes menus and dialogs,
	 * restores the status bar and drops the headset-plug receiver.
	 */
	@Override
	protected void onPause() {
		NLog.d("onPause()...");
		super.onPause();
		DialtactsActivity.nextComponentCheck(this);

		mIsForegroundActivity = false;

		final FMCApplication app = FMCApplication.getInstance();
		app.setIsForegroundInCallScreen(false);
		app.setBeginningCall(false);

		// Make sure any dialer key is released.
		mDialer.onDialerKeyUp(null);

		mDialer.stopDialerSession();

		// If a post-disconnect cleanup is pending and nothing rings, the session ends now instead
		// of after the delay.
		if (mHandler.hasMessages(DELAYED_CLEANUP_AFTER_DISCONNECT)
				&& mPhone.getState() != PhoneDefault.State.RINGING) {
			NLog.d("DELAYED_CLEANUP_AFTER_DISCONNECT detected, moving UI to background.");
			endInCallScreenSession();
		}

		// Clean up the menu if we were in the middle of displaying one.
		dismissMenu(true); // dismiss immediately

		dismissAllDialogs();

		UiNotificationManager.getDefault().getStatusBarMgr().enableExpandedView(true);

		unregisterReceiver(mReceiver);

		// Touch user activity is re-enabled 500 ms later rather than at once.
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				app.setIgnoreTouchUserActivity(false);
			}
		}, 500);

		app.updateWakeState();

		// Drops the dismiss-keyguard flag so the keyguard returns once the screen leaves the
		// foreground.
		updateKeyguardPolicy(false);
	}

	@Override
	protected void onStop()
	{
		NLog.d("onStop()...");
		super.onStop();

		// Stops the call card's timer.
		stopTimer();

		PhoneDefault.State state = mPhone.getState();
		NLog.d("onStop: state = " + state);
		// Lock screen and proximity handling are reset only when the phone is idle; during a call
		// they stay as set.
		if (state == PhoneDefault.State.IDLE)
		{
			// If the phone is hung up, disable the lock screen update
			// and the proximity sensor.
			FMCApplication app = FMCApplication.getInstance();
			app.initLockScreenAndProximitySensor();
		}
	}

	@Override
	protected void onDestroy()
	{
		NLog.d("onDestroy()...");
		super.onDestroy();

		stopBluetooth();

		// From here mHandler ignores queued messages.
		mIsDestroyed = true;

		unregisterReceiver(mNotiReceiver);

		final FMCApplication app = FMCApplication.getInstance();
		app.setIsForegroundInCallScreen(false);

		PhoneDefault.State state = mPhone.getState();
		NLog.d("onDestroy(): state = " + state);
		if (state == PhoneDefault.State.IDLE)
		{
			app.initLockScreenAndProximitySensor();
		}

		// Views and the dialer drop their reference to this activity so they cannot call back into
		// it.
		if (mCallCard != null)
		{
			mCallCard.setInCallScreenInstance(null);
		}

		if (mInCallTouchUi != null)
		{
			mInCallTouchUi.setInCallScreenInstance(null);
		}

		mDialer.clearInCallScreenReference();
		// mDialer is null after this; methods that use it must not run after destroy.
		mDialer = null;

		unregisterForPhoneStates();

		dismissAllDialogs();

		// finish() here only moves the task back.
		finish();
	}

	/**
	 * Every finish() call, including those from dialogs and onResume, sends the task to the
	 * background instead of destroying the activity.
	 */
	@Override
	public void finish() {
		NLog.d("finish()...");
		// The activity is kept alive and only moved to the background.
		moveTaskToBack(true);
	}

	/**
	 * Besides backgrounding, the UNDEFINED mode replaces the stored intent with ACTION_UNDEFINED,
	 * so getIntent() no longer carries the previous action or extras such as the emergency retry
	 * count read in onDisconnect.
	 */
	public void endInCallScreenSession() {
		NLog.d("endInCallScreenSession()...");
		isBTBtnTouch = false;

		moveTaskToBack(true);

		setInCallScreenMode(InCallScreenMode.UNDEFINED);
	}

	public boolean isForegroundActivity() {
		return mIsForegroundActivity;
	}

	public void updateKeyguardPolicy(boolean dismissKeyguard) {
		if (dismissKeyguard) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
	}

	private void registerForPhoneStates()
	{
		// Registers each event with mHandler and a message code; the flag makes repeat calls do
		// nothing.
		if (!mRegisteredForPhoneStates) {
			mPhone.registerForPreciseCallStateChanged(mHandler, PHONE_STATE_CHANGED, null);
			mPhone.registerForDisconnect(mHandler, PHONE_DISCONNECT, null);
			mPhone.registerForMmiInitiate(mHandler, 51, null);
			mPhone.registerForMmiComplete(mHandler, 52, null);
			mPhone.setOnPostDialCharacter(mHandler, POST_ON_DIAL_CHARS, null);
			mPhone.registerForSuppServiceFailed(mHandler, SUPP_SERVICE_FAILED, null);

			mRegisteredForPhoneStates = true;
		}
	}

	private void unregisterForPhoneStates()
	{
		mPhone.unregisterForPreciseCallStateChanged(mHandler);
		mPhone.unregisterForDisconnect(mHandler);
		mPhone.unregisterForMmiInitiate(mHandler);
		mPhone.unregisterForCallWaiting(mHandler);
		mPhone.setOnPostDialCharacter(null, POST_ON_DIAL_CHARS, null);
		mPhone.unregisterForCdmaOtaStatusChange(mHandler);

		// Lets the next registerForPhoneStates register again.
		mRegisteredForPhoneStates = false;
	}

	/**
	 * Re-registers the handler after the radio technology changes.
	 */
	void updateAfterRadioTechnologyChange()
	{
		NLog.d("updateAfterRadioTechnologyChange()...");
		// Unregister for all events from the old obsolete phone
		unregisterForPhoneStates();

		// (Re)register for all events relevant to the new active phone
		registerForPhoneStates();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		NLog.d("[seq] onNewIntent: intent=" + intent);

		// When idle, recording state left from the previous call is cleared before the new intent
		// is handled.
		if (mPhone.getState() == PhoneDefault.State.IDLE) {
			// Reset any recording state left from the previous call.
			setRecoderView();
			mIsRecording = false;
			mInCallTouchUi.initRecoder();
			mCallCard.initRecoder();
		}

		// Stash away the new intent so that getIntent() returns it.
		setIntent(intent);

		// The status is acted on in onResume, which follows a new intent.
		mInCallInitialStatus = internalResolveIntent(intent);

		if (mInCallInitialStatus != InCallInitStatus.SUCCESS) {
			NLog.d("onNewIntent: status " + mInCallInitialStatus + " from internalResolveIntent()");
		}
	}

	/**
	 * Acts on the intent action and returns SUCCESS unless placing a call fails; a null intent or
	 * action also gives SUCCESS.
	 */
	InCallInitStatus internalResolveIntent(Intent intent)
	{
		InCallInitStatus status = InCallInitStatus.SUCCESS;
		if (intent == null || intent.getAction() == null)
		{
			return status;
		}
		String action = intent.getAction();

		NLog.d("internalResolveIntent: action=" + action);

		final FMCApplication mApp = FMCApplication.getInstance();

		// The mute state is not restored when a new call is being handled.

		if (action.equals(Intent.ACTION_ANSWER))
		{
			internalAnswerCall();
			mApp.setRestoreMuteOnInCallResume(false);
		}
		else if (action.equals(Intent.ACTION_CALL) || action.equals("android.intent.action.CALL_EMERGENCY"))
		{
			mApp.setRestoreMuteOnInCallResume(false);

			// On success the beginning-call flag is set; onPause clears it.
			status = placeCall(intent);

			if (status == InCallInitStatus.SUCCESS)
			{
				mApp.setBeginningCall(true);
			}
		}
		else if (action.equals(Intent.ACTION_MAIN))
		{
			// MAIN only redraws in OTA modes; otherwise the optional show-dialpad extra opens or
			// closes the dialpad without animation.
			if (mInCallScreenMode == InCallScreenMode.OTA_NORMAL
					|| mInCallScreenMode == InCallScreenMode.OTA_ENDED)
			{
				updateScreen();
			}
			else if (intent.hasExtra("intent_key_show_dialpad"))
			{
				final boolean showDialpad = intent.getBooleanExtra("intent_key_show_dialpad", false);

				NLog.d("- internalResolveIntent: SHOW_DIALPAD_EXTRA: " + showDialpad);
				if (showDialpad)
				{
					mDialer.openDialer(false);
				}
				else
				{
					mDialer.closeDialer(false);
				}
			}
		}
		else if (action.equals(ACTION_UNDEFINED))
		{
			// Only used for internal bookkeeping; nothing to do.
		}
		else
		{
			NLog.d("internalResolveIntent: unexpected intent action: " + action);
		}

		return status;
	}

	/**
	 * Null-safe because onStop can run before the call card is found.
	 */
	private void stopTimer()
	{
		if (mCallCard != null)
		{
			mCallCard.stopTimer();
		}
	}

	/**
	 * Must run after setContentView, since it looks up the panel, call card and touch UI.
	 */
	private void initInCallScreen() {
		NLog.d("initInCallScreen()...");

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING);

		mInCallPanel = (ViewGroup) findViewById(R.id.inCallPanel);
		mCallCard = (CallCardLayout) findViewById(R.id.callCard);
		NLog.d("  - mCallCard = " + mCallCard);

		mCallCard.setInCallScreenInstance(this);

		initInCallTouchUi();

		// Helper class to keep track of enabledness/state of UI controls
		mInCallControlState = new InCallControlState(this, mPhone);
	}

	private boolean phoneIsInUse() {
		return (mPhone.getState() != PhoneDefault.State.IDLE);
	}

	/**
	 * Keys reach the dialer only while DTMF is allowed; otherwise false lets onKeyDown pass the
	 * key to the default handling.
	 */
	private boolean handleDialerKeyDown(int keyCode, KeyEvent event) {
		NLog.d("handleDialerKeyDown: keyCode " + keyCode + ", event " + event + "...");

		if (okToDialDTMFTones()) {
			return mDialer.onDialerKeyDown(event);
		} else {
			return false;
		}
	}

	/**
	 * An open dialpad closes first. Otherwise BACK acts only when the phone is idle, and while a
	 * call is in progress it is swallowed.
	 */
	@Override
	public void onBackPressed() {
		NLog.d("onBackPressed()...");

		if (mDialer.isOpened()) {
			// BACK is also used to close the in-call DTMF dialpad.
			enableTouchLock(false);
			mDialer.closeDialer(true);  // do the "closing" animation
			return;
		}

		if (mPhone.getState() == PhoneDefault.State.IDLE) {
			if (!mRingingCall.isIdle() && mForegroundCall.isIdle()) {
				if (getResources().getBoolean(R.bool.allow_back_key_to_reject_incoming_call)) {
					NLog.d("BACK key while ringing: reject the call");
					internalHangupRingingCall();
					super.onBackPressed();
				} else {
					NLog.d("BACK key while ringing: ignored");
				}
			} else if (mInCallScreenMode == InCallScreenMode.MANAGE_CONFERENCE) {
				setInCallScreenMode(InCallScreenMode.NORMAL);
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Handles the green CALL key while in-call.
	 *
	 * @return true if we consumed the event.
	 */
	private boolean handleCallKey() {
		// Priority: ringing answers, two lines swap, a held call alone is unheld, a lone active
		// call is left as is; true is returned in every case.
		final boolean hasRingingCall = !mRingingCall.isIdle();
		final boolean hasActiveCall = !mForegroundCall.isIdle();
		final boolean hasHoldingCall = !mBackgroundCall.isIdle();
		if (hasRingingCall) {
			NLog.d("handleCallKey: incoming call is ringing! (PhoneWindowManager should have handled this key.)");
			internalAnswerCall();
		} else if (hasActiveCall && hasHoldingCall) {
			NLog.d("handleCallKey: both lines in use ==> swap calls.");
			internalSwapCalls();
		} else if (hasHoldingCall) {
			NLog.d("handleCallKey: call on hold ==> unhold.");
			FMCUtility.switchHoldingAndActive(mPhone);
		} else {
			NLog.d("handleCallKey: call in foregound ==> ignoring.");
		}
		return true;
	}

	/**
	 * False until the dialer exists.
	 */
	boolean isKeyEventAcceptableDTMF(KeyEvent event) {
		if (mDialer != null) {
			return mDialer.isKeyEventAcceptable(event);
		}
		return false;  // mDialer hasn't been initialized yet!
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		NLog.d("onWindowFocusChanged(" + hasFocus + ")...");
		if (!hasFocus && mDialer != null) {
			// When we lose focus, make sure the dialer knows
			// that any dialer keys are released.
			NLog.d("- onWindowFocusChanged: faking onDialerKeyUp()...");
			mDialer.onDialerKeyUp(null);  // This "key" can be null.
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// DPAD keys are swallowed only while the dialpad is open and touch-locked.
			if (mDialer.isOpened() && isTouchLocked()) {
				NLog.d("- ignoring DPAD event while touch-locked...");
				return true; // swallow the event
			}
			// Fall through...
		default:
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// The dialer gets the key first; KEYCODE_CALL is consumed; anything else goes to the
		// default handling.
		return (mDialer != null && mDialer.onDialerKeyUp(event))
				|| (keyCode == KeyEvent.KEYCODE_CALL)
				|| super.onKeyUp(keyCode, event);
	}

	/**
	 * While ringing, a volume key silences a sounding ringer and is consumed; otherwise false lets
	 * the system change the volume.
	 */
	private boolean updateVolumeEvent(boolean isDown)
	{
		if (mPhone.getState() == PhoneDefault.State.RINGING) {
			NLog.d("VOLUME key: incoming call is ringing! (PhoneWindowManager should have handled this key.)");
			// Volume keys silence the ringer while a call is ringing.
			CallNotifierHandler notifier = FMCApplication.getInstance().notifier;
			if (notifier.isRinging()) {
				FMCUtility.setAudioControlState(0);
				NLog.d("VOLUME key: silence ringer");
				notifier.silenceRinger();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Starts as true, so every branch that does not reassign it consumes the key.
		boolean handled = true;
		switch (keyCode) {

		case KeyEvent.KEYCODE_CALL:
		{
			boolean alreadyHandled = handleCallKey();
			if (!alreadyHandled)
			{
				NLog.d("InCallScreen should always handle KEYCODE_CALL in onKeyDown");
			}
			break;
		}

		case KeyEvent.KEYCODE_VOLUME_UP:
			handled = updateVolumeEvent(false);
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			handled = updateVolumeEvent(true);
			break;

		// Consumed here so the camera key does nothing during a call.
		case KeyEvent.KEYCODE_CAMERA:
			// Consume KEYCODE_CAMERA so it won't be passed to some other app.
			break;

		case KeyEvent.KEYCODE_GRAVE:
			NLog.d("------------ Temp testing -----------------");
			break;

		case KeyEvent.KEYCODE_EQUALS:
			NLog.d("----------- InCallScreen call state dump --------------");
			FMCUtility.dumpCallState(mPhone);
			break;

		case KeyEvent.KEYCODE_SLASH:
			NLog.d("----------- InCallScreen View dump --------------");
			break;

		// Off hook it hangs up like the end button; ringing it answers; in other states it is just
		// consumed.
		case KeyEvent.KEYCODE_HEADSETHOOK:
			if (mPhone.getState() == PhoneDefault.State.OFFHOOK) {
				FMCService.sCallEndKeyClicked = true;
				internalHangup();
				FMCApplication.getInstance().endCall();
				FMCApplication.getInstance().removeFMCKeypadHandler();
				break;
			}
			if (mPhone.getState() == PhoneDefault.State.RINGING) {
				internalAnswerCall();
			}
			break;

		case KeyEvent.KEYCODE_MUTE:
			FMCUtility.setMute(mPhone, !FMCUtility.getMute(mPhone));
			break;

		// MENU first releases the touch lock and restarts its timer; otherwise it goes to the
		// default branch.
		case KeyEvent.KEYCODE_MENU:
			if (mDialer.isOpened() && isTouchLocked()) {
				NLog.d("- allowing MENU to dismiss touch lock overlay...");
				enableTouchLock(false); // Disable to lock overlay.
				resetTouchLockTimer(); // start a new cycle of timer.
				break;
			}
			// Fall through...

		default:
			// Only the first press (repeat count 0) is tried as a DTMF key; repeats and rejected
			// keys go to the default handling.
			if (event.getRepeatCount() != 0 || !handleDialerKeyDown(keyCode, event)) {
				handled = super.onKeyDown(keyCode, event);
			}
			break;
		}

		return handled;
	}

	/**
	 * Dispatches touch UI buttons by view id and refreshes the touch controls after each click.
	 */
	public void handleOnscreenButtonClick(int id, View view)
	{
		NLog.d("handleOnscreenButtonClick(id " + id + ")...");

		switch (id)
		{
			case R.id.answerButton:
				if (FMCApplication.closeSensorStatusForRining) {
					FMCApplication.getInstance().viewLockScreenWhenStartCall();
				}

				internalAnswerCall();
				break;

			case R.id.rejectButton:
				internalHangupRingingCall();
				FMCApplication.getInstance().rejectCall();
				break;

			case R.id.swap_view:
			case R.id.swap_btn:
				// Recording stops before swapping so it does not run on into the other call.
				if (FMCApplication.getInstance().isAudioRecord())
				{
					internalRecord(false);
				}
				internalSwapCalls();
				break;

			case R.id.bluetoothButton:
				onBluetoothClick();
				break;

			case R.id.holdButton:
				onHoldClick(false);
				break;

			case R.id.blindTransfer:
				onBlindTransferClicked();
				break;

			case R.id.dialpadButton:
				// The dialpad button is ignored while a blind transfer is pending.
				if (!CallBlindTransferManager.getSingleton().isBlindTransferOn())
				{
					onShowHideDialpad();
				}
				break;

			case R.id.endButton:
				// Hangs up every call, tells the application the call ended and removes its keypad
				// handler.
				FMCService.sCallEndKeyClicked = true;
				internalHangup();
				FMCApplication.getInstance().endCall();
				FMCApplication.getInstance().removeFMCKeypadHandler();
				break;

			case R.id.speakerButton:
				onSpeakerClick();
				break;

			case R.id.muteButton:
				onMuteClick();
				break;

			case R.id.recordButton:
				onRecordClick();
				break;

			// Calls or texts the extension or office number stored for the current caller in the
			// buddy database; nothing happens when the lookup returns an empty string.
			case R.id.internal_call_button:
			{
				String number = getNumberInDatabase("ext"); // Intercom
				if (number != null && number.length() > 0) {
					Intent intent = new Intent("com.britedor.nxerfmc.intent.action.FMC_CALL_PRIVILEGED", Uri.fromParts("tel",
							FMCUtility.formatRemoveInternationalNumber(number), null));
					ContactsMain.StartFMCPrevCallActivity(this, intent);
				}
				break;
			}

			case R.id.internal_msg_button:
			{
				String number2 = getNumberInDatabase("ext");
				if (number2 != null && number2.length() > 0) {
					ContactsUtils.initiateSms(this, FMCUtility.formatRemoveInternationalNumber(number2));
				}
				break;
			}

			case R.id.office_call_button:
			{
				String number3 = getNumberInDatabase("phonenumber"); // Office
				if (number3 != null && number3.length() > 0) {
					Intent intent = new Intent("com.britedor.nxerfmc.intent.action.FMC_CALL_PRIVILEGED", Uri.fromParts("tel", FMCUtility.formatRemoveInternationalNumber(number3), null));
					ContactsMain.StartFMCPrevCallActivity(this, intent);
				}
				break;
			}

			case R.id.office_msg_button:
			{
				String number4 = getNumberInDatabase("phonenumber");
				if (number4 != null && number4.length() > 0) {
					ContactsUtils.initiateSms(this, FMCUtility.formatRemoveInternationalNumber(number4));
				}
				break;
			}

			case R.id.call_dialButton:
				onCallDialButtonClick();
				break;

			default:
				NLog.d("handleOnscreenButtonClick: unexpected ID " + id);
				break;
		}

		updateInCallTouchUi();
	}

	/**
	 * Looks up the current caller in the buddy database and returns the requested column of the
	 * first match, or "" when there is none.
	 */
	private String getNumberInDatabase(String sColumnName) {

		String num = getPhoneNumber();

		// "**" is replaced by the number in the CallerInfo of the foreground call's latest
		// connection.
		if (num.equals("**"))
			num = ((CallerInfo) FMCManager.getSingleton().getFMCPhone().getForegroundCall().getLatestConnection().getUserData()).phoneNumber;

		num = String.valueOf(num).replace("-", "");

		// Longer numbers are looked up as phone/cell numbers, short ones as extensions.
		String selection;
		String[] selectionArgs;
		// Numbers longer than 4 characters after dash removal match phoneNumber or cell, shorter
		// ones match ext. Example: "010-1234-5678" becomes "01012345678" (11 characters), so phone
		// or cell; "1234" goes to ext.
		if (num.length() > 4) {
			selection = "phoneNumber=? or cell=?";
			selectionArgs = new String[] { num, num };
		} else {
			selection = "ext=?";
			selectionArgs = new String[] { num };
		}

		Cursor cursor = getContentResolver().query(ORGNetDBAdapter.ORGNET_BUDDY_URI, ORGNetDBAdapter.SEARCH_COLUMN,
				selection, selectionArgs, null);

		String extNumber = "";
		if (cursor.moveToFirst())
			extNumber = cursor.getString(cursor.getColumnIndex(sColumnName));

		cursor.close();

		return extNumber;
	}

	/**
	 * First step of a blind transfer: request a hold. _callHoldManagerListener continues once the
	 * hold state changes; a refused request ends with a toast.
	 */
	private void onBlindTransferClicked() {
		NLog.d("onBlindTransferClicked " + mForegroundCall.getState());
		if (!CallBlindTransferManager.getSingleton().isBlindTransferOn()) {
			// The transfer continues in the hold listener once the call is held.
			if (!CallHoldManager.getSingleton().hold()) {
				Toast.makeText(getApplicationContext(), R.string.toast_error_hold_call, Toast.LENGTH_LONG).show();
			} else {
				_isBlindTransferClicked = true;
			}
		} else {
			NLog.e("onBlindTransferClicked check here lasdjfleijflasdkjflk");
		}
	}

	/**
	 * Redials the current party: foreground or ringing number, else held or ringing number, with
	 * "**" replaced as in getNumberInDatabase.
	 */
	private void onCallDialButtonClick() {

		String phoneNum = getPhoneNumber();
		if (phoneNum.isEmpty()) {
			phoneNum = getPhoneNumberWhenUnHold();
		}

		if (phoneNum.equals("**"))
			phoneNum = ((CallerInfo) FMCManager.getSingleton().getFMCPhone().getForegroundCall().getLatestConnection().getUserData()).phoneNumber;

		if (!phoneNum.isEmpty()) {
			// Cancels the pending cleanup so the screen is not sent back while the new call
			// starts.
			mHandler.removeMessages(DELAYED_CLEANUP_AFTER_DISCONNECT);
			isBTBtnTouch = false;

			Uri telUri = Uri.fromParts("tel", FMCUtility.formatRemoveInternationalNumber(phoneNum), null);
			Intent intent = new Intent("com.britedor.nxerfmc.intent.action.FMC_CALL_PRIVILEGED", telUri);
			ContactsMain.StartFMCPrevCallActivity(this, intent);

			TextView mCallDialButton;
			mCallDialButton = (TextView) ((LinearLayout) findViewById(R.id.callEndControl)).findViewById(R.id.call_dialButton);
			// Disabled so a second tap cannot start another call.
			mCallDialButton.setEnabled(false);

		} else {
			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.error_call), Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Stops recording when the application-level record flag is set.
	 */
	public void setRecoderView() {
		if (FMCApplication.getInstance().isAudioRecord())
		{
			internalRecord(false);
		}
	}

	/**
	 * Address of the foreground call's earliest connection, else of the ringing call's, else "".
	 */
	public String getPhoneNumber()
	{
		String number = "";
		ConnectionBase conn = mForegroundCall.getEarliestConnection();
		ConnectionBase c_ring = mRingingCall.getEarliestConnection();

		if (conn != null) {
			number = conn.getAddress();
		} else {
			if (c_ring != null) {
				number = c_ring.getAddress();
			}
		}
		return number;
	}

	/**
	 * Like getPhoneNumber but reads the held call first, used when the foreground call has no
	 * connection.
	 */
	public String getPhoneNumberWhenUnHold()
	{
		String number = "";
		ConnectionBase conn = mBackgroundCall.getEarliestConnection();
		ConnectionBase c_ring = mRingingCall.getEarliestConnection();

		if (conn != null) {
			number = conn.getAddress();
		} else {
			if (c_ring != null) {
				number = c_ring.getAddress();
			}
		}

		return number;
	}

	/**
	 * Reads the CallerInfo name; if the foreground connection exists but carries no CallerInfo, ""
	 * is returned without checking the ringing call.
	 */
	public String getPhoneName()
	{
		String name = "";
		ConnectionBase c = mForegroundCall.getEarliestConnection();
		ConnectionBase c_ring = mRingingCall.getEarliestConnection();

		if (c != null)
		{
			Object o = c.getUserData();
			if (o instanceof CallerInfo)
			{
				CallerInfo ci = (CallerInfo) o;
				name = ci.name;
			}
		}
		else
		{
			if (c_ring != null)
			{
				Object o = c_ring.getUserData();
				if (o instanceof CallerInfo)
				{
					CallerInfo ci = (CallerInfo) o;
					name = ci.name;
				}
			}
		}

		return name;
	}

	/**
	 * Same lookup order as getPhoneName; -1 means no person id was found.
	 */
	public long getPersonId() {
		long personId = -1;

		ConnectionBase c = mForegroundCall.getEarliestConnection();
		ConnectionBase c_ring = mRingingCall.getEarliestConnection();

		if (c != null) {
			Object o = c.getUserData();
			if (o instanceof CallerInfo) {
				CallerInfo ci = (CallerInfo) o;
				personId = ci.person_id;
			}
		} else {
			if (c_ring != null) {
				Object o = c_ring.getUserData();
				if (o instanceof CallerInfo) {
					CallerInfo ci = (CallerInfo) o;
					personId = ci.person_id;
				}
			}
		}
		return personId;
	}

	/**
	 * Same lookup order as getPhoneName; "" when no lookup key was found.
	 */
	public String getLookupKey() {
		String lookupkey = "";

		ConnectionBase c = mForegroundCall.getEarliestConnection();
		ConnectionBase c_ring = mRingingCall.getEarliestConnection();

		if (c != null) {
			Object o = c.getUserData();
			if (o instanceof CallerInfo) {
				CallerInfo ci = (CallerInfo) o;
				lookupkey = ci.lookupkey;
			}
		} else {
			if (c_ring != null) {
				Object o = c_ring.getUserData();
				if (o instanceof CallerInfo) {
					CallerInfo ci = (CallerInfo) o;
					lookupkey = ci.lookupkey;
				}
			}
		}
		return lookupkey;
	}

	/**
	 * Hidden in CALL_ENDED, while ringing with no active call or with a held call, when idle, and
	 * always on touch UI devices. Example: ringing plus one active call and no held call stays
	 * visible only without touch UI.
	 */
	private void updateMenuButtonHint()
	{
		NLog.d("updateMenuButtonHint()...");

		boolean hintVisible = true;

		final boolean hasRingingCall = !mRingingCall.isIdle();
		final boolean hasActiveCall = !mForegroundCall.isIdle();
		final boolean hasHoldingCall = !mBackgroundCall.isIdle();

		// Never show the menu button hint in the "call ended" state.
		if (mInCallScreenMode == InCallScreenMode.CALL_ENDED)
		{
			hintVisible = false;
		}
		else if (hasRingingCall && (!hasActiveCall || hasHoldingCall))
		{
			hintVisible = false;
		}
		else if (!phoneIsInUse())
		{
			hintVisible = false;
		}

		if (isTouchUiEnabled())
			hintVisible = false;

		int menuButtonHint = (hintVisible ? View.VISIBLE : View.GONE);
		mCallCard.getMenuButtonHint().setVisibility(menuButtonHint);
	}

	private void updateFMCCallModeHint()
	{
		NLog.d("updateMenuButtonHint()...");

		final boolean hasRingingCall = !mRingingCall.isIdle();
		final boolean hasActiveCall = !mForegroundCall.isIdle();
		final boolean hasHoldingCall = !mBackgroundCall.isIdle();

		if (mInCallScreenMode == InCallScreenMode.CALL_ENDED
				|| (hasRingingCall && (!hasActiveCall || hasHoldingCall)) || phoneIsInUse())
		{
		}

		if (mInCallTouchUi.getInCallControlsVisible())
		{
		}
	}

	/**
	 * Startup errors open a dialog whose OK or cancel ends the session; CALL_FAILED and
	 * PHONE_NOT_IN_USE show nothing.
	 */
	private void handleStartupError(InCallInitStatus status)
	{
		NLog.d("handleStartupError(): status = " + status);

		switch (status)
		{
			case POWER_OFF:
				showGenericErrorDialog(R.string.incall_error_power_off, true);
				break;

			case EMERGENCY_ONLY:
				showGenericErrorDialog(R.string.incall_error_emergency_only, true);
				break;

			case PHONE_NOT_IN_USE:
				NLog.d("handleStartupError: unexpected PHONE_NOT_IN_USE status");
				break;

			case NO_PHONE_NUMBER_SUPPLIED:
				showGenericErrorDialog(R.string.incall_error_no_phone_number_supplied, true);
				break;

			case DIALED_MMI:
				showGenericErrorDialog(R.string.mmError, true);
				break;

			case CALL_FAILED:
				// An error dialog has already been shown when the call failed.
				break;

			default:
				NLog.d("handleStartupError: unexpected status code " + status);
				break;
		}
	}

	private void setPopUpCheck(boolean _check) {
		check = _check;
		NLog.d("showFMCErrorPopup check btn : " + check);
	}

	private boolean getPopUpCheck() {
		NLog.d("showFMCErrorPopup check btn : " + check);
		return check;
	}

	/**
	 * Replaces any open popup. OK sets check and runs the cleanup itself, so the dismiss listener
	 * that follows skips it; any other dismissal, including dismissAllDialogs, leaves check false
	 * and the listener runs the cleanup.
	 */
	private void showFMCErrorPopup(String title, String message) {
		if (mFMCErrorDialog != null)
		{
			mFMCErrorDialog.getDialog().dismiss();
			mFMCErrorDialog = null;
		}

		final NDialog dialog = new NDialog(this, 1, title, message);

		setPopUpCheck(false);
		dialog.setButton(0, R.string.fmc_string_popup_btn_ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPopUpCheck(true);
				delayedCleanupAfterDisconnect();
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clean up unless the OK button already did.
				if (!getPopUpCheck()) delayedCleanupAfterDisconnect();
			}
		});

		dialog.getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mFMCErrorDialog = dialog;
		dialog.show();
	}

	/**
	 * Startup errors end the session on OK or cancel; errors after a call clean up as after a
	 * disconnect. The stored dialog also keeps onResume from backgrounding an idle screen.
	 */
	private void showGenericErrorDialog(int resid, boolean isStartupError)
	{
		CharSequence msg = getResources().getText(resid);
		NLog.d("showGenericErrorDialog('" + msg + "')...");

		View.OnClickListener clickListener;
		DialogInterface.OnCancelListener cancelListener;
		if (isStartupError)
		{
			clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bailOutAfterErrorDialog();
				}
			};
			cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					bailOutAfterErrorDialog();
				}
			};
		}
		else
		{
			clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delayedCleanupAfterDisconnect();
				}
			};
			cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					delayedCleanupAfterDisconnect();
				}
			};
		}

		mGenericErrorDialog = new NDialog(this, 1, getString(R.string.fmc_popup_msg_title), "" + msg);
		mGenericErrorDialog.setButton(0, R.string.fmc_string_popup_btn_ok, clickListener);
		mGenericErrorDialog.setOnCancelListener(cancelListener);
		mGenericErrorDialog.getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mGenericErrorDialog.show();
	}

	/**
	 * Shown only in the foreground, and only when no call-lost dialog is already up.
	 */
	private void showCallLostDialog()
	{
		NLog.d("showCallLostDialog()...");

		if (!mIsForegroundActivity)
		{
			NLog.d("showCallLostDialog: not the foreground Activity! Bailing out...");
			return;
		}

		if (mCallLostDialog != null)
		{
			NLog.d("showCallLostDialog: There is a mCallLostDialog already.");
			return;
		}

		mCallLostDialog = new NDialog(this, 1, R.string.fmc_popup_msg_title, R.string.call_lost);
		mCallLostDialog.show();
	}

	/**
	 * Closes the generic error dialog before ending the session.
	 */
	private void bailOutAfterErrorDialog()
	{
		if (mGenericErrorDialog != null)
		{
			NLog.d("bailOutAfterErrorDialog: DISMISSING mGenericErrorDialog.");
			mGenericErrorDialog.getDialog().dismiss();
			mGenericErrorDialog = null;
		}
		NLog.d("bailOutAfterErrorDialog(): end InCallScreen session...");
		endInCallScreenSession();
	}

	/**
	 * Each field is nulled after dismissal so the null checks elsewhere see no dialog.
	 */
	private void dismissAllDialogs()
	{
		NLog.d("dismissAllDialogs()...");

		if (mGenericErrorDialog != null)
		{
			NLog.d("- DISMISSING mGenericErrorDialog.");
			mGenericErrorDialog.getDialog().dismiss();
			mGenericErrorDialog = null;
		}
		if (mSuppServiceFailureDialog != null)
		{
			NLog.d("- DISMISSING mSuppServiceFailureDialog.");
			mSuppServiceFailureDialog.getDialog().dismiss();
			mSuppServiceFailureDialog = null;
		}
		if (mWaitPromptDialog != null)
		{
			NLog.d("- DISMISSING mWaitPromptDialog.");
			mWaitPromptDialog.getDialog().dismiss();
			mWaitPromptDialog = null;
		}
		if (mWildPromptDialog != null)
		{
			NLog.d("- DISMISSING mWildPromptDialog.");
			mWildPromptDialog.dismiss();
			mWildPromptDialog = null;
		}
		if (mCallLostDialog != null)
		{
			NLog.d("- DISMISSING mCallLostDialog.");
			mCallLostDialog.getDialog().dismiss();
			mCallLostDialog = null;
		}
		if (mFMCErrorDialog != null)
		{
			NLog.d("- DISMISSING mFMCErrorDialog.");
			mFMCErrorDialog.getDialog().dismiss();
			mFMCErrorDialog = null;
		}
	}

	/**
	 * Toggles the speaker; turning it on first drops Bluetooth audio that is in use, and releases
	 * the touch lock, which enableTouchLock never applies on speaker.
	 */
	public void onSpeakerClick() {
		final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		NLog.d("onSpeakerClick()..." + audioManager.getMode());

		boolean newSpeakerState = !FMCUtility.isSpeakerOn(this);

		// Bluetooth audio is dropped when the speaker is turned on.
		if (newSpeakerState && isBluetoothAudioConnected() && nMyBluetoothState == BLUETOOTH_STATE_CONNECT)
		{
			disconnectBluetoothAudio();
		}

		FMCUtility.turnOnSpeaker(this, newSpeakerState, true);

		mDialer.stopDialerSession();
		mDialer.startDialerSession();

		if (newSpeakerState)
		{
			enableTouchLock(false);
		}
		else if (mDialer.isOpened() && !isTouchLocked())
		{
			resetTouchLockTimer();
		}
	}

	private void onMuteClick() {
		NLog.d("onMuteClick()...");
		// Toggle the mute state.
		boolean newMuteState = !FMCUtility.getMute(mPhone);
		FMCUtility.setMute(mPhone, newMuteState);
	}

	/**
	 * First click starts recording into "temp_record"; second click stops it, renames the file to
	 * its final name in the Sounds folder, asks the media scanner to index it after 500 ms on a
	 * Timer thread, and shows the path.
	 */
	private void onRecordClick()
	{
		NLog.i("onRecordClick()...");

		if (!mInCallControlState.recordingState)
		{
			boolean bResult = FMCService.startRecord("temp_record", 0);
			if (bResult) mInCallControlState.recordingState = true;
		}
		else if (mInCallControlState.recordingState)
		{
			FMCService.stopRecord();
			final String FILE_PATH = Environment.getExternalStorageDirectory() + "/Sounds/";

			String strMessage = getString(R.string.voice_record_end) + "\n(" + FILE_PATH + ")";

			String FILE_NAME = getRecordFileName();
			final String RECODER_NAME = FILE_NAME + ".wav";

			// Rename the temporary recording to its final name.
			File from = new File(FILE_PATH, "temp_record");
			File to = new File(FILE_PATH, RECODER_NAME);
			// Scan and toast happen only if the rename succeeds; the recording flag is cleared
			// either way.
			boolean success = from.renameTo(to);

			if (success)
			{
				Timer timer = new Timer();
				TimerTask timerTask_1 = new TimerTask() {
					@Override
					public void run()
					{
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + FILE_PATH + RECODER_NAME)));
					}
				};
				timer.schedule(timerTask_1, 500);
				Context context = getApplicationContext();
				if (null != context && null != strMessage)
				{
					Toast.makeText(context, strMessage, Toast.LENGTH_LONG).show();
				}
			}
			mInCallControlState.recordingState = false;
		}
	}

	/**
	 * Turning Bluetooth on switches the speaker off through onSpeakerClick, whose off path leaves
	 * Bluetooth alone, then connects headset audio; the button flag is set in both directions.
	 */
	private void onBluetoothClick()
	{
		NLog.d("onBluetoothClick()...");
		// Turning bluetooth on first turns the speaker off through onSpeakerClick().
		if (nMyBluetoothState == BLUETOOTH_STATE_CONNECT)
		{
			disconnectBluetoothAudio();
		}
		else
		{
			if (FMCUtility.isSpeakerOn(getApplicationContext()))
			{
				onSpeakerClick();
			}
			connectBluetoothAudio();
		}
		isBTBtnTouch = true;
	}

	/**
	 * Closing also clears the typed digits; the handle is made visible in both cases.
	 */
	private void onShowHideDialpad()
	{
		NLog.d("onShowHideDialpad()...");
		if (mDialer.isOpened())
		{
			mDialer.closeDialer(true); // do the "closing" animation
			mDialer.clearDigits();
		}
		else
		{
			mDialer.openDialer(true); // do the "opening" animation
		}

		mDialer.setHandleVisible(true);
	}

	/**
	 * True only when retVal equals SUCCESS, i.e. true means success.
	 */
	private boolean CheckVoIPReturnErrorString(Voip.VoipReturn retVal)
	{
		boolean result = false;
		result = retVal.equals(Voip.VoipReturn.SUCCESS) ? true : false;
		return result;
	}

	/**
	 * Maps the failed service to a message; SWITCH shows no dialog, but an old dialog is closed in
	 * every case. OK closes the dialog and calls finish(), which moves the task back.
	 */
	void onSuppServiceFailed(AsyncResult r)
	{
		PhoneDefault.SuppService service = (PhoneDefault.SuppService) r.result;
		NLog.d("onSuppServiceFailed: " + service);

		int errorMessageResId;
		switch (service)
		{
			case SWITCH:
				// No dialog for a failed switch.
				errorMessageResId = -1;
				break;
			case SEPARATE:
				errorMessageResId = R.string.incall_error_supp_service_separate;
				break;
			case TRANSFER:
				errorMessageResId = R.string.incall_error_supp_service_transfer;
				break;
			case CONFERENCE:
				errorMessageResId = R.string.incall_error_supp_service_conference;
				break;
			case REJECT:
				errorMessageResId = R.string.incall_error_supp_service_reject;
				break;
			case HANGUP:
				errorMessageResId = R.string.incall_error_supp_service_hangup;
				break;
			case UNKNOWN:
			default:
				errorMessageResId = R.string.incall_error_supp_service_unknown;
				break;
		}

		if (mSuppServiceFailureDialog != null)
		{
			NLog.d("- DISMISSING mSuppServiceFailureDialog.");
			mSuppServiceFailureDialog.getDialog().dismiss();
			mSuppServiceFailureDialog = null;
		}

		if (errorMessageResId != -1)
		{
			mSuppServiceFailureDialog = new NDialog(this, 1,
					getString(R.string.fmc_popup_msg_title), getString(errorMessageResId));

			mSuppServiceFailureDialog.setButton(0, R.string.ok, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSuppServiceFailureDialog.dismiss();
					finish();
				}
			});

			mSuppServiceFailureDialog.setCancelable(true);
			mSuppServiceFailureDialog.getDialog().getWindow()
					.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			mSuppServiceFailureDialog.show();
		}
	}

	/**
	 * When the foreground call becomes ACTIVE the audio route is chosen, then the screen and wake
	 * state are refreshed.
	 */
	private void onPhoneStateChanged(AsyncResult r)
	{
		NLog.d("[call] onPhoneStateChanged()...");
		if (!mIsForegroundActivity)
		{
			NLog.d("onPhoneStateChanged: Activity not in foreground! Bailing out...");
			return;
		}

		NLog.d("[call] onPhoneStateChanged()... : " + mForegroundCall.getState());

		if (mForegroundCall.getState() == FMCCallBase.State.ACTIVE)
		{
			if (isBluetoothAudioConnected())
			{
				// Same test as in onResume, plus speaker on. Example: headset connected, speaker
				// off and the Bluetooth button never pressed, so audio is routed to the headset
				// when the call goes active.
				if ((isBTBtnTouch && (!isBTBtnTouch || !isBluetoothUseOnOff())) || FMCUtility.isSpeakerOn(this))
				{
					if (mPhone.getState() != PhoneDefault.State.RINGING)
					{
						setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
					}
				}
				else
				{
					connectBluetoothAudio();
				}
			}
			else
			{
				setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			}
		}

		// Update the onscreen UI.
		updateScreen();

		FMCApplication.getInstance().updateWakeState();
	}

	/**
	 * Shows a popup for known failure causes; otherwise shows the ended state and schedules
	 * cleanup. Nothing happens while the home call state is not IDLE.
	 */
	private void onDisconnect(AsyncResult r)
	{
		ConnectionBase c = (ConnectionBase) r.result;
		ConnectionBase.DisconnectCause cd = c.getDisconnectCause();
		NLog.d("onDisconnect: " + c + ", cause=" + cd + ", FMCService.mHomeFMCCallState: " +
				FMCService.GetHomeFMCCallState());

		if (FMCService.GetHomeFMCCallState() != FMCService.FmcCallState.IDLE) {
			NLog.d("onDisconnect Home Call State is not IDLE");
			return;
		}

		// Taken before any UI work so later branches use the state at disconnect time.
		final boolean currentlyIdle = !phoneIsInUse();

		FMCApplication app = FMCApplication.getInstance();

		mDialer.clearDigits();
		if (cd == ConnectionBase.DisconnectCause.CALL_BARRED)
		{
			showGenericErrorDialog(R.string.callFailed_cb_enabled, false);
		}
		else if (cd == ConnectionBase.DisconnectCause.FDN_BLOCKED)
		{
			showGenericErrorDialog(R.string.callFailed_fdn_only, false);
		}
		else if (cd == ConnectionBase.DisconnectCause.CS_RESTRICTED)
		{
			showGenericErrorDialog(R.string.callFailed_dsac_restricted, false);
		}
		else if (cd == ConnectionBase.DisconnectCause.CS_RESTRICTED_EMERGENCY)
		{
			showGenericErrorDialog(R.string.callFailed_dsac_restricted_emergency, false);
		}
		else if (cd == ConnectionBase.DisconnectCause.CS_RESTRICTED_NORMAL)
		{
			showGenericErrorDialog(R.string.callFailed_dsac_restricted_normal, false);
		}
		else if (cd == ConnectionBase.DisconnectCause.BUSY)
		{
			String title = getString(R.string.fmc_popup_msg_title);
			String message = getString(R.string.error_zre486);

			showFMCErrorPopup(title, message);
		}
		else if (cd == ConnectionBase.DisconnectCause.ZRE_403)
		{
			String title = getString(R.string.fmc_popup_msg_title);
			String message = getString(R.string.error_zre403);

			showFMCErrorPopup(title, message);
		}
		else if (cd == ConnectionBase.DisconnectCause.ZRE_404)
		{
			String title = getString(R.string.fmc_popup_msg_title);
			String message = getString(R.string.error_zre404);

			showFMCErrorPopup(title, message);
		}
		else if (cd == ConnectionBase.DisconnectCause.ZRE_480)
		{
			String title = getString(R.string.fmc_popup_msg_title);
			String message = getString(R.string.error_zre403);

			showFMCErrorPopup(title, message);
		}
		else if (cd == ConnectionBase.DisconnectCause.ZRE_484)
		{
			String title = getString(R.string.fmc_popup_msg_title);
			String message = getString(R.string.error_zre484);

			showFMCErrorPopup(title, message);
		}
		else if (cd == ConnectionBase.DisconnectCause.ZRE_500)
		{
			String title = getString(R.string.fmc_popup_msg_title);
			String message = getString(R.string.error_zre500);

			showFMCErrorPopup(title, message);
		}
		else if (cd == ConnectionBase.DisconnectCause.ZRE_NETWORK_ERROR)
		{
			String title = getString(R.string.fmc_popup_msg_title);
			String message = getString(R.string.zre_network_error);

			showFMCErrorPopup(title, message);
		}
		else if (cd == ConnectionBase.DisconnectCause.VOIP_CMD_ERR_CALL_COMMAND_INVALID)
		{
			String title = getString(R.string.fmc_popup_msg_title);
			String message = "VOIP_CMD_ERR_CALL_COMMAND_INVALID";

			showFMCErrorPopup(title, message);
		}
		else if (cd == ConnectionBase.DisconnectCause.VOIP_CMD_ERR_ADAPTER_NOT_INIT)
		{
			String title = getString(R.string.fmc_popup_msg_title);
			String message = "VOIP_CMD_ERR_ADAPTER_NOT_INIT";

			showFMCErrorPopup(title, message);
		}
		else
		{
			// Explicitly clean up DISCONNECTED connections in a conference
			// call that still has an active party.
			final FMCCallBase call = c.getCall();
			if (call != null)
			{
				List<ConnectionBase> list = call.getConnections();
				if (list != null && list.size() > 1) {

					Iterator<ConnectionBase> clist = list.iterator();
					while (clist.hasNext()) {
						ConnectionBase conn = clist.next();
						if (conn.getState() == FMCCallBase.State.ACTIVE) {
							NLog.d("- Still-active conf call; clearing DISCONNECTED...");
							app.updateWakeState();
							mPhone.clearDisconnected();
							break;
						}
					}
				}
			}

			// -1 when the extra is absent, so the retry clauses below need a count above 0.
			final int resultCount = getIntent().getIntExtra("emergency_call_retry_count", -1);
			// Example: INCOMING_MISSED while idle cleans up at once; OUT_OF_SERVICE with a retry
			// count of 2 while idle cleans up and restarts the emergency call screen with the same
			// intent.
			final boolean resultDisplayed = (cd == ConnectionBase.DisconnectCause.INCOMING_MISSED
					|| ((cd == ConnectionBase.DisconnectCause.OUT_OF_SERVICE || cd == ConnectionBase.DisconnectCause.INCOMING_REJECTED) && resultCount > 0))
					&& currentlyIdle;

			if (resultDisplayed)
			{
				NLog.d("- onDisconnect: bailOutImmediately...");
				delayedCleanupAfterDisconnect();

				if (cd == ConnectionBase.DisconnectCause.OUT_OF_SERVICE && resultCount > 0)
				{
					startActivity(getIntent().setClassName(this, EmergencyCallActivity.class.getName()));
				}
			}
			else
			{
				NLog.d("- onDisconnect: delayed bailout...");

				// Recording stops unless the foreground call is still active and the held call is
				// not disconnected.
				if (mForegroundCall.getState() != FMCCallBase.State.ACTIVE
						|| mBackgroundCall.getState() == FMCCallBase.State.DISCONNECTED)
				{
					internalRecord(false);
				}

				updateScreen();

				// CALL_ENDED is entered only when idle, one call is DISCONNECTED and the
				// foreground call is not ACTIVE.
				if (currentlyIdle
						&& (mForegroundCall.getState() == FMCCallBase.State.DISCONNECTED
								|| mBackgroundCall.getState() == FMCCallBase.State.DISCONNECTED)) {
					NLog.d("- onDisconnect: switching to 'Call ended' state...");

					if (mForegroundCall.getState() != FMCCallBase.State.ACTIVE)
					{
						setInCallScreenMode(InCallScreenMode.CALL_ENDED);
						NLog.d("setInCallScreenMode(InCallScreenMode.CALL_ENDED);");
					}
				}

				// With no foreground call left, the post-dial prompts have no connection to act
				// on.
				if (mForegroundCall.isIdle()) {
					NLog.d("- onDisconnect: cleaning up after FG call disconnect...");
					if (mWaitPromptDialog != null) {
						NLog.d("- DISMISSING mWaitPromptDialog.");
						mWaitPromptDialog.getDialog().dismiss();
						mWaitPromptDialog = null;
					}

					if (mWildPromptDialog != null) {
						NLog.d("- DISMISSING mWildPromptDialog.");
						mWildPromptDialog.dismiss();
						mWildPromptDialog = null;
					}
				}

				// Removing first keeps one pending cleanup, timed from the latest disconnect.
				mHandler.removeMessages(DELAYED_CLEANUP_AFTER_DISCONNECT);
				mHandler.sendEmptyMessageDelayed(DELAYED_CLEANUP_AFTER_DISCONNECT, CALL_ENDED_DELAY);
			}
			mHandler.removeMessages(THREEWAY_CALLERINFO_DISPLAY_DONE);
		}
	}

	/**
	 * Handles a POST_ON_DIAL_CHARS message from the Phone (see our call to
	 * mPhone.setOnPostDialCharacter() above.)
	 */
	private void handlePostOnDialChars(AsyncResult r, char ch)
	{
		ConnectionBase c = (ConnectionBase) r.result;

		if (c != null)
		{
			// The post-dial state arrives in userObj and the character in arg1; WAIT asks for
			// confirmation, WILD asks for replacement digits, other states do nothing.
			ConnectionBase.PostDialState state = (ConnectionBase.PostDialState) r.userObj;
			NLog.d("handlePostOnDialChar: state = " + state + ", ch = " + ch);

			switch (state)
			{
				case WAIT:
					String postDialStr = c.getRemainingPostDialString();
					showWaitPromptDialog(c, postDialStr);
					break;

				case WILD:
					showWildPromptDialog(c);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Message is the wait prompt followed by the remaining post-dial string; Send continues
	 * dialing, cancel abandons the rest. An open prompt is replaced.
	 */
	private void showWaitPromptDialog(final ConnectionBase c, String postDialStr) {
		Resources r = getResources();
		StringBuilder buf = new StringBuilder();

		buf.append(r.getText(R.string.wait_prompt_str));
		buf.append(postDialStr);

		if (mWaitPromptDialog != null)
		{
			NLog.d("- DISMISSING mWaitPromptDialog.");
			mWaitPromptDialog.getDialog().dismiss();
			mWaitPromptDialog = null;
		}
		mWaitPromptDialog = new NDialog(this, 1, getString(R.string.fmc_popup_msg_title), buf.toString());
		mWaitPromptDialog.setButton(0, R.string.send_button, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NLog.d("handle WAIT_PROMPT_CONFIRMED, proceed...");
				c.proceedAfterWaitChar();
				FMCApplication.getInstance().pokeUserActivity();
				mWaitPromptDialog.close();
			}
		});
		mWaitPromptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				NLog.d("handle POST_DIAL_CANCELED!");
				c.cancelPostDial();
				FMCApplication.getInstance().pokeUserActivity();
				mWaitPromptDialog.close();
			}
		});
		mWaitPromptDialog.getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		mWaitPromptDialog.show();
	}

	/**
	 * Builds a prompt label over a one-line field whose key listener accepts only dialable
	 * characters.
	 */
	private View createWildPromptView()
	{
		LinearLayout result = new LinearLayout(this);
		result.setOrientation(LinearLayout.VERTICAL);
		result.setPadding(5, 5, 5, 5);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		TextView promptMsg = new TextView(this);
		promptMsg.setTextSize(14);
		promptMsg.setTypeface(Typeface.DEFAULT_BOLD);
		promptMsg.setText(getResources().getText(R.string.wild_prompt_str));

		result.addView(promptMsg, lp);

		mWildPromptText = new EditText(this);
		mWildPromptText.setKeyListener(DialerKeyListener.getInstance());
		mWildPromptText.setMovementMethod(null);  // Disable touch-based cursor movement
		mWildPromptText.setTextSize(14);
		mWildPromptText.setMaxLines(1);
		mWildPromptText.setHorizontallyScrolling(true);
		mWildPromptText.setBackgroundResource(android.R.drawable.editbox_background);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp2.setMargins(0, 3, 0, 0);

		result.addView(mWildPromptText, lp2);

		return result;
	}

	/**
	 * The view is built first so mWildPromptText refers to the new field. Send passes its text, or
	 * null if the field was already taken, to proceedAfterWildChar.
	 */
	private void showWildPromptDialog(final ConnectionBase c) {
		View v = createWildPromptView();

		if (mWildPromptDialog != null)
		{
			NLog.d("- DISMISSING mWildPromptDialog.");
			mWildPromptDialog.dismiss();
			mWildPromptDialog = null;
		}
		mWildPromptDialog = new AlertDialog.Builder(this)
				.setView(v)
				.setPositiveButton(R.string.send_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						NLog.d("handle WILD_PROMPT_CHAR_ENTERED, proceed...");
						String replacement = null;
						if (mWildPromptText != null)
						{
							replacement = mWildPromptText.getText().toString();
							mWildPromptText = null;
						}
						c.proceedAfterWildChar(replacement);
						FMCApplication.getInstance().pokeUserActivity();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						NLog.d("handle POST_DIAL_CANCELED!");
						c.cancelPostDial();
						FMCApplication.getInstance().pokeUserActivity();
					}
				})
				.create();
		mWildPromptDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		mWildPromptDialog.show();

		// Put the cursor in the edit text.
		mWildPromptText.requestFocus();
	}

	/**
	 * Stops while in the background, in OTA_NORMAL or in CALL_ENDED, so the call-ended view stays
	 * frozen until cleanup.
	 */
	public void updateScreen()
	{
		NLog.d("updateScreen()...");

		if (!mIsForegroundActivity)
		{
			NLog.d("- updateScreen: not the foreground Activity! Bailing out...");
			return;
		}

		if (mInCallScreenMode == InCallScreenMode.OTA_NORMAL)
		{
			NLog.d("- updateScreen: OTA call state NORMAL...");
			return;
		}
		else if (mInCallScreenMode == InCallScreenMode.CALL_ENDED)
		{
			NLog.d("- updateScreen: call ended state (NOT updating in-call UI)...");
			return;
		}

		// A disconnected foreground call with a new incoming call updates only the call card.
		if (mForegroundCall.getState() == FMCCallBase.State.DISCONNECTED
				&& mRingingCall.getState() == FMCCallBase.State.INCOMING)
		{
			mCallCard.updateState(mPhone);
		}
		else
		{
			// Normal in-call case: update the CallCard and the in-call UI elements.
			NLog.d("- updateScreen: updating the in-call UI...");
			mCallCard.updateState(mPhone);
			updateDialpadVisibility();
			updateInCallTouchUi();
			updateFMCCallModeHint();
			updateMenuButtonHint();
		}

		// A ringing call closes every dialog, error dialogs included; otherwise the wait prompt is
		// shown again for each foreground connection still in WAIT.
		if (!mRingingCall.isIdle())
		{
			dismissAllDialogs();
		}
		else
		{
			// Handle a pending post dial character only if no call is ringing.
			List<ConnectionBase> fgConnections = mForegroundCall.getConnections();
			for (ConnectionBase cn : fgConnections)
			{
				if (cn != null
						&& cn.getPostDialState() == ConnectionBase.PostDialState.WAIT)
				{
					String postDialStr = cn.getRemainingPostDialString();
					showWaitPromptDialog(cn, postDialStr);
				}
			}
		}
	}

	/**
	 * PHONE_NOT_IN_USE when all three calls are idle and no MMI code is pending; otherwise redraws
	 * and reports SUCCESS.
	 */
	private InCallInitStatus syncWithPhoneState()
	{
		NLog.d("syncWithPhoneState()...");

		FMCUtility.dumpCallState(mPhone);

		if (mForegroundCall.isIdle() && mBackgroundCall.isIdle()
				&& mRingingCall.isIdle()
				&& mPhone.getPendingMmiCodes().isEmpty())
		{
			// The phone is idle; there is nothing to display.
			NLog.d("syncWithPhoneState: phone is idle; we shouldn't be here!");

			return InCallInitStatus.PHONE_NOT_IN_USE;
		}
		else
		{
			NLog.d("syncWithPhoneState: it's ok to be here; update the screen...");
			updateScreen();

			return InCallInitStatus.SUCCESS;
		}
	}

	/**
	 * Retrieves the phone number from the specified intent.
	 */
	private String getInitialNumber(Intent intent) {
		// No action gives null; ACTION_CALL with EXTRA_PHONE_NUMBER uses that extra; anything else
		// goes to FMCUtility.getNumberFromIntent.
		String action = intent.getAction();
		if (action == null) {
			return null;
		}

		if ((action != null && action.equals(Intent.ACTION_CALL))
				&& intent.hasExtra(Intent.EXTRA_PHONE_NUMBER)) {
			return intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		}

		return FMCUtility.getNumberFromIntent(this, mPhone, intent);
	}

	/**
	 * Makes a call and reports the result as an InCallInitStatus.
	 */
	private InCallInitStatus placeCall(Intent intent) {
		// Checks service state and number before dialing. Example: an emergency number through a
		// plain CALL fails; an emergency number with EMERGENCY_ONLY service is dialed; an
		// emergency number with power off is handed to EmergencyCallActivity and reported as
		// SUCCESS.
		NLog.d("placeCall()...  intent = " + intent);

		String number = "";
		// Called outside the try, so an unknown service state's IllegalStateException propagates
		// out of placeCall.
		InCallInitStatus okToCallStatus = checkIfOkToInitiateOutgoingCall();
		try {
			number = getInitialNumber(intent);
		} catch (Exception ex) {
			NLog.e(ex);
		}

		if (number == null) {
			NLog.d("placeCall: couldn't get a phone number from Intent " + intent);
			okToCallStatus = InCallInitStatus.NO_PHONE_NUMBER_SUPPLIED;
		} else {
			boolean isEmergencyNumber = FMCUtility.isEmergencyNumber(number);
			boolean isEmergencyIntent = "android.intent.action.CALL_EMERGENCY".equals(intent.getAction());

			if (isEmergencyNumber && !isEmergencyIntent) {
				NLog.d("Non-CALL_EMERGENCY Intent " + intent
						+ " attempted to call emergency number " + number + ".");
				okToCallStatus = InCallInitStatus.CALL_FAILED;
			} else if (!isEmergencyNumber && isEmergencyIntent) {
				NLog.d("Received CALL_EMERGENCY Intent " + intent
						+ " with non-emergency number " + number + " -- failing call.");
				okToCallStatus = InCallInitStatus.CALL_FAILED;
			} else {
				if (isEmergencyNumber
						&& okToCallStatus == InCallInitStatus.EMERGENCY_ONLY) {
					okToCallStatus = InCallInitStatus.SUCCESS;
					NLog.d("Emergency number detected, changing state to: "
							+ okToCallStatus);
				}

				if (okToCallStatus != InCallInitStatus.SUCCESS) {
					if (isEmergencyNumber
							&& okToCallStatus == InCallInitStatus.POWER_OFF) {
						startActivity(intent
								.setClassName(this,
										EmergencyCallActivity.class.getName()));

						NLog.d("placeCall: starting EmergencyCallHandler, finishing InCallScreen...");
						endInCallScreenSession();

						// The emergency handler took over the intent;
						// there's no error for the user to see.
						okToCallStatus = InCallInitStatus.SUCCESS;
					}
				} else {
					Uri contactUri = intent.getData();

					int callStatus = FMCUtility.placeCall(mPhone, number, contactUri);

					// Result codes from FMCUtility.placeCall; an unknown code is treated as
					// SUCCESS.
					switch (callStatus) {
					case 0: // dialed
						NLog.d("placeCall: PhoneUtils.placeCall() succeeded for regular call '" + number + "'.");
						mDialer.closeDialer(false);  // Don't do the "closing" animation
						mDialer.clearDigits();
						okToCallStatus = InCallInitStatus.SUCCESS;
						break;

					case 1: // MMI code
						NLog.d("placeCall: specified number was an MMI code: '" + number + "'.");
						okToCallStatus = InCallInitStatus.DIALED_MMI;
						break;

					case 2: // failed
						NLog.d("placeCall: PhoneUtils.placeCall() FAILED for number '" + number + "'.");
						okToCallStatus = InCallInitStatus.CALL_FAILED;
						break;

					default:
						NLog.d("placeCall: unknown callStatus " + callStatus + " from PhoneUtils.placeCall() for number '" + number + "'.");
						okToCallStatus = InCallInitStatus.SUCCESS;
						break;
					}
				}
			}
		}

		return okToCallStatus;
	}

	/**
	 * Checks the current ServiceState to make sure it's OK to try making an
	 * outgoing call.
	 */
	private InCallInitStatus checkIfOkToInitiateOutgoingCall() {
		// In service gives SUCCESS, out of service or emergency-only gives EMERGENCY_ONLY, power
		// off gives POWER_OFF; any other state throws.
		int serviceState = mPhone.getServiceState().getState();
		NLog.d("checkIfOkToInitiateOutgoingCall: ServiceState = " + serviceState);

		switch (serviceState) {
		case ServiceState.STATE_IN_SERVICE:
			return InCallInitStatus.SUCCESS;

		case ServiceState.STATE_OUT_OF_SERVICE:
		case ServiceState.STATE_EMERGENCY_ONLY:
			return InCallInitStatus.EMERGENCY_ONLY;

		case ServiceState.STATE_POWER_OFF:
			return InCallInitStatus.POWER_OFF;

		default:
			throw new IllegalStateException("Unexpected ServiceState: " + serviceState);
		}
	}

	/**
	 * Ends the session and resets the lock screen and proximity handling only when no call
	 * remains; otherwise the screen stays.
	 */
	private void delayedCleanupAfterDisconnect() {
		NLog.d("delayedCleanupAfterDisconnect()...  Phone state = "
				+ mPhone.getState());

		// Clear out the calls' lists of disconnected connections.
		mPhone.clearDisconnected();

		if (!phoneIsInUse())
		{
			NLog.d("- delayedCleanupAfterDisconnect: phone is idle...");

			endInCallScreenSession();

			FMCApplication app = FMCApplication.getInstance();

			app.initLockScreenAndProximitySensor();
		}
		else
		{
			NLog.d("- delayedCleanupAfterDisconnect: staying on the InCallScreen...");
			FMCUtility.dumpCallState(mPhone);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		NLog.d("onClick(View " + view + ", id " + id + ")...");

		// Toggle items keep the menu open for MENU_DISMISS_DELAY; every other item closes it at
		// once.
		boolean dismissMenuImmediate = true;

		switch (id) {
			case R.id.menuShowDialpad:
				NLog.d("onClick: Show/hide dialpad...");
				onShowHideDialpad();
				break;

			case R.id.menuEndCall:
				NLog.d("onClick: EndCall...");
				internalHangup();
				break;

			case R.id.menuAddCall:
				NLog.d("onClick: AddCall...");
				FMCUtility.startNewCall(mPhone);
				break;

			case R.id.menuSwapCalls:
				NLog.d("onClick: SwapCalls...");
				internalSwapCalls();
				break;

			case R.id.menuMergeCalls:
				NLog.e("onClick: MergeCalls...");
				break;

			case R.id.menuBluetooth:
				NLog.d("onClick: Bluetooth...");
				onBluetoothClick();
				dismissMenuImmediate = false;
				break;

			case R.id.menuSpeaker:
				NLog.d("onClick: Speaker...");
				onSpeakerClick();
				dismissMenuImmediate = false;
				break;

			case R.id.menuMute:
				NLog.d("onClick: Mute...");
				onMuteClick();
				dismissMenuImmediate = false;
				break;

			case R.id.menuHold:
				NLog.d("onClick: Hold...");
				onHoldClick(false);
				dismissMenuImmediate = false;
				break;

			case R.id.menuAnswerAndHold:
				NLog.d("onClick: AnswerAndHold...");
				internalAnswerCall();
				break;

			case R.id.menuAnswerAndEnd:
				NLog.d("onClick: AnswerAndEnd...");
				internalAnswerAndEnd();
				break;

			case R.id.menuAnswer:
				NLog.d("onClick: Answer...");
				internalAnswerCall();
				break;

			case R.id.menuIgnore:
				NLog.d("onClick: Ignore...");
				internalHangupRingingCall();
				break;

			default:
				NLog.d("Got click from unexpected View ID " + id + " (View = " + view + ")");
				break;
		}

		// Restart the timer that fades out the in-call menu buttons.
		FMCApplication.getInstance().pokeUserActivity();

		dismissMenu(dismissMenuImmediate);
	}

	/**
	 * type false also closes the dialpad with animation.
	 */
	private void onHoldClick(boolean type)
	{
		CallHoldManager.getSingleton().HoldOrUnhold();

		if (type == false) mDialer.closeDialer(true);
	}

	/**
	 * Answers only if a call rings; with both lines busy the active call is ended. If answering
	 * fails, the ringing call is rejected and false is returned.
	 */
	private boolean internalAnswerCall()
	{
		final boolean hasRingingCall = !mRingingCall.isIdle();

		if (hasRingingCall)
		{
			final boolean hasActiveCall = !mForegroundCall.isIdle();
			final boolean hasHoldingCall = !mBackgroundCall.isIdle();

			if (hasActiveCall && hasHoldingCall)
			{
				NLog.d("internalAnswerCall: answering (both lines in use!)...");
				return FMCUtility.answerAndEndActive(mPhone);
			}
			else
			{
				NLog.d("internalAnswerCall: answering...");
				if (!FMCUtility.answerCall(mPhone))
				{
					internalHangupRingingCall();
					return false;
				}
				return true;
			}
		}
		return false;
	}

	void internalAnswerAndEnd()
	{
		NLog.d("internalAnswerAndEnd()...");
		FMCUtility.answerAndEndActive(mPhone);
	}

	/**
	 * Marks the ringing call DISCONNECTED right after the request, so state checks see it at once;
	 * needs mPhone set by setPhone.
	 */
	public static void internalHangupRingingCall()
	{
		NLog.i("internalHangupRingingCall()...");
		FMCUtility.hangupRingingCall(mPhone);
		mRingingCall.state = FMCCallBase.State.DISCONNECTED;
	}

	/**
	 * Hangs up and marks all three cached calls DISCONNECTED at once.
	 */
	public static void internalHangup()
	{
		NLog.d("internalHangup()...");
		FMCUtility.hangup(mPhone);
		mForegroundCall.state = FMCCallBase.State.DISCONNECTED;
		mRingingCall.state = FMCCallBase.State.DISCONNECTED;
		mBackgroundCall.state = FMCCallBase.State.DISCONNECTED;
	}

	/**
	 * Closes the dialpad and clears its digits before swapping.
	 */
	private void internalSwapCalls()
	{
		NLog.d("internalSwapCalls()...");
		mDialer.closeDialer(true);
		mDialer.clearDigits();
		FMCUtility.SwapCall(mPhone);
	}

	/**
	 * Applies the mode: CALL_ENDED stops recording and Bluetooth audio; UNDEFINED closes the
	 * global popup and resets the stored intent. Every mode then refreshes the dialpad and touch
	 * controls.
	 */
	private void setInCallScreenMode(InCallScreenMode newMode)
	{
		NLog.d("setInCallScreenMode: " + newMode);
		mInCallScreenMode = newMode;

		switch (mInCallScreenMode)
		{
			case NORMAL:
				mInCallPanel.setVisibility(View.VISIBLE);
				break;

			case CALL_ENDED:
				if (mInCallControlState.recordingState)
				{
					onRecordClick();
				}
				if (nMyBluetoothState == BLUETOOTH_STATE_CONNECT)
				{
					disconnectBluetoothAudio();
				}
				isBTBtnTouch = false;
				updateFMCCallModeHint();
				updateMenuButtonHint();
				mInCallPanel.setVisibility(View.VISIBLE);
				break;

			case UNDEFINED:
				GlobalPopupActivity.PopupStop();
				if (GlobalPopupActivity.getInstance() != null)
				{
					GlobalPopupActivity.getInstance().finish();
				}
				setIntent(new Intent(ACTION_UNDEFINED));
				if (mPhone.getState() == PhoneDefault.State.OFFHOOK)
				{
					NLog.d("WARNING: Setting mode to UNDEFINED but phone is OFFHOOK, skip cleanOtaScreen.");
				}
				mInCallPanel.setVisibility(View.VISIBLE);
				break;

			default:
				break;
		}

		updateDialpadVisibility();
		updateInCallTouchUi();
	}

	public boolean isManageConferenceMode()
	{
		return mInCallScreenMode == InCallScreenMode.MANAGE_CONFERENCE;
	}

	/**
	 * Ringing forces the dialpad closed and clears it; the handle shows only while DTMF is
	 * allowed. Without a drawer an open dialpad hides the in-call panel; other modes leave the
	 * panel as it is.
	 */
	private void updateDialpadVisibility()
	{
		// The dialpad is never shown while a call is ringing.
		if (mPhone.getState() == PhoneDefault.State.RINGING)
		{
			mDialer.closeDialer(false);
			mDialer.clearDigits();
		}

		mDialer.setHandleVisible(okToShowDialpad());

		if (!mDialer.usingSlidingDrawer())
		{
			if (isDialerOpened())
			{
				mInCallPanel.setVisibility(View.GONE);
			}
			else if (mInCallScreenMode == InCallScreenMode.NORMAL || mInCallScreenMode == InCallScreenMode.CALL_ENDED)
			{
				mInCallPanel.setVisibility(View.VISIBLE);
			}
		}
	}

	public boolean isDialerOpened()
	{
		return mDialer != null && mDialer.isOpened();
	}

	/**
	 * Called when the dialpad opens: restarts the lock timer and refreshes the controls.
	 */
	public void onDialerOpen()
	{
		NLog.d("onDialerOpen()...");
		resetTouchLockTimer();
		updateInCallTouchUi();
		updateDialpadVisibility();
		FMCApplication.getInstance().pokeUserActivity();
	}

	/**
	 * Called when the dialpad closes: releases the touch lock and refreshes the controls.
	 */
	public void onDialerClose()
	{
		NLog.d("onDialerClose()...");
		FMCApplication.getInstance();
		enableTouchLock(false);
		updateInCallTouchUi();
		updateDialpadVisibility();
		FMCApplication.getInstance().pokeUserActivity();
	}

	/**
	 * Example: foreground ALERTING, nothing ringing, mode NORMAL gives true; foreground HOLDING or
	 * any ringing call gives false.
	 */
	private boolean okToDialDTMFTones()
	{
		final boolean hasRingingCall = !mRingingCall.isIdle();
		final FMCCallBase.State fgCallState = mForegroundCall.getState();

		// DTMF tones are allowed only on an active or alerting foreground call
		// without a ringing call and outside the conference manager.
		boolean canDial = (fgCallState == FMCCallBase.State.ACTIVE || fgCallState == FMCCallBase.State.ALERTING)
				&& !hasRingingCall
				&& mInCallScreenMode != InCallScreenMode.MANAGE_CONFERENCE;

		NLog.d("[okToDialDTMFTones] foreground state: " + fgCallState + ", ringing state: " + hasRingingCall
				+ ", call screen mode: " + mInCallScreenMode + ", result: " + canDial);
		return canDial;
	}

	/**
	 * The dialpad follows the same rule as DTMF tones.
	 */
	boolean okToShowDialpad()
	{
		return okToDialDTMFTones();
	}

	/**
	 * Sets up the in-call Touch UI on devices that have one.
	 */
	private void initInCallTouchUi()
	{
		NLog.d("initInCallTouchUi()...");

		mInCallTouchUi = (InCallTouchLayout) findViewById(R.id.inCallTouchUi);
		mInCallTouchUi.setInCallScreenInstance(this);
	}

	public void updateInCallTouchUi()
	{
		NLog.d("updateInCallTouchUi()...");

		if (mInCallTouchUi != null)
		{
			mInCallTouchUi.updateState(mPhone);
		}
	}

	/**
	 * @return true if this device supports the "in-call touch UI".
	 */
	public boolean isTouchUiEnabled() {
		return (mInCallTouchUi != null) && mInCallTouchUi.isTouchUiEnabled();
	}

	/**
	 * Defers the refresh to mHandler; removing first leaves at most one pending.
	 */
	public void requestUpdateTouchUi() {
		NLog.d("requestUpdateTouchUi()...");
		mHandler.removeMessages(REQUEST_UPDATE_TOUCH_UI);
		mHandler.sendEmptyMessage(REQUEST_UPDATE_TOUCH_UI);
	}

	/**
	 * Example: foreground DISCONNECTING with a DISCONNECTED held call gives false; foreground
	 * DISCONNECTING with an idle held call gives true if the other checks pass and the mode is
	 * NORMAL.
	 */
	public boolean okToShowInCallTouchUi() {
		boolean okToShowInCallTouchUi = mForegroundCall.getState() != FMCCallBase.State.DISCONNECTED
				&& !(mForegroundCall.getState() == FMCCallBase.State.DISCONNECTING
						&& mBackgroundCall.getState() == FMCCallBase.State.DISCONNECTED)
				&& mBackgroundCall.getState() != FMCCallBase.State.DISCONNECTING
				&& mRingingCall.getState() != FMCCallBase.State.DISCONNECTED
				&& mRingingCall.getState() != FMCCallBase.State.DISCONNECTING
				&& mInCallScreenMode == InCallScreenMode.NORMAL;
		return okToShowInCallTouchUi;
	}

	/**
	 * True when no call is held and the foreground call is DISCONNECTED.
	 */
	boolean okToShowInCallEndTouchUi()
	{
		return mBackgroundCall.isIdle() && mForegroundCall.getState() == FMCCallBase.State.DISCONNECTED;
	}

	/**
	 * True for emergency-only or out-of-service state, or while the keyguard restricts input.
	 */
	public boolean isPhoneStateRestricted() {
		return mPhone.getServiceState().getState() == ServiceState.STATE_EMERGENCY_ONLY
				|| mPhone.getServiceState().getState() == ServiceState.STATE_OUT_OF_SERVICE
				|| FMCApplication.getInstance().getKeyguardManager().inKeyguardRestrictedInputMode();
	}

	/**
	 * Returns null so the default menu panel is used; on non-touch devices a pending auto-dismiss
	 * is cancelled while the menu shows.
	 */
	@Override
	public View onCreatePanelView(int featureId) {
		NLog.d("onCreatePanelView(featureId = " + featureId + ")...");

		if (featureId == Window.FEATURE_OPTIONS_PANEL
				&& !isTouchUiEnabled()) {
			// Keep the menu up while it is being shown.
			mHandler.removeMessages(DISMISS_MENU);
		}
		return null;
	}

	/**
	 * Immediate closes now; otherwise a single DISMISS_MENU is queued.
	 */
	void dismissMenu(boolean dismissImmediate)
	{
		NLog.d("dismissMenu(immediate = " + dismissImmediate + ")...");

		if (dismissImmediate)
		{
			closeOptionsMenu();
		}
		else
		{
			// Dismiss the menu after a brief delay so the user sees the
			// selected item.
			mHandler.removeMessages(DISMISS_MENU);
			mHandler.sendEmptyMessageDelayed(DISMISS_MENU, MENU_DISMISS_DELAY);
		}
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		NLog.d("onPanelClosed(featureId = " + featureId + ")...");
		super.onPanelClosed(featureId, menu);
	}

	/**
	 * Besides answering, resets nMyBluetoothState to DISCONNECT when it is NONE, there is no
	 * adapter, or the headset profile is not connected; a connected profile leaves the state
	 * untouched.
	 */
	public boolean isBluetoothAudioConnected()
	{
		NLog.d("BT_isBluetoothAudioConnected()... : " + nMyBluetoothState);
		boolean bConnected;

		if (nMyBluetoothState == -1 || mBluetoothAdapter == null)
		{
			nMyBluetoothState = BLUETOOTH_STATE_DISCONNECT;
			return false;
		}

		bConnected = (mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED);

		if (!bConnected)
		{
			nMyBluetoothState = BLUETOOTH_STATE_DISCONNECT;
			return false;
		}
		else
		{
			NLog.d("BT_isBluetoothAudioConnected() connected is true");
			return true;
		}
	}

	/**
	 * True only when connectBluetoothAudio last set CONNECT.
	 */
	public boolean isBluetoothUseOnOff()
	{
		NLog.d("BT_isBluetoothUseOnOff() : " + nMyBluetoothState);
		return (nMyBluetoothState == BLUETOOTH_STATE_CONNECT);
	}

	/**
	 * Acts only from DISCONNECT or CONNECT_OFF; in CONNECT or NONE nothing happens, not even a
	 * redraw. Without a headset proxy the screen is redrawn but the state stays unchanged.
	 */
	void connectBluetoothAudio()
	{
		NLog.d("BT_connectBluetoothAudio() BluetoothState : " + nMyBluetoothState + " mConnectedHeadset:" + mConnectedHeadset + " isBTBtnTouch:" + isBTBtnTouch);

		if (nMyBluetoothState == BLUETOOTH_STATE_DISCONNECT || nMyBluetoothState == BLUETOOTH_STATE_CONNECT_OFF)
		{
			if (mBluetoothHeadset != null)
			{
				mBluetoothHeadset.startVoiceRecognition(mConnectedHeadset);

				mAudioManager.startBluetoothSco();
				mAudioManager.setBluetoothScoOn(true);

				if (mAudioManager.isBluetoothScoOn())
				{
					NLog.d("BT_connectBluetoothAudio() support bluetoothSco()");
				}
				else
				{
					NLog.d("BT_connectBluetoothAudio() don't support bluetoothSco()");
				}
				nMyBluetoothState = BLUETOOTH_STATE_CONNECT;
				FMCManager.getSingleton().fmSetAudioPath(FMCApplication.TI_SOUND_PATH_BLUETOOTH);
			}
			updateScreen();
		}
	}

	/**
	 * Tears down SCO and voice recognition only from CONNECT with a proxy, returning audio to the
	 * receiver; the state becomes DISCONNECT in every case, after the redraw.
	 */
	void disconnectBluetoothAudio()
	{
		NLog.d("BT_disconnectBluetoothAudio() BluetoothState : " + nMyBluetoothState);
		if (nMyBluetoothState == BLUETOOTH_STATE_CONNECT && mBluetoothHeadset != null)
		{
			mAudioManager.setBluetoothScoOn(false);
			mAudioManager.stopBluetoothSco();

			mBluetoothHeadset.stopVoiceRecognition(mConnectedHeadset);

			FMCManager.getSingleton().fmSetAudioPath(FMCApplication.TI_SOUND_PATH_RECIEVER);
		}
		updateScreen();
		nMyBluetoothState = BLUETOOTH_STATE_DISCONNECT;
	}

	/**
	 * Runs once, and only when the overlay is in use; wires both overlay views to onTouch.
	 */
	private void initTouchLock()
	{
		NLog.d("initTouchLock()...");

		if (mTouchLockOverlay != null)
		{
			NLog.d("initTouchLock: already initialized!");
			return;
		}

		if (!mUseTouchLockOverlay)
		{
			NLog.d("initTouchLock: touch lock isn't used on this device!");
			return;
		}

		mTouchLockOverlay = findViewById(R.id.touchLockOverlay);
		mTouchLockIcon = findViewById(R.id.touchLockIcon);
		mTouchLockOverlay.setOnTouchListener(this);
		mTouchLockIcon.setOnTouchListener(this);

		mTouchLockFadeIn = AnimationUtils.loadAnimation(this, R.anim.touch_lock_fade_in);
	}

	private boolean isTouchLocked()
	{
		return mUseTouchLockOverlay
				&& mTouchLockOverlay != null
				&& mTouchLockOverlay.getVisibility() == View.VISIBLE;
	}

	/**
	 * Locking needs the overlay in use, an open dialpad and the speaker off; unlocking hides the
	 * overlay if it exists.
	 */
	private void enableTouchLock(boolean enable)
	{
		NLog.d("enableTouchLock(" + enable + ")...");
		if (enable)
		{
			if (!mUseTouchLockOverlay)
			{
				NLog.d("enableTouchLock: touch lock isn't used on this device!");
				return;
			}

			// The touch lock is only needed while the dialpad is up.
			if (!mDialer.isOpened())
			{
				NLog.d("enableTouchLock: dialpad isn't up, no need to lock screen.");
				return;
			}

			if (FMCUtility.isSpeakerOn(this))
			{
				NLog.d("enableTouchLock: speaker is on, no need to lock screen.");
				return;
			}

			if (mTouchLockOverlay == null)
			{
				initTouchLock();
			}

			dismissMenu(true);

			mTouchLockOverlay.setVisibility(View.VISIBLE);
			mTouchLockOverlay.startAnimation(mTouchLockFadeIn);
		}
		else
		{
			if (mTouchLockOverlay != null)
			{
				mTouchLockOverlay.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Re-arms the lock timer only while the dialpad is open and unlocked; the delay comes from the
	 * short keylight setting, default 6000 ms.
	 */
	private void resetTouchLockTimer()
	{
		NLog.d("resetTouchLockTimer()...");

		if (!mUseTouchLockOverlay) return;

		mHandler.removeMessages(TOUCH_LOCK_TIMER);
		if (mDialer.isOpened() && !isTouchLocked())
		{
			int touchLockDelay = FMCSetting.GservicesgetInt(getContentResolver(),
					FMCSetting.SHORT_KEYLIGHT_DELAY_MS, TOUCH_LOCK_DELAY_DEFAULT);
			mHandler.sendEmptyMessageDelayed(TOUCH_LOCK_TIMER, touchLockDelay);
		}
	}

	private void touchLockTimerExpired()
	{
		enableTouchLock(true);
	}

	/**
	 * Overlay and icon consume every touch while locked.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		NLog.d("onTouch(View " + v + ")...");

		if ((v == mTouchLockIcon) || (v == mTouchLockOverlay))
		{
			if (!isTouchLocked())
			{
				return false;
			}

			if (v == mTouchLockIcon)
			{
				// A double-tap on the lock icon releases the touch lock.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					long now = SystemClock.uptimeMillis();
					NLog.d("- touch lock icon: handling a DOWN event, t = " + now);

					// Example: last UP at 1000 ms with a 300 ms timeout; a DOWN at 1250 ms
					// unlocks, a DOWN at 1400 ms does not.
					if (now < mTouchLockLastTouchTime + ViewConfiguration.getDoubleTapTimeout())
					{
						NLog.d("==> touch lock icon: DOUBLE-TAP!");
						enableTouchLock(false);
						resetTouchLockTimer();
						FMCApplication.getInstance().pokeUserActivity();
					}
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					mTouchLockLastTouchTime = SystemClock.uptimeMillis();
				}

				return true;
			}
			else
			{
				// Swallow touches on the overlay itself.
				return true;
			}
		}
		else
		{
			NLog.d("onTouch: event from unexpected View: " + v);
			return false;
		}
	}

	/**
	 * Any interaction while the dialpad is open and unlocked restarts the lock timer.
	 */
	@Override
	public void onUserInteraction() {
		if (mDialer.isOpened() && !isTouchLocked()) {
			// Reset the "touch lock" timer on any user interaction.
			resetTouchLockTimer();
		}
	}

	public boolean isOtaCallInActiveState() {
		return false;
	}

	public void handleOtaCallEnd() {
		NLog.d("handleOtaCallEnd entering");
	}

	public boolean isOtaCallInEndState() {
		return mInCallScreenMode == InCallScreenMode.OTA_ENDED;
	}

	/**
	 * Refreshes the control state before returning it.
	 */
	public InCallControlState getUpdatedInCallControlState() {
		mInCallControlState.update();
		return mInCallControlState;
	}

	public void resetInCallScreenMode() {
		NLog.d("resetInCallScreenMode - InCallScreenMode set to UNDEFINED");
		setInCallScreenMode(InCallScreenMode.UNDEFINED);
	}

	public void setCallPushsVisibility(int isVisibilty) {
	}

	/**
	 * Sets the hint on the call card and redraws it.
	 */
	public void updateSlidingTabHint(int hintId, int hintColor) {
		NLog.d("updateRotarySelectorHint(" + hintId + ")...");

		if (mCallCard != null) {
			mCallCard.setRotarySelectorHint(hintId, hintColor);
			mCallCard.updateState(mPhone);
		}
	}

	/**
	 * Always returns true; the call card adds its own text to the event.
	 */
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		super.dispatchPopulateAccessibilityEvent(event);
		mCallCard.dispatchPopulateAccessibilityEvent(event);
		return true;
	}

	public void internalRecord()
	{
		internalRecord(!mIsRecording);
	}

	/**
	 * Does nothing when already in the requested state; starting records under a fresh name, and
	 * both the touch UI and the call card show the status.
	 */
	public void internalRecord(boolean startOrStop)
	{
		if (mIsRecording == startOrStop) return;

		mIsRecording = startOrStop;

		if (mIsRecording)
		{
			String FILE_NAME = getRecordFileName();
			FMCApplication.getInstance().doRecordStart(FILE_NAME, mIsRecording);
		}
		else
		{
			NLog.d("doRecordStart(null,false)");
			FMCApplication.getInstance().doRecordStart(null, false);
		}

		mInCallTouchUi.setRecordingStatus(startOrStop);
		mCallCard.setRecordingStatus(startOrStop);
	}

	/**
	 * App name, current number, then time as "_HHmmss"; e.g. number "1234" at 14:05:09 gives the
	 * app name followed by "1234_140509".
	 */
	public String getRecordFileName()
	{
		String appName = getString(R.string.fmcclient_app_name);
		String phoneNumber = getPhoneNumber();
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("_HHmmss");
		String currentDateStr = dateFormat.format(date);
		return appName + phoneNumber + currentDateStr;
	}

	/**
	 * The headset proxy is requested only when SCO is available off call and the API level is at
	 * least 11; no adapter sets the state to NONE.
	 */
	private void startBluetooth()
	{
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		NLog.d("BT_startBluetooth() mBluetoothAdapter:" + mBluetoothAdapter);
		if (mBluetoothAdapter != null)
		{
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			if (mAudioManager.isBluetoothScoAvailableOffCall())
			{
				NLog.d("BT_startBluetooth() isBluetoothScoAvailableOffCall:" + mAudioManager.isBluetoothScoAvailableOffCall());
				if (Build.VERSION.SDK_INT >= 11)
				{
					NLog.d("BT_startBluetooth() mHeadsetProfileListener:" + mHeadsetProfileListener);
					mBluetoothAdapter.getProfileProxy(this, mHeadsetProfileListener, BluetoothProfile.HEADSET);
				}
			}
		}
		else
		{
			nMyBluetoothState = -1;
			NLog.d("BT_This device does not support BluetoothonCreate()");
		}
	}

	/**
	 * Unregistering may throw when the proxy never connected, because the receiver is registered
	 * only then; the proxy is closed only if one was received.
	 */
	private void stopBluetooth()
	{
		NLog.d("BT_stopBluetooth() mBluetoothHeadset:" + mBluetoothHeadset + " mHeadsetBroadcastReceiver:" + mHeadsetBroadcastReceiver);
		if (mHeadsetBroadcastReceiver != null)
		{
			try {
				unregisterReceiver(mHeadsetBroadcastReceiver);
			} catch (Exception e)
			{
				NLog.e("BT_stopBluetooth() not yet register mHeadsetBroadcastReceiver" + e.getMessage());
			}
		}
		if (mBluetoothAdapter != null && mBluetoothHeadset != null)
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
	}

	/**
	 * Connection stores the proxy and first connected headset, then registers the headset receiver
	 * for connection and audio state, the latter at top priority; disconnection stops voice
	 * recognition, unregisters the receiver and drops the proxy.
	 */
	protected BluetoothProfile.ServiceListener mHeadsetProfileListener = new BluetoothProfile.ServiceListener()
	{
		@Override
		public void onServiceDisconnected(int profile)
		{
			NLog.d("BT_mHeadsetProfileListener onServiceDisconnected");

			mBluetoothHeadset.stopVoiceRecognition(mConnectedHeadset);

			unregisterReceiver(mHeadsetBroadcastReceiver);

			mBluetoothHeadset = null;
		}

		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy)
		{
			NLog.d("BT_mHeadsetProfileListener onServiceConnected");

			mBluetoothHeadset = (BluetoothHeadset) proxy;

			List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();
			if (devices.size() > 0)
			{
				mConnectedHeadset = devices.get(0);
			}

			registerReceiver(mHeadsetBroadcastReceiver,
					new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));

			IntentFilter f = new IntentFilter(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
			f.setPriority(Integer.MAX_VALUE);
			registerReceiver(mHeadsetBroadcastReceiver, f);
		}
	};

	/**
	 * Connection changes record the headset and, if its audio is not yet up, start Bluetooth audio
	 * 2 s later via EVENT_BLUETOOTH_START. Audio changes set SCO on or, while the state is still
	 * CONNECT, restart SCO. The screen is redrawn after every broadcast.
	 */
	protected BroadcastReceiver mHeadsetBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The previous state is read only for the log line.
			int nCurrentMode = intent.getIntExtra(BluetoothHeadset.EXTRA_PREVIOUS_STATE, BluetoothHeadset.STATE_DISCONNECTED);
			String Log1 = "";

			NLog.d("BT_receive action:" + action);
			NLog.d("BT_receive state:" + intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED));

			int state;
			if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED))
			{
				state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
				if (state == BluetoothHeadset.STATE_CONNECTED)
				{
					mConnectedHeadset = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

					if (mBluetoothHeadset.isAudioConnected(mConnectedHeadset))
					{
						Log1 = "Headset connected audio already connected";
					}
					else
					{
						// Give the headset some time before routing audio to it.
						mHandler.sendEmptyMessageDelayed(EVENT_BLUETOOTH_START, 2000);
					}
				}
				else if (state == BluetoothHeadset.STATE_DISCONNECTED)
				{
					Log1 = "Headset disconnected audio";

					mConnectedHeadset = null;
					mBluetoothHeadset.stopVoiceRecognition(mConnectedHeadset);
					nMyBluetoothState = BLUETOOTH_STATE_DISCONNECT;
				}
			}
			else
			{
				state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
				if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED)
				{
					Log1 = "Head set audio connected, cancel countdown timer";
					mAudioManager.setBluetoothScoOn(true);
					FMCManager.getSingleton().fmSetAudioPath(FMCApplication.TI_SOUND_PATH_BLUETOOTH);
				} else if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
					boolean bReturnValue = mBluetoothHeadset.stopVoiceRecognition(mConnectedHeadset);
					Log1 = "Audio disconnected stopVoiceRecognition return " + bReturnValue;

					// Restore SCO audio if bluetooth audio is still in use.
					if (nMyBluetoothState == BLUETOOTH_STATE_CONNECT) {
						mAudioManager.startBluetoothSco();
						mAudioManager.setBluetoothScoOn(true);
					}
				} else {
					Log1 = "STATE_AUDIO_EVENT ETC : " + state;
				}
			}

			Log1 += "\nAction = " + action + "\nState = " + state + " previous state = " + nCurrentMode;
			NLog.d("BT_" + Log1);

			updateScreen();
		}
	};

	/**
	 * Rebuilt on each open: one contacts item with id 0 while a call is in progress; true is
	 * returned even when the menu is empty.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		NLog.d("=== jordan mPhone.getState() : " + mPhone.getState());
		if (mPhone.getState() != PhoneDefault.State.IDLE) {
			menu.add(0, 0, 0, R.string.menu_contactView).setIcon(R.drawable.common_bottom_menu_contacts_selector_01);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item 0 opens the dialer screen in contact view on top of the call.
		switch (item.getItemId()) {
			case 0:
			{
				// Show the contacts during the call.
				Intent intent = new Intent(this, DialtactsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("intent_key_show_contact_on_call", true);
				DialtactsActivity.startDialtactsActivity(this, intent);
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Results of intent handling and call placement; onResume passes any non-SUCCESS value to
	 * handleStartupError once.
	 */
	private enum InCallInitStatus {
		SUCCESS,
		POWER_OFF,
		EMERGENCY_ONLY,
		PHONE_NOT_IN_USE,
		NO_PHONE_NUMBER_SUPPLIED,
		DIALED_MMI,
		CALL_FAILED
	}

	/**
	 * Applied through setInCallScreenMode; updateScreen skips all drawing in CALL_ENDED and
	 * OTA_NORMAL.
	 */
	private enum InCallScreenMode {
		/**
		 * Normal in-call UI elements visible.
		 */
		NORMAL,
		/**
		 * "Manage Conference" UI is visible, totally replacing the normal in-call UI.
		 */
		MANAGE_CONFERENCE,
		/**
		 * "Call Ended" UI is visible.
		 */
		CALL_ENDED,
		/**
		 * OTA call is active.
		 */
		OTA_NORMAL,
		/**
		 * OTA call just ended.
		 */
		OTA_ENDED,
		/**
		 * Default (uninitialized) state.
		 */
		UNDEFINED
	}
}
