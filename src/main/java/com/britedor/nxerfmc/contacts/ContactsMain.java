/*
 * Keeps an app-side mirror of the device call log in sync and builds in-memory lists of contacts,
 * organization members and call-log numbers for a quick dialer. Constructing an instance registers
 * content observers and starts all three list rebuilds. The observers and two handlers run on the
 * thread that built the instance, and they start worker threads for the real work. A full call-log
 * sync runs as a message sequence on mSyncHandler: PREPARE counts both logs, START passes their
 * cursors to ThreadSyncWorker, and END marks the mirror ready and schedules an incremental check.
 * That check, BackgroundCallLogSyncWorker, compares row counts and oemid order to add, delete or
 * trim mirror rows. Static helpers reach the most recently built instance through getApp.
 */
package com.britedor.nxerfmc.contacts;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.contacts.provider.CallLogProvider;
import com.britedor.nxerfmc.contacts.template.CallerInfo;
import com.britedor.nxerfmc.data.SearchData;
import com.britedor.nxerfmc.network.ORGNetDBAdapter;
import com.britedor.nxerfmc.service.FMCService;
import com.britedor.nxerfmc.setting.SettingProvider;
import com.britedor.nxerfmc.telephony.PhoneDefault;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.ui.FMCUtility;
import com.britedor.nxerfmc.ui.activity.ContactsListActivity;
import com.britedor.nxerfmc.ui.activity.RecentCallsListActivity;
import com.britedor.nxerfmc.util.NLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One live instance is expected: the constructor stores itself in a static field that static
 * helpers such as StartFMCPrevCallActivity read.
 */
public class ContactsMain {
	/**
	 * Intent action names exposed to other classes; the code shown here does not read any of them
	 * itself.
	 */
	public static final String CONTACTS_ACTION_LIST_DEFAULT="com.britedor.nxerfmc.contacts.action.LIST_DEFAULT";
	public static final String CONTACTS_ACTION_LIST_CONTACTS="com.britedor.nxerfmc.contacts.action.LIST_CONTACTS";
	public static final String CONTACTS_ACTION_LIST_ALL_CONTACTS="com.britedor.nxerfmc.contacts.action.LIST_ALL_CONTACTS";
	public static final String CONTACTS_ACTION_LIST_CONTACTS_WITH_PHONES="com.britedor.nxerfmc.contacts.action.LIST_CONTACTS_WITH_PHONES";
	public static final String CONTACTS_ACTION_LIST_STARRED="com.britedor.nxerfmc.contacts.action.LIST_STARRED";
	public static final String CONTACTS_ACTION_LIST_FREQUENT="com.britedor.nxerfmc.contacts.action.LIST_FREQUENT";
	public static final String CONTACTS_ACTION_LIST_WIDGET_DEL="com.britedor.nxerfmc.contacts.action.LIST_WIDGET_DEL";
    public static final String CONTACTS_ACTION_LIST_WIDGET_ADD="com.britedor.nxerfmc.contacts.action.LIST_WIDGET_ADD";
    public static final String CONTACTS_ACTION_LIST_STREQUENT="com.britedor.nxerfmc.contacts.action.LIST_STREQUENT";
	public static final String CONTACTS_ACTION_SEARCH="com.britedor.nxerfmc.android.intent.action.FMCCONTACTS_SEARCH";
	public static final String ANDROID_INTENT_ACTION_INSERT="com.britedor.nxerfmc.android.intent.action.INSERT";
    public static final String ANDROID_INTENT_ACTION_CALL_BUTTON="com.britedor.nxerfmc.android.intent.action.CALL_BUTTON";
    public static final String ANDROID_INTENT_ACTION_DIAL="com.britedor.nxerfmc.android.intent.action.DIAL";
	public static final String ANDROID_INTENT_ACTION_EDIT="com.britedor.nxerfmc.android.intent.action.EDIT";
	public static final String ANDROID_INTENT_ACTION_INSERT_OR_EDIT="com.britedor.nxerfmc.android.intent.action.INSERT_OR_EDIT";
	public static final String ANDROID_INTENT_ACTION_VIEW="com.britedor.nxerfmc.android.intent.action.VIEW";
	public static final String ANDROID_INTENT_ACTION_EDIT_PICK="com.britedor.nxerfmc.android.intent.action.EDIT_PICK";
	public static final String ANDROID_INTENT_ACTION_SEARCH="com.britedor.nxerfmc.android.intent.action.SEARCH";
	public static final String ANDROID_INTENT_ACTION_PICK="com.britedor.nxerfmc.android.intent.action.PICK";
	public static final String ANDROID_INTENT_ACTION_GET_CONTENT="com.britedor.nxerfmc.android.intent.action.GET_CONTENT";
    public static final String ANDROID_INTENT_ACTION_SPEEDDIAL_PICK="com.britedor.nxerfmc.android.intent.action.SPEEDDIAL_PICK";
	public static final String ANDROID_INTENT_ACTION_MULTISELECT="com.britedor.nxerfmc.android.intent.action.MULTISELECT";
	public static final String ANDROID_INTENT_ACTION_CONTACT_VIEW="com.britedor.nxerfmc.android.intent.action.CONTACT_VIEW";
	public static final String ANDROID_INTENT_ACTION_CREATE_LIVE_FOLDER="com.britedor.nxerfmc.android.intent.action.CREATE_LIVE_FOLDER";
	public static final String ANDROID_INTENT_ACTION_CREATE_SHORTCUT="com.britedor.nxerfmc.android.intent.action.CREATE_SHORTCUT";
	public static final String SETTINGS_PKG="com.britedor.nxerfmc";
	public static final String SERVICES_CLNAME="com.britedor.nxerfmc.setting.FMCSettingServiceActivity";
	public static final String RECENT_ACTION_LIST_DEL="com.britedor.nxerfmc.recent.action.RECENT_DELETE";
	public static final String RECENT_ACTION_DETAIL_LIST_DEL="com.britedor.nxerfmc.recent.action.RECENT_DETAIL_DELETE";
	public static final String CALL_ACTION="com.britedor.nxerfmc.intent.action.FMC_CALL";
    public static final String CALL_PREV_ACTION = "com.britedor.nxerfmc.intent.action.FMC_CALL_PRIVILEGED";
    public static final String OEM_CONTACTS_ACTION_LIST_DEFAULT="com.britedor.nxerfmc.oem.contacts.action.LIST_DEFAULT";
    public static final String CONTACTS_ACTION_TAB_WIDGET_DEL="com.britedor.nxerfmc.contacts.action.TAB_WIDGET_DEL";
    public static final String CONTACTS_ACTION_TAB_WIDGET_ADD="com.britedor.nxerfmc.contacts.action.TAB_WIDGET_ADD";
    
	/**
	 * The order of these columns matters: every createContentValues and syncAddAllItme reads them
	 * by index 0 to 9. Index 9 is the only column that differs between the three projections.
	 */
	private static final String[] OEM_CALL_PROJECTION= new String[]{
    		CallLog.Calls._ID,
    		CallLog.Calls.NUMBER,
    		CallLog.Calls.DATE,
    		CallLog.Calls.DURATION,
    		CallLog.Calls.TYPE,
    		CallLog.Calls.NEW,
    		CallLog.Calls.CACHED_NAME,
    		CallLog.Calls.CACHED_NUMBER_TYPE,
    		CallLog.Calls.CACHED_NUMBER_LABEL,
    		"logtype"
    };
    /**
     * Same layout as OEM_CALL_PROJECTION, with a different extra column at index 9, used when the
     * first FMCUtility model check passes.
     */
    private static final String[] LG_OEM_CALL_PROJECTION= new String[]{
    		CallLog.Calls._ID,
    		CallLog.Calls.NUMBER,
    		CallLog.Calls.DATE,
    		CallLog.Calls.DURATION,
    		CallLog.Calls.TYPE,
    		CallLog.Calls.NEW,
    		CallLog.Calls.CACHED_NAME,
    		CallLog.Calls.CACHED_NUMBER_TYPE,
    		CallLog.Calls.CACHED_NUMBER_LABEL,
    		"message_id"
    };
    /**
     * Same layout again, with its own index-9 column, used when the second FMCUtility model check
     * passes.
     */
    private static final String[] PANTECH_OEM_CALL_PROJECTION= new String[]{
    		CallLog.Calls._ID,
    		CallLog.Calls.NUMBER,
    		CallLog.Calls.DATE,
    		CallLog.Calls.DURATION,
    		CallLog.Calls.TYPE,
    		CallLog.Calls.NEW,
    		CallLog.Calls.CACHED_NAME,
    		CallLog.Calls.CACHED_NUMBER_TYPE,
    		CallLog.Calls.CACHED_NUMBER_LABEL,
    		"msgid"
    };
    /**
     * Mirror rows are compared through index 1, oemid, which holds the _ID of the device call-log
     * row they were copied from.
     */
    private static final String[] FMC_CALL_PROJECTION= new String[]{
        "_id",
    	"oemid"
	};
	/**
	 * Full-sync states held in mOEMCallsSyncState. The handler moves IDLE to PREPARE to PROGRESS
	 * and back to IDLE, and the observer and FMC check only act in IDLE.
	 */
	public static final int SYNC_STATE_IDLE=0;
	public static final int SYNC_STATE_PREPARE=1;
	public static final int SYNC_STATE_PROGRESS=2;
	/**
	 * Static, so every instance shares it. It is written only inside mSyncHandler and read by the
	 * observer on the same thread and by getSyncState.
	 */
	private static int mOEMCallsSyncState=SYNC_STATE_IDLE;
	/**
	 * Becomes true at the first onDBSyncEnd. Until then the call-log observer ignores changes, so
	 * no incremental check runs before a full sync has finished.
	 */
	private static boolean sInitOEMContactDB=false; 
	/**
	 * While this public flag is true, the call-log observer schedules no FMC check. The shown code
	 * never sets it.
	 */
	public static boolean mCallsDeleteState=false;
    /**
     * Message codes for mSyncHandler. PREPARE, START and END make up one full sync, and
     * FMC_DB_SYNC_START runs the incremental check.
     */
    public static final int MSG_OEM_DB_SYNC_PREPARE=0;
    public static final int MSG_OEM_DB_SYNC_START=1;
    public static final int MSG_OEM_DB_SYNC_END=2;
    public static final int MSG_FMC_DB_SYNC_START=3;
    public static final int MSG_FMC_DB_SYNC_END=4;
    public static final int MSG_ORG_DB_SYNC_END=5;

	
	/**
	 * Overwritten by each constructor call and null until the first one, so getApp and
	 * StartFMCPrevCallActivity see the latest instance.
	 */
	private static ContactsMain m_oInstance=null;
	/**
	 * One Runnable is shared by every check thread. Its run body locks mLockObject, so overlapping
	 * threads run one after another instead of at the same time.
	 */
	private BackgroundCallLogSyncWorker mBackgroundSyncWorker=new BackgroundCallLogSyncWorker();
	private Object mLockObject=new Object();
	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that constructs
	 * ContactsMain. handleMessage and the on* helpers below all run there.
	 */
	private Handler mSyncHandler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_OEM_DB_SYNC_PREPARE:
				NLog.d("mOEMCallsSyncState = SYNC_STATE_PREPARE");
				onDBSyncPrePare();
				break;
			case MSG_OEM_DB_SYNC_START:
				// The state becomes PROGRESS before the worker thread starts. A check request that
				// arrives meanwhile is then dropped at the IDLE test below.
				mOEMCallsSyncState=SYNC_STATE_PROGRESS;
				NLog.d("mOEMCallsSyncState = SYNC_STATE_PROGRESS");
				// msg.obj is the FMCSyncDBCursor built in onDBSyncPrePare. From here
				// ThreadSyncWorker owns both cursors and closes them.
				FMCSyncDBCursor cursor = (FMCSyncDBCursor) msg.obj;
	    		onDBSyncProgress(cursor);
				break;
			case MSG_OEM_DB_SYNC_END:
				onDBSyncEnd();
				NLog.d("mOEMCallsSyncState = SYNC_STATE_IDLE");
				// Dropping any pending check before posting a new one means several ENDs in a row
				// lead to a single incremental check, 2000 ms after the last one.
				mSyncHandler.removeMessages(MSG_FMC_DB_SYNC_START);
				mSyncHandler.sendEmptyMessageDelayed(MSG_FMC_DB_SYNC_START,2000);
				break;
			case MSG_FMC_DB_SYNC_START:
				// A request that arrives during a full sync is dropped, not queued. The next
				// observer change or END asks again.
				if(mOEMCallsSyncState==SYNC_STATE_IDLE){
					NLog.d("mOEMCallsSyncState == SYNC_STATE_IDLE");
					Thread threadworker=new Thread(mBackgroundSyncWorker);
					threadworker.start();
				}
				break;
			case MSG_ORG_DB_SYNC_END:
				// Restarts the debounced organization member rebuild.
				mOrganizationMemberListGetter.startSearch();
				break;
			default:
				break;
			}
		}
		// Setting sInitOEMContactDB first turns on the call-log observer for later changes.
		// Setting the state back to IDLE lets the delayed check posted by the END case run.
		private void onDBSyncEnd(){
			NLog.d("onDBSyncEnd");
			sInitOEMContactDB=true;
			if(mCallLogsActivity!=null){
				((RecentCallsListActivity)mCallLogsActivity).dismissProgressDialog();
			}
        	mOEMCallsSyncState=SYNC_STATE_IDLE;
		}
		// ThreadSyncWorker inserts or deletes mirror rows one by one, so it runs on its own thread
		// to keep the handler's thread free. It posts END when it finishes.
		private void onDBSyncProgress(FMCSyncDBCursor cursor){
			NLog.d("onDBSyncProgress");
			Thread thread=new Thread(new ThreadSyncWorker(cursor));
			thread.start();
		}
		
		// Works only from IDLE; a PREPARE in any other state is ignored. It reads the device log
		// newest _ID first and the mirror by oemid descending, then compares counts. Example: 12
		// device rows and 12 mirror rows close both cursors and send END at once; 12 and 9 send
		// START with both cursors; 0 and 9 clear the mirror and send END.
		private void onDBSyncPrePare(){
			NLog.d("onDBSyncPrePare");
			Cursor OEMcursor;
			FMCSyncDBCursor mSyncCoursor;
			if(mOEMCallsSyncState==SYNC_STATE_IDLE){
				mOEMCallsSyncState=SYNC_STATE_PREPARE;
				if(mCallLogsActivity!=null){
					((RecentCallsListActivity)mCallLogsActivity).showProgressDialog(0);
				}
				// The source URI and projection depend on the FMCUtility model checks.
				// BackgroundCallLogSyncWorker repeats the same three-way choice, and the two must
				// stay in step because createContentValues reads index 9.
				if(FMCUtility.isSupportModelforLG()){
					OEMcursor = mCResolver.query(CallLogProvider.LG_OEM_CONNTENT_URI,LG_OEM_CALL_PROJECTION,null,null,CallLog.Calls._ID +" desc");
				}
				else if(FMCUtility.isSupportModelforPantech()){
					OEMcursor = mCResolver.query(CallLogProvider.PANTECT_OEM_CONNTENT_URI,PANTECH_OEM_CALL_PROJECTION,null,null,CallLog.Calls._ID +" desc");
				}
				else{
					OEMcursor = mCResolver.query(CallLogProvider.OEM_CONTENT_URI,OEM_CALL_PROJECTION,null,null,CallLog.Calls._ID +" desc");
				}
				Cursor FMCcursor = mCResolver.query(CallLogProvider.FMCOEMCallLogs.CONTENT_URI,FMC_CALL_PROJECTION,null,null,"oemid DESC");
				// Handles a null result from either query; only a non-null pair reaches the count
				// comparison below.
				if (OEMcursor==null || FMCcursor==null) {
					// No mirror cursor but device rows exist: START is sent with a null
					// mFMCCursor, which makes ThreadSyncWorker copy every device row.
					if (OEMcursor!=null&& FMCcursor==null) {
						int OemCount=OEMcursor.getCount();
						if (OemCount>0) {
							mSyncCoursor=new FMCSyncDBCursor();
							mSyncCoursor.mOEMCursor=OEMcursor;
							mSyncCoursor.mFMCCursor=null;
							Message msg=mSyncHandler.obtainMessage(MSG_OEM_DB_SYNC_START, mSyncCoursor);
							mSyncHandler.sendMessage(msg);
						}
						else {
							NLog.d("onDBSyncPrePare - Extra - no Sync");
							OEMcursor.close();
							mSyncHandler.sendEmptyMessage(MSG_OEM_DB_SYNC_END);
						}
					}
					else if(OEMcursor==null && FMCcursor!=null){
						FMCcursor.close();
						mCResolver.delete(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, null, null);
						mSyncHandler.sendEmptyMessage(MSG_OEM_DB_SYNC_END);
					}
					else if(OEMcursor==null && FMCcursor==null){
						mSyncHandler.sendEmptyMessage(MSG_OEM_DB_SYNC_END);
					}
					else{
						NLog.d("onDBSyncPrePare - Extra - no Sync");
					}
				}
				else{
					int OemCount=OEMcursor.getCount();
					int FmcCount=FMCcursor.getCount();
					// Equal counts are treated as already in sync; ids are not compared on this
					// path.
					if(OemCount!=FmcCount){
						// An empty device log empties the mirror instead of starting a worker,
						// since syncAddAllItme needs at least one row.
						if(OemCount==0){
							OEMcursor.close();
							FMCcursor.close();
							mCResolver.delete(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, null, null);
							mSyncHandler.sendEmptyMessage(MSG_OEM_DB_SYNC_END);
						}else{
							mSyncCoursor=new FMCSyncDBCursor();
							mSyncCoursor.mOEMCursor=OEMcursor;
							mSyncCoursor.mFMCCursor=FMCcursor;
							Message msg=mSyncHandler.obtainMessage(MSG_OEM_DB_SYNC_START, mSyncCoursor);
							mSyncHandler.sendMessage(msg);
						}
					}
					else{
						OEMcursor.close();
						FMCcursor.close();
						mSyncHandler.sendEmptyMessage(MSG_OEM_DB_SYNC_END);
					}
				}
			}
		}
	};
	/**
	 * Also bound to the constructing thread, so the four observers below deliver onChange on that
	 * thread, not on a binder thread.
	 */
	private Handler mHandler1=new Handler();
	/**
	 * Runs a check immediately for a device call-log change, but only after the first full sync
	 * and while no full sync is running. Removing the pending message first also cancels the 2000
	 * ms check posted at END, so one check covers both.
	 */
	private ContentObserver mOEMCallLogObserver=new ContentObserver(mHandler1) {
		@Override
		public void onChange(boolean selfChange) {
			NLog.d("mOEMCallLogObserver -onChange");
        	if(mOEMCallsSyncState==SYNC_STATE_IDLE && sInitOEMContactDB==true){
        		NLog.d("mOEMCallLogObserver - mCallsDeleteState == ::"+mCallsDeleteState);
        		if (mCallsDeleteState==false) {
        			mSyncHandler.removeMessages(MSG_FMC_DB_SYNC_START);
        			mSyncHandler.sendEmptyMessage(MSG_FMC_DB_SYNC_START);
        		}
			}
			else{
				NLog.d("mOEMCallLogObserver - Check Start");
			}
		}
	};
	/**
	 * Rebuilds the contacts list and prunes home-widget rows for deleted contacts. Both steps are
	 * skipped while ContactsListActivity.mAllDeleteingList is true.
	 */
	private ContentObserver mOEMContactsObserver=new ContentObserver(mHandler1) {
		@Override
		public void onChange(boolean selfChange) {
			NLog.d("mOEMContactsObserver");
			if(!ContactsListActivity.mAllDeleteingList){
				mContactsNumberListGetter.startSearch();
				UpdateWidget();
			}
		}
	};
	/**
	 * Any change to the organization buddy table triggers a debounced rebuild of the member list.
	 */
	private ContentObserver mOrganizationMemberObserver=new ContentObserver(mHandler1) {
		@Override
		public void onChange(boolean selfChange) {
			mOrganizationMemberListGetter.startSearch();
		}
	};
	/**
	 * Changes to the mirror table, including those made by the sync workers, trigger a rebuild of
	 * the call-log number list.
	 */
	private ContentObserver mFMCCallLogObserver=new ContentObserver(mHandler1) {
		@Override
		public void onChange(boolean selfChange) {
			mCallLogNumberListGetter.startSearch();
		}
	};
	private Context mContext;
	private ContentResolver mCResolver;
	public DialerQuickContactsNumberListGetter mContactsNumberListGetter;
	private DialerQuickCallLogNumberListGetter mCallLogNumberListGetter;
	DialerQuickOrganizationMemberListGetter mOrganizationMemberListGetter;
	/**
	 * Cast to RecentCallsListActivity when the sync starts and ends, so it must be that type or
	 * null.
	 */
	private Activity mCallLogsActivity;
	/**
	 * Buffer reused by getCallNumberInfoForQuickDialer. Callers get this same list, and the next
	 * call clears and refills it.
	 */
	private ArrayList<SearchData> mAlllist=new ArrayList<SearchData>();
	private TelephonyManager mOemTeleManager;
	
	enum FMCSERVICE_BINDSTATE{
		IDLE,
		BINDING,
		BINDED
	}
	enum FMCSERVICE_FUNC{
		FUNC_GET_FMCCALLSTATE_IDLE,
		FUNC_SHOW_CALLSCREEN
	}
	enum FMCSERVICE_RETURN{
		RET_TRUE,
		RET_FALSE,
		RET_ERROR,
	}
	
	/**
	 * Must be called on a thread with a Looper, because the handlers in the field initializers
	 * bind to it. The context must be non-null, since init uses the resolver and mContext without
	 * a null check.
	 */
	public ContactsMain(Context context){
		m_oInstance = this;
		mContext= context;
		init();
	}
	/**
	 * Starts a new AsyncTask each time. Widget rows are pruned on the AsyncTask background thread,
	 * not on the caller's thread.
	 */
	public void UpdateWidget(){		
		UpdateWidgetTask task = new UpdateWidgetTask(this);
		task.execute(this);
	}
	private ContentResolver getContentResolver(){
		if(mContext!=null){
			return mContext.getContentResolver();
		}
		return null;
	}
	/**
	 * The mCResolver null test means the observers are registered only once per instance, and each
	 * getter is created only once. Every call still reschedules all three rebuilds, each 1000 ms
	 * later.
	 */
	private void init(){
		if(mCResolver==null){
			mCResolver=getContentResolver();
			mCResolver.registerContentObserver(CallLog.Calls.CONTENT_URI, false, mOEMCallLogObserver);
			mCResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, mOEMContactsObserver);
			mCResolver.registerContentObserver(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, false, mFMCCallLogObserver);
			mCResolver.registerContentObserver(ORGNetDBAdapter.ORGNET_BUDDY_URI, false, mOrganizationMemberObserver);
		}
		if(mContactsNumberListGetter==null){
			mContactsNumberListGetter= new DialerQuickContactsNumberListGetter();
		}
		if(mCallLogNumberListGetter==null){
			mCallLogNumberListGetter= new DialerQuickCallLogNumberListGetter();
		}
		if(mOrganizationMemberListGetter==null){
			mOrganizationMemberListGetter= new DialerQuickOrganizationMemberListGetter();
		}
		mContactsNumberListGetter.startSearch();
		mCallLogNumberListGetter.startSearch();
		mOrganizationMemberListGetter.startSearch();
		mOemTeleManager=(TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}
	/**
	 * Returns null until some ContactsMain has been constructed.
	 */
	public static ContactsMain getApp() { return m_oInstance; }
	
	
	/**
	 * Builds a name-sorted list of organization members. Each non-empty number field of a member
	 * becomes its own SearchData entry, with a label that says which field it came from.
	 */
	public class DialerQuickOrganizationMemberListGetter{
		private static final int MSG_QUICK_GET_CONTACTS_START = 1000;
		private static final int MSG_QUICK_GET_CONTACTS_END = 1001;
		/**
		 * Kept in compareTo order by binary-search insertion. A worker thread clears and refills
		 * it, and getCallNumberInfoForQuickDialer reads it.
		 */
		private ArrayList<SearchData> mOrganizationList = new ArrayList<SearchData>();
		/**
		 * Maps the stripped number to the member name; a number seen twice keeps the name written
		 * last.
		 */
		private Map<String,String> mNumberMap = new HashMap<String,String>();
		/**
		 * Cooperative cancel flag. startSearch sets it to stop a running worker at its next row,
		 * and the START message clears it just before a new worker starts.
		 */
		private boolean mStop = false;
		private Handler mQuickOrganizationMemberDialerHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_QUICK_GET_CONTACTS_START:
					mStop = false;
					Thread t = new Thread(new Worker());
					t.start();
					break;
				default:
					break;
				}
			}
		};
		/**
		 * Debounce: a running worker is told to stop, any pending start is dropped, and a new
		 * start is posted 1000 ms later. Example: three buddy-table changes within one second
		 * produce one rebuild, one second after the last change.
		 */
		public void startSearch(){
			if(!mStop){
				mStop = true;
				mQuickOrganizationMemberDialerHandler.removeMessages(MSG_QUICK_GET_CONTACTS_END);
			}
			NLog.d("startSearch()");
			mQuickOrganizationMemberDialerHandler.removeMessages(MSG_QUICK_GET_CONTACTS_START);
			mQuickOrganizationMemberDialerHandler.sendEmptyMessageDelayed(MSG_QUICK_GET_CONTACTS_START, 1000);
		}
		/**
		 * Stops the running worker and cancels any pending start, without scheduling a new one.
		 */
		public void stopSearch(){	
			NLog.d("stopSearch()");
			mStop = true;
			mQuickOrganizationMemberDialerHandler.removeMessages(MSG_QUICK_GET_CONTACTS_END);
			mQuickOrganizationMemberDialerHandler.removeMessages(MSG_QUICK_GET_CONTACTS_START);
		}		
		private class Worker implements Runnable{
			private ContentResolver mResolver;
			public Worker(){
				mResolver = ContactsMain.this.getContentResolver();
			}
			/**
			 * The shared list and map are cleared before reading, so a stopped run leaves them
			 * partly filled until the next run clears them again. A null cursor leaves them empty.
			 */
			public void run() { 
				mOrganizationList.clear();
				mNumberMap.clear();
				String memberLabelString = null;
				String memberLabelType = null;
				Cursor memberlistcursor=getOrganizationMemberList();
				if(memberlistcursor!=null){
					while(memberlistcursor.moveToNext()){
						if(mStop){
							memberlistcursor.close();
							return;
						}
						String memberName = null;
						String memberNumber = null;
						String mmsNumber = null;
						int type = 1;
						memberLabelString = null;
						// Columns are read by fixed position in ORGNetDBAdapter.BUDDY_COLUMN: 0 is
						// the id, 2 the name, and 18, 6 and 7 the three numbers, labelled
						// viewContact_number, viewContact_internal_number and
						// viewContact_cell_number.
						int memberId = memberlistcursor.getInt(0);

						memberName = memberlistcursor.getString(2);
						memberNumber = memberlistcursor.getString(18);
						mmsNumber = memberlistcursor.getString(6);
						String cellNumber = memberlistcursor.getString(7);
						SearchData item;
						// All three entries of a row share one name. An empty name therefore
						// leaves indexCount at -1 and the row adds nothing. It is reset only once
						// per row, not per entry.
						int indexCount=-1;
						if(memberNumber != null && memberNumber.length() > 0){
		    				memberLabelType = mContext.getResources().getString(R.string.viewContact_number);
		    				item = new SearchData(memberId, memberName,null,(memberNumber!=null)?PhoneNumberUtils.stripSeparators(memberNumber):null,memberLabelType,memberLabelString,type);
		    	    		if (!TextUtils.isEmpty(item.getName())) {
	    	    				indexCount=getListCountOfMemberList(item);
		    	    		}
		    				// -1 means an entry with the same name and number already exists, or
		    				// that the probe reached an entry with an empty name; in both cases
		    				// nothing is added.
		    				if(indexCount!=-1) {
	    	    				mOrganizationList.add(indexCount,item);
	    	    				mNumberMap.put(item.getNumber(),item.getName());
		    				}
						}
						if(mmsNumber != null && mmsNumber.length() > 0){
		    				memberLabelType = mContext.getResources().getString(R.string.viewContact_internal_number);
		    				item = new SearchData(memberId, memberName,null,(mmsNumber!=null)?PhoneNumberUtils.stripSeparators(mmsNumber):null,memberLabelType,memberLabelString,type);
		    	    		if (!TextUtils.isEmpty(item.getName())) {
	    	    				indexCount=getListCountOfMemberList(item);
		    	    		}
		    				if(indexCount!=-1) {
	    	    				mOrganizationList.add(indexCount,item);
	    	    				mNumberMap.put(item.getNumber(),item.getName());
		    				}
						}	
						if(cellNumber != null && cellNumber.length() > 0){
		    				memberLabelType = mContext.getResources().getString(R.string.viewContact_cell_number);
		    				item = new SearchData(memberId, memberName,null,(cellNumber!=null)?PhoneNumberUtils.stripSeparators(cellNumber):null,memberLabelType,memberLabelString,type);
							if(item != null){
		    	    			if (!TextUtils.isEmpty(item.getName())) {
	    	    					indexCount=getListCountOfMemberList(item);
		    	    			}
		    					if(indexCount!=-1) {
	    	    					mOrganizationList.add(indexCount,item);
	    	    					mNumberMap.put(item.getNumber(),item.getName());
		    					}
							}
						}						
					}
					memberlistcursor.close();
				}else{
					return;
				}	
			}		 
			/**
			 * Binary search for the insertion point. It returns 0 for an empty list, -1 for a
			 * duplicate, mid+1 for the same name with a different number, and otherwise low.
			 * Example: names Amy, Bob, Dan and new Cat: mid 1 is Bob and Cat is greater, so low is
			 * 2; mid 2 is Dan and Cat is smaller, so high is 1; it returns 2.
			 */
			private int getListCountOfMemberList(SearchData item){
				if(mOrganizationList.size()==0){
					return 0;
				}else{
					SearchData list_item;
					int low = 0, high = mOrganizationList.size()-1, mid;
					String name=item.getName();
					String list_name;
					while(low <= high)
					{
						mid = (low+high)/2;
						list_item = mOrganizationList.get(mid);
						list_name=list_item.getName();
						if(TextUtils.isEmpty(list_name))
							return -1;
						int result=compareTo(name,list_name);
						if(result<0)
							high=mid-1;
						else if(result>0)
							low=mid+1;
						else{
							if( (TextUtils.isEmpty(list_item.getNumber()) && TextUtils.isEmpty(item.getNumber())) || 
									(!TextUtils.isEmpty(list_item.getNumber()) && !TextUtils.isEmpty(item.getNumber()) 
											&& list_item.getNumber().equals(item.getNumber())))
								return -1;
							else
								return mid+1;
						}
					} 
					return low;
				} 
			} 
			int compareTo(String _s1,String _s2){
				char [] _char={_s1.charAt(0),_s2.charAt(0)};
				int[] type={-1,-1};
				int i;
				for(i=0;i<2;i++)
				{
					if(_char[i]<'\u3131' || _char[i]>'\uD7A3')
					{
						if( (_char[i]>='a' && _char[i]<='z') || (_char[i]>='A' && _char[i]<='Z') )
												
							type[i]=3;
						else if(_char[i]>='0' && _char[i]<='9')
							type[i]=2;
						else
							type[i]=1;
					}
					else
						type[i]=4;
				}
				if(type[0]==type[1])
					return _s1.compareTo(_s2);
				else if(type[0]>type[1])
					return -1;
				else return 1;
			}
			/**
			 * A failing query is printed and yields null, which run treats as an empty member
			 * list.
			 */
			private Cursor getOrganizationMemberList(){
				Cursor memberlistcursor = null;
				try{
					memberlistcursor= mResolver.query(ORGNetDBAdapter.ORGNET_BUDDY_URI, 
							ORGNetDBAdapter.BUDDY_COLUMN, null, null, null);
						return memberlistcursor;
				}catch(Exception e){
					e.printStackTrace();
				}
				return memberlistcursor;
			}		
		}	
	}
	/**
	 * Builds a name-sorted list from the contacts Data table. Name and phone rows of each raw
	 * contact are merged into SearchData entries, one entry per phone number.
	 */
	public class DialerQuickContactsNumberListGetter{
		private static final int MSG_QUICK_GET_CONTACTS_START = 1000;
	    private static final int MSG_QUICK_GET_CONTACTS_END = 1001;
	    /**
	     * These indexes follow the projection order in getContactsMemberList and must change with
	     * it.
	     */
	    private static final int COL_RAW_CONTACT_ID=0;
	    private static final int COL_MIMETYPE=1;
	    private static final int COL_DATA1=2;
	    private static final int COL_DATA2=3;
	    private static final int COL_DATA3=4;
	    /**
	     * Sorted by compareTo order. A worker thread fills it and getCallNumberInfoForQuickDialer
	     * copies from it.
	     */
	    private ArrayList<SearchData> mContactsList = new ArrayList<SearchData>();
	    private Map<String,String> mNumberMap = new HashMap<String,String>();
	    private boolean mStop = false;
	    private Handler mQuickContactsDialerHandler = new Handler(){
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            case MSG_QUICK_GET_CONTACTS_START:
	                mStop = false;
	                Thread t = new Thread(new Worker());
	                t.start();
	                break;
	            default:
	                break;
	            }
	        }
	    };
	    public void startSearch(){
	        if(!mStop){
	            mStop = true;
	            mQuickContactsDialerHandler.removeMessages(MSG_QUICK_GET_CONTACTS_END);
	        }
	        NLog.d("startSearch()");
	        mQuickContactsDialerHandler.removeMessages(MSG_QUICK_GET_CONTACTS_START);
	        mQuickContactsDialerHandler.sendEmptyMessageDelayed(MSG_QUICK_GET_CONTACTS_START, 1000);
	    }
	    public void stopSearch(){ 
	        NLog.d("stopSearch()");
	        mStop = true;
	        mQuickContactsDialerHandler.removeMessages(MSG_QUICK_GET_CONTACTS_END);
	        mQuickContactsDialerHandler.removeMessages(MSG_QUICK_GET_CONTACTS_START);
	    }       
	    private class Worker implements Runnable{
	        private ContentResolver mResolver;
	        public Worker(){
	            mResolver = ContactsMain.this.getContentResolver();
	            
	        }
	        @Override
	        public void run() {
	            // Relies on the cursor grouping rows by RAW_CONTACT_ID. curItem collects one raw
	            // contact's fields until a new id or a second number comes along.
	            mContactsList.clear();
	            mNumberMap.clear();
	            SearchData curItem=null;
	            Cursor memberlistcursor=getContactsMemberList();
	            if(memberlistcursor!=null){
	                while(memberlistcursor.moveToNext()){
	                    if(mStop){
	                        memberlistcursor.close();
	                        return;
	                    }
	                    String memberName = null;
	                    String memberNumber = null;
	                    String memberLabelType = null;
	                    String memberLabelString = null;
	                    int memberId;
	                    
	                    memberId = memberlistcursor.getInt(COL_RAW_CONTACT_ID);
	                    String MimeType=null;
	                    MimeType=memberlistcursor.getString(COL_MIMETYPE);
	                    // A name row only supplies the name. A phone row supplies the number, a
	                    // label from its type code and the custom label in DATA3.
	                    if(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(MimeType)) {
	                        memberName = memberlistcursor.getString(COL_DATA1);
	                    }
	                    else{
	                        // A missing or non-numeric type in DATA2 reads as 0, the custom
	                        // type.
	                        int type = memberlistcursor.getInt(COL_DATA2);
	                        // Maps the phone type code to a platform string resource, which is
	                        // then turned into the displayed label text.
	                        int resourceId = ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(type);
	                        memberNumber = memberlistcursor.getString(COL_DATA1);                           
	                        memberLabelType = mContext.getResources().getString(resourceId);
	                        memberLabelString = memberlistcursor.getString(COL_DATA3);
	                    }
	                    // The first row only seeds curItem; nothing is added to the list until a
	                    // later row or the end of the cursor.
	                    if(curItem==null) {
	                        curItem=new SearchData(memberId, memberName, null, (memberNumber!=null)?PhoneNumberUtils.stripSeparators(memberNumber):null, memberLabelType, memberLabelString ,0);
	                    }
	                    else{
	                        // A new raw contact id flushes the finished curItem (only if it has a
	                        // name) and starts a fresh item from this row.
	                        if(curItem.getID()!=memberId){
	                            int indexCount=-1;
	                            if(!TextUtils.isEmpty(curItem.getName())) {
	                                indexCount=getListCountOfContactList(curItem);
	                            }
	                            if(indexCount!=-1){
	                                mContactsList.add(indexCount,curItem);
	                                mNumberMap.put(curItem.getNumber(),curItem.getName());
	                            }
                                curItem=new SearchData(memberId, memberName, null, (memberNumber!=null)?PhoneNumberUtils.stripSeparators(memberNumber):null, memberLabelType, memberLabelString ,0);
	                        }
	                        else{
		                    	// Same contact: a missing name or missing number is filled in
		                    	// place. A further number flushes the current item and starts
		                    	// another with the name carried over. Example: rows name Amy,
		                    	// mobile 111 and home 222 give the entries Amy 111 and Amy 222.
		                    	if(!(TextUtils.isEmpty(memberName)) && TextUtils.isEmpty(curItem.getName())){
		                    		curItem.setName(memberName);
		                    	}else if(!(TextUtils.isEmpty(memberNumber)) && (TextUtils.isEmpty(curItem.getNumber()))) {
	                                curItem.setNumber(PhoneNumberUtils.stripSeparators(memberNumber));
	                                curItem.setLabelType(memberLabelType);
	                                curItem.setLabelString(memberLabelString);
		                    	}else{	
				                    int indexCount=-1;
				                    if(!TextUtils.isEmpty(curItem.getName())) {
				                   		indexCount=getListCountOfContactList(curItem);
				                    }
				                    if(indexCount!=-1){
				                        mContactsList.add(indexCount,curItem);
				                        mNumberMap.put(curItem.getNumber(),curItem.getName());
				                    }
				                    // The name comes from curItem when this row has none. The
				                    // number comes from this row, or from curItem when this is a
				                    // name row.
				                    curItem=new SearchData(memberId, (memberName!=null)?memberName:curItem.getName(), null, 
				                    		(memberNumber!=null)?PhoneNumberUtils.stripSeparators(memberNumber):
				                    			(curItem.getNumber()!=null)?PhoneNumberUtils.stripSeparators(curItem.getNumber()):null, memberLabelType, memberLabelString ,0);
		                    	}
	                        }
	                    }
	                }
	                // The last contact is flushed after the loop, because no later id change would
	                // do it. A stopped run returns earlier and skips this.
	                memberlistcursor.close();
	                if(curItem!=null) {
	                	int indexCount=-1;
	                	 if(!TextUtils.isEmpty(curItem.getName())) {
		                		indexCount=getListCountOfContactList(curItem);
		                	}
	                    if(indexCount!=-1){
	                        mContactsList.add(indexCount,curItem);
	                        mNumberMap.put(curItem.getNumber(),curItem.getName());
	                    }
	                }
	            }
	                mQuickContactsDialerHandler.sendEmptyMessage(MSG_QUICK_GET_CONTACTS_END);
	        }
	        /**
	         * Same insertion search as in the organization getter. Example: an empty list returns
	         * 0; a probe whose name and number already exist returns -1 and is not added.
	         */
	        private int getListCountOfContactList(SearchData item){
	            if(mContactsList.size()==0){
	                return 0;
	            }else{
	                SearchData list_item;
	                int low = 0, high = mContactsList.size()-1, mid;
	                String name=item.getName();
	                String list_name;
	                while(low <= high)
	                {
	                    mid = (low+high)/2;
	                    list_item = mContactsList.get(mid);
	                    list_name=list_item.getName();
                        if(TextUtils.isEmpty(list_name))
                        	return -1;
	                    int result=compareTo(name,list_name);
	                    if(result<0)
	                        high=mid-1;
	                    else if(result>0)
	                        low=mid+1;
	                    else{
	                        if( (TextUtils.isEmpty(list_item.getNumber()) && TextUtils.isEmpty(item.getNumber())) || 
	                            (!TextUtils.isEmpty(list_item.getNumber()) && !TextUtils.isEmpty(item.getNumber()) 
	                                        && list_item.getNumber().equals(item.getNumber())))
	                            return -1;
	                        else
	                            return mid+1;
	                    }
	                } 
	                return low;
	            } 
	        } 
	        int compareTo(String _s1,String _s2){
	            char [] _char={_s1.charAt(0),_s2.charAt(0)};
	            int[] type={-1,-1};
	            int i;
	            for(i=0;i<2;i++)
	            {
	                if(_char[i]<'\u3131' || _char[i]>'\uD7A3')
	                {
	                    if( (_char[i]>='a' && _char[i]<='z') || (_char[i]>='A' && _char[i]<='Z') )
	                                            
	                        type[i]=3;
	                    else if(_char[i]>='0' && _char[i]<='9')
	                        type[i]=2;
	                    else
	                        type[i]=1;
	                }
	                else
	                    type[i]=4;
	            }
	            if(type[0]==type[1])
	                return _s1.compareTo(_s2);
	            else if(type[0]>type[1])
	                return -1;
	            else return 1;
	        }
	        
          /**
           * Selects only structured-name and phone rows. Sorting by RAW_CONTACT_ID keeps each
           * contact's rows together, as run requires. In the CASE, phone type 2 (mobile) comes
           * before 1 (home) and custom type 0 comes last. Name rows, whose DATA2 is a given name
           * that usually matches no code, take rank 1 and come first.
           */
          private Cursor getContactsMemberList(){
                return mResolver.query(ContactsContract.Data.CONTENT_URI,
                        new String[] {
                            ContactsContract.Data.RAW_CONTACT_ID,
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.Data.DATA1          
                            ,ContactsContract.Data.DATA2 
                            ,ContactsContract.Data.DATA3 
                        },
                        ContactsContract.Data.MIMETYPE + "=?" + " OR " + ContactsContract.Data.MIMETYPE + "=?", 
                        new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                                        ,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, 
                        
                                      // phone numbers of a contact are ordered by a fixed phone type ranking
                                      ContactsContract.Data.RAW_CONTACT_ID + " COLLATE LOCALIZED ASC"
                                      +", (CASE "
                                      +"WHEN data2='2'  THEN 2"
                                      +" WHEN data2='1'  THEN 3"
                                      +" WHEN data2='3'  THEN 4"
                                      +" WHEN data2='4'  THEN 5"
                                      +" WHEN data2='5'  THEN 6"
                                      +" WHEN data2='6'  THEN 7"
                                      +" WHEN data2='7'  THEN 8"
                                      +" WHEN data2='8'  THEN 9"
                                      +" WHEN data2='9'  THEN 10"
                                      +" WHEN data2='10' THEN 11"
                                      +" WHEN data2='11' THEN 12"
                                      +" WHEN data2='12' THEN 13"
                                      +" WHEN data2='13' THEN 14"
                                      +" WHEN data2='14' THEN 15"
                                      +" WHEN data2='15' THEN 16"
                                      +" WHEN data2='16' THEN 17"
                                      +" WHEN data2='17' THEN 18"
                                      +" WHEN data2='18' THEN 19"
                                      +" WHEN data2='19' THEN 20"
                                      +" WHEN data2='20' THEN 21"
                                      +" WHEN data2='0'  THEN 22 "
                                      +"ELSE 1 END), "
                                      +ContactsContract.Data.DATA2+" COLLATE LOCALIZED ASC"
                );
           }
	    }	
	}
	/**
	 * Collects numbers from the mirror's quick-dialer view. Unnamed numbers that CallerInfo can
	 * resolve are skipped. The list keeps the query's number order and is not binary-sorted.
	 */
	public class DialerQuickCallLogNumberListGetter{
		private static final int MSG_QUICK_GET_CONTACTS_START = 1000;
		private static final int MSG_QUICK_GET_CONTACTS_END = 1001;
		/**
		 * Filled by Worker.run. getCallNumberInfoForQuickDialer does not include this list.
		 */
		private ArrayList<SearchData> mCallLogList = new ArrayList<SearchData>();
		private boolean mStop = false;
		private Handler mQuickCallLogDialerHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_QUICK_GET_CONTACTS_START:
					mStop = false;
					Thread t = new Thread(new Worker());
					t.start();
					break;
				default:
					break;
				}
			}
		};
		public void startSearch(){
			if(!mStop){
				mStop = true;
				mQuickCallLogDialerHandler.removeMessages(MSG_QUICK_GET_CONTACTS_END);
			}
			mQuickCallLogDialerHandler.removeMessages(MSG_QUICK_GET_CONTACTS_START);
			mQuickCallLogDialerHandler.sendEmptyMessageDelayed(MSG_QUICK_GET_CONTACTS_START, 1000);
		}
		public void stopSearch(){	
			mStop = true;
			mQuickCallLogDialerHandler.removeMessages(MSG_QUICK_GET_CONTACTS_END);
			mQuickCallLogDialerHandler.removeMessages(MSG_QUICK_GET_CONTACTS_START);
		}		
		private class Worker implements Runnable{
			private ContentResolver mResolver;
			public Worker(){
				mResolver = ContactsMain.this.getContentResolver();
			}
			/**
			 * Uses the same stop and clear pattern as the other getters. END is posted whether or
			 * not the cursor was null, but not when the run was stopped.
			 */
			public void run() { 
				mCallLogList.clear();
				String memberLabelString = null;
				String strCallLog=mContext.getResources().getString(R.string.fmc_call_log);
				String strNoName = mContext.getResources().getString(R.string.fmc_no_name);
				Cursor memberlistcursor=getCallLogsCallNumberList();
				if(memberlistcursor!=null){
					while(memberlistcursor.moveToNext()){
						if(mStop){
							memberlistcursor.close();
							return;
						}
						String memberName = null;
						String memberNumber = null;
						int type = 2;

						// Column positions are looked up by name on every row, so this does not
						// depend on the provider's column order.
						int indexcolTypename=memberlistcursor.getColumnIndex("name");
						int indexcolNumbername=memberlistcursor.getColumnIndex("number");
						memberName = memberlistcursor.getString(indexcolTypename);
						memberNumber = memberlistcursor.getString(indexcolNumbername);
						if(memberNumber!=null && memberNumber.equals("1119")){
							int k=0;
							k++;
						}
						
						// skip missing numbers and the special placeholder numbers -3, -2 and -1
						if(memberNumber==null || memberNumber.equals("-3")||memberNumber.equals("-2")||memberNumber.equals("-1")){
							continue;
						}
						
						
						SearchData item;
						// Only unnamed rows are checked against CallerInfo. A number it can name
						// is dropped, and the rest get the fmc_no_name label. Only these unnamed
						// numbers have separators stripped; named rows keep the number as stored.
						if(memberName==null || memberName.equals("")){
							CallerInfo info = CallerInfo.getCallerInfo(mContext,memberNumber);
							if (info != null&&info.name!=null) {
								continue;
							}
							if(memberName==null || memberName.equals("")){
								memberName=strNoName;
							}
							memberNumber=PhoneNumberUtils.stripSeparators(memberNumber);
						}
						// Id 0 and type 2 mark a call-log entry; the organization getter uses type
						// 1 and the contacts getter 0.
						item = new SearchData(0, memberName,null,memberNumber,strCallLog,memberLabelString,type);
						mCallLogList.add(item);
					}
					memberlistcursor.close();
				}
				mQuickCallLogDialerHandler.sendEmptyMessage(MSG_QUICK_GET_CONTACTS_END);
			}
			
			/**
			 * Queries the mirror's CONTENT_URI_FOR_QDIALER, sorted by number with COLLATE
			 * LOCALIZED.
			 */
			private Cursor getCallLogsCallNumberList(){
				return mResolver.query(CallLogProvider.FMCOEMCallLogs.CONTENT_URI_FOR_QDIALER
						,new String[]{"name","number"}
						,"",null,"number" + " COLLATE LOCALIZED ASC");
			}	
		}
	}
	
	/**
	 * Carries both cursors through Message.obj to ThreadSyncWorker. mFMCCursor is null when the
	 * mirror query failed.
	 */
	private class FMCSyncDBCursor{
		public Cursor mOEMCursor;
		public Cursor mFMCCursor;
	}
	/**
	 * Incremental check, run on a fresh thread for each FMC_DB_SYNC_START. Order of the tests: an
	 * empty or unreadable device log clears the mirror; an empty mirror asks for a full sync; 500
	 * or more device rows use the limit walk; then the counts pick delete or add. Example: 120
	 * device rows and 118 mirror rows run ThreadAddWorkChecking for 2 rows.
	 */
	public class BackgroundCallLogSyncWorker implements Runnable{
		public void run() {
			Cursor OEMcursor;
			// Holding mLockObject for the whole body keeps two check threads from reading counts
			// and writing the mirror at the same time.
			synchronized (mLockObject) {
				if(FMCUtility.isSupportModelforLG()){
					OEMcursor = mCResolver.query(CallLogProvider.LG_OEM_CONNTENT_URI,LG_OEM_CALL_PROJECTION,null,null,CallLog.Calls._ID +" desc");
				}
				else if(FMCUtility.isSupportModelforPantech()){
					OEMcursor = mCResolver.query(CallLogProvider.PANTECT_OEM_CONNTENT_URI,PANTECH_OEM_CALL_PROJECTION,null,null,CallLog.Calls._ID +" desc");
				}
				else{
					OEMcursor = mCResolver.query(CallLogProvider.OEM_CONTENT_URI,OEM_CALL_PROJECTION,null,null,CallLog.Calls._ID +" desc");
				}
				
				Cursor FMCcursor = mCResolver.query(CallLogProvider.FMCOEMCallLogs.CONTENT_URI,FMC_CALL_PROJECTION,null,null,"oemid DESC");
				if(OEMcursor!=null){
					NLog.d("mOEMCallLogObserver - OEM.count = "+OEMcursor.getCount());
				}
				if(FMCcursor!=null){
					NLog.d("mOEMCallLogObserver - FMC.count = "+FMCcursor.getCount());
				}
				// With no device rows, every mirror row is stale, so the whole table is deleted.
				if(OEMcursor == null || (OEMcursor!=null&&OEMcursor.getCount()==0)){
					NLog.d("mOEMCallLogObserver - Delete All Case");
					if(FMCcursor!=null) FMCcursor.close();
    				if(OEMcursor!=null) OEMcursor.close();
    				getContentResolver().delete(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, null, null);
			    } 
			    else if(FMCcursor == null || (FMCcursor!=null&&FMCcursor.getCount()==0)){
			    	// no FMC copy yet: run the full sync
			    	if(FMCcursor!=null) FMCcursor.close();
			    	if(OEMcursor!=null) OEMcursor.close();
			    	// The full sync then re-queries both logs on the handler thread; this thread
			    	// has already closed its own cursors.
			    	mSyncHandler.sendEmptyMessage(MSG_OEM_DB_SYNC_PREPARE);
			    }
			    else if(OEMcursor.getCount()>=500){
			    	NLog.d("mOEMCallLogObserver - Limit Count Case");
			    	ThreadLimitWorkChecking addwork=new ThreadLimitWorkChecking(OEMcursor, FMCcursor);
			    	addwork.work();
			    }
			    else if(OEMcursor.getCount()<FMCcursor.getCount()){
			    	NLog.d("mOEMCallLogObserver - Delete Items Case");
			    	ThreadDeleteWorkChecking delwork=new ThreadDeleteWorkChecking(OEMcursor, FMCcursor);
			    	delwork.work();
			    }	
			    else if(OEMcursor.getCount()>FMCcursor.getCount()){
			    	NLog.d("mOEMCallLogObserver - Add Items Case");
					ThreadAddWorkChecking addwork=new ThreadAddWorkChecking(OEMcursor, FMCcursor);
					addwork.work();
				} 
			    else {
			    	if(FMCcursor!=null)
			    		FMCcursor.close();
	    			if(OEMcursor!=null)
	    				OEMcursor.close();
				}
			}		
		}
	}
	
	/**
	 * Copies device rows whose ids are missing from the mirror. Both cursors must be sorted newest
	 * first (_ID desc and oemid desc) for the walk to line up.
	 */
	private class ThreadAddWorkChecking{
		private Cursor mOEMCursor;
		private Cursor mFMCCursor;
		private int mAddcount;
		public ThreadAddWorkChecking(Cursor oem,Cursor fmc){
		    // Always positive here, because this class is built only when the device count is
		    // greater than the mirror count.
		    mAddcount=oem.getCount()-fmc.getCount();
		    this.mOEMCursor=oem;
		    this.mFMCCursor=fmc;
		}
		public void work(){
	    	updateFMCCallLog();
			if(mOEMCursor!=null) mOEMCursor.close();
			if(mFMCCursor!=null) mFMCCursor.close();
		}

		private void updateFMCCallLog(){
			int i=0;
			int nowadd=mAddcount;
			
			NLog.d("ThreadAddWorkChecking - updateFMCCallLog "+mAddcount);
			NLog.d("ThreadAddWorkChecking - updateFMCCallLog oem count = " + mOEMCursor.getCount());
			NLog.d("ThreadAddWorkChecking - updateFMCCallLog fmc count = " + mFMCCursor.getCount());
			int oemid;
			int fmcid;
			ArrayList<ContentValues> addlist = new ArrayList<ContentValues>();
			mOEMCursor.moveToFirst();
			mFMCCursor.moveToFirst();
			// A mismatch copies the device row and advances only the device cursor. A match
			// advances both cursors. Example: device ids 45, 44, 43, 42 and mirror oemids 43, 42
			// with a difference of 2: 45 and 44 are copied and the loop stops.
			while (nowadd > 0) {
			    oemid = mOEMCursor.getInt(0);
			    fmcid = mFMCCursor.getInt(1);
			    if(oemid != fmcid){
			    	NLog.d("ThreadSyncWorker - add fid = "+fmcid);
				    ContentValues item = createContentValues(mOEMCursor);
				    addlist.add(item);
			        nowadd--;
			    }
			    else{
			    	NLog.d("ThreadAddWorkChecking - exist id = "+fmcid);
			    	if(!mFMCCursor.moveToNext()) break;
			    }
			    if(!mOEMCursor.moveToNext()) break;
		    }
			// Rows are inserted only after the walk, one insert call each; an exception from
			// insert is not caught here.
			if(addlist != null && addlist.size() > 0) {
				for(i=0;i<addlist.size();i++) {
					getContentResolver().insert(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, addlist.get(i));
				}
			}
		}
		/**
		 * Maps projection indexes 0 to 9 onto mirror columns, storing a null or empty name or
		 * label as "". Index 9 depends on the model. Under the first FMCUtility check, the two SMS
		 * type constants of FMCOEMCallLogs force "300" and null becomes "0". Under the second
		 * check, any value becomes "300" and null "0". Otherwise the raw value is kept.
		 */
		private ContentValues createContentValues(Cursor c){
			ContentValues item = new ContentValues();
			item.put("oemid", c.getInt(0));
			item.put("number", c.getString(1));
			item.put("date", c.getLong(2));
			item.put("duration", c.getLong(3));
			item.put("type", c.getInt(4));
			item.put("new", c.getInt(5));
			String value=c.getString(6);
			if(value==null||value.length()==0) value="";
			item.put("name",value);
			item.put("numbertype", c.getInt(7));
			value=c.getString(8);
			if(value==null||value.length()==0) value="";
			item.put("numberlabel",value);
			value=c.getString(9);
			if(FMCUtility.isSupportModelforLG()){
				if(c.getInt(4)==CallLogProvider.FMCOEMCallLogs.LG_SMS_OUTGOING_TYPE || c.getInt(4)==CallLogProvider.FMCOEMCallLogs.LG_SMS_INCOMING_TYPE) value="300";
	        	else if(value==null) value="0";	
			}
			else if(FMCUtility.isSupportModelforPantech()){
				if(value!=null) value="300";
	        	else if(value==null) value="0";	
			}
			item.put("logtype",value);
			item.put("fmccalltype",0);
			return item;
		}
	}
	/**
	 * Used once the OEM log has 500 or more rows. It walks both lists from the newest down,
	 * copies OEM rows newer than the current FMC oemid, deletes FMC rows whose OEM row is gone,
	 * stops when the FMC list runs out, then trims the FMC table.
	 * Example: newest FMC oemid 640 and OEM ids 643,642,641,640 add three rows.
	 */
	private class ThreadLimitWorkChecking{
		private Cursor mOEMCursor;
		private Cursor mFMCCursor;
		public ThreadLimitWorkChecking(Cursor oem,Cursor fmc){
		    this.mOEMCursor=oem;
		    this.mFMCCursor=fmc;
		}
		public void work(){
	    	updateFMCCallLog();
			
			if(mOEMCursor!=null) mOEMCursor.close();
			if(mFMCCursor!=null) mFMCCursor.close();
		}

		private void updateFMCCallLog(){
			
			
			NLog.d("ThreadAddWorkChecking - updateFMCCallLog oem count = " + mOEMCursor.getCount());
			NLog.d("ThreadAddWorkChecking - updateFMCCallLog fmc count = " + mFMCCursor.getCount());
			int oemid;
			int fmcid;
			ArrayList<ContentValues> addlist = new ArrayList<ContentValues>();
			mOEMCursor.moveToFirst();
			mFMCCursor.moveToFirst();
			ArrayList<String> goneIds = new ArrayList<String>();
			// A device id greater than the mirror oemid is a new row: it is copied and only the
			// device cursor moves. Equal ids move both cursors. A smaller device id means the
			// mirror row was deleted from the device log: it is marked gone and only the mirror
			// cursor moves. Example: device 50, 48, 47 and mirror 50, 49, 47 delete 49 and add 48.
			while (true) {
			    oemid = mOEMCursor.getInt(0);
			    fmcid = mFMCCursor.getInt(1);
			    if(oemid > fmcid){
			    	NLog.d("ThreadSyncWorker - add fid = "+fmcid);
				    ContentValues item = createContentValues(mOEMCursor);
				    addlist.add(item);
			    }
			    else{
			    	// an FMC row whose OEM row is gone is collected for deletion
			    	if(oemid < fmcid) goneIds.add(String.valueOf(fmcid));
			    	if(!mFMCCursor.moveToNext()) break;
			    	if(oemid < fmcid) continue;
			    }
			    
			    if(!mOEMCursor.moveToNext()) {
			    	// FMC rows older than every OEM row are gone as well
			    	do {
			    		goneIds.add(mFMCCursor.getString(1));
			    	} while (mFMCCursor.moveToNext());
			    	break;
			    }
		    }
			if(goneIds.size()>0){
				try{
					// Builds one placeholder per id and passes the ids as selection arguments.
					// Example: three gone ids give "oemid IN (?,?,?)".
					String marks = TextUtils.join(",", Collections.nCopies(goneIds.size(), "?"));
					mCResolver.delete(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, "oemid IN (" + marks + ")",
							goneIds.toArray(new String[goneIds.size()]));
				}catch (SQLException e){
					NLog.e(e);
				}
			}
			if(addlist != null && addlist.size() > 0) {
				int i=0;
				for(i=0;i<addlist.size();i++) {
					try{
						mCResolver.insert(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, addlist.get(i));
					}catch (SQLException e){
						NLog.e(e);
					}
				}
			}
			
			// keep only the newest 500 entries
			int count = mCResolver.delete(CallLogProvider.FMCOEMCallLogs.CONTENT_URI,
					"_id IN " +
			        "(SELECT _id" +
			        " FROM oem_calllogs ORDER BY " +
			        "date DESC LIMIT -1 OFFSET 500)",null);
			NLog.d("removeExpiredEntries - fmc call log delete count = " + count);
		}
		/**
		 * Unlike the copy in ThreadAddWorkChecking, index 9 is stored as it is, with no
		 * model-specific mapping.
		 */
		private ContentValues createContentValues(Cursor c){
			ContentValues item = new ContentValues();
			item.put("oemid", c.getInt(0));
			item.put("number", c.getString(1));
			item.put("date", c.getLong(2));
			item.put("duration", c.getLong(3));
			item.put("type", c.getInt(4));
			item.put("new", c.getInt(5));
			String value=c.getString(6);
			if(value==null||value.length()==0) value="";
			item.put("name",value);
			item.put("numbertype", c.getInt(7));
			value=c.getString(8);
			if(value==null||value.length()==0) value="";
			item.put("numberlabel",value);
			value=c.getString(9);
			item.put("logtype",value);
			item.put("fmccalltype",0);
			return item;
		}
	}
	
	
	/**
	 * Finds mirror rows whose oemid no longer appears in the device log. The difference in counts
	 * says how many to remove.
	 */
	private class ThreadDeleteWorkChecking{
		private Cursor mOEMCursor;
		private Cursor mFMCCursor;
		private int mDelcount;
		public ThreadDeleteWorkChecking(Cursor oem,Cursor fmc){
		    // Positive, because this class is built only when the mirror has more rows than the
		    // device log.
		    mDelcount=fmc.getCount()-oem.getCount();
		    this.mOEMCursor=oem;
		    this.mFMCCursor=fmc;
		}
		public void work(){
			NLog.d("ThreadDeleteWorkChecking - run");
	    	updateFMCCallLog();
			if(mOEMCursor!=null) mOEMCursor.close();
			if(mFMCCursor!=null) mFMCCursor.close();
		}
		private void updateFMCCallLog(){
			int nowdel=mDelcount;
			NLog.d("ThreadDeleteWorkChecking - updateFMCCallLog "+mDelcount);
			NLog.d("ThreadDeleteWorkChecking - updateFMCCallLog oem count = " + mOEMCursor.getCount());
			NLog.d("ThreadDeleteWorkChecking - updateFMCCallLog fmc count = " + mFMCCursor.getCount());
			int oemid;
			int fmcid;
			int idx=0;
			int[] delarray=new int[mDelcount];
			mOEMCursor.moveToFirst();
			mFMCCursor.moveToFirst();
			// A mismatch records the mirror oemid and advances only the mirror cursor. A match
			// advances both. Example: device 45, 43 and mirror 45, 44, 43 with a difference of 1:
			// 45 matches, 44 is recorded, and the loop stops.
			while (nowdel > 0) {
			    oemid = mOEMCursor.getInt(0);
			    fmcid = mFMCCursor.getInt(1);
			    NLog.d("ThreadDeleteWorkChecking - now fid = "+oemid);
			    
			    if(oemid != fmcid){
			    	delarray[idx]=fmcid;
			    	idx++;
			    	NLog.d("ThreadDeleteWorkChecking - deleted fid = "+fmcid);
			    	nowdel--;
			    }
			    else{
			    	NLog.d("ThreadDeleteWorkChecking - exist fid = "+fmcid);
			    	if(!mOEMCursor.moveToNext()) break;
			    }
			    if(!mFMCCursor.moveToNext()) break;
		    }
			// Keeps collecting mirror ids while deletions are still owed after the walk has
			// stopped.
			for(;mFMCCursor.moveToNext()&&nowdel>0;nowdel--){
				fmcid= mFMCCursor.getInt(1);
				delarray[idx]=fmcid;
				idx++;
			}
			// Builds an OR chain such as "oemid=44 or oemid=41" from the int array. The values are
			// formatted with %d, so no selection arguments are needed.
			String query="";
			if(idx!=0){
				for(int i=0;i<delarray.length;i++){
					if(i!=0) query+=" or ";
					query+=String.format("oemid=%d", delarray[i]);
				}
				NLog.d("ThreadDeleteWorkChecking - updateFMCCallLog delete query = "+query);

				try{
					mCResolver.delete(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, query, null);
				}catch (SQLException e){
					NLog.e(e);
				}
			}
			
		}
	}
	/**
	 * Full-sync worker started by onDBSyncProgress. Whichever branch runs, it closes both cursors
	 * and posts END, which returns the state to IDLE and schedules an incremental check.
	 */
	public class ThreadSyncWorker implements Runnable{
		private FMCSyncDBCursor mCursors;
		public ThreadSyncWorker(FMCSyncDBCursor cursor){
			this.mCursors=cursor;
		}
		@Override
		public void run() {
			Cursor OemCursor= mCursors.mOEMCursor;
			Cursor FMCCursor= mCursors.mFMCCursor;
			// With no mirror cursor, or an empty one, every device row is copied. Equal counts do
			// nothing, and PREPARE never sends START with equal counts.
			if(FMCCursor!=null&&FMCCursor.getCount()!=0)
			{
				if(OemCursor.getCount()>FMCCursor.getCount())
				{
					syncAddItem();
				}
				else if(OemCursor.getCount()<FMCCursor.getCount())
				{
					syncDeleteItem();
				}
			}
			else {
				syncAddAllItme();
			}
			closeCursor();
			mSyncHandler.sendEmptyMessage(MSG_OEM_DB_SYNC_END);
		}
		/**
		 * Needs at least one device row, because do-while reads the first row before any test;
		 * PREPARE sends START only when the device count is above 0. Each row is inserted at once.
		 * Under either model check, a non-null index 9 becomes "300" and null "0".
		 */
		public void syncAddAllItme(){		
			boolean isLGModel = FMCUtility.isSupportModelforLG();
			boolean isPantechModel = FMCUtility.isSupportModelforPantech();
			Cursor mCursor = mCursors.mOEMCursor;
			String value = null;
			mCursor.moveToFirst();
			do {
				ContentValues item = new ContentValues();
				item.put("oemid", mCursor.getInt(0));
				item.put("number", mCursor.getString(1));
				item.put("date", mCursor.getLong(2));
				item.put("duration", mCursor.getLong(3));
				item.put("type", mCursor.getInt(4));
				item.put("new", mCursor.getInt(5));
				value=mCursor.getString(6);
				if(value==null||value.length()==0) value="";
				item.put("name",value);
				item.put("numbertype", mCursor.getInt(7));
				value=mCursor.getString(8);
				if(value==null||value.length()==0) value="";
				item.put("numberlabel",value);
				if(isLGModel||isPantechModel) {
					if(mCursor.getString(9)!=null) {					
						value = "300";
					}
					else value = "0";
				}else {
					value=mCursor.getString(9);
				}
				item.put("logtype",value);
				item.put("fmccalltype",0);
				getContentResolver().insert(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, item);
			} while (mCursor.moveToNext());
		}
		/**
		 * Same walk as ThreadDeleteWorkChecking, but here an exception from delete is not caught.
		 */
		public void syncDeleteItem(){
			Cursor mOEMCursor = mCursors.mOEMCursor;
			Cursor mFMCCursor = mCursors.mFMCCursor;
			int nowdel=mFMCCursor.getCount()-mOEMCursor.getCount();
			NLog.d("ThreadSyncWorker - syncDeleteItem "+nowdel);
			NLog.d("ThreadSyncWorker - syncDeleteItem oem count = " + mOEMCursor.getCount());
			NLog.d("ThreadSyncWorker - syncDeleteItem fmc count = " + mFMCCursor.getCount());
			int oemid;
			int fmcid;
			int idx=0;
			int[] delarray=new int[nowdel];
			mOEMCursor.moveToFirst();
			mFMCCursor.moveToFirst();
			while (nowdel > 0) {
			    oemid = mOEMCursor.getInt(0);
			    fmcid = mFMCCursor.getInt(1);
			    NLog.d("ThreadSyncWorker - now fid = "+oemid);
			    
			    if(oemid != fmcid){
			    	delarray[idx]=fmcid;
			    	idx++;
			    	NLog.d("ThreadSyncWorker - deleted fid = "+fmcid);
			    	nowdel--;
			    }
			    else{
			    	NLog.d("ThreadSyncWorker - exist fid = "+fmcid);
			    	if(!mOEMCursor.moveToNext()) break;
			    }
			    if(!mFMCCursor.moveToNext()) break;
		    }
			for(;mFMCCursor.moveToNext()&&nowdel>0;nowdel--){
				fmcid= mFMCCursor.getInt(1);
				delarray[idx]=fmcid;
				idx++;
			}
			String query="";
			if(idx!=0){
				for(int i=0;i<delarray.length;i++){
					if(i!=0) query+=" or ";
					query+=String.format("oemid=%d", delarray[i]);
				}
				NLog.d("ThreadSyncWorker - syncDeleteItem delete query = "+query);

				getContentResolver().delete(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, query, null);
			}
			
		}
		/**
		 * Same walk as ThreadAddWorkChecking, plus a tail copy: rows still owed are taken from the
		 * device rows after the current one. Example: device 47, 46, 45 and mirror 47 with a
		 * difference of 2: 47 matches, the mirror runs out, and 46 and 45 are copied.
		 */
		public void syncAddItem(){
			Cursor mOEMCursor= mCursors.mOEMCursor;
			Cursor mFMCCursor= mCursors.mFMCCursor;
			int nowadd=mOEMCursor.getCount()-mFMCCursor.getCount();
			int oemid;
			int fmcid;
			ArrayList<ContentValues> addlist = new ArrayList<ContentValues>();
			mOEMCursor.moveToFirst();
			mFMCCursor.moveToFirst();
			while (nowadd > 0) {
			    oemid = mOEMCursor.getInt(0);
			    fmcid = mFMCCursor.getInt(1);
			    if(oemid != fmcid){
				    ContentValues item = createContentValues(mOEMCursor);
				    addlist.add(item);
			        nowadd--;				   
			    }
			    else{
			    	if(!mFMCCursor.moveToNext()){
			    		NLog.d("[recent] ThreadSyncWorker - exist while mFMCCursor.moveToNext() == false");
			    		break;
			    	}
			    }
			    if(!mOEMCursor.moveToNext()) {
			    	NLog.d("[recent] ThreadSyncWorker - exist while mOEMCursor.moveToNext() == false");
			    	break;
			    }
		    }
			if(nowadd>0){
				while(mOEMCursor.moveToNext()){
					ContentValues item = createContentValues(mOEMCursor);
					addlist.add(item);
				}
			}
			
			// Each insert is attempted on its own; a SQLException is logged and that row skipped.
			if(addlist != null && addlist.size() > 0) {
				int i=0;
				for(i=0;i<addlist.size();i++) {	
					try{
						getContentResolver().insert(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, addlist.get(i));
					}catch (SQLException e){
						NLog.d("[recent] ThreadSyncWorker - exception = "+e.toString());
					}
				}
			}
		}
		/**
		 * Stores index 9 as it is, like the limit walk, unlike syncAddAllItme and
		 * ThreadAddWorkChecking.
		 */
		private ContentValues createContentValues(Cursor c){
		    ContentValues item = new ContentValues();
		    item.put("oemid", c.getInt(0));
		    item.put("number", c.getString(1));
		    item.put("date", c.getLong(2));
		    item.put("duration", c.getLong(3));
		    item.put("type", c.getInt(4));
		    item.put("new", c.getInt(5));
		    String value=c.getString(6);
		    if(value==null||value.length()==0) value="";
		    item.put("name",value);
		    item.put("numbertype", c.getInt(7));
		    value=c.getString(8);
		    if(value==null||value.length()==0) value="";
		    item.put("numberlabel",value);
		    value=c.getString(9);
		    item.put("logtype",value);
		    item.put("fmccalltype",0);
		    return item;
	    }
		private void closeCursor(){
			if(mCursors.mOEMCursor != null)
				mCursors.mOEMCursor.close(); 
			if(mCursors.mFMCCursor != null)
				mCursors.mFMCCursor.close();
		}		
	}

    /**
     * Requires a constructed instance, because the log line reads m_oInstance's TelephonyManager.
     * The intent starts as a new task with no history and no recents entry, and only when the
     * app's phone state is IDLE and FMCService reports a call is available; otherwise a toast is
     * shown.
     */
    public static void StartFMCPrevCallActivity(Context context,Intent intent) {
        NLog.d("OEM Call is IDLE = "+(m_oInstance.mOemTeleManager.getCallState()==TelephonyManager.CALL_STATE_IDLE));
        if(isFMCPhoneStateIdle() && FMCService.isCallAvailable()){
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            else{
                Toast.makeText(context, FMCApplication.getInstance().getString(R.string.fmc_contacts_popup_fmc_client_not_in_other_call), Toast.LENGTH_SHORT).show();
            }
    }
    
    private static final String VIEW_INCALLSCREEN_ACTION = "com.britedor.nxerfmc.action.VIEW_FMCINCALLSCREEN";
    private static final int INCALLSCREEN_FLAG_CALLSCREEN = 0;
    private static final int INCALLSCREEN_FLAG_DTMFDIALER = 1;
    /**
     * Builds the broadcast that asks for the in-call screen, with the extra set to the plain
     * call-screen flag.
     */
    private Intent createInCallIntent() {
        Intent intent = new Intent();
        intent.setAction(VIEW_INCALLSCREEN_ACTION);
        intent.putExtra("intent_key_view_incallscreen", INCALLSCREEN_FLAG_CALLSCREEN);
        return intent;
    }

    /**
     * Overwrites the same extra key with the dialpad flag when asked, so the receiver sees only
     * one of the two values.
     */
    private Intent createInCallIntent(boolean showDialpad) {
        Intent intent = createInCallIntent();
        if (showDialpad) {
            intent.putExtra("intent_key_view_incallscreen", INCALLSCREEN_FLAG_DTMFDIALER);
        }
        return intent;
    }
    
    /**
     * Returns false when the app's phone state is IDLE. Otherwise it broadcasts with the binder
     * caller identity cleared, restores that identity in finally even if sending throws, and
     * returns true whether or not anything receives it.
     */
    private boolean showCallScreenInternal(boolean specifyInitialDialpadState,
            boolean initialDialpadState) {
        if(FMCApplication.getInstance().getPhoneState() == PhoneDefault.State.IDLE){
           return false;
        }

        final long callingId = Binder.clearCallingIdentity();
        try {
            Intent intent;
            if (specifyInitialDialpadState) {
                intent = createInCallIntent(initialDialpadState);
            } else {
                intent = createInCallIntent();
            }
            mContext.sendBroadcast(intent);
        } finally {
            Binder.restoreCallingIdentity(callingId);
        }
        return true;
    }

   /**
    * Plain call screen, with no dialpad choice set.
    */
   public boolean showCallScreen() {
        return showCallScreenInternal(false, false);
    }

    /**
     * The dialpad extra is set only when showDialpad is true.
     */
    public boolean showCallScreenWithDialpad(boolean showDialpad) {
        return showCallScreenInternal(true, showDialpad);
    }
    
    /**
     * Gives other classes the sync handler so they can post the MSG_* codes above.
     */
    public Handler getAppHandler(){
    	return mSyncHandler;
    }
    
    /**
     * True once the first full sync has reached onDBSyncEnd.
     */
    public static boolean isFMCDBUpdate(){
    	return sInitOEMContactDB;
    }
    public void setCallLogActivity(Activity activity){
    	this.mCallLogsActivity=activity;
    }
    public int getSyncState(){
    	return mOEMCallsSyncState;
    }
    /**
     * Contacts entries come first, then organization entries. Each part is sorted on its own, but
     * the combined list is not re-sorted.
     */
    public ArrayList<SearchData> getCallNumberInfoForQuickDialer(){
    	mAlllist.clear();
        if(mContactsNumberListGetter.mContactsList.size()>0) {
        	mAlllist.addAll(mContactsNumberListGetter.mContactsList);
        }
        if(mOrganizationMemberListGetter.mOrganizationList.size()>0) {
        	mAlllist.addAll(mOrganizationMemberListGetter.mOrganizationList);
        }
        return mAlllist;
    }
    public static boolean isFMCPhoneStateIdle(){
    	return FMCApplication.getInstance().getPhoneState() == PhoneDefault.State.IDLE; 
    }
   

    /**
     * Deletes home-widget rows whose contact_id no longer exists in the contacts provider. The
     * constructor argument and both callbacks are not used.
     */
    private class UpdateWidgetTask extends AsyncTask<ContactsMain,Integer,Integer>  {
        
        public UpdateWidgetTask(ContactsMain _target) {
        
        }
    
        protected void onPreExecute() {
        
        }
        
        /**
         * Collects widget contact ids, asks the contacts provider which of them still exist, and
         * deletes the rest. Example: widget ids 3, 5, 9 and existing ids 3, 9 give the delete
         * "contact_id in (5)". It always returns 0.
         */
        protected Integer doInBackground(ContactsMain... params) {
            
            ArrayList<String> contactIdsWidget = new ArrayList<String>();
            String contactIdsWidgetStr = "";
            Cursor c = getContentResolver().query(SettingProvider.CONTENT_WIDGET_URI, 
                    new String[] { "contact_id" }
            , null, null, null);
            try {
                if (c != null) {
                    while (c.moveToNext()) {
                        contactIdsWidget.add(c.getString(0));
                        // Ids are joined with commas straight into the SQL text of the query
                        // below.
                        if(contactIdsWidgetStr.length()>0)  contactIdsWidgetStr+=",";
                        contactIdsWidgetStr+=c.getString(0);
                    }
                }
            } finally {
                if (c != null) c.close();
            }
            NLog.d("UpdateWidgetTask contactIdsWidgetStr:"+contactIdsWidgetStr);
            ArrayList<String> contactIds = new ArrayList<String>();
            
            Cursor cc = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{"_id"},"_id in ("+contactIdsWidgetStr+")", null, null);
            try {
                if (cc != null) {
                    while (cc.moveToNext()) {
                        contactIds.add(cc.getString(0));
                    }
                }
            } finally {
                if (cc != null) cc.close();
            }
            NLog.d("UpdateWidgetTask contactIds:"+contactIds.toString());
            
            String delContactIds = "";
            for(String contactId:contactIdsWidget){
                // List.contains compares the id strings from the two queries exactly.
                if(contactIds.contains(contactId)) continue;
                if(delContactIds.length()>0) delContactIds+=",";
                delContactIds+=contactId;
            }
            
            NLog.d("UpdateWidgetTask delContactIds:"+delContactIds);
            int result = 0;
            if(delContactIds.length()>0) {
                result = getContentResolver().delete(SettingProvider.CONTENT_WIDGET_URI, "contact_id in ("+delContactIds+")", null);
            }
            NLog.d("UpdateWidgetTask del result:"+result);
            return 0;
        }
    
        protected void onPostExecute(final Integer result) {
            
        }
        
    }
    
}
