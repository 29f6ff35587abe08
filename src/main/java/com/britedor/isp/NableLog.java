/*
 * Wraps android.util.Log with a global on/off switch and an optional caller-location suffix, and
 * can copy the device log into files on external storage. Every level method checks _useLog, then
 * appends makePrefix() text when _usePrefix is set. logcatToFile starts a thread that clears the
 * log buffer, runs logcat and writes its lines to timestamped files, switching to a new file after
 * roughly a megabyte of text.
 */
package com.britedor.isp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NableLog
{
    /**
     * Tag for the overloads without a tag argument; setLogTag changes it for all later calls.
     */
    public static String TAG = "NsISP";

    private static boolean _useLog = true;
    private static boolean _usePrefix = true;

    /**
     * Frame 0 is this method and frame 1 the wrapper that called it, so frames 2 and 3 are the
     * wrapper's caller and that caller's caller; it must be called directly from a wrapper for
     * these to be right.
     */
    private static String makePrefix()
    {
        Throwable throwable = new Throwable();    
        String prefix 
			= String.format
				(
					"    \t[%s:%d %s(), %s:%d %s()] ",
					throwable.getStackTrace()[2].getClassName(),
					throwable.getStackTrace()[2].getLineNumber(),
					throwable.getStackTrace()[2].getMethodName(),
					throwable.getStackTrace()[3].getClassName(),
					throwable.getStackTrace()[3].getLineNumber(),
					throwable.getStackTrace()[3].getMethodName()
				);
        return prefix;
    }
	
    public static void setLogTag(String tag)
    {
        TAG = tag;
    }
	
    /**
     * The change is logged with Log.d directly, so it shows even when turning logging off.
     */
    public static void setUseLog(boolean b)
    {
        Log.d(TAG, "setUseLog: " + b);
        _useLog = b;
    }
    
    public static void setUsePrefix(boolean b)
    {
        Log.d(TAG, "setUsePrefix: " + b);
        _usePrefix = b;
    }

    /**
     * The location text goes after the message, e.g. "start    \t[a.B:12 foo(), a.C:40 bar()] ".
     */
    public static void i(String log)
    {
        if (_useLog)
            Log.i(TAG, (_usePrefix ? (log + makePrefix()) : log));
    }
    
    public static void d(String tag, String log)
    {
        if (_useLog)
            Log.d(tag, (_usePrefix ? (log + makePrefix()) : log));
    }

    public static void d(String log)
    {
        if (_useLog)
            Log.d(TAG, (_usePrefix ? (log + makePrefix()) : log));
    }

    public static void w(String log)
    {
        if (_useLog)
            Log.w(TAG, (_usePrefix ? (log + makePrefix()) : log));
    }

    public static void w(String tag, String log)
    {
        if (_useLog)
            Log.w(tag, (_usePrefix ? (log + makePrefix()) : log));
    }

    public static void e(String log)
    {
        if (_useLog)
            Log.e(TAG, (_usePrefix ? (log + makePrefix()) : log));
    }
    
    public static void e(String tag, String log)
    {
        if (_useLog)
            Log.e(tag, (_usePrefix ? (log + makePrefix()) : log));
    }

    public static void v(String tag, String log)
    {
        if (_useLog)
            Log.v(tag, (_usePrefix ? (log + makePrefix()) : log));
    }
    
    public static void i(String tag, String log)
    {
        if (_useLog)
            Log.i(tag, (_usePrefix ? (log + makePrefix()) : log));
    }
    
    /**
     * Returns the text instead of logging it; only this exception's own frames are listed, causes
     * are not followed.
     */
    public static String PrintException(Exception e)
    {
    	String log = e.toString() + "\n";
        log += "==== Stack Trace ====\n";
        
        StackTraceElement[] elem = e.getStackTrace();
        int i;
        for(i = 0 ; i < elem.length ; i++)
        	log += (elem[i].toString() + "\n");
        
        return log;
    }
    
    public static String filePath = null;
    public static String filePrefix = "NsLog";
    /**
     * Limit of 1,048,576, compared against a count of characters, not bytes.
     */
    private static final long _maxFileSize = 1024*1024;
    
    public static void logcatToFile(Context context)
    {
    	Log.i(TAG, "Start capturing logs to File");

    	// Without mounted external storage there is nowhere to write, so no thread is started.
    	if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    		Log.e(TAG, "SD_Card is NOT mounted");
    		return;
    	}

    	if(context.getPackageManager().checkPermission("android.permission.READ_LOGS", context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
    		Log.e(TAG, "android.permission.READ_LOGS required");
    		// A missing READ_LOGS permission stops capture only below Jelly Bean; on later
    		// versions it is logged and capture continues.
    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
    			return;
    		}
    	}

    	Thread t = new Thread() {
    		
    		// The name carries the time to the second; because the file is opened in append mode,
    		// a rotation within the same second reopens the same file and keeps writing at its
    		// end.
    		public FileOutputStream openLogFile() throws FileNotFoundException
    		{
    			Calendar calendar;
    			SimpleDateFormat df;
    			FileOutputStream fos;
    			
    			calendar = Calendar.getInstance();
    			df = new SimpleDateFormat("yyyyMMdd_HHmmss");

    			filePath = Environment.getExternalStorageDirectory().getAbsolutePath() 
    							+ "/" + filePrefix 
    								+ df.format(calendar.getTime()) + ".log";

    			File outputFile = new File(filePath);			
    			fos = new FileOutputStream(outputFile, true);

    			return fos;
    		}
    		
    		public void run()
    		{
    			Process mLogcatProc = null;
    			BufferedReader reader = null;
    			String line;
    			FileOutputStream fos = null;
    			String lineSep;
    			int size = 0;
    			
    			try{
    				// Clearing first keeps older entries out, so the file starts with what is
    				// logged after capture begins.
    				Runtime.getRuntime().exec("logcat -c");
    				
    		        mLogcatProc = Runtime.getRuntime().exec("logcat");
    		        
    		        reader = new BufferedReader(new InputStreamReader(mLogcatProc.getInputStream()));   
    		        
    		        fos = openLogFile();
    		        
    		        lineSep = System.getProperty("line.separator");

    		        // readLine blocks until logcat prints more, so this runs until logcat's output
    		        // ends or an IOException occurs.
    		        while ((line = reader.readLine()) != null) {
    		        	fos.write((line + lineSep).getBytes());
    		        	
    		        	// Separators are not counted; with 60-character lines, 17,477 lines give
    		        	// 1,048,620 > 1,048,576 and a new file is opened.
    		        	size += line.length();

    					if(size > _maxFileSize)
    					{
    						fos.close();
    						fos = openLogFile();
    						size = 0;
    					}
    		        }
    				
    			}catch(IOException e)
    			{
    				e.printStackTrace();
    			}finally {
					try {
						if(mLogcatProc != null)
							mLogcatProc.destroy();
						if(fos != null)
							fos.close();
						if(reader != null)
							reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
    			}
    			

    		}
    	};
        t.start();

    }
}
