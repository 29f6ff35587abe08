/*
 * Receives system and app broadcasts and dispatches on the action string. New outgoing calls are
 * taken over and sent to the app's own privileged call action when the stored FMC call mode is on
 * and IMS is registered. Other actions open engineer mode, clear the missed-call notification
 * (also at boot), show the in-call screen, forward an FMC call request, or reply to a call-state
 * query with a numeric code broadcast. The service's static call state and IMS registration drive
 * most of the decisions.
 */
package com.britedor.nxerfmc.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.service.FMCService;
import com.britedor.nxerfmc.ui.activity.EngineerModeActivity;
import com.britedor.nxerfmc.util.ExPreference;
import com.britedor.nxerfmc.util.NLog;

import java.util.Timer;

public class OperationReceiver extends BroadcastReceiver {
    public static final String ACTION_FMC_SERVICE_OFF = "android.intent.action.FMC_SERVICE_OFF";
    public static final String ACTION_FMC_SERVICE_ON = "android.intent.action.FMC_SERVICE_ON";
    public static final String ACTION_FMC_CLIENT_START = "android.intent.action.FMC_CLIENT_START";
    
    private static final String ACTION_FMC_CANCEL_MISSEDCALL_NOTIFY = "com.britedor.nxerfmc.action.FMC_CANCEL_MISSEDCALL_NOTIFY";
    private static final String FMC_VIEW_INCALLSCREEN_ACTION = "com.britedor.nxerfmc.action.VIEW_FMCINCALLSCREEN";

    private static final String ACTION_GETCALL_STATE = "com.intent.action.ACTION_GETCALL_STATE";
    private static final String ACTION_GETCALL_STATE_RESULT = "com.intent.action.ACTION_GETCALL_STATE_RESULT";

    private static final String FMC_ACTION_FMC_CALL = "com.intent.action.ACTION_FMC_CALL";
    
    /**
     * Values of the intent_key_view_incallscreen extra: 0 shows the call screen, 1 shows it with
     * the dialpad, and any other value opens nothing.
     */
    private static final int INCALLSCREEN_FLAG_CALLSCREEN = 0;
    private static final int INCALLSCREEN_FLAG_DTMFDIALER = 1;
    private static final String FMC_MODE_TYPE = "enginermode_type";
    /**
     * Only mode 1 opens the engineer screen; any other value of the extra does nothing.
     */
    private static final int FMC_ENGINER_MODE_NORMAL = 1;

    Timer mEndCallTimer = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        NLog.d("Received Action callState: " + FMCService.GetHomeFMCCallState() + ", isImsRegistered: "
                + FMCService.isImsRegistered() + ", " + intent.getAction() + ", " + intent);

        String action = intent.getAction();
        if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER).toString();
            // Short numbers stay with the normal dialer. Example: "112" has length 3, so the
            // receiver returns without touching the broadcast.
            if (number.length() < 4) {
                NLog.i("number length is too small");
                return;
            }

            // The call-type extra defaults to 1 when absent; only value 2 is skipped as video.
            if (intent.getIntExtra("android.phone.extra.calltype", 1) == 2) {
                NLog.i("This call is video, ignore");
                return;
            }

            boolean bCallMode = ExPreference.getInstance().getFmcCallMode(context);
            
            // Both the stored call mode and IMS registration are needed. IDLE diverts the call;
            // ACTIVE clears the result data so the system call is dropped and shows an error
            // toast; other states such as DIALING or INCOMING leave the broadcast untouched.
            if (bCallMode && FMCService.isImsRegistered()) {
                if (FMCService.GetHomeFMCCallState() == FMCService.FmcCallState.IDLE) {
                    onNewOutgoingCall(context.getApplicationContext(), intent);
                } else if (FMCService.GetHomeFMCCallState() == FMCService.FmcCallState.ACTIVE) {
                    setResultData(null);
                    Toast.makeText(context, R.string.error_unknown, Toast.LENGTH_SHORT).show();
                }
            } else {
                NLog.d("onNewOutgoingCall state is not matched bCallMode: " + bCallMode + ", GetHomeFMCCallState: "
                        + FMCService.GetHomeFMCCallState() + ", isImsRegistered: " + FMCService.isImsRegistered());
            }
        } else if (action.equals("com.britedor.nxerfmc.action.ENGINERMODE")) {
            // The default of -1 matches no mode, so a missing extra opens nothing.
            int mode = intent.getIntExtra(FMC_MODE_TYPE, -1);
            onEnginerModeEnter(context, mode);
        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            // At boot the missed-call notification is cleared and the app-finished preference is
            // reset to false.
            doFMCCancelMissedCallNotification(context);
            ExPreference.getInstance().setAppFinished(false);
            
        } else if (action.equals(ACTION_FMC_CANCEL_MISSEDCALL_NOTIFY)) {
            doFMCCancelMissedCallNotification(context);
        } else if (action.equals(FMC_VIEW_INCALLSCREEN_ACTION)) {
            doFMCViewInCallScreen(context, intent);
        } else if (action.equals(FMC_ACTION_FMC_CALL)) {
            // The incoming data URI is forwarded unchanged. The activity starts in a new task,
            // because a receiver has no activity task, and is excluded from history and recents.
            Intent call_intent = new Intent("com.britedor.nxerfmc.intent.action.FMC_CALL_PRIVILEGED");
            call_intent.setData(intent.getData());
            call_intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(call_intent);
        } else if (action.equals(ACTION_GETCALL_STATE)) {
            NLog.d("[c] ACTION_GETCALL_STATE()");
            // The reply carries the code from getFMCClientState() as an int extra named RESULT_OK.
            Intent result_intent = new Intent();
            result_intent.setAction(ACTION_GETCALL_STATE_RESULT);
            int value = getFMCClientState();
            result_intent.putExtra("RESULT_OK", value);
            context.sendBroadcast(result_intent);
        }
    }

    private void onNewOutgoingCall(Context context, Intent intent) {
        // Cancel outgoing call
        NLog.i("onNewOutgoingCall aborting outgoing call");
        // Clearing the result data stops the system from placing the call, and abortBroadcast
        // keeps lower-priority receivers from seeing it. Both act only on an ordered broadcast,
        // which is how new outgoing calls are delivered.
        setResultData(null);
        abortBroadcast();

        Intent callIntent = new Intent("com.britedor.nxerfmc.intent.action.FMC_CALL_PRIVILEGED");
        String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER).toString();
        // The raw dialed number becomes a tel: URI, and the fromFmc extra marks the call as
        // diverted here.
        callIntent.setData(Uri.parse("tel:" + number));
        callIntent.putExtra("fromFmc", true);
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.getApplicationContext().startActivity(callIntent);
    }

    /**
     * Codes: 1 when the VoIP setting is not 1, 3 when IMS is not registered, 6 for IDLE, 4 for
     * INCOMING or ALERTING, 5 for DIALING or ACTIVE, and 2 for any other state. Example: VoIP 1,
     * registered and ALERTING gives 4.
     */
    private int getFMCClientState() {
        NLog.d("[c] getFMCClientState()");
        int value;
        
        FMCApplication app = FMCApplication.getInstance();
        int voip_value = app.mSettingResolver.GetVoip();
        
        if (voip_value == 1) {
            
            if (FMCService.isImsRegistered()) {
                FMCService.FmcCallState fmc_state = FMCService.GetHomeFMCCallState();
                
                switch (fmc_state) {
                case IDLE:
                    value = 6;
                    break;
                case INCOMING:
                case ALERTING:
                    value = 4;
                    break;
                case DIALING:
                case ACTIVE:
                    value = 5;
                    break;
                default:
                    value = 2;
                    NLog.d("[c] onReceive default");
                    break;
                }
            } else {
                value = 3;
            }
        } else {
            value = 1;
        }
        return value;
    }

    private void doFMCViewInCallScreen(Context context, Intent intent) {
        int flag = intent.getIntExtra("intent_key_view_incallscreen", -1);
        // One intent serves both cases; the dialpad case only adds intent_key_show_dialpad before
        // starting it.
        Intent callscreenintent = FMCApplication.createInCallIntent();
        switch (flag) {
        case INCALLSCREEN_FLAG_CALLSCREEN:
            NLog.d("doFMCViewInCallScreen -- In Call Screen");
            context.startActivity(callscreenintent);
            break;
        case INCALLSCREEN_FLAG_DTMFDIALER:
            NLog.d("doFMCViewInCallScreen -- DTMF SCREEN");
            callscreenintent.putExtra("intent_key_show_dialpad", true);
            context.startActivity(callscreenintent);
            break;
        default:
            NLog.d("doFMCViewInCallScreen -- No Call Screen");
            break;
        }
    }

    private void onEnginerModeEnter(Context context, int mode) {
        switch (mode) {
        case FMC_ENGINER_MODE_NORMAL:
        {
            Intent intent = new Intent(context, EngineerModeActivity.class);
            // CLEAR_TOP brings back an existing engineer screen instead of stacking a second one,
            // and NEW_TASK is needed when starting from a receiver context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
            break;
        }
        }
    }

    private void doFMCCancelMissedCallNotification(Context context) {
        NLog.d("[c] doFMCCancelMissedCallNotification");
        // Clearing is delegated to the shared notification manager, so the boot path and the
        // explicit cancel action behave the same.
        UiNotificationManager.getDefault().cancelMissedCallNotification();
    }

}
