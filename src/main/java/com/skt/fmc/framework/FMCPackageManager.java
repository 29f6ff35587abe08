/*
 * Static wrappers that forward package install, delete, storage-freeing and preferred-activity
 * calls to a PackageManager supplied by the caller. Result codes and install flags sit beside
 * them. Install and delete return nothing, and their observer is handed to PackageManager
 * unchanged.
 */
package com.skt.fmc.framework;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.net.Uri;

public class FMCPackageManager {
	//package installation/delete
    public static final int INSTALL_SUCCEEDED = 1;
    /**
     * Failure codes are negative and distinct, so 1 means success and each value below zero names
     * one failure.
     */
    public static final int INSTALL_FAILED_ALREADY_EXISTS = -1;
    public static final int INSTALL_FAILED_INVALID_APK = -2;
    public static final int INSTALL_FAILED_INVALID_URI = -3;
    public static final int INSTALL_FAILED_INSUFFICIENT_STORAGE = -4; 
    public static final int INSTALL_FAILED_DUPLICATE_PACKAGE = -5;
    public static final int INSTALL_FAILED_NO_SHARED_USER = -6; 
    
    /**
     * Install flags are distinct powers of two that combine with bitwise OR. For example, 2 | 4
     * gives 6, which both replaces an existing package and allows test packages.
     */
    public static final int INSTALL_REPLACE_EXISTING = 2;
    public static final int INSTALL_ALLOW_TEST = 4;

    public static void deletePackage(PackageManager pm, String packageName,
            IPackageDeleteObserver observer, int flags) {
        pm.deletePackage(packageName, observer, flags);
    }
    public static void installPackage(PackageManager pm, Uri packageURI, 
    		IPackageInstallObserver observer, int flags, 
    		String installerPackageName) {
    	// installerPackageName is passed through as given.
    	pm.installPackage(packageURI, observer, flags, installerPackageName);
    }

    /**
     * freeStorageSize is a byte count, and the IntentSender is forwarded with it.
     */
    public static void freeStorage(PackageManager pm, long freeStorageSize, IntentSender pi) {
        pm.freeStorage(freeStorageSize, pi);
    }
    
    public static void replacePreferredActivity(PackageManager mPm, IntentFilter filter, int match,
            ComponentName[] set, ComponentName activity) {
        // The PackageManager arrives as a parameter named mPm. Despite its name, it is not a
        // field.
        mPm.replacePreferredActivity(filter, match, set, activity);
    }
}
