/*
 * Builds chat participant records from user sequence ids, reading first and last names from the
 * organization buddy content provider and caching the results in one process-wide instance.
 * getSingleton creates that instance lazily, and releaseSingleton drops it, so the next
 * getSingleton starts with an empty cache. makeParticipantInfo wraps one id in a list and
 * delegates to makeParticipantInfos. That method checks the cache first, queries the provider only
 * on a miss, and caches only participants whose first name was found.
 */
package com.britedor.roundee.chat.service.impl;

import android.content.Context;
import android.database.Cursor;

import com.britedor.nxerfmc.network.ORGNetDBAdapter;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.chat.service.ChatParticipantInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 조직도 정보 관리를 위해서 사용.
 */
public class OrganizationDatabaseManager
{
	private static OrganizationDatabaseManager _this = null;
	
	/**
	 * Keyed by user sequence. Only entries with a non-empty first name are stored, so a user whose
	 * name could not be resolved is queried again on every call.
	 */
	private Map<String, ChatParticipantInfoImpl> _chatParticipantInfoList = Collections.synchronizedMap(new HashMap<String, ChatParticipantInfoImpl>());
	
	private OrganizationDatabaseManager()
	{
	}
	
	public static synchronized OrganizationDatabaseManager getSingleton()
	{
		if(_this == null)
		{
			NLog.v("Create instance");
			
			_this = new OrganizationDatabaseManager();
		}
		
		return _this;
	}
	
	/**
	 * Callers that already hold the old instance keep using it and its cache. Only later
	 * getSingleton calls see a fresh, empty instance.
	 */
	public static synchronized void releaseSingleton()
	{
		NLog.v("Release instance");

		_this = null;
	}

	/**
	 * userSequence를 이용하여 ChatParticipantInfo 생성.
	 */
	public ArrayList<ChatParticipantInfo> makeParticipantInfo(String userSequence)
	{
		ArrayList<String> userSequenceList = new ArrayList<String>();
		userSequenceList.add(userSequence);
		
		return makeParticipantInfos(userSequenceList);
	}
	
	/**
	 * userSequence를 이용하여 ChatParticipantInfo 리스트 생성.
	 */
	public ArrayList<ChatParticipantInfo> makeParticipantInfos(List<String> userSequenceList)
	{
		Context context = FMCApplication.getInstance().getApplicationContext();
		
		ArrayList<ChatParticipantInfo> participantList = null;
		
		// A null or empty input list returns null, not an empty list, so callers must check for
		// null.
		if(userSequenceList != null && userSequenceList.size() > 0)
		{
			participantList = new ArrayList<ChatParticipantInfo>();
			
			for(String userSequence : userSequenceList)
			{
				ChatParticipantInfoImpl participantInfo = _chatParticipantInfoList.get(userSequence);
				
				// 생성된 ParticipantInfo가 없다면 DB를 이용하여 생성
				if(participantInfo == null)
				{
					StringBuilder selection = new StringBuilder();
					// Builds the selection "uc_id=?". The user sequence is bound as the argument
					// rather than concatenated into the SQL.
					selection.append("uc_id").append("=?");
					
					String firstName = null;
					String lastName = null;
					
					// Any exception from the query is only logged. The names stay null and a
					// participant is still created below.
					try {
						Cursor cur = context.getContentResolver().query(ORGNetDBAdapter.ORGNET_BUDDY_URI, ORGNetDBAdapter.SEARCH_COLUMN, selection.toString(), new String[] { userSequence }, null);
						if(cur != null)
						{
							// Only the first matching row is read. Any further rows with the same
							// uc_id are ignored.
							if(cur.moveToFirst())
							{
								firstName = cur.getString(cur.getColumnIndex("fname"));						
								lastName = cur.getString(cur.getColumnIndex("lname"));						
							}
							cur.close();
						}
					} catch (Exception e) {
						NLog.e(e);
					}
					
					// Created even when both names are null, so the caller always gets one entry
					// per requested id.
					participantInfo = new ChatParticipantInfoImpl(userSequence, firstName, lastName);

					NLog.v("makeParticipantInfos " + participantInfo);

					// 상대방의 이름을 구하지 못했다면 _chatParticipantInfoList 에 저장하지 않는다.
					if(firstName != null && firstName.length() > 0)
					{
						_chatParticipantInfoList.put(userSequence, participantInfo);
					}
				}
				
				// Output order follows the input list. A repeated id yields one entry per
				// occurrence, and after the first one it may come from the cache.
				participantList.add(participantInfo);
			}
		}
		
		return participantList;
	}
}
