/*
 * Posts or clears the single chat-message notification. Its custom layout shows the sender, the
 * text and the current time, and tapping it opens ChatRoomActivity for the message's room. Every
 * message reuses the same notification id, so each new one replaces the previous one. The static
 * room id remembers whose message is displayed, so cancel(context, roomId) clears the notification
 * only for that room. Sound and vibration follow the stored KEY_SOUND and KEY_VIBRATE settings
 * together with the phone's ringer mode.
 */
package com.britedor.roundee.ui.msg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.ui.chat.ChatRoomActivity;
import com.britedor.roundee.util.CDate;
import com.britedor.roundee.util.content.Shared;

public class MsgNotification
{
	/**
	 * Fixed notification id shared by show and both cancel methods.
	 */
	private static int NOTIFICATION_MSG = 14;
	/**
	 * Room of the notification currently posted, or null after cancel.
	 */
	private static String _CUR_ROOM_ID;
	
	public static void show(Context context, String sRoomId, String sName, String sData)
	{
		if(context == null)
		{
			return;
		}
		
		Intent intent = new Intent(context, ChatRoomActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an already running ChatRoomActivity forward through
		// onNewIntent instead of stacking another one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("KEY_ROOM_ID", sRoomId);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
		// whose extras are replaced by the latest room id.
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		RemoteViews remote = new RemoteViews(context.getPackageName(), R.layout.msg_notification);
		remote.setTextViewText(R.id.mn_name, sName);
		remote.setTextViewText(R.id.mn_data, sData);
		remote.setTextViewText(R.id.mn_date_time, CDate.dateTime(context, new CDate(null), CDate.DateType.ONLY_TIME));
		remote.setOnClickPendingIntent(R.id.mn_layout, pending);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
		builder.setSmallIcon(R.drawable.msg_notification);
		builder.setTicker(sData);
		builder.setAutoCancel(true);
		builder.setContent(remote);
		
		AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		if(audio != null)
		{
			boolean sound = Shared.instance().getBoolean(context, "KEY_SOUND", true);
			boolean vibrate = Shared.instance().getBoolean(context, "KEY_VIBRATE", true);
			int ringerMode = audio.getRingerMode();
			NLog.d("ringerMode = " + ringerMode + ", sound = " + sound + ", vibrate = " + vibrate);
			
			// Sound only: vibrate when the ringer is in vibrate mode, otherwise play sound.
			// Vibrate only: vibrate. Both on: sound and vibration. Both off: no defaults are set,
			// so nothing is added.
			if(sound == true && vibrate == false)
			{
				if(ringerMode == AudioManager.RINGER_MODE_VIBRATE)
				{
					builder.setDefaults(Notification.DEFAULT_VIBRATE);
				}
				else
				{
					builder.setDefaults(Notification.DEFAULT_SOUND);
				}
			}
			else if(sound == false && vibrate == true)
			{
				builder.setDefaults(Notification.DEFAULT_VIBRATE);
			}
			else if(sound == true && vibrate == true)
			{
				builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
			}
		}
		
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(manager != null)
		{
			// Recorded only when a NotificationManager is available, so it matches what was
			// actually posted.
			_CUR_ROOM_ID = sRoomId;
			// Builder.build() exists only from API 16; older versions use getNotification().
			// The served support library (r7) has only getNotification(), so both use it.
			if(Build.VERSION.SDK_INT < 16)
			{
				manager.notify(NOTIFICATION_MSG, builder.getNotification());
			}
			else
			{
				manager.notify(NOTIFICATION_MSG, builder.getNotification());
			}
		}
	}
	
	public static void cancel(Context context)
	{
		if(context == null)
		{
			return;
		}
		
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(manager != null)
		{
			_CUR_ROOM_ID = null;
			manager.cancel(NOTIFICATION_MSG);
		}
	}
	
	public static void cancel(Context context, String roomId)
	{
		// Example: with a notification from room "A" posted, cancel(ctx, "B") does nothing and
		// cancel(ctx, "A") clears it.
		if(_CUR_ROOM_ID != null && _CUR_ROOM_ID.equals(roomId) == true)
		{
			cancel(context);
		}
	}
}
