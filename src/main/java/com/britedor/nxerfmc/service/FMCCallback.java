/*
 * Receives FMC service callbacks through the IFMCCallback binder stub and turns them into local
 * actions. Call-state callbacks go directly to the matching FMCCommands method. Error, info and
 * VCC bundles carry a Message under a fixed key; that Message is copied and posted to the handler
 * set through setFMCPhoneAppHandler, and error messages are also checked by the Scenario. Incoming
 * calls are stored for getIncomingCallBundle. They are then either rejected with a missed-call log
 * entry when FMCService reports no call available, or rung when the SOIP voice measurement mode is
 * stopped.
 */
package com.britedor.nxerfmc.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.britedor.nxerfmc.telephony.CallInfo;
import com.britedor.nxerfmc.telephony.FMCCommands;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.util.NLog;

public class FMCCallback extends IFMCCallback.Stub {
	private FMCCommands _fmcCommandsInterface;
	private Context _context; // The context
	private FMCManager.Scenario _scenario = null;
	private WifiManager _wifiManager;
	/**
	 * Stays null until setFMCPhoneAppHandler runs. Every path that posts to it checks for null
	 * first, so messages that arrive earlier are not delivered.
	 */
	private Handler _fmcPhoneAppHandler;
	/**
	 * Replaced on every incoming call, including calls that are later rejected.
	 */
	private Bundle _incomingCallBundle = null;


	// constructor
	public FMCCallback(Context context, FMCCommands fmcCommandsInterface, FMCManager.Scenario scenario) {
		_context = context;
		_fmcCommandsInterface = fmcCommandsInterface;
		_scenario = scenario;
		// Looked up once; fmReassociateWifi checks it for null before use.
		_wifiManager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
	}

	/*
	 *  Set the fmc Phone App Handler in FMCCallback so that
	 *  it sends messages back to fmcPhone
	 */
	public void setFMCPhoneAppHandler(Handler fmcPhoneAppHandler) {
		_fmcPhoneAppHandler = fmcPhoneAppHandler;
	}

	/**
	 * Returns the latest bundle of incoming call info
	 */
	public Bundle getIncomingCallBundle() {
		return _incomingCallBundle;
	}


	/**
	 * FMCCallback Implementation of IFMCCallback.Stub
	 **/

	@Override
	public void iFmProgressConnectingCallState() {
		_fmcCommandsInterface.progressConnectingCallState();
	}

	@Override
	public void iFmProgressConnectingToActive() {
		_fmcCommandsInterface.progressConnectingToActive();
	}

	@Override
	public void iFmProgressConnectedToDisconnected() {
		// The no-argument hangup targets the current FMC call, and the overload below passes a
		// specific call id.
		_fmcCommandsInterface.triggerHangupFMCDisconnect();
	}

	@Override
	public void iFmProgressConnectedToDisconnectedByCallID(String callid) throws RemoteException {
		_fmcCommandsInterface.triggerHangupFMCDisconnect(callid);
	}

	@Override
	public void iFmProgressWaitingConnectedToDisconnected() {
		_fmcCommandsInterface.triggerHangupWaiting();
	}
	
	@Override
	public void iFmProgressWaitingOrHoldConnectedToDisconnected() {
		_fmcCommandsInterface.triggerHangupWaitingOrBackground();
	}
	
	@Override
	public void iFmProgressActiveConnectedToDisconnected() {
		_fmcCommandsInterface.triggerHangupForegroundResumeBackground();
	}


	/*
	 * Rejects the incoming call when no call is available,
	 * otherwise rings unless a voice measurement is running
	 */
	@Override
	public void iFmIncomingCall(Bundle bundle) {
		
		NLog.d("== FMCManager, iFmIncomingCall fmc call state:" + FMCService.GetHomeFMCCallState());
		// Stored before the "callinfo" check, so even a bundle without call info becomes the
		// latest one.
		_incomingCallBundle = bundle;  //Store to local var

		Message msg = bundle.getParcelable("callinfo");
		if (msg != null) {
			// Message.obtain copies the fields into a new Message, and the CallInfo in obj is the
			// same object the bundle carries.
			Message msg_temp = Message.obtain(msg);
			CallInfo callinfo = (CallInfo) msg_temp.obj;

			NLog.d("[c] FMCManager callinfo.number: " + callinfo.number);

			// When no call is available, the camera is probed and the call is rejected with
			// argument 1 and logged as missed.
			if (!FMCService.isCallAvailable()) {
				// Without a handler, the call is neither rejected nor rung; it is only logged.
				if (_fmcPhoneAppHandler != null) {
					boolean isCamera = getCameraInstance();
					if (isCamera) {
						FMCManager.getSingleton().fmRejectCall(1);
						FMCApplication.getInstance().addCalllogForMissedCall(callinfo.number);
					} else {
						FMCManager.getSingleton().fmRejectCall(1);
						FMCApplication.getInstance().addCalllogForMissedCall(callinfo.number);
					}
				} else {
					NLog.d("[c] iFmIncomingCall mFMCPhoneAppHandler null!");
				}
			} else {
				FMCService.SOIPVOICEMEASURE_MODE mode = FMCService.GetSOIPVoiceMeasureMode();
				
				// In any other measurement mode the call is neither rung nor rejected.
				if( mode == FMCService.SOIPVOICEMEASURE_MODE.VOICEMEASURE_STOP ){
					_fmcCommandsInterface.triggerRing(callinfo.callid, callinfo.number);	
				}
			}
		} else {
			NLog.d("[c] FMCManager callinfo null!");		
		}
	}

	// set ringback tone with flag playtone
	@Override
	public void iFmRingbackTone(boolean playtone) {
		_fmcCommandsInterface.triggerRingBackTone(playtone);
	}

	// reassociate the WIFI
	@Override
	public void iFmReassociateWifi() {
		fmReassociateWifi();
	}

	/*
	 * 1. Catch Error from fmcservice's remotecallback interface 2. Send msg to
	 * error handler of fmcphone
	 */
	@Override
	public void iFmSOIPErrorSend(Bundle bundle) {
		Message msg = bundle.getParcelable("error");
		if (msg != null) {
			// Two separate copies are made because a Message sent to a Handler belongs to its
			// queue and is recycled after dispatch. The second copy gives the scenario an object
			// that is not shared with the queue.
			Message msg_temp1 = Message.obtain(msg);
			NLog.d("FMCManager msg_temp1:" + msg_temp1.toString());
			if (_fmcPhoneAppHandler != null) {
				_fmcPhoneAppHandler.sendMessage(msg_temp1);
			}

			Message msg_temp2 = Message.obtain(msg);
			// obj must be a SoipErrorValue, or the cast throws.
			_scenario.errorCheck((FMCService.SoipErrorValue) msg_temp2.obj);
		} else {
			NLog.d("[c] FMCManager iFmIMSErrorSend error null!");
		}
	}

	
	@Override
	public void iFmTapsErrorSend(Bundle bundle) {
	
		// A missing "error" key yields 0, which is still passed to the scenario.
		int error = bundle.getInt("error", 0);
		_scenario.TapsErrorOccured(error);
		
	}
	
	
	/*
	 * 1. Catch Info from fmcservice's remotecallback interface 2. Send msg to
	 * handler of fmcphone
	 */
	@Override
	public void iFmSOIPInfoSend(Bundle bundle) {
		// The info copy is posted only when a handler is set; otherwise it is discarded.
		Message msg = bundle.getParcelable("info");
		if (msg != null) {
			Message msg_temp1 = Message.obtain(msg);

			if (_fmcPhoneAppHandler != null) {
				_fmcPhoneAppHandler.sendMessage(msg_temp1);
			}
		} else {
			NLog.d("[c] FMCManager iFmIMSInfoSend error null!");
		}
	}

	@Override
	public void iFmSOIPDebugSend(Bundle bundle) {
		// A non-null debug message is not used; only its absence is logged.
		Message msg = bundle.getParcelable("debug");
		if (msg == null) {
			NLog.d("[c] FMCManager iFmSOIPDebugSend error null!");
		}
	}

	@Override
	public void iFmProcessVccAlarm() throws RemoteException {
		// VCC alarm and handover are handled by the application singleton.
		FMCApplication.getInstance().VccAlarm();
	}

	@Override
	public void iFmProcessVccHandOver() throws RemoteException {
		FMCApplication.getInstance().VccHandOver();
	}

	@Override
	public void iFmVccCheckerState(Bundle bundle) throws RemoteException {
		// Same copy-and-post pattern as info, but a missing handler is logged.
		Message msg = bundle.getParcelable("VccCheck");
		if (msg != null) {
			Message msg_temp1 = Message.obtain(msg);

			if (_fmcPhoneAppHandler != null) {
				_fmcPhoneAppHandler.sendMessage(msg_temp1);
			} else {

				NLog.d("[c] FMCManager iFmVccCheckerState : mFMCPhoneAppHandler is null!");
			}
		} else {
			NLog.d("[c] FMCManager iFmVccCheckerState msg null!");
		}
	}

	/* Returns true when the device has a camera that cannot be opened, e.g. because it is in use */
	@SuppressWarnings("deprecation")
	private boolean getCameraInstance() {
		// Returns true only when the device reports a camera and Camera.open throws. A
		// successfully opened camera is released right away so it is not held.
		boolean isCamera;

		if (!checkCameraHardware()) {
			isCamera = false;

		} else {
			isCamera = false;
			Camera c = null;
			try {

				c = Camera.open();

			} catch (Exception e) {
				NLog.e(e);
				isCamera = true;

			}
			if (!isCamera) {
				c.release();
			}

			NLog.d("[camera]  isCamera :: " + isCamera);
		}

		return isCamera;
	}

	private boolean checkCameraHardware() {
		if (_context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			// this device has a camera
			return true;

		} else {
			// no camera on this device
			return false;

		}

	}

	/**
	 * The reassociate result is returned, but iFmReassociateWifi ignores it.
	 */
	private boolean fmReassociateWifi() {
		NLog.e("[c] fmReassociateWifi()");
		boolean res = false;
		if (_wifiManager != null) {
			res = _wifiManager.reassociate();
		}

		return res;
	}

}
