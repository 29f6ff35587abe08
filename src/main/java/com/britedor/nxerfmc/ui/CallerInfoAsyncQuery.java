/*
 * Runs the same contact lookup as CallerInfo.getCallerInfo through AsyncQueryHandler: startQuery
 * makes an instance bound to one CallerInfo and listener, the query runs on AsyncQueryHandler's
 * worker thread, and onQueryComplete fills that CallerInfo and calls the listener. Each query has
 * its own instance, so results never mix between calls.
 */
package com.britedor.nxerfmc.ui;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;

/**
 * Looks a number up in the address book off the calling thread and fills the given CallerInfo,
 * then tells the listener on the thread that started the query.
 */
public class CallerInfoAsyncQuery extends AsyncQueryHandler {
	public interface OnQueryCompleteListener {
		void onQueryComplete(int token, Object cookie, CallerInfo ci);
	}

	private CallerInfo mInfo;
	private OnQueryCompleteListener mListener;

	private CallerInfoAsyncQuery(Context context, CallerInfo info, OnQueryCompleteListener listener) {
		super(context.getContentResolver());
		mInfo = info;
		mListener = listener;
	}

	/** info.phoneNumber is the number looked up; listener may be null. */
	public static CallerInfoAsyncQuery startQuery(int token, Context context, CallerInfo info,
			OnQueryCompleteListener listener, Object cookie) {
		CallerInfoAsyncQuery query = new CallerInfoAsyncQuery(context, info, listener);
		query.startQuery(token, cookie, CallerInfo.lookupUri(info.phoneNumber), CallerInfo.PROJECTION, null, null, null);
		return query;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// readContact skips a null or empty cursor, so the listener is still told, with the info
		// unchanged.
		mInfo.readContact(cursor);
		if (cursor != null) {
			cursor.close();
		}
		if (mListener != null) {
			mListener.onQueryComplete(token, cookie, mInfo);
		}
	}
}
