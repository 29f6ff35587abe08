/*
 * Static factory that builds a Notification in one constructor call from the context, icon, ticker
 * text, timestamp, title, text and content intent.
 */
package com.skt.fmc.framework;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

public class FMCNotification {
	
    public static Notification CreateNotification(Context context, int icon, CharSequence tickerText, long when, CharSequence contentTitle, CharSequence contentText, Intent contentIntent) {
    	return new Notification(context, icon, tickerText, when, contentTitle, contentText, contentIntent);
    }
}
