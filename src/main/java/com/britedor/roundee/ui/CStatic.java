/*
 * Holds process-wide state: the application Context, taken once from the first non-null Context
 * passed in, and the current room id, which reads back as an empty string when unset.
 */
package com.britedor.roundee.ui;

import android.content.Context;

public class CStatic {

	private static Context _APP_CONTEXT;
	private static String _CUR_ROOM_ID;

	public static void setAppContext(Context context) {
		if (_APP_CONTEXT == null && context != null) {
			_APP_CONTEXT = context.getApplicationContext();
		}
	}
	public static Context getAppContext() {
		return _APP_CONTEXT;
	}
	public static void setCurRoomId(String roomId) {
		_CUR_ROOM_ID = roomId;
	}
	public static String getCurRoomId() {
		return (_CUR_ROOM_ID == null) ? "" : _CUR_ROOM_ID;
	}
}
