package com.britedor.ims.voip;

/**
 * Callbacks for one call: state changes with a response code, media or hold changes, and typed
 * text notifications.
 */
public interface VoipListener {
	void OnChangeCallState(CallId cid, Voip.CallType stack,
			Voip.CallState state, Voip.CallEvent event, int responseCode);

	void OnMediaChanged(CallId cid, Voip.CallType stack,
			int media, int onHold, int reson);

	void OnNotify(CallId cid, Voip.NotifyType type, String contents);
}
