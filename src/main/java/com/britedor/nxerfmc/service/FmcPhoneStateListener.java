/*
 * Reconciles cellular call-state changes with the FMC (VoIP) call held by FMCService. Each
 * callback records the cellular state through FMCService.Set3GCallState. Depending on the home FMC
 * call state, it also tears down, denies or hangs up the VoIP call, or rejects the cellular call
 * while an FMC call is active. If the ITelephony binder obtained at construction is null, every
 * event just marks the cellular side idle.
 */
package com.britedor.nxerfmc.service;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.Vibrator;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.britedor.ims.voip.Voip;
import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.util.NLog;

public class FmcPhoneStateListener extends PhoneStateListener {
	private FMCService	_fmcService	= null;
	/**
	 * Binder interface fetched from ServiceManager; only getCallState is called, and only for
	 * logging.
	 */
	private ITelephony 	mTelephony;
	
	public FmcPhoneStateListener(FMCService fmcService) {
		_fmcService 		= fmcService;
        mTelephony 			= ITelephony.Stub.asInterface(ServiceManager.getService(Context.TELEPHONY_SERVICE));
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		NLog.i("mPhoneStateListener onCallStateChanged() state:" + state + " incomingNumber:" +incomingNumber+" mFMCCallState:"+FMCService.GetHomeFMCCallState());

		try {
			if( mTelephony != null ) {
				// Handle Cellular Reception (Idle, Ringing, Offhook)
				NLog.d("mTelephony.getCallState(): "+mTelephony.getCallState()+", mhvoip: "+_fmcService.gethvoip());
				switch(state) {
				case TelephonyManager.CALL_STATE_IDLE:
					// When the cellular call ends during an active FMC call, ACTIVE is applied
					// again through the service instance, logged as hold off, before the cellular
					// side is marked idle.
					if( FMCService.GetHomeFMCCallState() == FMCService.FmcCallState.ACTIVE ) {
						NLog.d("TelephonyManager.CallStateIDLE,,,,,Hold OFF");
						_fmcService.SetHomeFMCCallState(FMCService.FmcCallState.ACTIVE, null);
					}
					FMCService.Set3GCallState(FMCService.CallState.IDLE);
					break;
				
				case TelephonyManager.CALL_STATE_RINGING:
					// An hvoip of -1 means no VoIP handle. Only when there is a handle and the
					// call is CONNECTING is its session removed and torn down with no error.
					if ((_fmcService.gethvoip() != -1) && (FMCService.GetHomeFMCCallState() == FMCService.FmcCallState.CONNECTING)) {
						_fmcService.getFMCSessoinMgr().Remove_FMCSession(_fmcService.gethvoip());
						_fmcService.DoProgressConnectedToDisconnectedToFM(FMCService.SoipErrorValue.NONE);
					}
					else if (FMCService.GetHomeFMCCallState() == FMCService.FmcCallState.ALERTING) {
						int mNewVoip = _fmcService.getFMCSessoinMgr().get_New_hvoip();
						_fmcService.getFMCSessoinMgr().Remove_FMCSession(mNewVoip);
						
						_fmcService.DoProgressConnectedToDisconnectedToFM(FMCService.SoipErrorValue.NONE);
					}
					else if (FMCService.GetHomeFMCCallState() == FMCService.FmcCallState.INCOMING) {
						int mNewVoip = _fmcService.getFMCSessoinMgr().get_New_hvoip();
						// The pending VoIP call is refused with SIP 486 (Busy Here) before its
						// session is removed, and the teardown reports the matching busy error.
						Voip.getVoip().deny(FMCService.CurrentCallID, 486);
						_fmcService.getFMCSessoinMgr().Remove_FMCSession(mNewVoip);

						_fmcService.DoProgressConnectedToDisconnectedToFM(FMCService.SoipErrorValue.VOIP_BUSY_ERROR_SS486);
					}
					else if( FMCService.GetHomeFMCCallState() == FMCService.FmcCallState.DIALING ) {
						Voip.getVoip().hangUp(FMCService.CurrentCallID);
					} else if (FMCService.GetHomeFMCCallState() == FMCService.FmcCallState.ACTIVE) {
						Vibrator vibrator = (Vibrator)FMCApplication.getInstance().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(2000);
						
						String header = FMCApplication.getInstance().getApplicationContext().getString(R.string.call_add_alert);
						incomingNumber += header;		

						Toast toast = Toast.makeText(FMCApplication.getInstance().getApplicationContext(), incomingNumber, Toast.LENGTH_LONG);
						toast.show();

						boolean result = ((TelecomManager) _fmcService.getSystemService(Context.TELECOM_SERVICE)).endCall();
						NLog.d("3G EndCall result = " +result);
					} else
						FMCService.Set3GCallState(FMCService.CallState.ALERTING);
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					// Going off-hook marks the cellular side active first. Any FMC call that is
					// not idle is then hung up and the user is told by toast.
					FMCService.Set3GCallState(FMCService.CallState.ACTIVE);
					// a cellular call is active, so drop the FMC call
					if( FMCService.GetHomeFMCCallState() != FMCService.FmcCallState.IDLE ) {
						Voip.getVoip().hangUp(FMCService.CurrentCallID);
						Toast.makeText( FMCApplication.getInstance().getApplicationContext(), 
		               			FMCApplication.getInstance().getApplicationContext().getString(R.string.fmc_call_hangup), 
		               			Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
			else
			{
				NLog.d("mTelephony.getCallState(): null or IDLE!");
				FMCService.Set3GCallState(FMCService.CallState.IDLE);
				
			}
		}catch(RemoteException e) {
	    	// The exception can come from the getCallState call in the log line before the switch,
	    	// in which case no state change is applied for this event.
	    	NLog.i("[c] error Telephony.endCall():"+e.toString());
	    }
	}
}
