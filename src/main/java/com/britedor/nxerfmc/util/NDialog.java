/*
 * Wraps an Android Dialog built from one inflated base layout, where the integer type picks which
 * extra pieces appear: a text input (types 3 and 13), a list (types 7, 8 and 10), a middle icon
 * (type 9) or a progress bar (type 14). Each constructor stores title, message and type, creates a
 * title-less Dialog, then setBaseLayoutByType fills the view and initDialog builds default
 * listeners that hide the soft keyboard for the input types. Callers then add buttons, adapters or
 * items and call show, which attaches whichever dismiss and cancel listeners are held at that
 * moment. The list and item methods throw IllegalArgumentException when used with another type.
 */
package com.britedor.nxerfmc.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.ui.activity.RecentCallsListActivity;

public class NDialog
{
	public static final int POPUP_TYPE1 = 1;
	public static final int POPUP_TYPE2 = 2;
	public static final int POPUP_TYPE3 = 3;
	public static final int POPUP_TYPE4 = 4;
	public static final int POPUP_TYPE5 = 5;
	public static final int POPUP_TYPE6 = 6;
	public static final int POPUP_TYPE7 = 7;
	public static final int POPUP_TYPE8 = 8;
	public static final int POPUP_TYPE9 = 9;
	public static final int POPUP_TYPE10 = 10;
	public static final int POPUP_TYPE11 = 11;
	public static final int POPUP_TYPE12 = 12;
	public static final int POPUP_TYPE13 = 13;
	public static final int POPUP_TYPE14 = 14;

	/**
	 * Created in every constructor; close sets it to null, after which dismiss and setCancelable
	 * do nothing because of their null checks.
	 */
	private Dialog mDialog = null;
	/**
	 * Inflated once from popup_base_layout; every setter looks up its views inside it, so it must
	 * exist before setTitle, setMessage, setIcon or setButton run, which the constructors ensure.
	 */
	private View mContentView = null;
	/**
	 * Defaults come from initDialog; the public setters replace them, and show reads whatever is
	 * stored, so a replacement drops the default keyboard hiding.
	 */
	private DialogInterface.OnDismissListener mDismissListener = null;
	private DialogInterface.OnCancelListener mCancelListener = null;
	/**
	 * Used by setButton when no listener is given: hides the keyboard for types 3 and 13, then
	 * dismisses.
	 */
	private View.OnClickListener mOnClickListener = null;
	private AdapterView.OnItemClickListener mOnItemClickListener = null;
	/**
	 * Assigned only for types 7, 8 and 10 and stays null for the rest.
	 */
	private ListView mList = null;
	private FMCUiPopupArrayAdapter mSimpleAdapter = null;
	private Context mContext = null;
	/**
	 * Assigned only for types 3 and 13; the keyboard-hiding code reads it only for those types.
	 */
	private EditText inputBox = null;
	private String mMessage = null;
	private String mTitle = null;
	private ImageView iconView = null;

	private int mType = 0;
	private ProgressBar mProgressIcon = null;

	public NDialog(Context mContext, int mType, int mTitleStringId, int mMessageStringId)
	{
		this.mContext = mContext;

		// A string id of 0 yields an empty text, which setMessage and setTitle treat as hidden.
		if (mMessageStringId == 0)
			this.mMessage = "";
		else
			this.mMessage = this.mContext.getString(mMessageStringId);

		if (mTitleStringId == 0)
			this.mTitle = "";
		else
			this.mTitle = this.mContext.getString(mTitleStringId);

		this.mType = mType;

		// The dialog must exist before setBaseLayoutByType, which calls setContentView on it; the
		// title feature must be requested before that content is set, as Android requires.
		mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setBaseLayoutByType(mType);
		initDialog();
	}

	public NDialog(Context context, int mType, int mIcon, String mTitle, String mMsg)
	{
		mContext = context;
		this.mMessage = mMsg;
		this.mTitle = mTitle;
		this.mType = mType;

		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Only this constructor keeps the dialog open when the user touches outside it.
		mDialog.setCanceledOnTouchOutside(false);
		setBaseLayoutByType(mType);
		initDialog();
	}

	public NDialog(Context context, int mType, String mTitle, String mStr)
	{
		mContext = context;
		this.mMessage = mStr;
		this.mTitle = mTitle;
		this.mType = mType;

		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setBaseLayoutByType(mType);
		initDialog();
	}

	public void setTitle(int mStringId)
	{
		this.mTitle = this.mContext.getString(mStringId);
		setTitle(mTitle);
	}

	/**
	 * A null or empty title hides the whole title layout, not only the text view.
	 */
	public void setTitle(String mTitle)
	{
		this.mTitle = mTitle;
		LinearLayout mTitleLayout = (LinearLayout) mContentView.findViewById(R.id.title_layout);
		TextView mTitleView = (TextView) mContentView.findViewById(R.id.title_view);

		if (this.mTitle != null && this.mTitle.length() > 0)
		{
			mTitleLayout.setVisibility(View.VISIBLE);

			mTitleView.setText(this.mTitle);
		}
		else
		{
			mTitleLayout.setVisibility(View.GONE);
		}
	}

	public void setMessage(int mStringId)
	{
		this.mMessage = this.mContext.getString(mStringId);
		setMessage(this.mMessage);
	}

	/**
	 * A null or empty message hides the message view; type 2 also centres the text, even while it
	 * is hidden.
	 */
	public void setMessage(String mMsg)
	{
		this.mMessage = mMsg;
		TextView mMessageView = (TextView) mContentView.findViewById(R.id.message_view);

		if (mMessage != null && mMessage.length() > 0)
		{
			mMessageView.setVisibility(View.VISIBLE);
			mMessageView.setText(this.mMessage);
		}
		else
		{
			mMessageView.setVisibility(View.GONE);
		}

		if (mType == POPUP_TYPE2)
		{
			mMessageView.setGravity(Gravity.CENTER);
		}
	}

	/**
	 * A resource id of zero or less hides the icon; a positive id is applied as the view
	 * background, not as its image source.
	 */
	public void setIcon(int _icon)
	{
		ImageView mIcon = (ImageView) mContentView.findViewById(R.id.title_icon);
		if (_icon <= 0)
		{
			mIcon.setVisibility(View.GONE);
			return;
		}

		mIcon.setBackgroundResource(_icon);
		mIcon.setVisibility(View.VISIBLE);
	}

	//call in POPUP_TYPE7, POPUP_TYPE8
	public void setAdapter(ListAdapter _adapter, AdapterView.OnItemClickListener _listener)
	{
		if (mType != POPUP_TYPE8 && mType != POPUP_TYPE7)
		{
			throw new IllegalArgumentException("Use only in POPUP_TYPE7 or POPUP_TYPE8");
		}

		if (_listener != null)
			mOnItemClickListener = _listener;

		if (_adapter != null)
		{
			mList.setAdapter(_adapter);

			// Type 8 was set to single choice in setBaseLayoutByType, so this marks the row at the
			// activity's stored index as selected.
			if (mType == POPUP_TYPE8)
				mList.setItemChecked(RecentCallsListActivity.m_select_index, true);

			mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id)
				{
					if (mOnItemClickListener != null)
						mOnItemClickListener.onItemClick(_parent, _view, _position, _id);
				}

			});
		}
		else
			NLog.d("Not existed adapter");
	}

	/**
	 * On a click the dialog is dismissed first, the context-menu info is attached to the row view
	 * as its tag, and the item's own itemId replaces the row id. Example: after addItem(5, "Copy")
	 * and addItem(9, "Delete"), tapping the second row reports position 1 and id 9. With no
	 * listener stored a click does nothing.
	 */
	public void setOnItemClickListener(final ContextMenu.ContextMenuInfo acmi, AdapterView.OnItemClickListener _listener)
	{
		if (mType != POPUP_TYPE10)
		{
			throw new IllegalArgumentException("Use only in POPUP_TYPE10 ");
		}

		if (_listener != null)
			mOnItemClickListener = _listener;

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id)
			{
				if (mOnItemClickListener != null)
				{
					mDialog.dismiss();
					SimpleListItem mItem = (SimpleListItem)mList.getAdapter().getItem(_position);
					_view.setTag(acmi);
					mOnItemClickListener.onItemClick(_parent, _view, _position, mItem.itemId);
				}
			}

		});

	}

	/**
	 * Index 0 is positive, 1 negative and 2 neutral; any of these makes the button bar visible,
	 * and other indexes are only logged. A given listener is wrapped so the dialog is dismissed
	 * before it runs; a null listener gets the default that hides the keyboard and dismisses.
	 */
	public void setButton(int mIdx, String mText, final android.view.View.OnClickListener _listener)
	{
		Button mButton_pos = null;
		Button mButton_neg = null;
		Button mButton_neu = null;

		if ((mIdx >= 0) && (mIdx <= 2))
		{
			mContentView.findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
			mButton_pos = (Button) mContentView.findViewById(R.id.button_pos);
			mButton_neg = (Button) mContentView.findViewById(R.id.button_neg);
			mButton_neu = (Button) mContentView.findViewById(R.id.button_neu);
		}

		if (mIdx == 0)
		{
			mButton_pos.setText(mText);

			if (_listener == null)
				mButton_pos.setOnClickListener(mOnClickListener);
			else
			{
				mButton_pos.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						mDialog.dismiss();
						_listener.onClick(v);
					}
				});
			}

			mButton_pos.setVisibility(View.VISIBLE);
		}
		else if (mIdx == 1)
		{
			mButton_neg.setText(mText);

			if (_listener == null)
				mButton_neg.setOnClickListener(mOnClickListener);
			else
			{
				mButton_neg.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						mDialog.dismiss();
						_listener.onClick(v);
					}
				});
			}

			mButton_neg.setVisibility(View.VISIBLE);
		}
		else if (mIdx == 2)
		{
			mButton_neu.setText(mText);

			if (_listener == null)
				mButton_neu.setOnClickListener(mOnClickListener);
			else
			{
				mButton_neu.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						mDialog.dismiss();
						_listener.onClick(v);
					}
				});
			}

			mButton_neu.setVisibility(View.VISIBLE);
		}
		else
		{
			NLog.d("Not supported button");
		}

	}

	public void setButton(int mIdx, int mStringId, android.view.View.OnClickListener _listener)
	{
		// A string id of zero or less leaves the button unchanged and hidden.
		if (mStringId > 0)
		{
			String mString = mContext.getString(mStringId);
			setButton(mIdx, mString, _listener);
		}
	}

	/**
	 * Listeners are attached here rather than at construction, so setOnCancelListener and
	 * setOnDismissListener take effect only if called before show. An exception from Dialog.show
	 * is logged and not passed to the caller.
	 */
	public void show()
	{
		if (mDismissListener != null)
			mDialog.setOnDismissListener(mDismissListener);

		if (mCancelListener != null)
			mDialog.setOnCancelListener(mCancelListener);

		try
		{
			mDialog.show();
		}
		catch (Exception e)
		{
			NLog.e(e);
		}
	}

	/**
	 * All three defaults share the same keyboard-hiding step for the input types; the click
	 * default also dismisses.
	 */
	private void initDialog()
	{
		mDismissListener = new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if (mType == POPUP_TYPE3 || mType == POPUP_TYPE13)
				{
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(inputBox.getWindowToken(), 0); // 키패드 숨김
				}
			}
		};

		mCancelListener = new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
				if (mType == POPUP_TYPE3 || mType == POPUP_TYPE13)
				{
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(inputBox.getWindowToken(), 0); // 키패드 숨김
				}
			}
		};

		mOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mType == POPUP_TYPE3 || mType == POPUP_TYPE13)
				{
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(inputBox.getWindowToken(), 0); // 키패드 숨김
				}

				mDialog.dismiss();
			}
		};
	}

	/**
	 * Re-applies title and message to the freshly inflated view, adds the type-specific piece,
	 * then sizes the window to 95% of the screen width with wrapped height. Example: a
	 * 1080-pixel-wide screen gives 1080 × 0.95 = 1026 pixels.
	 */
	private void setBaseLayoutByType(int _type)
	{
		mContentView = LayoutInflater.from(mContext).inflate(R.layout.popup_base_layout, null);

		setMessage(this.mMessage);
		setTitle(this.mTitle);

		LinearLayout mAdded_view = (LinearLayout) mContentView.findViewById(R.id.added_view);

		// Types without a case here (1, 2, 4, 5, 6, 11, 12) show only title, message and buttons.
		switch (_type)
		{
		case POPUP_TYPE3:
			onSetBaseLayoutByType3(mAdded_view);
			break;
		case POPUP_TYPE7:
			mList = (ListView) mContentView.findViewById(android.R.id.list);
			mList.setVisibility(View.VISIBLE);
			mList.setDividerHeight(0);
			break;
		// Unlike type 7, this list draws a one-pixel gray divider and allows a single checked row.
		case POPUP_TYPE8:
			mList = (ListView) mContentView.findViewById(android.R.id.list);
			mList.setVisibility(View.VISIBLE);
			mList.setDivider(new ColorDrawable(0xffd3d3d3));
			mList.setDividerHeight(1);
			mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			break;
		case POPUP_TYPE9:
			iconView = (ImageView) mContentView.findViewById(R.id.middle_icon);
			 iconView.setVisibility(View.VISIBLE);
			 iconView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.short_icon));
			 break;
		case POPUP_TYPE10:
			 mList = (ListView) mContentView.findViewById(android.R.id.list);
			 mList.setVisibility(View.VISIBLE);
			 // Items are later appended with addItem; the adapter is attached at once, so each
			 // added item shows up in the list.
			 mSimpleAdapter = new FMCUiPopupArrayAdapter(mContext, R.layout.fmcpopup_simplelist_item);
			 mList.setAdapter(mSimpleAdapter);
			 break;
		// Uses the same input layout as type 3 with a phone-number keyboard, but without the
		// delayed keyboard and without disabling the positive button.
		case POPUP_TYPE13:
			 mAdded_view.setVisibility(View.VISIBLE);
			 View.inflate(mContext, R.layout.popup_layout_type3, mAdded_view);
			 inputBox = (EditText) mContentView.findViewById(R.id.edit_view);
			 inputBox.setInputType(InputType.TYPE_CLASS_PHONE);
			 break;
		case POPUP_TYPE14:
			 mProgressIcon = (ProgressBar) mContentView.findViewById(R.id.middle_progress_icon);
			 mProgressIcon.setVisibility(View.VISIBLE);
			 break;
		default:
			break;
		}

		mDialog.setContentView(mContentView);

		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

		int alignWidth = (int) (metrics.widthPixels * 0.95);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Copying the current attributes first keeps every window setting except the width and
		// height changed here.
		lp.copyFrom(mDialog.getWindow().getAttributes());
		lp.width = alignWidth;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		mDialog.getWindow().setAttributes(lp);
	}

	
	/**
	 * Shows the input field for type 3 and keeps the positive button disabled while the field is
	 * empty, so the dialog cannot be confirmed with no text.
	 */
	private void onSetBaseLayoutByType3(LinearLayout mAdded_view)
	{
		mAdded_view.setVisibility(View.VISIBLE);
		View.inflate(mContext, R.layout.popup_layout_type3, mAdded_view);
		inputBox = (EditText) mContentView.findViewById(R.id.edit_view);
		// 키패드를 200ms 지연 후 표시
		inputBox.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				InputMethodManager keyboard = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(inputBox, 0);
			}
		}, 200);

		final Button posBtn = (Button) mContentView.findViewById(R.id.button_pos);
		posBtn.setEnabled(false);

		inputBox.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				Button posBtn = (Button) mContentView.findViewById(R.id.button_pos);

				// Runs after each edit; deleting the last character disables the button again.
				if (s.length() <= 0)
					posBtn.setEnabled(false);
				else
					posBtn.setEnabled(true);
			}
		});
	}

	/**
	 * Replacing this listener removes the default keyboard hiding on cancel for the input types.
	 */
	public void setOnCancelListener(DialogInterface.OnCancelListener _listener)
	{
		mCancelListener = _listener;
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener _listener)
	{
		mDismissListener = _listener;
	}

	public String getInputString()
	{
		// Returns null for every type without an input field.
		return inputBox == null ? null : inputBox.getText().toString();
	}

	public ListView getRadioButtonList()
	{
		// Holds a list only for types 7, 8 and 10; otherwise null.
		return mList;
	}

	public Dialog getDialog()
	{
		return mDialog != null ? mDialog : null;
	}

	public void dismiss()
	{
		if (this.mDialog != null)
			this.mDialog.dismiss();
	}

	public void setCancelable(boolean enable)
	{
		if (this.mDialog != null)
			this.mDialog.setCancelable(enable);
	}

	/**
	 * Hides the keyboard for the input types, dismisses, then drops the dialog reference, so the
	 * object cannot be shown again.
	 */
	public void close()
	{
		if (mType == POPUP_TYPE3 || mType == POPUP_TYPE13)
		{
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(inputBox.getWindowToken(), 0); // 키패드 숨김
		}

		dismiss();
		mDialog = null;
	}

	//using in POPUP_TYPE10
	public void addItem(int itemId, int _strId)
	{
		// Stores an empty text so the adapter falls back to the string resource id.
		if (mType != POPUP_TYPE10)
		{
			throw new IllegalArgumentException("Use only in POPUP_TYPE10 ");
		}

		 SimpleListItem item = new SimpleListItem(itemId, _strId, "");
		 mSimpleAdapter.add(item);
	}
	
	//using in POPUP_TYPE10
    public void addItem(int itemId, String _str) 
    {
		if (mType != POPUP_TYPE10)
		{
			throw new IllegalArgumentException("Use only in POPUP_TYPE10 ");
		}
		 
		// A zero string id is never read here because the non-empty text takes precedence in
		// getView.
		SimpleListItem item = new SimpleListItem(itemId, 0, _str);
		 mSimpleAdapter.add(item);
    }
	
	public boolean isShowing()
	{
		return mDialog.isShowing();
	}
	
	//<Inner Class>/////////////////////////////////////////////////////////////////////////////////////
	public class SimpleListItem
	{
		public int itemId;
		public int mStringId;
		public String mString;

		public SimpleListItem(int itemId, int stringId, String string)
		{
			this.itemId = itemId;
			this.mStringId = stringId;
			this.mString = string;
		}
	}
	
	/**
	 * Inflates a fresh row on each getView call and fills its text view from the item.
	 */
	class FMCUiPopupArrayAdapter extends ArrayAdapter<SimpleListItem>
	{
		int viewResourceId;
		
		public FMCUiPopupArrayAdapter(Context _context, int _viewResourceId)
		{
			super(_context, _viewResourceId);
			viewResourceId = _viewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			SimpleListItem mItem = getItem(position);
			View v = null;
			TextView mTextView = null;
			LayoutInflater factory = LayoutInflater.from(mContext);
			v = factory.inflate(viewResourceId, null); 
			 
			mTextView = (TextView) v.findViewById(R.id.text);
			
			// Prefers the literal text; an empty or null text falls back to the string resource
			// id.
			if (mItem.mString != null && mItem.mString.length() > 0)
				mTextView.setText(mItem.mString);
			else
				mTextView.setText(mItem.mStringId);
			 
			return v;
		}
	}
}
