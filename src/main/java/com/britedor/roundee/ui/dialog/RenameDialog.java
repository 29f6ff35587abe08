/*
 * Shows an edit dialog prefilled with a room name, limited to 50 characters, with a clear icon and
 * two buttons; the right button passes the typed text to the DialogListener. A static flag allows
 * only one rename dialog at a time: show sets it to false and the dismiss listener sets it back to
 * true. The soft keyboard is opened through CKeyboard once the dialog shows and hidden on dismiss,
 * using the stored context and input field. Button taps leave closing the dialog to the listener.
 */
package com.britedor.roundee.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.util.CUtil;
import com.britedor.roundee.util.inputmethod.CKeyboard;
import com.britedor.roundee.util.lang.CString;
import com.britedor.roundee.util.widget.CTextView;

public class RenameDialog extends CDialog implements View.OnClickListener
{
	/**
	 * Static and shared by all instances: true while no rename dialog is open.
	 */
	private static boolean IS_DISMISS = true;
	/**
	 * Upper bound for both the input length filter and the cursor position set below.
	 */
	private final int MAX_LENGTH = 50;
	
	private Dialog _dialog;
	private Context _context;
	private DialogListener _listener;
	private EditText _input;
	private ImageView _delete;
	private TextView _buttonL;
	private TextView _buttonR;
	
	public void show(Context context, String roomName, DialogListener listener)
	{
		NLog.d("IS_DISMISS : " + IS_DISMISS);
		
		// Unlike the notice guard, this check ignores the arguments: any call made while a rename
		// dialog is open returns, whatever roomName it passes.
		if(IS_DISMISS == false || context == null)
		{
			return;
		}
		IS_DISMISS = false;
		
		_context = context;
		_dialog = new Dialog(context);
		_listener = listener;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.rename_dialog, null);
		
		_input = (EditText)layout.findViewById(R.id.rd_input);
		_delete = (ImageView)layout.findViewById(R.id.rd_delete);
		_buttonL = (TextView)layout.findViewById(R.id.rd_button_l);
		_buttonR = (TextView)layout.findViewById(R.id.rd_button_r);
		
		// The filter is set before setText so it also cuts a longer roomName. A 60-character name
		// leaves 50 characters in the field, which is why the cursor below is clamped to
		// MAX_LENGTH. setSelection beyond the text length would throw.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(MAX_LENGTH);
		_input.setFilters(FilterArray);
		_input.setText(roomName);
		// The cursor is moved to the end of the name only when CString.isExist accepts roomName.
		if(CString.isExist(roomName) == true)
		{
			if(roomName.length() < MAX_LENGTH)
			{
				_input.setSelection(roomName.length());
			}
			else
			{
				_input.setSelection(MAX_LENGTH);
			}
		}
		
		_delete.setOnClickListener(this);
		_buttonL.setOnClickListener(this);
		_buttonR.setOnClickListener(this);
		
		_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		_dialog.setCanceledOnTouchOutside(true);
		_dialog.setContentView(layout);
		_dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				IS_DISMISS = true;
				// Runs on every dismiss path (back key, outside touch or the listener closing the
				// dialog), so the keyboard is hidden in each case.
				CKeyboard.setShow(_context, _input, false);
			}
		});
		_dialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				// The keyboard is requested only once the dialog is actually showing.
				CKeyboard.setShow(_context, _input, true);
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
		// Unlike the other dialogs, the height is fixed here rather than wrapping content.
		_dialog.getWindow().setLayout(CUtil.getPx(context, 300), CUtil.getPx(context, 145));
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
		switch(view.getId())
		{
			case R.id.rd_delete:
			{
				if(_input != null)
				{
					// Empties the field and leaves the dialog open.
					_input.setText(null);
				}
				break;
			}
			case R.id.rd_button_l:
			{
				if(_listener != null)
				{
					_listener.onClick(_dialog, 0, null);
				}
				break;
			}
			case R.id.rd_button_r:
			{
				if(_listener != null)
				{
					// Only the right button carries data: the field's text as read by
					// CTextView.getText. The left button passes null.
					_listener.onClick(_dialog, 1, CTextView.getText(_input));
				}
				break;
			}
			default:
				break;
		}
	}
}
