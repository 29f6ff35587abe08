/*
 * Two static fields shared by every caller and a constructor that ignores its context; nothing
 * here opens a connection.
 */
package com.britedor.nxerfmc.network;

import android.content.Context;

/**
 * Push-gateway (WAS) account client. FMCApplication creates it only in push mode, which its
 * constructor switches off, and the gateway's address and format are not in the source; so it
 * holds only what its callers use: the previous credentials SettingActivity stores before a
 * re-authentication.
 */
public class FMCHttpClient {
	public static String mPrevID;
	public static String mPrevPW;

	public FMCHttpClient(Context context) {
	}
}
