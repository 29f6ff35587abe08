/*
 * Keeps the FMC phone's three call slots and its State in step with the user's commands and the
 * service's reports. A command goes out through FMCCommands; when the service takes it, the slots
 * change at once (dial, accept, swap), and when it does not, they are rolled back or ended
 * locally. Service events arrive as Messages on the main looper and handleMessage updates the
 * slots. Every change ends in callsChanged, which derives State from the slots and then sends
 * AsyncResult messages to the registered Handlers, so registrants always read the slots after the
 * change.
 */
package com.britedor.nxerfmc.telephony;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.britedor.nxerfmc.service.FMCService;
import com.britedor.nxerfmc.util.NLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The FMC phone. It owns the ringing, foreground and background calls, sends the user's call
 * commands through FMCCommands, turns the service's call events from FMCCommands into call and
 * connection states on the main thread, and tells its registrants with AsyncResult messages.
 */
public class PhoneHandler extends Handler implements PhoneDefault {
	/**
	 * Message what codes for handleMessage; msg.arg1 carries a cause code that
	 * FMCCommands.failCause turns into a DisconnectCause.
	 */
	static final int EVENT_RING = 1;
	static final int EVENT_ALERTING = 2;
	static final int EVENT_CONNECTED = 3;
	static final int EVENT_HANGUP = 4;
	static final int EVENT_HANGUP_WAITING = 5;
	static final int EVENT_HANGUP_WAITING_OR_BACKGROUND = 6;
	static final int EVENT_HANGUP_FOREGROUND_RESUME_BACKGROUND = 7;

	private Context mContext;
	private FMCCommands mCM;
	private PhoneNotifier mNotifier;

	private final FMCCall mRingingCall = new FMCCall();
	private final FMCCall mForegroundCall = new FMCCall();
	private final FMCCall mBackgroundCall = new FMCCall();

	private State mState = State.IDLE;
	private boolean mMute = false;

	private final Registrants mPreciseCallStateRegistrants = new Registrants();
	private final Registrants mDisconnectRegistrants = new Registrants();
	private final Registrants mSuppServiceFailedRegistrants = new Registrants();

	public PhoneHandler(Context context, FMCCommands cm, PhoneNotifier notifier) {
		// Bound to the main looper, so handleMessage always runs on the main thread whatever
		// thread posts the event.
		super(Looper.getMainLooper());
		mContext = context;
		mCM = cm;
		mNotifier = notifier;
		cm.setPhone(this);
	}

	@Override
	public void handleMessage(Message msg) {
		// The cause is decoded for every message, though only the hang-up cases use it.
		ConnectionBase.DisconnectCause cause = FMCCommands.failCause(msg.arg1);
		// Collects the connections each hang-up case ends; callsChanged reports each of them after
		// the state update.
		ArrayList<ConnectionBase> dropped = new ArrayList<ConnectionBase>();

		switch (msg.what) {
		case EVENT_RING: {
			CallInfo info = (CallInfo) msg.obj;
			// 이미 울리는 호가 있으면 같은 착신의 반복 통보로 본다
			if (mRingingCall.getState().isAlive()) {
				NLog.w("[phone] ring ignored, a call is already ringing");
				return;
			}
			// Drops a leftover DISCONNECTED connection before attaching the new one, so the
			// ringing call holds only this ring.
			mRingingCall.clearDisconnected();
			// INCOMING when the foreground is idle, else WAITING; e.g. a ring during an active
			// call becomes WAITING, and acceptCall then puts the active call on hold.
			mRingingCall.attach(new ConnectionBase(info.callid, info.number, true),
					mForegroundCall.isIdle() ? FMCCallBase.State.INCOMING : FMCCallBase.State.WAITING);
			break;
		}
		case EVENT_ALERTING:
			// An alerting report for anything but a dialing foreground call returns without
			// telling the registrants.
			if (mForegroundCall.getState() != FMCCallBase.State.DIALING) {
				return;
			}
			mForegroundCall.state = FMCCallBase.State.ALERTING;
			break;
		case EVENT_CONNECTED:
			// Accepted only from DIALING or ALERTING, so a connected report for an answered
			// incoming call, already ACTIVE from acceptCall, is ignored.
			if (mForegroundCall.getState() != FMCCallBase.State.DIALING
					&& mForegroundCall.getState() != FMCCallBase.State.ALERTING) {
				return;
			}
			mForegroundCall.state = FMCCallBase.State.ACTIVE;
			for (ConnectionBase c : mForegroundCall.getConnections()) {
				c.onConnect();
			}
			break;
		case EVENT_HANGUP:
			// A general hang-up ends all three slots with the same cause and the String carried in
			// msg.obj.
			dropped.addAll(mRingingCall.disconnect(cause, (String) msg.obj));
			dropped.addAll(mForegroundCall.disconnect(cause, (String) msg.obj));
			dropped.addAll(mBackgroundCall.disconnect(cause, (String) msg.obj));
			break;
		case EVENT_HANGUP_WAITING:
			dropped.addAll(mRingingCall.disconnect(cause, null));
			break;
		case EVENT_HANGUP_WAITING_OR_BACKGROUND:
			dropped.addAll(mRingingCall.disconnect(cause, null));
			dropped.addAll(mBackgroundCall.disconnect(cause, null));
			break;
		case EVENT_HANGUP_FOREGROUND_RESUME_BACKGROUND:
			dropped.addAll(mForegroundCall.disconnect(cause, null));
			// With a held call present, the dropped connections are cleared from the foreground
			// first, then the held call moves in as ACTIVE.
			if (!mBackgroundCall.isIdle()) {
				mForegroundCall.clearDisconnected();
				mBackgroundCall.moveTo(mForegroundCall, FMCCallBase.State.ACTIVE);
			}
			break;
		default:
			// Unknown codes return before callsChanged, so registrants hear nothing.
			return;
		}
		callsChanged(dropped);
	}

	/** Updates the phone state, then tells the registrants of the new calls and each dropped one. */
	private void callsChanged(List<ConnectionBase> dropped) {
		State oldState = mState;
		// A ringing call gives RINGING even while other calls are active or held.
		if (mRingingCall.getState().isRinging()) {
			mState = State.RINGING;
		} else if (!mForegroundCall.isIdle() || !mBackgroundCall.isIdle()) {
			mState = State.OFFHOOK;
		} else {
			mState = State.IDLE;
		}
		// The notifier hears only real changes of State, while precise-call registrants are told
		// on every call.
		if (mState != oldState) {
			mNotifier.notifyPhoneState(this);
		}
		mPreciseCallStateRegistrants.notifyResult(this);
		// Disconnects go out after the state message, in the order the hang-up case collected
		// them: ringing, foreground, background.
		for (ConnectionBase c : dropped) {
			NLog.i("[phone] disconnected " + c.getAddress() + " cause " + c.getDisconnectCause());
			mDisconnectRegistrants.notifyResult(c);
		}
	}

	public State getState() {
		return mState;
	}

	public FMCCall getForegroundCall() {
		return mForegroundCall;
	}

	public FMCCall getBackgroundCall() {
		return mBackgroundCall;
	}

	public FMCCall getRingingCall() {
		return mRingingCall;
	}

	public ConnectionBase dial(String number) {
		// Stale DISCONNECTED connections are cleared first so the new connection does not join
		// them in the foreground.
		clearDisconnected();
		if (!mCM.dial(number)) {
			NLog.w("[phone] dial " + number + " not sent");
			return null;
		}
		// No call id is known yet, so null goes where EVENT_RING passes the service's callid.
		ConnectionBase conn = new ConnectionBase(null, number, false);
		mForegroundCall.attach(conn, FMCCallBase.State.DIALING);
		// Registrants see DIALING at once, before the service reports alerting.
		callsChanged(Collections.<ConnectionBase>emptyList());
		return conn;
	}

	/**
	 * The connection moves to the foreground before the answer goes out, so that what the stack
	 * reports while answering finds it there. A waiting call puts the active one on hold.
	 */
	public void acceptCall() {
		FMCCallBase.State ringState = mRingingCall.getState();
		if (!ringState.isRinging()) {
			NLog.w("[phone] acceptCall: nothing is ringing");
			return;
		}
		if (ringState == FMCCallBase.State.WAITING) {
			// For a waiting call the active foreground moves to the background first, freeing the
			// foreground slot for the answered call.
			mForegroundCall.swapWith(mBackgroundCall);
		}
		mRingingCall.moveTo(mForegroundCall, FMCCallBase.State.ACTIVE);
		// A waiting call is answered by switching waiting or holding and active, a plain incoming
		// one by acceptCall.
		boolean sent = ringState == FMCCallBase.State.WAITING ? mCM.switchWaitingOrHoldingAndActive() : mCM.acceptCall();
		NLog.i("[phone] acceptCall sent: " + sent);
		if (!sent) {
			// Rolls back in reverse order: the connection returns to ringing in its old state,
			// then foreground and background swap back.
			mForegroundCall.moveTo(mRingingCall, ringState);
			if (ringState == FMCCallBase.State.WAITING) {
				mForegroundCall.swapWith(mBackgroundCall);
			}
		} else {
			for (ConnectionBase c : mForegroundCall.getConnections()) {
				c.onConnect();
			}
		}
		callsChanged(Collections.<ConnectionBase>emptyList());
	}

	public void rejectCall() {
		hangup(mRingingCall);
	}

	/**
	 * The call ends when the service reports the hang-up. A command the service did not take ends
	 * it here, since no report will come.
	 */
	public void hangup(FMCCallBase call) {
		// A call with no connections has nothing to end, and no command is sent.
		if (call.getConnections().isEmpty()) {
			return;
		}
		for (ConnectionBase c : call.getConnections()) {
			// Set on every connection before the command goes out, so it is already set however
			// the call then ends.
			c.hangupLocal = true;
		}
		boolean sent;
		// The command depends on the slot: hanging up the foreground while a call is held sends
		// hangupForegroundResumeBackground, matching the EVENT_HANGUP_FOREGROUND_RESUME_BACKGROUND
		// case that brings the held call forward.
		if (call == mRingingCall) {
			sent = mCM.rejectCall();
		} else if (call == mBackgroundCall) {
			sent = mCM.hangupWaitingOrBackground();
		} else if (!mBackgroundCall.isIdle()) {
			sent = mCM.hangupForegroundResumeBackground();
		} else {
			sent = mCM.hangupConnection();
		}
		if (!sent) {
			// call must be one of this phone's slots, which are FMCCall, for this cast.
			callsChanged(((FMCCall) call).disconnect(ConnectionBase.DisconnectCause.LOCAL, null));
		}
	}

	public void switchHoldingAndActive() {
		// The slots swap only after the service takes the command; a refusal leaves them as they
		// are and reports SWITCH to the supp-service-failed registrants.
		if (!mCM.switchWaitingOrHoldingAndActive()) {
			mSuppServiceFailedRegistrants.notifyResult(SuppService.SWITCH);
			return;
		}
		mForegroundCall.swapWith(mBackgroundCall);
		callsChanged(Collections.<ConnectionBase>emptyList());
	}

	public void swapCalls() {
		// Same flow as switchHoldingAndActive but through swapCall; a refusal is also reported as
		// SWITCH.
		if (!mCM.swapCall()) {
			mSuppServiceFailedRegistrants.notifyResult(SuppService.SWITCH);
			return;
		}
		mForegroundCall.swapWith(mBackgroundCall);
		callsChanged(Collections.<ConnectionBase>emptyList());
	}

	public void sendHookFlash() {
		mCM.sendHookFlash();
	}

	public void clearDisconnected() {
		// Uses |= rather than ||, so all three slots are cleared even after an earlier one
		// changed.
		boolean changed = mRingingCall.clearDisconnected();
		changed |= mForegroundCall.clearDisconnected();
		changed |= mBackgroundCall.clearDisconnected();
		if (changed) {
			callsChanged(Collections.<ConnectionBase>emptyList());
		}
	}

	/** Calls can be made while the FMC account is registered. */
	public ServiceState getServiceState() {
		// A new ServiceState on every call, carrying only in or out of service.
		ServiceState ss = new ServiceState();
		ss.setState(FMCService.isImsRegistered() ? ServiceState.STATE_IN_SERVICE : ServiceState.STATE_OUT_OF_SERVICE);
		return ss;
	}

	public boolean getMute() {
		return mMute;
	}

	public void setMute(boolean muted) {
		// The flag is kept here and returned by getMute without asking the service.
		mMute = muted;
		mCM.setMute(muted);
	}

	public String getVoiceMailNumber() {
		// The platform's voicemail number from TelephonyManager, not one from FMCCommands.
		return ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getVoiceMailNumber();
	}

	public void setRadioPower(boolean power) {
		mCM.setRadioPower(power);
	}

	/** FMC dials no MMI codes. */
	public List<?> getPendingMmiCodes() {
		return Collections.emptyList();
	}

	public void registerForPreciseCallStateChanged(Handler h, int what, Object obj) {
		mPreciseCallStateRegistrants.add(h, what, obj);
	}

	public void unregisterForPreciseCallStateChanged(Handler h) {
		mPreciseCallStateRegistrants.remove(h);
	}

	public void registerForDisconnect(Handler h, int what, Object obj) {
		mDisconnectRegistrants.add(h, what, obj);
	}

	public void unregisterForDisconnect(Handler h) {
		mDisconnectRegistrants.remove(h);
	}

	public void registerForSuppServiceFailed(Handler h, int what, Object obj) {
		mSuppServiceFailedRegistrants.add(h, what, obj);
	}

	/*
	 * MMI codes, post-dial characters, call waiting tones and CDMA OTA never happen on the FMC
	 * phone, so these registrations have nothing to tell.
	 */
	public void registerForMmiInitiate(Handler h, int what, Object obj) {
	}

	public void unregisterForMmiInitiate(Handler h) {
	}

	public void registerForMmiComplete(Handler h, int what, Object obj) {
	}

	public void setOnPostDialCharacter(Handler h, int what, Object obj) {
	}

	public void unregisterForCallWaiting(Handler h) {
	}

	public void unregisterForCdmaOtaStatusChange(Handler h) {
	}

	/**
	 * Keeps Handler, what and obj per entry; the same Handler may appear more than once, and
	 * remove drops all of its entries.
	 */
	private static class Registrants {
		private final ArrayList<Object[]> mList = new ArrayList<Object[]>();

		void add(Handler h, int what, Object obj) {
			mList.add(new Object[] { h, what, obj });
		}

		void remove(Handler h) {
			// Walks backwards so a removal does not shift the entries still to be checked.
			for (int i = mList.size() - 1; i >= 0; i--) {
				if (mList.get(i)[0] == h) {
					mList.remove(i);
				}
			}
		}

		void notifyResult(Object result) {
			// Iterates over a copy of the list; each message is only queued here and handled later
			// on the registrant's own looper.
			for (Object[] r : new ArrayList<Object[]>(mList)) {
				Message.obtain((Handler) r[0], (Integer) r[1], new AsyncResult(r[2], result)).sendToTarget();
			}
		}
	}
}
