/*
 * Decodes a slice of a byte array by passing straight through to android.util.Base64. Callers
 * choose the offset, length and flags.
 */
package com.britedor.roundee.chat.core;

import android.util.Base64;

/**
 * Decodes the server's 8-character "!tsu" timestamp field into 6 bytes, the big-endian
 * milliseconds since the epoch that PacketParser reads. The code does not reveal the server's
 * alphabet, so this uses the standard Base64 one (A-Z a-z 0-9 + /); the local chat server encodes
 * with the same.
 */
class TransformedBase64 {

	/**
	 * Decodes only input[offset, offset + len). Base64.decode throws IllegalArgumentException on
	 * bad padding rather than returning null.
	 */
	static byte[] decode(byte[] input, int offset, int len, int flags) {
		return Base64.decode(input, offset, len, flags);
	}
}
