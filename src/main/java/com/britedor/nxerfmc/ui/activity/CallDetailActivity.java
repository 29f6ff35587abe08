/*
 * Shows the call history for one phone number, taken from the call-log row named by the launching
 * intent's data URI, and offers call, message, chat and contact actions for that number. On the
 * first resume the layout is built and that row is read synchronously to fill mNumber, the name
 * and the contact URI. An asynchronous query then loads every log row with that number, newest
 * first, into DetailCallAdapter. When started with the RECENT_DETAIL_DELETE action, the same
 * screen becomes a multi-select list: a select-all header and per-row checkboxes record choices in
 * the adapter's MultiSelectInfo map, and confirming deletes the chosen rows from two logs by their
 * two ids. The adapter, the click handlers and the menu all read isDeleteCheckMode to switch
 * between the two behaviors.
 */
package com.britedor.nxerfmc.ui.activity;

import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Intents;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.contacts.ContactsMain;
import com.britedor.nxerfmc.contacts.ContactsUtils;
import com.britedor.nxerfmc.contacts.provider.CallLogProvider;
import com.britedor.nxerfmc.network.ORGNetDBAdapter;
import com.britedor.nxerfmc.network.ProvisionPreference;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.ui.FMCUtility;
import com.britedor.nxerfmc.util.ExPreference;
import com.britedor.nxerfmc.util.NDialog;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.nxerfmc.util.NStringUtility;
import com.britedor.roundee.ui.chat.Chat;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * List screen for one number; it also handles clicks for the back, delete-confirm and
 * delete-cancel buttons, while the call, message, chat and add-contact buttons go to
 * mOnClickButtonListener.
 */
public class CallDetailActivity extends BaseListActivity implements
		View.OnClickListener {

	/**
	 * Number of the current log row, set by updateData; while null, startQuery returns early and
	 * checkNumber reports the number as not callable.
	 */
	private String mNumber = null;
	private TextView mCallerName;
	private TextView mCallerNumber;
	private QueryHandler mQueryHandler;

	private View mCallButton;
	private View mMsgButton;
	private View mChatButton;
	private View mThirdBtnDivider;
	private FrameLayout mAddContactsBtn;
	private TextView mAddContactsText;

	private static final int OPTION_MENU_GOTO_KEYPAD = 0;
	private static final int OPTION_MENU_DELETE = 1;

	/**
	 * Positions within CALL_LOG_PROJECTION; rows are read by position, so each index must match
	 * the order of names in that array.
	 */
	static final int ID_COLUMN_INDEX = 0;
	static final int ID_OEM_ID_COLUMN_INDEX = 1;
	static final int DATE_COLUMN_INDEX = 2;
	static final int DURATION_COLUMN_INDEX = 3;
	static final int NUMBER_COLUMN_INDEX = 4;
	static final int CALL_TYPE_COLUMN_INDEX = 5;
	static final int FMC_CALL_TYPE_INDEX = 6;
	static final int LOGTYPE_COLUMN_INDEX = 7;
	static final int CHAT_COLUMN_INDEX = 8;

	static final String[] CALL_LOG_PROJECTION = new String[] {
			"_id", "oemid", "date",
			"duration", "number",
			"type", "fmccalltype",
			"logtype",
			"chat" };

	/**
	 * Positions within PHONES_PROJECTION, in the same order as that array.
	 */
	static final int COLUMN_INDEX_ID = 0;
	static final int COLUMN_INDEX_NAME = 1;
	static final int COLUMN_INDEX_TYPE = 2;
	static final int COLUMN_INDEX_LABEL = 3;
	static final int COLUMN_INDEX_NUMBER = 4;

	static final String[] PHONES_PROJECTION = new String[] { PhoneLookup._ID, // 0
			PhoneLookup.DISPLAY_NAME, // 1
			PhoneLookup.TYPE, // 2
			PhoneLookup.LABEL, // 3
			PhoneLookup.NUMBER // 4
	};

	/**
	 * Token for the detail query; startQuery cancels a pending query with this token before
	 * issuing a new one, so an older request that has not started yet never reaches the adapter.
	 */
	private static final int QUERY_MSG_START_CALLLOG_DETAIL = 1942;
	private static final int QUERY_MSG_UPDATE_CALLLOG_DETAIL = 1943;

	/**
	 * Contact id from the PhoneLookup match in updateData; the save-to-contacts dialog uses it to
	 * find the raw contact to edit.
	 */
	private long mContactID;
	private static final int DIALOG_SAVE_TO_CONTACTS = 100;
	private static final int CALLLOG_POPUP_CANTOT_CALL = 101;

	/**
	 * Ids of the row at mCurrentUri, set by updateData.
	 */
	private int mFMCCalllogID;
	private int mOEMCalllogID;

	private static final int ADD_NEW_CONTACT = 4;
	private static final int Keypad_ADD_NEW_CONTACT = 5;

	LayoutInflater mInflater;
	Resources mResources;

	/**
	 * Scratch list that SelectDelete rebuilds from the checked map entries on each call.
	 */
	private ArrayList<MultiSelectInfo> mCommandItems;
	private DetailCallAdapter mAdapter;

	/**
	 * Static flag set in onCreate and cleared once init has run on the next onResume, so init runs
	 * once after each creation rather than on every resume.
	 */
	private static boolean IS_FIRST = false;

	View listHeadSelectAll;
	CheckBox mAll;

	private RelativeLayout mTitleArea;
	private RelativeLayout mDeleteModeBtnSet;
	private View mCallLogListViewContainer;
	private FrameLayout mDetailBackBtn;
	private FrameLayout mCancelBtn;
	private FrameLayout mDeleteBtn;
	/**
	 * True when the screen was opened for deletion; init sets it before the adapter binds any
	 * rows.
	 */
	private boolean isDeleteCheckMode = false;

	public final int RECENT_CANCEL_DELETE = 0;
	public final int RECENT_COMPLETE_DELETE = 1;

	/**
	 * 86,400,000 ms; used to step back one day and to turn epoch millis into whole day numbers.
	 */
	private final static long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

	/**
	 * Lookup URI of the matched contact; updateData resets it to null each time, and while it is
	 * null the add-contact button opens a new-contact form.
	 */
	private Uri contact_uri = null;
	private Uri mCurrentUri = null;

	private static final int SUBACTIVITY_NEW_CONTACT = 1;
	private static final int SUBACTIVITY_VIEW_CONTACT = 2;
	private static final int SUBACTIVITY_DISPLAY_GROUP = 3;

	public static final int MSG_THIS_ACTIVITY_FINISH = 1235;

	/**
	 * Finishes this activity when it receives MSG_THIS_ACTIVITY_FINISH and ignores every other
	 * message.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
		      switch(msg.what){
		        case MSG_THIS_ACTIVITY_FINISH:
		        	finish();
		        	break;
		        default:
		        	;

		      }
		}
	};

	/**
	 * Handles the call, message, chat and add-contact buttons; all of them first go through
	 * checkNumber, and a number it rejects opens the cannot-call dialog instead.
	 */
	private View.OnClickListener mOnClickButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();

			if (checkNumber()) {
				showDialog(CALLLOG_POPUP_CANTOT_CALL);
			} else {

				switch (id) {
				case R.id.btn_call_button_in_call_detail: {
					// Places the call through the app's privileged call action, using the number
					// after formatRemoveInternationalNumber; the flags start it in a new task and
					// keep it out of the recents list.
					Intent FMCIntent = new Intent(
							"com.britedor.nxerfmc.intent.action.FMC_CALL_PRIVILEGED",
							Uri.fromParts(
									"tel",
									FMCUtility
											.formatRemoveInternationalNumber(mNumber),
									null));
					FMCIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					ContactsMain.StartFMCPrevCallActivity(
							CallDetailActivity.this, FMCIntent);
					break;
				}
				case R.id.btn_sms_button_in_call_detail: {
					ContactsUtils.initiateSms(
							CallDetailActivity.this,
							FMCUtility
									.formatRemoveInternationalNumber(mNumber));
					break;
				}
				case R.id.btn_chat_button_in_call_detail: {
					NLog.d("=== chat button onClick(), number : " + mNumber);
					startChat(mNumber);
					break;
				}
				case R.id.addExistNum: {

					// Takes the number from the displayed text rather than from mNumber, with
					// spaces and hyphens removed, so a shown "02-555-0100" is searched as
					// "025550100".
					String phoneNumber = null;
					if (mCallerNumber != null) {
						phoneNumber = NStringUtility.removeSpaceHyphen(mCallerNumber.getText().toString());
					}
					NLog.d("onClick : phoneNumber = " + phoneNumber);
					// The same argument is matched against the ext, cell and phonenumber columns
					// of the directory search URI.
					StringBuilder where = new StringBuilder();
					where.append("ext").append("=?").append(" OR ");
					where.append("cell").append("=?").append(" OR ");
					where.append("phonenumber").append("=?");
					String phoneArg = String.valueOf(phoneNumber);

					Cursor cursor = getContentResolver().query(
							ORGNetDBAdapter.ORGNET_SEARCH_URI,
							ORGNetDBAdapter.SEARCH_COLUMN, where.toString(),
							new String[] { phoneArg, phoneArg, phoneArg }, null);
					// A directory hit opens that entry by the integer id in column 0. Otherwise
					// the contact URI found by updateData is viewed, and if there is none, a
					// new-contact form is prefilled with mNumber.
					if (cursor != null && cursor.moveToFirst()) {
						int id2 = cursor.getInt(0);
						cursor.close();
						if (id2 >= 0) {
							Intent intent = new Intent(
									"com.britedor.nxerfmc.android.intent.action.CONTACT_VIEW");
							intent.putExtra("_id", id2);
							startActivity(intent);
						}
					} else {
						if (cursor != null) {
							cursor.close();
						}
						if (contact_uri != null) {
							Intent intent = new Intent(
									"com.britedor.nxerfmc.android.intent.action.VIEW",
									contact_uri);
							startActivityForResult(intent,
									SUBACTIVITY_VIEW_CONTACT);
						}
						else {
							Intent intent = new Intent(
									"com.britedor.nxerfmc.android.intent.action.INSERT",
									Contacts.CONTENT_URI);
							intent.putExtra(Intents.Insert.PHONE, mNumber);
							startActivity(intent);
						}

					}
					break;
				}
				}
			}
		}

	};

	
	/**
	 * Looks the number up, with hyphens and spaces removed, in the same three directory columns,
	 * and opens a chat room whose only member is the first match's uc_id, titled with its name. No
	 * match does nothing, and any exception is logged and swallowed.
	 */
	public void startChat(String aNumber) {
		try {
			String num = aNumber.replace("-", "").replace(" ", "");
			StringBuilder where = new StringBuilder();
			where.append("ext").append("=?").append(" OR ");
			where.append("cell").append("=?").append(" OR ");
			where.append("phonenumber").append("=?");

			Cursor cursor = getContentResolver().query(ORGNetDBAdapter.ORGNET_SEARCH_URI,
					ORGNetDBAdapter.SEARCH_COLUMN, where.toString(),
					new String[] { num, num, num }, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					String sName = cursor.getString(cursor
							.getColumnIndex("name"));
					String sUcId = cursor.getString(cursor
							.getColumnIndex("uc_id"));
					ArrayList<String> array = new ArrayList<String>();
					array.add(sUcId);
					Chat.startChatRoom(CallDetailActivity.this, false, sName,
							null, array);
				}
				cursor.close();
			}
		} catch (Exception e) {
			NLog.e(e);
		}
	}
	
	
	/**
	 * Builds and shows a one-button not-found popup whose OK and cancel handlers do nothing more,
	 * and returns the underlying Dialog.
	 */
	private Dialog createNotFoundPopup() {
		String tTitle = getString(R.string.error_nocontact);
		String tMessage = getString(R.string.error_nocontact_contactlist);
		NDialog dialog = new NDialog(this, 1, tTitle,
				tMessage);
		dialog.setButton(0, R.string.fmc_string_popup_btn_ok,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		dialog.show();
		return dialog.getDialog();
	}

	/**
	 * Runs the detail query off the main thread; holding the activity through a WeakReference lets
	 * a finished activity be collected while a query is still pending.
	 */
	private static final class QueryHandler extends AsyncQueryHandler {
		private final WeakReference<CallDetailActivity> mActivity;

		@Override
		protected Handler createHandler(Looper looper) {
			// Supplies a worker whose handleMessage logs exceptions from the background query
			// instead of letting them escape the worker thread.
			return new CatchingWorkerHandler(looper);
		}

		protected class CatchingWorkerHandler extends
				AsyncQueryHandler.WorkerHandler {
			public CatchingWorkerHandler(Looper looper) {
				super(looper);
			}

			@Override
			public void handleMessage(Message msg) {
				try {
					super.handleMessage(msg);
				} catch (Exception e) {
					NLog.e(e);
				}
			}
		}

		public QueryHandler(Context context) {
			super(context.getContentResolver());
			// The cast requires the context passed in to be a CallDetailActivity.
			mActivity = new WeakReference<CallDetailActivity>(
					(CallDetailActivity) context);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			final CallDetailActivity activity = mActivity.get();
			// Only a live activity takes the cursor; for a finishing or collected activity the
			// cursor is closed here, since nothing else would own it.
			if (activity != null && !activity.isFinishing()) {
				if (cursor != null && cursor.getCount() > 0) {
					DetailCallAdapter callsAdapter = activity.mAdapter;
					// changeCursor hands ownership to the adapter, which closes the previous
					// cursor.
					callsAdapter.changeCursor(cursor);
				}
			} else {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		NLog.d("==== onCreate() ====");

		final Intent intent = getIntent();
		String action = intent.getAction();

		// The handler exists from creation, but the layout and the adapter are built only in init
		// on the first onResume.
		mQueryHandler = new QueryHandler(this);
		
		IS_FIRST = true;
	}

	/**
	 * Inflates the layout, wires every button and sets the list up for normal or delete mode
	 * according to the action, then creates the adapter and loads the row from the intent's data
	 * URI. It must run before any method that touches the view fields or mAdapter.
	 */
	public void init(String action) {
		setContentView(R.layout.call_detail);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResources = getResources();
		mCallerName = (TextView) findViewById(R.id.txt_call_detail_name);
		mCallerNumber = (TextView) findViewById(R.id.txt_call_detail_number);

		mCallButton = findViewById(R.id.btn_call_button_in_call_detail);
		mCallButton.setOnClickListener(mOnClickButtonListener);

		mMsgButton = findViewById(R.id.btn_sms_button_in_call_detail);
		mMsgButton.setOnClickListener(mOnClickButtonListener);

		mChatButton = findViewById(R.id.btn_chat_button_in_call_detail);
		mChatButton.setOnClickListener(mOnClickButtonListener);

		mThirdBtnDivider = findViewById(R.id.line_third_btn);

		mAddContactsBtn = (FrameLayout) findViewById(R.id.addExistNum);
		mAddContactsBtn.setOnClickListener(mOnClickButtonListener);
		
		mDetailBackBtn = (FrameLayout)findViewById(R.id.call_detail_back_btn);
    	mDetailBackBtn.setOnClickListener(this);
		
		mCallLogListViewContainer = findViewById(R.id.container_list_view_layout);
		
		mTitleArea = (RelativeLayout)findViewById(R.id.call_detail_title_area);
    	mDeleteModeBtnSet = (RelativeLayout)findViewById(R.id.delete_btn_set);
    	
    	mDeleteBtn = (FrameLayout)findViewById(R.id.call_detail_btn_delete_ok);
		mDeleteBtn.setOnClickListener(this);		
		mCancelBtn = (FrameLayout)findViewById(R.id.call_detail_btn_delete_cancel);
		mCancelBtn.setOnClickListener(this);
		
		ListView mList = getListView();
		listHeadSelectAll = getLayoutInflater().inflate(R.layout.recent_calls_list_item_selectall, mList, false);
		mAll = (CheckBox)listHeadSelectAll.findViewById(R.id.checkall);
		// Delete mode shows the confirm/cancel bar, hides the add-contact button and adds the
		// select-all header, which becomes list position 0; the header is added before setAdapter
		// below, as older ListView versions require.
		if ("com.britedor.nxerfmc.recent.action.RECENT_DETAIL_DELETE".equals(action)) {
			mDeleteModeBtnSet.setVisibility(View.VISIBLE);
			mAddContactsBtn.setVisibility(View.GONE);
			mTitleArea.setBackgroundResource(R.drawable.title_bg);
			mList.addHeaderView(listHeadSelectAll);
			mList.setSoundEffectsEnabled(true);
			setDeleteCheckMode(true);
		} else {
			mDeleteModeBtnSet.setVisibility(View.GONE);
			mAddContactsBtn.setVisibility(View.VISIBLE);
			mTitleArea.setBackgroundResource(R.drawable.title_bg);
			mList.removeHeaderView(listHeadSelectAll);
			mList.setSoundEffectsEnabled(false);
		}
		
		mAdapter = new DetailCallAdapter();
		getListView().setAdapter(mAdapter);
		getListView().setDivider(
				getResources().getDrawable(R.drawable.list_view_divider));
		getListView().setDividerHeight(1);

		mCurrentUri = getIntent().getData();
		updateData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first resume, init builds the screen and already calls updateData, and outside
		// delete mode the data is then reloaded once more; on later resumes this reload picks up
		// changes made while the screen was hidden. In delete mode the reload is skipped so the
		// selection stays as it is.
		if (IS_FIRST) {
			init(getIntent().getAction());
			IS_FIRST = false;
		}
		if(!isDeleteCheckMode()) {
			mCurrentUri = getIntent().getData();
			updateData();
		}

		if (DialtactsActivity.getInstance() != null)
			DialtactsActivity.mDialtactsActivity.connectNetworkNRegi();
	}

	

	@Override
	protected void onPause() {
		super.onPause();
		DialtactsActivity.nextComponentCheck(this);
	}

	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode,
			Intent aData) {
		super.onActivityResult(aRequestCode, aResultCode, aData);
		// Only a successful return from viewing a contact refreshes the rows; other request codes
		// and results change nothing.
		if (aResultCode == RESULT_OK || aResultCode == RESULT_CANCELED) {
			if (aResultCode == RESULT_OK) {
				switch (aRequestCode) {
				case SUBACTIVITY_VIEW_CONTACT: {
					mAdapter.notifyDataSetChanged();
					break;
				}
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call_detail_back_btn:
			onBackPressed();
			break;
		// Cancel clears every check and leaves the screen without deleting anything.
		case R.id.call_detail_btn_delete_cancel:
			multiSelectDeleteComplete(RECENT_CANCEL_DELETE);
			CallDetailActivity.this.finish();
			break;
		case R.id.call_detail_btn_delete_ok:
			String title = getString(R.string.recent_calllog_delete_title);
			String msg;
			// The confirm message follows the selection: one message when select-all is checked,
			// the checked count otherwise (3 checked rows put 3 into the count string), and a
			// separate message when nothing is checked. Confirming with nothing checked only
			// clears the checks and finishes.
			if(mAll.isChecked()){
				msg = getString(R.string.recent_calllog_delete_all);				
			} else if(!mAll.isChecked() && mAdapter.mCurSelectCount > 0){
				msg = getString(R.string.recent_calllog_delete_count, mAdapter.mCurSelectCount);
			} else {
				msg = getString(R.string.recent_calllog_delete_not);
			}

			
			final NDialog popup = 
					new NDialog(
							CallDetailActivity.this, 
							1,
							title, 
							msg);
			popup.setButton(
					0,
					R.string.fmc_string_popup_btn_ok,
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							multiSelectDeleteComplete(RECENT_COMPLETE_DELETE);

							CallDetailActivity.this.finish();
						}
					});
			popup.setButton(
					1,
					R.string.fmc_string_popup_btn_cancel,
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							popup.dismiss();
						}
					});
			popup.show();
			break;

		}
	}

	/**
	 * Leaves delete mode first, then either only clears the checks or deletes the checked rows.
	 */
	private void multiSelectDeleteComplete(int mode) {

		if (mode == RECENT_CANCEL_DELETE) {
			setDeleteCheckMode(false);
			multiSelectComplete();
		} else {
			setDeleteCheckMode(false);
			SelectDelete();
		}
	}

	/**
	 * Collects the checked entries from the adapter's map and deletes them in two passes, each
	 * with an OR clause such as "_id=12 or _id=15": first from the app's call-log table by _id,
	 * then from a second log by Oemid. The URI for the second pass comes from FMCUtility's two
	 * model checks, with a generic URI otherwise. The checks are cleared afterwards in every case.
	 */
	public void SelectDelete() {
		String where = "";
		if (mCommandItems == null)
			mCommandItems = new ArrayList<MultiSelectInfo>();
		mCommandItems.clear();
		for (Map.Entry<String, MultiSelectInfo> entry : mAdapter.mMultiSelectInfo.entrySet()) {

			MultiSelectInfo items = entry.getValue();
			if (items.isChecked) {
				mCommandItems.add(items);
			}
		}

		// Both deletes are skipped when nothing is checked.
		if (mCommandItems.size() > 0) {

			for (int i = 0; i < mCommandItems.size(); i++) {
				if (i != 0)
					where += " or ";
				MultiSelectInfo iTems = mCommandItems.get(i);
				where += String.format("_id=%d", iTems._id);
			}

			getContentResolver().delete(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, where,
					null);

			where = "";
			for (int i = 0; i < mCommandItems.size(); i++) {
				if (i != 0)
					where += " or ";
				MultiSelectInfo iTems = mCommandItems.get(i);
				where += String.format("_id=%d", iTems.Oemid);
			}
			Uri deleteUri;
			if (FMCUtility.isSupportModelforLG())
				deleteUri = CallLogProvider.LG_OEM_CONNTENT_URI;
			else {
				if (FMCUtility.isSupportModelforPantech())
					deleteUri = CallLogProvider.PANTECT_OEM_CONNTENT_URI;
				else
					deleteUri = CallLogProvider.OEM_CONTENT_DEL_URI;
			}
			getContentResolver().delete(deleteUri, where, null);
		}
		multiSelectComplete();
	}

	/**
	 * Unchecks every entry and the checkbox last bound to it; entries stay in the map, so later
	 * binds show them unchecked.
	 */
	public void multiSelectComplete() {
		if (mAdapter != null) {
			for (Map.Entry<String, MultiSelectInfo> entry : mAdapter.mMultiSelectInfo
					.entrySet()) {
				MultiSelectInfo items = entry.getValue();
				items.isChecked = false;
				if (items.views != null)
					items.views.deleteCheck.setChecked(false);
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (isDeleteCheckMode) {			
			// Position 0 is the select-all header added in delete mode. Tapping it flips mAll and
			// gives every row in the cursor the new state, creating map entries for rows that were
			// never bound, and the selected count becomes 0 or mAllCount to match.
			if (position == 0) {
				final Cursor mCursor = mAdapter.getCursor();				
				mCursor.moveToFirst();
				if(mAll.isChecked()) {
					mAll.setChecked(false);					
					do{
						final int Uid = mCursor.getInt(0);
						final int oemid = mCursor.getInt(1);					
						final DetailCallListItem views = (DetailCallListItem) v.getTag();
						MultiSelectInfo selinfo = mAdapter.mMultiSelectInfo.get(String
								.valueOf(Uid));
						if (selinfo == null) {
							selinfo = new MultiSelectInfo();
							selinfo.Oemid = oemid;
							selinfo.views = views;
							selinfo._id = Uid;
						}						
						selinfo.isChecked = false;						
						mAdapter.mMultiSelectInfo.put(String.valueOf(Uid),selinfo);
					} while(mCursor.moveToNext());
					mAdapter.mCurSelectCount = 0;
				} else {
					mAll.setChecked(true);					

					do{
						final int Uid = mCursor.getInt(0);
						final int oemid = mCursor.getInt(1);
						final DetailCallListItem views = (DetailCallListItem) v.getTag();
						MultiSelectInfo selinfo = mAdapter.mMultiSelectInfo.get(String
								.valueOf(Uid));
						if (selinfo == null) {
							selinfo = new MultiSelectInfo();
							selinfo.Oemid = oemid;
							selinfo.views = views;
							selinfo._id = Uid;
						}						
						selinfo.isChecked = true;						
						mAdapter.mMultiSelectInfo.put(String.valueOf(Uid),selinfo);
					} while(mCursor.moveToNext());
					mAdapter.mCurSelectCount = mAdapter.mAllCount;
				}
			} else {
				final ListView mList = l;
				// For a data row, the ListView returns the adapter's cursor moved to that row, so
				// columns 0 and 1 give the row's _id and oem id.
				final Cursor mCursor = (Cursor) mList.getItemAtPosition(position);				
				final int Uid = mCursor.getInt(0);
				final int oemid = mCursor.getInt(1);
				final DetailCallListItem views = (DetailCallListItem) v.getTag();
				MultiSelectInfo selinfo = mAdapter.mMultiSelectInfo
						.get(String.valueOf(Uid));
				// A row missing from the map counts as unchecked, so the first tap checks it;
				// later taps toggle it, and the count moves by one each time. For example, with 4
				// rows of which 3 are checked, checking the fourth makes the count equal mAllCount
				// and ticks select-all.
				if (selinfo == null) {
					selinfo = new MultiSelectInfo();
					selinfo.Oemid = oemid;					
					selinfo.isChecked = true;					
					mAdapter.mMultiSelectInfo.put(String.valueOf(Uid),selinfo);
					views.deleteCheck.setChecked(true);
					mAdapter.mCurSelectCount += 1;
				} else {	
					selinfo.isChecked = !selinfo.isChecked;
					if(selinfo.isChecked){
						views.deleteCheck.setChecked(true);													
						mAdapter.mCurSelectCount += 1;								
					} else {
						views.deleteCheck.setChecked(false);						
						mAdapter.mCurSelectCount -= 1;
					}
				}
				if(mAdapter.mCurSelectCount == mAdapter.mAllCount){
					mAll.setChecked(true);
				} else {
					mAll.setChecked(false);
				}
			}
			// Rebinds the rows so each checkbox shows the map state, including rows changed
			// through select-all.
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onBackPressed() {
		try{
			// Exceptions from the default back handling are logged rather than passed on.
			super.onBackPressed();
		} catch(Exception e){
			NLog.e(e);
		}
    }	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final boolean handled;
		switch (keyCode) {
		case KeyEvent.KEYCODE_CALL: {

			TelephonyManager telephonemanager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

			// The call key dials mNumber only while the phone is idle; during a call it falls back
			// to the default key handling.
			if (telephonemanager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {				
				Intent FMCIntent = new Intent("com.britedor.nxerfmc.intent.action.FMC_CALL_PRIVILEGED",
						Uri.fromParts("tel", FMCUtility.formatRemoveInternationalNumber(mNumber),
								null));
				ContactsMain.StartFMCPrevCallActivity(CallDetailActivity.this, FMCIntent);
				handled = true;
			} else {
				handled = super.onKeyDown(keyCode, event);
			}

			break;
		}
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	/**
	 * Reads the single row at mCurrentUri and fills the header. Special numbers get a fixed label
	 * and a full-height list, matched contacts get their name and a lookup URI, and other numbers
	 * get a formatted number plus, for directory users, the chat-button check. If the URI yields
	 * no row the activity finishes. The per-number list query is started at the end in every case.
	 */
	private void updateData() {
		
		ContentResolver resolver = this.getContentResolver();
		Cursor callCursor = resolver.query(mCurrentUri, CALL_LOG_PROJECTION,
				null, null, null);

		contact_uri = null;

		try {
			String sName = "";
			if (callCursor != null && callCursor.moveToFirst() ) {
				mFMCCalllogID = callCursor.getInt(ID_COLUMN_INDEX);
				mOEMCalllogID = callCursor.getInt(ID_OEM_ID_COLUMN_INDEX);
				mNumber = callCursor.getString(NUMBER_COLUMN_INDEX);

				// These three stored values are shown with fixed labels in place of a number, and
				// the number line is hidden.
				if (mNumber.equals("-2")
						|| mNumber.equals("-1")
						|| mNumber.equals("099801")) {
					TextView empty = ((TextView) findViewById(R.id.emptyText));
					if (empty != null) {
						if(mNumber.equals("099801")){
							empty.setText(R.string.vcc_3g_auto_change_num);
						} else {
							empty.setText(mNumber
								.equals("-2") ? R.string.private_num
								: R.string.unknown);
						}
					}
					String disp_text = "";
					if (mNumber.equals("-1")) {
						disp_text = this.getString(R.string.unknown);
					} else if (mNumber.equals("-2")) {
						disp_text = this.getString(R.string.private_num);
					} else {
						disp_text = this.getString(R.string.vcc_3g_auto_change_num);
					}
					mCallerName.setText(disp_text);
					mCallerNumber.setVisibility(View.GONE);

					android.view.ViewGroup.LayoutParams params = mCallLogListViewContainer.getLayoutParams(); 
					params.height = params.MATCH_PARENT;
					mCallLogListViewContainer.setLayoutParams(params);	
					
					
				} else {

					// Looks the number up in the platform contacts; the first match supplies the
					// contact id and the display name.
					Uri phoneUri = Uri.withAppendedPath(
							PhoneLookup.CONTENT_FILTER_URI,
							Uri.encode(mNumber));

					if (phoneUri != null) {
						Cursor phonesCursor = resolver.query(phoneUri,
								PHONES_PROJECTION, null, null, null);
						try {

							if (phonesCursor != null
									&& phonesCursor.moveToFirst()) {

								long personId = phonesCursor.getLong(0);
								mContactID = personId;
								sName = phonesCursor.getString(COLUMN_INDEX_NAME);

								android.view.ViewGroup.LayoutParams params = mCallLogListViewContainer.getLayoutParams(); 
								params.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
								mCallLogListViewContainer.setLayoutParams(params);	
								
								String lookupKey = null;
								// The lookup key is read separately so that contact_uri is a
								// lookup URI; if no contact row comes back, lookupKey stays null.
								Cursor cur = getContentResolver().query(Contacts.CONTENT_URI, new String[]{Contacts.LOOKUP_KEY}
									, Contacts._ID + "=" + mContactID, null, null);

								if(cur != null) {
									try {
										while(cur.moveToNext()) {
											lookupKey = cur.getString(0);
										}
									} finally {
										cur.close();
									}
								}

								contact_uri = Contacts.getLookupUri(personId, lookupKey);

							} else {
								
								// When isSupportModelforLG holds, numbers shorter than six
								// characters are left unformatted; every other number is formatted
								// here.
								if (FMCUtility.isSupportModelforLG()
										&& mNumber.length() < 6) {
								} else {
									mNumber = PhoneNumberUtils
											.formatNumber(mNumber);
								}

								String disp_text = "";
								
								String pNum = mNumber;
								pNum = pNum.replace("-", disp_text);								
								
								if(FMCUtility.isEmergencyNumber(pNum)) {
									getString(R.string.emergency_call_dialog_number_for_display);
								} else {
									FMCApplication.getInstance().getPhoneName(pNum);
								}

								// A non-empty directory user id makes the chat button and its
								// divider follow the isUcEnabled provisioning flag; without an id
								// their visibility is left as it was.
								String phoneNumber = FMCApplication.getInstance().getOrgUserID(pNum);

								if (phoneNumber != null
										&& phoneNumber.length() > 0) {
									
									boolean isUcEnabled = ProvisionPreference.getInstance().isUcEnabled(getApplicationContext());									
									
									if(isUcEnabled) {
										mThirdBtnDivider.setVisibility(View.VISIBLE);									
										mChatButton.setVisibility(View.VISIBLE);		
									} else {
										mThirdBtnDivider.setVisibility(View.GONE);										
										mChatButton.setVisibility(View.GONE);
									}									
								}
								
								
								// Numbers without a contact match get a wrap-content list
								// container, while matched contacts and special numbers use the
								// full height.
								android.view.ViewGroup.LayoutParams params = mCallLogListViewContainer.getLayoutParams(); 
								params.height = params.WRAP_CONTENT;
								mCallLogListViewContainer.setLayoutParams(params);									
							}
						} finally {
							if (phonesCursor != null) {
								phonesCursor.close();
							}

						}
					}
				}

				// In delete mode the title shows the delete label; otherwise it shows the contact
				// name, or, without one, the call_log_name extra from the launching intent.
				if (this.isDeleteCheckMode()) {					
					mCallerName.setText(getString(R.string.delete));					
				} else {
					if(sName.length() > 0) {
						mCallerName.setText(sName);	
					} else {
						mCallerName.setText(getIntent().getStringExtra("call_log_name"));				
					}
				}				

				// Formatted once more for the number line; startQuery strips the separators again
				// before querying.
				mNumber = PhoneNumberUtils.formatNumber(mNumber);
				mCallerNumber.setText(mNumber);

			} else {
				finish();
			}

		} finally {
			if (callCursor != null) {
				callCursor.close();
			}
		}
		startQuery();
	}

	/**
	 * Queries every log row whose number column equals mNumber, newest first, so rows from the
	 * same day sit next to each other for the date headers. The special values are passed
	 * unchanged; other numbers have separators removed, so "(02) 555-0100" becomes "025550100".
	 */
	private void startQuery() {
		// There is nothing to look up until updateData has set a number.
		if (mNumber == null || mNumber.length() == 0)
			return;

		String where = "number" + "=?";
		String[] whereArgs;

		if (mNumber.equals("-1")
				|| mNumber.equals("-2")
				|| mNumber.equals("-3")
				|| mNumber.equals("099801"))
			whereArgs = new String[] { mNumber };
		else
			whereArgs = new String[] {
					PhoneNumberUtils.stripSeparators(mNumber) };

		mQueryHandler.cancelOperation(QUERY_MSG_START_CALLLOG_DETAIL);
		mQueryHandler.startQuery(QUERY_MSG_START_CALLLOG_DETAIL, null,
				CallLogProvider.FMCOEMCallLogs.CONTENT_URI, CALL_LOG_PROJECTION, where, whereArgs,
				"date DESC");
	}

	/**
	 * Returns a type filter meant to be appended to an existing clause, so any non-empty result
	 * begins with " and ". The values 1, 2 and 3 select that type alone, 4 selects type 4, and 0
	 * selects types 1 to 4; when isSupportModelforLG holds, 4 and 0 also include type 10. For
	 * example, 4 then gives " and (type='4'or type='10')", and any other input gives an empty
	 * string.
	 */
	public static String getWhereQuery(int CallLogType) {
		String where = "";
		if (1 == CallLogType) {
			where += " and (type='1')";
		} else if (2 == CallLogType) {
			where += " and (type='2')";
		} else if (3 == CallLogType) {
			where += " and (type='3')";
		} else if (CallLogType == 0) {
			where += " and (type='1'or type='2'or type='3'or type='4'";
			if (FMCUtility.isSupportModelforLG())
				where += "or type='10'";
			where += ")";
		} else if (4 == CallLogType) {
			where += " and (type='4'";
			if (FMCUtility.isSupportModelforLG())
				where += "or type='10'";
			where += ")";
		}
		return where;
	}

	/**
	 * Binds the per-number log rows and keeps the delete-mode selection: mMultiSelectInfo holds
	 * one entry per row _id, mCurSelectCount the number checked and mAllCount the cursor's row
	 * count. The activity reads and updates these fields directly.
	 */
	final class DetailCallAdapter extends ResourceCursorAdapter {

		int mCurSelectCount = 0;
		int mAllCount = 0;

		private HashMap<String, MultiSelectInfo> mMultiSelectInfo = new HashMap<String, MultiSelectInfo>();

		public DetailCallAdapter() {
			// Starts without a cursor; QueryHandler supplies one through changeCursor.
			super(CallDetailActivity.this, R.layout.call_detail_list_item, null);
		}

		@Override
		public View newView(Context context, Cursor c, ViewGroup parent) {
			final View v = super.newView(context, c, parent);
			final DetailCallListItem views = new DetailCallListItem();
			views.header = v.findViewById(R.id.container_detail_list_header_linear);
			views.headerText = ((TextView) v.findViewById(R.id.recent_list_header_text));
			views.container = v.findViewById(R.id.container_detail_list_item);
			views.detailtime = (TextView) v.findViewById(R.id.line1);
			views.iconType = ((ImageView) v.findViewById(R.id.call_type_icon));
			views.duration = (TextView) v.findViewById(R.id.duration);
			views.deleteCheck = (CheckBox) v.findViewById(R.id.delete_check);
			views.grayType = (ImageView) v.findViewById(R.id.imageView1);
			// The row root is neither clickable nor focusable, so taps reach the ListView's item
			// click handling.
			v.setClickable(false);
			v.setFocusable(false);
			v.setTag(views);
			// mAllCount is refreshed from the cursor's count each time a row view is created.
			mAllCount = c.getCount();
			return v;
		}

		@Override
		public void bindView(View v, Context context, Cursor c) {
			final DetailCallListItem views = (DetailCallListItem) v.getTag();

			long date = c.getLong(DATE_COLUMN_INDEX);
			long duration = c.getLong(DURATION_COLUMN_INDEX);
			int type = c.getInt(CALL_TYPE_COLUMN_INDEX);
			int fmctype = c.getInt(FMC_CALL_TYPE_INDEX);
			int logType = c.getInt(LOGTYPE_COLUMN_INDEX);
			String chatContent = c.getString(CHAT_COLUMN_INDEX);
			
			// Rows show only the time of day; the date appears in the header row.
			final DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
			String logtime = df.format(new Date(date));
			views.detailtime.setText(logtime);
			views.iconType.setVisibility(View.INVISIBLE);

			int image = 0;
			int grayImage = R.drawable.call_grey;
			// The icon depends on type, on fmccalltype and, for types 1 and 2 with fmccalltype 0,
			// on logtype; type 11 rows also swap the gray icon for a message one. Any other type
			// leaves image at 0, so the icon stays invisible.
			switch (type) {
			case 1: {
				if (fmctype == 1) {
					image = R.drawable.indicator_01_1;
				} else if (fmctype == 0) {
					if (logType == 300
							|| logType == 200) {
						image = R.drawable.indicator_05;
					} else
						image = R.drawable.indicator_01_1;
				}
				break;
			}
			case 2: {
				if (fmctype == 1) {
					image = R.drawable.indicator_02_1;
				} else if (fmctype == 0) {
					if (logType == 300
							|| logType == 200) {
						image = R.drawable.indicator_04;
					} else
						image = R.drawable.indicator_02_1;
				}
				break;
			}
			case 3: {
				if (fmctype == 1) {
					image = R.drawable.indicator_03_1;
				} else if (fmctype == 0) {
					image = R.drawable.indicator_03_1;
				}
				break;
			}
			case 4:
			case 5:
			case 10: {
				if (fmctype == 1) {
					image = R.drawable.indicator_06;
				} else if (fmctype == 0) {
					image = R.drawable.indicator_06;
				}
				break;
			}
			case 11: {
				// chat entry
				image = R.drawable.noti_chat_n;
				grayImage = R.drawable.message_grey;
				break;
			}
			}

			if (image != 0) {
				views.iconType.setImageResource(image);
				views.iconType.setVisibility(View.VISIBLE);
			}

			if (grayImage != 0) {
				views.grayType.setImageResource(grayImage);
			}

			// Splits the duration in seconds into hours, minutes and seconds: 3725 gives 1, 2 and
			// 5, shown as "01:02:05". Chat rows show their chat text instead.
			int h = (int) (duration / 3600);
			int m = (int) (duration % 3600 / 60);
			int s = (int) (duration % 60);
			String sDuration = String.format("%02d:%02d:%02d", h, m, s);
			if (type == 11) {
				sDuration = chatContent;
			}
			views.duration.setText(sDuration);

			// setHeaderText moves the cursor and then moves it back, so the columns read below
			// still come from this row.
			setHeaderText(views, c);

			final int Uid = c.getInt(ID_COLUMN_INDEX);
			final int oemid = c.getInt(ID_OEM_ID_COLUMN_INDEX);

			// Selection state lives in the map keyed by the row's _id, not in the recycled view,
			// so checks survive scrolling; the entry's views field is pointed at the view now
			// showing the row so multiSelectComplete can uncheck it.
			MultiSelectInfo selinfo = mMultiSelectInfo.get(String.valueOf(Uid));

			if (selinfo == null) {
				selinfo = new MultiSelectInfo();
				selinfo.isChecked = false;
				selinfo.Oemid = oemid;
				selinfo.views = views;
				selinfo._id = Uid;
				selinfo.date = date;
				mMultiSelectInfo.put(String.valueOf(Uid), selinfo);
			} else {
				selinfo.views = views;
			}

			views.deleteCheck.setTag(String.valueOf(date));

			boolean isChecked = selinfo.isChecked;

			if (isChecked) {
				views.deleteCheck.setChecked(true);
			} else {
				views.deleteCheck.setChecked(false);
			}

			// Delete mode shows the checkbox and uses a selectable background with color state
			// lists; normal mode hides the checkbox and uses plain colors.
			if (isDeleteCheckMode) {
				views.deleteCheck.setVisibility(View.VISIBLE);
				views.container.setBackgroundDrawable(CallDetailActivity.this
						.getResources().getDrawable(
								R.drawable.list_view_background));
				ColorStateList blackList = null;
				ColorStateList grayList = null;
				try {
					final XmlResourceParser xppBlack = CallDetailActivity.this
							.getResources().getXml(R.color.list_text_color_black);
					final XmlResourceParser xppGray = CallDetailActivity.this
							.getResources().getXml(R.color.list_text_color_gray);
					blackList = ColorStateList.createFromXml(CallDetailActivity.this.getResources(), xppBlack);
					grayList = ColorStateList.createFromXml(CallDetailActivity.this.getResources(), xppGray);
				} catch (Exception e) {
					NLog.e(e);
				}
				
				views.detailtime.setTextColor(blackList);
				views.duration.setTextColor(grayList);
			} else {
				views.deleteCheck.setVisibility(View.GONE);
				views.container.setBackgroundColor(CallDetailActivity.this
						.getResources().getColor(R.color.color_white));
				views.detailtime.setTextColor(CallDetailActivity.this.getResources().getColor(R.color.color_black));
				views.duration.setTextColor(CallDetailActivity.this.getResources().getColor(R.color.color_818181));
			}
		}

		/**
		 * Ignores content-change notifications in delete mode, so the cursor is not requeried and
		 * rows do not shift while the user is selecting.
		 */
		@Override
		public void onContentChanged() {
			NLog.d("DetailCallAdapter onContentChanged");
			if (!CallDetailActivity.this.isDeleteCheckMode())
				super.onContentChanged();
		}

		/**
		 * Shows a date header on the first row and on any row whose day differs from the previous
		 * row's. To read the previous date it steps the cursor back one row and forward again,
		 * which restores the position bindView relies on.
		 */
		private void setHeaderText(DetailCallListItem view, Cursor c) {
			String header = null;
			
	         if(c.getPosition() == 0) {
	        	 long cur = c.getLong(DATE_COLUMN_INDEX);
	        	 header = getHeaderTextFromDate(0, cur);
	         }
	         else {
	        	 long cur = c.getLong(DATE_COLUMN_INDEX);
	        	 c.moveToPrevious();
	        	 long pre = c.getLong(DATE_COLUMN_INDEX);
	        	 c.moveToNext();
	        	 header = getHeaderTextFromDate(pre, cur);
	         }

	         if (header == null) {
	        	 view.header.setVisibility(View.GONE);
	         } else {
	        	 view.header.setVisibility(View.VISIBLE);
	        	 view.headerText.setText(header);
	         }			
		}	
		
		/**
		 * Truncates the dates to midnight and returns the today text, the yesterday text, the
		 * row's date in the year format, or null when the previous row shares the header. A
		 * previous date of 0 marks the first row; preDate then stays at the current time, so an
		 * older first row is compared with today's date.
		 */
		private String getHeaderTextFromDate(long dbpredate, long dbcurdate) {
			String headertext = null;

			long curTime = System.currentTimeMillis();
			Date curDate = new Date(curTime);
			curDate.setHours(0);
			curDate.setMinutes(0);
			curDate.setSeconds(0);

			Date preDate = new Date();
			if(dbpredate != 0){
				preDate.setTime(dbpredate);
				preDate.setHours(0);
				preDate.setMinutes(0);
				preDate.setSeconds(0);
			}
			
			Date dbDate = new Date(dbcurdate);
			dbDate.setHours(0);
			dbDate.setMinutes(0);
			dbDate.setSeconds(0);

			Date yesterDate = new Date(curTime - MILLIS_PER_DAY);
			yesterDate.setHours(0);
			yesterDate.setMinutes(0);
			yesterDate.setSeconds(0);

			// Whole days since the epoch; for today and yesterday rows, equal day numbers for the
			// previous and current dates suppress a repeated header.
			int nidate = (int) (curTime / MILLIS_PER_DAY);
			int pidate = (int) (preDate.getTime() / MILLIS_PER_DAY);
			int cidate = (int) (dbDate.getTime() / MILLIS_PER_DAY);

			// The midnight-truncated dates are compared through toString, which matches only when
			// day, month and year agree.
			if (curDate.toString().equals(dbDate.toString())) {// today, skip
																// duplicate
				if (dbpredate != 0 && (cidate - pidate == 0)) {
					headertext = null;
				} else {
					headertext = CallDetailActivity.this.getBaseContext().getResources().getString(R.string.recent_header_text_today);
				}
			} else if (yesterDate.toString().equals(dbDate.toString())) {// yesterday,
																			// skip
																			// duplicate
				if (dbpredate != 0 && (cidate - pidate == 0)) {
					headertext = null;
				} else {
					headertext = CallDetailActivity.this.getBaseContext().getResources().getString(R.string.recent_header_text_yesterday);
				}
			} else {// formate date, skip duplicate
				String now = formatData(dbDate, nidate, nidate);
				String past = formatData(preDate, nidate, nidate);
				if (now.equals(past))
					headertext = null;
				else
					headertext = now;
			}
			return headertext;
		}

		/**
		 * Formats the date with the pattern held in the year-format string resource.
		 */
		private String formatData(Date _data, int nidate, int cidate) {
			String headertext = null;
			SimpleDateFormat dateFormat = new SimpleDateFormat(CallDetailActivity.this.getString(R.string.recent_header_text_format_for_year));
			headertext = dateFormat.format(_data);
			return headertext;
		}

	}

	/**
	 * View holder stored as each row's tag, so bindView and the click handler reach the row's
	 * widgets without searching.
	 */
	class DetailCallListItem {
		View header;
		TextView headerText;
		TextView detailtime;
		ImageView iconType;
		TextView duration;
		ImageView iconFmcCallType;
		ImageView grayType;
		CheckBox deleteCheck; // for updating the check state change
		View container;
		
	}

	/**
	 * Selection entry for one log row: the two ids SelectDelete uses, the check state and the view
	 * last bound to it.
	 */
	static final class MultiSelectInfo {
		boolean isChecked;
		int Oemid;
		int _id;
		DetailCallListItem views;
		long date;
	}

	public boolean isDeleteCheckMode() {
		return isDeleteCheckMode;
	}

	/**
	 * Changes only the flag; visible rows and the title follow it at their next bind or
	 * updateData.
	 */
	public void setDeleteCheckMode(boolean isDeleteCheckMode) {
		this.isDeleteCheckMode = isDeleteCheckMode;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is emptied in delete mode.
		if (isDeleteCheckMode())
			menu.clear();
		return true;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, OPTION_MENU_GOTO_KEYPAD, 0,
				R.string.calldetail_option_menu_goto_keypad).setIcon(
				R.drawable.hardkey_keypad_move);
		menu.add(0, OPTION_MENU_DELETE, 0,
				R.string.calldetail_option_menu_delete).setIcon(
				R.drawable.hardkey_delete);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retVal = true;

		switch (item.getItemId()) {
		case OPTION_MENU_GOTO_KEYPAD: {
			
			// The value "-1" becomes an empty keypad entry; other values are passed as they are.
			String number = mNumber;
			if (number.equals("-1")){
				number = "";
			}

			ExPreference.getInstance().setKeypadNumber(this, number);
			DialtactsActivity.startDialtactsActivity(CallDetailActivity.this, null);
			retVal = true;
			break;
		}

		// Opens a second instance of this screen in delete mode on the same log row.
		case OPTION_MENU_DELETE: {
			Intent intent = new Intent(
					"com.britedor.nxerfmc.recent.action.RECENT_DETAIL_DELETE");
			intent.setClass(this, CallDetailActivity.class);
			intent.setData(mCurrentUri);			
			startActivity(intent);
		}

		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}

		return retVal;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialogs created here are cached by id and reused by later showDialog calls, so the
		// cannot-call message reflects mNumber as it was when first shown.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_SAVE_TO_CONTACTS:
			String title = getString(R.string.calllog_popup_save_to_contacts);
			String[] arr = getResources().getStringArray(R.array.calllog_popup_save_to_contacts_items);
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
					R.layout.simple_list_item_1_black, arr);
			final NDialog popup = new NDialog(this, 7,
					title, "");
			popup.setAdapter(aa, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long rowId) {
					// Position 0 inserts a new contact with the number, 1 sends the number with
					// the EDIT_PICK action, and 2 edits the raw contact found from mContactID.
					switch (position) {
					case 0:
						Intent intent = new Intent(
								"com.britedor.nxerfmc.android.intent.action.INSERT",
								Contacts.CONTENT_URI);
						intent.putExtra(Intents.Insert.PHONE, mNumber);
						startActivity(intent);
						break;

					case 1:
						Intent intent2 = new Intent(
								"com.britedor.nxerfmc.android.intent.action.EDIT_PICK");
						intent2.putExtra(Intents.Insert.PHONE, mNumber);
						startActivity(intent2);
						break;

					case 2:
						long rawContactId = ContactsUtils
								.queryForRawContactId(getContentResolver(),
										mContactID);
						Uri rawContactUri = ContentUris.withAppendedId(
								RawContacts.CONTENT_URI, rawContactId);
						Intent intent3 = new Intent(
								"com.britedor.nxerfmc.android.intent.action.EDIT",
								rawContactUri);
						startActivity(intent3);
						break;
					}
				}
			});
			popup.show();
			dialog = popup.getDialog();
			break;
		case CALLLOG_POPUP_CANTOT_CALL:
			final String tTitle = getString(R.string.fmc_popup_msg_title);

			String tMessage = getString(R.string.fmc_call_log_not_call_number_info);
			
			// The general message is replaced for "099801", "-1" and "-2"; "-3" and an empty
			// number keep it.
			if(mNumber.equals("099801")){
				tMessage = getString(R.string.vcc_3g_auto_change_not_call_number_info);
			} else if (mNumber.equals("-1")) {
				tMessage = getString(R.string.unknown);
			} else if (mNumber.equals("-2")) {
				tMessage = getString(R.string.private_num);
			}			
			final NDialog popup2 = new NDialog(this, 1,
					tTitle, tMessage);
			popup2.setButton(0,
					R.string.fmc_string_popup_btn_ok,
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dismissDialog(CALLLOG_POPUP_CANTOT_CALL);
						}
					});
			popup2.show();
			dialog = popup2.getDialog();
			break;
		}

		return dialog;
	}

	// unknown ("-1"), private ("-2") and other special numbers cannot be dialed
	private boolean checkNumber() {
		// TextUtils.isEmpty catches null first, so the equals calls never run on a null number.
		boolean rst = TextUtils.isEmpty(mNumber)
				|| mNumber.equals("-1")
				|| mNumber.equals("-2")
				|| mNumber.equals("-3")
				|| mNumber.equals("099801");
		return rst;
	}

}
