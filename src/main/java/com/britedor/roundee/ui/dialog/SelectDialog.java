/*
 * Shows a titled list built from a string-array resource and reports the tapped row's position to
 * a DialogListener. Two static fields guard against duplicates: the last array id and a weak
 * reference to the last dialog. A repeat request for the same array is dropped only while that
 * dialog's decor view is still attached, so a new dialog can open once the old window is gone even
 * if the dismiss listener never reset the id. The weak reference does not keep an old dialog
 * alive. The inner adapter binds one row per item and stores each row's position in a holder that
 * the row's click handler reads.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.util.CUtil;

public class SelectDialog extends CDialog
{
	/**
	 * Array resource id of the dialog last shown, or -1 after it is dismissed.
	 */
	private static int PRE_ARRAY = -1;
	private static WeakReference<Dialog> PRE_DIALOG = null;
	private Dialog _dialog;
	private DialogListener _listener;
	
	public void show(Context context, int iArray, String sTitle, DialogListener listener)
	{
		NLog.d("PRE_ARRAY : " + PRE_ARRAY);
		
		// Example: the same iArray while the earlier dialog is on screen returns here. The same
		// iArray after that dialog's decor view has lost its parent goes on to build a new dialog,
		// as does any different iArray.
		if((PRE_ARRAY == iArray && isPreDialogAttached()) || context == null)
		{
			return;
		}
		PRE_ARRAY = iArray;
		
		_dialog = new Dialog(context);
		// Recorded before show so that isPreDialogAttached can find this dialog on the next call.
		PRE_DIALOG = new WeakReference<Dialog>(_dialog);
		_listener = listener;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.select_dialog, null);
		
		TextView titleText = (TextView)layout.findViewById(R.id.sd_title_text);
		ListView listView = (ListView)layout.findViewById(R.id.sd_list_view);
		
		DialogAdapter adapter = new DialogAdapter(context, context.getResources().getStringArray(iArray));
		listView.setAdapter(adapter);
		
		// A null title keeps the title text from the layout.
		if(sTitle != null)
		{
			titleText.setText(sTitle);
		}
		
		_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		_dialog.setCanceledOnTouchOutside(true);
		_dialog.setContentView(layout);
		_dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				PRE_ARRAY = -1;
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
	
	private static boolean isPreDialogAttached()
	{
		Dialog dialog = PRE_DIALOG == null ? null : PRE_DIALOG.get();
		// The earlier dialog counts as attached only if it is still reachable, still has a window,
		// and its decor view still has a parent; any missing link yields false.
		return dialog != null && dialog.getWindow() != null
				&& dialog.getWindow().getDecorView().getParent() != null;
	}
	
	public static void dismiss(Dialog dialog)
	{
		if(dialog != null)
		{
			dialog.dismiss();
		}
	}
	
	private class DialogAdapter extends ArrayAdapter<String> implements View.OnClickListener
	{
		private class ViewHolder
		{
			private int _position;
			private TextView _text;
		}
		
		public DialogAdapter(Context context, String[] itemList)
		{
			// Layout id 0 is passed because getView inflates its own row layout and never relies
			// on ArrayAdapter's default view creation.
			super(context, 0, itemList);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			View view = convertView;
			// Rows are recycled. A new row gets its holder and click handler once; a reused row
			// keeps both and only its position and text change.
			if(view == null)
			{
				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.select_dialog_item, parent, false);
				
				holder = new ViewHolder();
				holder._text = (TextView)view.findViewById(R.id.si_text);
				
				view.setOnClickListener(this);
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)view.getTag();
			}
			
			// The position is rewritten on every bind so that a recycled row reports the item it
			// now shows.
			holder._position = position;
			holder._text.setText(getItemList(position));
			return view;
		}
		
		private String getItemList(int position)
		{
			String item = null;
			// An out-of-range position yields null text instead of an exception from getItem.
			if(-1 < position && position < getCount())
			{
				item = getItem(position);
			}
			return item;
		}

		@Override
		public void onClick(View v)
		{
			if(v.getTag() instanceof ViewHolder)
			{
				ViewHolder holder = (ViewHolder)v.getTag();
				if(_listener != null)
				{
					// Reports the item index as which, with null data; the dialog stays open.
					_listener.onClick(_dialog, holder._position, null);
				}
			}
		}
	}
}
