/*
 * Receives each incoming Packet from Connection, split into responses and requests.
 */
package com.britedor.roundee.chat.core;

interface ConnectionListener {
	public void onReceiveResponse(Packet responsePacket);
	public void onReceiveRequest(Packet requestPacket);
}
