/*
 * Turns an absolute file path into a file Uri, or reads the data Uri carried by an Intent; either
 * way a null input gives a null Uri.
 */
package com.britedor.roundee.net;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class CUri {

	public static Uri uri(String sAbsolutePath) {
		Uri uri = null;
		if (sAbsolutePath != null) {
			File file = new File(sAbsolutePath);
			uri = Uri.fromFile(file);
		}
		return uri;
	}

	public static Uri uri(Intent intent) {
		Uri uri = null;
		if (intent != null) {
			uri = intent.getData();
		}
		return uri;
	}
}
