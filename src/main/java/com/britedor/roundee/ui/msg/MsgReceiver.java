/*
 * Turns incoming-message broadcasts into user alerts and handles the popup's request to open a
 * room. broadcastReceivedMessage packs a message into the incoming_msg action. onReceive reads the
 * stored settings and stops if alarms are off. When preview is off it rewrites the name and text
 * to generic strings, then it picks the alert. With the screen off or the popup already on top, it
 * shows MsgPopup plus the notification. Otherwise it shows a toast plus the notification unless
 * the user already has that room's chat screen open.
 */
package com.britedor.roundee.ui.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.chat.service.ChatMessage;
import com.britedor.roundee.login.LoginService;
import com.britedor.roundee.ui.CStatic;
import com.britedor.roundee.ui.chat.Chat;
import com.britedor.roundee.util.app.CActivity;
import com.britedor.roundee.util.content.Shared;
import com.britedor.roundee.util.lang.CString;
import com.britedor.roundee.util.os.CPowerManager;

public class MsgReceiver extends BroadcastReceiver
{
	/**
	 * Compared with the result of CActivity.getTopClass, so these strings must match the
	 * activities' full class names.
	 */
	private static final String CLASS_CHAT_ROOM = "com.britedor.roundee.ui.chat.ChatRoomActivity";
	private static final String CLASS_MSG_POPUP = "com.britedor.roundee.ui.msg.MsgPopup";
	
	public static void broadcastReceivedMessage(String roomId, String senderName, String fileContentType, String message)
	{
		// Uses the application context, so callers do not need a Context of their own.
		Context appContext = FMCApplication.getInstance().getApplicationContext();
		Intent intent = new Intent();
		intent.setAction("com.britedor.action.ui.incoming_msg");
		// setPackage keeps the broadcast inside this app.
		intent.setPackage(appContext.getPackageName());
		intent.putExtra("KEY_ROOM_ID", roomId);
		intent.putExtra("KEY_NAME", senderName);
		intent.putExtra("KEY_TYPE", fileContentType);
		intent.putExtra("KEY_DATA", message);
		appContext.sendBroadcast(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(intent == null || intent.getAction() == null)
		{
			return;
		}
		
		// Each setting reads as true when it has never been stored.
		boolean alarm = Shared.instance().getBoolean(context, "KEY_ALARM", true);
		boolean preview = Shared.instance().getBoolean(context, "KEY_PREVIEW", true);
		boolean group = Shared.instance().getBoolean(context, "KEY_GROUP", true);
		NLog.d("MsgReceiver : alarm = " + alarm + ", preview = " + preview + ", group = " + group);
		if(alarm == false)
		{
			return;
		}
		

		String sAction = intent.getAction();
		String sRoomId = intent.getStringExtra("KEY_ROOM_ID");
		String sName = intent.getStringExtra("KEY_NAME");
		String sType = intent.getStringExtra("KEY_TYPE");
		String sData = intent.getStringExtra("KEY_DATA");

		// Upper-casing lets a type such as "image" match the enum name IMAGE, both here and in
		// MsgPopup.
		if(CString.isExist(sType) == true)
		{
			sType = sType.toUpperCase();
		}
		if(preview == true)
		{
			// With preview on, photo and video messages show a localized label instead of their
			// raw data; other types keep the message text.
			if(ChatMessage.FileContentType.IMAGE.name().equals(sType) == true)
			{
				sData = context.getString(R.string.s_photo);
			}
			else if(ChatMessage.FileContentType.VIDEO.name().equals(sType) == true)
			{
				sData = context.getString(R.string.s_video);
			}
		}
		else
		{
			// With preview off, every message shows the same generic title and text, hiding both
			// sender and content.
			sName = context.getString(R.string.s_fmc);
			sData = context.getString(R.string.s_new_msg);
		}

		NLog.d("MsgReceiver : action = " + sAction);
		NLog.d("MsgReceiver : roomId = " + sRoomId + ", curRoomId = " + CStatic.getCurRoomId());
		NLog.d("MsgReceiver : name = " + sName + ", type = " + sType + ", data = " + sData);

		// Actions other than the two handled below are ignored after the settings checks.
		if(sAction.equals("com.britedor.action.ui.incoming_msg") == true)
		{
			// 대화방 아이디가 내 UC 아이디와 같으면 표시하지 않는다.
			if(sRoomId != null && sRoomId.equals(LoginService.getMyUcId()) == false)
			{
				String topClass = CActivity.getTopClass(context);
				boolean isScreenOn = CPowerManager.isScreenOn(context);
				boolean isMsgPopup = CLASS_MSG_POPUP.equals(topClass);
				boolean isChatRoom = CLASS_CHAT_ROOM.equals(topClass);
				NLog.d("MsgReceiver : topClass = " + topClass);
				NLog.d("MsgReceiver : isScreenOn = " + isScreenOn + ", isMsgPopup = " + isMsgPopup + ", isChatRoom = " + isChatRoom);
				
				// Example: with the screen off, the popup and notification appear. With the screen
				// on and the popup already on top, the visible popup is refreshed through
				// onNewIntent and any toast is cancelled. In every other case the toast branch
				// below is used.
				if(isScreenOn == false || isMsgPopup == true)
				{
					MsgToast.cancel();
					MsgPopup.show(context, sRoomId, sName, sType, sData);
					MsgNotification.show(context, sRoomId, sName, sData);
				}
				else
				{
					// 현재 대화방(ChatRoomActivity)을 열고 있지 않을 때 or 전혀 다른 대화방일 때는 Toast와 Notification이 표시된다.
					if(CStatic.getCurRoomId().equals(sRoomId) == false || isChatRoom == false)
					{
						MsgToast.show(context, sName, sData, sType);
						MsgNotification.show(context, sRoomId, sName, sData);
					}
				}
			}
		}
		else if(sAction.equals("com.britedor.action.ui.go.chat_room") == true)
		{
			// Handles the popup's right-button broadcast by opening the room carried in
			// KEY_ROOM_ID.
			Chat.startChatRoom(context, true, null, sRoomId, null);
		}
	}
}
