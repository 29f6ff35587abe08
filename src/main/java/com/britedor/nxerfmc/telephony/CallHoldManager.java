/*
 * Keeps one hold state for the call in a lazily created shared instance. hold and unHold first
 * move to the transitional HOLDING or UNHOLDING state, then ask FMCManager, and roll back if it
 * fails. Reaching HOLDED or NONE after a successful request is left to callers of setHoldState.
 * Each real state change is passed to the one registered listener. HoldOrUnhold is the public
 * toggle and does nothing while a transition is pending.
 */
package com.britedor.nxerfmc.telephony;

import com.britedor.nxerfmc.service.FMCManager;
import com.britedor.nxerfmc.util.NLog;

public class CallHoldManager {
	
	private static CallHoldManager _this;
	
	public static enum CallHoldState {
		NONE,
		HOLDING,
		HOLDED,
		UNHOLDING,		
	}
	
	private CallHoldState _callHoldState = CallHoldState.NONE;
	
	private CallHoldManagerListener _listener;
	
	public interface CallHoldManagerListener {
		public void onCallHoldStateChanged(CallHoldState state);
	}
	
	public void setCallHoldManagerListener(CallHoldManagerListener listener) {
		_listener = listener;
	}
	
	public static CallHoldManager getSingleton() {
		if (_this == null) _this = new CallHoldManager();
		return _this;
	}
	
	public void setHoldState(CallHoldState state) {
		
		NLog.i("setHoldState " + state + ", _callHoldState : " + _callHoldState);
		
		if (state != _callHoldState) {
			_callHoldState = state;
			_listener.onCallHoldStateChanged(state);
		}
	}
	
	public boolean hold() {
		
		boolean isSuccess = false;
		
		try {
			if (_callHoldState != CallHoldState.NONE) {
				
				NLog.d("hold state is not NONE");
				
			} else {
				
				NLog.d("hold()");
				
				// HOLDING is set before the request, so the listener and HoldOrUnhold see a
				// pending operation during fmHold.
				setHoldState(CallHoldState.HOLDING);
	
				if (FMCManager.getSingleton().fmHold() == false) {
					
					NLog.w("hold failed");
					// Returning to NONE lets hold be tried again.
					setHoldState(CallHoldState.NONE);
					
				} else {
					isSuccess = true;
				}
			}		
		} catch (Exception ex) {
			NLog.e(ex);
		}
		
		return isSuccess;
	}
	
	private boolean unHold() {
		
		boolean isSuccess = false;
		
		try {
			if (_callHoldState != CallHoldState.HOLDED) {
				
				NLog.d("hold state is not HOLDED");
				
			} else {
				
				NLog.d("unHold()");
				
				setHoldState(CallHoldState.UNHOLDING);
				
				if (FMCManager.getSingleton().fmUnHold() == false) {
					
					NLog.w("unHold failed");
					
					// A failed release goes back to HOLDED rather than NONE, which keeps unHold
					// available for another try.
					setHoldState(CallHoldState.HOLDED);			
	
				} else {
					isSuccess = true;
				}
			}
		} catch (Exception ex) {
			NLog.e(ex);
		}
		
		return isSuccess;
	}
	
	public boolean isHolded() {
		return _callHoldState == CallHoldState.HOLDED;
	}
	
	/**
	 * True only in the two settled states, where HoldOrUnhold will act.
	 */
	public boolean isHoldOrUnholdAvailable() {
		return _callHoldState == CallHoldState.NONE || _callHoldState == CallHoldState.HOLDED;
	}
	
	public CallHoldState getHoldState() {
		return _callHoldState;
	}
	
	public void HoldOrUnhold() {
		switch (_callHoldState) {
		case NONE:
			hold();
			break;
		case HOLDED:
			unHold();
			break;
		default:
			NLog.d("Holding state is not matched");
			break;
		}
	}
	
}
