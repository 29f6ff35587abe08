/*
 * Static IPv4 formatting with no state.
 */
package com.britedor.nme;

/**
 * Address helpers for the media engine.
 */
public class Utility {
	/**
	 * An IPv4 address packed with its first octet in the low byte, as the VoIP engine reports
	 * it: 0x0100007F gives "127.0.0.1".
	 */
	public static String intIpToStringIp(int ip) {
		// Each shifted value is masked with 0xFF, so a negative int still gives octets 0 to 255:
		// 0xFE01A8C0 gives 192.168.1.254.
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}
}
