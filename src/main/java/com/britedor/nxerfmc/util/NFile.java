/*
 * Handles small file tasks: it creates a directory tree from a path, and it writes or reads a
 * Bitmap as PNG in the app's private internal storage by file name. saveBitmap and getBitmap use
 * the same names through Context. Failures come back as false or null instead of exceptions.
 */
package com.britedor.nxerfmc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class NFile {

	public static boolean makeDirectory(String path) {
		boolean result = false;
		
		if (path == null) {
			result = false;
		} else {
			File file = new File(path);
			// A path that already exists counts as success, and mkdirs is not called.
			if (file.exists()) {
				result = true;
			} else {
				if (file.mkdirs()) {
					result = true;
				} else {
					result = false;
				}
			}
		}
		return result;
	}
	
	public static boolean saveBitmap(Bitmap bitmap, Context context, String fileName) {
		boolean result = false;
		
		if(bitmap != null && fileName != null) {
			try
		    {
		        // MODE_PRIVATE replaces any earlier file with the same name.
		        FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		        result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		        out.close();
		    
		    } catch (Exception e) {
		    	NLog.e(e);
		    	result = false;
		    }
		} else {
			NLog.d("saveJpeg : bitmap = "+bitmap+", fileName = "+fileName);
		}
		return result;
	}
	
	public static Bitmap getBitmap(Context context, String fileName) {
		Bitmap mLogoBitmap = null;
		try {
			// If the file is missing or its content can't be decoded, the result stays null.
			FileInputStream fis = context.openFileInput(fileName);
			mLogoBitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (Exception e) { e.printStackTrace(); }	
		return mLogoBitmap;
	}
	
}
