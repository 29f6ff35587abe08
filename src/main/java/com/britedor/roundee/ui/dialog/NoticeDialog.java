/*
 * Shows a two-button notice dialog built from string resource ids and reports which button was
 * tapped to a DialogListener. A static last-notice id blocks a second dialog for the same notice
 * while one is up. The dismiss listener resets that id to -1, so the same notice can be shown
 * again afterwards. Button taps do not close the dialog here: the listener receives the Dialog and
 * can close it, for example with the static dismiss helper.
 */
package com.britedor.roundee.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.util.CUtil;

public class NoticeDialog extends CDialog implements View.OnClickListener
{
	/**
	 * Static, so it is shared by every instance: the resource id of the notice on screen, or -1
	 * when none is open. show compares against it to drop repeated requests.
	 */
	private static int PRE_NOTICE = -1;
	private Dialog _dialog;
	private DialogListener _listener;
	
	public void show(Context context, int iNotice, DialogListener listener)
	{
		// Passing 0 for both button ids keeps the button texts that come with the inflated layout.
		show(context, iNotice, 0, 0, listener);
	}
	
	public void show(Context context, int iNotice, int iButtionL, int iButtonR, DialogListener listener)
	{
		NLog.d("PRE_NOTICE : " + PRE_NOTICE);
		
		// Example: calling show(ctx, R.string.x, listener) twice before the first dialog is
		// dismissed makes the second call return here, so no dialog is built and its listener is
		// never stored.
		if(PRE_NOTICE == iNotice || context == null)
		{
			return;
		}
		PRE_NOTICE = iNotice;
		
		_dialog = new Dialog(context);
		_listener = listener;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.notice_dialog, null);
		
		TextView notice = (TextView)layout.findViewById(R.id.nd_notice);
		TextView buttonL = (TextView)layout.findViewById(R.id.nd_button_l);
		TextView buttonR = (TextView)layout.findViewById(R.id.nd_button_r);
		
		// Only positive resource ids replace layout text; 0 or a negative id leaves the layout
		// default in place.
		if(0 < iNotice)
		{
			notice.setText(context.getString(iNotice));
		}
		if(0 < iButtionL)
		{
			buttonL.setText(context.getString(iButtionL));
		}
		if(0 < iButtonR)
		{
			buttonR.setText(context.getString(iButtonR));
		}
		
		buttonL.setOnClickListener(this);
		buttonR.setOnClickListener(this);
		
		_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touching outside the dialog and the back key both dismiss it, which runs the dismiss
		// listener below and clears the notice guard.
		_dialog.setCanceledOnTouchOutside(true);
		_dialog.setContentView(layout);
		_dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				PRE_NOTICE = -1;
			}
		});
		_dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				boolean backKey = false;
				if(dialog != null)
				{
					if(keyCode == KeyEvent.KEYCODE_BACK)
					{
						dialog.dismiss();
						backKey = true;
					}
				}
				return backKey;
			}
		});
		_dialog.show();
		_dialog.getWindow().setLayout(CUtil.getPx(context, 300), ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	public static void dismiss(Dialog dialog)
	{
		if(dialog != null)
		{
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View view)
	{
		// The left button reports which = 0 and the right button which = 1, both with null data.
		switch(view.getId())
		{
			case R.id.nd_button_l:
			{
				if(_listener != null)
				{
					_listener.onClick(_dialog, 0, null);
				}
				break;
			}
			case R.id.nd_button_r:
			{
				if(_listener != null)
				{
					_listener.onClick(_dialog, 1, null);
				}
				break;
			}
			default:
				break;
		}
	}
}
