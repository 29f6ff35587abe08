/*
 * Builds chat requests as JSON packets, sends them over a Connection, tracks each one until its
 * answer arrives and passes server traffic on to registered ChatServerListener objects. A public
 * request method takes a transaction id from WebSocketManager and builds a header array [tId,
 * command, sub-header] plus an optional body. makeRequestPacket joins the two with a tab, and
 * sendRequestPacket filters duplicates, sends, records the packet in _sentRequestList and arms a
 * timeout. The Connection calls back onReceiveResponse, which matches the answer by tId, or
 * onReceiveRequest for notify pushes, which are acknowledged and then dispatched. A timeout runs
 * the same response handlers with a null response, so listeners get CODE_TIMEOUT instead.
 */
package com.britedor.roundee.chat.core;

import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.chat.service.ChatMessage;
import com.britedor.roundee.login.LoginService;
import com.britedor.roundee.network.websocket.WebSocketManager;
import com.britedor.roundee.util.CDate;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatServerApi implements ConnectionListener
{
	private static String API_TAG = "ChatServerApi@";
	/**
	 * Milliseconds each sent request may wait for its next response chunk before the timer task
	 * reports a timeout.
	 */
	static long TIMEOUT = 20000;
	public static final int CODE_OK = 200;
	/**
	 * Response code reported to listeners when the response is null, which only happens on the
	 * timeout path.
	 */
	public static final int CODE_TIMEOUT = 408;
	public static final String REASON_TIMEOUT = "Timeout";
	/**
	 * Code reported in place of the server's code when reading a request or response throws
	 * JSONException.
	 */
	private static final int CODE_JSON_PARSE_FAIL = 701;
	public static final String REASON_JSON_PARSE_FAIL = "Parse Fail";	
	
	/**
	 * FAILURE and DUPLICATION are returned by the request methods in place of a transaction id, so
	 * callers can tell them apart from any real tId.
	 */
	public static int FAILURE = -1;
	public static int DUPLICATION = -2;
	public static final boolean TEMP_CODE_FOR_KT_BMT = true;
	
	/**
	 * Notify commands are matched by prefix with startsWith, because the incoming command can
	 * carry a suffix after '?' that holds the room id.
	 */
	static String NOTIFY_SINGLE_CHAT_ROOM_LIST= "xnoti.usr.scr";
	static String NOTIFY_GROUP_CHAT_ROOM_LIST= "xnoti.usr.gcr";
	static String NOTIFY_SINGLE_MESSAGE_LIST = "xnoti.usr.scd";
	static String NOTIFY_GROUP_MESSAGE_LIST = "xnoti.sys.gcd";
	static String NOTIFY_MEMBER = "xnoti.sys.gcm";
	static String NOTIFY_SINGLE_READ = "xnoti.usr.scs";
	static String NOTIFY_GROUP_READ = "xnoti.sys.gcs";
		
	/**
	 * Request commands are compared with equals against the command in each sent request's header
	 * to choose a response handler.
	 */
	static String ADD_SINGLE_CHAT_ROOM = "xnew.usr.scr";
	static String UPDATE_SINGLE_CHAT_ROOM_LIST = "xscan.usr.scr";
	static String SET_SINGLE_CHAT_ROOM = "xset.usr.scr";
	static String EXIT_SINGLE_CHAT_ROOM = "xexit.usr.scr";
	static String UPDATE_SINGLE_MESSAGE_LIST = "xscan.usr.scd";
	static String SEND_SINGLE_MESSAGE = "xsend.usr.scd";
	
	static String ADD_GROUP_CHAT_ROOM = "xnew.usr.gcr";
	static String UPDATE_GROUP_CHAT_ROOM_LIST = "xscan.usr.gcr";
	static String SET_GROUP_CHAT_ROOM = "xset.usr.gcr";
	static String ADD_MEMBER = "xinv.sys.gcd";
	static String EXIT_GROUP_CHAT_ROOM = "xexit.usr.gcr";
	static String UPDATE_GROUP_MEMBER = "xscan.sys.gcm";
	static String UPDATE_GROUP_MESSAGE_LIST = "xscan.sys.gcd";
	static String SEND_GROUP_MESSAGE = "xsend.sys.gcd";
	static String UPDATE_SINGLE_READ = "xscan.usr.scs";
	static String UPDATE_GROUP_READ = "xscan.sys.gcs";
	
	static String SEND_SINGLE_READ= "xread.usr.scs";
	static String SEND_GROUP_READ= "xread.sys.gcs";
	
	/**
	 * Copy-on-write lists let the notify loops iterate while listeners are added or removed, or
	 * requests added, from other threads, including the timer thread.
	 */
	private List<ChatServerListener> _listenerList = new CopyOnWriteArrayList<ChatServerListener>();
	/**
	 * Requests awaiting a final response chunk; an entry leaves only when its last chunk is
	 * processed or its timeout fires.
	 */
	private List<Packet> _sentRequestList = new CopyOnWriteArrayList<Packet>();
	private PacketParser _packetParser;
	private Connection _connection;
	/**
	 * A single Timer thread runs every timeout task, so timeout callbacks reach listeners on that
	 * thread.
	 */
	Timer _timeoutTimer;
	
	public ChatServerApi()
	{
		_packetParser = PacketParser.getSingleton();
		_timeoutTimer = new Timer();
		_connection = new Connection();
		_connection.addListener(this);
	}
	
	/**
	 * Takes an existing Connection instead of creating one; registering this object as its
	 * listener routes receive callbacks here, as in the public constructor.
	 */
	ChatServerApi(Connection conn)
	{
		_packetParser = PacketParser.getSingleton();
		_timeoutTimer = new Timer();
		_connection = conn;
		_connection.addListener(this);
	}
	
	/**
	 * Returns the tId on success, FAILURE when the body cannot be built or sending fails, and
	 * DUPLICATION when an identical header is already pending; nothing is sent in the first and
	 * last cases.
	 */
	public long addChatRoom(final boolean isGroup, final String roomId, final String roomname, final String userUcIds)
	{
		NLog.v(API_TAG + "addChatRoom, isGroup = " + isGroup + ", roomId = " + roomId);
		long tId = WebSocketManager.getSingleton().getNextTransactionId();
		JSONArray packetHeader = getAddChatRoomHeader(tId, isGroup, roomId);
		JSONObject packetBody;
		try {
			packetBody = getAddChatRoomBody(roomname, roomId, userUcIds);
		} catch (JSONException e) { 
			NLog.w(e.toString());
			return FAILURE;
		}
		Packet packet = makeRequestPacket(packetHeader, packetBody);
		return sendRequestPacket(tId, packet, true);
	}
	
	/**
	 * Builds the creation body; the roomName guard is repeated at the second put, so the key ends
	 * up with the same value either way, and the puts with null follow org.json's rule for null
	 * values.
	 */
	private JSONObject getAddChatRoomBody(String roomname, String roomId, String userUcIds) throws JSONException
	{
		JSONObject packetBody = new JSONObject();
		packetBody.put("pushOff", 0);
		
		if(roomname!=null && !roomname.isEmpty())
		{
			packetBody.put("roomName", roomname);
		}
		packetBody.put("listID", roomId);
		packetBody.put("createdTime", CDate.getGMT(System.currentTimeMillis()));
		packetBody.put("isConference", 1);
		packetBody.put("isExit", 0);
		packetBody.put("isTop", 0);
		packetBody.put("groupID", null);		
		packetBody.put("roomName", (roomname!=null && !roomname.isEmpty()) ? roomname : null);
		packetBody.put("lastLeaveSeqID", null);
		packetBody.put("userIDs", userUcIds);
		return packetBody;
	}
	
	/**
	 * Shape: [tId, command, [roomId]], with the group or single command chosen by isGroup.
	 */
	private JSONArray getAddChatRoomHeader(long tId, boolean isGroup, String roomId)
	{
		JSONArray packetHeader = new JSONArray();
		packetHeader.put(tId);
		if(isGroup)
		{
			packetHeader.put(ADD_GROUP_CHAT_ROOM);
		}
		else
		{
			packetHeader.put(ADD_SINGLE_CHAT_ROOM);
		}
		
		JSONArray arrRoomId = new JSONArray();
		arrRoomId.put(roomId);
		packetHeader.put(arrRoomId);
		return packetHeader;
	}
	
	/**
	 * A group exit carries a body describing the exit as a message whose msgID is seq; a single
	 * exit sends the header alone, because makeRequestPacket omits a null body.
	 */
	public long exitChatRoom(final boolean isGroup, final String roomId, final String seq)
	{
		NLog.v(API_TAG + "exitChatRoom, isGroup = " + isGroup + ", roomId = " + roomId);
		long tId = WebSocketManager.getSingleton().getNextTransactionId();
		JSONArray packetHeader = getExitChatRoomHeader(tId, isGroup, roomId, seq);
		JSONObject packetBody = null;
		
		if(isGroup)
		{
			packetBody = new JSONObject();
			try {
				packetBody.put("type", "exit");
				packetBody.put("msgID", seq); 
				packetBody.put("sender", LoginService.getMyUcId());
				packetBody.put("msgType", "exit");
				packetBody.put("msgDateTime", CDate.getGMT(System.currentTimeMillis()));
			} catch (JSONException e) {			
				NLog.w(e.toString());
			} 
		}
		
		Packet packet = makeRequestPacket(packetHeader, packetBody);
		return sendRequestPacket(tId, packet, true);
	}
	
	/**
	 * seq is nested as its own array only when non-empty: roomId "r1" with seq "5" gives [tId,
	 * cmd, ["r1", ["5"]]], and an empty seq gives [tId, cmd, ["r1"]].
	 */
	private JSONArray getExitChatRoomHeader(long tId, boolean isGroup, String roomId, String seq)
	{	
		JSONArray packetHeader = new JSONArray();
		packetHeader.put(tId);
		if(isGroup)
			packetHeader.put(EXIT_GROUP_CHAT_ROOM);
		else
			packetHeader.put(EXIT_SINGLE_CHAT_ROOM);
		
		JSONArray packetSubHeader = new JSONArray();
			
		packetSubHeader.put(roomId);
		
		if(seq != null && !seq.isEmpty())
		{
			JSONArray arrSeq = new JSONArray();
			arrSeq.put(seq);
			packetSubHeader.put(arrSeq);
		}
		
		packetHeader.put(packetSubHeader);

		return packetHeader;
	}
	
	/**
	 * The new name must stay in the request body, since processEditChatNameResponse reads
	 * "roomName" back from the request to report it.
	 */
	public long editChatRoomName(final boolean isGroup, final String roomId, final String seq, final String roomname)
	{
		NLog.v(API_TAG + "editRoomSetting, isGroup = " + isGroup + ", roomId = " + roomId + ", roomName = " + roomname);
		long tId = WebSocketManager.getSingleton().getNextTransactionId();
		JSONArray packetHeader = getEditChatRoomNameHeader(tId, isGroup, roomId, seq);
		JSONObject packetBody;
		try {
			packetBody = new JSONObject();
			packetBody.put("roomName", roomname);
		} catch (JSONException e) {
			NLog.w(e.toString());
			return FAILURE;
		}
	
		Packet packet = makeRequestPacket(packetHeader, packetBody);
		return sendRequestPacket(tId, packet, true);
	}
	
	/**
	 * Shape: [tId, command, [roomId, seq]]; seq is put as given, with no empty check, unlike the
	 * exit header.
	 */
	private JSONArray getEditChatRoomNameHeader(long tId, boolean isGroup, String roomId, String seq)
	{	
		JSONArray packetHeader = new JSONArray();
		packetHeader.put(tId);
		if(isGroup)
			packetHeader.put(SET_GROUP_CHAT_ROOM);
		else
			packetHeader.put(SET_SINGLE_CHAT_ROOM);
		
		JSONArray arrRoomInfo = new JSONArray();
			
		arrRoomInfo.put(roomId);
		arrRoomInfo.put(seq);
		packetHeader.put(arrRoomInfo);

		return packetHeader;
	}
	
	/**
	 * Header shape is [tId, ADD_MEMBER, [roomId, [msgId], "member"]], and the member list travels
	 * in the body both as an array and as a comma-joined string.
	 */
	public long addMember(final String roomId, final List<String> usrUcIdList, final String msgId) 
	{
		NLog.v(API_TAG + "addMember, roomId = " + roomId);

		long tId = WebSocketManager.getSingleton().getNextTransactionId();
		
		JSONArray packetHeader = new JSONArray(); 
		JSONObject packetBody =  new JSONObject();
		
		packetHeader.put(tId);
		packetHeader.put(ADD_MEMBER);	
		JSONArray packetSubHeader = new JSONArray();
	
		// A JSONException anywhere in this block is only logged; the header and body keep whatever
		// was added before it and are still sent.
		try {	
			packetSubHeader.put(roomId);
			// msgId is pasted into JSON text and parsed, so the resulting element depends on how
			// msgId parses; for "123" the array is [123].
			packetSubHeader.put(new JSONArray("[" + msgId + "]"));
			packetSubHeader.put("member");
			JSONArray memberJSONArray = new JSONArray();
			
			for(int i=0; i<usrUcIdList.size(); i++){
				NLog.v("addMember, " + usrUcIdList.get(i));
				memberJSONArray.put(usrUcIdList.get(i));
			}			
				
			packetBody.put("type", "invite");
			packetBody.put("member", memberJSONArray);
			packetBody.put("msgType", "invite");
			packetBody.put("msgID", msgId); 
			packetBody.put("sender", LoginService.getMyUcId());
			packetBody.put("msgDateTime", CDate.getGMT(System.currentTimeMillis()));
			
			// Joins ids with a trailing comma and then cuts it off: ["a","b"] gives "a,b," and
			// then "a,b". An empty list makes substring(0, -1) throw
			// StringIndexOutOfBoundsException, which this catch does not handle.
			String memberUcIds = "";
			for(String str : usrUcIdList)
			{
				memberUcIds += str + ",";
			}
			memberUcIds = memberUcIds.substring(0, memberUcIds.length()-1);
			packetBody.put("msgData", memberUcIds);
			
		} catch (JSONException e) {			
			NLog.w(e.toString());
		} 

		packetHeader.put(packetSubHeader);
		
		Packet packet = makeRequestPacket(packetHeader, packetBody);
		return sendRequestPacket(tId, packet, true);
	}
	
	/**
	 * The myUcId argument only goes into the header; the body's sender always comes from
	 * LoginService.getMyUcId().
	 */
	public long sendMessage(final boolean isGroup, final String roomId, final String msg, final String msgID, final String type, final String roomType, final String myUcId)
	{
		NLog.v(API_TAG + "sendMessage, isGroup = " + isGroup + "\nroomId = " + roomId + "\nmsgId = " + msgID + "\nmsgType" + type+ "\nmyName = " + myUcId);
		long tId = WebSocketManager.getSingleton().getNextTransactionId();
		JSONArray packetHeader = getSendMessageHeader(tId, isGroup, roomId, msgID, myUcId);
		JSONObject packetBody;
		try {
			packetBody = getSendMessageBody(msg, type, roomType, msgID);
		} catch (JSONException e) {
			NLog.w(e.toString());
			return FAILURE;
		}
		Packet packet = makeRequestPacket(packetHeader, packetBody);
		return sendRequestPacket(tId, packet, true);
	}
	
	/**
	 * msgId fills both msgID and keyID. A non-empty roomType removes type and msgType and then
	 * adds them back only for the IMAGE or VIDEO names, so any other non-empty value leaves both
	 * keys absent.
	 */
	private JSONObject getSendMessageBody(String msg, String type, String roomType, String msgId) throws JSONException   
	{
		JSONObject packetBody =  new JSONObject(); 
		packetBody.put("msgData", msg);	
		packetBody.put("type", type);
		packetBody.put("msgID", msgId); 
		packetBody.put("keyID", msgId); 
		packetBody.put("sender", LoginService.getMyUcId());
		packetBody.put("msgType", type);
		packetBody.put("msgDateTime", CDate.getGMT(System.currentTimeMillis()));
		// Files
		if(roomType != null && roomType.length() > 0){
			packetBody.remove("type");
			packetBody.remove("msgType");
			if(roomType.equals(ChatMessage.FileContentType.IMAGE.name())){
				packetBody.put("type", "image");
				packetBody.put("msgType", "image");
			} else if (roomType.equals(ChatMessage.FileContentType.VIDEO.name())){
				packetBody.put("type", "video");
				packetBody.put("msgType", "video");
			}
		}
		
		return packetBody;
	}
	
	/**
	 * Shape: [tId, command, [roomId, [msgId, "msgData", myUcId]]]; msgId in the header also keeps
	 * two different messages to one room from counting as duplicates.
	 */
	private JSONArray getSendMessageHeader(long tId, boolean isGroup, String roomId, String msgId, String myUcId)
	{	
		JSONArray packetHeader = new JSONArray();
		packetHeader.put(tId);
		if(isGroup)
			packetHeader.put(SEND_GROUP_MESSAGE);
		else
			packetHeader.put(SEND_SINGLE_MESSAGE);
		
		JSONArray packetSubHeader = new JSONArray();
		
		packetSubHeader.put(roomId);
		
		JSONArray packetBodyHeader = new JSONArray();
		packetBodyHeader.put(msgId);
		packetBodyHeader.put("msgData");
		packetBodyHeader.put(myUcId);
		
		packetSubHeader.put(packetBodyHeader);
		packetHeader.put(packetSubHeader);
			
		return packetHeader;
	}
	
	/**
	 * Passes false for the duplicate check, so repeated read reports for one room always go out.
	 * The body is an array, hence the array-body packet builder.
	 */
	public long sendRead(final boolean isGroup, final String roomId, final int count, final String lastMsgId)
	{
		long tId = WebSocketManager.getSingleton().getNextTransactionId();	
		NLog.d(API_TAG + "sendRead, isGroup = " + isGroup + ", roomId = " + roomId + ", unreadCount = " + count + ", msgId = " + lastMsgId + ", tId: " + tId);
		JSONArray packetHeader = getSendReadHeader(tId, isGroup, roomId, count);
		JSONArray packetBody = getSendReadBody(lastMsgId);
		Packet packet = makeRequestPacketUsingArrayBody(packetHeader, packetBody);
		return sendRequestPacket(tId, packet, false);
	}
	
	/**
	 * Shape: [tId, command, [roomId, count]].
	 */
	private JSONArray getSendReadHeader(long tId, boolean isGroup, String roomId, int count)
	{	
		JSONArray packetHeader = new JSONArray();
		packetHeader.put(tId);
		if(isGroup)	{
			packetHeader.put(SEND_GROUP_READ);
		} else {
			packetHeader.put(SEND_SINGLE_READ);
		}
		JSONArray packetSubHeader = new JSONArray();
		
		packetSubHeader.put(roomId);
		packetSubHeader.put(count);
		packetHeader.put(packetSubHeader);

		return packetHeader;
	}
	
	/**
	 * Produces [[lastMsgId, {}]].
	 */
	private JSONArray getSendReadBody(String lastMsgId)
	{
		JSONArray depthOne = new JSONArray();
		JSONArray depthTwo = new JSONArray();
		depthTwo.put(lastMsgId);
		depthTwo.put(new JSONObject());
		depthOne.put(depthTwo);
		return depthOne;
	}
	
	/**
	 * Sends the header alone with no body; the list request carries no room id.
	 */
	public long updateChatRoomList(final boolean isGroup, final String seq)
	{
		NLog.v(API_TAG + "updateChatList, isGroup = " + isGroup + " ,seq = " + seq);
		long tId = WebSocketManager.getSingleton().getNextTransactionId();
		JSONArray packetHeader = getUpdateChatRoomListPacket(tId, isGroup, seq);
		Packet packet = makeRequestPacket(packetHeader, null);
		return sendRequestPacket(tId, packet, true);
	}
	
	/**
	 * Shape: [tId, command, [seq or "", 0, false, false]]; a null or empty seq becomes "".
	 */
	private JSONArray getUpdateChatRoomListPacket(long tId, boolean isGroup, String seq)
	{
		JSONArray packetHeader = new JSONArray();
		packetHeader.put(tId);
		
		if(isGroup)
		{
			packetHeader.put(UPDATE_GROUP_CHAT_ROOM_LIST);
		}
		else
		{
			packetHeader.put(UPDATE_SINGLE_CHAT_ROOM_LIST);
		}
		
		JSONArray packetBody = new JSONArray();
		if(seq != null && !seq.isEmpty())
		{
			packetBody.put(seq);
		}
		else
		{
			packetBody.put("");
		}
		packetBody.put(0);
		packetBody.put(false);
		packetBody.put(false);
		
		packetHeader.put(packetBody);
		return packetHeader;
	}
	
	public long updateMessageList(final boolean isGroup, final String roomId, final String seq)	
	{
		NLog.v(API_TAG + "updateMessageList, isGroup = " + isGroup + ", roomId = " + roomId + ", seq = " + seq);
		long tId = WebSocketManager.getSingleton().getNextTransactionId();
		JSONArray packetHeader;		
		
		if(isGroup)
		{
			packetHeader = getUpdateDataListPacket(tId, roomId, seq, UPDATE_GROUP_MESSAGE_LIST);
		}
		else
		{
			packetHeader = getUpdateDataListPacket(tId, roomId, seq, UPDATE_SINGLE_MESSAGE_LIST);
		}
		
		Packet packet = makeRequestPacket(packetHeader, null);
		return sendRequestPacket(tId, packet, true);
	}
	
	/**
	 * Shared by the message list, read list and group member requests: [tId, command, [roomId,
	 * [seq or "", 0, false, false]]].
	 */
	private JSONArray getUpdateDataListPacket(long tId, String roomId, String seq, String command)
	{
		JSONArray packetHeader = new JSONArray();
		packetHeader.put(tId);
		packetHeader.put(command);
		
		JSONArray packetSubHeader = new JSONArray();
		packetSubHeader.put(roomId);
		
		JSONArray packetBody = new JSONArray();
		if(seq != null && !seq.isEmpty())
		{
			packetBody.put(seq);
		}
		else
		{
			packetBody.put("");
		}
		packetBody.put(0);
		packetBody.put(false);
		packetBody.put(false);		
		
		packetSubHeader.put(packetBody);
		packetHeader.put(packetSubHeader);
		
		return packetHeader;
	}
	
	public long updateReadList(final boolean isGroup, final String roomId, final String seq)
	{
		NLog.v(API_TAG + "updateRead, isGroup = " + isGroup + ", roomId = " + roomId + ", seq = " + seq);
		long tId = WebSocketManager.getSingleton().getNextTransactionId();
		JSONArray packetHeader;		

		if(isGroup)
		{
			packetHeader = getUpdateDataListPacket(tId, roomId, seq, UPDATE_GROUP_READ);
		}
		else
		{
			packetHeader = getUpdateDataListPacket(tId, roomId, seq, UPDATE_SINGLE_READ);
		}
			
		Packet packet = makeRequestPacket(packetHeader, null);
		return sendRequestPacket(tId, packet, true);
	}
	
	public long updateGroupMember(final String roomId, final String seq)
	{
		NLog.v(API_TAG + "updateGroupMember, roomId = " + roomId + ", seq = " + seq);
		long tId = WebSocketManager.getSingleton().getNextTransactionId();
		JSONArray packetHeader = getUpdateDataListPacket(tId, roomId, seq, UPDATE_GROUP_MEMBER);
		Packet packet = makeRequestPacket(packetHeader, null);
		return sendRequestPacket(tId, packet, true);
	}
	
	/**
	 * The contains check keeps one listener from being registered twice, so it would not get each
	 * callback twice.
	 */
	public void addListener(final ChatServerListener lis)
	{
		NLog.v(API_TAG + "addListener, lis = " + lis);
		if(!_listenerList.contains(lis))
		{
			_listenerList.add(lis);
		}

	}
	
	public void removeListener(final ChatServerListener lis)
	{
		NLog.v(API_TAG + "removeListener, lis = " + lis);
		_listenerList.remove(lis);
	}
	
	@Override
	public void onReceiveRequest(Packet request)
	{
		NLog.v("onReceiveRequest, request header = " + request.getHeaderJSONArray().toString());
		try {
			String cmd = request.getHeaderJSONArray().getString(1);
			if(isNotNotifyCommand(cmd))
			{
				NLog.d("This request is NOT Mine.");
				return ;
			}
			// The acknowledgement goes out before dispatch, so the server gets its 200 even if a
			// listener or parser step later fails.
			sendResponse(request);
			
			// The room id used by the handlers is the text after '?': "xnoti.usr.scd?room7" gives
			// "room7"; without '?', indexOf returns -1 and the whole command is used.
			String command = getCommand(request.getHeaderJSONArray());
			if(command.startsWith(NOTIFY_SINGLE_MESSAGE_LIST) ||
					command.startsWith(NOTIFY_GROUP_MESSAGE_LIST))
			{
				processNotifyMessageRequest(command, request);
			}
			else if(command.startsWith(NOTIFY_SINGLE_CHAT_ROOM_LIST) ||
					command.startsWith(NOTIFY_GROUP_CHAT_ROOM_LIST))
			{
				processNotifyChatRoomRequest(command, request);
			}
			else if(command.startsWith(NOTIFY_MEMBER))
			{
				processNotifyMemberRequest(command, request);
			}		
			else if(command.startsWith(NOTIFY_SINGLE_READ) || command.startsWith(NOTIFY_GROUP_READ))
			{
				processNotifyReadRequest(command, request);
			}
			else
			{
				NLog.v("onReceiveRequest, no action here, command = " + command);
			}


		} catch (JSONException e) {
			NLog.w(e.toString());
		}	
	}
	
	/**
	 * isGroup comes from which read prefix matched, and the read info is parsed from the request's
	 * object body, once per listener.
	 */
	private void processNotifyReadRequest(String command, Packet request)
	{
		NLog.v("processNotifyReadRequest, command = " + command);
		for(ChatServerListener lis : _listenerList)
		{
			lis.notifyReadChanged(command.startsWith(NOTIFY_GROUP_READ), 
					command.substring(command.indexOf('?')+1),
					_packetParser.getReadInfo(request.getBodyObject())
					);
		}	
	}
	
	/**
	 * The acknowledgement is a header-only packet [tId, 200, "OK"] that echoes the request's tId
	 * so the server can match it.
	 */
	private void sendResponse(Packet request)
	{
		NLog.v("sendResponse, request = " + request);
		try {
			JSONArray header = new JSONArray();
			header.put(_packetParser.getTId(request));
			header.put(CODE_OK);
			header.put("OK");
			Packet response = new Packet(header.toString());
			sendResponsePacket(response);
		}catch(JSONException e){
			NLog.w(e.toString());
		}
	}
	
	/**
	 * The try sits inside the loop, so a getSeq failure skips only that listener's call and the
	 * others are still notified.
	 */
	private void processNotifyMemberRequest(String command, Packet request)
	{
		NLog.v("processNotifyMemberRequest");
		for(ChatServerListener lis : _listenerList)
		{
			try {
				lis.notifyMemberChanged(command.substring(command.indexOf('?')+1),
						_packetParser.getSeq(request));
			} catch (JSONException e) {
				NLog.w(e.toString());
			}
		}
	}
	
	private void processNotifyMessageRequest(String command, Packet request)
	{
		NLog.v("processNotifyMessageRequest, command = " + command);
		for(ChatServerListener lis : _listenerList)
		{
			lis.notifyMessageListChanged(command.startsWith(NOTIFY_GROUP_MESSAGE_LIST),
					command.substring(command.indexOf('?')+1), 
					_packetParser.getMessageInfo(request.getBodyObject()));
		}	
	}
	
	/**
	 * Unlike the member handler, the try wraps the whole loop, so one getSeq failure stops
	 * dispatch to the remaining listeners.
	 */
	private void processNotifyChatRoomRequest(String command, Packet request)
	{
		NLog.v("processNotifySingleChatRequest");
		try 
		{
			for(ChatServerListener lis : _listenerList)
			{
				lis.notifyChatRoomListChanged(command.startsWith(NOTIFY_GROUP_CHAT_ROOM_LIST), 
									_packetParser.getSeq(request));
			}
		} 
		catch (JSONException e)
		{
			NLog.w(e.toString());
		}	
	}
	
	/**
	 * Returns true only when cmd starts with none of the seven notify prefixes; onReceiveRequest
	 * ignores such requests.
	 */
	boolean isNotNotifyCommand(String cmd)
	{
		NLog.v("isNotNotifyCommand, cmd = " + cmd);
		return !cmd.startsWith(NOTIFY_GROUP_CHAT_ROOM_LIST)
				&& !cmd.startsWith(NOTIFY_GROUP_MESSAGE_LIST)
				&& !cmd.startsWith(NOTIFY_MEMBER)
				&& !cmd.startsWith(NOTIFY_SINGLE_READ)
				&& !cmd.startsWith(NOTIFY_GROUP_READ)
				&& !cmd.startsWith(NOTIFY_SINGLE_CHAT_ROOM_LIST)
				&& !cmd.startsWith(NOTIFY_SINGLE_MESSAGE_LIST)
				;
	}
	
	@Override
	public void onReceiveResponse(Packet response)
	{
		NLog.v("onReceiveResponse, response header = " + response.getHeaderJSONArray().toString());
		Packet request = getMatchedPacket(response.getHeaderJSONArray());
		if(request == null)
		{
			NLog.d("This response is NOT Mine.");
			return ;
		}
		// If reading the chunk marker throws, the chunk is treated as non-final and the existing
		// timer is left running.
		boolean isLastChunk = false;
		try {
			isLastChunk = isLastChunk(response);
			if(isLastChunk)
			{
				cancelTimeoutTimer(request);
			}
			else
			{
				// A non-final chunk cancels and re-arms the timer, so each chunk gives the request
				// another TIMEOUT window.
				cancelTimeoutTimer(request);
				setTimeoutTimer(request);				
			}
		} catch (JSONException e) {
			NLog.w(e.toString());
		}		
		processOnReceiveResponse(request, response, isLastChunk);
	}

	private void cancelTimeoutTimer(Packet request)
	{
		if(request.getTimerTask() != null)
		{
			request.getTimerTask().cancel();			
		}
	}

	// for chunked response 
	private boolean isLastChunk(Packet response) throws JSONException
	{
		return response.getHeaderJSONArray().length() < 4 
				|| response.getHeaderJSONArray().getInt(3) < 0;
	}
	
	/**
	 * Also called by the timer task with a null response and isLastChunk true, so every handler
	 * must accept a null response and keep its timeout defaults.
	 */
	private void processOnReceiveResponse(Packet request, Packet response, boolean isLastChunk)
	{
		NLog.v("processOnReceiveResponse");
		String cmd = getCommand(request.getHeaderJSONArray());
		
		if(cmd.equals(SEND_SINGLE_MESSAGE) || cmd.equals(SEND_GROUP_MESSAGE))
		{
			processSendMessageResponse(request, response, cmd);
		}
		else if(cmd.equals(UPDATE_SINGLE_MESSAGE_LIST) || cmd.equals(UPDATE_GROUP_MESSAGE_LIST))
		{
			processUpdateMessageListResponse(request, response, cmd, isLastChunk);
		}
		else if(cmd.equals(UPDATE_SINGLE_CHAT_ROOM_LIST) || cmd.equals(UPDATE_GROUP_CHAT_ROOM_LIST))
		{
			processUpdateChatListResponse(request, response, cmd);
		}
		else if(cmd.equals(ADD_MEMBER))
		{
			processAddMemberResponse(request, response);
		}
		else if(cmd.equals(ADD_SINGLE_CHAT_ROOM) || cmd.equals(ADD_GROUP_CHAT_ROOM)
				|| cmd.equals(EXIT_SINGLE_CHAT_ROOM) || cmd.equals(EXIT_GROUP_CHAT_ROOM))
		{
			processChatRoomResponse(request, response, cmd);
		}
		else if(cmd.equals(UPDATE_GROUP_MEMBER))
		{
			processUpdateMember(request, response);
		}
		else if(cmd.equals(SET_SINGLE_CHAT_ROOM) || cmd.equals(SET_GROUP_CHAT_ROOM))
		{
			processEditChatNameResponse(request, response, cmd);
		}
		else if(cmd.equals(SEND_SINGLE_READ) || cmd.equals(SEND_GROUP_READ))
		{
			processSendReadResponse(request, response, cmd);
		}
		else if(cmd.equals(UPDATE_SINGLE_READ) || cmd.equals(UPDATE_GROUP_READ))
		{
			processUpdateReadListResponse(request, response, cmd, isLastChunk);
		}
		else
		{
			NLog.v("processOnReceiveResponse, no action here, command = " + cmd);
		}
		
		// The request leaves the pending list only on the final chunk, so later chunks with the
		// same tId still find it in getMatchedPacket.
		if(isLastChunk)
		{
			_sentRequestList.remove(request);
		}
	}
	
	/**
	 * The reported seq is the seq of the last entry in the parsed list, and stays null when the
	 * list is empty.
	 */
	private void processUpdateReadListResponse(Packet request, Packet response, String command, boolean isLastChunk)
	{
		NLog.v("command = " + command);
		
		long tId = FAILURE;
		String roomId = null;
		List<ReadInfo> infoList = null;
		String seq = null;		
		int responseCode = CODE_TIMEOUT;
		String reason = REASON_TIMEOUT;
		
		try
		{
			tId = _packetParser.getTId(request);
			roomId = _packetParser.getRoomId(request);
			if(response != null)
			{
				infoList = _packetParser.getReadInfoList(response.getBodyArray());
				if(infoList.size() > 0)
				{
					seq = infoList.get(infoList.size()-1).seq;
				}
				
				responseCode = _packetParser.getResponseCode(response);
				reason = _packetParser.getReason(response);
			}
			notifyOnUpdateReadList(tId, command.equals(UPDATE_GROUP_READ), roomId, 
					seq, infoList, isLastChunk, responseCode, reason);
		}
		catch(JSONException e)
		{
			NLog.w(e.toString());
			// On a parse failure the final flag is reported as false, together with the
			// parse-failure code.
			notifyOnUpdateReadList(tId, command.equals(UPDATE_GROUP_READ), roomId, 
					seq, infoList, false, CODE_JSON_PARSE_FAIL, REASON_JSON_PARSE_FAIL);
		}
	}
	
	private void notifyOnUpdateReadList(long tId, boolean isGroup, String roomId, 
			String seq, List<ReadInfo> infoList, boolean isFinalRead, int responseCode, String reason)
	{
		for(ChatServerListener lis : _listenerList)
		{
			lis.onUpdateReadList(tId, isGroup, roomId, seq, infoList, isFinalRead, responseCode, reason);
		}
	}
	
	/**
	 * Reports the server's seq and key for a read report; on timeout the code and reason keep
	 * their timeout defaults.
	 */
	private void processSendReadResponse(Packet request, Packet response, String command)
	{
		NLog.v("command = " + command + ", response = " + response);
		
		long tId = FAILURE;
		String roomId = null;		
		String msgId = null;
		String seq = null;
		
		try 
		{				
			tId = _packetParser.getTId(request);
			roomId = _packetParser.getRoomId(request);
			msgId = _packetParser.getKey(response);
			
			int responseCode = CODE_TIMEOUT;
			String reason = REASON_TIMEOUT;
			if(response != null)
			{
				responseCode = _packetParser.getResponseCode(response);
				reason = _packetParser.getReason(response);
				seq = _packetParser.getSeq(response);
			}
			notifyOnSendRead(tId, command.equals(SEND_GROUP_READ), roomId, seq, msgId, responseCode, reason);
		} 
		catch (JSONException e)
		{
			NLog.w(e.toString());
			notifyOnSendRead(tId, command.equals(SEND_GROUP_READ), roomId, seq, msgId, 
					CODE_JSON_PARSE_FAIL, REASON_JSON_PARSE_FAIL);
		}
	}
	
	private void notifyOnSendRead(long tId, boolean isGroup, String roomId, String seq, String msgId, 
			int responseCode, String reason)
	{
		for(ChatServerListener lis : _listenerList)
		{
			lis.onSendRead(tId, isGroup, roomId, seq, msgId, responseCode, reason);
		}
	}
	
	private void processEditChatNameResponse(Packet request, Packet response, String command)
	{
		NLog.v("command = " + command + ", response = " + response);
	
		long tId = FAILURE;
		String roomId = null;	
		String roomName = null;
		String seq = null;
				
		int responseCode = CODE_TIMEOUT;
		String reason = REASON_TIMEOUT;
		try {
			tId = _packetParser.getTId(request);
			roomId = _packetParser.getRoomId(request);
			// The room name comes from the request body this object sent, not from the response.
			roomName = request.getBodyObject().getString("roomName");
			
			if(response != null)
			{
				responseCode = _packetParser.getResponseCode(response);
				reason = _packetParser.getReason(response);
				seq = _packetParser.getSeq(response);
			}
			notifyOnEditChatRoomName(tId, roomId, seq, roomName, responseCode, reason, command);
		} catch (JSONException e) {
			NLog.w(e.toString());
			notifyOnEditChatRoomName(tId, roomId, seq, roomName, CODE_JSON_PARSE_FAIL, REASON_JSON_PARSE_FAIL, command);
		}
	}
	
	private void notifyOnEditChatRoomName(long tId, String roomId, String ChatRoomSeq, String roomName, 
			int responseCode, String reason, String command)
	{
		for(ChatServerListener lis : _listenerList)
		{
			lis.onEditChatRoomName(tId, command.equals(SET_GROUP_CHAT_ROOM), roomId, ChatRoomSeq, roomName, responseCode, reason);
		}
	}
	
	/**
	 * No response code reaches listeners here; on a parse failure or timeout they still get
	 * called, with whichever of tId, roomId, seq and member list were read, or null for those that
	 * were not.
	 */
	private void processUpdateMember(Packet request, Packet response)
	{
		long tId = FAILURE;
		String roomId = null;
		String groupMemberSeq = null;
		List<MemberInfo> memberInfoList = null;
		try {
			tId = _packetParser.getTId(request);
			roomId = _packetParser.getRoomId(request);
			if(response != null)
			{
				memberInfoList = _packetParser.getUpdateMemberInfoList(response.getBodyArray());
				groupMemberSeq = _packetParser.getUpdateGroupMemberSeq(response.getBodyArray());
			}
		} catch (JSONException e) {
			NLog.w(e.toString());
		}
		
		for(ChatServerListener lis : _listenerList)
		{
			lis.onUpdateMember(tId, roomId, groupMemberSeq, memberInfoList);
		}
	}
	
	private void processChatRoomResponse(Packet request, Packet response, String command)
	{
		NLog.v("command = " + command + ", response = " + response);

		long tId = FAILURE;
		String roomId = null;
		String seq = null;		
		int responseCode = CODE_TIMEOUT;
		String reason = REASON_TIMEOUT;
		
		try {
			tId = _packetParser.getTId(request);
			roomId = _packetParser.getRoomId(request);
			if(response != null)
			{
				responseCode = _packetParser.getResponseCode(response);
				reason = _packetParser.getReason(response);
				seq = _packetParser.getSeq(response);
			}
			notifyOnChatRoom(tId, roomId, seq, responseCode, reason, command);
			
		} catch (JSONException e) {
			NLog.w(e.toString());
			notifyOnChatRoom(tId, roomId, seq, CODE_JSON_PARSE_FAIL, REASON_JSON_PARSE_FAIL, command);
		}
	}
	
	/**
	 * Chooses the add or exit callback from the request command; isGroup is true only for the
	 * group variant of each.
	 */
	private void notifyOnChatRoom(long tId, String roomId, String seq, int responseCode, String reason, String command)
	{
		if(command.equals(ADD_SINGLE_CHAT_ROOM) || command.equals(ADD_GROUP_CHAT_ROOM))
		{
			for(ChatServerListener lis : _listenerList)
			{
				lis.onAddChatRoom(tId, command.equals(ADD_GROUP_CHAT_ROOM), roomId, seq, responseCode, reason);
			}
		}
		else if(command.equals(EXIT_SINGLE_CHAT_ROOM) || command.equals(EXIT_GROUP_CHAT_ROOM))
		{
			for(ChatServerListener lis : _listenerList)
			{
				lis.onExitChatRoom(tId, command.equals(EXIT_GROUP_CHAT_ROOM), roomId, seq, responseCode, reason);
			}
		}			
	}
	
	/**
	 * The member list is parsed from the request body that was sent, while seq and send time come
	 * from the response when there is one.
	 */
	private void processAddMemberResponse(Packet request, Packet response)
	{
		NLog.v("processAddMemberResponse, request = " + request);
		
		long tId = FAILURE;
		String roomId = null;
		String listSeq = null;		
		List<MemberInfo> memberInfoList = null;
		String messageId = null;
		String sendTime = null;
		int responseCode = CODE_TIMEOUT;
		String reason = REASON_TIMEOUT;
		
		try 
		{
			tId = _packetParser.getTId(request);
			roomId = _packetParser.getRoomId(request);
			messageId = _packetParser.getMessageId(request);
			memberInfoList = _packetParser.getAddMemberInfoList(request.getBodyObject());
			if(response != null)
			{
				responseCode = _packetParser.getResponseCode(response);
				reason = _packetParser.getReason(response);
				listSeq = _packetParser.getSeq(response);
				sendTime = _packetParser.getDateTime(response);
			}
			notifyOnAddMember(tId, roomId, listSeq, memberInfoList, messageId, sendTime, responseCode, reason);
		} 
		catch (JSONException e) 
		{
			NLog.w(e.toString());
			notifyOnAddMember(tId, roomId, listSeq, memberInfoList, messageId, sendTime, CODE_JSON_PARSE_FAIL, REASON_JSON_PARSE_FAIL);
		}
	}
	
	private void notifyOnAddMember(long tId, String roomId, String listSeq, List<MemberInfo> memberInfoList, String messageId, String sendTime,
			int responseCode, String reason)
	{
		for(ChatServerListener lis : _listenerList)
		{
			lis.onAddMember(tId, roomId, listSeq, memberInfoList, messageId, sendTime, responseCode, reason);
		}
	}
	
	/**
	 * The message id comes from the request header, so listeners can tie the server's seq and date
	 * back to the message they sent.
	 */
	private void processSendMessageResponse(Packet request, Packet response, String command)
	{
		NLog.v("processSendSingleMessageResponse, request = " + request);
		
		long tId = FAILURE;
		String roomId = null;		
		String msgId = null;
		String sendDate = null;
		String seq = null;
		
				
		try 
		{			
			tId = _packetParser.getTId(request);
			roomId = _packetParser.getRoomId(request);	
			msgId = _packetParser.getMessageId(request);
			int responseCode = CODE_TIMEOUT;
			String reason = REASON_TIMEOUT;
			if(response != null)
			{
				responseCode = _packetParser.getResponseCode(response);
				reason = _packetParser.getReason(response);
				seq = _packetParser.getSeq(response);
				sendDate = _packetParser.getDateTime(response);
			}
			notifyOnSendMessage(tId, roomId, seq, msgId, sendDate, responseCode, reason, command);
		} 
		catch (JSONException e) 
		{
			NLog.w(e.toString());
			notifyOnSendMessage(tId, roomId, seq, msgId, sendDate, CODE_JSON_PARSE_FAIL, REASON_JSON_PARSE_FAIL, command);
		}
	}
	
	private void notifyOnSendMessage(long tId, String roomId, String seq, String msgId, String sendDate, int responseCode, String reason, String command)
	{
		for(ChatServerListener lis : _listenerList)
		{
			lis.onSendMessage(tId, command.equals(SEND_GROUP_MESSAGE), roomId, seq, msgId, sendDate, responseCode, reason);
		}
	}
	
	/**
	 * The reported seq is the listSeq of the last room in the parsed list, or null when the list
	 * is empty.
	 */
	private void processUpdateChatListResponse(Packet request, Packet response, String command)
	{
		NLog.v("command = " + command);

		long tId = FAILURE;
		String seq = null;
		List<ChatRoomInfo> chatRoomInfoList = null;
		
		int responseCode = CODE_TIMEOUT;
		String reason = REASON_TIMEOUT;
		
		try {
			tId = _packetParser.getTId(request);
			if(response != null)
			{
				chatRoomInfoList = _packetParser.getChatRoomInfoList(response.getBodyArray(), command);
				if(chatRoomInfoList.size() > 0)
				{
					seq = chatRoomInfoList.get(chatRoomInfoList.size() -1).listSeq;
				}
				
				responseCode = _packetParser.getResponseCode(response);
				reason = _packetParser.getReason(response);
			}
			notifyOnUpdateChatRoomList(tId, seq, chatRoomInfoList, responseCode, reason, command);
		} catch (JSONException e) {
			NLog.w(e.toString());
			notifyOnUpdateChatRoomList(tId, seq, chatRoomInfoList, CODE_JSON_PARSE_FAIL, REASON_JSON_PARSE_FAIL, command);
		}
	}
	
	private void notifyOnUpdateChatRoomList(long tId, String seq, List<ChatRoomInfo> chatRoomInfoList, int responseCode, String reason, String command)
	{
		for(ChatServerListener lis : _listenerList)
		{
			lis.onUpdateChatRoomList(tId, command.equals(UPDATE_GROUP_CHAT_ROOM_LIST), seq, chatRoomInfoList, responseCode, reason);
		}
	}
	
	/**
	 * The reported seq is the seq of the last message in the parsed list; isLastChunk passes
	 * through so listeners know whether more chunks follow.
	 */
	private void processUpdateMessageListResponse(Packet request, Packet response, String command, boolean isLastChunk)
	{
		NLog.v("command = " + command);
		
		long tId = FAILURE;
		String roomId = null;
		List<ChatMessageInfo> msgInfoList = null;
		String seq = null;		
		int responseCode = CODE_TIMEOUT;
		String reason = REASON_TIMEOUT;
		try {
			tId = _packetParser.getTId(request);
			roomId = _packetParser.getRoomId(request);
			if(response != null)
			{
				msgInfoList = _packetParser.getMessageInfoList(response.getBodyArray());
				if(msgInfoList.size() > 0)
				{
					seq = msgInfoList.get(msgInfoList.size()-1).seq;
				}
				
				responseCode = _packetParser.getResponseCode(response);
				reason = _packetParser.getReason(response);
			}
			notifyUpdateMessageList(tId, roomId, seq, msgInfoList, isLastChunk, responseCode, reason, command);
		} catch (JSONException e) {	
			NLog.w(e.toString());
			notifyUpdateMessageList(tId, roomId, seq, msgInfoList, false, CODE_JSON_PARSE_FAIL, REASON_JSON_PARSE_FAIL, command);
		}
	}
	
	private void notifyUpdateMessageList(long tId, String roomId, String seq, List<ChatMessageInfo> msgInfoList, boolean isFinalMessage,int responseCode, String reason, String command)
	{
		for(ChatServerListener lis : _listenerList)
		{
			lis.onUpdateMessageList(tId, command.equals(UPDATE_GROUP_MESSAGE_LIST), roomId, seq, msgInfoList, isFinalMessage, responseCode, reason);
		}
	}
	
	/**
	 * Returns the header's second element, or null if it cannot be read.
	 */
	private String getCommand(JSONArray request)
	{
		String ret = null;
		try {
			ret = request.getString(1);
		} catch (JSONException e) {
			NLog.w(e.toString());
		}
		return ret;
	}
	
	/**
	 * Linear scan comparing element 0 of each pending header with the response's, read as int; the
	 * first match wins. Synchronized together with sendRequestPacket.
	 */
	private synchronized Packet getMatchedPacket(JSONArray header)
	{
		for(Packet pac : _sentRequestList)
		{
			int tId1 = -1;
			int tId2 = -1;
			
			try {
				tId1 = pac.getHeaderJSONArray().getInt(0);
				tId2 = header.getInt(0);
			} catch (JSONException e) {
				NLog.w(e.toString());
				continue ;
			}
			
			if(tId1 == tId2)
			{
				return pac;
			}
		}
		return null;
	}
	
	/**
	 * Synchronized, so the duplicate check, the send and the add to the pending list happen as one
	 * step with respect to other sends and matches.
	 */
	private synchronized long sendRequestPacket(long tId, final Packet packet, final boolean isDuplication)
	{		
		if(isDuplication && isDuplication(packet))
		{			
			tId = DUPLICATION;
		}
		else
		{
			if(!_connection.send(packet))
			{
				NLog.d("sendPacket, send packet fail");
				tId = FAILURE;
			} 
			else 
			{
				// The packet is recorded before the timer is armed, so a timeout always finds it
				// in the pending list to remove.
				_sentRequestList.add(packet);
				NLog.v(API_TAG + "sendPacket, request = " + packet);
				setTimeoutTimer(packet);
			}
		}	
		return tId;
	}	

	/**
	 * The task sends the request through the normal handler path with a null response, which
	 * removes it from the pending list and reports CODE_TIMEOUT, and then tells listeners the tId
	 * timed out. Storing the task on the packet lets cancelTimeoutTimer stop it.
	 */
	private void setTimeoutTimer(final Packet packet)
	{
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				processOnReceiveResponse(packet, null, true);
				notifyOnTimeoutOccurred(packet);
			}		
		};
		_timeoutTimer.schedule(task, TIMEOUT);
		packet.setTimerTask(task);
	}
	
	/**
	 * Each listener's call has its own try, so a tId parse failure for one does not skip the rest.
	 */
	private void notifyOnTimeoutOccurred(final Packet request)
	{
		NLog.e("notifyOnTimeoutOccurred " +  request + ", listenerList: "+_listenerList );
		for(ChatServerListener lis : _listenerList)
		{
			try {
				lis.onTimeoutOccurred(_packetParser.getTId(request)); 
			} catch (JSONException e) {
				NLog.d(e.toString());
			}
		}
	}
	
	/**
	 * A failed acknowledgement is only logged; it is not retried and not reported to listeners.
	 */
	private void sendResponsePacket(Packet packet)
	{
		NLog.v(API_TAG + "sendResponsePacket, response = " + packet);
		if(!_connection.send(packet))
		{
			NLog.d("sendResponsePacket, send packet fail");
		}
	}

	/**
	 * Wire form is the header text, a tab, then the body text; a null body gives the header alone.
	 */
	private Packet makeRequestPacket(JSONArray header, JSONObject body)
	{
		Packet packet;
		if(body != null)
		{
			String packetString = header.toString() + "\t" + body.toString();
			packet = new Packet(packetString);
		}
		else
		{
			packet = new Packet(header.toString());
		}
		return packet;
	}	
	
	private Packet makeRequestPacketUsingArrayBody(JSONArray header, JSONArray body)
	{
		Packet packet;
		if(body != null)
		{
			String packetString = header.toString() + "\t" + body.toString();
			packet = new Packet(packetString);
		}
		else
		{
			packet = new Packet(header.toString());
		}
		return packet;
	}	
	
	/**
	 * Compares header text from the first comma onward, dropping the tId:
	 * [12,"xscan.usr.scr",["",0,false,false]] and [13,"xscan.usr.scr",["",0,false,false]] match,
	 * so the second is a duplicate. Bodies are not compared.
	 */
	private boolean isDuplication(final Packet packet)
	{
		for(Packet sentPac : _sentRequestList)
		{
			String sentHdr = _packetParser.getHeader(sentPac.getPacketString());
			String reqHdr = _packetParser.getHeader(packet.getPacketString());
			
			sentHdr = sentHdr.substring(sentHdr.indexOf(','));
			reqHdr = reqHdr.substring(reqHdr.indexOf(','));
			
			if(sentHdr.equals(reqHdr))
			{
				NLog.i("Request is duplication sentHdr: " + sentHdr + ", reqHdr: " + reqHdr);
				return true;
			}
		}
		return false;
	}	
}
