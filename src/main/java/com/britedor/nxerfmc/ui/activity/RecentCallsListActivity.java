/*
 * Shows the recent-calls list from the app's call-log provider. It has two modes: a normal mode
 * with row details, a call button, a long-press menu and a blind-transfer popup, and a delete mode
 * that is launched as a separate instance with the RECENT_DELETE action. startQuery posts to a
 * main-thread Handler, which asks QueryHandler for the filtered rows in date-descending order.
 * onQueryComplete then passes the cursor through getCalllogCursor, which collapses rows with the
 * same number and day into one row and records each group's ids in the adapter's mCountInfo.
 * RecentCallsAdapter binds those rows with group counts, day headers and type icons, and keeps
 * checkbox state in mMultiSelectInfo. Deletes build selections from that state and run them
 * against the app provider and a device call-log URI chosen by the FMCUtility model checks. init
 * must have run on the first onResume before onPause, onDestroy or the later part of onResume
 * touch mAdapter.
 */
package com.britedor.nxerfmc.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.contacts.ContactsMain;
import com.britedor.nxerfmc.contacts.provider.CallLogProvider;
import com.britedor.nxerfmc.network.ORGNetDBAdapter;
import com.britedor.nxerfmc.telephony.CallBlindTransferManager;
import com.britedor.nxerfmc.telephony.PhoneDefault;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.ui.FMCUtility;
import com.britedor.nxerfmc.util.ExPreference;
import com.britedor.nxerfmc.util.NDialog;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.nxerfmc.util.NStringUtility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class RecentCallsListActivity extends BaseListActivity implements View.OnCreateContextMenuListener
{
	/**
	 * Rows with this number are never dialled: callEntry, the context menu and the adapter's
	 * onClick show CALLLOG_POPUP_3G_CANTOT_CALL instead, and bindView replaces the number with a
	 * fixed label. The adapter's onClick compares the same digits as a literal, so both must
	 * change together.
	 */
	public static final String VCC_3G_AUTO_CHANGE_NUMBER = "099801";
	/**
	 * These indexes point into CALL_LOG_PROJECTION and must follow its order. getCalllogCursor
	 * builds its MatrixCursor with the same projection, so they also hold for the grouped cursor
	 * the adapter binds.
	 */
	static final int ID_COLUMN_INDEX = 0;
	static final int DATE_COLUMN_INDEX = 3;	
	static final int DURATION_COLUMN_INDEX = 4;
	static final int CALL_TYPE_COLUMN_INDEX = 5;
	static final int CALLER_NAME_COLUMN_INDEX = 6;
	static final int CALLER_NUMBERTYPE_COLUMN_INDEX = 7;
	static final int CALLER_NUMBERLABEL_COLUMN_INDEX = 8;
	static final int FMCCALLTYPE_COLUMN_INDEX = 9;
	static final int LOGTYPE_COLUMN_INDEX = 10;
	static final int CHAT_COLUMN_INDEX = 11;
	/**
	 * The oemid column links an app log row to the device call-log row whose _id has that value;
	 * callLogDelete and SelectDelete rely on this link.
	 */
	static final int OEMID_COLUMN_INDEX = 1;
	/**
	 * From here to OEM_PHOTO_ID_INDEX, the indexes point into PHONES_PROJECTION and are used only
	 * on PhoneLookup cursors. They reuse the same small ints as the call-log indexes, so each one
	 * must be read against the cursor it belongs to.
	 */
	static final int PERSON_ID_COLUMN_INDEX = 0;
	static final int NAME_COLUMN_INDEX = 1;
	static final int PHONE_TYPE_COLUMN_INDEX = 2;
	static final int LABEL_COLUMN_INDEX = 3;
	static final int OEM_PHOTO_ID_INDEX = 5;
	static final int MATCHED_NUMBER_COLUMN_INDEX = 4;
	/**
	 * This index belongs to the call-log set, not to PHONES_PROJECTION, where index 2 is the phone
	 * type.
	 */
	static final int NUMBER_COLUMN_INDEX = 2;
	/**
	 * One day is 24 * 60 * 60 * 1000 = 86,400,000 ms. getHeaderTextFromDate uses it to find
	 * yesterday and to turn midnight timestamps into whole day numbers.
	 */
	private final long MILLIS_PER_DAY = 86400000;
	private final int MENU_ITME_FMC_CALL_PREV = 100;
	/**
	 * The order of these columns fixes the values of the *_COLUMN_INDEX constants above. A column
	 * added here also needs to be added to the row array in getCalllogCursor.
	 */
	static final String[] CALL_LOG_PROJECTION = new String[] {
		"_id",
		"oemid",
		"number",
		"date",
		"duration",
		"type",
		"name",
		"numbertype",
		"numberlabel",
		"fmccalltype",
		"logtype",
		"chat",
		};
	
	/**
	 * This is the projection for PhoneLookup queries. display_name is read as the contact name,
	 * and number is read as the stored form of the matched number.
	 */
	static final String[] PHONES_PROJECTION = new String[] {
		"_id", 
		"display_name",	
		"type", 
		"label", 
		"number",
		"photo_id"};
	
	static final String[] RAW_CONTACTS_PROJECTION = new String[] {
        "contact_id",
    };
	
	/**
	 * These values are the call-type filter held in mCallTypeIndex and turned into a selection by
	 * getWhereQuery. They are not the positions in the type-chooser list, where position 1 means
	 * missed.
	 */
	public static final int RECENT_TYPE_ALL 		= 0;
	public static final int RECENT_TYPE_RECEIVED 	= 1;
	public static final int RECENT_TYPE_SENDED		= 2;
	public static final int RECENT_TYPE_MISSED 		= 3;
	public static final int RECENT_TYPE_REJECTED 	= 4;
	
	/**
	 * Passed to multiSelectDeleteComplete to choose between only clearing the checks and running
	 * the delete.
	 */
	public final int RECENT_CANCEL_DELETE = 0;
	public final int RECENT_COMPLETE_DELETE = 1;
	public final int RECENT_MODE_DELETE = 0;	public final int RECENT_MODE_NORMAL = 1;
	/**
	 * This value is used three ways: as the message sent to the app handler to start a sync, as
	 * the argument to showProgressDialog for the sync text, and as the state compared with
	 * getSyncState in onResume and onPause.
	 */
	public static final int CALLLOG_SYNC_START = 0;
    public static final int CALLLOG_DELETE_START = 1;
    /**
     * These dialog ids are built in onCreateDialog. The call paths request them through
     * getParent().showDialog.
     */
    public static final int CALLLOG_POPUP_SYNC_PROGRESS = 1004;
    public static final int CALLLOG_POPUP_DELETE_ALL = 1005;
    public static final int CALLLOG_POPUP_CANTOT_CALL = 1006;
    public static final int CALLLOG_POPUP_3G_CANTOT_CALL = 1007;
	/**
	 * Being static, this value is shared by the normal instance and the delete-mode instance, so
	 * the chosen filter carries over between them. onResume maps it to mCallTypeIndex, and
	 * onDestroy resets it to RECENT_TYPE_ALL only when the destroyed instance was not in delete
	 * mode.
	 */
	public static int m_select_index = 0 ;
	
	/**
	 * Set in onCreate. bindView labels rows whose number equals it as voicemail.
	 */
	private String mVoiceMailNumber;
		
	private RecentCallsAdapter mAdapter;
	/**
	 * Created in onCreate and used for both the list query (QUERY_TOKEN) and the missed-call flag
	 * update (UPDATE_TOKEN).
	 */
	private QueryHandler mQueryHandler;	

	/**
	 * Holds the blind-transfer popup opened from a row. onResume dismisses it once the transfer
	 * manager reports that the transfer is off.
	 */
	private Dialog mTransferDialog;
	
	DeleteCallThread mDeleteCallThread;
	
	private final int QUERY_TOKEN = 53;
	private final int UPDATE_TOKEN = 54;
	
	private final int MENU_ITEM_CALL = 0;
	private final int MENU_ITEM_GOTO_KEYPAD = 1;
	private final int MENU_ITEM_CONTACT_VIEW = 2;
	private final int MENU_ITEM_LOG_DELETE = 3;
	
	/**
	 * Cache from number to display name. bindView fills it, including entries with empty names.
	 * The blind-transfer paths read it when the cursor row has no name. It is cleared on every
	 * onResume so that contact edits made elsewhere show up.
	 */
	private HashMap<String, String> mContactNameInfo = new HashMap<String, String>();

	/**
	 * Rebuilt from scratch by getSelectList and SelectDelete, and holds only the checked entries.
	 */
	private ArrayList<MultiSelectInfo> mCommandItems;
	
	/**
	 * The select-all header. It is added to the list only in delete mode, where it makes list
	 * position 0 the select-all row that onListItemClick checks for.
	 */
	View listHeadSelectAll;
	CheckBox mAll;
	
	/**
	 * Drives several behaviours: bindView shows checkboxes instead of call buttons,
	 * onListItemClick toggles selection, onPrepareOptionsMenu leaves the menu empty, and the list
	 * is not requeried on resume.
	 */
	private boolean isDeleteCheckMode = false;	 
	/**
	 * Set by init when this instance was started in delete mode, so that onDestroy keeps the
	 * shared m_select_index.
	 */
	private boolean isDelete = false;	
	
	/**
	 * The RECENT_TYPE_* value used by getWhereQuery and setEmptyMessage.
	 */
	private int mCallTypeIndex = 0;
	/**
	 * Set when the delete item starts the delete-mode instance. On the next onResume in normal
	 * mode, that resume only clears the flag and skips mapping m_select_index, so mCallTypeIndex
	 * stays as it was.
	 */
	private boolean checkDelBtn = false;
	
	private final String ACTION_FMC_CANCEL_MISSEDCALL_NOTIFY = "com.britedor.nxerfmc.action.FMC_CANCEL_MISSEDCALL_NOTIFY";
	
	/**
	 * Registered in onCreate and unregistered in onDestroy. The update action reloads the list and
	 * clears the new flag on missed calls.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("intent_key_update_recent_call_list"))
            {
            	startQuery();
            	updateQuery();
            }
        }
    };
    
	
	/**
	 * Returns the flag. The adapter and onResume call this instead of reading the field.
	 */
	public boolean isDeleteCheckMode()
	{
		if ( isDeleteCheckMode )
			return true; 
		else 
			return false;
	}
	
	public void setDeleteCheckMode(boolean val)
	{
		isDeleteCheckMode = val;
	}
	
	/**
	 * Returns the display name of the first PhoneLookup match, or an empty string when there is no
	 * match, when the cursor is null, or when reading fails. bindView calls it for every row that
	 * already carries a name, so each such bind makes one provider query.
	 */
	private String getCallerName(String mNumber)
    {
        final Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(mNumber));
        Cursor phonesCursor = null;
        String sName = "";
        if (phoneUri != null)
            phonesCursor = getContentResolver().query(phoneUri, PHONES_PROJECTION, null, null, null);
        if(phonesCursor !=null) {
	        // The finally block closes the cursor even when reading the name throws.
	        try{
	            if (phonesCursor.moveToFirst()) {
	                sName = phonesCursor.getString(NAME_COLUMN_INDEX);
	            }
	        }catch (Exception e) {
				NLog.e(e);
			}finally {
				phonesCursor.close();
			}
        }
        return sName;
    }
	
	/**
	 * The two int arguments are not used. The date is formatted with the localized year pattern
	 * from resources, and getHeaderTextFromDate compares two of these strings to decide whether a
	 * date header is needed.
	 */
	private String formatData(Date _data,int nidate,int cidate)
	{	
		SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.recent_header_text_format_for_year));	
		return dateFormat.format(_data);		
	}

	/**
	 * Runs queries and updates on AsyncQueryHandler's worker thread and delivers completions on
	 * the thread that created it. That is the main thread here, because onCreate builds it.
	 */
	private final class QueryHandler extends AsyncQueryHandler
	{
		public QueryHandler(Context context) 
		{
			super(context.getContentResolver());
		}
		
		/**
		 * Replaces the default worker with one that catches some database errors.
		 */
		@Override
		protected Handler createHandler(Looper looper)
        {
            return new CatchingWorkerHandler(looper);
        }
        
		protected class CatchingWorkerHandler extends AsyncQueryHandler.WorkerHandler 
		{
			public CatchingWorkerHandler(Looper looper)
	        {
	            super(looper);
	        }
			
			/**
			 * Disk I/O, disk-full and corrupt-database exceptions thrown while the worker handles
			 * a message are logged and dropped, so the worker thread keeps running. Any other
			 * exception still propagates.
			 */
			@Override
			public void handleMessage(Message msg)
	        {
	            try
	            {
	                super.handleMessage(msg);
	            }
	            catch(SQLiteDiskIOException e) 
	            {
	                NLog.d("Exception on background worker thread" + e);
	            }
	            catch(SQLiteFullException e) 
	            {
	                NLog.d("Exception on background worker thread" + e);
	            }
	            catch(SQLiteDatabaseCorruptException e) 
	            {
	                NLog.d("Exception on background worker thread" + e);
	            }
	        }
		}
		
		/**
		 * Only startQuery's QUERY_TOKEN results arrive here, because the update completion is not
		 * overridden. Loading is switched off before the cursor is swapped so that isEmpty can
		 * report a truly empty list. changeCursor closes the adapter's previous cursor. The
		 * provider cursor is closed here because getCalllogCursor has copied its rows. If init has
		 * not created the adapter yet, the result is dropped.
		 */
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor)
		{ 
			NLog.d("onQueryComplete");
			try
	        {
	        	if(mAdapter != null)
				{
	        		mAdapter.setLoading( false );
	        		mAdapter.changeCursor( getCalllogCursor(cursor) );
				}
	        	cursor.close();
	        }
	        catch(Exception e) {
	        	NLog.e(e);
			}
		}
	}
	
	
	// Groups the log by number and day: one row per group, the group's ids are kept in mCountInfo.
	public MatrixCursor getCalllogCursor(Cursor c)
	{
		// numberList records the number+day keys that already have an output row. The input
		// arrives ordered by date descending, so the first row seen for a key is that group's
		// newest call, and it is the one kept. For example, rows A 10:00, A 09:00 and B 08:00 on
		// the same day give two output rows: A 10:00 with count 2 and B 08:00 with count 1.
		ArrayList<String> numberList = new ArrayList<String>();
		MatrixCursor result = new MatrixCursor(CALL_LOG_PROJECTION); 
		
		if (c != null && c.moveToFirst())
		{
			// The group map is rebuilt from zero for each non-empty result, so counts never add up
			// across queries.
			mAdapter.mCountInfo.clear(); 
			do
			{
				// Every projected column is copied in projection order, so the MatrixCursor row
				// matches the source row index for index.
				Object [] column = new Object []{
						c.getInt(ID_COLUMN_INDEX),
						c.getInt(OEMID_COLUMN_INDEX),
						c.getString(NUMBER_COLUMN_INDEX),
						c.getLong(DATE_COLUMN_INDEX), 
						c.getLong(DURATION_COLUMN_INDEX), 
						c.getInt(CALL_TYPE_COLUMN_INDEX), 
						c.getString(CALLER_NAME_COLUMN_INDEX),
						c.getInt(CALLER_NUMBERTYPE_COLUMN_INDEX),
						c.getString(CALLER_NUMBERLABEL_COLUMN_INDEX),
						c.getInt(FMCCALLTYPE_COLUMN_INDEX),
						c.getInt(LOGTYPE_COLUMN_INDEX),
						c.getString(CHAT_COLUMN_INDEX)
				};
				
				long date  =c.getLong(DATE_COLUMN_INDEX);
				// The key is the raw number followed by the call's local yyMMdd day. Calls to the
				// same number on different days therefore form separate groups. bindView and
				// SelectDelete rebuild the same key, and must use the same pattern.
				SimpleDateFormat df = new SimpleDateFormat("yyMMdd");	
				String logtime = df.format(new Date(date));				
				String key = c.getString(NUMBER_COLUMN_INDEX)+logtime;					
				GroupingNumberInfo gNumInfo = mAdapter.mCountInfo.get(key);
				// A new group starts three OR-able SQL fragments. _ids matches the app row _id.
				// Oem_ids matches the device log _id through this row's oemid. Oemids matches the
				// app log's oemid column. For example, grouped rows with oemid 40 and 41 end as
				// Oemids "(oemid='40') or (oemid='41')" and count 2.
				if ( gNumInfo == null )
				{	
					gNumInfo =new GroupingNumberInfo();
					gNumInfo._ids ="(_id='" +c.getInt(ID_COLUMN_INDEX) +"')";
					gNumInfo.Oem_ids ="(_id='" +c.getInt(OEMID_COLUMN_INDEX) +"')";
					gNumInfo.Oemids ="(oemid='" +c.getInt(OEMID_COLUMN_INDEX) +"')";
					gNumInfo.count = 1;
					gNumInfo.number = c.getString(NUMBER_COLUMN_INDEX);
				}else
				{							
					// Each further row of the group appends " or (...)" to all three fragments and
					// raises the count by one.
					String tid= gNumInfo._ids;
					String toem_id = gNumInfo.Oem_ids; 
					String toemid = gNumInfo.Oemids; 
					int tcount = gNumInfo.count;
					gNumInfo._ids=tid+" or (_id='" +c.getInt(ID_COLUMN_INDEX)+"')" ;  
					gNumInfo.Oem_ids=toem_id+" or (_id='" +c.getInt(OEMID_COLUMN_INDEX)+"')" ;
					gNumInfo.Oemids=toemid+" or (oemid='" +c.getInt(OEMID_COLUMN_INDEX)+"')" ;
					gNumInfo.count = tcount+1;											
				}
				// Only the first, newest row of each key reaches the result. Later rows only add
				// to the group info.
				if ( !numberList.contains(key) )
				{
					numberList.add(key);
					result.addRow(column); 
				}
				// The entry is written back on every row, which covers the newly created case.
				mAdapter.mCountInfo.put(key,gNumInfo);
			}
			while(c.moveToNext());
		}
		return result;
	}
	
	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		
		NLog.d("onCreate");
		NLog.d("==== onCreate() ====");
		
		// requestWindowFeature must run before any setContentView. Here setContentView happens
		// later, in init.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Digits typed on this screen start the dialer with those digits.
		setDefaultKeyMode(DEFAULT_KEYS_DIALER);
		getListView().setDividerHeight(0);
		
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// If the telephony service reports no voicemail number, the fixed fallback below is used,
		// so the voicemail label still has a value to compare against.
		mVoiceMailNumber = tm.getVoiceMailNumber();
		if (mVoiceMailNumber == null)
			mVoiceMailNumber = "*86";
		
		mQueryHandler = new QueryHandler(this);
	    // If ContactsMain reports that the app database has not been updated, a call-log sync is
	    // requested from the app handler.
	    if(!ContactsMain.isFMCDBUpdate())
	    	ContactsMain.getApp().getAppHandler().sendEmptyMessage(CALLLOG_SYNC_START);
	    
	    // Delays init to the first onResume, where it runs with the launching intent's action.
	    IS_FIRST = true;
	    registerReceiver(mReceiver, new IntentFilter("intent_key_update_recent_call_list"));
	}
	
	/**
	 * Sets the layout, decides the mode from the action, and then creates the adapter and starts
	 * the first query. The mode is set before the adapter exists, so the very first bindView
	 * already uses the right checkbox and call-button visibility.
	 */
	public void init(String action)
	{
		setContentView(R.layout.recent_calls_activity);
		ListView mList = getListView();
		// The header is inflated against the list but not attached, so it gets list layout params.
		// It is attached only by addHeaderView in delete mode.
		listHeadSelectAll = getLayoutInflater().inflate(R.layout.recent_calls_list_item_selectall, mList, false);
		mAll = (CheckBox)listHeadSelectAll.findViewById(R.id.checkall);
		
		if ("com.britedor.nxerfmc.recent.action.RECENT_DELETE".equals(action)) 
		{
			setDeleteCheckMode(true);
			setTitlebar();
			updateTitle();
			// The header shifts adapter positions by one. onListItemClick treats position 0 as
			// select-all and reads rows through getItemAtPosition, which accounts for the header.
			mList.addHeaderView(listHeadSelectAll);
			// In delete mode long press does nothing, so a long press cannot open the per-row menu
			// while rows are being checked.
			unregisterForContextMenu(mList);
			isDelete= true;
		}
		else 
		{			
			// Removing a header that was never added does nothing here. Normal mode keeps row
			// positions equal to cursor positions, which the context menu's cursor.moveToPosition
			// calls rely on.
			mList.removeHeaderView(listHeadSelectAll);
			registerForContextMenu(mList);		
		}
		
		mAdapter = new RecentCallsAdapter(R.layout.recent_calls_list_item);		
		setListAdapter(mAdapter);
		
		// The list query runs first and the missed-call flag update is queued after it. Both run
		// through the same QueryHandler.
		startQuery();
		updateQuery();
	}	
	
	/**
	 * False until onCreate sets it, and false again once init has run.
	 */
	private boolean IS_FIRST = false;
	
	/**
	 * Fills the two-button title bar for delete mode: the title, the cancel button (button 1) and
	 * the done button (button 2), and shows the divider between the buttons.
	 */
	private void updateTitle()
	{
		TextView mTitleText = (TextView) this.findViewById(R.id.fmcTitleText);
		TextView mButton1Text = (TextView) this.findViewById(R.id.fmcTitleTextButton1Text);
		TextView mButton2Text = (TextView) this.findViewById(R.id.fmcTitleTextButton2Text);
		mTitleText.setText(R.string.delete);
		mButton1Text.setText(R.string.cancel);
		mButton2Text.setText(R.string.menu_done);

		findViewById(R.id.button_divider).setVisibility(View.VISIBLE);	
	}	

	void setTitlebar()
	{
		this.showHideFMCTwoButtonTitleBar(true);
	}

	/**
	 * Shows or hides the whole title bar container.
	 */
	void showHideFMCTwoButtonTitleBar(boolean show)
    {
        if (show)
        {
            findViewById(R.id.fmc_title).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.fmc_title).setVisibility(View.GONE);
        }
    }
	
	/**
	 * Handles clicks from the title bar buttons. Back and cancel clear every check and close this
	 * delete-mode instance. Done opens a confirmation whose text depends on the selection:
	 * delete-all when the header box is checked, a count from mCurSelectCount when it is above 0,
	 * or a nothing-selected text otherwise. OK always runs SelectDelete, which deletes nothing
	 * when no entry is checked and only clears the checks.
	 */
	public void onTitleButtonClicked(View view) 
	{
		switch (view.getId())
		{
			case R.id.fmcTitleBackbutton:
			case R.id.fmcTitleTextButton1:
				multiSelectDeleteComplete(RECENT_CANCEL_DELETE);
				finish();		
				break;
			case R.id.fmcTitleTextButton2:
				String title = getString(R.string.deleteConfirmation_title);
				String msg = "";
				if (mAll.isChecked())
					msg = getString(R.string.recent_calllog_delete_all);
				else if (!mAll.isChecked() && mAdapter.mCurSelectCount > 0)
					msg = getString(R.string.recent_calllog_delete_count, mAdapter.mCurSelectCount);
				else
					msg = getString(R.string.recent_calllog_delete_not);
				NDialog popup = new NDialog(RecentCallsListActivity.this, 1,
				        title, msg);
				popup.setButton(0, R.string.fmc_string_popup_btn_ok,
				        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                multiSelectDeleteComplete(RECENT_COMPLETE_DELETE);
                                finish();
                            }
                        });
                popup.setButton(1, R.string.fmc_string_popup_btn_cancel,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                popup.show();
                break;
		}
	}

	/**
	 * Runs these steps in order: drop a stale transfer popup, clear the name cache, map the shared
	 * m_select_index to a call type (0 all, 1 missed, 2 received, 3 sent, 4 rejected, the same
	 * order as the type chooser), run init once, then refresh the list.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		NLog.d("=== onResume");

		// The popup is dismissed only if the transfer ended while this screen was in the
		// background. A popup for a transfer that is still active stays open.
		if(mTransferDialog != null && !CallBlindTransferManager.getSingleton().isBlindTransferOn())
		{
			mTransferDialog.dismiss();
			mTransferDialog = null;
		}
		
		if ( mContactNameInfo != null ) {
			mContactNameInfo.clear();
		}
		
		// m_select_index is the position in the call type list, not a call type
		if(checkDelBtn && !isDeleteCheckMode)
            checkDelBtn = checkDelBtn?false:true;
        else if(m_select_index == 0)
            mCallTypeIndex = 0;
        else if(m_select_index == 1)
            mCallTypeIndex = 3;
        else if(m_select_index == 2)
            mCallTypeIndex = 1;
        else if(m_select_index == 3)
            mCallTypeIndex = 2;
        else if(m_select_index == 4)
            mCallTypeIndex = 4;

		// init needs the intent's action, and runs only on the first resume after onCreate.
		if (IS_FIRST)
		{
			init(getIntent().getAction());
			IS_FIRST = false;
		}
		
		getListView().setDividerHeight(0);
		
		// Empties the adapter's contact lookup cache so that contact data is read again after the
		// screen returns.
		if(mAdapter != null)
			mAdapter.clearCache();
		
		// Registers this activity with the app object while it is in the foreground. onPause sets
		// it back to null.
		ContactsMain.getApp().setCallLogActivity(this);
		
		// A progress dialog with the sync text is shown whenever the app's sync state differs from
		// CALLLOG_SYNC_START.
		if(ContactsMain.getApp().getSyncState() != CALLLOG_SYNC_START)
        {
            showProgressDialog(CALLLOG_SYNC_START);
        }
		
		// In delete mode the list is not queried again, so the rows and their checkbox state stay
		// as they were. The missed-call update always runs.
		if(!isDeleteCheckMode())
			startQuery();
		updateQuery();
		setEmptyMessage();
		
		// Clearing the listener lets the next bindView register a new pre-draw listener. mAdapter
		// is used without a null check because init has run by this point.
		mAdapter.mPreDrawListener = null;
	}

	/**
	 * Unregisters the activity from the app, closes the progress dialog under the same sync-state
	 * test that onResume uses to open it, and stops the caller-id thread.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		ContactsMain.getApp().setCallLogActivity(null);
		
        if(ContactsMain.getApp().getSyncState() != CALLLOG_SYNC_START)
            dismissProgressDialog();
        
        mAdapter.stopRequestProcessing();
	}
	
	/**
	 * Closes the adapter's cursor once the activity is gone. A delete-mode instance leaves the
	 * shared filter index alone so the normal list keeps its filter. A normal instance resets it
	 * to all.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		mAdapter.stopRequestProcessing();
		unregisterReceiver(mReceiver);
		
		Cursor cursor = mAdapter.getCursor();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		if ( isDelete )
			isDelete = false;
		else
			m_select_index = RECENT_TYPE_ALL;
	}
	
	/**
	 * In delete mode, back works like cancel: it unchecks all rows and finishes. Otherwise the
	 * press is handed to the running DialtactsActivity instance.
	 */
	@Override
	public void onBackPressed() {
		if(isDeleteCheckMode())	{
			multiSelectDeleteComplete(RECENT_CANCEL_DELETE);
			finish(); 
		}else{
				DialtactsActivity.getInstance().onBackPressed();
		}
	}
	
	/**
	 * While a blind transfer is on, no menu is built and the pressed row's name and number open
	 * the transfer popup instead. Otherwise an NDialog list is built from the texts shown on the
	 * row.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
	    if (CallBlindTransferManager.getSingleton().isBlindTransferOn())
	    {
    	    if(menuInfo instanceof AdapterView.AdapterContextMenuInfo)
    	    {
    	    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    	    	
    	        String name = "";
                String number = "";
    	        int itemIdx = info.position;
    	        Cursor cursor = mAdapter.getCursor();
                // The name comes from the cursor row. An empty name falls back to the cached
                // contact name, then to the number itself, so the popup always has a label when
                // the row has a number.
                if(cursor!=null && cursor.moveToPosition(itemIdx))
                {
                    int idxName = cursor.getColumnIndex("name");
                    int idxNumber = cursor.getColumnIndex("number");
                    
                    name = cursor.getString(idxName);
                    number = cursor.getString(idxNumber);
                }
                if(TextUtils.isEmpty(name))
                {
                    name = mContactNameInfo.get(number);
                    if(TextUtils.isEmpty(name))
                        {
                            name = number;
                        }
                }
                
                mTransferDialog = CallBlindTransferManager.getSingleton().createBlindTransferPopup(this, name, number);
    	    }
	    }
	    else
	    {
	        // A menu info that is not an AdapterContextMenuInfo gets logged and no menu is shown.
	        AdapterView.AdapterContextMenuInfo menuInfo2 = null;
	        try
	        {
	            menuInfo2 =  (AdapterView.AdapterContextMenuInfo)menuInfo;
	        }
	        catch (ClassCastException e)
	        {
	            NLog.d("bad menuInfoIn"+e);
	            return;
	        }
	        
	        // The name and number are read from the row's TextViews, not from the cursor. They are
	        // therefore the formatted, displayed texts, and bindView empties the number line for
	        // the special numbers.
	        TextView tvName = (TextView)menuInfo2.targetView.findViewById(R.id.line1);
	        TextView tvNumber = (TextView)menuInfo2.targetView.findViewById(R.id.number_label);
	        
	        NDialog dialog = null;
	        dialog =   new NDialog(this, 10,tvName.getText().toString(),"");
	        final String dialNumber = tvNumber.getText().toString();
	        ImageView iconView = (ImageView)menuInfo2.targetView.findViewById(R.id.call_type_icon);	        
	        boolean isChatType = false;
	        // The icon's tag is the call type that bindView stored. Chat rows show chat content in
	        // the number line, so that text must not be offered for dialling.
	        if (iconView != null && iconView.getTag() != null) {
                int tagType = (Integer)iconView.getTag();
                // 11 is the chat log type
                if (11 == tagType) 
                    isChatType = true;
            }
	        // Call, keypad and contact items appear only when a number is shown and the row is not
	        // a chat. Delete is always offered.
	        if(!tvNumber.getText().toString().equals("") && !isChatType)
	        {
	            dialog.addItem(MENU_ITEM_CALL,getString(R.string.recent_calllog_context_call,tvNumber.getText().toString()));
	            dialog.addItem(MENU_ITEM_GOTO_KEYPAD,R.string.recent_calllog_context_go_to_keypad);
	            dialog.addItem(MENU_ITEM_CONTACT_VIEW,R.string.recent_calllog_context_view_contacts);
	        }
	        
	        dialog.addItem(MENU_ITEM_LOG_DELETE,R.string.recent_calllog_menu_delete);
	        
	        // The menu item ids are the MENU_ITEM_* values. The clicked view's tag is read back as
	        // the context menu info, whose position selects the cursor row.
	        dialog.setOnItemClickListener(menuInfo, new AdapterView.OnItemClickListener(){
	            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
	                        long itemid)
                    {
                        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)arg1.getTag();
                        switch ((int)itemid)
                        {
                            case MENU_ITEM_CALL:
                                if(!TextUtils.isEmpty(dialNumber))
                                {
                                    // These numbers produce a not-callable popup on the parent
                                    // activity instead of a call.
                                    if(dialNumber.equals("-1")|| dialNumber.equals("-2")
                                            || dialNumber.equals("-3")){
                                        getParent().showDialog(CALLLOG_POPUP_CANTOT_CALL);
                                        return;
                                    } else if(dialNumber.equals(VCC_3G_AUTO_CHANGE_NUMBER)) {
                                        getParent().showDialog(CALLLOG_POPUP_3G_CANTOT_CALL);
                                        return;
                                    }
                                        
                                    // Strips the international prefix through FMCUtility, then
                                    // starts the app's privileged call action through
                                    // ContactsMain.
                                    Uri telUri = Uri.fromParts("tel", FMCUtility.formatRemoveInternationalNumber(dialNumber), null);
                                    final Intent intent = new Intent("com.britedor.nxerfmc.intent.action.FMC_CALL_PRIVILEGED", telUri);
                                    ContactsMain.StartFMCPrevCallActivity(getBaseContext(), intent);
                                }
                                break;
                            case MENU_ITEM_GOTO_KEYPAD:
                                {
                                    // Moves the adapter cursor to the pressed row and stores that
                                    // row's raw number for the keypad ("-1" is stored as empty),
                                    // then opens the dialer screen that reads it.
                                    Cursor cur = mAdapter.getCursor();
                                    if(cur!=null){
                                        cur.moveToPosition(menuInfo.position);
                                        String number = cur.getString(NUMBER_COLUMN_INDEX);
                                        if (number.equals("-1"))
                                            number = "";
                                        ExPreference.getInstance().setKeypadNumber(RecentCallsListActivity.this, number);
                                        DialtactsActivity.startDialtactsActivity(RecentCallsListActivity.this,null);
                                    }
                                }
                                break;
                            case MENU_ITEM_CONTACT_VIEW:
                                {
                                    Cursor viewCursor = mAdapter.getCursor();
                                    if( viewCursor != null )
                                    {
                                    	viewCursor.moveToPosition(menuInfo.position);
                                        String number = viewCursor.getString(NUMBER_COLUMN_INDEX);
                                        // Dashes and spaces are removed before searching the
                                        // directory. More than 8 characters is searched as cell or
                                        // phone number, otherwise as an extension. For example,
                                        // "010-1234-5678" becomes "01012345678", which has 11
                                        // characters and is matched against cell and phonenumber,
                                        // while "1234" is matched against ext.
                                        number = number.replace("-", "");
                                        number = number.replace(" ", "");
                                        String set_a;
                                        String[] set_args;
                                        if(number.length() > 8)
                                        {
                                        	set_a = "cell=? or phonenumber=?";
                                        	set_args = new String[] {number, number};
                                        }
                                        else
                                        {
                                        	set_a = "ext=?";
                                        	set_args = new String[] {number};
                                        }
                                        Cursor cursorORG = getContentResolver().query(ORGNetDBAdapter.ORGNET_SEARCH_URI, ORGNetDBAdapter.SEARCH_COLUMN, set_a, set_args, null);
                                        // The first directory match opens the directory contact
                                        // view with its _id. With no match, a PhoneLookup on the
                                        // device contacts is tried next, and the not-found popup
                                        // is shown when that also fails.
                                        if (cursorORG.moveToFirst())
                                        {
                                            int id = cursorORG.getInt(0);	                   
                                            Intent intent = new Intent("com.britedor.nxerfmc.android.intent.action.CONTACT_VIEW");	                    
                                            intent.putExtra("_id", id);
                                            startActivity(intent);
                                            cursorORG.close();
                                        }else
                                        {
                                        	cursorORG.close();
                                        	
                                        	Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                                        	Cursor lookupCursor = getContentResolver().query(lookupUri, new String[] {"_id", "lookup"}, null, null, null);
                                        	if (lookupCursor != null && lookupCursor.moveToFirst())
                                        	{
                                        		long contactId = lookupCursor.getLong(0);
                                        		String lookupKey = lookupCursor.getString(1);
                                        		Uri uri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
                                        		Intent intent = new Intent("com.britedor.nxerfmc.android.intent.action.VIEW", uri);
                                        		startActivity(intent);
                                        	}
                                        	else
                                        	{
                                        		createNotFoundPopup();
                                        	}
                                        	if (lookupCursor != null)
                                        		lookupCursor.close();
                                        }
                                    }
                                    
                                }
                                break;
                            case MENU_ITEM_LOG_DELETE:
                                {
                                    Cursor cursor = mAdapter.getCursor();
                                    if( cursor != null )
                                    {
                                        cursor.moveToPosition(menuInfo.position);
                                        int id = cursor.getInt(0);
                                        String number = cursor.getString(NUMBER_COLUMN_INDEX);
                                        
                                        NLog.d("[c] onContextItemSelected() delete id: " + id + " / number : " + number);
                                        
                                        // Every row with this number is removed from the app log
                                        // and from the device log, not only the calls in the
                                        // pressed day group. The list is then queried again.
                                        getContentResolver().delete(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, "number=?", new String [] {String.valueOf(number)});
                                        Uri uri = null;
                                        // The device log URI depends on the model checks in
                                        // FMCUtility. The same three-way choice appears in every
                                        // delete path in this class.
                                        if(FMCUtility.isSupportModelforLG()){
                                            uri = CallLogProvider.LG_OEM_CONNTENT_URI;
                                        }else if(FMCUtility.isSupportModelforPantech()){
                                            uri = CallLogProvider.PANTECT_OEM_CONNTENT_URI;
                                        }else{
                                            uri = CallLogProvider.OEM_CONTENT_DEL_URI;
                                        }
                                        getContentResolver().delete(uri, "number=?", new String [] {String.valueOf(number)});
                                        
                                        mAdapter.notifyDataSetChanged();
                                        startQuery();
                                        		
                                        // This lookup only logs when the number has no directory
                                        // user id. It does not change what was deleted.
                                        if(FMCApplication.getInstance().getOrgUserID(number).isEmpty()){
                                            NLog.d("number is empty.");
                                        }	
                                    }
                                }
                                break;
                            case MENU_ITME_FMC_CALL_PREV:
                                {
                                    Intent intent = new Intent();
                                    ContactsMain.StartFMCPrevCallActivity(RecentCallsListActivity.this, intent);
                                }
                                break;
                        }	                			
	                }
	            });
	        dialog.show();
	    }
	}
	
	/**
	 * Both choices leave delete mode. Cancel only unchecks the rows. Complete runs SelectDelete,
	 * which also unchecks the rows when it finishes.
	 */
	private void multiSelectDeleteComplete(int index)
	{		
		if (index == RECENT_CANCEL_DELETE)
		{
			setDeleteCheckMode(false);
			multiSelectComplete();				
		}
		else
		{
			setDeleteCheckMode(false);					
			SelectDelete();
		}
	}
	
	private ProgressDialog mProgress = null;
	/**
	 * Any earlier dialog is dismissed first, so a new non-cancelable, indeterminate dialog is
	 * built here with white message text. The text is chosen by code: the sync title or the delete
	 * title.
	 */
	public void showProgressDialog(int msg) 
    {
        dismissProgressDialog();
        String mProgressText = null;
        switch(msg){
            case CALLLOG_SYNC_START:
                mProgressText = getString(R.string.fmc_contacts_sync_title);
                break;
            case CALLLOG_DELETE_START:
                mProgressText = getString(R.string.fmc_contacts_delete_title);
                break;
        }
        if(mProgress == null && mProgressText != null){
            mProgress = new ProgressDialog(this);
            mProgress.setMessage(Html.fromHtml("<font color=#ffffff>" + mProgressText + "</font>"));
            mProgress.setIndeterminate(true);
            mProgress.setCancelable(false);
        }
        else if(mProgress != null && mProgressText != null)
        {
            mProgress.setMessage(Html.fromHtml("<font color=#ffffff>" + mProgressText + "</font>"));
        }
        
        mProgress.show(); 
    }

    /**
     * Also clears ContactsMain.mCallsDeleteState, which DeleteCallThread sets. The flag is cleared
     * only when a dialog was showing.
     */
    public void dismissProgressDialog()
    {
        if(mProgress != null){
            mProgress.dismiss();
            mProgress = null;
            
            ContactsMain.mCallsDeleteState = false;
            
        }
    }
    
    /**
     * Builds the three popups requested by id. Each NDialog is shown at once and its inner Dialog
     * is returned to the framework.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
    	Dialog dlg = null;
        
        switch(id)
        {
            case CALLLOG_POPUP_DELETE_ALL:
            {
                String title = getString(R.string.fmc_call_log_multi_select_delete_popup_title);
                String msg = getString(R.string.fmc_call_log_multi_select_delete_popup_delete_all_text);
                NDialog popup = new NDialog(RecentCallsListActivity.this, 1,
                        title, msg);
                popup.setButton(0, R.string.fmc_string_popup_btn_ok,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Delete-all empties both the app log and the device log, with no
                                // selection, and then queries the list again.
                                getContentResolver().delete(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, null, null);
                                Uri uri = null;
                                if(FMCUtility.isSupportModelforLG()){
                                    uri = CallLogProvider.LG_OEM_CONNTENT_URI;
                                }else if(FMCUtility.isSupportModelforPantech()){
                                    uri = CallLogProvider.PANTECT_OEM_CONNTENT_URI;
                                }else{
                                    uri = CallLogProvider.OEM_CONTENT_DEL_URI;
                                }
                                getContentResolver().delete(uri, null, null);
                                startQuery();
                            }
                        });
                popup.setButton(1, R.string.fmc_string_popup_btn_cancel,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissDialog(CALLLOG_POPUP_DELETE_ALL);
                            }
                        });
                popup.show();
                dlg = popup.getDialog();
            }
            break;
    
            case CALLLOG_POPUP_CANTOT_CALL:
            {
                String tTitle = getString(R.string.fmc_popup_msg_title);
                String tMessage = getString(R.string.fmc_call_log_not_call_number_info);
                
                NDialog dialog = new NDialog(RecentCallsListActivity.this, 1, tTitle, tMessage);
                dialog.setButton(0, R.string.fmc_string_popup_btn_ok,new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        dismissDialog(CALLLOG_POPUP_CANTOT_CALL);
                        
                    }
                });
                dialog.show();
                dlg = dialog.getDialog();
            }
            break;
            case CALLLOG_POPUP_3G_CANTOT_CALL:
            {
                String tTitle = getString(R.string.fmc_popup_msg_title);
                String tMessage = getString(R.string.vcc_3g_auto_change_not_call_number_info);
                
                NDialog dialog = new NDialog(RecentCallsListActivity.this, 1, tTitle, tMessage);
                dialog.setButton(0, R.string.fmc_string_popup_btn_ok,new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        dismissDialog(CALLLOG_POPUP_3G_CANTOT_CALL);
                        
                    }
                });
                dialog.show();
                dlg = dialog.getDialog();
            }
        }
        
        return dlg;
	}
   	
	@Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
	    super.onWindowFocusChanged(hasFocus);
        if(hasFocus)
        {
            // Each time the screen gains focus, the missed-call notification cancel is broadcast,
            // addressed explicitly to OperationReceiver.
            Intent intent = new Intent(ACTION_FMC_CANCEL_MISSEDCALL_NOTIFY);
            intent.setClassName("com.britedor.nxerfmc", "com.britedor.nxerfmc.ui.OperationReceiver");
            sendBroadcast(intent);
        }
    }

    /**
     * Posts to a Handler on the calling thread's looper. The posted work asks QueryHandler to set
     * new to 0 on missed calls (type 3) still marked new=1. No completion callback handles the
     * result.
     */
    private void updateQuery()
	{
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				StringBuilder where = new StringBuilder("");
				where.append("type=3");
				where.append(" AND new=1");
				
				ContentValues values = new ContentValues(1);
				values.put("new", "0");
				
				mQueryHandler.startUpdate(
						UPDATE_TOKEN,
						null,
						CallLogProvider.FMCOEMCallLogs.CONTENT_URI,
						values,
						where.toString(),
						null
						);
			}
		};
		handler.sendEmptyMessage(0);
	}

	/**
	 * Posts the query instead of running it directly. Loading is set so the empty text stays
	 * hidden until results arrive. A pending QUERY_TOKEN operation is cancelled so that a burst of
	 * calls ends in one delivered result. The date-descending order is required by
	 * getCalllogCursor's grouping and by the day headers.
	 */
	private void startQuery()
	{
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mAdapter.setLoading(true);
				String where = getWhereQuery(mCallTypeIndex);
				mQueryHandler.cancelOperation(QUERY_TOKEN);
				mQueryHandler.startQuery(
						QUERY_TOKEN,
						null,
						CallLogProvider.FMCOEMCallLogs.CONTENT_URI,
						CALL_LOG_PROJECTION,
						where,
						null,
						"date DESC"
						);
			}
		};
		handler.sendEmptyMessage(0);
	}

	/**
	 * Turns a RECENT_TYPE_* value into an OR list of type values. For example,
	 * RECENT_TYPE_RECEIVED gives "type='1'". Any value outside the five constants gives an empty
	 * string.
	 */
	public String getWhereQuery(int CallLogType)
	{
		String where = "";
		
		if (RECENT_TYPE_RECEIVED == CallLogType)
			where += "type='1'";
		else if(RECENT_TYPE_SENDED == CallLogType)
			where += "type='2'";
		else if(RECENT_TYPE_MISSED == CallLogType)
			where += "type='3'";
		else if(RECENT_TYPE_ALL == CallLogType){
			where += "type='1' or type='2' or type='3' or type='4'";
			
			// The "all" filter also includes type 10 when FMCUtility's first model check holds,
			// and type 5 on the device models listed below.
			if(FMCUtility.isSupportModelforLG())
				where += "or type='10'";
			
			if(Build.MODEL.equals("SHV-E250S") || Build.MODEL.equals("SHV-E250K") || Build.MODEL.equals("SHV-E250L") || Build.MODEL.equals("SHV-E210S") 
					|| Build.MODEL.equals("SHV-E210K") || Build.MODEL.equals("SHV-E210L") || Build.MODEL.equals("SHV-E300S")
					|| Build.MODEL.equals("SHV-E300K") || Build.MODEL.equals("SHV-E300L") || Build.MODEL.equals("SHV-E330S")
					|| Build.MODEL.equals("SHV-E330K") || Build.MODEL.equals("SHV-E330L") || Build.MODEL.startsWith("SM-G900")
					) {
				where +=" or type='5'";
			}			
		}
		else if(RECENT_TYPE_REJECTED == CallLogType){
			where += "type='4'";

			// The rejected filter adds the same extra types as the "all" filter, under the same
			// model conditions.
			if(FMCUtility.isSupportModelforLG())
				where += " or type='10'";
			
			if(Build.MODEL.equals("SHV-E250S") || Build.MODEL.equals("SHV-E250K") || Build.MODEL.equals("SHV-E250L") || Build.MODEL.equals("SHV-E210S") 
					|| Build.MODEL.equals("SHV-E210K") || Build.MODEL.equals("SHV-E210L") || Build.MODEL.equals("SHV-E300S")
					|| Build.MODEL.equals("SHV-E300K") || Build.MODEL.equals("SHV-E300L") || Build.MODEL.equals("SHV-E330S")
					|| Build.MODEL.equals("SHV-E330K") || Build.MODEL.equals("SHV-E330L") || Build.MODEL.startsWith("SM-G900")
			        ) {
				where +=" or type='5'";
			}			
			
		}
		NLog.d("====  where : "+where );
		return where;
	}

	/**
	 * Returning false shows no menu during a blind transfer or when the phone is not idle. In
	 * delete mode the menu is left empty. Otherwise item 1 of the inflated menu is hidden while
	 * the adapter has no rows.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		menu.clear();
		NLog.d("onPrepareOptionsMenu : isBlindTransfer = "+CallBlindTransferManager.getSingleton().isBlindTransferOn());
		
		PhoneDefault.State state = FMCApplication.getInstance().getPhoneState();
		if(CallBlindTransferManager.getSingleton().isBlindTransferOn() || state != PhoneDefault.State.IDLE)
		{
			return false;
		}
		else
		{
			if(!isDeleteCheckMode)
			{			
				getMenuInflater().inflate(R.menu.recent_call_menu, menu);
				if(mAdapter != null && (mAdapter.getCursor() == null || mAdapter.getCursor().getCount() <=0))
					menu.getItem(1).setVisible(false);		
				else if(mAdapter!=null && mAdapter.getCursor().getCount() >0){					
					menu.getItem(1).setVisible(true);		
				}
					
			}
			return true;
		}
	}

	/**
	 * Inflates the full menu. onPrepareOptionsMenu clears and rebuilds it before each display.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.clear();	
		getMenuInflater().inflate(R.menu.recent_call_menu, menu);
		return true;
	}
	
	/**
	 * After any item, the list is queried again and the missed-call update runs.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())	{
		case R.id.hardkey_tbphone_off:
			 FMCApplication.getInstance().appStop();
			 break;
		// The chooser's list positions map to call types in the same order that onResume uses when
		// it maps the shared m_select_index.
		case R.id.chooseCalllogType:
			{
				String title = this.getString(R.string.recent_calllog_menu_view);
				String arr[] = getResources().getStringArray(R.array.recent_calls_type_array);
				ArrayAdapter<String> aa = new ArrayAdapter<String>(RecentCallsListActivity.this, R.layout.simple_list_item_single_choice, arr);
				final NDialog dialog =   new NDialog(RecentCallsListActivity.this, 8,title,"");				
				
				dialog.setAdapter(aa, new AdapterView.OnItemClickListener(){
					public void onItemClick( AdapterView<?> parent, View view, int position, long l_position){
					
						// The position is stored in the static field so that the delete-mode
						// instance and later resumes use the same filter.
						m_select_index = position;
						switch(position){
						case 0:
							mCallTypeIndex = RECENT_TYPE_ALL;
							break;
						case 1:
							mCallTypeIndex = RECENT_TYPE_MISSED;
							break;
						case 2:
							mCallTypeIndex = RECENT_TYPE_RECEIVED;
							break;
						case 3:
							mCallTypeIndex = RECENT_TYPE_SENDED;
							break;
						case 4:
							mCallTypeIndex = RECENT_TYPE_REJECTED;
							break;
						}
						startQuery();
						updateQuery();
						setEmptyMessage();
						dialog.dismiss();
					}
				});				
				
				dialog.setButton(0, R.string.cancel, null);
				dialog.show();
				break;
			}
		// Starts a separate instance of this class in delete mode. Its mCallTypeIndex comes from
		// the shared m_select_index during its onResume. checkDelBtn makes this instance's next
		// resume keep its current filter.
		case R.id.deleteCalllog:
			{
				checkDelBtn = true;
				Intent intent = new Intent("com.britedor.nxerfmc.recent.action.RECENT_DELETE");
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
	                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	            intent.putExtra("intent_key_call_logtype_index", mCallTypeIndex);
	            intent.setClass(this, RecentCallsListActivity.class);
	            startActivity(intent);
				break;
			}
		}
		// Also runs when the type chooser has only just opened, before the user picks anything.
		startQuery();
		updateQuery();
		return true;
	}
	
	/**
	 * Consumes every item. The row actions are handled by the NDialog listener built in
	 * onCreateContextMenu.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		return true;
	}
	
	/**
	 * While a blind transfer is on, every key except back is consumed here and has no other
	 * effect. Otherwise, a call key held for at least the long-press timeout starts voice command,
	 * and search is swallowed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK || !CallBlindTransferManager.getSingleton().isBlindTransferOn())
		{
			switch (keyCode) {
				case KeyEvent.KEYCODE_CALL:
					long callPressDiff = SystemClock.uptimeMillis() - event.getDownTime();
			        if (callPressDiff >= ViewConfiguration.getLongPressTimeout()) {
			            Intent intent = new Intent(Intent.ACTION_VOICE_COMMAND);
			            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            try {
			                startActivity(intent);
			            } catch (ActivityNotFoundException e) {
			            	NLog.e(e);
			            }
			            return true;
			        }
					break;
					
				case KeyEvent.KEYCODE_SEARCH:
					NLog.d("[c] onKeyDown: " + KeyEvent.KEYCODE_SEARCH);
					return true;
					
			}
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	/**
	 * Left empty, so search requests from this screen open nothing.
	 */
	@Override
	public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData, boolean globalSearch)
	{
	}

	/**
	 * The call key dials the selected row when the phone is idle. When it is not idle, control
	 * falls through to default and the key goes to the superclass.
	 */
	@Override public boolean onKeyUp(int keyCode, KeyEvent event)	{
		boolean returnValue = true;
		switch (keyCode) {
		
			case KeyEvent.KEYCODE_CALL:
				if(ContactsMain.isFMCPhoneStateIdle()){
					callEntry(getListView().getSelectedItemPosition());
					break;
				}
			default:
					returnValue = super.onKeyUp(keyCode, event);		
		}
		return returnValue;
	}

	/**
	 * Prefers the matched number from the contact cache, and otherwise from a PhoneLookup query.
	 * The matched number replaces the log number only when it starts with "+" or is longer. For
	 * example, log "1012345678" with match "+821012345678" is replaced, while an equally long
	 * match without "+" is not.
	 */
	private String getBetterNumberFromContacts(String number)
	{
		String matchingNumber = null;
		ContactInfo ci = mAdapter.mContactInfo.get(number);
		if (ci != null && ci != ContactInfo.EMPTY)
			matchingNumber = ci.number;
		else
		{
			try
			{
				Cursor phonesCursor = getBaseContext().getContentResolver().query(
						Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, number),
						PHONES_PROJECTION, null, null, null);

				if (phonesCursor != null)
				{
					if (phonesCursor.moveToFirst())
					{
						matchingNumber = phonesCursor.getString(MATCHED_NUMBER_COLUMN_INDEX);
					}
					phonesCursor.close();
				}
			}
			catch( Exception e ) {
				NLog.e(e);
			}
		}

		if (!TextUtils.isEmpty(matchingNumber) &&
			(matchingNumber.startsWith("+") ||
				matchingNumber.length() > number.length()))
		{
			number = matchingNumber;
		}

		return number;
	}
	
	/**
	 * A negative position, which is what the list returns when nothing is selected, falls back to
	 * the first row. The special codes and the fixed number above are never dialled.
	 */
	private void callEntry( int position ) {
		Cursor cursor;
		
		if(position < 0) {
			position = 0;
		}
		
		if((cursor = mAdapter.getCursor())!=null){
			if(cursor.moveToPosition(position)){
				String number = cursor.getString(NUMBER_COLUMN_INDEX);
				if (!TextUtils.isEmpty(number) &&
					!number.equals("-1") && !number.equals("-2") &&
					!number.equals("-3") &&
					!number.equals(VCC_3G_AUTO_CHANGE_NUMBER)) {
					
					int callType = cursor.getInt(CALL_TYPE_COLUMN_INDEX);
					// incoming (1) or missed (3)
					if (!number.startsWith("+") &&
						(callType == 1 ||	callType == 3)) {
						number = getBetterNumberFromContacts(number);
					}

					// For incoming and missed calls, the contact's fuller number is dialled when
					// one is found.
					Uri telUri = Uri.fromParts("tel",
							FMCUtility.formatRemoveInternationalNumber(number), null);
					final Intent intent = new Intent(
							"com.britedor.nxerfmc.intent.action.FMC_CALL_PRIVILEGED", telUri);

					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					ContactsMain.StartFMCPrevCallActivity(RecentCallsListActivity.this, intent);
				}
			}
		}
	}
	
	/**
	 * Time of the last finger-down seen by this activity, read by onListItemClick.
	 */
	private long lastDownTime = 0;
    @Override public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastDownTime = System.currentTimeMillis();
        }
      return super.dispatchTouchEvent(ev);
    }
    
	@Override
	protected void onListItemClick(ListView parentView, View v, int position, long id)
	{
    	// A click whose last finger-down was more than 700 ms ago is ignored. This covers long
    	// presses that end as clicks, and clicks with no recent touch. For example, a down at t
    	// and a click at t+800 ms does nothing.
    	long curTime = System.currentTimeMillis();
    	if ( curTime-lastDownTime > 700)
    		 return;

		// During a blind transfer, a tap opens the transfer popup for the row instead of the
		// details screen. The name fallbacks are the same as in onCreateContextMenu.
		if (CallBlindTransferManager.getSingleton().isBlindTransferOn() && !isDeleteCheckMode) 
		{
    		Cursor cursor;
            String name = "";
            String number = "";
	        if((cursor = mAdapter.getCursor())!=null)
	        {
	            if(cursor.moveToPosition(position))
	            {
	                int idxName = cursor.getColumnIndex("name");
	                int idxNumber = cursor.getColumnIndex("number");
	                name = cursor.getString(idxName);
	                number = cursor.getString(idxNumber);
	            }
	        }
            // A row with "-1" is logged and no popup is opened.
            if(number.equals("-1"))
            {
                NLog.e("unknown error");
            }
            else
            {
                if(TextUtils.isEmpty(name))
                {
                    name = mContactNameInfo.get(number);
                    if(TextUtils.isEmpty(name))
                        {
                            name = number;
                        }
                }
                mTransferDialog = CallBlindTransferManager.getSingleton().createBlindTransferPopup(this, name, number);
            }
	    }
		else if ( isDeleteCheckMode ) {
	    	// Position 0 is the select-all header. Tapping it flips the header box and sets every
	    	// row's entry to match, creating entries for rows that have not been bound yet, and
	    	// then sets the count to 0 or to mAllCount.
	    	if ( position == 0 ) {

	            Cursor cursor = mAdapter.getCursor();
	            if (cursor == null)
	                return;
	            
                if (!cursor.moveToFirst())
                    return;
	            if (mAll.isChecked()) {
                    mAll.setChecked(false);
	                do {
	                    int Uid = cursor.getInt(ID_COLUMN_INDEX);
	                    int oemid = cursor.getInt(OEMID_COLUMN_INDEX);
	                    String number = cursor.getString(NUMBER_COLUMN_INDEX);
	                    long nDate = cursor.getLong(DATE_COLUMN_INDEX);
	                    SimpleDateFormat simpleFormat = new SimpleDateFormat("yyMMdd");
	                    String sDate = simpleFormat.format(new Date(nDate));	                    
	                    RecentCallsListItemViews    views = (RecentCallsListItemViews) v.getTag();
	                    MultiSelectInfo selinfo = mAdapter.mMultiSelectInfo.get(String.valueOf(Uid));
	                    if (selinfo == null) {
	                        selinfo = new MultiSelectInfo();
	                        selinfo.Oemid = oemid;
	                        selinfo.views = views;
	                        selinfo._id = Uid;
	                        selinfo.number = number;
	                        selinfo.date = sDate;
	                    }	                    
                        selinfo.isChecked = false;
	                    mAdapter.mMultiSelectInfo.put(String.valueOf(Uid), selinfo);	                    	                    
	                } while (cursor.moveToNext());
	                mAdapter.mCurSelectCount = 0;
	            } else {
	                mAll.setChecked(true);
	                do {
	                    int Uid = cursor.getInt(ID_COLUMN_INDEX);
	                    int oemid = cursor.getInt(OEMID_COLUMN_INDEX);
	                    String number = cursor.getString(NUMBER_COLUMN_INDEX);
	                    long nDate = cursor.getLong(DATE_COLUMN_INDEX);
	                    SimpleDateFormat simpleFormat = new SimpleDateFormat("yyMMdd");
	                    String sDate = simpleFormat.format(new Date(nDate));	                    
	                    RecentCallsListItemViews    views = (RecentCallsListItemViews) v.getTag();
	                    MultiSelectInfo selinfo = mAdapter.mMultiSelectInfo.get(String.valueOf(Uid));
	                    if (selinfo == null) {
	                        selinfo = new MultiSelectInfo();
	                        selinfo.Oemid = oemid;
	                        selinfo.views = views;
	                        selinfo._id = Uid;
	                        selinfo.number = number;
	                        selinfo.date = sDate;
	                    }
	                    	                    
                        selinfo.isChecked = true;
	                    mAdapter.mMultiSelectInfo.put(String.valueOf(Uid), selinfo);	                    
	                } while (cursor.moveToNext());
	                mAdapter.mCurSelectCount = mAdapter.mAllCount;
	            }
	        } else {
	            // getItemAtPosition subtracts the header, and the adapter moves its cursor to the
	            // tapped row. An existing entry is toggled. A new entry starts checked.
	            Cursor cursor = (Cursor) parentView.getItemAtPosition(position);
                int Uid = cursor.getInt(ID_COLUMN_INDEX);
                int oemid = cursor.getInt(OEMID_COLUMN_INDEX);
                String number = cursor.getString(NUMBER_COLUMN_INDEX);
                long nDate = cursor.getLong(DATE_COLUMN_INDEX);
                SimpleDateFormat simpleFormat = new SimpleDateFormat("yyMMdd");
                String sDate = simpleFormat.format(new Date(nDate));	                    
                RecentCallsListItemViews    views = (RecentCallsListItemViews) v.getTag();
	            MultiSelectInfo selinfo = mAdapter.mMultiSelectInfo.get(String.valueOf(Uid));
	            if (selinfo != null) {
                    
	                selinfo.isChecked = !selinfo.isChecked;	                    
                    if (selinfo.isChecked) {
                        views.deleteCheck.setChecked(true);
                        mAdapter.mCurSelectCount++;
                    } else {
                        views.deleteCheck.setChecked(false);
                        mAdapter.mCurSelectCount--;
                    }
	            } else {
                    selinfo = new MultiSelectInfo();
                    selinfo.Oemid = oemid;
                    selinfo.isChecked = true;
                    selinfo.number = number;
                    selinfo.date = sDate;
	                mAdapter.mMultiSelectInfo.put(String.valueOf(Uid), selinfo);	                    
                    views.deleteCheck.setChecked(true);
                    mAdapter.mCurSelectCount++;
	            }
	            // The header box follows the count. For example, with 3 rows and 2 checked,
	            // checking the third makes the count equal mAllCount and checks the header box.
	            if (mAdapter.mCurSelectCount == mAdapter.mAllCount) 
	                mAll.setChecked(true);
	            else 
	                mAll.setChecked(false);
	        }
					
            // Rebinds the visible rows so that every checkbox reflects the map.
            mAdapter.notifyDataSetChanged();	
		}
		else {
			// Normal tap: opens CallDetailActivity for the provider row _id, passing the displayed
			// name and number texts. An empty number line shows a toast instead.
			if (v == null || !(v.getTag() instanceof RecentCallsListItemViews)) {
		        return;
		    }

		    final RecentCallsListItemViews views = (RecentCallsListItemViews) v.getTag();
		    if(views == null) {
		    	NLog.e("check here laidjflaeisfj");
		    } else {
		        String name = null;
		        String number = null;
		        if(views.line1View != null)
		            name = views.line1View.getText().toString();
		        if(views.numberlabelView != null)
		            number = views.numberlabelView.getText().toString();
		        
		        NLog.d("onListItemClick : name = " + name + ", number = " + number);
		        if(NStringUtility.isEmpty(number)){
		        	Toast.makeText(this, R.string.no_number_information, Toast.LENGTH_SHORT).show();
		        } else {
		            Uri m = Uri.withAppendedPath(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, "_id/" + id);
		        	
		        	if(m != null)
		        	{
		        		Intent intent = new Intent(this, CallDetailActivity.class);
		        		intent.setData(m);
		        		intent.putExtra("call_log_name", name);
		        		intent.putExtra("number_label", number);
		        		startActivity(intent);
		        	}
		        }
		    }
		}
	}

	/**
	 * Collects the checked entries and queries the app log for rows with their oemids, joined as
	 * "oemid=40 or oemid=41". It returns the formatted numbers joined by commas, or an empty
	 * string when nothing is checked. The debug logging reads items.views, which bindView fills.
	 */
	public String getSelectList()
	{
		String where = "";
		String selectList = "";
		if (mCommandItems == null)
            mCommandItems = new ArrayList<MultiSelectInfo>();
        mCommandItems.clear();
        
        Iterator<Map.Entry<String, MultiSelectInfo>> iterator = mAdapter.mMultiSelectInfo.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, MultiSelectInfo> entry = iterator.next();
            MultiSelectInfo items = entry.getValue();
            NLog.d("getSelectList() number : " + items.views.numberlabelView.getText().toString());
            if (items.isChecked) {
                NLog.d("getSelectList() [true]number : " + items.views.numberlabelView.getText().toString());
                mCommandItems.add(items);
            }
        }
        if (mCommandItems.size() > 0) {
            for (int i = 0; i < mCommandItems.size(); i++) {
                if (i != 0) 
                    where+=" or ";
                MultiSelectInfo iTems = mCommandItems.get(i);
                where+= String.format("oemid=%d", iTems.Oemid);
            }
            
            String[] projection = new String[] {"number"};
            Cursor listCursor = getContentResolver().query(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, projection, where, null, null);
            if(listCursor != null){
                listCursor.moveToFirst();
                
                do{
                    if(listCursor.getPosition() != 0)
                        selectList+=",";
                    selectList +=FMCUtility.formatPhoneNumber(listCursor.getString(0));
                    
                }while(listCursor.moveToNext());
                listCursor.close();
            }
        }
        NLog.d("getSelectList() selectList : " + selectList);
		return selectList;
	}
	
	/**
	 * Builds OR selections from the checked entries. For each one, the group fragments are taken
	 * from mCountInfo under number+date, so checking one grouped row deletes every call of that
	 * number on that day.
	 */
	public void SelectDelete()
	{
		String where = "";
		String where_fmc = "";
		String where_oem = "";
		boolean first = true;
		if (mCommandItems == null)
            mCommandItems = new ArrayList<MultiSelectInfo>();
        mCommandItems.clear();
        
        Iterator<Map.Entry<String, MultiSelectInfo>> iterator = mAdapter.mMultiSelectInfo.entrySet().iterator();
        while (iterator.hasNext()) {
            
            Map.Entry<String, MultiSelectInfo> entry = iterator.next();
            MultiSelectInfo items = entry.getValue();
            if (items.isChecked) {
                mCommandItems.add(items);
                if(first) {
                    first = false;
                }else{
                    where+=" or ";
                    where_fmc+=" or ";
                    where_oem+=" or ";
                }
                where += "(number='"+items.number.replaceAll("-", "" )+"')";
            	
            	GroupingNumberInfo info = mAdapter.mCountInfo.get(items.number+items.date);					
				if ( info != null ) {
					where_fmc += info.Oem_ids;
					where_oem += info.Oemids;
				}
            }
        }
        if (mCommandItems.size() > 0) {
        	
        	for (int i = 0; i < mCommandItems.size(); i++) {
		        MultiSelectInfo iTems = mCommandItems.get(i);
		        // Entries with oemid -1 get their oemid read again from the app log by _id.
		        if ( iTems.Oemid == -1 ) {
		        	Cursor cursor = getContentResolver().query(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, CALL_LOG_PROJECTION, "_id="+iTems._id, null, null);
		        	try {
		                if( cursor.moveToFirst() ) {
		                	iTems.Oemid = cursor.getInt(OEMID_COLUMN_INDEX);
		                }
		        	} catch ( Exception e ) {
						NLog.e( e );
		        		NLog.d("iTems.Oemid getCursor FALSE!");
		        	} finally {
		        		cursor.close();
		        	}
				}
			}
        	// where_oem matches the app log's oemid column, and where_fmc matches device log _id
        	// values. The checks are cleared at the end whether or not anything was checked.
        	getContentResolver().delete(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, where_oem, null);
            
        	for (int i = 0; i < mCommandItems.size(); i++) {
        		MultiSelectInfo info = mCommandItems.get(i);
        		
			}
            Uri uri = null;
            if(FMCUtility.isSupportModelforLG()){
                uri = CallLogProvider.LG_OEM_CONNTENT_URI;
            }else if(FMCUtility.isSupportModelforPantech()){
                uri = CallLogProvider.PANTECT_OEM_CONNTENT_URI;
            }else{
                uri = CallLogProvider.OEM_CONTENT_DEL_URI;
            }
            getContentResolver().delete(uri, where_fmc, null);
      	
        }
        
        multiSelectComplete();
	}

	/**
	 * Unchecks every entry and the row checkbox currently attached to it, then unchecks the header
	 * box.
	 */
	public void multiSelectComplete()
	{
		if(mAdapter != null)
		{
			Iterator<Map.Entry<String, MultiSelectInfo>> iterator = mAdapter.mMultiSelectInfo.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, MultiSelectInfo> entry = iterator.next();
				MultiSelectInfo items = entry.getValue();
	            items.isChecked = false;
	            if (items.views != null)
	                items.views.deleteCheck.setChecked(false);
			}
			
			mAll.setChecked(false);
		}

	}
	
	/**
	 * Removes one call from both logs through the shared oemid. For example, oemid 40 deletes app
	 * rows matching "oemid=40" and the device row matching "_id=40".
	 */
	public void callLogDelete(int oemid)
	{
        String fmc_where = String.format("oemid=%d", oemid);
        if(fmc_where != null)
            getContentResolver().delete(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, fmc_where, null);
        
        String oem_where = String.format("_id=%d", oemid);
        Uri uri = null;
        if(FMCUtility.isSupportModelforLG()){
            uri = CallLogProvider.LG_OEM_CONNTENT_URI;
        }else if(FMCUtility.isSupportModelforPantech()){
            uri = CallLogProvider.PANTECT_OEM_CONNTENT_URI;
        }else{
            uri = CallLogProvider.OEM_CONTENT_DEL_URI;
        }
        getContentResolver().delete(uri, oem_where, null);
	}
	
	/**
	 * Picks the empty-list text for the current filter. Any other value leaves the text unchanged.
	 */
	public void setEmptyMessage()
	{
		TextView emptyText = (TextView) findViewById(R.id.recent_call_empty_text);
		if ( mCallTypeIndex == RECENT_TYPE_ALL )
			emptyText.setText(R.string.recentCalls_empty);
		else if ( mCallTypeIndex == RECENT_TYPE_MISSED )
			emptyText.setText(R.string.recentCalls_missed_empty);
		else if ( mCallTypeIndex == RECENT_TYPE_RECEIVED )
			emptyText.setText(R.string.recentCalls_incomming_empty);
		else if ( mCallTypeIndex == RECENT_TYPE_SENDED )
			emptyText.setText(R.string.recentCalls_outgoing_empty);
		else if ( mCallTypeIndex == RECENT_TYPE_REJECTED )
			emptyText.setText(R.string.recentCalls_rejected_empty);
	}

	/**
	 * Shows a one-button notice. The button and cancel listeners are empty, so closing the notice
	 * has no further effect.
	 */
	private Dialog createNotFoundPopup()
	{
		String tTitle = getString(R.string.error_nocontact);
		String tMessage = getString(R.string.error_nocontact_contactlist);

		NDialog dialog = new NDialog(RecentCallsListActivity.this, 1, tTitle, tMessage);
		dialog.setButton(0, getString(R.string.fmc_string_popup_btn_yes),
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
				}
			});

		dialog.setOnCancelListener(
			new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
				}
			});

		dialog.show();
		return dialog.getDialog();
	}


	/**
	 * Binds the grouped cursor. It holds the selection map, the group map and a contact cache. A
	 * low-priority caller-id thread takes lookups from mRequests, and mHandler brings its results
	 * back to the main thread.
	 */
	final class RecentCallsAdapter extends ResourceCursorAdapter
			implements Runnable, ViewTreeObserver.OnPreDrawListener, View.OnClickListener,
					AbsListView.OnScrollListener {
				
		/**
		 * Starts true, so isEmpty reports false until the first query result has arrived.
		 */
		private boolean mLoading = true;
		private Handler mHandler;
		private static final int REDRAW = 1;
		private static final int START_THREAD = 2;
		private static final int START_QUERY = 3;
		private HashMap<String, ContactInfo> mContactInfo;
		private final LinkedList<CallerInfoQuery> mRequests;
		/**
		 * Written on the main thread and read by the caller-id thread, hence volatile.
		 */
		private volatile boolean mDone;
		private boolean mFirst;
		private Thread mCallerIdThread;										
		/**
		 * Keyed by the row _id as a string.
		 */
		private HashMap<String, MultiSelectInfo> mMultiSelectInfo;
		/**
		 * Keyed by number+yyMMdd. getCalllogCursor fills it, and bindView and SelectDelete read
		 * it.
		 */
		private HashMap<String, GroupingNumberInfo> mCountInfo;
	  	/**
	  	 * mCurSelectCount is the number of checked rows and is changed by onListItemClick.
	  	 * mAllCount is the row count, taken from the cursor in newView.
	  	 */
	  	int mCurSelectCount = 0;
		int mAllCount = 0;
		boolean mIsSelectedAll = false;
		
		/**
		 * Starts with a null cursor, which onQueryComplete replaces. The Handler is bound to the
		 * thread that runs init, the main thread.
		 */
		public RecentCallsAdapter(int list_item_layout)
		{
			super(RecentCallsListActivity.this.getBaseContext(), list_item_layout, null);
			
			mHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
						case REDRAW:
							notifyDataSetChanged();
							break;

						case START_THREAD:
							startRequestProcessing();
							break;
							
						// The requery is skipped in delete mode so that the checked rows are not
						// disturbed.
						case START_QUERY:
							NLog.d("mHandler START_QUERY");
							if(!isDeleteCheckMode())
								startQuery();			
							break;
					}
				}
			};
			mContactInfo = new HashMap<String, ContactInfo>();
			mRequests = new LinkedList<CallerInfoQuery>();
			mMultiSelectInfo = new HashMap<String, MultiSelectInfo>();
			mCountInfo = new HashMap<String, GroupingNumberInfo>();
		}
		
		/**
		 * The call button's tag holds the raw number set in bindView. During a transfer, the name
		 * is found by scanning the cursor for the number without dashes. Otherwise the call rules
		 * match the context menu: special codes and the fixed number show popups, and other
		 * numbers are dialled.
		 */
		@Override
		public void onClick(View view)
		{
			String number = (String)view.getTag();
			if(CallBlindTransferManager.getSingleton().isBlindTransferOn())
			{
				String name = "";
				String pNum = number.replace("-", "");  
				Cursor cursor = mAdapter.getCursor();
				if(cursor!=null && cursor.moveToFirst())
				{
	                int idxNumber = cursor.getColumnIndex("number");
	                int idxName = cursor.getColumnIndex("name");
	                do
	                {
	                	String num = cursor.getString(idxNumber);
	                	if(pNum.equals(num))
	                	{
	                		name = cursor.getString(idxName);
	                		break;
	                	}
	                }while(cursor.moveToNext());
				}
				if(TextUtils.isEmpty(name))
				{
					name = mContactNameInfo.get(number);
					if(TextUtils.isEmpty(name))
		    			{
		    				name = number;
		    			}
				}
				mTransferDialog = CallBlindTransferManager.getSingleton().createBlindTransferPopup(RecentCallsListActivity.this, name, pNum);
			}
			else
			{
				if(!TextUtils.isEmpty(number))
				{
					if(number.equals("-1") || number.equals("-2") || number.equals("-3"))
					{
						getParent().showDialog(CALLLOG_POPUP_CANTOT_CALL);
					}
					else if(number.equals("099801")) {
						getParent().showDialog(CALLLOG_POPUP_3G_CANTOT_CALL);
					}
					else
					{
						Uri telUri = Uri.fromParts("tel", FMCUtility.formatRemoveInternationalNumber(number), null);
						final Intent intent = new Intent("com.britedor.nxerfmc.intent.action.FMC_CALL_PRIVILEGED", telUri);
						ContactsMain.StartFMCPrevCallActivity(RecentCallsListActivity.this.getBaseContext(), intent);
					}
				}
			}
		}

		/**
		 * Only clears mFirst. Returning true lets the frame draw.
		 */
		@Override
		public boolean onPreDraw()
		{
			if (mFirst)
			{
				mFirst = false;
			}
			return true;
		}

		/**
		 * When the adapter's cursor reports a change, a fresh provider query runs in place of a
		 * cursor requery, so the result is regrouped.
		 */
		@Override
		protected void onContentChanged()
		{
			NLog.d("RecentCallsListActivity onContentChanged");
			startQuery();
		}

		void setLoading( boolean loading )
		{
			mLoading = loading;
		}

		/**
		 * While loading, the list is never reported as empty.
		 */
		@Override
		public boolean isEmpty()
		{
			return mLoading ? false : super.isEmpty();
		}

		public ContactInfo getContactInfo( String number )
		{
			return mContactInfo.get( number );
		}

		/**
		 * Starts a new worker each time, with mDone reset.
		 */
		public void startRequestProcessing()
		{
			mDone = false;
			mCallerIdThread = new Thread(this);
			mCallerIdThread.setPriority(Thread.MIN_PRIORITY);
			mCallerIdThread.start();
		}
		
		/**
		 * The interrupt ends the worker's wait. The loop then sees mDone and exits.
		 */
		public void stopRequestProcessing()
		{
			mDone = true;
			if (mCallerIdThread != null) mCallerIdThread.interrupt();
		}
		
		public void clearCache()
		{
			synchronized( mContactInfo ) 
			{
				mContactInfo.clear();
			}
		}

		/**
		 * Writes the name, type and label back to every app log row with this number, but only
		 * when at least one of them differs from the query values. This avoids writes and change
		 * notifications when nothing changed.
		 */
		private void updateCallLog( CallerInfoQuery ciq, ContactInfo ci )
		{
			if (	!TextUtils.equals(ciq.name, ci.name) ||
					!TextUtils.equals(ciq.numberLabel, ci.label) ||
						ciq.numberType != ci.type)
			{
				ContentValues values = new ContentValues(3);
				values.put("name", ci.name);
				values.put("numbertype", ci.type);
				values.put("numberlabel", ci.label);

				try
				{
					RecentCallsListActivity.this.getBaseContext().getContentResolver().update(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, values,
							"number=?", new String[] {ciq.number});
				}
				catch(SQLiteDiskIOException e) 
				{
                    NLog.d("Exception while updating call info" + e);
                }
                catch(SQLiteFullException e) 
                {
                    NLog.d("Exception while updating call info" + e);
                }
                catch(SQLiteDatabaseCorruptException e) 
                {
                    NLog.d("Exception while updating call info" + e);
                }
			}
		}

		/**
		 * An empty number is skipped. A cache hit requests a redraw only once the queue is empty,
		 * so a batch ends in one redraw. A miss queries PhoneLookup and caches the result only
		 * when it finds a match. Either way, a found contact is written back through
		 * updateCallLog.
		 */
		private void queryContactInfo( CallerInfoQuery ciq )
		{
			if( ciq.number == null || ciq.number.equals("")) {
				return;
			}

			ContactInfo info = mContactInfo.get(ciq.number);
			if (info != null && info != ContactInfo.EMPTY)
			{
				synchronized (mRequests)
				{
					if (mRequests.isEmpty())
					{
						mHandler.sendEmptyMessage(REDRAW);
					}
				}
			}
			else
			{	
				Cursor phonesCursor = RecentCallsListActivity.this.getBaseContext().getContentResolver().query(
						Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(ciq.number)),
						PHONES_PROJECTION, null, null, null);
				if (phonesCursor != null)
				{
					if (phonesCursor.moveToFirst())
					{
						info = new ContactInfo();
						info.personId = phonesCursor.getLong(PERSON_ID_COLUMN_INDEX);
						info.name = phonesCursor.getString(NAME_COLUMN_INDEX);
						info.type = phonesCursor.getInt(PHONE_TYPE_COLUMN_INDEX);
						info.label = phonesCursor.getString(LABEL_COLUMN_INDEX);
						info.number = phonesCursor.getString(MATCHED_NUMBER_COLUMN_INDEX);
						info.photoId = 0;
						if (!phonesCursor.isNull(OEM_PHOTO_ID_INDEX))
						{
                            info.photoId = phonesCursor.getLong(OEM_PHOTO_ID_INDEX);
						}
						info.formattedNumber = null;

						mContactInfo.put(ciq.number,info);
					}
					phonesCursor.close();
				}
			}
			if (info != null)
			{
				updateCallLog(ciq, info);
			}
		}
		
		/**
		 * Takes one request at a time, or waits up to one second. After each lookup, any pending
		 * START_QUERY is replaced with one delayed by a second, so a burst ends in a single
		 * requery. For example, lookups at 0, 0.2 and 0.4 s give one query at about 1.4 s.
		 */
		@Override
		public void run()
		{
			while (!mDone)
			{
				CallerInfoQuery ciq = null;
				synchronized (mRequests)
				{
					if (!mRequests.isEmpty())
					{
						ciq = mRequests.removeFirst();
					}
					else
					{
						try
						{
							mRequests.wait(1000);
						}
						catch (InterruptedException ie)
						{
							NLog.e(ie);
						}
					}
				}
				
				if (ciq != null)
				{
					queryContactInfo(ciq);
					mHandler.removeMessages(START_QUERY);						
					mHandler.sendEmptyMessageDelayed(START_QUERY, 1000);
				}
			}
		}

		/**
		 * Caches the row's child views in a holder kept in the view's tag, and sends call-button
		 * clicks to this adapter's onClick. mAllCount is refreshed from the cursor whenever a row
		 * view is created.
		 */
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			final View view = super.newView(context, cursor, parent);
			final RecentCallsListItemViews views = new RecentCallsListItemViews();
			views.header = view.findViewById(R.id.container_recent_list_header_linear);
			views.relativelayout = (RelativeLayout)view.findViewById(R.id.recent_relativelayout);
			views.headerText = (TextView) view.findViewById(R.id.recent_list_header_text);
			views.line1View = (TextView) view.findViewById(R.id.line1);
			views.numberlabelView = (TextView) view.findViewById(R.id.number_label);
			views.dateView = (TextView) view.findViewById(R.id.date);
			views.iconView = (ImageView) view.findViewById(R.id.call_type_icon);
			views.line_Img = view.findViewById(R.id.img_line);
			views.callView = view.findViewById(R.id.recent_call_btn);
			views.callView.setOnClickListener(this);

			views.deleteCheck = (CheckBox) view.findViewById(R.id.delete_checks);
			views.countView = (TextView) view.findViewById(R.id.count);
			view.setTag(views);
			mAllCount = cursor.getCount();	
			return view;
		}
		
		/**
		 * Fills one grouped row: the count, the selection entry, the name, the number line, the
		 * time, the type icon and the day header.
		 */
		@Override
		public void bindView(View view, Context context, Cursor c)
		{	
			final RecentCallsListItemViews views = (RecentCallsListItemViews) view.getTag();
			int id = c.getInt(ID_COLUMN_INDEX);
			int oemid = c.getInt(OEMID_COLUMN_INDEX);
			String number = c.getString(NUMBER_COLUMN_INDEX);			
	    	long nDate = c.getLong(DATE_COLUMN_INDEX);		    	
	    	SimpleDateFormat simpleFormat = new SimpleDateFormat("yyMMdd");
	    	String sDate = simpleFormat.format(new Date(nDate));
	    	String key = number+sDate;
			String callerName = c.getString(CALLER_NAME_COLUMN_INDEX);
			int fmccallType = c.getInt(FMCCALLTYPE_COLUMN_INDEX);			
			int logType = c.getInt(LOGTYPE_COLUMN_INDEX);			
			String chatContent = c.getString(CHAT_COLUMN_INDEX);
			String contactName = null;
			int count = 0;
			
			// A row missing from the group map gets a count of 1. That new entry is stored under
			// the row id, not under the number+day key.
			GroupingNumberInfo gNumInfo = mCountInfo.get(key);					
			if ( gNumInfo == null )
			{	
				gNumInfo =new GroupingNumberInfo();
				gNumInfo._ids =id+"";
				gNumInfo.Oemids =oemid+"";
				gNumInfo.number =number+"";			
				gNumInfo.count = 1;		
				mCountInfo.put(id+"",gNumInfo);				
			}
			count = gNumInfo.count;		
			views.countView.setText("("+count+")");
			
			// Each row id gets one selection entry. An existing entry is pointed at the view now
			// showing the row, so later unchecks reach the visible checkbox.
			MultiSelectInfo selinfo = mMultiSelectInfo.get(String.valueOf(id));
            if (selinfo == null) 
            {
                selinfo = new MultiSelectInfo();
                selinfo.isChecked = false;
                selinfo.Oemid = oemid;
                selinfo.views = views;
                selinfo._id = id;
                selinfo.number = number;
                selinfo.date = sDate;
                mMultiSelectInfo.put(String.valueOf(id), selinfo);
            }
            else
            	selinfo.views = views;
            		            
            // The checkbox is tagged with the row id. The call button is tagged with the raw
            // number that onClick reads.
            views.deleteCheck.setTag(String.valueOf(id));
			views.callView.setTag(number);
						
			// A row whose log already has a name is looked up again in contacts. Other rows use
			// the name cache, and on a miss they fill it with the emergency label or the app's
			// phone-name lookup, so each number is resolved once per resume.
			if ( callerName != null && !callerName.equals("") ) 
				contactName = getCallerName(number);
			else
			{
				if ( mContactNameInfo.containsKey(number) )
					contactName = mContactNameInfo.get(number);
				else {
					if ( FMCUtility.isEmergencyNumber(number) ) {
		                contactName = getString(R.string.emergency_call_dialog_number_for_display);
					} else {
						contactName = FMCApplication.getInstance().getPhoneName(number);
					}
	                mContactNameInfo.put(number, contactName);
				}
			}
			
			if ( selinfo.isChecked ) 
                views.deleteCheck.setChecked(true);
            else
            	views.deleteCheck.setChecked(false);
			
			// Delete mode shows the checkbox and hides the call button and divider. In normal mode
			// the call button is visible only for a real number, and is kept in the layout but
			// hidden otherwise.
			if(isDeleteCheckMode)
	        {
	            views.deleteCheck.setVisibility(View.VISIBLE);
	            views.callView.setVisibility(View.GONE);
	            views.line_Img.setVisibility(View.GONE);
	        }
	        else
	        {
	            views.deleteCheck.setVisibility(View.GONE);
	            views.line_Img.setVisibility(View.VISIBLE);
	            if(!NStringUtility.isEmpty(number) && !number.equals("-1"))
	                views.callView.setVisibility(View.VISIBLE);
	            else
	                views.callView.setVisibility(View.INVISIBLE);
	        }
			
			// The codes "-1" and "-2" never show a contact name, so they fall through to their
			// fixed labels below.
			if((number.equals("-1") || number.equals("-2")) && !TextUtils.isEmpty( contactName ) )
				contactName = null;
			if(!TextUtils.isEmpty( contactName ) )
			{				
				views.line1View.setText(contactName);
				views.numberlabelView.setVisibility(View.VISIBLE);
				// When FMCUtility's first model check holds, numbers shorter than 6 characters are
				// shown raw instead of formatted.
				if(FMCUtility.isSupportModelforLG() && number.length() < 6)
				{
					views.numberlabelView.setText(number);
				}
				else
				{
					views.numberlabelView.setText( FMCUtility.formatPhoneNumber(number));
				}
					
			}
			else {
				
				// Unknown, private and payphone codes, and the fixed number, get labels and an
				// empty number line. The voicemail number keeps its number. Other numbers are
				// shown formatted as the name, raw below 5 characters under the first model check.
				// When both the label and the number end empty, the no-number text is shown.
				if(number.equals("-1")){
					contactName = getString(R.string.unknown);
					number = "";
				}else if(number.equals("-2")){
					contactName = getString(R.string.private_num);
					number = "";
				} else if(number.equals("-3")){
					contactName = getString(R.string.payphone);
					number = "";
				} else if( number.equals(mVoiceMailNumber) ){  
					contactName = getString(R.string.voicemail); 
				} else if(number.equals(VCC_3G_AUTO_CHANGE_NUMBER)){
					contactName = getString(R.string.vcc_3g_auto_change_num); 
					number = "";
				}else
				{
					if(FMCUtility.isSupportModelforLG() && number.length() < 5)
					{
						contactName = number;
					}
					else
					{
						contactName = FMCUtility.formatPhoneNumber(number); 
					}
					views.numberlabelView.setVisibility(View.VISIBLE);
				}
				
				if(NStringUtility.isEmpty(contactName) && NStringUtility.isEmpty( number ))
				{
					contactName = getString(R.string.no_number_information);	
				}
				
				views.line1View.setText(contactName);
				
				if(FMCUtility.isSupportModelforLG() && number.length() < 5)
				{
					views.numberlabelView.setText(number);
				}
				else
				{
					views.numberlabelView.setText(FMCUtility.formatPhoneNumber(number));
				}
				
			}
		
			int type = c.getInt(CALL_TYPE_COLUMN_INDEX);
                                    
			// Only the time of the group's newest call is shown. The day appears in the header.
			DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
			String logtime = df.format(new Date(nDate));			
			views.dateView.setText(logtime);

			// The icon is hidden unless the type matches a case below. The tag carries the type,
			// which onCreateContextMenu reads to detect chat rows.
			views.iconView.setVisibility(View.GONE);
			views.iconView.setTag(type);
			switch (type)
			{
				// For types 1 and 2, fmccallType selects the drawable. When it is 0, logType 300
				// or 200 selects a different indicator.
				case 1:
					if(fmccallType == 1){
						views.iconView.setImageResource(R.drawable.indicator_01_1);
					}else if(fmccallType == 0){
						if(logType==300 || logType==200)
							views.iconView.setImageResource(R.drawable.indicator_05);				
						else
							views.iconView.setImageResource(R.drawable.indicator_01_1);	
					}
					
					views.iconView.setVisibility(View.VISIBLE);
					break;
					
				case 2:
					if(fmccallType == 1){
						views.iconView.setImageResource(R.drawable.indicator_02_1);
					}else if(fmccallType == 0){
						if(logType==300 || logType==200)
							views.iconView.setImageResource(R.drawable.indicator_04);
						else
							views.iconView.setImageResource(R.drawable.indicator_02_1);
					}
					views.iconView.setVisibility(View.VISIBLE);
					break;

				case 3:
					if(fmccallType == 1)
					{
						views.iconView.setImageResource(R.drawable.indicator_03_1);
					}
					else if(fmccallType == 0)
					{
						views.iconView.setImageResource(R.drawable.indicator_03_1);
					}
					views.iconView.setVisibility(View.VISIBLE);
					
					break;
					
				// Types 4, 5 and 10, which getWhereQuery adds to the rejected filter, share one
				// indicator.
				case 4:
				case 5:
				case 10:
					if(fmccallType == 1){
						views.iconView.setImageResource(R.drawable.indicator_06);
					}else if(fmccallType == 0){
						views.iconView.setImageResource(R.drawable.indicator_06);
					}
					views.iconView.setVisibility(View.VISIBLE);
					break;

				case 11:
					views.iconView.setImageResource(R.drawable.noti_chat_n);
					views.iconView.setVisibility(View.VISIBLE);
					views.iconView.setTag(type);
					// Chat rows show the chat content in the number line instead of the number.
					views.numberlabelView.setText(chatContent);
					break;
					
				default:
					break;
			}

			setHeaderText(views, c);

			// A pre-draw listener is registered on the first row bound after onResume clears
			// mPreDrawListener.
			if (mPreDrawListener == null)
			{
				mFirst = true;
				mPreDrawListener = this;
				view.getViewTreeObserver().addOnPreDrawListener(this);
			}
		}
		
		ViewTreeObserver.OnPreDrawListener mPreDrawListener = null;
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}
		
		/**
		 * Compares this row's date with the previous row's. The cursor is moved back and then
		 * forward again so that it is left on the row being bound. The first row passes 0, so its
		 * header is always considered.
		 */
		private void setHeaderText (RecentCallsListItemViews views, Cursor c)
		{
			long cur;

			String header;
			if( c.getPosition() == 0 )
			{
				cur = c.getLong(DATE_COLUMN_INDEX);
				header = getHeaderTextFromDate(0, cur);
			}
			else
			{
					cur = c.getLong(DATE_COLUMN_INDEX);
					c.moveToPrevious();
					long pre = c.getLong(DATE_COLUMN_INDEX);
					c.moveToNext();
					header = getHeaderTextFromDate(pre,cur);
			}
			
			if (header == null)
			{
				views.header.setVisibility(View.GONE);
			}
			else
			{
				views.header.setVisibility(View.VISIBLE);
				views.headerText.setText(header);
			}
		}
		
		/**
		 * Dates are truncated to local midnight (hours, minutes and seconds). They are compared as
		 * toString texts and as whole day numbers, midnight divided by MILLIS_PER_DAY. Today and
		 * yesterday get their labels only on the first row or when the previous row fell on
		 * another day. Older days get the year-format text only when it differs from the previous
		 * row's.
		 */
		private String getHeaderTextFromDate( long dbpredate, long dbcurdate )
		{
			long curTime = System.currentTimeMillis();
			Date curDate = new Date(curTime);
			curDate.setHours(0);
			curDate.setMinutes(0);
			curDate.setSeconds(0);
			
			Date preDate = new Date();
			// With no previous row, preDate stays at the current time. For an older day, "past"
			// then formats as today, so it differs from "now" and the header is shown.
			if( dbpredate != 0 )
			{
				preDate.setTime(dbpredate);
				preDate.setHours(0);
				preDate.setMinutes(0);
				preDate.setSeconds(0);
			}
			
			Date dbDate = new Date(dbcurdate);
			dbDate.setHours(0);
			dbDate.setMinutes(0);
			dbDate.setSeconds(0);

			// Yesterday is the current time minus 24 hours, truncated to midnight.
			Date yesterDate = new Date(curTime - MILLIS_PER_DAY);
			yesterDate.setHours(0);
			yesterDate.setMinutes(0);
			yesterDate.setSeconds(0);
			
			int nidate = (int)(curTime/MILLIS_PER_DAY);
			int pidate = (int)(preDate.getTime()/MILLIS_PER_DAY);
			int cidate = (int)(dbDate.getTime()/MILLIS_PER_DAY);
			String headertext;

			if ( curDate.toString().equals(dbDate.toString()) )
			{
			    if (dbpredate == 0 || cidate-pidate != 0) {
			        headertext = getBaseContext().getResources().getString(R.string.recent_header_text_today);
			    } else {
                    headertext = null;
			    }
			}
			else if ( yesterDate.toString().equals(dbDate.toString()) )
			{
				if (dbpredate == 0 || cidate-pidate != 0) {
	                headertext = getBaseContext().getResources().getString(R.string.recent_header_text_yesterday);
				} else {
                    headertext = null;
				}
			}
			else
			{
				String now = formatData( dbDate, nidate, nidate );
				String past = formatData( preDate, nidate, nidate );
				
				if (now.equals(past)) {
					headertext = null;
				} else {
					headertext = now; 
				}
			}

			return headertext;
		}
	}

	/**
	 * Contact data from one PhoneLookup match. EMPTY is a shared instance that callers compare by
	 * reference.
	 */
	static final class ContactInfo
	{
		public long personId;
		public String name;
		public int type;
		public String label;
		public String number;
		public String formattedNumber;
        public long photoId;
        public static ContactInfo EMPTY = new ContactInfo();
	}
	
	/**
	 * Holder for a row's child views, stored in the row view's tag by newView.
	 */
	public final static class RecentCallsListItemViews
	{
		View	header;
		TextView headerText;	
		TextView line1View;
		TextView numberlabelView;
		TextView dateView;
		ImageView iconView;
		ImageView picView;
		View	line_Img;
		View	callView;

        RelativeLayout relativelayout;
		CheckBox deleteCheck;
		TextView countView;
	}

	/**
	 * Pairs a number with a contact photo id.
	 */
	static final class PhotoInfo
    {
        public String mNumber;
        public long mPhotoId;
        public PhotoInfo(String number, long photoId)
        {
            mNumber = number;
            mPhotoId = photoId;
        }
    }
	
	/**
	 * Holds a message, an intent and a mode that defaults to 0 when the two-argument constructor
	 * is used.
	 */
	public static class ContextMenuData 
	{
	    private String mMsg;
	    private Intent mIntent;
	    
		private int mMode = 0;
		
	    public ContextMenuData(String msg, Intent intent) 
	    {
	        mMsg = msg;
	        mIntent = intent;
	    }
	    
	    public ContextMenuData(String msg, Intent intent, int mode)
	    {
	    	mMsg = msg;
	    	mIntent = intent;
	    	mMode = mode;
	    }
	    
	    public String getMsg() {
	        return mMsg;
	    }
	    
	    public Intent getIntent() {
	        return mIntent;
	    }
	    
	    public int getMode()
	    {
	    	return mMode;
	    }
	}
	
	/**
	 * Selection state of one row. number plus date (yyMMdd) forms the mCountInfo key that
	 * SelectDelete uses to find the whole group.
	 */
	final static class MultiSelectInfo
    {
        int _id;
        int Oemid;
        boolean isChecked;
        RecentCallsListItemViews views;
        String number;
        String date;
    }
	
	/**
	 * The three strings are OR-joined SQL fragments for the group's app _id values, device _id
	 * values (taken from oemid) and app oemid values. count is the number of calls in the group.
	 */
	static final class GroupingNumberInfo
	{
		String Oem_ids;
		String Oemids;
		String _ids;
		int count;
		String number;
	}

    /**
     * One caller-id lookup request taken by the adapter's run(). name, numberType and numberLabel
     * are compared with the contact found to decide whether updateCallLog writes.
     */
    static final class CallerInfoQuery
    {
        String number;
        int position;
        String name;
        int numberType;
        String numberLabel;
        int id;
    }

    /**
     * Deletes with one selection from the app log and from the device log chosen by the model
     * checks, on its own thread. It sets mCallsDeleteState for the duration, dismissProgressDialog
     * clears it again, and then a new sync is requested.
     */
    class DeleteCallThread extends Thread
    {
        String where = null;
        public DeleteCallThread(String where)
        {
            this.where = where;
        }
        
        @Override
        public void run()
        {
            ContactsMain.mCallsDeleteState = true;
            getContentResolver().delete(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, where, null);
            
            Uri uri = null;
            if(FMCUtility.isSupportModelforLG()){
                uri = CallLogProvider.LG_OEM_CONNTENT_URI;
            }else if(FMCUtility.isSupportModelforPantech()){
                uri = CallLogProvider.PANTECT_OEM_CONNTENT_URI;
            }else{
                uri = CallLogProvider.OEM_CONTENT_DEL_URI;
            }
            getContentResolver().delete(uri, where, null);   
            
            dismissProgressDialog();
            ContactsMain.getApp().getAppHandler().sendEmptyMessage(CALLLOG_SYNC_START);
        }
    }
    
}
