/*
 * Helpers shared by the screen tests. They seed the phone's call log through LogsProvider, build
 * timestamps relative to today, count rows behind any content URI, render adapter rows and drive
 * whichever dialog was shown last. The dialog helpers idle the main looper after each tap, so work
 * posted by the tap has run before the caller asserts.
 */
package com.britedor.nxerfmc.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import com.britedor.nxerfmc.contacts.ContactsMain;
import com.britedor.nxerfmc.ui.FMCApplication;

import host.AppHost;
import host.LogsProvider;

import org.robolectric.shadows.ShadowDialog;

/** What the screen tests share: the device's call log, list rows and the dialog shown last. */
public final class Screens {
	private Screens() {
	}

	/** 이영희's cell number in stubs/data/org_members.tsv */
	static final String LEE = "01022223333";
	static final String OTHER = "0215551234";

	/**
	 * The phone's log holds, yesterday, a call from Lee, one missed from Lee and one to the other
	 * number, and the day before a call to Lee. The app is provisioned (the tab host is returned),
	 * has mirrored the log and synced the org chart.
	 */
	static DialtactsActivity provisionedWithCalls(AppHost host) throws Exception {
		logCall(host.app(), LEE, 1, day(1, 10));
		logCall(host.app(), LEE, 3, day(1, 11));
		logCall(host.app(), OTHER, 2, day(1, 12));
		logCall(host.app(), LEE, 2, day(2, 10));
		DialtactsActivity tabs = (DialtactsActivity) host.provisioned();
		// Waits for both the mirror flag and a non-empty name for LEE. Until the org chart is
		// synced, rows for LEE would show only the number.
		AppHost.waitFor("the call log mirrored and the org chart synced",
				() -> ContactsMain.isFMCDBUpdate() && !FMCApplication.getInstance().getPhoneName(LEE).isEmpty());
		return tabs;
	}

	/** The time of day hour, days before today, in the device's time zone. */
	static long day(int daysAgo, int hour) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return c.getTimeInMillis();
	}

	/** A call in the phone's own call log (type 1 in, 2 out, 3 missed, 4 rejected); a missed one not yet seen. */
	static void logCall(Context context, String number, int type, long date) {
		// Only missed calls (type 3) start out unseen.
		logCall(context, number, type, date, type == 3);
	}

	public static void logCall(Context context, String number, int type, long date, boolean isNew) {
		ContentValues v = new ContentValues();
		v.put("number", number);
		v.put("type", type);
		v.put("date", date);
		v.put("duration", 65);
		v.put("new", isNew ? 1 : 0);
		context.getContentResolver().insert(LogsProvider.CALL_URI, v);
	}

	static int count(Context context, Uri uri, String selection, String... args) {
		// With no args the varargs array is empty rather than null. A null selection counts every
		// row behind the URI.
		Cursor c = context.getContentResolver().query(uri, null, selection, args, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	static View row(ListView list, int position) {
		// Builds a fresh view from the adapter instead of reading a laid-out child, so it works
		// for positions that are not on screen.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps an item of the list in the dialog shown last. */
	static void tapDialogItem(int position) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A list dialog's items are read from its list view with the platform list id.
		ListView list = (ListView) dialog.findViewById(android.R.id.list);
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		// Idles so the click handler's posted work, such as a started activity or a reloaded list,
		// has run before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a button of the dialog shown last. */
	static void tapDialogButton(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
