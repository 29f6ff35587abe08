package com.britedor.nxerfmc.setting;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.britedor.nxerfmc.network.ORGNetDBAdapter;
import com.britedor.nxerfmc.ui.FMCApplication;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Accessor for the stored settings. Nearly every getter queries a provider row with a null
 * projection, so the cursor holds every column, and reads one column by its position. Every setter
 * writes one column by name. A getter and its setter only agree while the table keeps its column
 * order. Inserting or reordering a column shifts every position after it.
 */
public class SettingResolver {
	/**
	 * Values for the outgoing_option column, read by getOutgoinOption and written by
	 * SetOutgoinOption.
	 */
	public static final int OUTGOING_WIFI = 0;
	public static final int OUTGOING_3G = 1;
	public static final int OUTGOING_WIFI_FIRST = 2;
	/**
	 * The on/off pairs below use 1 for on and 0 for off. The stored value is a plain int, and no
	 * setter checks it against these constants.
	 */
	public static final int AUTO_OPEN_ON = 1;
	public static final int AUTO_OPEN_OFF = 0;
	public static final int REGISTE_ON = 1;
	public static final int REGISTE_OFF = 0;
	public static final int VOIP_ON = 1;
	public static final int VOIP_OFF = 0;

	public static final int RSSI_SOUND_OFF = 0;
	public static final int RSSI_SOUND_ON = 1;

	/**
	 * Values for the dtmf column; GetDTMF falls back to DTMF_INBAND when no row matches.
	 */
	public static final int DTMF_INBAND = 0;
	public static final int DTMF_SIG = 1;

	/**
	 * Values for the call_method column; GetCallMethod falls back to CALL_METHOD_SELECT when no
	 * row matches.
	 */
	public static final int CALL_METHOD_VOIP = 0;
	public static final int CALL_METHOD_3G = 1;
	public static final int CALL_METHOD_SELECT = 2;

	public static final int LOG_VIEW_ON = 1;
	public static final int LOG_VIEW_OFF = 0;

	/**
	 * Values for the handover_type column, read by GetHandOverType.
	 */
	public static final int HANDOVER_TYPE_ALL = 0;
	public static final int HANDOVER_TYPE_INCOMMING = 1;
	public static final int HANDOVER_TYPE_OUTGOING = 2;
	public static final int HANDOVER_TYPE_NONE = 3;

	/**
	 * Values for the handover_alarm column, read through GetHandOverNoti.
	 */
	public static final int HANDOVER_NOTI_BEEP = 0;
	public static final int HANDOVER_NOTI_VOICE = 1;
	public static final int HANDOVER_NOTI_VIBRATION = 2;
	public static final int HANDOVER_NOTI_DISABLE = 3;
	
	public static final int AUTO_PORT_BIND_ON = 1;
	public static final int AUTO_PORT_BIND_OFF = 0;
	
	public static final int LOCATION_NUMBER_ON = 1;
	public static final int LOCATION_NUMBER_OFF = 0;
	
	
	/**
	 * The single shared instance, created on the first getInstance call.
	 */
	private static SettingResolver _this = null;

	/**
	 * Creates the instance lazily with the application context. That context lives for the whole
	 * process, so keeping it in a static field holds no activity alive.
	 */
	public static SettingResolver getInstance() {
		if (_this == null) {
			_this = new SettingResolver(FMCApplication.getInstance().getApplicationContext());
		}
		return _this;
	}

	/**
	 * Setting the static field here is what makes the static GetAutoLocationNumberFlag usable.
	 * Until getInstance has been called once, mContext is null.
	 */
	private SettingResolver(Context context) {
		SettingResolver.mContext = context;
	}

	/**
	 * Shared by instance methods and the static GetAutoLocationNumberFlag.
	 */
	static Context mContext;

	/**
	 * Selection used by every settings and config read and write: only the row whose seq is 1. If
	 * that row does not exist, setters change nothing and getters return their built-in defaults.
	 */
	final static String mWhere = "seq=1";

	/**
	 * Returns the voip column (position 1) of the seq=1 settings row, or VOIP_ON when no row
	 * matches.
	 */
	public int GetVoip() {
		int voip = VOIP_ON;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere, null,
				null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			// The loop keeps overwriting the value, so if more than one row matched, the last
			// row's value is returned. The same pattern repeats in every getter below.
			do {
				voip = c.getInt(1);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return voip;
	}

	/**
	 * Updates only the seq=1 row; the argument is stored as given.
	 */
	public void SetVoip(int _voipOnOff) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("voip", _voipOnOff);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}

	/**
	 * Reads position 2, the column SetCallMethod writes as call_method.
	 */
	public int GetCallMethod() {
		int callMethod = CALL_METHOD_SELECT;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere, null,
				null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				callMethod = c.getInt(2);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return callMethod;
	}

	public void SetCallMethod(int _callMethod) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("call_method", _callMethod);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}

	/**
	 * Reads position 5 as a long, so totals beyond the int range are not truncated. Returns 0 when
	 * no row matches.
	 */
	public long GetSendCallTime() {
		long sendCallTime = 0;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere, null,
				null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				sendCallTime = c.getLong(5);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return sendCallTime;
	}

	public void SetSendCallTime(long _sendCallTime) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("send_call_time", _sendCallTime);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}

	/**
	 * Reads position 6 as a long, the column SetReceiveCallTime writes as receive_call_time.
	 * Returns 0 when no row matches.
	 */
	public long GetReceiveCallTime() {
		long receiveCallTime = 0;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere, null,
				null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				receiveCallTime = c.getLong(6);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return receiveCallTime;
	}

	public void SetReceiveCallTime(long _receiveCallTime) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("receive_call_time", _receiveCallTime);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}

	/**
	 * Clears both call-time counters in one update call instead of two separate ones.
	 */
	public void DeleteCallTime() {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("send_call_time", 0);
		values.put("receive_call_time", 0);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}

	/**
	 * Returns the month stored by SetCallTimeMonth (position 7), zero-based. It returns 0 both for
	 * January and when no row matches, and callers cannot tell these apart.
	 */
	public int GetCallTimeMonth() {
		int callTimeMonth = 0;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere, null,
				null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				callTimeMonth = c.getInt(7);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return callTimeMonth;
	}

	/**
	 * Stamps the current month using the default time zone, so the stored month follows the device
	 * clock and zone at the time of the call.
	 */
	public void SetCallTimeMonth() {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		Calendar rightNow = Calendar.getInstance();
		// Calendar.MONTH is zero-based: a call in March stores 2 and one in December stores 11.
		// Only the month is kept, so the same month in different years stores the same value.
		values.put("call_time_month", rightNow.get(Calendar.MONTH));
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}

	/**
	 * Reads position 3. Returns null when no row matches or the column holds NULL.
	 */
	public String GetRingtonePath() {
		String path = null;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere, null,
				null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				path = c.getString(3);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return path;
	}

	public void SetRingtonePath(String _path) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("ringtone_path", _path);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}

	/**
	 * Reads position 4, the column SetRingtoneTitle writes as ringtone_title. Null when no row
	 * matches.
	 */
	public String GetRingtoneTitle() {
		String title = null;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere, null,
				null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				title = c.getString(4);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return title;
	}

	public void SetRingtoneTitle(String _title) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("ringtone_title", _title);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}

	 /**
	  * Reads position 11, the column SetDTMF writes as dtmf.
	  */
	 public int GetDTMF() {
	 int val = DTMF_INBAND;
	
	 // get resolver
	 ContentResolver cr = mContext.getContentResolver();
	
	 // query from db
	 Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere, null,
	 null);
	
	 // Seek into the cursor here
	 if (c.moveToFirst()) {
	 do {
	 val = c.getInt(11);
	 } while (c.moveToNext());
	 }
	
	 c.close();
	 // return value
	 return val;
	 }
	
	 public void SetDTMF(int _val) {
	 // get resolver
	 ContentResolver cr = mContext.getContentResolver();
	 ContentValues values = new ContentValues();
	 values.put("dtmf", _val);
	 cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	 }

	/**
	 * Reads position 8; GetRSSI_2 reads the next position, 9. Both return 0 when no row matches.
	 */
	public int GetRSSI_1() {
		int val = 0;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere, null,
				null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				val = c.getInt(8);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return val;
	}

	public void SetRSSI_1(int _val) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("rssi_1", _val);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}

	public int GetRSSI_2() {
		int val = 0;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere, null,
				null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				val = c.getInt(9);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return val;
	}

	public void SetRSSI_2(int _val) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("rssi_2", _val);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}

	/**
	 * Reads position 24, which sits before handover_type at 25. Positions do not follow the order
	 * of the methods in this class.
	 */
	public int GetHandOverByeTime() {
		int val = 0;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere, null,
				null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				val = c.getInt(24);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return val;
	}

	public void SetHandOverByeTime(int _val) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("handover_bye_time", _val);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}

	/**
	 * Reads position 16; GetRSSIVcc_2 reads 17. The RTP delay and loss values follow at 18 to 21.
	 */
	public int GetRSSIVcc_1() {
		int val = 0;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere, null,
				null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				val = c.getInt(16);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return val;
	}

	public void SetRSSIVcc_1(int _val) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("rssi_vcc_1", _val);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}

	public int GetRSSIVcc_2() {
		int val = 0;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere, null,
				null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				val = c.getInt(17);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return val;
	}

	public void SetRSSIVcc_2(int _val) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("rssi_vcc_2", _val);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}

	public int GetRTPDelay_1() {
		int val = 0;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere, null,
				null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				val = c.getInt(18);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return val;
	}

	public void SetRTPDelay_1(int _val) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("rtp_delay_1", _val);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}

	public int GetRTPDelay_2() {
		int val = 0;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere, null,
				null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				val = c.getInt(19);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return val;
	}

	public void SetRTPDelay_2(int _val) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("rtp_delay_2", _val);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}

	public int GetRTPLoss_1() {
		int val = 0;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere, null,
				null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				val = c.getInt(20);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return val;
	}

	public void SetRTPLoss_1(int _val) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("rtp_loss_1", _val);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}

	public int GetRTPLoss_2() {
		int val = 0;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere, null,
				null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				val = c.getInt(21);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return val;
	}

	public void SetRTPLoss_2(int _val) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("rtp_loss_2", _val);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}

	/**
	 * Reads position 22, the column SetHandoverCount writes as handover_count. Returns 0 when no
	 * row matches.
	 */
	public int GetHandoverCount() {
		int val = 0;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere, null,
				null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				val = c.getInt(22);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return val;
	}

	public void SetHandoverCount(int _val) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("handover_count", _val);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}

	public int GetHandOverType() {
		int val = 0;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere, null,
				null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				val = c.getInt(25);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return val;
	}

	public void SetHandOverType(int _val) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("handover_type", _val);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}

	/**
	 * Reads position 26, which SetHandOverNoti writes under the column name handover_alarm. Values
	 * are the HANDOVER_NOTI_* constants; 0 when no row matches.
	 */
	public int GetHandOverNoti() {
		int val = 0;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere, null,
				null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				val = c.getInt(26);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return val;
	}

	/**
	 * The column written is handover_alarm, so the getter's position must stay on that column.
	 */
	public void SetHandOverNoti(int _val) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("handover_alarm", _val);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}

	public String GetVccCheckDomain() {
		String title = null;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere, null,
				null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				title = c.getString(27);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return title;
	}

	public void SetVccCheckDomain(String _domain) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("vcc_check_domain", _domain);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}

	/**
	 * Reads position 10, the column SetRSSI_Sound writes as rssi_sound. The value is one of the
	 * RSSI_SOUND_* constants.
	 */
	public int GetRSSI_Sound() {
		int val = 0;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere, null,
				null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				val = c.getInt(10);
			} while (c.moveToNext());
		}

		c.close();

		// return value
		return val;
	}

	public void SetRSSI_Sound(int _val) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("rssi_sound", _val);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}

	/**
	 * Reads position 12. The value is one of the AUTO_OPEN_* constants; 0 (off) when no row
	 * matches.
	 */
	public int GetAuto_Open() {
		int val = 0;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere, null,
				null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				val = c.getInt(12);
			} while (c.moveToNext());
		}

		c.close();

		// return value
		return val;
	}

	public void SetAuto_Open(int _val) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("auto_open", _val);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}

	public void SetRegiste(int _val) {

		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("registe", _val);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}

	/**
	 * Reads position 13. Falls back to REGISTE_OFF when no row matches.
	 */
	public int GetRegiste() {
		int val = REGISTE_OFF;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere, null,
				null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				val = c.getInt(13);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return val;
	}

	public void SetLogViewSave(int _val) {

		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("log_save", _val);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}

	/**
	 * Reads position 14, the column SetLogViewSave writes as log_save.
	 */
	public int getLogViewSave() {

		// The default of 1 equals LOG_VIEW_ON, so a missing row reads as saving enabled.
		int isSave = 1;
		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere, null,
				null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				isSave = c.getInt(14);
			} while (c.moveToNext());
		}

		c.close();

		return isSave;
	}

	public void SetOutgoinOption(int _val) {

		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("outgoing_option", _val);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}

	/**
	 * Reads position 28. The default of 0 equals OUTGOING_WIFI.
	 */
	public int getOutgoinOption() {

		int value = 0;
		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere, null,
				null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				value = c.getInt(28);
			} while (c.moveToNext());
		}

		c.close();

		return value;
	}

	/**
	 * Reads position 15, the column setSettingInit writes as setting_init. Returns 0 when no row
	 * matches.
	 */
	public int getSettingInit() {

		int val = 0;
		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere, null,
		null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				val = c.getInt(15);
			} while (c.moveToNext());
		}

		c.close();

		return val;
	}

	public void setSettingInit(int _val) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("setting_init", _val);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);

	}

	/**
	 * Reads position 23, the column setVDNSetupNumber writes as setup_number. Null when no row
	 * matches.
	 */
	public String getVDNSetupNumber() {

		String title = null;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere, null,
				null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				title = c.getString(23);
			} while (c.moveToNext());
		}

		c.close();

		// return value
		return title;

	}

	public void setVDNSetupNumber(String number) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("setup_number", number);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}

	/**
	 * Getters from here that use CONTENT_CONFIG_URI count positions within the config table.
	 * Position 1 here is a different column from position 1 in the settings table, though both use
	 * the seq=1 selection.
	 */
	public String GetSwName() {
		String name = null;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere,
				null, null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				name = c.getString(1);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return name;
	}

	public void SetSwName(String _name) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("sw_name", _name);
		cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	}

	public String GetPackageName() {
		String name = null;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere,
				null, null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				name = c.getString(2);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return name;
	}

	public void SetPackageName(String _name) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("pk_name", _name);
		cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	}

	public String GetSwVer() {
		String ver = null;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere,
				null, null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				ver = c.getString(3);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return ver;
	}

	public void SetSwVer(String _ver) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("sw_ver", _ver);
		cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	}

	public String GetUserPublicID() {
		String _id = null;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere,
				null, null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				_id = c.getString(4);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return _id;
	}

	public void SetUserPublicID(String _id) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("user_public_id", _id);
		cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	}

	public String GetUserPrivateID() {
		String _id = null;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere,
				null, null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				_id = c.getString(5);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return _id;
	}

	public void SetUserPrivateID(String _id) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("user_private_id", _id);
		cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	}

	public String GetUserPasswd() {
		String _pass = null;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere,
				null, null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				_pass = c.getString(6);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return _pass;
	}

	public void SetUserPasswd(String _pass) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("user_pw", _pass);
		cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	}

	public String GetUserAgent() {
		String _str = null;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere,
				null, null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				_str = c.getString(7);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return _str;
	}

	public void SetUserAgent(String _str) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("user_agent", _str);
		cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	}

	public String GetPublicUri1() {
		String _str = null;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere,
				null, null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				_str = c.getString(8);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return _str;
	}

	public void SetPublicUri1(String _str) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("public_uri1", _str);
		cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	}

	public String GetPublicUri2() {
		String _str = null;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere,
				null, null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				_str = c.getString(9);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return _str;
	}

	public void SetPublicUri2(String _str) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("public_uri2", _str);
		cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	}

	public String GetDualReg() {
		String _str = null;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere,
				null, null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				_str = c.getString(10);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return _str;
	}

	public void SetDualReg(String _str) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("dual_regi", _str);
		cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	}

	public String GetVideoSupport() {
		String _str = null;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere,
				null, null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				_str = c.getString(11);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return _str;
	}

	public void SetVideoSupport(String _str) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("video_support", _str);
		cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	}

	/**
	 * Reads config position 12, the column SetInitDB writes as init. Returns 0 when no row
	 * matches.
	 */
	public int GetInitDB() {
		int _val = 0;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere,
				null, null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				_val = c.getInt(12);
			} while (c.moveToNext());
		}

		c.close();
		// return value
		return _val;
	}

	public void SetInitDB(int _val) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("init", _val);
		cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	}
	
	public void SetAutoPortBind(int _val) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("auto_port_bind", _val);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}
	
	/**
	 * Reads settings position 29. Falls back to AUTO_PORT_BIND_ON when no row matches.
	 */
	public int GetAutoPortBind() {
		
		int value = AUTO_PORT_BIND_ON;
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere,null, null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				value = c.getInt(29);
			} while (c.moveToNext());
		}

		c.close();
		
		return value;
		
	}

	/**
	 * Reads config position 13, the column SetIsWifiProfile writes as profile.
	 */
	public int GetIsWifiProfile () {
		int _val = 0;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				_val = c.getInt(13);
			} while (c.moveToNext());
		}
		c.close();
		// return value
		return _val;
	}

	public void SetIsWifiProfile(int _val) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("profile", _val);
		cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	}

	/**
	 * Returns column 1 of every widget row as a long, ordered by time_registered ascending (the
	 * SQL default), so the earliest registration comes first. This query has no seq filter. It
	 * returns an empty list when the table has no rows.
	 */
	public ArrayList<Long> getIsAppWidgetKeys() {
		ArrayList<Long> result = new ArrayList<Long>();
		result.clear();

		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		Cursor cursor = cr.query(SettingProvider.CONTENT_WIDGET_URI, null, null, null, "time_registered");
		// The finally block closes the cursor even if reading a row throws.
		try {
			if (cursor.moveToFirst()) {
				do {
					result.add(cursor.getLong(1));
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return (result);
	}
	
	/**
	 * Updates the settings row, not the config row, like the location number below.
	 */
	public void SetAutoLocationNumberFlag(int _val) {
		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("auto_location_number_flag", _val);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}
	
	/**
	 * Static, yet it reads mContext, which only the constructor sets, so getInstance must have run
	 * first. Reads position 30 of the settings row and returns LOCATION_NUMBER_ON when no row
	 * matches.
	 */
	public static int GetAutoLocationNumberFlag(){
		int value = LOCATION_NUMBER_ON;
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere,null, null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				value = c.getInt(30);
			} while (c.moveToNext());
		}

		c.close();
		
		return value;
		
		
	}
	
	public void SetAutoLacationNumber(String _str) {

		// get resolver
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("auto_location_number", _str);
		cr.update(SettingProvider.CONTENT_URI, values, mWhere, null);
	}
	
	/**
	 * Returns the auto_location_number column (position 31). With isFlagCheck set, a stored flag
	 * of LOCATION_NUMBER_OFF replaces the result with "0". For example, a stored "1234" with flag
	 * 0 gives "0", while flag 1 or no row gives "1234". With no row at all the number is null and
	 * the flag defaults to on, so null is returned.
	 */
	public String GetAutoLacationNumber(boolean isFlagCheck) {
		String _str = null;

		// get resolver
		ContentResolver cr = mContext.getContentResolver();

		// query from db
		Cursor c = cr.query(SettingProvider.CONTENT_URI, null, mWhere, null,
				null);

		// Seek into the cursor here
		if (c.moveToFirst()) {
			do {
				_str = c.getString(31);
			} while (c.moveToNext());
		}

		c.close();

		// The flag is read with a second, separate query after the first cursor is closed, so the
		// two values come from two reads.
		if(isFlagCheck){
			if(GetAutoLocationNumberFlag() == LOCATION_NUMBER_OFF){
				_str = "0";
			}
		}
		// return value
		return _str;
	}

	 /**
	  * Hidden config values occupy config positions 14 to 36. Each getter's position must stay
	  * aligned with the column name its setter writes.
	  */
	 public int GetHiddenEnableSetting() {
		 int enableSetting = 0;

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();

		 // query from db
		 Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);

		 // Seek into the cursor here
		 if (c.moveToFirst()) {
			 do {
				 enableSetting = c.getInt(14);
			 } while (c.moveToNext());
		 }
		 c.close();
		 return enableSetting;
	 }

	 public void SetHiddenEnableSetting(int enableSetting) {
		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 ContentValues values = new ContentValues();
		 values.put("hidden_enable_setting", enableSetting);
		 cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	 }

	 /**
	  * The "" default applies only when no row matches. A NULL column still comes back as null
	  * from getString, so callers may see either.
	  */
	 public String GetHiddenPublicURI() {
		 String publicUri = "";

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();

		 // query from db
		 Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);

		 // Seek into the cursor here
		 if (c.moveToFirst()) {
			 do {
				 publicUri = c.getString(15);
			 } while (c.moveToNext());
		 }
		 c.close();
		// return value
		 return publicUri;
	 }

	 public void SetHiddenPublicURI(String publicUri) {

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 ContentValues values = new ContentValues();
		 values.put("hidden_public_uri", publicUri);
		 cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	 }

	 public String GetHiddenPrivateURI() {
		 String privateUri = "";

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();

		 // query from db
		 Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);

		 // Seek into the cursor here
		 if (c.moveToFirst()) {
			 do {
				 privateUri = c.getString(16);
			 } while (c.moveToNext());
		 }
		 c.close();
		return privateUri;
	 }

	 public void SetHiddenPrivateURI(String privateUri) {

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 ContentValues values = new ContentValues();
		 values.put("hidden_private_uri", privateUri);
		 cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	 }

	 public String GetHiddenPassword() {
		 String password = "";

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();

		 // query from db
		 Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);

		 // Seek into the cursor here
		 if (c.moveToFirst()) {
			 do {
				 password = c.getString(17);
			 } while (c.moveToNext());
		 }
		 c.close();
		// return value
		 return password;
	 }

	 /**
	  * The key string must match the provider's column name exactly as written here.
	  * GetHiddenPassword reads position 17 for the same column.
	  */
	 public void SetHiddenPassword(String password) {

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 ContentValues values = new ContentValues();
		 values.put("hidden_passward", password);
		 cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	 }

	 public String GetHiddenUserAgent() {
		 String userAgent = "";

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();

		 // query from db
		 Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);

		 // Seek into the cursor here
		 if (c.moveToFirst()) {
			 do {
				 userAgent = c.getString(18);
			 } while (c.moveToNext());
		 }
		 c.close();
		// return value
		 return userAgent;
	 }

	 public void SetHiddenUserAgent(String userAgent) {

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 ContentValues values = new ContentValues();
		 values.put("hidden_user_agent", userAgent);
		 cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	 }

	 public String GetHiddenRegisterUri() {
		 String registerUri = "";

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();

		 // query from db
		 Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);

		 // Seek into the cursor here
		 if (c.moveToFirst()) {
			 do {
				 registerUri = c.getString(19);
			 } while (c.moveToNext());
		 }
		 c.close();
		 return registerUri;
	 }

	 public void SetHiddenRegisterUri(String registerUri) {

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 ContentValues values = new ContentValues();
		 values.put("hidden_regi_uri", registerUri);
		 cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	 }

	 public String GetHiddenCscfAddr() {
		 String cscfAddr = "";

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();

		 // query from db
		 Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);

		 // Seek into the cursor here
		 if (c.moveToFirst()) {
			 do {
				 cscfAddr = c.getString(20);
			 } while (c.moveToNext());
		 }
		 c.close();
		 // return value
		 return cscfAddr;
	 }

	 public void SetHiddenCscfAddr(String cscfAddr) {

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 ContentValues values = new ContentValues();
		 values.put("hidden_cscf_addr", cscfAddr);
		 cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	 }

	 /**
	  * Unlike the neighbouring hidden string getters, this one returns null when no row matches,
	  * not "".
	  */
	 public String GetHiddenCscfAddrPort() {
		 String cscfAddrPort = null;

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();

		 // query from db
		 Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);

		 // Seek into the cursor here
		 if (c.moveToFirst()) {
			 do {
				 cscfAddrPort = c.getString(21);
			 } while (c.moveToNext());
		 }
		 c.close();
		 // return value
		 return cscfAddrPort;
	 }

	 public void SetHiddenCscfAddrPort(String cscfAddrPort) {

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 ContentValues values = new ContentValues();
		 values.put("hidden_cscf_addr_port", cscfAddrPort);
		 cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	 }

	 /**
	  * Returns null when no row matches. The expire time is kept as a string, not a number.
	  */
	 public String GetHiddenRegistrationExpireTime() {
		 String registrationExpireTime = null;

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();

		 // query from db
		 Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);

		 // Seek into the cursor here
		 if (c.moveToFirst()) {
			 do {
				 registrationExpireTime = c.getString(22);
			 } while (c.moveToNext());
		 }
		 c.close();
		 // return value
		 return registrationExpireTime;
	 }

	 public void SetHiddenRegistrationExpireTime(String registrationExpireTime) {

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 ContentValues values = new ContentValues();
		 values.put("hidden_regi_expire_time", registrationExpireTime);
		 cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	 }

	 /**
	  * Returns null when no row matches. Like the registration expire time, this is stored as a
	  * string.
	  */
	 public String GetHiddenInviteSessionExpireTime() {
		 String inviteSessionExpireTime = null;

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();

		 // query from db
		 Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);

		 // Seek into the cursor here
		 if (c.moveToFirst()) {
			 do {
				 inviteSessionExpireTime = c.getString(23);
			 } while (c.moveToNext());
		 }
		 c.close();
		 // return value
		 return inviteSessionExpireTime;
	 }

	 public void SetHiddenInviteSessionExpireTime(String inviteSessionExpireTime) {

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 ContentValues values = new ContentValues();
		 values.put("hidden_invite_session_expire_time", inviteSessionExpireTime);
		 cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	 }

	 public int GetHiddenAmrOnOff() {
		 int amrOnOff = 0;

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();

		 // query from db
		 Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);

		 // Seek into the cursor here
		 if (c.moveToFirst()) {
			 do {
				 amrOnOff = c.getInt(24);
			 } while (c.moveToNext());
		 }
		 c.close();
		 return amrOnOff;
	 }

	 public void SetHiddenAmrOnOff(int amrOnOff) {
		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 ContentValues values = new ContentValues();
		 values.put("hidden_amr_on_off", amrOnOff);
		 cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	 }

	 public String GetHiddenVoipCodecPriority() {
		 String voipCodecPriority = "";

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();

		 // query from db
		 Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);

		 // Seek into the cursor here
		 if (c.moveToFirst()) {
			 do {
				 voipCodecPriority = c.getString(25);
			 } while (c.moveToNext());
		 }
		 c.close();
		 return voipCodecPriority;
	 }

	 public void SetHiddenVoipCodecPriority(String voipCodecPriority) {
		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 ContentValues values = new ContentValues();
		 values.put("hidden_voip_codec_priority", voipCodecPriority);
		 cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	 }

	 public String GetHiddenEchoTail() {
		 String echoTail = "";

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();

		 // query from db
		 Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);

		 // Seek into the cursor here
		 if (c.moveToFirst()) {
			 do {
				 echoTail = c.getString(26);
			 } while (c.moveToNext());
		 }
		 c.close();
		 return echoTail;
	 }

	 public void SetHiddenEchoTail(String echoTail) {

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 ContentValues values = new ContentValues();
		 values.put("hidden_echo_tail", echoTail);
		 cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	 }

	 public String GetHiddenEchoSuppress() {
		 String echoSuppress = "";

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();

		 // query from db
		 Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);

		 // Seek into the cursor here
		 if (c.moveToFirst()) {
			 do {
				 echoSuppress = c.getString(27);
			 } while (c.moveToNext());
		 }
		 c.close();
		 return echoSuppress;
	 }

	 public void SetHiddenEchoSuppress(String echoSuppress) {

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 ContentValues values = new ContentValues();
		 values.put("hidden_echo_suppress", echoSuppress);
		 cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	 }

	 public String GetHiddenEchoSuppressActive() {
		 String echoSuppressActive = "";

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();

		 // query from db
		 Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);

		 // Seek into the cursor here
		 if (c.moveToFirst()) {
			 do {
				 echoSuppressActive = c.getString(28);
			 } while (c.moveToNext());
		 }
		 c.close();
		return echoSuppressActive;
	 }

	 public void SetHiddenEchoSuppressActive(String echoSuppressActive) {

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 ContentValues values = new ContentValues();
		 values.put("hidden_echo_suppress_active", echoSuppressActive);
		 cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	 }

	 public String GetHiddenNoiseSuppression() {
		 String noiseSuppression = "";

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 // query from db
		 Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);

		 // Seek into the cursor here
		 if (c.moveToFirst()) {
			 do {
				 noiseSuppression = c.getString(29);
			 } while (c.moveToNext());
		 }
		 c.close();
		// return value
		 return noiseSuppression;
	 }

	 public void SetHiddenNoiseSuppression(String noiseSuppression) {
		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 ContentValues values = new ContentValues();
		 values.put("hidden_noise_suppression", noiseSuppression);
		 cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	 }

	 public int GetHiddenAgcOnOff() {
		 int agcOnOff = 0;

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 // query from db
		 Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);

		 // Seek into the cursor here
		 if (c.moveToFirst()) {
			 do {
				 agcOnOff = c.getInt(30);
			 } while (c.moveToNext());
		 }
		 c.close();
		// return value
		 return agcOnOff;
	 }

	 public void SetHiddenAgcOnOff(int agcOnOff) {
		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 ContentValues values = new ContentValues();
		 values.put("hidden_agc_on_off", agcOnOff);
		 cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	 }

	 public String GetHiddenAgcLevel() {
		 String agcLevel = "";

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 // query from db
		 Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);

		 // Seek into the cursor here
		 if (c.moveToFirst()) {
			 do {
				 agcLevel = c.getString(31);
			 } while (c.moveToNext());
		 }
		 c.close();
		// return value
		 return agcLevel;
	 }

	 public void SetHiddenAgcLevel(String agcLevel) {
		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 ContentValues values = new ContentValues();
		 values.put("hidden_agc_level", agcLevel);
		 cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	 }

	 public String GetHiddenAgcMaxGain() {
		 String agcMaxGain = "";

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 // query from db
		 Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);

		 // Seek into the cursor here
		 if (c.moveToFirst()) {
			 do {
				 agcMaxGain = c.getString(32);
			 } while (c.moveToNext());
		 }
		 c.close();
		// return value
		 return agcMaxGain;
	 }

	 public void SetHiddenAgcMaxGain(String agcMaxGain) {
		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 ContentValues values = new ContentValues();
		 values.put("hidden_agc_max_gain", agcMaxGain);
		 cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	 }

	 public String GetHiddenAgcIncrement() {
		 String agcIncrement = "";

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 // query from db
		 Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);

		 // Seek into the cursor here
		 if (c.moveToFirst()) {
			 do {
				 agcIncrement = c.getString(33);
			 } while (c.moveToNext());
		 }
		 c.close();
		// return value
		 return agcIncrement;
	 }

	 public void SetHiddenAgcIncrement(String agcIncrement) {
		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 ContentValues values = new ContentValues();
		 values.put("hidden_agc_increment", agcIncrement);
		 cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	 }

	 public String GetHiddenAgcDecrement() {
		 String agcDecrement = "";

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		// query from db
		 Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);

		 // Seek into the cursor here
		 if (c.moveToFirst()) {
			 do {
				 agcDecrement = c.getString(34);
			 } while (c.moveToNext());
		 }
		 c.close();
		// return value
		 return agcDecrement;
	 }

	 public void SetHiddenAgcDecrement(String agcDecrement) {
		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 ContentValues values = new ContentValues();
		 values.put("hidden_agc_decrement", agcDecrement);
		 cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	 }

	 public String GetHiddenJitterBufferMarginSize() {
		 String jitterBufferMarginSize = "";

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 // query from db
		 Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);

		 // Seek into the cursor here
		 if (c.moveToFirst()) {
			 do {
				 jitterBufferMarginSize = c.getString(35);
			 } while (c.moveToNext());
		 }
		 c.close();
		// return value
		 return jitterBufferMarginSize;
	 }

	 public void SetHiddenJitterBufferMarginSize(String jitterBufferMarginSize) {
		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 ContentValues values = new ContentValues();
		 values.put("hidden_jitter_buffer_margin_size", jitterBufferMarginSize);
		 cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	 }

	 public int GetHiddenIsFirstSet() {
		 int isFirstSet = 0;

		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 // query from db
		 Cursor c = cr.query(SettingProvider.CONTENT_CONFIG_URI, null, mWhere, null, null);

		 // Seek into the cursor here
		 if (c.moveToFirst()) {
			 do {
				 isFirstSet = c.getInt(36);
			 } while (c.moveToNext());
		 }
		 c.close();
		// return value
		 return isFirstSet;
	 }

	 public void SetHiddenIsFirstSet(int isFirstSet) {
		 // get resolver
		 ContentResolver cr = mContext.getContentResolver();
		 ContentValues values = new ContentValues();
		 values.put("hidden_is_first_set", isFirstSet);
		 cr.update(SettingProvider.CONTENT_CONFIG_URI, values, mWhere, null);
	 }
	 
	 /**
	  * Reads the ORGNet setting table through ORGNetDBAdapter with no selection and takes only the
	  * first row. The column is found by name in the SETTING_COLUMN projection, so column order
	  * does not matter here. The name "auth" must be part of that projection, otherwise
	  * getColumnIndex returns -1 and getString fails. Returns "" when the table is empty.
	  */
	 public String GetAuthFromDB() {
			String auth = "";
			// get resolver
			ContentResolver cr = mContext.getContentResolver();
			// query from db
			Cursor c = cr.query(ORGNetDBAdapter.ORGNET_SETTING_URI, ORGNetDBAdapter.SETTING_COLUMN, null, null, null);
			
			if(c.moveToFirst()){	
				auth = c.getString(c.getColumnIndex("auth"));
			}
			c.close();
			return auth;
		}
	 
	 /**
	  * Same source and rules as GetAuthFromDB, reading the "pwd" column.
	  */
	 public String GetPwdFromDB() {
			String pwd = "";
			// get resolver
			ContentResolver cr = mContext.getContentResolver();
			// query from db
			Cursor c = cr.query(ORGNetDBAdapter.ORGNET_SETTING_URI, ORGNetDBAdapter.SETTING_COLUMN, null, null, null);
			
			if(c.moveToFirst()){	
				pwd = c.getString(c.getColumnIndex("pwd"));
			}
			c.close();
			return pwd;
		}
	 
	 /**
	  * Same source and rules as GetAuthFromDB, reading the "number" column.
	  */
	 public String GetDispNumberFromDB() {
			String num = "";
			// get resolver
			ContentResolver cr = mContext.getContentResolver();
			// query from db
			Cursor c = cr.query(ORGNetDBAdapter.ORGNET_SETTING_URI, ORGNetDBAdapter.SETTING_COLUMN, null, null, null);
			
			if(c.moveToFirst()){	
				num = c.getString(c.getColumnIndex("number"));
			}
			c.close();
			return num;
		}
	 
	 /**
	  * Same source and rules as GetAuthFromDB, reading the "ip" column; the value is returned as a
	  * string.
	  */
	 public String GetIPFromDB() {
			String ip = "";
			// get resolver
			ContentResolver cr = mContext.getContentResolver();
			// query from db
			Cursor c = cr.query(ORGNetDBAdapter.ORGNET_SETTING_URI, ORGNetDBAdapter.SETTING_COLUMN, null, null, null);
			
			if(c.moveToFirst()){	
				ip = c.getString(c.getColumnIndex("ip"));
			}
			c.close();
			return ip;
		}
	 
	 /**
	  * Same source and rules as GetAuthFromDB, reading the "port" column as a string. Callers
	  * convert it themselves.
	  */
	 public String GetPortFromDB() {
			String port = "";
			// get resolver
			ContentResolver cr = mContext.getContentResolver();
			// query from db
			Cursor c = cr.query(ORGNetDBAdapter.ORGNET_SETTING_URI, ORGNetDBAdapter.SETTING_COLUMN, null, null, null);
			
			if(c.moveToFirst()){	
				port = c.getString(c.getColumnIndex("port"));
			}
			c.close();
			return port;
		}
	 
	 /**
	  * Same source and rules as GetAuthFromDB, reading the "domain" column.
	  */
	 public String GetDomainFromDB() {
			String domain = "";
			// get resolver
			ContentResolver cr = mContext.getContentResolver();
			// query from db
			Cursor c = cr.query(ORGNetDBAdapter.ORGNET_SETTING_URI, ORGNetDBAdapter.SETTING_COLUMN, null, null, null);
			
			if(c.moveToFirst()){	
				domain = c.getString(c.getColumnIndex("domain"));
			}
			c.close();
			return domain;
		}
}
