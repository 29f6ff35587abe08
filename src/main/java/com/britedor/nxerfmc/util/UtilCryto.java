/*
 * setupDefaultkey must run before encrypt or decrypt, because both read the static key it sets.
 * encrypt pads the UTF-8 bytes, ciphers them block by block in process, then Base64-encodes the
 * result. decrypt runs the same steps in reverse order and strips the padding last. For example, a
 * 20-byte text is padded to 32 bytes, becomes two cipher blocks, and comes out as a 44-character
 * string.
 */
package com.britedor.nxerfmc.util;

import android.content.res.Resources;
import android.util.Base64;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.util.seed.CryptoPaddingSvcImpl;

import java.io.DataInputStream;
import java.io.InputStream;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * Keeps the IMS config file and the config table's identity values encrypted at rest: SEED-128 in
 * CBC mode over UTF-8 text zero-padded to the block (util.seed), then Base64 with no line breaks,
 * so the result is one line. setupDefaultkey loads the 16-byte key from res/raw/seed_key.
 */
public class UtilCryto {
	/**
	 * This is the SEED block size and key length in bytes, and it also serves as the padding unit
	 * and the IV length.
	 */
	private static final int BLOCK_SIZE = 16;
	private static byte[] sKey;

	/**
	 * readFully throws EOFException if the resource holds fewer than 16 bytes. sKey is assigned
	 * only after a full read, so a failed call leaves the previous key in place.
	 */
	public static void setupDefaultkey(Resources res) throws Exception {
		byte[] key = new byte[BLOCK_SIZE];
		InputStream in = res.openRawResource(R.raw.seed_key);
		try {
			new DataInputStream(in).readFully(key);
		} finally {
			in.close();
		}
		sKey = key;
	}

	public static String encrypt(String plain) throws Exception {
		byte[] data = new CryptoPaddingSvcImpl().addPadding(plain.getBytes("UTF-8"), BLOCK_SIZE);
		return Base64.encodeToString(process(true, data), Base64.NO_WRAP);
	}

	public static String decrypt(String enc) throws Exception {
		byte[] data = process(false, Base64.decode(enc, Base64.NO_WRAP));
		return new String(new CryptoPaddingSvcImpl().removePadding(data, BLOCK_SIZE), "UTF-8");
	}

	/**
	 * A new cipher is built on every call, so each message chains from the same IV and no state
	 * carries over between messages. The loop steps 16 bytes at a time, and processBlock throws if
	 * the last block is short. Padding rules this out for encrypt, but a Base64 input that decodes
	 * to a length not divisible by 16 makes decrypt fail.
	 */
	private static byte[] process(boolean encrypt, byte[] in) {
		BlockCipher cipher = CBCBlockCipher.newInstance(new SEEDEngine());
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(sKey), new byte[BLOCK_SIZE]));
		byte[] out = new byte[in.length];
		for (int i = 0; i < in.length; i += BLOCK_SIZE) {
			cipher.processBlock(in, i, out, i);
		}
		return out;
	}
}
