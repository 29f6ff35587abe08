/*
 * Posts and cancels the app's status-bar notifications through the system NotificationManager,
 * from one instance that init creates and getDefault returns. updateNotifications starts a
 * background call-log query for unseen missed calls. Each row of that query starts a contact
 * lookup by number, and each finished lookup posts the missed-call notification again with a
 * higher running count. The ongoing service notification and the in-call notification share the id
 * FMC_SERVICE_NOTIFICATION, so whichever is posted last replaces the other, and mInCallResId
 * records whether the in-call one was shown. A static broadcast receiver flips the stored
 * call-mode preference, which the service notification reads back to draw its toggle.
 */
package com.britedor.nxerfmc.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.service.FMCService;
import com.britedor.nxerfmc.telephony.ConnectionBase;
import com.britedor.nxerfmc.telephony.FMCCallBase;
import com.britedor.nxerfmc.telephony.PhoneDefault;
import com.britedor.nxerfmc.ui.activity.DialtactsActivity;
import com.britedor.nxerfmc.ui.activity.NoticeActivity;
import com.britedor.nxerfmc.ui.activity.SettingActivity;
import com.britedor.nxerfmc.util.ExPreference;
import com.britedor.nxerfmc.util.NLog;
import com.skt.fmc.framework.FMCNotification;

/**
 * NotificationManager-related utility code for the FMC client. This is a
 * singleton object which acts as the interface to the framework's
 * NotificationManager, and is used to display status bar icons and the
 * in-call notification.
 */
public class UiNotificationManager implements
        CallerInfoAsyncQuery.OnQueryCompleteListener {

    /**
     * Ids passed to NotificationManager.notify and cancel; each id holds at most one entry, so
     * posting again under an id replaces what that id currently shows.
     */
    static final int MISSED_CALL_NOTIFICATION = 1;
    static final int IN_CALL_NOTIFICATION = 2;
    static final int MMI_NOTIFICATION = 3;
    static final int NETWORK_SELECTION_NOTIFICATION = 4;
    static final int VOICEMAIL_NOTIFICATION = 5;
    static final int CALL_FORWARD_NOTIFICATION = 6;
    static final int DATA_DISCONNECTED_ROAMING_NOTIFICATION = 7;
    static final int SELECTED_OPERATOR_FAIL_NOTIFICATION = 8;
    static final int FMC_NOTICE_NOTIFICATION = 9;
    // Service Notification
    static final int FMC_SERVICE_NOTIFICATION = 100;

    /**
     * Service status used to build the service notification: REGISTRATING maps to the connecting
     * text, REGISTRATED to the online image and available text, and NONE makes
     * notifyFMCServiceNotification cancel the entry.
     */
    public enum FmcIconState {
        FMC_ICON_REGISTRATING, FMC_ICON_REGISTRATED, FMC_ICON_NONE
    };

    // the singleton UiNotificationManager instance.
    private static UiNotificationManager sMe = null;

    // notification/icon/layout for InCallNotifications
    private int mInCallResId;

    /**
     * Incremented once per notifyMissedCall and reset to zero only by
     * cancelMissedCallNotification; a value of 1 selects the single-call title and text, any
     * higher value selects the plural title with the count.
     */
    private int mNumberMissedCalls = 0; // Currently-displayed number of missed
                                        // calls

    // Queries the call log and contacts for missed calls.
    private QueryHandler mQueryHandler = null;
    /**
     * Tokens given to startQuery so the shared onQueryComplete can tell a call-log result (-1)
     * from a per-number contact lookup (-2).
     */
    private static final int CALL_LOG_TOKEN = -1;
    private static final int CONTACT_TOKEN = -2;

    private PhoneDefault mPhone;
    private NotificationManager mNotificationMgr;
    private StatusBarMgr mStatusBarMgr;
    /**
     * Static so the static RECEIVER_FMC can reach it; only the constructor sets it, so init must
     * run in this process before the receiver or any method uses it.
     */
    private static Context mContext;
    /**
     * Last service view and notification built by notifyFMCServiceNotification;
     * updateInCallNotification declares locals with the same names and leaves these fields
     * untouched.
     */
    private static RemoteViews contentView;
    private static Notification notification;
    /**
     * Call mode as last read while drawing the service notification; RECEIVER_FMC stores the
     * negation of this value, so each tap flips the mode relative to what the notification was
     * showing.
     */
    private static Boolean bCallMode = false;

    /**
     * Set from the earliest connection on each updateInCallNotification run that has a connection;
     * when no connection exists, the previous values stay in place and still feed the text4
     * chronometer.
     */
    long callDurationMsec;
    long chronometerBaseTime;

    // ACTION for FMC CALL END
    private final static String ACTION_FMC_CALL_END = "com.britedor.nxerfmc.action.FMC_CALL_END";

    /**
     * Constructor; use init() to create the singleton.
     * 
     * @see init()
     */
    UiNotificationManager(Context context) {
        // Stores the context in the static field shared with the receiver, and takes the phone
        // from the application object, so that object must already hold its phone when init runs.
        mContext = context;
        mNotificationMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        FMCApplication app = FMCApplication.getInstance();
        mPhone = app.phone;
    }

    /**
     * Initialize the singleton UiNotificationManager instance.
     */
    static void init(Context context) {
        // Replaces any earlier instance; getDefault returns null until this line has run, and the
        // refresh below runs against the new instance.
        sMe = new UiNotificationManager(context);
        // Update the notification as soon as UiNotificationManager comes up
        // so that the correct notification is shown.
        sMe.updateNotifications();
    }

    /**
     * Returns the singleton instance of the UiNotificationManager.
     */
    public static UiNotificationManager getDefault() {
        return sMe;
    }

    public StatusBarMgr getStatusBarMgr() {
        // Created on the first request and reused afterwards.
        if (mStatusBarMgr == null) {
            mStatusBarMgr = new StatusBarMgr();
        }
        return mStatusBarMgr;
    }

    /**
     * Updates the phone app's status bar notification based on the current
     * telephony state, or cancels the notification if the phone is not
     * offhook.
     */
    void updateNotifications() {
        NLog.d("begin querying call log");
        // A new handler is built on each call and kept in mQueryHandler, and the call-log branch
        // of onQueryComplete reuses it to start the contact lookups.
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
        // The selection reads "type=<missed type> AND new=1 AND sms_id is null", so only unseen
        // missed-call rows are returned; the query runs in the background and this method
        // continues at once.
        StringBuilder where = new StringBuilder("type=");
        where.append(Calls.MISSED_TYPE);
        where.append(" AND new=1 AND sms_id is null"); // filter SMS
        mQueryHandler.startQuery(CALL_LOG_TOKEN, null, Calls.CONTENT_URI, null, where.toString(), null, Calls.DEFAULT_SORT_ORDER);
        // Depending on the current state of the PhoneDefault, update
        // the status bar.
        if (mPhone.getState() != PhoneDefault.State.OFFHOOK) {
            NLog.d("Phone is idle, canceling notification.");
            cancelInCall();
        } else {
            NLog.d("Phone is offhook, updating notification.");
            updateInCallNotification();
        }
    }

    /**
     * AsyncQueryHandler delivers onQueryComplete on the thread that created the handler, so
     * notifications are posted from that thread.
     */
    private class QueryHandler extends AsyncQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {
            switch (token) {
            case CALL_LOG_TOKEN:
                NLog.d("call log query complete.");
                // A null cursor skips every row. Each row starts its own contact lookup, with its
                // NotificationInfo passed as the cookie, so the lookups can finish in any order
                // and each one posts once.
                if (c != null) {
                    while (c.moveToNext()) {
                        NotificationInfo n = getNotificationInfo(c);
                        NLog.d("query contacts for number: " + n.number);
                        mQueryHandler.startQuery(CONTACT_TOKEN, // token
                                n, // cookie
                                Uri.withAppendedPath(
                                        PhoneLookup.CONTENT_FILTER_URI,
                                        n.number), // uri
                                PHONES_PROJECTION, // projection
                                null, // selection
                                null, // selectionArgs
                                PhoneLookup.NUMBER);
                    }
                    // The cursor is closed only after every row has been read and its lookup
                    // started.
                    NLog.d("closing call log cursor.");
                    c.close();
                }
                break;
            case CONTACT_TOKEN:
                NLog.d("contact query complete.");
                // Without a cursor or a cookie, nothing is posted for that missed call.
                if (c != null && cookie != null) {
                    NotificationInfo n = (NotificationInfo) cookie;
                    // When no contact matches, name stays null, so notifyMissedCall falls back to
                    // the number or to the unknown text.
                    if (c.moveToFirst()) {
                        NLog.d("contact :" + n.name
                                + " found for phone: " + n.number);
                        n.name = c.getString(
                                c.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));
                    }
                    NLog.d("sending notification.");
                    // Called once per finished lookup, so three missed calls give three notify
                    // calls under one id and leave the count at 3.
                    notifyMissedCall(n.name, n.number, n.label, n.date);

                    // Make sure we close the cursor
                    NLog.d("closing contact cursor.");
                    c.close();
                }
                break;
            default:
            }
        }

        /**
         * Reads the row the cursor is currently on; moving the cursor is left to the caller.
         */
        private final NotificationInfo getNotificationInfo(Cursor cursor) {
            NotificationInfo n = new NotificationInfo();
            n.name = null;
            n.number = cursor.getString(cursor
                    .getColumnIndexOrThrow(Calls.NUMBER));
            // label takes the call-type column, so for these rows it holds the missed type rather
            // than a number label.
            n.label = cursor.getString(cursor.getColumnIndexOrThrow(Calls.TYPE));
            n.date = cursor.getLong(cursor.getColumnIndexOrThrow(Calls.DATE));

            // Special values for unknown, private or payphone numbers are
            // hidden.
            if (n.number.equals("-1")) {
                // unknown
                n.number = null;
            } else if (n.number.equals("-2")) {
                // private
                n.number = null;
            } else if (n.number.equals("-3")) {
                // payphone
                n.number = null;
            }

            NLog.d("NotificationInfo constructed for number: " + n.number);
            return n;
        }

        // Missed-call details carried between the call log and contact queries
        private class NotificationInfo {
            public String name;
            public String number;
            public String label;
            public long date;
        }
    }

    // Provides the ability for external applications to show a missed call
    // notification.
    void notifyMissedCall(String name, String number, String label, long date) {
        // increment number of missed calls.
        mNumberMissedCalls++;

        // get the name for the ticker text
        // i.e. "Missed call from <caller name or number>"
        String callName = null;
        // TextUtils.isGraphic rejects names made only of whitespace, so a blank contact name falls
        // through to the number, and an empty number falls through to the unknown text.
        if (name != null && TextUtils.isGraphic(name)) {
            callName = name;
        } else if (!TextUtils.isEmpty(number)) {
            callName = number;
        } else {
            // use "unknown" if the caller is unidentifiable.
            callName = mContext.getString(R.string.unknown);
        }

        // display the first line of the notification:
        // 1 missed call: call name
        // more than 1 missed call: <number of calls> + "missed calls"
        final CharSequence contentTitle;
        String expandedText;
        // Example: the first missed call gives the single-call title with the caller as text; the
        // third gives the plural title with 3 formatted into the message.
        if (mNumberMissedCalls == 1) {
            contentTitle = mContext.getText(R.string.notification_missedCallTitle);
            expandedText = callName;
        } else {
            contentTitle = mContext.getText(R.string.notification_missedCallsTitle);
            expandedText = mContext.getString(R.string.notification_missedCallsMsg,
                    mNumberMissedCalls);
        }

        // Opens the call log when the notification is clicked.
        Intent notificationDismissIntent = FMCApplication.createCallLogIntent();

        // The ticker always names the caller, even when the expanded text shows only a count; date
        // is the call-log time of this call.
        Notification notification = FMCNotification
                .CreateNotification(
                        mContext,
                        android.R.drawable.stat_notify_missed_call,
                        mContext.getString(
                                R.string.notification_missedCallTicker,
                                callName), date, contentTitle, expandedText,
                        notificationDismissIntent);

        // Assigned rather than ORed, so auto-cancel is the only flag and a tap removes the entry;
        // the tap does not reset mNumberMissedCalls.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // One id for all missed calls, so each call updates the same entry instead of adding
        // another.
        mNotificationMgr.notify(MISSED_CALL_NOTIFICATION, notification);
    }

    void cancelMissedCallNotification() {
        // reset the number of missed calls to 0.
        mNumberMissedCalls = 0;
        // Resetting the count together with the cancel makes the next missed call start again at
        // the single-call text.
        mNotificationMgr.cancel(MISSED_CALL_NOTIFICATION);
    }

    /**
     * FMC Service Notification
     * **/

    public void notifyFMCServiceNotification(FmcIconState _icontype) {
        NLog.d("notifyFMCServiceNotification " + _icontype);

        FmcIconState icontype = _icontype;

        // A null argument takes the state from the application's network state through
        // getFmcIconState.
        if (icontype == null) {
            icontype = getFmcIconState();
        }

        if (icontype == FmcIconState.FMC_ICON_NONE) {
            cancelFMCServiceNotification();
        } else {
            // While the home call state is ACTIVE nothing is posted, which leaves the in-call
            // notification that shares this id in place.
            if (FMCService.GetHomeFMCCallState() != FMCService.FmcCallState.ACTIVE) {
                {
                    Intent intent = new Intent();
                    // Tapping opens the dialer activity by explicit package and class name, in a
                    // new task or an existing one that is reset.
                    intent.setClassName("com.britedor.nxerfmc",
                            "com.britedor.nxerfmc.ui.activity.DialtactsActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pi = PendingIntent.getActivity(mContext, 0,
                            intent, 0);
                    notification = new Notification();

                    String message = null;

                    if (FMCApplication.getInstance().getSettingResolver()
                            .GetVoip() == 0) {
                        message = mContext.getResources().getString(
                                R.string.fmc_status_disconnect);
                    } else {
                        message = mContext.getResources().getString(
                                R.string.fmc_status_available);
                    }

                    // Stays 0 unless a case below sets an image.
                    int ic = 0;

                    switch (icontype) {
                    case FMC_ICON_REGISTRATING:
                        message = mContext.getResources().getString(
                                R.string.fmc_status_connecting);
                        break;
                    case FMC_ICON_REGISTRATED:
                        ic = R.drawable.online;
                        message = mContext.getResources().getString(
                                R.string.fmc_status_available);
                        break;
                    case FMC_ICON_NONE:
                        ic = R.drawable.offline;
                        message = mContext.getResources().getString(
                                R.string.fmc_status_disconnect);
                        break;
                    }

                    // When call rejection is on, the status-bar icon becomes the reject image
                    // whatever the state, and the view hides the status text and shows the reject
                    // layout.
                    boolean isReject = ExPreference.getInstance().isRejectCall(
                            mContext);

                    notification.icon = isReject ? R.drawable.reject_icon2 : ic;
                    notification.contentIntent = pi;
                    // A when of 0, the ongoing flag and the no-clear flag keep the entry pinned so
                    // the user cannot clear it.
                    notification.when = 0;
                    notification.flags = Notification.FLAG_ONGOING_EVENT;
                    notification.flags |= Notification.FLAG_NO_CLEAR;
                    notification.tickerText = null;

                    // This layout is shared with the in-call notification, which hides the toggle
                    // and shows the end view instead.
                    contentView = new RemoteViews(mContext.getPackageName(),
                            R.layout.ongoing_call_notification);
                    contentView.setImageViewResource(R.id.icon, ic);
                    contentView.setTextViewText(
                            R.id.text1,
                            FMCApplication.getInstance().getString(
                                    R.string.fmcclient_app_name));
                    contentView.setTextViewText(R.id.text2, message);
                    if (isReject) {
                        contentView.setViewVisibility(R.id.text2, View.GONE);
                        contentView.setViewVisibility(R.id.reject_layout,
                                View.VISIBLE);
                    } else {
                        contentView.setViewVisibility(R.id.text2, View.VISIBLE);
                        contentView.setViewVisibility(R.id.reject_layout,
                                View.GONE);
                    }

                    // "always use FMC call" mode toggle
                    bCallMode = ExPreference.getInstance().getFmcCallMode(
                            mContext);
                    // Both toggle buttons send the same broadcast, which RECEIVER_FMC handles; the
                    // fixed request code means every redraw returns the same PendingIntent for
                    // this action.
                    Intent intent_ = new Intent(
                            "com.britedor.nxerfmc.CallModeActivity");
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(
                              mContext.getApplicationContext(), 12312312, intent_, 0);
                    contentView.setOnClickPendingIntent(
                            R.id.use_always_fmccall_on, pendingIntent);
                    contentView.setOnClickPendingIntent(
                            R.id.use_always_fmccall_off, pendingIntent);

                    // Only the button that matches the stored mode is visible, so the image shows
                    // the current mode, and a tap on either button flips it.
                    if (bCallMode) {
                        contentView.setViewVisibility(
                                R.id.use_always_fmccall_on, View.VISIBLE);
                        contentView.setViewVisibility(
                                R.id.use_always_fmccall_off, View.GONE);
                    } else {
                        contentView.setViewVisibility(
                                R.id.use_always_fmccall_on, View.GONE);
                        contentView.setViewVisibility(
                                R.id.use_always_fmccall_off, View.VISIBLE);
                    }
                    contentView
                            .setTextViewText(
                                    R.id.fmc_call_text,
                                    mContext.getString(R.string.ongoing_hooking_call_mode));

                    notification.contentView = contentView;

                    mNotificationMgr.notify(FMC_SERVICE_NOTIFICATION,
                            notification);

                }
            }
        }
    }

    void cancelFMCServiceNotification() {
        // Also removes the in-call notification, since both use this id.
        mNotificationMgr.cancel(FMC_SERVICE_NOTIFICATION);
    }

    void updateMuteNotification() {
        if ((mPhone.getState() == PhoneDefault.State.OFFHOOK)
                && (mPhone.getMute() == true)) {
            NLog.d("updateMuteNotification: MUTED");
        } else {
            NLog.d("updateMuteNotification: not muted (or not offhook)");
        }
    }

    /**
     * Shows the in-call notification with the caller and the call time,
     * unless the phone is idle.
     */
    public void updateInCallNotification() {
        NLog.d("updateInCallNotification()...");

        // Don't show the "in call" notification if the PhoneDefault is fully
        // idle (i.e. no current calls).
        if (mPhone.getState() == PhoneDefault.State.IDLE) {
            return;
        }

        // The foreground call is preferred, and a held call is used only when the foreground one
        // is idle.
        boolean isActive = !mPhone.getForegroundCall().isIdle();
        boolean isHeld = !mPhone.getBackgroundCall().isIdle();

        int resId = R.drawable.calling;
        mInCallResId = resId;

        int expandedViewIcon = mInCallResId;

        FMCCallBase currentCall = isActive ? mPhone.getForegroundCall() : mPhone
                .getBackgroundCall();

        // The earliest connection supplies the call duration; it can be null right after the call
        // list changes, and that case is handled below.
        ConnectionBase currentConn = currentCall.getEarliestConnection();

        // build the content view for the notification.
        Notification notification = new Notification();
        notification.icon = mInCallResId;

        Intent intentDialtactsActivity = new Intent(Intent.ACTION_MAIN);
        intentDialtactsActivity.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        intentDialtactsActivity.setClass(mContext, DialtactsActivity.class);
        // With request code 0 and flags 0, a matching existing PendingIntent is returned unchanged
        // rather than a new one being created.
        notification.contentIntent = PendingIntent.getActivity(mContext, 0,
                intentDialtactsActivity, 0);
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        RemoteViews contentView = new RemoteViews(
                mContext.getPackageName(),
                R.layout.ongoing_call_notification);
        contentView.setImageViewResource(R.id.icon, expandedViewIcon);
        // display the call time for active calls.
        if (currentConn != null) {
            long callDurationMsec = currentConn.getDurationMillis();
            // Example: a call that is 90,000 ms long at an elapsedRealtime of 1,000,000 gives a
            // base of 910,000, so the chronometer starts at 1:30 and counts up.
            long chronometerBaseTime = SystemClock.elapsedRealtime()
                    - callDurationMsec;

            String expandedViewLine1 = "";

            if (isHeld && !isActive) {
                expandedViewLine1 = mContext
                        .getString(R.string.notification_on_hold);
            } else if (mPhone.getState() == PhoneDefault.State.OFFHOOK) {
                expandedViewLine1 = mContext
                        .getString(R.string.fmcclient_app_name);
            }
            NLog.d("- Updating expanded view: line 1 '" + expandedViewLine1 + "'");
            FMCCallBase.State state = mPhone.getForegroundCall().getState();
            if (state != null
                    && (state == FMCCallBase.State.DIALING || state == FMCCallBase.State.ALERTING)) {
                contentView.setTextViewText(R.id.text1, mContext
                        .getString(R.string.fmcclient_app_name));
            } else {
                if (mPhone.getState() == PhoneDefault.State.RINGING) {
                    contentView.setTextViewText(R.id.text1, mContext
                            .getString(R.string.fmcclient_app_name));
                } else {
                    contentView.setChronometer(R.id.text1, chronometerBaseTime,
                            expandedViewLine1, true);
                }
            }
        } else {
            // Call list has changed such that we no longer have any
            // active calls (presumably because a call just ended!)
            NLog.d("updateInCallNotification: connection is null, call status not updated.");
            contentView.setTextViewText(R.id.text1, mContext
                    .getString(R.string.fmcclient_app_name));
        }

        if (currentConn != null) {
            // Stores the same duration and base in the fields, which the text4 chronometer below
            // reads.
            callDurationMsec = currentConn.getDurationMillis();
            chronometerBaseTime = SystemClock.elapsedRealtime()
                    - callDurationMsec;
        }

        // display the name / number.
        // toss up a query for the caller info to retrieve the
        // proper expanded view string and add it in.
        FMCUtility.CallerInfoToken cit;
        // A ringing phone looks up the ringing call instead of the current one; the RemoteViews is
        // passed as the cookie so that onQueryComplete can set text2 later.
        if (mPhone.getState() != PhoneDefault.State.RINGING) {
            cit = FMCUtility.startGetCallerInfo(mContext, currentCall, this,
                    contentView);
        } else {
            cit = FMCUtility.startGetCallerInfo(mContext,
                    mPhone.getRingingCall(), this, contentView);
        }

        // Uses whatever caller info the token already holds, which may come before the lookup has
        // finished.
        String expandedViewLine2 = FMCUtility.getCompactNameFromCallerInfo(
                cit.currentInfo, mContext);

        Intent callend = new Intent();
        // call ACTION_FMC_CALL_END
        callend.setAction(ACTION_FMC_CALL_END);
        // The end button fires the call-end action as a broadcast.
        contentView.setOnClickPendingIntent(R.id.endView, PendingIntent.getBroadcast(mContext, 0, callend, 0));

        contentView.setViewVisibility(R.id.endView, View.VISIBLE);
        contentView.setViewVisibility(R.id.text3, View.GONE);

        // hide the "always use FMC call" toggle during a call
        contentView.setTextViewText(R.id.fmc_call_text, "");
        contentView.setViewVisibility(R.id.use_always_fmccall_on, View.GONE);
        contentView.setViewVisibility(R.id.use_always_fmccall_off, View.GONE);

        // text4 is made visible only when there is a connection and the home call state is ACTIVE;
        // otherwise it keeps the visibility the layout gives it.
        if (currentConn != null && FMCService.GetHomeFMCCallState() == FMCService.FmcCallState.ACTIVE) {
            // sub line - connecting start
            contentView.setViewVisibility(R.id.text4, View.VISIBLE);
        }

        // On models that pass the FMCUtility model check, names shorter than 6 characters lose
        // their dashes; for example, 12-34 becomes 1234.
        if (FMCUtility.isSupportModelforLG()
                && expandedViewLine2.length() < 6) {
            expandedViewLine2 = expandedViewLine2.replace("-", "");
        }
        // Appends the raw number in brackets when it differs from the shown name; a name Home with
        // number 5551234 shows "Home (5551234)", while a bare number is shown only once.
        if ((cit.currentInfo != null) && (cit.currentInfo.phoneNumber != null)
                && cit.currentInfo.phoneNumber.length() > 0
                && !(expandedViewLine2.equals(cit.currentInfo.phoneNumber))) {
            expandedViewLine2 = expandedViewLine2 + " ("
                    + cit.currentInfo.phoneNumber + ")";
        }
        contentView.setTextViewText(R.id.text2, expandedViewLine2);

        // A second chronometer, in text4, counts from the field base set above.
        contentView.setChronometer(R.id.text4, chronometerBaseTime, null, true);

        notification.contentView = contentView;

        // The in-call notification is posted under FMC_SERVICE_NOTIFICATION, the same id as the
        // service notification, so it replaces that notification rather than adding a second one.
        // The service notification is cancelled first.
        cancelFMCServiceNotification();

        mNotificationMgr.notify(FMC_SERVICE_NOTIFICATION, notification);

        // Runs after every post, so the mute state is checked on each refresh of the in-call
        // notification.
        updateMuteNotification();
    }

    /**
     * Sets text2 on the RemoteViews passed as the cookie; no notify call happens here.
     */
    @Override
    public void onQueryComplete(int token, Object cookie, CallerInfo ci) {
        NLog.d("callerinfo query complete, updating ui.");
        ((RemoteViews) cookie).setTextViewText(R.id.text2,
                FMCUtility.getCompactNameFromCallerInfo(ci, mContext));
    }

    /**
     * Clearing mInCallResId marks that no in-call notification is up, which makes
     * cancelCallInProgressNotification return early.
     */
    private void cancelInCall() {
        NLog.d("cancelInCall()...");
        mNotificationMgr.cancel(FMC_SERVICE_NOTIFICATION);
        mInCallResId = 0;
    }

    /**
     * Cancels the in-call notification, if shown, and restores the service
     * notification.
     */
    void cancelCallInProgressNotification() {
        NLog.d("cancelCallInProgressNotification()...");
        // Zero means no in-call notification has been posted since the last cancel, so the service
        // notification is left as it is.
        if (mInCallResId == 0) {
            return;
        }
        NLog.d("cancelCallInProgressNotification: " + mInCallResId);
        cancelInCall();
        // Restores the service notification under the id that the cancel just freed.
        notifyFMCServiceNotification(getFmcIconState());
    }

    private FmcIconState getFmcIconState() {
        // The REGISTRATING default covers any network state not matched below, including null;
        // disconnected and deregistered both map to NONE, which cancels the service notification.
        FmcIconState state = FmcIconState.FMC_ICON_REGISTRATING;
        FMCApplication.FMC_Network_State fmcNetworkState = FMCApplication.getInstance()
                .getFMCNetworkState();
        if (fmcNetworkState == FMCApplication.FMC_Network_State.FMC_NETWORK_REGISTRATING) {
            state = FmcIconState.FMC_ICON_REGISTRATING;
        } else if (fmcNetworkState == FMCApplication.FMC_Network_State.FMC_NETWORK_REGISTRATED) {
            state = FmcIconState.FMC_ICON_REGISTRATED;
        } else if (fmcNetworkState == FMCApplication.FMC_Network_State.FMC_NETWORK_DISCONNECTED) {
            state = FmcIconState.FMC_ICON_NONE;
        } else if (fmcNetworkState == FMCApplication.FMC_Network_State.FMC_NETWORK_DEREGISTRATED) {
            state = FmcIconState.FMC_ICON_NONE;
        }
        return state;
    }

    /**
     * Shows or hides the "Voicemail" notification in the status bar, based on
     * the passed-in parameter.
     * 
     * @param visible
     *            true if there's a new voicemail; false otherwise.
     */
    public void updateMwi(boolean visible) {
        NLog.d("updateMwi(): " + visible);

        if (visible) {
            int resId = android.R.drawable.stat_notify_voicemail;

            // If the MWI indicator is supposed to be visible, just show a
            // single generic notification.

            String notificationTitle = mContext
                    .getString(R.string.notification_voicemail_title);
            String vmNumber = mPhone.getVoiceMailNumber();
            NLog.d("- got vm number: '" + vmNumber + "'");

            // Watch out: vmNumber may be empty when this phone has no
            // voicemail number or it isn't available yet.

            String notificationText;
            // An empty or null number shows the no-number text; otherwise the number, formatted by
            // PhoneNumberUtils, is filled into the text format.
            if (TextUtils.isEmpty(vmNumber)) {
                notificationText = mContext
                        .getString(R.string.notification_voicemail_no_vm_number);
            } else {
                notificationText = String
                        .format(mContext
                                .getString(R.string.notification_voicemail_text_format),
                                PhoneNumberUtils.formatNumber(vmNumber));
            }

            // Tapping places a call to the voicemail URI.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts(
                    "voicemail", "", null));
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
                    0, intent, 0);

            Notification notification = new Notification(
                    resId, // icon
                    null, // tickerText
                    System.currentTimeMillis() // when
            );
            notification.setLatestEventInfo(mContext, // context
                    notificationTitle, // contentTitle
                    notificationText, // contentText
                    pendingIntent // contentIntent
            );

            // No-clear keeps the entry until updateMwi(false) cancels it.
            notification.flags |= Notification.FLAG_NO_CLEAR;

            // make sure the LED is on.
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.ledARGB = 0xFF00FF00; // green
            // The LED blinks 500 ms on and 2000 ms off.
            notification.ledOnMS = 500;
            notification.ledOffMS = 2000;

            mNotificationMgr.notify(VOICEMAIL_NOTIFICATION, notification);
        } else {
            mNotificationMgr.cancel(VOICEMAIL_NOTIFICATION);
        }
    }

    /**
     * Shows or hides the "call forwarding" indicator in the status bar.
     * 
     * @param visible
     *            true if call forwarding is turned on; false otherwise.
     */
    void updateCfi(boolean visible) {
        NLog.d("updateCfi(): " + visible);
        if (visible) {
            int resId = android.R.drawable.stat_sys_phone_call_forward;
            String notificationTitle = mContext
                    .getString(R.string.labelCF);
            String expandedText = mContext
                    .getString(R.string.sum_cfu_enabled_indicator);

            // "Call settings" is the intent we want to fire.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Targets the call settings screen of the platform phone app by explicit class name.
            intent.setClassName("com.android.phone",
                    "com.android.phone.CallFeaturesSetting");
            Notification notification = FMCNotification.CreateNotification(
                    mContext, // context
                    resId, // icon
                    null, // tickerText
                    0, // when
                    notificationTitle, expandedText, intent // intent
            );
            // Ongoing keeps the indicator visible until updateCfi(false) cancels it.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            mNotificationMgr.notify(CALL_FORWARD_NOTIFICATION, notification);
        } else {
            mNotificationMgr.cancel(CALL_FORWARD_NOTIFICATION);
        }
    }

    /**
     * Shows the "data disconnected due to roaming" notification, which appears
     * when you lose data connectivity because you're roaming and you disabled
     * the "data roaming" feature.
     */
    void showDataDisconnectedRoaming() {
        NLog.d("showDataDisconnectedRoaming()...");

        // Tapping opens the system data-roaming settings.
        Intent runner = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);

        String notificationTitle = mContext
                .getString(R.string.roaming);
        String notificationText = mContext
                .getString(R.string.roaming_reenable_message);

        Notification notification = FMCNotification.CreateNotification(
                mContext, // context
                android.R.drawable.stat_sys_warning, // icon
                null, // tickerText
                System.currentTimeMillis(), notificationTitle,
                notificationText, runner // intent
        );
        // Posting again replaces the entry; hideDataDisconnectedRoaming removes it.
        mNotificationMgr.notify(DATA_DISCONNECTED_ROAMING_NOTIFICATION,
                notification);
    }

    /**
     * Turns off the "data disconnected due to roaming" notification.
     */
    void hideDataDisconnectedRoaming() {
        NLog.d("hideDataDisconnectedRoaming()...");
        mNotificationMgr.cancel(DATA_DISCONNECTED_ROAMING_NOTIFICATION);
    }

    /**
     * Shows the given message as a short toast.
     */
    void postTransientNotification(int notifyId, CharSequence msg) {
        // msg must be a String instance because of the cast; a styled CharSequence would throw a
        // ClassCastException here.
        Toast.makeText(mContext, (String) msg, Toast.LENGTH_SHORT).show();

    }

    /**
     * Shows the "new notice" notification, which opens the notice screen.
     */
    public void notifyNoticeEvent(int cnt) {
        String msg = mContext.getString(R.string.notification_info_new_notice);
        // Tapping opens the notice screen; auto-cancel is set on its own, so a tap also removes
        // the entry.
        Intent intent = new Intent(mContext, NoticeActivity.class);
        Notification notification = FMCNotification.CreateNotification(
                mContext, R.drawable.notification_icon, null,
                System.currentTimeMillis(), "nXerFMC \uc54c\ub9bc", msg, intent);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationMgr.notify(FMC_NOTICE_NOTIFICATION, notification);
    }

    /**
     * Removes the service, missed call and notice notifications.
     */
    public void removeAll() {
        // Any exception is logged and swallowed, so a failure in one step skips the cancels that
        // follow it.
        try {
            // FMC_ICON_NONE routes to cancelFMCServiceNotification.
            notifyFMCServiceNotification(FmcIconState.FMC_ICON_NONE);
            // Also resets the missed-call count to zero.
            cancelMissedCallNotification();
            mNotificationMgr.cancel(FMC_NOTICE_NOTIFICATION);
        } catch (Exception e) {
            NLog.e(e);
        }
    }

    /**
     * A class that defines the state of the status bar or notifications that
     * handle incoming, ongoing, phone calls.
     */
    public class StatusBarMgr {
        private boolean mIsNotificationEnabled = true;
        private boolean mIsExpandedViewEnabled = true;

        private StatusBarMgr() {
        }

        void enableNotificationAlerts(boolean enable) {
            if (mIsNotificationEnabled != enable) {
                mIsNotificationEnabled = enable;
            }
        }

        public void enableExpandedView(boolean enable) {
            if (mIsExpandedViewEnabled != enable) {
                mIsExpandedViewEnabled = enable;
            }
        }
    }

    /**
     * Projection for the contact lookups; only DISPLAY_NAME is read from their results.
     */
    static final String[] PHONES_PROJECTION = new String[] { PhoneLookup.NUMBER, PhoneLookup.DISPLAY_NAME };

    /**
     * Handles the toggle broadcast through the static context, field and instance, so it depends
     * on init having run in the same process.
     */
    public static class RECEIVER_FMC extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Writes the negation of the mode last drawn, then shows a toast with the new mode: a
            // previous bCallMode of false gives the ON text.
            NLog.d("XYZ -- Save SharedPreferences -> FMC_CALL_MODE : " + !bCallMode);

            ExPreference.getInstance().setFmcCallMode(
                    mContext, !bCallMode);
            String strNotiText = "";

            if (!bCallMode) {
                strNotiText = mContext
                        .getString(R.string.STR_FMC_CALL_MODE_ON);
            } else {
                strNotiText = mContext
                        .getString(R.string.STR_FMC_CALL_MODE_OFF);
            }

            Toast.makeText(context, strNotiText, Toast.LENGTH_SHORT).show();
            // Redraws with the REGISTRATED state whatever the real network state is; the redraw
            // reads the stored mode back, which shows the other button.
            sMe.notifyFMCServiceNotification(FmcIconState.FMC_ICON_REGISTRATED);
            // Notifies observers registered on SettingActivity.URI that the stored mode has
            // changed.
            mContext.getApplicationContext()
                    .getContentResolver()
                    .notifyChange(
                            SettingActivity.URI,
                            null);
        }
    }
}
