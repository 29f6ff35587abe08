/*
 * Takes an outgoing-call intent and screens the dialed number. It then hands the call to the
 * regular phone, refuses it, or starts the in-call screen and sends an ordered FMC_OUTGOING_CALL
 * broadcast; its final OutgoingCallReceiver places the call with whatever number earlier receivers
 * left. onCreate runs the checks in a fixed order: restored instance, emergency number, the user's
 * own numbers, 3G state, intent action, empty number, push-token upload state and IMS
 * registration. While registration is pending, the Handler handed to the application object drives
 * the rest and, once registered, executeCallMode replays the saved intent as the same broadcast.
 * The static isPaused flag gates displayPopup and the progress dialog.
 */
package com.britedor.nxerfmc.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.network.ConnectivityReceiver;
import com.britedor.nxerfmc.service.FMCManager;
import com.britedor.nxerfmc.service.FMCService;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.ui.FMCUtility;
import com.britedor.nxerfmc.util.NDialog;
import com.britedor.nxerfmc.util.NLog;

/**
 * OutgoingCallBroadcaster receives dial requests from the built-in phone app (and maybe 3rd party
 * apps) and starts the in-call UI to initiate the call.
 */
public class OutgoingCallBroadcasterActivity extends BaseActivity {
	public static final int OUTGOING_STATE_IDLE							= 0;
	public static final int OUTGOING_STATE_WIFI_PROGRESS				= 1;
	public static final int OUTGOING_STATE_WIFI_RETRY					= 2;
	public static final int OUTGOING_STATE_NETWORK_RETRY				= 4;
	public static final int OUTGOING_STATE_FMC_PROGRESS					= 5;
	public static final int OUTGOING_STATE_FMC_RETRY					= 6;
	public static final int OUTGOING_STATE_FMC_CONNECTED				= 7;
	
	// Dialog popup ID
	public static final int	DIALOG_WIFI_CONNECTING_PROGRESS_POPUP				= 12;
	/**
	 * Dialog ids double as Message.what codes for mHandler and as selectors for displayPopup; the
	 * two ONGOING_PROGRESS ids are cleared with removeMessages whenever the flow moves on, so a
	 * queued check cannot fire after the call is placed or abandoned.
	 */
	public static final int	DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS_POPUP		= 13;
	public static final int	DIALOG_WIFI_CONNECTED								= 14;
	public static final int	DIALOG_WIFI_RETRY_POPUP								= 15;
	public static final int	DIALOG_FMC_REGISTRATION_PROGRESS_POPUP				= 16;
	public static final int	DIALOG_FMC_REGISTRATTON_ONGOING_PROGRESS_POPUP		= 17;
	public static final int	DIALOG_FMC_REGISTRATED								= 18;
	public static final int	DIALOG_FMC_RETRY_POPUP								= 19;
	public static final int	DIALOG_WIFI_DISABLED								= 20;
	public static final int	DIALOG_NETWORK_CHANGED								= 21;
	public static final int	DIALOG_CALLTYPE_MANUAL_SELECTION					= 10;
	public static final int	DIALOG_LAUNCHER_ERRORTYPE_NORMAL					= 0;
	public static final int	DIALOG_LAUNCHER_ERRORTYPE_SETPING_FALSE				= 9001;
	public static final int	DIALOG_LAUNCHER_ERRORTYPE_SR403						= 5403;
	public static final int	DIALOG_LAUNCHER_ERRORTYPE_SR404						= 5404;
	public static final int	DIALOG_LAUNCHER_ERRORTYPE_SR500						= 5500;
	/**
	 * Shares value 20 with DIALOG_WIFI_DISABLED, so displayPopup treats both ids alike and builds
	 * the registration-failed popup.
	 */
	public static final int	DIALOG_FMC_FAILED_POPUP								= 20;
	/**
	 * Posted as a 15-second timeout by displayFMCRegistration; DIALOG_FMC_REGISTRATED removes it
	 * when registration arrives first.
	 */
	public static final int	DIALOG_FMC_REGISTRATED_FAILE						= 41;
	/**
	 * Ends the flow: removes the handler from the application, releases the wake lock and
	 * finishes; posted on a blocked registration and 30 seconds after onResume starts a push-mode
	 * registration.
	 */
	public static final int	DIALOG_FMC_OUTGOING_FINISH							= 42;
	// Dialog popup ID end
	
	public static final String	EXTRA_SEND_EMPTY_FLASH	= "com.android.phone.extra.SEND_EMPTY_FLASH";
	/**
	 * Extras carried by the FMC_OUTGOING_CALL broadcast: ALREADY_CALLED tells OutgoingCallReceiver
	 * the in-call screen is already started, ORIGINAL_URI holds the dialed data URI it rebuilds
	 * the call from.
	 */
	public static final String	EXTRA_ALREADY_CALLED	= "android.phone.extra.ALREADY_CALLED";
	public static final String	EXTRA_ORIGINAL_URI		= "android.phone.extra.ORIGINAL_URI";
	/**
	 * FMC_CALL is dispatched like ACTION_CALL, and FMC_CALL_PRIVILEGED is rewritten like
	 * CALL_PRIVILEGED.
	 */
	private static final String	INTENT_ACTION_FMC_CALL		= "com.britedor.nxerfmc.intent.action.FMC_CALL";
	private static final String	INTENT_ACTION_FMC_CALL_PREV	= "com.britedor.nxerfmc.intent.action.FMC_CALL_PRIVILEGED";
	public static final int		RETRY_DIALING			= 25;
	public static final int 	DONE_VCC_MEMBER_CHECK 	= 24;

	/**
	 * Ids built by the two-argument displayPopup; the SESSION_PING ids also arrive as handler
	 * messages, REGISTER_ACCOUNT_REGI_DONE only as a message.
	 */
	public static final int DIALOG_SESSION_PING_REGSTART_POPUP = 30;
	public static final int DIALOG_SESSION_PING_REGSTOP_POPUP = 31;
	public static final int DIALOG_REGISTER_TRYING_POPUP = 32;
	public static final int DIALOG_REGISTER_ACCOUNT_REGI_DONE = 33;

	/**
	 * Number as taken from the intent, before keypad letters and separators are normalised;
	 * CreateFMCDialer puts it back into a tel: URI.
	 */
	private String					mNowCallNumber;
	/**
	 * Launching intent kept for replay by executeCallMode or executeShowCallMode; each sets it
	 * back to null, so the intent is acted on at most once.
	 */
	private Intent					mReceivedIntent			= null;
	/**
	 * Read only by checkAndStartDialerActivity; while false, exit paths do not reopen the FMC
	 * dialer.
	 */
	private boolean					mCallFromDialer			= false;
	private FMCApplication			mPhoneApp;
	private Toast					mToast					= null;
	/**
	 * Popup from displayPopup currently on screen; closePopup dismisses it before a new one
	 * replaces it.
	 */
	private Dialog					mPopup;
	
	/**
	 * Static, so shared by every instance of this activity; onCreate clears it and onPause sets
	 * it, and onResume runs DoOnResumeProcess only while it is set, so the first resume after
	 * creation skips the 3G recheck.
	 */
	private static boolean		isPaused			= true;

	
	/**
	 * Null whenever no lock is held; acquire and release both test it, so repeated calls to either
	 * are no-ops.
	 */
	private PowerManager.WakeLock mBroadCastWakeLock;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		NLog.d("onCreate");

		isPaused = false;
		mPhoneApp = FMCApplication.getInstance();
		// Taken before any check so the screen stays on through the popups or hand-off; the exit
		// paths below release it.
		acquireOutgoingWakeLock();
		// Messages posted while the checks run reach this activity; branches that leave remove the
		// handler again.
		mPhoneApp.setOutgoingCallBroadcastHandler(mHandler);
		
		final Intent intent = getIntent();
		String action = intent.getAction();
		
		// Outgoing phone number URI.
		String number = PhoneNumberUtils.getNumberFromIntent(intent, this);
		mNowCallNumber = number;
		Configuration configuration = getResources().getConfiguration();
		
		NLog.d("onCreate: this = " + this + ", icicle = " + icicle);
		NLog.d(" - getIntent() = " + intent);
		NLog.d(" - configuration = " + configuration);
		
		// If onCreate gets a non-null icicle, that means that this activity
        // is being re-created after having been killed previously, in which
        // case do NOT process the old CALL intent.  (Otherwise we'll place
        // duplicate outgoing calls.)
		if (icicle != null) {
			NLog.d("onCreate: non-null icicle!  Bailing out, not sending NEW_OUTGOING_CALL broadcast...");
			return;
		}
		
		// Do some manual filtering for obviously bogus 'numbers'
		if (number != null) {
			// Letters become digits before separators go, e.g. 1-800-FLOWERS becomes 18003569377,
			// so the comparisons below see digits only.
			number = PhoneNumberUtils.stripSeparators(PhoneNumberUtils.convertKeypadLettersToDigits(number));
		}

		// Emergency number filtering
		boolean isEmergencyNumber = (number != null) && FMCUtility.isEmergencyNumber(number);
		// Saved before the emergency branch because executeShowCallMode reads its data URI to
		// build the regular call.
		mReceivedIntent = intent;
		
		// Emergency numbers go out over the regular phone
		if( isEmergencyNumber ) {			
			NLog.d("OEM Phone Call Execute");
			TelephonyManager tel = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			
			// Emergency numbers go to the regular phone unless the number is 118 and no SIM is
			// present; only that case continues, where a CALL action sends it to the contacts
			// dialer and CALL_EMERGENCY places it through the in-call screen.
			if( !number.equals("118") || (number.equals("118") &&  tel.getSimState() != TelephonyManager.SIM_STATE_ABSENT) ) {
				executeShowCallMode();
				releaseOutgoingLock();
			    finish();
				return;
			}
		} 
		
		NLog.d("number: " + number);
		// My Phone Number
		for( String num : FMCApplication.mMyNumbers ) {
			NLog.d("my num: "  + num);
			// Exact string match against the normalised number; a hit shows a non-cancellable
			// popup whose OK button releases the lock and finishes, so the wake lock stays held
			// until the user taps it.
			if( num.equals(number) ) {
				mPhoneApp.removeOutgoingCallBroadcastHandler();
				CreateFMCMyPhoneCallErrorPopup();
				return;	
			}
		}
				
		// OEM Phone Number
		String oem_number = getOEMPhoneNumber();
		NLog.d("oem_number" + oem_number);
		
		// PhoneNumberUtils.compare matches the device's own line number loosely, so a differently
		// formatted copy of it is refused too.
		if (oem_number != null && PhoneNumberUtils.compare(oem_number, number)){
			mPhoneApp.removeOutgoingCallBroadcastHandler();
			CreateFMCMyPhoneCallErrorPopup();
			return;	
		}
		
		// 3G Service Check
		if(FMCApplication.FMC_CLIENT_EMULATOR_MODE == FMCApplication.FMC_EXECUTE_MODE.EXE_MODE_NORMAL) {
			// Outside emulator mode the call is refused with a toast when is3GServiceInState is
			// false; DoOnResumeProcess repeats the check after a pause.
			if(!mPhoneApp.is3GServiceInState()) {
				if (mToast != null) {
					mToast.cancel();
					mToast = null;
				}
				Toast.makeText(this, getString(R.string.fmc_popup_msg_3g_service_disabled), Toast.LENGTH_SHORT).show();	
				mPhoneApp.removeOutgoingCallBroadcastHandler();
				releaseOutgoingLock();
				checkAndStartDialerActivity();
				finish();
	        	return;
			}
		}
		mPhoneApp.setOutgoingCallBroadcastHandler(mHandler);
				
		// Only the intent is changed here; the dispatch below still reads the local action
		// captured at the top of onCreate.
		if( getClass().getName().equals(intent.getComponent().getClassName()) && 
			!Intent.ACTION_CALL.equals(intent.getAction()) && 
			!INTENT_ACTION_FMC_CALL_PREV.equals(intent.getAction())){
		
			NLog.d("Attempt to deliver non-CALL action; forcing to CALL");
			intent.setAction(Intent.ACTION_CALL);
		}
		
		// If the current Activity is a PRIVILEGED_CALL broadcast,
        // translate that to a CALL!
		if ("android.intent.action.CALL_PRIVILEGED".equals(action) || INTENT_ACTION_FMC_CALL_PREV.equals(action)) {
			// A privileged call becomes CALL_EMERGENCY for an emergency number and CALL otherwise,
			// which decides the branch taken below.
			action = (isEmergencyNumber ? "android.intent.action.CALL_EMERGENCY" : Intent.ACTION_CALL);
			intent.setAction(action);
		}
		
		boolean callNow = false;
		
        // Emergency numbers reaching a CALL or FMC_CALL action (only 118 without a SIM) open the
        // contacts dialer prefilled with the URI instead of being placed; any other number sets
        // callNow.
        if (Intent.ACTION_CALL.equals(action) || INTENT_ACTION_FMC_CALL.equals(action) ) {
            if( isEmergencyNumber ) {
                NLog.d("Cannot call emergency number " + number + " with CALL Intent " + intent + ".");
                Intent showPanelIntent = new Intent();
                showPanelIntent.setClassName("com.android.contacts", "com.android.contacts.DialtactsActivity");
                showPanelIntent.setAction(Intent.ACTION_DIAL);
                
                Uri contactUri = intent.getData();
                showPanelIntent.setData(contactUri);
                NLog.d("onCreate(): calling startActivity for Dialer: " + showPanelIntent);
                startActivity(showPanelIntent);
    
                mPhoneApp.removeOutgoingCallBroadcastHandler();
				releaseOutgoingLock();
                finish();
                return;
            }
            callNow = true;
		} else if ("android.intent.action.CALL_EMERGENCY".equals(action)) {
            
			// CALL_EMERGENCY is honoured only for a number that really is an emergency number.
			if( !isEmergencyNumber ) {
				NLog.d("Cannot call non-emergency number " + number + " with EMERGENCY_CALL Intent " + intent + ".");
	            mPhoneApp.removeOutgoingCallBroadcastHandler();
				releaseOutgoingLock();
				checkAndStartDialerActivity();
	            finish();
	            return;
			} else {
				callNow = true;
			}
		} else {
			NLog.d("Unhandled Intent " + intent + ".");
            mPhoneApp.removeOutgoingCallBroadcastHandler();
			releaseOutgoingLock();
			checkAndStartDialerActivity();
            finish();
            return;
		}

		// Every path past this point either starts the in-call screen or waits for registration,
		// so the screen is woken first.
		mPhoneApp.wakeUpScreen();
		
        // An empty number only sends a flash if EXTRA_SEND_EMPTY_FLASH is present.
        if (number == null || TextUtils.isEmpty(number)) {
		    if (intent.getBooleanExtra(EXTRA_SEND_EMPTY_FLASH, false)) {
		        FMCUtility.sendEmptyFlash(FMCApplication.getInstance().phone);
		        mPhoneApp.removeOutgoingCallBroadcastHandler();
				releaseOutgoingLock();
				checkAndStartDialerActivity();
				finish();
				return;
		    }
		    // Without the flash extra an empty number still goes on to the in-call screen with
		    // callNow set.
		    callNow = true;
		}
        
		if (FMCApplication.PUSH_ENABLE_MODE) {
			// In push mode an upload state equal to 1 refuses the call with a sync-failure toast
			// before IMS state is considered.
			if (FMCApplication.PUSHGW_TOKEN_UPLOAD_STATE == 1) {
				NLog.d("onCreate() upload push token not done");
				Toast.makeText(this, getString(R.string.ss_account_sync_fail), Toast.LENGTH_SHORT).show();
				mPhoneApp.removeOutgoingCallBroadcastHandler();
				releaseOutgoingLock();
				checkAndStartDialerActivity();
				finish();
				return;
			}
		}
		
		// IMS not registered is the only case that leaves callNow false here; outside push mode
		// the user gets a toast and the broadcast below still goes out, but OutgoingCallReceiver
		// ignores it unless registration completes first.
		if (!FMCService.isImsRegistered()) {
			if (!FMCApplication.PUSH_ENABLE_MODE) {
				Toast.makeText(mPhoneApp, getString(R.string.fmc_popup_msg_service_call_disabled), Toast.LENGTH_SHORT).show();
			}
			callNow = false;
		}
		NLog.d("onCreate() callNow :" + callNow);

		if (callNow) {
            // Start the in-call screen with the original intent.
            intent.setClass(this, InCallActivity.class);

            NLog.d("onCreate(): callNow case, calling startActivity: " + intent);
            startActivity(intent);
        } else {
        	// In push mode with IMS unregistered onCreate stops without a broadcast, still holding
        	// the lock and the saved intent; onResume starts registration and
        	// DIALOG_FMC_REGISTRATED later replays the intent through executeCallMode.
        	if (FMCApplication.PUSH_ENABLE_MODE) {
        		return;
        	}
        }
        
        // FMC Start Call
        NLog.d("FMC Call Execute");
		String kms_number = number;
		Intent broadcastIntent = new Intent("android.intent.action.FMC_OUTGOING_CALL");
		
		// Actual number to call. Initially, the same as the number to display.
		if (kms_number != null) { broadcastIntent.putExtra(Intent.EXTRA_PHONE_NUMBER, kms_number); }

		FMCUtility.checkAndCopyPhoneProviderExtras(intent, broadcastIntent);
        // Mirrors callNow, so when the in-call screen was just started the receiver does not start
        // it a second time.
        broadcastIntent.putExtra(EXTRA_ALREADY_CALLED, callNow);
        // The original URI is added only when the intent carries a data URI.
        if (intent.getData() != null) { broadcastIntent.putExtra(EXTRA_ORIGINAL_URI, intent.getData().toString()); }
        
        
		NLog.d("Broadcasting intent " + broadcastIntent + ".");
		// Receivers need PROCESS_OUTGOING_CALLS; the number is the initial result data, so each
		// ordered receiver may rewrite or clear it, and OutgoingCallReceiver runs last on the main
		// thread with the final value.
		sendOrderedBroadcast(broadcastIntent, PERMISSION,
				             new OutgoingCallReceiver(), null, Activity.RESULT_OK, kms_number, null);	    
					
	}
		
	/**
	 * Reopens the FMC dialer on exit paths so the user can edit the number, only when
	 * mCallFromDialer is set.
	 */
	private void checkAndStartDialerActivity() {
		if (mCallFromDialer) {
			startActivity(CreateFMCDialer());
		}
	}
	
	/**
	 * Builds the app's own DIAL intent, e.g. mNowCallNumber 0101234 gives data tel:0101234 with
	 * extra ischecked true.
	 */
	private Intent CreateFMCDialer() {
		Intent intent = new Intent("com.britedor.nxerfmc.android.intent.action.DIAL");
		intent.setData(Uri.parse("tel:" + mNowCallNumber));
        intent.putExtra("ischecked", true);
		return intent;
	}
	
	
	/**
	 * A blocked scenario shows the not-certified error, turns VoIP off and posts the finish
	 * message; otherwise VoIP is turned on and a progress dialog waits, with
	 * DIALOG_FMC_REGISTRATED_FAILE as the fallback if registration does not arrive.
	 */
	private void displayFMCRegistration() {
		NLog.d("displayFMCRegistration()");
		
		if(FMCManager.getSingleton().getScenario().isRegiBlocked()) {
			dismissProgressDialog();
			// Pending checks are dropped first so none of them can replace the error popup.
			mHandler.removeMessages(DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS_POPUP);
			mHandler.removeMessages(DIALOG_FMC_REGISTRATTON_ONGOING_PROGRESS_POPUP);
			mHandler.removeMessages(DIALOG_FMC_REGISTRATED_FAILE);
			String Errmsg = getString(R.string.fmc_popup_msg_taps_user_not_certified);
			GlobalPopupActivity.CreateErrPopUp(this, R.string.notice, Errmsg, FMCService.SoipErrorValue.ERROR_TAPS_USER_NOT_CERTIFIED.toString());
			mPhoneApp.setShowWarningPopup(true);
			mPhoneApp.mSettingResolver.SetVoip(0);
			mHandler.sendEmptyMessage(DIALOG_FMC_OUTGOING_FINISH);
		}
		else {
			mPhoneApp.mSettingResolver.SetVoip(1);
			if (mToast != null) {
				mToast.cancel();
				mToast = null;
			}
			showProgressDialog(getString(R.string.fmc_popup_msg_service_fmc));
			// 15*1000 gives a 15000 ms timeout; DIALOG_FMC_REGISTRATED removes this message on
			// success.
			mHandler.sendEmptyMessageDelayed(DIALOG_FMC_REGISTRATED_FAILE, 15*1000);
		}
	}
	
	/**
	 * Rebuilds the same broadcast as onCreate from the saved intent, with ALREADY_CALLED false so
	 * the receiver starts the in-call screen itself; a null mReceivedIntent makes the call a
	 * no-op.
	 */
	private void executeCallMode() {		
		if (mReceivedIntent != null) {

			NLog.d("executeCallMode, FMCService.mVccMember:"+ FMCService.mVccMember);

            String number = PhoneNumberUtils.getNumberFromIntent(mReceivedIntent, this);

    		Intent broadcastIntent = new Intent("android.intent.action.FMC_OUTGOING_CALL");
    		
    		// Actual number to call. Initially, the same as the number to display.
    		if (number != null) { broadcastIntent.putExtra(Intent.EXTRA_PHONE_NUMBER, number); }

    		FMCUtility.checkAndCopyPhoneProviderExtras(mReceivedIntent, broadcastIntent);
            broadcastIntent.putExtra(EXTRA_ALREADY_CALLED, false);
            // Unlike onCreate, the URI is read without a null check, so the saved intent must
            // carry a data URI.
            broadcastIntent.putExtra(EXTRA_ORIGINAL_URI, mReceivedIntent.getData().toString());
            
    		NLog.d("Broadcasting intent " + broadcastIntent + ".");
    		sendOrderedBroadcast(broadcastIntent, PERMISSION,
    				             new OutgoingCallReceiver(), null, Activity.RESULT_OK, number, null);	

		    mReceivedIntent = null;
		}
	}
	
	
	/**
	 * Hands the saved intent's URI to the regular phone via Create3GCallIntent; when no activity
	 * handles that intent it falls back to a plain ACTION_DIAL with the same URI.
	 */
	private void executeShowCallMode() {		
		if (mReceivedIntent != null) {
			mHandler.removeMessages(DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS_POPUP);
			mHandler.removeMessages(DIALOG_FMC_REGISTRATTON_ONGOING_PROGRESS_POPUP);
			mPhoneApp.removeOutgoingCallBroadcastHandler();
			try {
				Intent newintent = FMCApplication.Create3GCallIntent(mReceivedIntent.getData());
				startActivity(newintent);
			} catch (ActivityNotFoundException e) {
				NLog.e(e);
				// Fall back to the plain dialer
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(mReceivedIntent.getData());
				startActivity(intent);
			}
			mReceivedIntent = null;
		}
	}
	
	private void displayPopup(int id) {
		
		// While paused no popup is built, and the current progress dialog and popup are left as
		// they are.
		if(!isPaused) {

			dismissProgressDialog();
			closePopup();
			Dialog  newDlg = null;
			
			if( id == DIALOG_WIFI_RETRY_POPUP ) {
				// The handler is removed before the Wi-Fi retry popup, so no further progress
				// messages reach this activity while it is shown.
				mPhoneApp.removeOutgoingCallBroadcastHandler();
				newDlg = CreateWiFiConnectRetryPopup();
			}
			else if ( id == DIALOG_FMC_RETRY_POPUP ) {
				newDlg = CreateFMCRegistrationRetryPopup();
			}
			else if ( id == DIALOG_WIFI_DISABLED ) {
				newDlg = CreateRegiConnectFailedPopup();
			}
			
			if( newDlg != null ) {
				mPopup = newDlg;
			}
		}
	}
	
	private void displayPopup(int id, int vccMember) {
		
		if(!isPaused) {

			dismissProgressDialog();
			closePopup();
			Dialog  newDlg = null;
			
			// The retry ids build nothing in this overload, so for them it only clears the
			// progress dialog and any open popup; vccMember is not read.
			if( id == DIALOG_WIFI_RETRY_POPUP ) {
				// no popup for this id here
			}
			else if ( id == DIALOG_FMC_RETRY_POPUP ) {
				// no popup for this id here
			}
			else if ( id == DIALOG_SESSION_PING_REGSTART_POPUP ) {
				newDlg = CreateSessionPingRegStartPopup();
			}
			else if ( id == DIALOG_SESSION_PING_REGSTOP_POPUP ) {
				newDlg = CreateSessionPingRegStopPopup();
			} else if ( id == DIALOG_REGISTER_TRYING_POPUP ) {
				newDlg = CreateRegisteringRegPopup();
			}
			
			if( newDlg != null ) {
				mPopup = newDlg;
			}
		}
	}
	
	/**
	 * Clearing the field afterwards keeps a second call from dismissing the same dialog again.
	 */
	private void closePopup() {
		if (mPopup != null) {
			mPopup.dismiss();
			mPopup = null;
		}
	}

	
    //----------------------------------------------------------------------------------
	// Dialogs
	//----------------------------------------------------------------------------------
	private Dialog CreateWiFiConnectPopup() {
		NLog.d("CreateWiFiConnectPopup");

		StringBuilder tbuilder = new StringBuilder();
		tbuilder.append(getString(R.string.fmc_popup_msg_service_wifi_connectting));
		tbuilder.append(" ");
		tbuilder.append(getString(R.string.fmc_popup_msg_service_setting_enable));
		tbuilder.toString();
		
		String tTitle = getString(R.string.fmc_popup_msg_title_wifi_connect);
		String tMessage = getString(R.string.fmc_popup_msg_service_wifi_connect);
		 
		// Yes opens Wi-Fi settings and ends the flow without reopening the dialer; No and cancel
		// end it and may reopen the FMC dialer.
		NDialog dialog = new NDialog(this, 1, tTitle, tMessage);
		dialog.setButton(0, R.string.fmc_string_popup_btn_yes, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);

				OutGoingFinish();
				finish();
			}
		});

		dialog.setButton(1, R.string.fmc_string_popup_btn_no, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OutGoingFinish();
				checkAndStartDialerActivity();
				finish();
			}
		});
		
        dialog.setOnCancelListener(	new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				OutGoingFinish();
				checkAndStartDialerActivity();
				finish();
			}
		});
        
		dialog.show();

		return dialog.getDialog();
	}


	private Dialog CreateWiFiConnectRetryPopup() {
		NLog.d("CreateWiFiConnectRetryPopup");

		StringBuilder tbuilder = new StringBuilder();
		tbuilder.append(getString(R.string.fmc_popup_msg_service_wifi_connectting));
		tbuilder.append(" ");
		tbuilder.append(getString(R.string.fmc_popup_msg_title_wifi_connect_failed));
		
		// Title is two strings joined by a space, e.g. "A" and "B" give "A B".
		String tTitle = tbuilder.toString();
		String tMessage = getString(R.string.fmc_popup_msg_service_wifi_connect_retry);
		
		NDialog dialog = new NDialog(this, 1, tTitle, tMessage);
		dialog.setButton(1, R.string.fmc_string_popup_btn_no, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declining tells the user with a toast before ending the flow.
				Toast.makeText(mPhoneApp, getString(R.string.fmc_popup_msg_no_ap_list), Toast.LENGTH_SHORT).show();
				OutGoingFinish();
				checkAndStartDialerActivity();
				finish();
			}
		});

		dialog.setButton(0, R.string.fmc_string_popup_btn_wirelesssetting2, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent wifi_intent = new Intent();
				wifi_intent.setAction(Settings.ACTION_WIFI_SETTINGS);
				startActivity(wifi_intent);

				OutGoingFinish();
				finish();
			}
		});
		
        dialog.setOnCancelListener(	new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				OutGoingFinish();
				checkAndStartDialerActivity();
				finish();
			}
		});
        
		dialog.show();

		return dialog.getDialog();
	}

	/**
	 * Shown for DIALOG_WIFI_DISABLED and DIALOG_FMC_FAILED_POPUP; its single button and cancel
	 * both end the flow.
	 */
	private Dialog CreateRegiConnectFailedPopup() {
		NLog.d("CreateWiFiConnectRetryPopup");
		
		dismissProgressDialog();
		
		String tTitle = getString(R.string.fmc_popup_msg_title_wifi_connect_failed);
		String tMessage = getString(R.string.fmc_popup_msg_service_fmc_fail);
		 
		NDialog dialog = new NDialog(this, 1, tTitle, tMessage);
		dialog.setButton(0, R.string.fmc_string_popup_btn_yes, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OutGoingFinish();
				checkAndStartDialerActivity();
				finish();
			}
		});
		
        dialog.setOnCancelListener(	new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				OutGoingFinish();
				checkAndStartDialerActivity();
				finish();
			}
		});
		dialog.show();

		return dialog.getDialog();
	}
		
	private Dialog CreateFMCRegistrationRetryPopup() {
		NLog.d("CreateFMCRegistrationRetryPopup");
				
		StringBuilder tbuilder = new StringBuilder();
		tbuilder.append(getString(R.string.fmc_popup_msg_title));
		tbuilder.append(" ");
		tbuilder.append(getString(R.string.fmc_popup_msg_title_wifi_connect_failed));
		
		String tTitle = tbuilder.toString();
		String tMessage = getString(R.string.fmc_popup_msg_service_failed_and_retry);
		 
		NDialog dialog = new NDialog(this, 1, tTitle, tMessage);
		dialog.setButton(0, R.string.fmc_string_popup_btn_yes, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retrying closes this popup and drops pending checks, then displayFMCRegistration
				// shows a new progress dialog with a fresh 15-second timeout, or the blocked-user
				// error.
				closePopup();
				mHandler.removeMessages(DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS_POPUP);
				mHandler.removeMessages(DIALOG_FMC_REGISTRATTON_ONGOING_PROGRESS_POPUP);
				displayFMCRegistration();
			}
		});

		dialog.setButton(1, R.string.fmc_string_popup_btn_no, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OutGoingFinish();
				checkAndStartDialerActivity();
				finish();
			}
		});
        
        dialog.setOnCancelListener(	new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				OutGoingFinish();
				checkAndStartDialerActivity();
				finish();
			}
		});
        
		dialog.show();

		return dialog.getDialog();
	}
	
	/**
	 * Not stored in mPopup, so closePopup does not dismiss it; it cannot be cancelled, and only OK
	 * releases the lock and finishes.
	 */
	private void CreateFMCMyPhoneCallErrorPopup() {
		NLog.d("CreateFMCMyPhoneCallErrorPopup");
		
		String tTitle = getString(R.string.fmc_popup_msg_title);
		String tMessage = getString(R.string.error_my_phone_call);
		
		NDialog dialog = new NDialog(this, 1, tTitle, tMessage);
		dialog.setButton(0, R.string.fmc_string_popup_btn_ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OutGoingFinish();
				finish();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Start and stop variants show the same message and both end the flow through their single
	 * button.
	 */
	private Dialog CreateSessionPingRegStartPopup() {
		NLog.d("CreateSessionPingRegStartPopup");
		
		String tTitle = getString(R.string.fmc_popup_msg_title);
		String tMessage = getString(R.string.error_session_ping);
		
		NDialog dialog = new NDialog(this, 1, tTitle, tMessage);
		dialog.setButton(0, R.string.fmc_string_popup_btn_ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OutGoingFinish();
				checkAndStartDialerActivity();
				finish();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
		return dialog.getDialog();
	}

	private Dialog CreateSessionPingRegStopPopup() {
		NLog.d("CreateSessionPingRegStopPopup");
		
		String tTitle = getString(R.string.fmc_popup_msg_title);
		String tMessage = getString(R.string.error_session_ping);
		
		NDialog dialog = new NDialog(this, 1, tTitle, tMessage);
		dialog.setButton(0, R.string.fmc_string_popup_btn_ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OutGoingFinish();
				checkAndStartDialerActivity();
				finish();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
		return dialog.getDialog();
	}

	/**
	 * Has no buttons and cannot be cancelled, so it stays until closePopup runs or the activity
	 * finishes.
	 */
	private Dialog CreateRegisteringRegPopup() {
		NLog.d("CreateRegisteringRegPopup");

		String tTitle = getString(R.string.notice);
		String tMessage = getString(R.string.fmc_popup_msg_service_retrying);
		
		NDialog dialog = new NDialog(this, 14, tTitle, tMessage);
		dialog.setCancelable(false);
		dialog.show();
		return dialog.getDialog();
	}

	/**
	 * Inner class, so it can release this activity's lock and finish it once the ordered broadcast
	 * completes.
	 */
	public class OutgoingCallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			doReceive(context, intent);
			
			// Runs whatever doReceive decided, so the activity always closes after the broadcast
			// returns.
			releaseOutgoingLock();
			finish();
		}

		public void doReceive(Context context, Intent intent) {
			NLog.d("doReceive: " + intent);

			// Without IMS registration the broadcast is dropped and no call is placed.
			if (!FMCService.isImsRegistered()) {
				NLog.d("doReceive() - ignored");
				return;
			}
			
			boolean alreadyCalled;
			String number;
			String originalUri;

			// Set when onCreate already started the in-call screen; starting it again would place
			// a duplicate call.
			alreadyCalled = intent.getBooleanExtra(EXTRA_ALREADY_CALLED, false);
			if (alreadyCalled) {
				NLog.d("CALL already placed -- returning.");
				return;
			}

			// Retrieve the phone number from the broadcast result data.
			number = getResultData();
			// A receiver earlier in the order cleared the result data to cancel the call.
			if (number == null) {
				NLog.d("CALL cancelled (null number), returning...");
				return;
			} else if (FMCUtility.isEmergencyNumber(number)) {
				NLog.d("Cannot modify outgoing call to emergency number "	+ number + ".");
				return;
			}

			originalUri = intent.getStringExtra(EXTRA_ORIGINAL_URI);
			if (originalUri == null) {
				NLog.d("Intent is missing EXTRA_ORIGINAL_URI -- returning.");
				return;
			}
			Uri uri = Uri.parse(originalUri);

			NLog.d("CALL to " + number + " proceeding.");
			
			// The call keeps the original URI but carries the possibly rewritten number as
			// EXTRA_PHONE_NUMBER.
			Intent newIntent = new Intent(Intent.ACTION_CALL, uri);

			newIntent.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
			FMCUtility.checkAndCopyPhoneProviderExtras(intent, newIntent);

			newIntent.setClass(context, InCallActivity.class);
			// Needed because the context passed to a receiver need not be an Activity.
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			NLog.d("doReceive(): calling startActivity: " + newIntent);
			context.startActivity(newIntent);
		}
	}

	/**
	 * Posts from the application object and from this activity meet here; each case either
	 * advances the call, shows a popup or finishes.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage( Message msg ) {
			NLog.d("handleMessage");
			
			switch(msg.what) {
			
			case DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS_POPUP:
				NLog.d("DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS_POPUP");
				
	    		// A still-missing network turns the progress into the Wi-Fi retry popup; a present
	    		// one just cancels the pending progress checks.
	    		if (!ConnectivityReceiver.getSingleton().isNetworkConnected()) {
	    			displayPopup(DIALOG_WIFI_RETRY_POPUP);
				} 
				else {
					mHandler.removeMessages(DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS_POPUP);
					mHandler.removeMessages(DIALOG_FMC_REGISTRATTON_ONGOING_PROGRESS_POPUP);
				}
				break;
	    		
			case DIALOG_WIFI_CONNECTED: 	
				NLog.d("DIALOG_WIFI_CONNECTED");
				dismissProgressDialog();
				break;
				
			case DIALOG_WIFI_DISABLED:
				NLog.d("DIALOG_WIFI_DISABLED");
				mHandler.removeMessages(DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS_POPUP);
				mHandler.removeMessages(DIALOG_FMC_REGISTRATTON_ONGOING_PROGRESS_POPUP);
				
				if (!ConnectivityReceiver.getSingleton().isNetworkConnected()) {
					displayPopup(DIALOG_WIFI_RETRY_POPUP);
				}
				break;
			case DIALOG_FMC_REGISTRATTON_ONGOING_PROGRESS_POPUP:
				// Registered with a VCC membership value other than -1 places the call and
				// finishes; registered with -1 does nothing until another message arrives.
				if (FMCService.isImsRegistered()) {
					NLog.d("DIALOG_FMC_REGISTRATTON_ONGOING_PROGRESS_POPUP - true");
					if( FMCService.mVccMember != -1 ) {
						executeCallMode();
	    				mPhoneApp.removeOutgoingCallBroadcastHandler();
						releaseOutgoingLock();
						finish();
					}
				}
				else {
					NLog.d("DIALOG_FMC_REGISTRATTON_ONGOING_PROGRESS_POPUP - false");
					// arg1 is passed on but the two-argument displayPopup builds nothing for this
					// id, so the progress dialog and popup are simply cleared.
					int nArg1 = msg.arg1;
					displayPopup(DIALOG_FMC_RETRY_POPUP, nArg1);
				}
				break;
					
			case DIALOG_FMC_REGISTRATED:
				NLog.d("DIALOG_FMC_REGISTRATED");
		
				// Every pending timeout and finish is cancelled first, so the 15- and 30-second
				// messages cannot close the activity during the call.
				mHandler.removeMessages(DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS_POPUP);
				mHandler.removeMessages(DIALOG_FMC_REGISTRATTON_ONGOING_PROGRESS_POPUP);
				mHandler.removeMessages(DIALOG_FMC_REGISTRATED_FAILE);
				mHandler.removeMessages(DIALOG_FMC_OUTGOING_FINISH);
				
				if (mToast != null) {
					mToast.cancel();
					mToast = null;
				}		
				if (! FMCApplication.PUSH_ENABLE_MODE) {
					showProgressDialog(getString(R.string.fmc_popup_msg_service_fmc_complete));
				}
				
				// When registered, the receiver finishes the activity after executeCallMode's
				// broadcast; otherwise it finishes here.
				if (FMCService.isImsRegistered()) {
					mPhoneApp.removeOutgoingCallBroadcastHandler();
					executeCallMode();
				}
				else {
    				mPhoneApp.removeOutgoingCallBroadcastHandler();
					releaseOutgoingLock();
					finish();
				}
				break;
			
			case DIALOG_SESSION_PING_REGSTART_POPUP:
				// The VCC check is also dropped so it cannot place the call behind the
				// session-ping popup.
				mHandler.removeMessages(DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS_POPUP);
				mHandler.removeMessages(DIALOG_FMC_REGISTRATTON_ONGOING_PROGRESS_POPUP);
				mHandler.removeMessages(DONE_VCC_MEMBER_CHECK);
				displayPopup(DIALOG_SESSION_PING_REGSTART_POPUP, 0);
				break;
			case DIALOG_SESSION_PING_REGSTOP_POPUP:
				
				mHandler.removeMessages(DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS_POPUP);
				mHandler.removeMessages(DIALOG_FMC_REGISTRATTON_ONGOING_PROGRESS_POPUP);
				mHandler.removeMessages(DONE_VCC_MEMBER_CHECK);
				displayPopup(DIALOG_SESSION_PING_REGSTOP_POPUP, 0);
				break;
			case DIALOG_REGISTER_ACCOUNT_REGI_DONE:
			{
				FMCService.FmcCallState state = FMCService.GetHomeFMCCallState();
				// Registration is restarted only when the home FMC call state is not ACTIVE.
				if (!(state == FMCService.FmcCallState.ACTIVE)) {

				NLog.d("DIALOG_REGISTER_ACCOUNT_REGI_DONE");
				FMCManager.getSingleton().fmSOIP_IMSRegiStart(true);
				}
				else {
					NLog.d("DIALOG_REGISTER_ACCOUNT_REGI_DONE forceFMC_IMSStart() fail : FMCService.FMCCALL_STATE.ACTIVE");
				}
				break;
			}
			case DIALOG_FMC_OUTGOING_FINISH:
				mPhoneApp.removeOutgoingCallBroadcastHandler();
				releaseOutgoingLock();
				finish();
				break;
			case DONE_VCC_MEMBER_CHECK :
				// Both registration and a VCC membership value other than -1 are required;
				// otherwise the message is ignored.
				if (FMCService.isImsRegistered() && FMCService.mVccMember != -1) {
					mHandler.removeMessages(DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS_POPUP);
					mHandler.removeMessages(DIALOG_FMC_REGISTRATTON_ONGOING_PROGRESS_POPUP);
					mPhoneApp.removeOutgoingCallBroadcastHandler();
					executeCallMode();
				}
				break;

			case DIALOG_FMC_REGISTRATED_FAILE:
				// Both branches show the popup for id 20, the registration-failed dialog.
				if (!ConnectivityReceiver.getSingleton().isNetworkConnected()) {
					displayPopup(DIALOG_FMC_FAILED_POPUP);
				} else {
					displayPopup(DIALOG_FMC_FAILED_POPUP);
				}
				break;					
			
			default:		
				break;
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		NLog.d("onConfigurationChanged: newConfig = " + newConfig);
	}
	
	@Override
	public void onBackPressed() {
		NLog.d("onBackPressed");
        // Back ends the flow without reopening the dialer.
        OutGoingFinish();
        finish();
	}
	
	@Override
	protected void onPause() {
		NLog.d("onPause");
		// Leaving the activity releases the lock and unhooks the handler, so pending progress
		// messages stop; onResume restores both.
		OutGoingFinish();
		
		NLog.d("isPaused = true");
		isPaused = true;
		
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Any progress dialog still shown is dismissed when the activity leaves the screen.
		dismissProgressDialog();
	}
	
	@Override
	protected void onResume() {
		NLog.d("onResume");
		acquireOutgoingWakeLock();
		mPhoneApp.setOutgoingCallBroadcastHandler(mHandler);
	
		// Runs the 3G recheck only after a real pause, not on the resume that follows onCreate.
		if (isPaused) {
			NLog.d("DoOnResumeProcess");
			DoOnResumeProcess();
			isPaused = false;
		}
		
		if(FMCApplication.PUSH_ENABLE_MODE) {
			NLog.d("StartFMCPrevCallActivity");
			// In push mode with a network but no IMS registration, registration is started here
			// and a 30-second finish is scheduled.
			if (ConnectivityReceiver.getSingleton().isNetworkConnected()) {
				if (!FMCService.isImsRegistered()) {
					NLog.i("onResume check account regi result and forceFMC_IMSStart");
					displayPopup(DIALOG_REGISTER_TRYING_POPUP, 0);
					NLog.d("handleMessage EVENT_ACCOUNT_REGIINFO result: " + FMCApplication.PUSHGW_TOKEN_UPLOAD_STATE );
					// Upload state 2 asks the HTTP client handler for account registration with a
					// retry count reset to 0; any other state starts IMS registration directly.
					if (FMCApplication.PUSHGW_TOKEN_UPLOAD_STATE == 2) {
						// request account registration over HTTP
	    				FMCApplication.mSSRetryCount = 0;
						Handler httpHandler = FMCApplication.getInstance().mHttpClientHandler;
		    			httpHandler.sendMessage(httpHandler.obtainMessage(1,0,0));
					}else {
						FMCManager.getSingleton().fmSOIP_IMSRegiStart(true);
					}

					// 30*1000 gives 30000 ms; DIALOG_FMC_REGISTRATED removes this message when
					// registration succeeds first.
					mHandler.sendEmptyMessageDelayed(DIALOG_FMC_OUTGOING_FINISH, 30*1000);
				}
			}
		}
		
		super.onResume();
	}
	
	/**
	 * Shared cleanup before finish: closes the popup, cancels pending checks, unhooks the handler
	 * and releases the lock, but does not finish the activity itself.
	 */
	private void OutGoingFinish() {
		
		closePopup();
		mHandler.removeMessages(DIALOG_WIFI_CONNECTING_ONGOING_PROGRESS_POPUP);
		mHandler.removeMessages(DIALOG_FMC_REGISTRATTON_ONGOING_PROGRESS_POPUP);
		
		mPhoneApp.removeOutgoingCallBroadcastHandler();
		releaseOutgoingLock();
	}
	
	/**
	 * Repeats onCreate's 3G check; failing it ends the flow and may reopen the FMC dialer.
	 */
	private void DoOnResumeProcess() {
		
		NLog.d("DoOnResumeProcess");
		if(FMCApplication.FMC_CLIENT_EMULATOR_MODE == FMCApplication.FMC_EXECUTE_MODE.EXE_MODE_NORMAL) {
			if(!mPhoneApp.is3GServiceInState()) {
				
				if (mToast != null) {
					mToast.cancel();
					mToast = null;
				}
				Toast.makeText(this, getString(R.string.fmc_popup_msg_3g_service_disabled), Toast.LENGTH_SHORT).show();					
				OutGoingFinish();
				checkAndStartDialerActivity();
				finish();
	        	return;
			}
		}
	}
	
	private void acquireOutgoingWakeLock() {

		if (mBroadCastWakeLock == null) {
					
			PowerManager pm = (PowerManager)mPhoneApp.getSystemService(Context.POWER_SERVICE);
			
			// FULL_WAKE_LOCK keeps screen and keyboard on while the call is set up.
			mBroadCastWakeLock = pm.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK, "com.britedor.nxerfmc.outgoingwakelock");			
			
			mBroadCastWakeLock.acquire();
			NLog.d("mBroadCastWakeLock.acquire()");	
		}
	}
	
	private void releaseOutgoingLock() {
		
		if (mBroadCastWakeLock != null) {
			// Nulling the field lets a later acquireOutgoingWakeLock take a new lock.
			mBroadCastWakeLock.release();
			NLog.d("mBroadCastWakeLock.release()");	
			mBroadCastWakeLock = null;
		}
	}

    /**
     * Required of receivers of the FMC_OUTGOING_CALL ordered broadcast.
     */
    private static final String PERMISSION = "android.permission.PROCESS_OUTGOING_CALLS";

	/**
	 * Returns the SIM's line number, or an empty string when TelephonyManager has none.
	 */
	private String getOEMPhoneNumber(){
		TelephonyManager tel = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		
		String sSimOperator = tel.getLine1Number();
		if( sSimOperator == null ) {
			sSimOperator = "";
		}
		
		return sSimOperator;
	}
	
	private ProgressDialog mProgressPopup;
	public void showProgressDialog(CharSequence message) {
		
		// While paused nothing is shown; the first call creates a non-cancellable indeterminate
		// dialog and later calls reuse it with a new message.
		if( !isPaused ) {
			if ( mProgressPopup == null ) {
				// The message is wrapped in a white font tag and parsed by Html.fromHtml, so
				// markup in the text is rendered.
				mProgressPopup = ProgressDialog.show(this, null, Html.fromHtml("<font color=#ffffff>"+message+"</font>"), true, false);	
			} 
			else if ( mProgressPopup != null) {
				mProgressPopup.setMessage(Html.fromHtml("<font color=#ffffff>"+message+"</font>"));
				mProgressPopup.show();
			}
		}
	}
	
	public void dismissProgressDialog() {
		
		// While paused the dialog is kept and the field is not cleared.
		if (mProgressPopup != null && !isPaused) {
        	mProgressPopup.dismiss();
        	mProgressPopup = null;
        }
	}
}
