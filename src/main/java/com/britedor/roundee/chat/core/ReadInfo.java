/*
 * Holds read-receipt state for one message: its key, its sequence, the recipients who have read it
 * with their read times, and those who have not.
 */
package com.britedor.roundee.chat.core;

import java.util.ArrayList;
import java.util.List;

public class ReadInfo {
	String msgId;
	String seq;
	List<ReadRecipientInfo> readRecipientInfoList;
	List<String> unreadRecipientList;

	/**
	 * Both lists start empty, so the parser can append to them and callers never see null lists.
	 */
	public ReadInfo() {
		readRecipientInfoList = new ArrayList<ReadRecipientInfo>();
		unreadRecipientList = new ArrayList<String>();
	}

	@Override
	public String toString() {
		return "| msgId: " + msgId + ", seq: " + seq
				+ ", readSenderInfoList: " + readRecipientInfoList
				+ ", unreadRecipientList: " + unreadRecipientList;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getSeq() {
		return seq;
	}

	public List<ReadRecipientInfo> getMessageRecipient() {
		return readRecipientInfoList;
	}

	public List<String> getUnreadRecipientList() {
		return unreadRecipientList;
	}

}
