/*
 * Holds one chat message's fields plus an optional list of members. The fields are package-private
 * and have public getters but no setters, so only code in this package can fill them in.
 */
package com.britedor.roundee.chat.core;

import java.util.List;

	public class ChatMessageInfo {
		public static final String TYPE_INVITATION = "invite";
		public static final String TYPE_EXIT = "exit";
		
		String msgId;
		String msgType;
		String contentType;
		String sender;
		String msg;
		String dateTime;
		
		String seq;
		/**
		 * Stays null unless something sets it. getMemberInfoList returns this same list reference.
		 */
		List<MemberInfo> memberInfoList;
		
		/**
		 * Leaves out dateTime and seq, so log lines built from it do not show them.
		 */
		@Override
		public String toString() {
			return "| msgId: " + msgId + ", " + "msgType: " + msgType + ", " + "contentType: " + contentType
					+ ", " + "sender: " + sender + ", " + "msg: " + msg 
					+ ", " + "memberInfoList: " + memberInfoList;
		}
		
		/*
		Getter
		*/
		public String getMsg() {
			return msg;
		}
		
		public String getMsgId() {
			return msgId;
		}
		
		public String getDateTime() {
			return dateTime;
		}
		
		public String getMsgType() {
			return msgType;
		}
		
		public String getContentType() {
			return contentType;
		}
		
		public String getSender() {
			return sender;
		}
		
		public String getSeq() {
			return seq;
		}
		
		public List<MemberInfo> getMemberInfoList() {
			return memberInfoList;
		}
	}
