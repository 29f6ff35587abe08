/*
 * Tracks presence subscriptions per group id and writes incoming presence state into a content
 * provider. requestSubscribe maps each group id to a numeric index starting at 101, passes that
 * index to Presence.subscribe, and records the users and group in mPsArrays so requestReSubscribe
 * can replay them later. The Presence engine is created lazily and reports to the shared listener.
 * That listener's onNotify stores each buddy's activities in the "presense" column of the row
 * whose id is the user part of the buddy URI, then broadcasts a presence-notify intent.
 * requestUnsubscribe drops both the index mapping and the recorded entry.
 */
package com.britedor.nxerfmc.network;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.britedor.ims.ps.Buddy;
import com.britedor.ims.ps.Presence;
import com.britedor.ims.ps.PsListener;
import com.britedor.nxerfmc.setting.SettingResolver;
import com.britedor.nxerfmc.ui.UiNotificationManager;
import com.britedor.nxerfmc.util.NLog;

import java.util.ArrayList;
import java.util.HashMap;

public class SubscribeManager {
	/**
	 * Shared instance; releaseInstance clears it, so the next getInstance builds a fresh manager
	 * with empty maps and no Presence engine.
	 */
	private static volatile SubscribeManager m_oInstance = null;
	private Presence presence = null;
	private Context mContext;
	
	/**
	 * Passed to presence.start; its callbacks use mContext, which initialize sets before starting
	 * the engine.
	 */
	private PsListener m_oListener = new PsListener() {		
		@Override
		public void onSubscribeEvent(int responsecode, String responseMessage, String notifyMessage, int userData) {
			NLog.d("responsecode : " + responsecode);
		}
		
		@Override
		public void onPublished(int responsecode, int userData) {
		}
		
		@Override
		public void onNotify(Buddy[] buddies, int rescode, int userData) {	
			NLog.d("=== mira buddies : " + buddies + ", rescode : " + rescode + ", userData" + userData);
			if( buddies == null ){
				NLog.d("=== mira buddies == null");
				return;
			}
			
			for( int i = 0; i < buddies.length; i++ ){
				try {
					Buddy buddy = buddies[i];
					// The user part lies between the "sip:" prefix and "@", e.g. "sip:1234@host"
					// gives "1234"; without "@" the substring throws, and the per-buddy catch lets
					// the remaining buddies still be processed.
					int index = buddy.uri.indexOf("@");
					String uri = buddy.uri.substring("sip:".length(), index);
					String selection = "id=?";
					
					ContentValues cvalues = new ContentValues(1);
					cvalues.put("presense", buddy.activities);
					mContext.getContentResolver().update(ORGNetDBAdapter.ORGNET_SEARCH_URI, cvalues, selection, new String[] { uri });
					// Sent once per buddy, after that buddy's row is updated.
					mContext.sendBroadcast(new Intent("android.intent.action.PRESENCE_NOTIFY"));
					NLog.d("## buddy["+i+"] uri : " + buddy.uri + ", activity : " + buddy.activities);
				} catch (Exception e) {
					NLog.e(e);				
				}
			}
		}
		
		@Override
		public void onNotice(String arg0, int arg1, int arg2) {
			NLog.d("## arg0 : " + arg0 + ", arg1 : " + arg1 + ", arg2" + arg2);
			
			// Null or empty notices are ignored.
			if (arg0 == null || arg0.length() <= 0){
				return;
			}
			
			try {
				// Line breaks are stripped so a body such as "3\r\n" parses as 3.
				arg0 = arg0.replace("\n", "");
				arg0 = arg0.replace("\r", "");
				
				int nUnread = Integer.parseInt(arg0);
				// Zero or negative counts raise no notification.
				if( nUnread > 0 ){
					UiNotificationManager.getDefault().notifyNoticeEvent(nUnread);
				}
			} catch (Exception e) {
				NLog.e(e);
				// When parsing fails, non-empty text without a '0' character reports -1, e.g.
				// "abc" gives -1 while "a0" gives nothing.
				if (arg0 != null && arg0.length() > 0 && !arg0.contains("0")){
					UiNotificationManager.getDefault().notifyNoticeEvent(-1);
				}
			}			
		}
	};
	
	public static SubscribeManager getInstance() {
		if (m_oInstance == null) {
			m_oInstance = new SubscribeManager();
		}

		return m_oInstance;
	}
	
	public static void releaseInstance() {
		m_oInstance = null;
	}
	
	/**
	 * Pre-incremented before use, so the first group gets 101 and the next 102; removed indexes
	 * are not reused.
	 */
	private int mGroupIndex = 100;
	HashMap<String, Integer> mIndexMap = new HashMap<String, Integer>();
	ArrayList<SubscribeData> mPsArrays = new ArrayList<SubscribeData>();	
	
	/**
	 * If constructing Presence fails, presence stays null and the next request calls initialize
	 * again; the failure is only logged.
	 */
	private void initialize(Context context) {
		mContext = context;
		
		if (presence == null) {
			try {
				NLog.d("=== mira initialize");
				presence = new Presence();
				presence.init();
				presence.start(m_oListener);
			} catch (Exception e) {
				NLog.e(e);
				
			} catch (UnsatisfiedLinkError e) {
				NLog.e(e.getMessage()); // library may be not loaded
			}
		}
	}
	
	/**
	 * getGroupIndex runs before subscribe, so the gid keeps its index even if subscribe throws,
	 * while the SubscribeData entry is added only after subscribe returns.
	 */
	public void requestSubscribe(Context context, String[] aUsers, String gid) {
		NLog.d("=== mira requestSubscribe : " + aUsers.length);

		if (presence == null) {
			initialize(context);
		}

		try {
			int nIndex = getGroupIndex(gid);
			NLog.d("=== mira nIndex : " + nIndex);
			presence.subscribe(aUsers, nIndex);
			
			// Subscribing the same gid again adds another entry; getIndex finds only the first.
			mPsArrays.add(new SubscribeData(aUsers, gid));
		} catch (Exception e) {
			NLog.e(e);
		}		
	}
	
	public void requestUnsubscribe(String gid) {
		NLog.d("=== mira requestUnsubscribe");
		
		SettingResolver setting = SettingResolver.getInstance();
		// The URI is built as "sip:<auth>@<domain>" from the stored settings.
		String uri = "sip:"+ setting.GetAuthFromDB() + "@" + setting.GetDomainFromDB();
		
		// Indexes start at 101, so nResult > 0 means the gid was mapped. The mapping is removed
		// even when presence is null, and in that case the recorded entry stays in mPsArrays.
		int nResult = removeGroupIndex(gid);		
		
		if (presence != null && nResult > 0) {
			presence.Unsubscribe(uri, nResult);
			
			int index = getIndex(gid);
			if( index > -1 ){
				mPsArrays.remove(index);	
			}
		} else {
			NLog.e("Not intialized.");
		}
	}
	
	/**
	 * Linear search for the first entry with this gid; -1 when none exists.
	 */
	private int getIndex(String gid){
		for( int i = 0; i < mPsArrays.size(); i++ ){
			SubscribeData data = mPsArrays.get(i);
			if( data.mGroupId.equals(gid) ){
				return i;
			}
		}
		return -1;		
	}
	
	/**
	 * Returns the existing index for a known gid, or assigns the next counter value.
	 */
	private int getGroupIndex(String gid) {
		int nIndex = 0;
		if (mIndexMap.containsKey(gid) == true) {
			nIndex = mIndexMap.get(gid);
		} else {
			nIndex = ++mGroupIndex;
			mIndexMap.put(gid, nIndex);
		}
		
		return nIndex;
	}
	
	/**
	 * Returns -1 for an unknown gid, which requestUnsubscribe treats as nothing to unsubscribe.
	 */
	private int removeGroupIndex(String gid) {
		int nIndex = -1;
		if (mIndexMap.containsKey(gid) == true) {
			nIndex = mIndexMap.remove(gid);
		}
		
		return nIndex;
	}
	
	/**
	 * Each recorded group is unsubscribed and subscribed again under a new index. For example,
	 * with A at 101 and B at 102, the replay gives A 103 and B 104.
	 */
	public void requestReSubscribe(Context context) {
		NLog.d("=== mira requestReSubscribe");
		if( mPsArrays == null || mPsArrays.size() == 0){
			NLog.d("=== mira mPsArrays size is 0");
			return;
		}
		
		if (presence == null) {
			initialize(context);
		}

		// The loop runs over a copy because requestUnsubscribe removes entries from mPsArrays and
		// requestSubscribe appends them; the copy visits each original entry exactly once.
		ArrayList<SubscribeData> tempArray = (ArrayList<SubscribeData>) mPsArrays.clone();
		int count = tempArray.size();
		NLog.d("=== mira count : " + count);
		for( int i = 0; i < count; i++ ){
			SubscribeData data = tempArray.get(i);
			try {
				requestUnsubscribe(data.mGroupId);
				requestSubscribe(context, data.mUsers, data.mGroupId);
			} catch (Exception e) {
				NLog.e(e);
			}
		}
	}
	
	/**
	 * Keeps the users array reference as passed, for replay by requestReSubscribe.
	 */
	class SubscribeData{
		String[] mUsers;
		String mGroupId;
		
		public SubscribeData(String[] uris, String gid) {
			mUsers = uris;
			mGroupId = gid;
		}
	}
}
