/*
 * Keeps a list of FMCSession entries in insertion order, one appended per Add_FMCSession call.
 * Every query scans from the front and returns the first matching handle, or -1 when nothing
 * matches or the list is empty. Setters change only the first entry whose handle matches and
 * ignore unknown handles, except set_Hold_hvoip, which touches every entry.
 */
package com.britedor.nxerfmc.service;

import com.britedor.nxerfmc.util.NLog;

import java.util.ArrayList;

public class FMCSessionManager {

	final static String TAG = IFMCServiceStubImp.class.getSimpleName();

	ArrayList<FMCSession> mFMCSessionList;

	/**
	 * Duplicate handles are not checked; a second entry with the same handle is hidden from
	 * lookups by the first.
	 */
	public void Add_FMCSession(int hvoip) {
		FMCSession item = new FMCSession();
		item.setHVoip(hvoip);
		mFMCSessionList.add(item);
	}
	
	public void Remove_FMCSession(int hvoip) {
		int i;

		for (i = 0; i < mFMCSessionList.size(); i++) {
			FMCSession item = mFMCSessionList.get(i);
			if (item.getHVoip() == hvoip) {
				// The break matters: after remove(i) the later entries shift left, so only the
				// first match is removed.
				mFMCSessionList.remove(i);
				break;
			}
		}
	}
	
	public void set_Have_Hangup(int hvoip) {
		int i;

		for (i = 0; i < mFMCSessionList.size(); i++) {
			FMCSession item = mFMCSessionList.get(i);
			if (item.getHVoip() == hvoip) {
				item.setHaveHangup(true);
				break;
			}
		}
	}

	/**
	 * Returns the first handle marked by set_Have_Hangup; get_Hangup_hvoip below returns the same
	 * result.
	 */
	public int get_Have_Hangup() {
		int i, hvoip;

		hvoip = -1;
		for (i = 0; i < mFMCSessionList.size(); i++) {
			FMCSession item = mFMCSessionList.get(i);

			if (item.isHaveHangup()) {
				hvoip = item.getHVoip();
				break;
			}
		}

		return hvoip;
	}
	
	public int get_Hangup_hvoip() {
		int i, hvoip;

		hvoip = -1;
		for (i = 0; i < mFMCSessionList.size(); i++) {
			FMCSession item = mFMCSessionList.get(i);

			if (item.isHaveHangup()) {
				hvoip = item.getHVoip();
				break;
			}
		}

		return hvoip;
	}
	
	public void set_unHold_hvoip(int hvoip) {
		int i;

		for (i = 0; i < mFMCSessionList.size(); i++) {
			FMCSession item = mFMCSessionList.get(i);
			if (item.getHVoip() == hvoip) {
				item.setHold(false);
				break;
			}
		}
	}

	/**
	 * Marks the given handle held and clears hold on all others, so at most one entry stays held.
	 * For example, with 5 held and 7 listed, set_Hold_hvoip(7) leaves 7 held and 5 not. An unknown
	 * handle clears hold on every entry.
	 */
	public void set_Hold_hvoip(int hvoip) {
		int i;

		for (i = 0; i < mFMCSessionList.size(); i++) {
			FMCSession item = mFMCSessionList.get(i);
			if (item.getHVoip() == hvoip)
				item.setHold(true);
			else
				item.setHold(false);
		}
	}

	public int get_Holded_hvoip() {
		int i, holded_hvoip;

		holded_hvoip = -1;
		for (i = 0; i < mFMCSessionList.size(); i++) {
			FMCSession item = mFMCSessionList.get(i);

			NLog.d("[c][call] get_Holded_hvoip session hvoip :"+item.HVoip+" session.isConnect() :"+item.isConnect()+" session.isHold() :"+item.isHold());
			if (item.isHold()) {
				holded_hvoip = item.getHVoip();
				break;
			}
		}

		return holded_hvoip;
	}

	/**
	 * Returns the first entry whose connect flag is still false, for example one added but never
	 * passed to set_Connect(true).
	 */
	public int get_Accept_hvoip(){	
		int i, accept_hvoip;
		
		accept_hvoip = -1;
		for (i = 0; i < mFMCSessionList.size(); i++) {
			FMCSession item = mFMCSessionList.get(i);
			
			if (item.isConnect() == false) {
				accept_hvoip = item.getHVoip();
				break;
			}
		}
		
		return accept_hvoip;
	}

	public void Clear_FMCSessionList() {
		mFMCSessionList.clear();
	}

	/**
	 * True as soon as one session is listed, not only when two or more exist.
	 */
	public boolean isSecondCall() {
		int nsize;

		nsize = mFMCSessionList.size();

		if (nsize >= 1)
			return true;
		else
			return false;
	}

	public int get_Active_hvoip() {
		int i, holded_hvoip;

		holded_hvoip = -1;
		for (i = 0; i < mFMCSessionList.size(); i++) {
			FMCSession item = mFMCSessionList.get(i);

			NLog.d("[c][call] get_Active_hvoip session hvoip :"+item.HVoip+" session.isConnect() :"+item.isConnect()+" session.isHold() :"+item.isHold());
			// active means connected and not on hold
			if (!item.isConnect() || item.isHold()) {
				
			} else {
				holded_hvoip = item.getHVoip();
				break;
			}
		}

		return holded_hvoip;
	}
	public FMCSessionManager(){
		mFMCSessionList = new ArrayList<FMCSession>();
	}

	/**
	 * Add_FMCSession appends, so the last element is the most recently added handle.
	 */
	public int get_New_hvoip(){
		int new_hvoip =-1;
		
		if(mFMCSessionList.size()>0)
			new_hvoip = mFMCSessionList.get(mFMCSessionList.size()-1).getHVoip();
		return new_hvoip;
	}
	
	public void set_Connect(int hvoip, boolean bconnect){
		int i;
		
		for (i = 0; i < mFMCSessionList.size(); i++) {
			FMCSession item = mFMCSessionList.get(i);

			if (item.getHVoip() == hvoip) {
				item.setConnect(bconnect);
				NLog.d("[c][call] set_Connect hvoip :" +hvoip);
				break;
			}
		}
	}

	public int getCount() {
		return mFMCSessionList.size();			
	}
}
