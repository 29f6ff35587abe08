/*
 * Opens the call-log screen, as built by the application, when a broadcast with the start-call-log
 * action arrives; other actions are ignored.
 */
package com.britedor.nxerfmc.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.britedor.nxerfmc.ui.FMCApplication;

public class ContactsOperationReceiver extends BroadcastReceiver {
    
    public static final String FMC_START_CALLLOG_ACTION = "com.britedor.nxerfmc.contacts.action.STARTCALLLOG";

    
	@Override
	public void onReceive(Context context, Intent intent) {
	    if (intent.getAction().equals(FMC_START_CALLLOG_ACTION)) {
	        Intent startintent = FMCApplication.createCallLogIntent();
	        // A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to
	        // start an activity from it.
	        startintent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(startintent);
	    } 
	}
}
