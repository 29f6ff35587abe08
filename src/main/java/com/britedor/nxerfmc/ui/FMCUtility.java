/*
 * Collects the static operations the UI screens call instead of driving the phone directly. The
 * call helpers check the phone's slots and forward to PhoneDefault commands. The audio helpers
 * keep the user's last speaker and mute choice in static fields so a screen can restore it. The
 * caller-info helpers keep one CallerInfo on a call's earliest connection and start one address
 * book query per connection. The rest formats numbers, asks the organisation directory through
 * FMCApplication, checks the device model and wipes the account data.
 */
package com.britedor.nxerfmc.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.britedor.nxerfmc.Define;
import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.network.ORGNetDBAdapter;
import com.britedor.nxerfmc.network.ProvisionPreference;
import com.britedor.nxerfmc.service.FMCManager;
import com.britedor.nxerfmc.telephony.AsyncResult;
import com.britedor.nxerfmc.telephony.ConnectionBase;
import com.britedor.nxerfmc.telephony.FMCCallBase;
import com.britedor.nxerfmc.telephony.PhoneDefault;
import com.britedor.nxerfmc.ui.activity.DialtactsActivity;
import com.britedor.nxerfmc.util.ExPreference;
import com.britedor.nxerfmc.util.FMCModelInfo;
import com.britedor.nxerfmc.util.NLog;

/**
 * Static helpers of the phone app: call commands on the phone, in-call audio, caller info,
 * number formats and device checks.
 */
public class FMCUtility {
	/**
	 * Process-wide choices read back by restoreSpeakerMode and restoreMuteState.
	 */
	private static boolean sSpeakerStored = false;
	private static boolean sMuteStored = false;
	/**
	 * Only logged and overwritten by setAudioControlState.
	 */
	private static int sAudioControlState = 0;

	/** The caller info of a call; it fills in when a started query completes. */
	public static class CallerInfoToken {
		public CallerInfo currentInfo;
	}

	/*
	 * 통화 제어
	 */

	/** Returns 0 when the call was dialed, 2 when it could not be; 1 (MMI) never happens on FMC. */
	public static int placeCall(PhoneDefault phone, String number, Uri contactUri) {
		NLog.d("placeCall " + number);
		// dial returns null when the command was not sent.
		if (phone.dial(number) == null) {
			return 2;
		}
		FMCApplication app = FMCApplication.getInstance();
		// Starts the contact lookup for the number just dialed; the app's notifier gets the result
		// and refreshes the in-call screen.
		startGetCallerInfo(app, phone.getForegroundCall(), app.notifier, null);
		return 0;
	}

	public static boolean answerCall(PhoneDefault phone) {
		// Checks first so the caller learns whether anything was answered; acceptCall itself only
		// logs when nothing rings.
		if (!phone.getRingingCall().getState().isRinging()) {
			return false;
		}
		phone.acceptCall();
		return true;
	}

	public static boolean answerAndEndActive(PhoneDefault phone) {
		// The ring was attached as WAITING because a foreground call existed, so acceptCall
		// answers it with the switch command even though this hang-up was sent just before.
		phone.hangup(phone.getForegroundCall());
		return answerCall(phone);
	}

	/** Ends the ringing call if there is one, else the foreground call, else the held one. */
	public static void hangup(PhoneDefault phone) {
		// The order sets priority: with a call waiting during an active call, the waiting call is
		// rejected and the active one kept.
		if (!phone.getRingingCall().isIdle()) {
			phone.hangup(phone.getRingingCall());
		} else if (!phone.getForegroundCall().isIdle()) {
			phone.hangup(phone.getForegroundCall());
		} else if (!phone.getBackgroundCall().isIdle()) {
			phone.hangup(phone.getBackgroundCall());
		}
	}

	public static void hangupRingingCall(PhoneDefault phone) {
		phone.rejectCall();
	}

	public static void switchHoldingAndActive(PhoneDefault phone) {
		phone.switchHoldingAndActive();
	}

	public static void SwapCall(PhoneDefault phone) {
		phone.swapCalls();
	}

	public static void sendEmptyFlash(PhoneDefault phone) {
		phone.sendHookFlash();
	}

	/** Opens the dialer for the next number. */
	public static void startNewCall(PhoneDefault phone) {
		FMCApplication app = FMCApplication.getInstance();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClass(app, DialtactsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		app.startActivity(intent);
	}

	/** The service follows one call at a time and turns a second one away, so none can be added. */
	public static boolean okToAddCall(PhoneDefault phone) {
		return false;
	}

	public static boolean okToSwapCalls(PhoneDefault phone) {
		// True only for an ACTIVE foreground together with a HOLDING background.
		return phone.getForegroundCall().getState() == FMCCallBase.State.ACTIVE
				&& phone.getBackgroundCall().getState() == FMCCallBase.State.HOLDING;
	}

	/** FMC has no conference calls. */
	public static boolean okToMergeCalls(PhoneDefault phone) {
		return false;
	}

	public static boolean isConferenceCall(FMCCallBase call) {
		return call.getConnections().size() > 1;
	}

	public static boolean hasDisconnectedConnections(PhoneDefault phone) {
		// A slot stays DISCONNECTED until clearDisconnected drops its connections.
		return phone.getForegroundCall().getState() == FMCCallBase.State.DISCONNECTED
				|| phone.getBackgroundCall().getState() == FMCCallBase.State.DISCONNECTED
				|| phone.getRingingCall().getState() == FMCCallBase.State.DISCONNECTED;
	}

	/** The headset button answers a ringing call and ends one in progress. */
	public static boolean handleHeadsetHook(PhoneDefault phone) {
		// False when idle, or when answerCall finds nothing ringing.
		if (phone.getState() == PhoneDefault.State.RINGING) {
			return answerCall(phone);
		} else if (phone.getState() == PhoneDefault.State.OFFHOOK) {
			hangup(phone);
			return true;
		}
		return false;
	}

	public static void dumpCallState(PhoneDefault phone) {
		NLog.d("dumpCallState: phone " + phone.getState() + ", fg " + phone.getForegroundCall().getState()
				+ ", bg " + phone.getBackgroundCall().getState() + ", ringing " + phone.getRingingCall().getState());
	}

	/** Mute is switched off whenever the phone goes idle, so it does not carry into the next call. */
	public static void initializeConnectionHandler(PhoneDefault phone) {
		// Call once: each call registers another handler, and none is kept for unregistering.
		phone.registerForPreciseCallStateChanged(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The AsyncResult's result is the phone, as registerForPreciseCallStateChanged
				// documents.
				PhoneDefault p = (PhoneDefault) ((AsyncResult) msg.obj).result;
				if (p.getState() == PhoneDefault.State.IDLE && p.getMute()) {
					// Goes through setMute so the stored choice resets too and restoreMuteState
					// cannot turn mute back on.
					setMute(p, false);
				}
			}
		}, 0, null);
	}

	public static String getNumberFromIntent(Context context, PhoneDefault phone, Intent intent) {
		return PhoneNumberUtils.getNumberFromIntent(intent, context);
	}

	public static void checkAndCopyPhoneProviderExtras(Intent src, Intent dst) {
		// The two gateway extras are copied together or not at all, so dst never gets one without
		// the other.
		if (src.hasExtra(Define.INTENT_KEY_EXTRA_GATEWAY_PROVIDER_PACKAGE) && src.hasExtra(Define.INTENT_KEY_EXTRA_GATEWAY_URI)) {
			dst.putExtra(Define.INTENT_KEY_EXTRA_GATEWAY_PROVIDER_PACKAGE, src.getStringExtra(Define.INTENT_KEY_EXTRA_GATEWAY_PROVIDER_PACKAGE));
			dst.putExtra(Define.INTENT_KEY_EXTRA_GATEWAY_URI, src.getStringExtra(Define.INTENT_KEY_EXTRA_GATEWAY_URI));
		}
	}

	/*
	 * 통화 오디오
	 */

	public static void setMute(PhoneDefault phone, boolean muted) {
		// Stored before applying, so restoreMuteState repeats the user's last choice.
		sMuteStored = muted;
		phone.setMute(muted);
	}

	public static boolean getMute(PhoneDefault phone) {
		return phone.getMute();
	}

	public static void restoreMuteState(PhoneDefault phone) {
		phone.setMute(sMuteStored);
	}

	/** Switches the speaker and the media engine's path; store keeps it for restoreSpeakerMode. */
	public static void turnOnSpeaker(Context context, boolean on, boolean store) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Acts only on a change, so the media engine path is set once per switch; e.g. speaker off
		// with a headset plugged selects the earphone path, without one the receiver path.
		if (am.isSpeakerphoneOn() != on) {
			am.setSpeakerphoneOn(on);
			int path = FMCApplication.TI_SOUND_PATH_RECIEVER;
			if (on) {
				path = FMCApplication.TI_SOUND_PATH_SPEAKER;
			} else if (FMCApplication.getInstance().isHeadsetPlugged()) {
				path = FMCApplication.TI_SOUND_PATH_EARPHONE;
			}
			FMCManager.getSingleton().fmSetAudioPath(path);
		}
		// The stored value follows the request even when nothing changed.
		if (store) {
			sSpeakerStored = on;
		}
	}

	public static boolean isSpeakerOn(Context context) {
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn();
	}

	public static void restoreSpeakerMode(Context context) {
		turnOnSpeaker(context, sSpeakerStored, false);
	}

	public static void initSpeakerMode() {
		// The next restoreSpeakerMode then turns the speaker off.
		sSpeakerStored = false;
	}

	/** 0 idle, 1 ringing, 2 off-hook. */
	public static void setAudioControlState(int state) {
		NLog.d("setAudioControlState " + sAudioControlState + " -> " + state);
		sAudioControlState = state;
	}

	/** mode is an AudioManager mode; an app cannot take MODE_IN_CALL, so VoIP calls use communication mode. */
	public static void setAudioMode(Context context, int mode) {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
				.setMode(mode == AudioManager.MODE_IN_CALL ? AudioManager.MODE_IN_COMMUNICATION : mode);
	}

	/*
	 * 발신자 정보
	 */

	/**
	 * Returns the caller info kept in the call's earliest connection. A connection without one
	 * gets a CallerInfo holding its number, filled by an address book query that then tells the
	 * listener.
	 */
	public static CallerInfoToken startGetCallerInfo(Context context, FMCCallBase call,
			CallerInfoAsyncQuery.OnQueryCompleteListener listener, Object cookie) {
		// A fresh token every time; only its currentInfo is shared with the connection.
		CallerInfoToken cit = new CallerInfoToken();
		ConnectionBase conn = call.getEarliestConnection();
		if (conn == null) {
			// A call without connections gets an empty CallerInfo that is stored nowhere.
			cit.currentInfo = new CallerInfo();
		} else if (conn.getUserData() instanceof CallerInfo) {
			cit.currentInfo = (CallerInfo) conn.getUserData();
		} else {
			cit.currentInfo = new CallerInfo();
			cit.currentInfo.phoneNumber = conn.getAddress();
			// Stored before the query starts, so a later call for this connection reuses the
			// object and starts no second query; the query fills it in place.
			conn.setUserData(cit.currentInfo);
			// Without a number no query runs and the listener is never called.
			if (!TextUtils.isEmpty(conn.getAddress())) {
				CallerInfoAsyncQuery.startQuery(0, context, cit.currentInfo, listener, cookie);
			}
		}
		return cit;
	}

	/** The name, else the number, else "unknown". */
	public static String getCompactNameFromCallerInfo(CallerInfo ci, Context context) {
		// A found contact gives its name; no contact but a number gives the number.
		if (ci != null && !TextUtils.isEmpty(ci.name)) {
			return ci.name;
		}
		if (ci != null && !TextUtils.isEmpty(ci.phoneNumber)) {
			return ci.phoneNumber;
		}
		return context.getString(R.string.unknown);
	}

	/*
	 * 번호
	 */

	public static boolean isEmergencyNumber(String number) {
		return PhoneNumberUtils.isEmergencyNumber(number);
	}

	/** "+82 10..." becomes "010...". */
	public static String formatRemoveInternationalNumber(String number) {
		// Replaces the three-character prefix with "0"; numbers without it, and null, come back
		// unchanged.
		if (number != null && number.startsWith("+82")) {
			return "0" + number.substring(3);
		}
		return number;
	}

	public static String formatPhoneNumber(String number) {
		String formatted = PhoneNumberUtils.formatNumber(number, "KR");
		// formatNumber returns null for a number it cannot format; the input is then returned as
		// is.
		return formatted != null ? formatted : number;
	}

	/** The organisation directory's name for the number, or "". */
	public static String getNameFromNumber(String number) {
		return FMCApplication.getInstance().getPhoneName(number);
	}

	public static boolean isNumber(String str) {
		// One leading '+' is allowed, e.g. "+123" and "123" pass, "12-3" does not.
		return !TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str.startsWith("+") ? str.substring(1) : str);
	}

	/** The phone number of an organisation user id, or null. */
	public static String getNumberFromName(String name) {
		String number = FMCApplication.getInstance().getPhoneNumberFromID(name);
		// An empty answer from the directory becomes null.
		return TextUtils.isEmpty(number) ? null : number;
	}

	/** The number in local form, or null when it already is. */
	public static String getNumberFromNumber(String number) {
		String local = formatRemoveInternationalNumber(number);
		// E.g. a number starting "+82" comes back with that prefix replaced by "0"; an unchanged
		// one gives null.
		return local.equals(number) ? null : local;
	}

	/*
	 * 단말
	 */

	public static boolean isSupportModelforLG() {
		FMCModelInfo info = FMCApplication.getInstance().fmcModelInfo;
		// False when the app has no model info; isSupportModelforPantech below follows the same
		// rule.
		return info != null && info.get_TARGET_MANUFATURER() == FMCModelInfo.MODEL_NAME.LG;
	}

	public static boolean isSupportModelforPantech() {
		FMCModelInfo info = FMCApplication.getInstance().fmcModelInfo;
		return info != null && info.get_TARGET_MANUFATURER() == FMCModelInfo.MODEL_NAME.PANTECH;
	}

	/** Removes the account: both preference files and the organisation tables with the setting row. */
	public static void removeAllData(Context context) {
		NLog.w("removeAllData");
		// Each preference singleton is bound to the context before it is cleared.
		ProvisionPreference.getInstance().initSharedPreferences(context);
		ProvisionPreference.getInstance().clear();
		ExPreference.getInstance().initSharedPreferences(context);
		ExPreference.getInstance().clear();
		// No selection, so every row of each table is deleted.
		context.getContentResolver().delete(ORGNetDBAdapter.ORGNET_SETTING_URI, null, null);
		context.getContentResolver().delete(ORGNetDBAdapter.ORGNET_BUDDY_URI, null, null);
		context.getContentResolver().delete(ORGNetDBAdapter.ORGNET_GROUP_URI, null, null);
		context.getContentResolver().delete(ORGNetDBAdapter.ORGNET_SEARCH_URI, null, null);
	}
}
