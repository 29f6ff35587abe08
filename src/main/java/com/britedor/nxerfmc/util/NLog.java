/*
 * Wraps android.util.Log in static methods and adds a logcat-to-file recorder and a memory report.
 * Tags get the "Nc" prefix. When _usePrefix is set, the caller's file, line and method, taken from
 * the stack, are appended to the message, and the short forms also build the tag from the caller's
 * file name. Every text message goes through printLogSplitLine, which cuts it into 1024-character
 * pieces, and then printLog picks the Log method by priority. logcatToFile runs a background
 * thread that filters logcat output into rotating files on external storage.
 */
package com.britedor.nxerfmc.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NLog 
{
	/**
	 * Tag for short-form messages while _usePrefix is off, and for the recorder's own status
	 * lines.
	 */
	private static final String LOG_TAG = "NcLumoLog";
	private static final String LOG_TAG_PREFIX = "Nc";
	private static final int MAX_LOG_LENGTH_FOR_LINE = 1024;

	/**
	 * Turns on caller location for both the short forms and the tag forms of v, d, i, w and e; it
	 * starts off.
	 */
	private static boolean _usePrefix = false;
	
	private static String makePrefix() {
		// Stack frame 0 is makePrefix and frame 1 is the public log method, so frame 2 is the code
		// that called it. This holds only when makePrefix is called directly from those methods.
		Throwable t = new Throwable();
		return String.format("    \t[%s:%d %s()] ", t.getStackTrace()[2].getClassName(), t.getStackTrace()[2].getLineNumber(), t.getStackTrace()[2].getMethodName());
	}
	
	private static void printLogAndPrefix(int priority, String msg) {
		String tag = LOG_TAG;
		String source = msg;
		
		if(_usePrefix) {
			Throwable t = new Throwable();
			// Frames count as in makePrefix, so a caller in MainActivity.java gives the tag
			// NcMainActivity. When the stack is deeper than three frames, frame 3 (the caller's
			// caller) is appended before frame 2.
			tag = LOG_TAG_PREFIX + t.getStackTrace()[2].getFileName().replace(".java","");
			if(t.getStackTrace().length > 3)
				source = source + String.format("    \t[%s:%d %s()] ", t.getStackTrace()[3].getFileName(), t.getStackTrace()[3].getLineNumber(), t.getStackTrace()[3].getMethodName());
			source = source + String.format("    \t[%s:%d %s()] ", t.getStackTrace()[2].getFileName(), t.getStackTrace()[2].getLineNumber(), t.getStackTrace()[2].getMethodName());
		}
		
		printLogSplitLine(priority, tag, source);
	}
	
	private static void printLogSplitLine(int priority, String tag, String source) {
		// A 2500-character message becomes three entries: characters 0–1023, 1024–2047 and
		// 2048–2499.
		if (source.length() > MAX_LOG_LENGTH_FOR_LINE) {
	        for (int start = 0; start < source.length(); start += MAX_LOG_LENGTH_FOR_LINE) {
	            printLog(priority, tag, source.substring(start, Math.min(source.length(), start + MAX_LOG_LENGTH_FOR_LINE)));
	        }
	    } else {
	        printLog(priority, tag, source);
	    }		
	}
	
	private static void printLog(int priority, String tag, String source) {
		switch(priority) {
		case Log.VERBOSE :
			Log.v(tag, source);
			break;
		case Log.DEBUG :
			Log.d(tag, source);
			break;
		case Log.INFO :
			Log.i(tag, source);
			break;
		case Log.WARN :
			Log.w(tag, source);
			break;
		case Log.ERROR :
			Log.e(tag, source);
			break;
		// Any other priority, such as Log.ASSERT, is logged at debug level.
		default:
			Log.d(tag, source);
			break;
		}
	}

	public static void v(String msg) {
		printLogAndPrefix(Log.VERBOSE, msg);
	}
	
	public static void v(String tag, String msg) {
		String realMessage = msg;
		
		if(_usePrefix) {
			realMessage += makePrefix();
		}
		
		printLogSplitLine(Log.VERBOSE, LOG_TAG_PREFIX+tag, realMessage);
	}
	
	public static void d(String msg) {
		printLogAndPrefix(Log.DEBUG, msg);
	}
	
	public static void d(String tag, String msg) {
		String realMessage = msg;
		
		if(_usePrefix) {
			realMessage += makePrefix();
		}
		
		printLogSplitLine(Log.DEBUG, LOG_TAG_PREFIX+tag, realMessage);
	}
	
	/**
	 * Appends the caller location when visible is true, whatever _usePrefix is.
	 */
	public static void d(boolean visible, String tag, String msg) {
		String realMessage = msg;
		
		if(visible) {
			realMessage += makePrefix();
		}
		
		printLogSplitLine(Log.DEBUG, LOG_TAG_PREFIX+tag, realMessage);
	}
	
	public static void i(String msg) {
		printLogAndPrefix(Log.INFO, msg);
	}
	
	public static void i(String tag, String msg) {
		String realMessage = msg;
		
		if(_usePrefix) {
			realMessage += makePrefix();
		}
		
		printLogSplitLine(Log.INFO, LOG_TAG_PREFIX+tag, realMessage);
	}
	
	public static void w(String msg) {
		printLogAndPrefix(Log.WARN, msg);
	}
	
	public static void w(String tag, String msg) {
		String realMessage = msg;
		
		if(_usePrefix) {
			realMessage += makePrefix();
		}
		
		printLogSplitLine(Log.WARN, LOG_TAG_PREFIX+tag, realMessage);
	}
	
	public static void e(String msg) {
		printLogAndPrefix(Log.ERROR, msg);
	}
	
	public static void e(String tag, String msg) {
		String realMessage = msg;
		
		if(_usePrefix) {
			realMessage += makePrefix();
		}
		
		printLogSplitLine(Log.ERROR, LOG_TAG_PREFIX+tag, realMessage);
	}
	public static void e(String tag, Exception e) {
		// The exception forms skip the caller suffix and the splitting, and log the full stack
		// trace text in one call. The form without a tag uses the bare prefix as its tag.
		Log.e(LOG_TAG_PREFIX+tag, Log.getStackTraceString(e));
	}
	
	public static void e(Exception e) {
		Log.e(LOG_TAG_PREFIX, Log.getStackTraceString(e));
	}
	
	/**
	 * Builds the exception text followed by its stack frames, one per line, and returns it without
	 * logging anything.
	 */
	public static String printException(Exception e) {
		String str = "";
		str += e.toString() + "\n";
		str += "==== Stack Trace ====\n";
		StackTraceElement[] elem = e.getStackTrace();
		for (int i = 0; i < elem.length; i++) {
			str += elem[i].toString() + "\n";
		}
		return str;
	}

//----------------------------------------------------------------------//
// LogCat
	
	private static long _maxFileSize = 1024l * 1024 * 5;	// 5Mbyte
	private static String filePath = null; 

	/**
	 * Starts a thread that deletes plain files in folder (not subfolders) whose last change is
	 * more than totalFiles days old. With 7, a file changed 8 days ago is deleted and one changed
	 * 6 days ago stays. The caller does not wait for the thread to finish.
	 */
	private static void deleteOldFiles(final File folder, final int totalFiles) 
	{
		Log.v(LOG_TAG, "deleteOldFiles "+folder);
		new Thread() {
			public void run() {
				final long curTime = System.currentTimeMillis();
				// one day in milliseconds times the given number of days
				final long time = 86400000 * totalFiles;
				 
				if (folder.isDirectory()) {
					
					String list[] = folder.list();
					for (int i = 0 ; i < list.length;i++) {
						File childFile = new File(folder, list[i]);
						if (!childFile.isDirectory()) {
							// The day count times 86400000 is computed in int, which holds values
							// up to 24 days; 7 days gives 604,800,000 ms.
							long timeDiff = childFile.lastModified() + time;
							if(timeDiff < curTime)
								childFile.delete();
						
						}
					}
				}
			}
		}.start();
		
		
	}
	
	public static void logcatToFile(Context ctx)
	{
		Log.i(LOG_TAG, "Start capturing logs to File");
		
		// Nothing is captured when external storage is not mounted or, below API 16, when
		// READ_LOGS is not granted; in each case only an error is logged.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Log.e(LOG_TAG, "SD_Card is NOT mounted");
		} else {
			if(  (ctx.getPackageManager().checkPermission("android.permission.READ_LOGS", ctx.getPackageName()) == PackageManager.PERMISSION_GRANTED)
					|| (android.os.Build.VERSION.SDK_INT >= 16) /* in API 16, not requires the permission */
			  ) {
				Thread mLogcatTread	= new Thread() {
					
					// Files go in a Lumo folder under external storage, named by the current time
					// to the second and opened for appending. If the folder already exists, files
					// older than a week are cleared first. If the folder can't be created this
					// returns null, which ends run.
					public FileOutputStream openLogFile() throws FileNotFoundException
					{
						String subDir = "Lumo";
						File rootDir = new File(Environment.getExternalStorageDirectory(), subDir);
						
						if(! rootDir.exists()) {
							if (!rootDir.mkdirs()) {
								e(LOG_TAG, "Create directory FAILED. path: " + rootDir.getPath());
								return null;
							}
						} else {
							deleteOldFiles(rootDir, 7);
						}
						
						Calendar c = Calendar.getInstance();
						SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
						
						String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+subDir+"/"+
								df.format(c.getTime())+".log";
						
						File log = new File(path);
						FileOutputStream fos = new FileOutputStream(log, true);
						// This tag starts with Nc, so the line also passes checkLogFilter and
						// lands in the new file.
						w(LOG_TAG, "openLogFile path: " + path);
						return fos;
					}

					// Matches substrings case-sensitively over the whole line, tag and message
					// alike. Every tag this class makes contains Nc, so all of its own output is
					// kept.
					private boolean checkLogFilter(String line) 
					{
						if(line.contains("Nc") == true)				return true;
						if(line.contains("Ns") == true)				return true;
						if(line.contains("MUSES") == true)			return true;
						if(line.contains("System") == true)			return true;
						if(line.contains("AndroidRun") == true)		return true;
						if(line.contains("DEBUG") == true)			return true;
						if(line.contains("ActivityManager") == true)	return true;
						
						return false;
					}

					public void run() 
					{
						FileOutputStream fos = null;
						BufferedReader reader = null;
						Process mLogcatProc = null;
										
						try 
						{
							// clear logcat
							Runtime.getRuntime().exec("logcat -c");
								
							// logcat print
							String command = "logcat -v threadtime";
							// The buffer was cleared just before this, so the file holds only
							// entries written after capture began. The threadtime format adds
							// date, time, process id and thread id to each line.
							mLogcatProc = Runtime.getRuntime().exec(command);
							reader = new BufferedReader(new InputStreamReader(mLogcatProc.getInputStream()));

							String newline = null;
							String line = null;
							int totalBufferSize = 0;
							
							fos = openLogFile();
							if (fos == null) return;
							newline = System.getProperty("line.separator");

							// The loop ends only when the logcat stream ends, an IOException is
							// thrown, or a new file can't be opened.
							while ((line = reader.readLine()) != null) {
								// filter	
								if(checkLogFilter(line)){
									fos.write(new StringBuilder(line).append(newline)
											.toString().getBytes());
									// The counter adds the characters of kept lines, without
									// newlines, so a file rolls over once it passes about 5 MB of
									// text. A rollover within the same second reuses the same name
									// and appends to that file.
									totalBufferSize += line.length();
								
									if(_maxFileSize < totalBufferSize) {
										fos.close();
										fos = openLogFile();
										if (fos == null) break;
										totalBufferSize = 0;
									}
								}
							}
						} catch (IOException ioE) {
							e(ioE);
						} finally {
							try {
								// The logcat process is destroyed on every exit from run, so it
								// doesn't outlive the thread.
								if (mLogcatProc != null) 		mLogcatProc.destroy();
								if (fos != null) 				fos.close();
								if (reader != null) 			reader.close();
						
							} catch (IOException e) {
								e(e);
							}
						}
					}
					
				};
				mLogcatTread.start();
			} else {
				Log.e(LOG_TAG, "android.permission.READ_LOGS required");
			}
		}
	}

//----------------------------------------------------------------------//
	
    public static void printMemory()
	{
    	// Gathers native heap, data-partition and Java heap figures, each divided by 1024 to give
    	// KB. They are logged as one debug message, which the 1024-character split may break into
    	// several entries.
    	String message = "";
		
    	message += "=======================================================================\n";
    	message += "Native heap size                      : "+(Debug.getNativeHeapSize()/1024l)+"KB\n";
    	message += "Allocated memory in the Native heap   : "+(Debug.getNativeHeapAllocatedSize()/1024l)+"KB\n";
    	message += "Free memory in the Native heap        : "+(Debug.getNativeHeapFreeSize()/1024l)+"KB\n";
    	message += "=======================================================================\n";
    	
    	message += "Total Internal memory                 : " + (getTotalInternalMemorySize()/1024l) + "KB\n";
    	message += "Available Internal memory             : " + (getAvailableInternalMemorySize()/1024l) + "KB\n";
    	message += "=======================================================================\n";
    	
		message += "Total amount of memory                : " + (Runtime.getRuntime().totalMemory()/1024) + "KB\n";
		message += "Free amount of memory                 : " + (Runtime.getRuntime().freeMemory()/1024) + "KB\n";
		message += "MAX amount of memory                  : " + (Runtime.getRuntime().maxMemory()/1024) + "KB\n";
		
		d("=== dana Memory Report ====================================\n" + message);
	}
	
    private static long getAvailableInternalMemorySize() 
    {
    	long result = 0l;
    	
    	File path = Environment.getDataDirectory();
    	StatFs stat = new StatFs(path.getPath());
    	// Block size and count are held in longs before multiplying, so large partitions don't
    	// overflow: 4096-byte blocks times 1,000,000 gives 4,096,000,000 bytes.
    	long blockSize = stat.getBlockSize();
    	long availableBlocks = stat.getAvailableBlocks();
    	result = availableBlocks * blockSize;
    	return result;
	}

	private static long getTotalInternalMemorySize() 
	{
		long result = 0l;
		
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		result = blockSize * totalBlocks;
		
		return result;
	}
}
