package com.skt.fmc.framework;

import android.os.IBinder;
import android.os.IPowerManager;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

/**
 * Each remote call looks up the "power" service afresh and catches RemoteException itself, so
 * callers never see it.
 */
public class FMCPowerManager {

    public static final int WAIT_FOR_PROXIMITY_NEGATIVE = 1;

    public static int getSupportedWakeLockFlags(PowerManager pm) {
        return pm.getSupportedWakeLockFlags();
    }

    /**
     * Sets a poke lock on the power manager service.
     *
     * @param pokey
     *   POKE_LOCK_* flags.
     * @param binder
     *   IBinder to identify the pokelock for death notification purposes.
     */
    public static void setPokeLock(int pokey, IBinder binder, String tag) {
        IPowerManager mService = IPowerManager.Stub.asInterface(ServiceManager.getService("power"));
        try {
            // pokey combines the POKE_LOCK_* bits 0x1, 0x2, 0x4 and 0x8 (1<<3).
            // POKE_LOCK_TIMEOUT_MASK 0x6 covers the short and medium timeout bits, e.g. SHORT |
            // IGNORE_CHEEK = 0x3.
            mService.setPokeLock(pokey, binder, tag);
        }
        catch (RemoteException e) {
            Log.w(tag, "mPowerManagerService.setPokeLock() failed: " + e);
        }
    }

    /**
     * Notifies the power manager that the user activity has happened internally.
     *
     * @param when The time of the user activity.
     * @param noChangeLights If true, does not cause the keyboard backlight and lights to turn on
     * because of this event but still does cause the dim timer to reset.
     * @param TAG Log tag used on failure.
     */
    public static void userActivity(long when, boolean noChangeLights, final String TAG) {
        IPowerManager mService = IPowerManager.Stub.asInterface(ServiceManager.getService("power"));
        try {
            mService.userActivity(when, noChangeLights);
        }
        catch (RemoteException e) {
            Log.w(TAG, "mService.userActivity() failed: " + e);
        }
    }

	/**
	 * A RemoteException here is caught without logging, so the call returns normally whether or
	 * not it reached the service.
	 */
	public static void userActivityWithForce(long when, boolean noChangeLights, boolean force) {
        IPowerManager mService = IPowerManager.Stub.asInterface(ServiceManager.getService("power"));
        try {
        	mService.userActivityWithForce(when, noChangeLights, force);
        }
        catch (RemoteException e) {
        }
	}
    
    /**
     * Prevents or allows the screen from turning on.
     * @param ignore
     * @param TAG Log tag used on failure.
     */
    public static void preventScreenOn(boolean ignore, final String TAG) {
        IPowerManager mService = IPowerManager.Stub.asInterface(ServiceManager.getService("power"));
        try {
            mService.preventScreenOn(ignore);
        }
        catch (RemoteException e) {
            Log.w(TAG, "mService.preventScreenOn() failed: " + e);
        }
    }

    /**
     * flags are passed to the wake lock release unchanged.
     */
    public static void release(PowerManager.WakeLock wakelock, int flags) {
        wakelock.release(flags);
    }

    /**
     * Poke lock that uses the medium timeout.
     * @hide
     */
    public static final int POKE_LOCK_MEDIUM_TIMEOUT = 0x0004;
    /**
     * Wake lock that turns the screen off when the proximity sensor is covered.
     * @hide
     */
    public static final int PROXIMITY_SCREEN_OFF_WAKE_LOCK = 32;
    /**
     * Poke lock that prevents cheek events from affecting the screen
     * @hide
     */
    public static final int POKE_LOCK_IGNORE_CHEEK_EVENTS = 0x0001;

    //------------------------
    // Event Codes
    //------------------------
    public static final int OTHER_EVENT = 0;
    /**
     * Event codes run from 0 (OTHER_EVENT) to 5 with no gaps.
     */
    public static final int CHEEK_EVENT = 1;
    public static final int TOUCH_EVENT = 2;
    public static final int LONG_TOUCH_EVENT = 3;
    public static final int TOUCH_UP_EVENT = 4;
    public static final int BUTTON_EVENT = 5;

    /** Poke lock that ignores both touch and cheek events.
     * @hide
     */
    public static final int POKE_LOCK_IGNORE_TOUCH_AND_CHEEK_EVENTS = 1<<3;

    /**
     * Mask of the poke lock timeout flags (short and medium).
     * @hide
     */
    public static final int POKE_LOCK_TIMEOUT_MASK     = 0x0006;
    /**
     * Poke lock that uses the short timeout.
     * @hide
     */
    public static final int POKE_LOCK_SHORT_TIMEOUT       = 0x0002;
}
