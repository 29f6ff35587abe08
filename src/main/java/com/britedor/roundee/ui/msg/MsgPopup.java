/*
 * An activity shown over the lock screen for an incoming chat message, displaying a short label,
 * the sender, and the text with a picture or video icon for those types. show starts it
 * single-top, so a new message arriving while it is on top comes through onNewIntent and redraws
 * the same screen via displayUi. A partial wake lock is taken each time a message is displayed and
 * released in onDestroy. A screen-off receiver closes the popup. The right button broadcasts the
 * go-to-chat-room action that MsgReceiver handles; the left button just closes.
 */
package com.britedor.roundee.ui.msg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.britedor.nxerfmc.R;
import com.britedor.roundee.chat.service.ChatMessage;
import com.britedor.roundee.util.CUtil;
import com.britedor.roundee.util.lang.CString;
import com.britedor.roundee.util.widget.CTextView;

public class MsgPopup extends Activity implements View.OnClickListener
{
	private String _sRoomId;
	private TextView _vView;
	private TextView _vName;
	private TextView _vData;
	private PowerManager.WakeLock _wakeLock;
	/**
	 * The value 4 passed through CUtil.getPx, cached once and used as icon padding.
	 */
	private int _dp_4;
	
	/**
	 * Finishes the popup as soon as the screen turns off. It is registered in onCreate and removed
	 * in onDestroy.
	 */
	private BroadcastReceiver _receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent != null && intent.getAction() != null)
			{
				if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF) == true)
				{
					finish();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_popup);
		_dp_4 = CUtil.getPx(this, 4);
		
		_vView = (TextView)findViewById(R.id.mp_view);
		_vName = (TextView)findViewById(R.id.mp_name);
		_vData = (TextView)findViewById(R.id.mp_data);
		TextView buttonL = (TextView)findViewById(R.id.mp_button_l);
		TextView buttonR = (TextView)findViewById(R.id.mp_button_r);
		
		buttonL.setOnClickListener(this);
		buttonR.setOnClickListener(this);
		
		PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		if(powerManager != null)
		{
			// Not reference counted, so repeated acquire calls from several messages are undone by
			// a single release.
			_wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			_wakeLock.setReferenceCounted(false);
		}
		
		// ACTION_SCREEN_OFF reaches only receivers registered at runtime, so the receiver is tied
		// to this activity's lifetime.
		registerReceiver(_receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		
		Intent intent = getIntent();
		displayUi(intent);
	}
	
	private void displayUi(Intent intent)
	{
		if(intent != null)
		{
			if(_wakeLock != null)
			{
				// Acquired without a timeout and held until onDestroy releases it.
				_wakeLock.acquire();
			}
			Window window = getWindow();
			if(window != null)
			{
				// Lets the popup appear above the keyguard and turn the display on.
				window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			}
			
			_sRoomId = intent.getStringExtra("KEY_ROOM_ID");
			String sName = intent.getStringExtra("KEY_NAME");
			String sType = intent.getStringExtra("KEY_TYPE");
			String sData = intent.getStringExtra("KEY_DATA");
			
			if(_vView != null)
			{
				// The top view shows CString.subString(sName, 2); the full name goes in the view
				// below it.
				_vView.setText(CString.subString(sName, 2));
			}
			if(_vName != null)
			{
				_vName.setText(sName);
			}
			if(_vData != null)
			{
				// Icons and padding are reset first because onNewIntent reuses this view. Without
				// the reset, an image icon from an earlier message would stay on a later text
				// message.
				CTextView.clearCompoundDrawables(_vData);
				CTextView.setCompoundDrawablePadding(_vData, 0);
				// sType must match the enum name exactly; MsgReceiver upper-cases it before
				// starting this popup.
				if(ChatMessage.FileContentType.IMAGE.name().equals(sType) == true)
				{
					_vData.setCompoundDrawablesWithIntrinsicBounds(R.drawable.picture_icon, 0, 0, 0);
					_vData.setCompoundDrawablePadding(_dp_4);
				}
				else if(ChatMessage.FileContentType.VIDEO.name().equals(sType) == true)
				{
					_vData.setCompoundDrawablesWithIntrinsicBounds(R.drawable.video_icon, 0, 0, 0);
					_vData.setCompoundDrawablePadding(_dp_4);
				}
				_vData.setText(sData);
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		displayUi(intent);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if(_receiver != null)
		{
			// Pairs with the registerReceiver call in onCreate.
			unregisterReceiver(_receiver);
		}
		if(_wakeLock != null)
		{
			// Released only if held, since displayUi acquires the lock only for a non-null intent.
			if(_wakeLock.isHeld() == true)
			{
				_wakeLock.release();
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.mp_button_l:
			{
				finish();
				break;
			}
			case R.id.mp_button_r:
			{
				Intent intent = new Intent();
				// setPackage limits the broadcast to this app; MsgReceiver turns this action into
				// Chat.startChatRoom for the stored room.
				intent.setAction("com.britedor.action.ui.go.chat_room");
				intent.setPackage(getPackageName());
				intent.putExtra("KEY_ROOM_ID", _sRoomId);
				sendBroadcast(intent);
				finish();
				break;
			}
			default:
				break;
		}
	}
	
	public static void show(Context context, String sRoomId, String sName, String sType, String sData)
	{
		if(context == null)
		{
			return;
		}
		
		Intent intent = new Intent(context, MsgPopup.class);
		intent.putExtra("KEY_ROOM_ID", sRoomId);
		intent.putExtra("KEY_NAME", sName);
		intent.putExtra("KEY_TYPE", sType);
		intent.putExtra("KEY_DATA", sData);
		// NEW_TASK allows starting from a context that is not an activity, such as a receiver's
		// context. SINGLE_TOP routes a repeat start to onNewIntent while the popup is on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
}
