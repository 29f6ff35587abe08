package com.britedor.nxerfmc.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Infor Class for Phone
 * 
 */
public class ZPhoneInfor {

	/**
	 * Divisor used only by toString to turn byte counts into KB, with integer division, so 1536
	 * bytes prints as 1KB.
	 */
	public final static long MEM_DIV = 1024;
	public final static String MEM_DIV_UNIT = "KB";
	
	public String Manufacturer;
	public String PhoneNumber;
	/*=====================================================================================//
	// Application
	//=====================================================================================*/
	// App Version
	public String VersionName;
	public String PackageName;
	public int VersionCode;
	
	public String FilePath;
	
	/*=====================================================================================//
	// Android Phone
	//=====================================================================================*/
	/**  The end-user-visible name for the end product. */
    public String PhoneModel;
    /**  The user-visible version string.  E.g., "1.0" or "3.4b5". */
    public String AndroidVersion;

    /** The name of the underlying board, like "goldfish". */
    public String Board;

    /** The brand (e.g., carrier) the software is customized for, if any */
    public String Brand;

    /** The name of the industrial design. */
    public String Device;
    
    /** A build ID string meant for displaying to the user */
    public String Display;
    
    /** A string that uniquely identifies this build. 
    Do not attempt to parse this value. */
    public String FingerPrint;
    
    public String Host;
    
    /** Either a changelist number, or a label like "M4-rc20". */
    public String ID;
    
    /** The end-user-visible name for the end product. */
    public String Model;
    
    /** The name of the overall product. */
    public String Product;
    
    /** Comma-separated tags describing the build, like "unsigned, debug". */
    public String Tags;
    
    /** The time at which the build was produced. */
    public long Time;

    /** The type of build, like "user" or "eng". */
    public String Type;

    public String User;

    /** The current time formatted as yyyy/MM/dd HH:mm:ss */
    public String TimeFormat;
    
	/*=====================================================================================//
	// Android System
	//=====================================================================================*/
    /** Returns the size of the native heap. */
	public long NativeHeapSize;
	
    /** Returns the number of bytes of native heap memory that are currently
    allocated in use by the application. */
	public long NativeHeapAllocatedSize;
    
	/** Returns the number of bytes of available native heap memory on the 
    system. */
	public long NativeHeapFreeSize;

	/** Returns the total internal memory. */
	public long TotalInternalMemorySize;
	
	/** Returns the available internal memory. */
	public long AvailableInternalMemorySize;
	
	/** Returns the total amount of memory. */
	public long TotalMemory;
    
    /** Returns the amount of Java Heap memory that is currently free. */
	public long FreeMemory;

    /** Returns the maximum amount of memory the VM will attempt to use. */
	public long MaxMemory;

	/**
	 * Takes a one-time snapshot of app, build and memory data. If the package lookup throws, the
	 * exception is logged and every field keeps its default (null or 0), including the phone
	 * number.
	 */
	public ZPhoneInfor(Context context, String phoneNumber) {

		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			// Read once, so TimeFormat records construction time rather than the time toString is
			// called.
			ZCalendar Calendar = new ZCalendar().setCurrentTime();
			
			PhoneNumber = phoneNumber;
			VersionName = packageInfo.versionName;
			VersionCode = packageInfo.versionCode;
			PackageName = packageInfo.packageName;
			FilePath = context.getFilesDir().getAbsolutePath();

			PhoneModel = Build.MODEL;
			AndroidVersion = Build.VERSION.RELEASE;
			Board = Build.BOARD;
			Brand = Build.BRAND;
			Device = Build.DEVICE;
			Display = Build.DISPLAY;
			FingerPrint = Build.FINGERPRINT;
			Host = Build.HOST;
			ID = Build.ID;
			Model = Build.MODEL;
			Product = Build.PRODUCT;
			Tags = Build.TAGS;
			Time = Build.TIME;
			Type = Build.TYPE;
			User = Build.USER;
			// Year/month/day then hour:min:sec, slash- and colon-separated, all from the single
			// calendar read above.
			TimeFormat = Calendar.getStringYear() + "/" + Calendar.getStringMonth_00() + "/" + Calendar.getStringDay_00()
					+ " " + Calendar.getStringHour_24_00() + ":" + Calendar.getStringMin_00() + ":" + Calendar.getStringSec_00();

			// Byte counts sampled now. toString queries these sources again, so its figures can
			// differ from these fields.
			NativeHeapSize = Debug.getNativeHeapSize();
			NativeHeapAllocatedSize = Debug.getNativeHeapAllocatedSize();
			NativeHeapFreeSize = Debug.getNativeHeapFreeSize();
			TotalInternalMemorySize = getTotalInternalMemorySize();
			AvailableInternalMemorySize = getAvailableInternalMemorySize();
			TotalMemory = Runtime.getRuntime().totalMemory();
			FreeMemory = Runtime.getRuntime().freeMemory();
			MaxMemory = Runtime.getRuntime().maxMemory();
			
		} catch (PackageManager.NameNotFoundException e) {

			NLog.e(e);
		}
	}
	 
	 /**
	  * Free bytes on the data partition. Both factors are longs before multiplying, so 4096-byte
	  * blocks times 1,000,000 blocks gives 4,096,000,000 without int overflow.
	  */
	 @SuppressWarnings("deprecation")
	 private long getAvailableInternalMemorySize() {
		 File path = Environment.getDataDirectory();
		 StatFs stat = new StatFs(path.getPath());
		 long blockSize = stat.getBlockSize();
		 long availableBlocks = stat.getAvailableBlocks();
		 return availableBlocks * blockSize;
	 }

	 /**
	  * Total bytes on the data partition, computed as block count times block size in long
	  * arithmetic like the available-size method.
	  */
	 @SuppressWarnings("deprecation")
	private long getTotalInternalMemorySize() {
		 File path = Environment.getDataDirectory();
		 StatFs stat = new StatFs(path.getPath());
		 long blockSize = stat.getBlockSize();
		 long totalBlocks = stat.getBlockCount();
		 return totalBlocks * blockSize;
	 }

	/**
	 * Time prints TimeFormat, not the raw build Time. Memory lines are re-read live rather than
	 * taken from the fields, then truncated to KB.
	 */
	@Override
	public String toString() {
		
		String ReturnVal = "";
		
		ReturnVal += "Phone Number: " + PhoneNumber + "\n";
		ReturnVal += "Version: " + VersionName + "(" +VersionCode + ")" + "\n";
		ReturnVal += "Package: " + PackageName + "\n";
		ReturnVal += "FilePath: " + FilePath + "\n";

		ReturnVal += "Phone Model: " + PhoneModel + "\n";
		ReturnVal += "Android Version: " + AndroidVersion + "\n";
		ReturnVal += "Board: " + Board + "\n";
		ReturnVal += "Brand: " + Brand + "\n";
		ReturnVal += "Device: " + Device + "\n";
		ReturnVal += "Display: " + Display + "\n";
		ReturnVal += "Finger Print: " + FingerPrint + "\n";
		ReturnVal += "Host: " + Host + "\n";
		ReturnVal += "ID: " + ID + "\n";
		ReturnVal += "Model: " + Model + "\n";
		ReturnVal += "Product: " + Product + "\n";
		ReturnVal += "Tags: " + Tags + "\n";
		ReturnVal += "Time: " + TimeFormat + "\n";
		ReturnVal += "Type: " + Type + "\n";
		ReturnVal += "User: " + User + "\n";

		ReturnVal += "=======================================================================\n";

		ReturnVal += "Native heap size                      : "+Debug.getNativeHeapSize()/MEM_DIV + MEM_DIV_UNIT + "\n";		// Returns the size of the native heap. 
		ReturnVal += "Allocated memory in the Native heap   : "+Debug.getNativeHeapAllocatedSize()/MEM_DIV + MEM_DIV_UNIT + "\n";		// Returns the number of bytes of native heap memory that are currently allocated in use by the application. 
	    ReturnVal += "Free memory in the Native heap        : "+Debug.getNativeHeapFreeSize()/MEM_DIV + MEM_DIV_UNIT + "\n";		// Returns the number of bytes of available native heap memory on the system. 
	    
	    ReturnVal += "=======================================================================\n";
	    
		ReturnVal += "Total Internal memory                 : "+getTotalInternalMemorySize()/MEM_DIV + MEM_DIV_UNIT + "\n";		// Returns the total internal memory. 
		ReturnVal += "Available Internal memory             : "+getAvailableInternalMemorySize()/MEM_DIV + MEM_DIV_UNIT + "\n";		// Returns the available internal memory. 
		
		ReturnVal += "=======================================================================\n";
		
		ReturnVal += "Total amount of memory                : "+Runtime.getRuntime().totalMemory()/MEM_DIV + MEM_DIV_UNIT + "\n";		// Returns the total amount of memory
		ReturnVal += "Free amount of memory                 : "+ Runtime.getRuntime().freeMemory()/MEM_DIV + MEM_DIV_UNIT + "\n";		// Returns the amount of Java Heap memory that is currently free
		ReturnVal += "MAX amount of memory                  : "+ Runtime.getRuntime().maxMemory()/MEM_DIV + MEM_DIV_UNIT + "\n";		// Returns the maximum amount of memory the VM will attempt to use.
	    
		ReturnVal += "=======================================================================\n";
		
		return ReturnVal;
	}

}
