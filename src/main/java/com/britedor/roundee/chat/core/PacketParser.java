/*
 * Parses chat server packets: a raw packet is split at its first tab into a header and a body, and
 * the JSON body is turned into message, read-receipt, room and member records. Callers share one
 * instance from getSingleton. The single-field getters read fixed keys, return "" or -1 for a null
 * argument and throw JSONException when a key is missing. Most list builders catch that per
 * element and log it, so one bad entry does not fail the whole list; getChatRoomInfoList instead
 * lets it propagate. Timestamps are decoded with TransformedBase64 and formatted by CDate.getGMT.
 */
package com.britedor.roundee.chat.core;

import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.chat.service.ChatMessage;
import com.britedor.roundee.util.CDate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PacketParser {
	private static PacketParser instance;

	/**
	 * Keys starting with "!" are record metadata (create/delete flag, sequence, key, update time);
	 * keys starting with "." are properties inside per-recipient entries.
	 */
	final String DELIMITER = "\t";
	final String MESSAGE = "msgData";
	private final String PUSH_OFF = "pushOff";
	final String ROOM_NAME = "roomName";
	final String MSG_TYPE = "type";
	final String CONTENT_TYPE = "contentType";
	final String MEMBER_LIST = "member";
	private final String CUD = "!cud";
	private final String SEQUENCE = "!seq";
	private final String KEY = "!key";
	private final String TIMESTAMP_UPDATE = "!tsu";
	private final String TIMESTAMP = ".ts";
	private final String SENDER = ".sender";
	private final String CREATED = "c";
	private final String DELETED = "d";

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	static PacketParser getSingleton() {
		if (instance == null) {
			instance = new PacketParser();
			NLog.v("Create instance " + instance);
		}
		return instance;
	}

	/**
	 * Element 1 of a header array is a String for requests; responses carry an int code there,
	 * which getResponseCode reads.
	 */
	boolean isRequest(JSONArray arr) throws JSONException {
		return arr.get(1) instanceof String;
	}

	/**
	 * Everything before the first tab, or the whole packet when it has no tab. For "h\tb1\tb2" the
	 * header is "h".
	 */
	String getHeader(String packet) {
		int delimiterIndex = packet.indexOf(DELIMITER);
		return delimiterIndex != -1 ? packet.substring(0, delimiterIndex) : packet;
	}

	/**
	 * With no tab, indexOf gives -1, so the whole packet is returned; otherwise it is the text
	 * after the first tab only, e.g. "b1\tb2".
	 */
	String getBody(String packet) {
		return packet.substring(packet.indexOf(DELIMITER) + 1);
	}

	List<ChatMessageInfo> getMessageInfoList(JSONArray body) {
		List<ChatMessageInfo> list = new ArrayList<ChatMessageInfo>();
		ChatMessageInfo msgInfo = null;
		for (int i = 0; i < body.length(); i ++ ) {
			try {
				msgInfo = getMessageInfo(body.getJSONObject(i));
			} catch (JSONException e) {
				NLog.w(e.toString());
			}
			if (msgInfo != null) {
				list.add(msgInfo);
			} else {
				NLog.w("msgInfo is null!!!");
			}
		}
		return list;
	}

	/**
	 * Fields are read in separate try blocks so that a missing field does not stop the later ones.
	 * A failure inside the middle block skips the remaining steps of that block only.
	 */
	ChatMessageInfo getMessageInfo(JSONObject obj) {
		ChatMessageInfo msgInfo = new ChatMessageInfo();
		try {
			msgInfo.sender = getSender(obj);
		} catch (JSONException e) {
			NLog.v("getSender(obj) throws exception, " + e.getMessage());
			// An absent sender becomes "", which an "exit" message then uses as the leaving
			// member's id.
			msgInfo.sender = "";
		}
		try {
			msgInfo.seq = getSeq(obj);
			msgInfo.msgId = getKey(obj);
			msgInfo.msgType = getMsgType(obj);

			if (msgInfo.msgType.equals("invite")) {
				// Invited members get status 0, while the exiting sender below gets status 1.
				msgInfo.memberInfoList = getAddedMemberListInMessage(getMemberList(obj));
			} else if (msgInfo.msgType.equals("exit")) {
				List<MemberInfo> exitMemberList = new ArrayList<MemberInfo>();
				exitMemberList.add(new MemberInfo(msgInfo.sender, 1));
				msgInfo.memberInfoList = exitMemberList;
			} else {
				// The image and video types are rewritten to FILE with a matching content type.
				// That content type is only a fallback: it is overwritten whenever the object has
				// its own contentType key.
				if (msgInfo.msgType.equals("image")) {
					msgInfo.msgType = ChatMessage.ChatMessageType.FILE.name();
					msgInfo.contentType = ChatMessage.FileContentType.IMAGE.name();
				} else if (msgInfo.msgType.equals("video")) {
					msgInfo.msgType = ChatMessage.ChatMessageType.FILE.name();
					msgInfo.contentType = ChatMessage.FileContentType.VIDEO.name();
				}
				msgInfo.msg = getMsg(obj);
			}
		} catch (JSONException e) {
			NLog.w(e.toString());
		}
		try {
			msgInfo.contentType = getContentType(obj);
		} catch (JSONException e) {
			NLog.v("getContentType(obj) throws exception, " + e.getMessage());
		}
		try {
			msgInfo.dateTime = getDateTime(obj);
		} catch (JSONException e) {
			NLog.v("getDateTime(obj) throws exception, " + e.getMessage());
		}
		return msgInfo;
	}

	List<ReadInfo> getReadInfoList(JSONArray body) {
		ReadInfo info = null;
		List<ReadInfo> list = new ArrayList<ReadInfo>();
		for (int i = 0; i < body.length(); i ++ ) {
			try {
				info = getReadInfo(body.getJSONObject(i));
			} catch(JSONException e) {
				NLog.w(e.toString());
			}
			if (info != null) {
				list.add(info);
			} else {
				NLog.w("readInfo is null!!!");
			}
		}
		return list;
	}

	/**
	 * Returns null when the key or sequence is missing. Every other key not starting with "!" is
	 * treated as a recipient id mapped to an object.
	 */
	ReadInfo getReadInfo(JSONObject bodyObject) {
		ReadInfo readInfo = new ReadInfo();
		try {
			readInfo.msgId = getKey(bodyObject);
			readInfo.seq = getSeq(bodyObject);
		} catch(JSONException e) {
			NLog.d(e.toString());
			return null;
		}

		JSONArray names = bodyObject.names();
		for (int j = 0; j < names.length(); j ++) {
			try {
				String name = names.getString(j);
				if (!name.startsWith("!")) {
					JSONObject eachObj = bodyObject.getJSONObject(name);
					// A non-empty entry must hold ".ts" and counts as read at that time; an empty
					// object counts as unread. A failing entry is logged and skipped.
					if (eachObj.length() > 0) {
						String ts = eachObj.getString(TIMESTAMP);
						ReadRecipientInfo senderInfo = new ReadRecipientInfo(name, getDateTime(ts));
						readInfo.readRecipientInfoList.add(senderInfo);
					} else {
						readInfo.unreadRecipientList.add(name);
					}
				}
			} catch(JSONException e) {
				NLog.d(e.toString());
			}
		}
		return readInfo;
	}

	private List<MemberInfo> getAddedMemberListInMessage(JSONArray memberArr) {
		List<MemberInfo> list = new ArrayList<MemberInfo>();
		for(int i = 0; i < memberArr.length(); i ++) {
			try {
				MemberInfo memInfo = new MemberInfo();
				memInfo.memberId = memberArr.getString(i);
				memInfo.status = 0;
				list.add(memInfo);
			} catch (JSONException e) {
				NLog.w(e.toString());
			}
		}
		return list;
	}

	/**
	 * A missing sequence, key or create/delete flag throws and aborts the whole list. Rooms marked
	 * deleted are inactive and skip the push and name fields, which then keep their defaults.
	 */
	List<ChatRoomInfo> getChatRoomInfoList(JSONArray body, String command) throws JSONException {
		List<ChatRoomInfo> list = new ArrayList<ChatRoomInfo>();
		for (int i = 0; i < body.length(); i ++) {
			JSONObject obj = body.getJSONObject(i);
			ChatRoomInfo roomInfo = new ChatRoomInfo();
			roomInfo.listSeq = getSeq(obj);
			roomInfo.roomId = getKey(obj);
			if (getCud(obj).equals(DELETED)) {
				roomInfo.isActive = false;
			} else {
				roomInfo.isActive = true;
				try {
					int pushOff = getPushOff(obj);
					// Any nonzero pushOff value turns push off; a missing value leaves isPushOff
					// unset.
					if (pushOff == 0) {
						roomInfo.isPushOff = false;
					} else {
						roomInfo.isPushOff = true;
					}
				} catch (JSONException e) {
					NLog.v("getPushOff(obj) throws exception, " + e.getMessage());
				}
				try {
					roomInfo.roomName = getRoomName(obj);
				} catch (JSONException e) {
					NLog.v("getRoomName(obj) throws exception, " + e.getMessage());
				}
			}

			// Rooms are flagged as group chats only when the command is the group room list
			// update; otherwise isGroupChat keeps its default.
			if (command.equals(ChatServerApi.UPDATE_GROUP_CHAT_ROOM_LIST)) {
				roomInfo.isGroupChat = true;
			}

			list.add(roomInfo);
		}

		return list;
	}

	List<MemberInfo> getAddMemberInfoList(JSONObject reqBody) {
		List<MemberInfo> list = new ArrayList<MemberInfo>();
		try {
			JSONArray memberArr = reqBody.getJSONArray(MEMBER_LIST);
			for (int i = 0; i < memberArr.length(); i++) {
				list.add(new MemberInfo(memberArr.getString(i), 0));
			}
		} catch (JSONException e) {
			NLog.w(e.toString());
		}
		return list;
	}

	/**
	 * Returns "c" for created or "d" for deleted entries.
	 */
	private String getCud(JSONObject obj) throws JSONException {
		return obj == null? "" : obj.getString(CUD);
	}

	String getSeq(JSONObject obj) throws JSONException {
		return obj == null? "" : obj.getString(SEQUENCE);
	}

	String getSeq(Packet packet) throws JSONException {
		return packet == null? "" : getSeq(packet.getBodyObject());
	}

	String getKey(JSONObject obj) throws JSONException {
		return obj == null? "" : obj.getString(KEY);
	}

	String getKey(Packet packet) throws JSONException {
		return packet == null? "" : getKey(packet.getBodyObject());
	}

	/**
	 * The header array holds the transaction id at index 0, the response code at 1 and the reason
	 * at 2.
	 */
	long getTId(Packet packet) throws JSONException {
		return packet == null? -1 : packet.getHeaderJSONArray().getLong(0);
	}

	int getResponseCode(Packet packet) throws JSONException {
		return packet == null? -1 : packet.getHeaderJSONArray().getInt(1);
	}

	String getReason(Packet packet) throws JSONException {
		return packet == null? "" : packet.getHeaderJSONArray().getString(2);
	}

	private String getMsg(JSONObject obj) throws JSONException {
		return obj == null? "" : obj.getString(MESSAGE);
	}

	private String getMsgType(JSONObject obj) throws JSONException {
		return obj == null? "" : obj.getString(MSG_TYPE);
	}

	private String getContentType(JSONObject obj) throws JSONException {
		return obj == null? "" : obj.getString(CONTENT_TYPE);
	}

	private String getSender(JSONObject obj) throws JSONException {
		return obj == null? "" : obj.getString(SENDER);
	}

	String getDateTime(Packet response) throws JSONException {
		return getDateTime(response.getBodyObject());
	}

	private String getDateTime(JSONObject obj) throws JSONException {
		return obj == null? "" : getDateTime(obj.getString(TIMESTAMP_UPDATE));
	}

	/**
	 * The first 8 characters are decoded, and the first six decoded bytes are prefixed with two
	 * zero bytes to make a big-endian 8-byte value. That value is rendered as 16 hex digits and
	 * parsed back as a long. The two zero bytes keep the top of the long clear, so the largest
	 * possible value, 0xFFFFFFFFFFFF, still parses without overflow. A null or empty stamp gives
	 * "".
	 */
	private String getDateTime(String timeStamp) {
		String retTime = "";
		if (timeStamp != null && timeStamp.length() != 0) {
			byte[] decodedData = TransformedBase64.decode(timeStamp.getBytes(), 0, 8, 0);
			byte[] bytes = {0, 0, decodedData[0], decodedData[1], decodedData[2], decodedData[3],
					decodedData[4], decodedData[5]};
			retTime = CDate.getGMT(Long.parseLong(byteArrayToHex(bytes), 16));
		}
		return retTime;
	}

	private JSONArray getMemberList(JSONObject obj) throws JSONException {
		return obj == null? null : obj.getJSONArray(MEMBER_LIST);
	}

	private int getPushOff(JSONObject obj) throws JSONException {
		if (obj == null) {
			throw new JSONException("getPushOff, JSONObject is null");
		}
		return obj.getInt(PUSH_OFF);
	}

	private String getRoomName(JSONObject obj) throws JSONException {
		if (obj == null) {
			throw new JSONException("getPushOff, JSONObject is null");
		}
		String value = obj.getString(ROOM_NAME);
		// The literal text "null", in any case, is mapped to a Java null.
		if (value.equalsIgnoreCase("null")) {
			value = null;
		}
		return value;
	}

	String getRoomId(Packet pac) throws JSONException {
		// Here header element 2 is an array: its element 0 is the room id, and its element 1 is an
		// array whose element 0 is the message id.
		return pac == null? "" : pac.getHeaderJSONArray().getJSONArray(2).getString(0);
	}

	String getMessageId(Packet pac) throws JSONException {
		return pac == null? "" : pac.getHeaderJSONArray().getJSONArray(2).getJSONArray(1).getString(0);
	}

	List<MemberInfo> getUpdateMemberInfoList(JSONArray bodyArray) {
		List<MemberInfo> list = new ArrayList<MemberInfo>();
		for (int i = 0; i < bodyArray.length(); i ++) {
			MemberInfo info = new MemberInfo();
			try {
				JSONObject obj = bodyArray.getJSONObject(i);
				info.memberId = getKey(obj);
				// Status 0 marks a created member; every other flag, including a missing one after
				// an exception, gives status 1. A failed element is still added, with fields that
				// may be unset.
				if (getCud(obj).equals(CREATED)) {
					info.status = 0;
				} else {
					info.status = 1;
				}
			} catch (JSONException e) {
				NLog.w(e.toString());
			}
			list.add(info);
		}
		return list;
	}

	/**
	 * Returns the sequence of the last entry, or null when the array is empty or that entry cannot
	 * be read.
	 */
	String getUpdateGroupMemberSeq(JSONArray arr) {
		String s = null;
		if (arr.length() != 0) {
			try {
				JSONObject obj = arr.getJSONObject(arr.length() - 1);
				s = getSeq(obj);
			} catch (JSONException e) {
				NLog.v(e.toString());
			}
		}
		return s;
	}

	private String byteArrayToHex(byte[] bytes) {
		if (bytes != null && bytes.length != 0) {
			StringBuffer sb = new StringBuffer(bytes.length * 2);
			for (int i = 0; i < bytes.length; i++)
			{
				// Masking with 0xff turns a negative byte into 0-255, and the leading "0" plus the
				// last two characters pad it to two hex digits: -1 gives "ff", 5 gives "05".
				String hexNumber = "0" + Integer.toHexString(0xff & bytes[i]);
				sb.append(hexNumber.substring(hexNumber.length() - 2));
			}
			return sb.toString();
		} else {
			return null;
		}
	}
}
