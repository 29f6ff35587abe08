package com.britedor.nxerfmc.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.britedor.nxerfmc.R;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class UiNotificationManagerTest {

	/**
	 * The platform's call log, which holds one missed call not yet seen, and its address book,
	 * which knows no one.
	 */
	private static class PlatformLogs extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			if (!CallLog.AUTHORITY.equals(uri.getAuthority())) {
				return new MatrixCursor(UiNotificationManager.PHONES_PROJECTION);
			}
			MatrixCursor log = new MatrixCursor(new String[] { CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE });
			log.addRow(new Object[] { "0215551234", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis() });
			return log;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void theStartNotifiesAMissedCallTheCallLogStillHoldsAsNew() {
		FMCApplication app = FMCApplication.getInstance();
		PlatformLogs logs = new PlatformLogs();
		ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, logs);
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, logs);

		// as FMCApplication.onCreate does at the start
		UiNotificationManager.init(app);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppHost.waitFor("the missed-call notification", () -> shadowOf(nm).getNotification(UiNotificationManager.MISSED_CALL_NOTIFICATION) != null);
		Notification n = shadowOf(nm).getNotification(UiNotificationManager.MISSED_CALL_NOTIFICATION);
		assertEquals(app.getString(R.string.notification_missedCallTicker, "0215551234"), n.tickerText.toString());
	}
}
