/*
 * Wraps one raw packet string and parses its header and body through PacketParser on first use,
 * caching each parsed form. It also carries an optional TimerTask set by callers.
 */
package com.britedor.roundee.chat.core;

import com.britedor.nxerfmc.util.NLog;

import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Packet {
		
	private JSONArray headerArray;
	private JSONArray bodyArray;
	private JSONObject bodyObject;

	private TimerTask timerTask; 
	private String packet;
	
	Packet(){}
	
	Packet(String packet){
		this.packet = packet;
	}
	
	Packet(String packet, JSONArray headerArray){
		this.packet = packet;
		this.headerArray = headerArray;
	}

	/**
	 * On a parse failure it logs a warning and returns null. The field stays null, so the next
	 * call tries parsing again.
	 */
	JSONArray getHeaderJSONArray(){
		if(headerArray == null){
			try{
				headerArray = new JSONArray(PacketParser.getSingleton().getHeader(packet));
			}catch(JSONException e){
				NLog.w(e.toString());
			}
		}
		return headerArray;
	}
	
	JSONArray getBodyArray(){
		if(bodyArray == null){
			try{
				bodyArray = new JSONArray(PacketParser.getSingleton().getBody(packet));
			}catch(JSONException e){
				NLog.w(e.toString());
			}
		}
		return bodyArray;
	}
	
	/**
	 * The body is cached separately as an array and as an object. The getter whose type does not
	 * match the body's JSON returns null, because org.json throws and the exception is caught.
	 */
	JSONObject getBodyObject(){
		if(bodyObject == null){
			try{
				bodyObject = new JSONObject(PacketParser.getSingleton().getBody(packet));
			}catch(JSONException e){
				NLog.w(e.toString());
			}
		}
		return bodyObject;
	}
	
	String getPacketString(){
		return packet;
	}
	
	@Override
	public String toString(){
		return packet;
	}

	public void setTimerTask(TimerTask task){
		this.timerTask = task;
	}
	
	public TimerTask getTimerTask(){
		return timerTask;
	}
}
