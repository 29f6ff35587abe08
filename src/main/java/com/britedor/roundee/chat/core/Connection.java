/*
 * Bridges the shared WebSocketManager singleton to chat listeners. PacketParser parses each
 * incoming string's header and classifies it as a request or a response. The message is then
 * wrapped in a Packet that keeps the parsed header and is handed to each registered
 * ConnectionListener in the order they were added. Outgoing packets are sent as their raw string.
 */
package com.britedor.roundee.chat.core;

import com.britedor.nxerfmc.util.NLog;
import com.britedor.roundee.network.websocket.WebSocketManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class Connection implements WebSocketManager.WebSocketManagerListener {
	WebSocketManager _socket = WebSocketManager.getSingleton();
	List<ConnectionListener> _listenerList = new ArrayList<ConnectionListener>();	

	/**
	 * Registers with the socket on construction, so each new Connection adds another listener to
	 * the shared singleton.
	 */
	public Connection() {
		_socket.addListener(this);
	}
	
	@Override
	public void onConnected() {
	}

	@Override
	public void onReceiveString(String message) {
		try{
		
			// If the header is not valid JSON, the error is logged and the message is dropped
			// without calling any listener.
			JSONArray jsonArray = new JSONArray(PacketParser.getSingleton().getHeader(message));
			
			if(PacketParser.getSingleton().isRequest(jsonArray)){
				notifyReceiveRequest(new Packet(message, jsonArray));
			}else{
				notifyReceiveResponse(new Packet(message, jsonArray));
			}

		}catch(JSONException e){
			NLog.e("JSONArray(PacketParser.getHeader(message)) throws exception "+e.getMessage());
		}
	}

	private void notifyReceiveResponse(Packet response) {
		Iterator<ConnectionListener> itr = _listenerList.iterator();
		while(itr.hasNext()){
			ConnectionListener lis = itr.next();
			lis.onReceiveResponse(response);
		}
	}
	
	private void notifyReceiveRequest(Packet request) {
		Iterator<ConnectionListener> itr = _listenerList.iterator();
		while(itr.hasNext()){
			ConnectionListener lis = itr.next();
			lis.onReceiveRequest(request);
		}
	}

	@Override
	public void onConnectError(Exception ex) {
	}

	@Override
	public void onDisconnected(String reason, Exception ex) {
	}
	
	/**
	 * Returns whatever WebSocketManager.send returns for the raw string.
	 */
	public boolean send(Packet packet){
		return _socket.send(packet.getPacketString());
	}
	
	public void addListener(ConnectionListener lis){
		_listenerList.add(lis);
	}
}
