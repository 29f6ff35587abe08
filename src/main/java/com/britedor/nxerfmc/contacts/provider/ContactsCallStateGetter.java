/*
 * Tracks a call-state string stored in a settings row of another content provider and maps it to
 * the FMCCALL_STATE enum. The constructor reads the state once and registers a ContentObserver on
 * the settings URI. Each change notification re-reads the row and calls the listener only when the
 * enum value differs. resetListener unregisters the observer, after which getFMCCallState queries
 * on every call until setListener registers again.
 */
package com.britedor.nxerfmc.contacts.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

public class ContactsCallStateGetter {
	public static final int COLUMN_IDX_CALL_STATE = 14; // column of the call state in the setting table
	public enum FMCCALL_STATE {
	    IDLE,
	    ACTIVE,
	    HOLDING,
	    DIALING,
	    ALERTING,
	    INCOMING,
	    WAITING,
	    CONNECTING;
	}
	private static final String WHERE_QUERY = "seq=1";  			// selects the setting row with seq=1
	public static final Uri SETTING_CONTENT_URI = Uri.parse("content://com.britedor.nxerfmc.Provider/setting");
	private ContentResolver mResolver;
	private Context mContext;
	private FMCCALL_STATE mCallState;
	
	/**
	 * Created on the constructing thread, which needs a Looper; onChange runs on that thread.
	 */
	private Handler mHandler = new Handler();
	private ContentObserver mObserver = new ContentObserver(mHandler) {
		@Override
		public void onChange(boolean selfChange) {
			FMCCALL_STATE newcallstate = GetCallState();
			if (mCallState != newcallstate) {
				mCallState = newcallstate;
				if (mListener != null)
					mListener.onChanged(mCallState);
			}
			super.onChange(selfChange);
		}
	};
	private StateChangeListener mListener;
	private boolean mRegistered;
	
	public ContactsCallStateGetter(Context context) {
		mContext = context;
		mResolver = mContext.getContentResolver();
		register();
	}
	
	private void register() {
		mCallState = GetCallState();
		mResolver.registerContentObserver(SETTING_CONTENT_URI, false, mObserver);
		mRegistered = true;
	}
	
	/**
	 * Keeps the column-14 value of the last matching row; a null cursor, no rows, or text matching
	 * no constant name gives IDLE, e.g. "HOLDING" maps to HOLDING but "holding" to IDLE.
	 */
	private FMCCALL_STATE GetCallState() {
		Cursor c;
		String CallState = null;
		c = mResolver.query(SETTING_CONTENT_URI, null, WHERE_QUERY, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					CallState = c.getString(COLUMN_IDX_CALL_STATE);
				} while(c.moveToNext());
			}
			c.close();
		}
		FMCCALL_STATE[] values = FMCCALL_STATE.values();
		for (int i = 0; i < values.length; i++) {
			if (values[i].toString().equals(CallState)) {
				return values[i];
			}
		}
		return FMCCALL_STATE.IDLE;
	}
	
	public FMCCALL_STATE getFMCCallState() {
		// Without the observer the cached value can be stale, so it is re-read here.
		if (!mRegistered)
			mCallState = GetCallState();
		return mCallState;
	}
	
	public void setListener(StateChangeListener listener) {
		mListener = listener;
		if (!mRegistered)
			register();
	}

	public void resetListener() {
		mListener = null;
		if (mRegistered) {
			mResolver.unregisterContentObserver(mObserver);
			mRegistered = false;
		}
	}

	public static interface StateChangeListener {
		void onChanged(FMCCALL_STATE state);
	}
};
