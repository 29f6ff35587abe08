/*
 * Stores the app's settings and flags as key/value pairs in the default SharedPreferences file,
 * behind one lazily created shared instance. Every getter and setter first calls
 * initSharedPreferences with a Context. On the first call it fetches the preferences and one
 * Editor and keeps both on the instance, and later calls reuse them. Getters read a fixed key and
 * return a per-key default when the key is absent. Setters put the value and call apply(), so
 * later reads see it at once while the disk write happens in the background. clear() wipes the
 * whole file through the same Editor.
 */
package com.britedor.nxerfmc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.britedor.nxerfmc.ui.FMCApplication;

public class ExPreference
{
    private static final String TAG_PREFERENCE                          = "FMC_PREFERENCE";

    /**
     * The key strings are the names stored in the preferences file. Renaming one leaves the value
     * saved under the old name unreachable, and reads fall back to their default.
     */
    private static final String PREF_TYPE_AUTO_SYNC_ORGCHART            = "AUTO_SYNC_ORGCHART";
    private static final String PREF_TYPE_CHANGED_LOGIN_TYPE            = "CHANGED_LOGIN_TYPE";
    private static final String PREF_TYPE_AUTO_PROVISIONING_SUCCESS_TIME= "AUTO_PROVISIONING_SUCCESS_TIME";
    
    private static final String PREF_TYPE_LAST_EXECUTION_VERSION        = "LAST_EXECUTION_VERSION";
    private static final String PREF_TYPE_SETTING_3G_ALLOWED            = "SETTING_3G_ALLOWED";

    private static final String PREF_TYPE_APP_FIRST_INSTALLED           = "APP_FIRST_INSTALLED";
    private static final String PREF_TYPE_DEVICE_ID                     = "_DEVICE_ID";
    private static final String PREF_TYPE_KEYPAD_NUMBER                 = "_KEYPAD_NUMBER";
    
    private static final String PREF_TYPE_SETTING_VOLUME                = "SETTING_VOLUME";
    private static final String PREF_TYPE_SETTING_DATA_CONTROL          = "SETTING_DATA_CONTROL_TYPE";

    private static final String PREF_TYPE_WIFI_OFF_ON_CALL              = "_WIFI_OFF_ON_CALL";

    /**
     * Single shared instance, created by getInstance and dropped by releaseInstance; volatile so a
     * reference written by one thread is seen by others.
     */
    private static volatile ExPreference m_oExPreference = null;
    /**
     * Both fields are filled lazily by initSharedPreferences and then kept for the object's life.
     * The one Editor is reused by every setter and by clear().
     */
    private SharedPreferences m_oPreferences;
    private SharedPreferences.Editor m_oEditor = null;
    
    /**
     * The new instance holds no preferences until one of its accessors runs initSharedPreferences.
     */
    public static ExPreference getInstance() {
        if(m_oExPreference == null) {
            m_oExPreference = new ExPreference();
        }
        return m_oExPreference;
    }
    
    /**
     * The next getInstance builds a new object, which fetches the preferences again on its first
     * accessor call. Callers still holding the old instance keep using it.
     */
    public static void releaseInstance() {
        m_oExPreference = null;
    }
    
    /**
     * Only the Context from the first call is used, and later Contexts are ignored once both
     * fields are set. The Editor is taken after the preferences because it comes from them.
     */
    public void initSharedPreferences(Context a_oContext) {
        if(this.m_oPreferences == null) {
            this.m_oPreferences = PreferenceManager.getDefaultSharedPreferences(a_oContext);
        }
        
        if(this.m_oEditor == null) {
            this.m_oEditor = this.m_oPreferences.edit();
        }
    }
    
    /**
     * Generic boolean read for any key the caller names, and an absent key reads as false. The
     * initial true is returned only if the preferences are still null after initialization.
     */
    public boolean isBooleanAsKey(Context a_oContext, String a_sKey)
    {
        boolean bRtn = true;
        initSharedPreferences(a_oContext);
        
        if(this.m_oPreferences != null) {
            bRtn = this.m_oPreferences.getBoolean(a_sKey, false);
        }
        
        return bRtn;
    }

    /**
     * Generic boolean write to any key in the same file as the named settings. A key equal to one
     * of their names would overwrite that setting.
     */
    public void setBooleanAsKey(Context a_oContext, String a_sKey, boolean a_bFlag)
    {
        initSharedPreferences(a_oContext);
        if ( this.m_oEditor != null ) {
            this.m_oEditor.putBoolean(a_sKey, a_bFlag);
            this.m_oEditor.apply();
        }
    }

    /**
     * Unlike most flags here, this one defaults to true, so it reads as allowed until it is set to
     * false.
     */
    public boolean is3GLteNetworkAllowed(Context a_oContext)
    {
        boolean bRtn = true;
        initSharedPreferences(a_oContext);
        if(this.m_oPreferences != null) {
            bRtn = this.m_oPreferences.getBoolean(PREF_TYPE_SETTING_3G_ALLOWED,
                    true);
        }
        return bRtn;
    }
    
    public void set3GLteNetworkAllowed(Context a_oContext, boolean a_b3GAllowed)
    {
        initSharedPreferences(a_oContext);
        
        if(this.m_oEditor != null) {
            this.m_oEditor.putBoolean(PREF_TYPE_SETTING_3G_ALLOWED, a_b3GAllowed);
            this.m_oEditor.apply();
        }
    }

    /**
     * Returns an empty string when nothing was stored, so a caller comparing it with any non-empty
     * version sees a difference until setLastExecutionVersion runs.
     */
    public String getLastExecutionVersion(Context a_oContext)
    {
        String sRtn = "";
        initSharedPreferences(a_oContext);
        if(this.m_oPreferences != null) {
            sRtn = this.m_oPreferences.getString(PREF_TYPE_LAST_EXECUTION_VERSION, "");
        }
        return sRtn;
    }
    
    public void setLastExecutionVersion(Context a_oContext, String a_sVersion)
    {
        initSharedPreferences(a_oContext);
        
        if(this.m_oEditor != null) {
            this.m_oEditor.putString(PREF_TYPE_LAST_EXECUTION_VERSION, a_sVersion);
            this.m_oEditor.apply();
        }
    }
    
    public boolean getAutoSyncOrganizationChart(Context a_oContext)
    {
        boolean bRtn = false;
        initSharedPreferences(a_oContext);
        if(this.m_oPreferences != null) {
            bRtn = this.m_oPreferences.getBoolean(PREF_TYPE_AUTO_SYNC_ORGCHART, false);
        }
        return bRtn;
    }
    
    public void setAutoSyncOrganizationChart(Context a_oContext, boolean a_bCheck)
    {
        initSharedPreferences(a_oContext);
        
        if(this.m_oEditor != null) {
            this.m_oEditor.putBoolean(PREF_TYPE_AUTO_SYNC_ORGCHART, a_bCheck);
            this.m_oEditor.apply();
        }
    }
    
    public boolean isChangedLoginType(Context a_oContext)
    {
        boolean bRtn = false;
        initSharedPreferences(a_oContext);
        if(this.m_oPreferences != null) {
            bRtn = this.m_oPreferences.getBoolean(PREF_TYPE_CHANGED_LOGIN_TYPE, false);
        }
        return bRtn;
    }

    public void setChangedLoginType(Context a_oContext, boolean a_bCheck)
    {
        initSharedPreferences(a_oContext);
        
        if(this.m_oEditor != null) {
            this.m_oEditor.putBoolean(PREF_TYPE_CHANGED_LOGIN_TYPE, a_bCheck);
            this.m_oEditor.apply();
        }
    }
        
    /**
     * The default is the current time, taken before the read. If no time was stored, the result is
     * now, so now minus the result is about 0 ms rather than the whole epoch offset. For example,
     * with nothing stored and the clock at 1000 ms, it returns 1000.
     */
    public long getAutoProvisioningSuccessTime(Context context) {
        long dRtn = System.currentTimeMillis();
        initSharedPreferences(context);
        if(this.m_oPreferences != null) {
            dRtn = this.m_oPreferences.getLong(PREF_TYPE_AUTO_PROVISIONING_SUCCESS_TIME, dRtn);
        }
        return dRtn;
    }
    
    public void setAutoProvisioningSuccessTime(Context context, long dTimeMillis)
    {
        initSharedPreferences(context);
        
        if(this.m_oEditor != null) {
            this.m_oEditor.putLong(PREF_TYPE_AUTO_PROVISIONING_SUCCESS_TIME, dTimeMillis);
            this.m_oEditor.apply();
        }
    }


    /**
     * Returns null, not an empty string, when no ID has been stored, so callers must check for
     * null before using it.
     */
    public String getDeviceId(Context mContext)
    {
        String deviceId = null;
        initSharedPreferences(mContext);
        if(this.m_oPreferences != null) {
            deviceId = this.m_oPreferences.getString(PREF_TYPE_DEVICE_ID, null);
        }
        return deviceId;
    }
    
    public void setDeviceId(Context mContext, String deviceid)
    {
        initSharedPreferences(mContext);
        
        if(this.m_oEditor != null) {
            this.m_oEditor.putString(PREF_TYPE_DEVICE_ID, deviceid);
            this.m_oEditor.apply();
        }
    }
    
    /**
     * The default is the string "-1", not a number, so a caller parsing it gets -1 when nothing is
     * stored.
     */
    public String getKeypadNumber(Context context)
    {
        String sRtn = "-1";
        initSharedPreferences(context);
        if(this.m_oPreferences != null) {
            sRtn = this.m_oPreferences.getString(PREF_TYPE_KEYPAD_NUMBER, "-1");
        }
        return sRtn;
    }

    public void setKeypadNumber(Context context, String number)
    {
        initSharedPreferences(context);
        
        if(this.m_oEditor != null) {
            this.m_oEditor.putString(PREF_TYPE_KEYPAD_NUMBER, number);
            this.m_oEditor.apply();
        }
    }

    private static final String PREF_TYPE_FMC_CALL_MODE    = "_FMC_CALL_MODE";
    
    /**
     * The primitive result is boxed into a Boolean, so the return is never null, and an absent key
     * reads as false.
     */
    public Boolean getFmcCallMode(Context context)
    {
        boolean bRtn = false;
        
        initSharedPreferences(context);
        
        if(this.m_oPreferences != null) {
            bRtn = this.m_oPreferences.getBoolean(PREF_TYPE_FMC_CALL_MODE, bRtn);
        }
        return bRtn;
    }
    
    public void setFmcCallMode(Context context, boolean value)
    {
        NLog.d("=== setFmcCallMode() value : " + value);
        
        initSharedPreferences(context);
        
        if(this.m_oEditor != null) {
            this.m_oEditor.putBoolean(PREF_TYPE_FMC_CALL_MODE, value);
            this.m_oEditor.apply();
        }        
    }
    
    /* volume */
    public int getVolume(Context context)
    {
        // Volume reads as 1 when nothing is stored.
        int iRtn = 1;

        initSharedPreferences(context);
        if(this.m_oPreferences != null) {
            iRtn = this.m_oPreferences.getInt(PREF_TYPE_SETTING_VOLUME, iRtn);
        }
        return iRtn;
    }
    
    public void setVolume(Context context, int value)
    {
        NLog.d("=== setVolume() value : " + value);
        
        initSharedPreferences(context);
        
        if(this.m_oEditor != null) {
            this.m_oEditor.putInt(PREF_TYPE_SETTING_VOLUME, value);
            this.m_oEditor.apply();
        }
    }
    
    public int getDataControlType(Context context)
    {
        // Reads as 0 when no type is stored.
        int iRtn = 0;

        initSharedPreferences(context);
        if(this.m_oPreferences != null) {
            iRtn = this.m_oPreferences.getInt(PREF_TYPE_SETTING_DATA_CONTROL, iRtn);
        }
        return iRtn;
    }
    
    public void setDataControlType(Context context, int value)
    {
        NLog.d("=== setDataControlType() value : " + value);
        
        initSharedPreferences(context);
        
        if(this.m_oEditor != null) {
            this.m_oEditor.putInt(PREF_TYPE_SETTING_DATA_CONTROL, value);
            this.m_oEditor.apply();
        }
    }
        
    private static final String PREF_TYPE_DNS_SERVER_CHECK_DISABLE   = "_DNS_SERVER_CHECK_DISABLE";
    
    public boolean getDNSServerCheckDisable(Context context) {
        boolean bRtn = false;
        initSharedPreferences(context);
        if(this.m_oPreferences != null) {
            bRtn = this.m_oPreferences.getBoolean(PREF_TYPE_DNS_SERVER_CHECK_DISABLE, bRtn);
        }
        return bRtn;
    }
    
    public void setDNSServerCheckDisable(Context context, boolean value) {
        initSharedPreferences(context);
        
        if(this.m_oEditor != null) {
            this.m_oEditor.putBoolean(PREF_TYPE_DNS_SERVER_CHECK_DISABLE, value);
            this.m_oEditor.apply();
        }
    }
    
    
    private static final String PREF_TYPE_NETWORK_SELECTION_KEY         = "_NETWORK_SELECTION_KEY";    
    
    public String getNetworkSelectionKey(Context context)
    {
        // An absent key reads as an empty string.
        String a_sRtn = "";
        
        initSharedPreferences(context);
        
        if(this.m_oPreferences != null) {
            a_sRtn = this.m_oPreferences.getString(PREF_TYPE_NETWORK_SELECTION_KEY, a_sRtn);
        }
        return a_sRtn;
    }

    public void setNetworkSelectionKey(Context context, String value)
    {
        initSharedPreferences(context);
        if(this.m_oEditor != null) {
            this.m_oEditor.putString(PREF_TYPE_NETWORK_SELECTION_KEY, value);
            this.m_oEditor.apply();
        }
    }
            
    private static final String PREF_TYPE_VM_SIM_IMSI   = "_VM_SIM_IMSI";
    
    public String getVMSimImsi(Context context) {
        // An absent IMSI reads as null.
        String sRtn = null;
        initSharedPreferences(context);
        
        if(this.m_oPreferences != null) {
            sRtn = this.m_oPreferences.getString(PREF_TYPE_VM_SIM_IMSI, sRtn);
        }
        return sRtn;
    }

    public void setVMSimImsi(Context context, String value) {
        initSharedPreferences(context);
        
        if(this.m_oEditor != null) {
            this.m_oEditor.putString(PREF_TYPE_VM_SIM_IMSI, value);
            this.m_oEditor.apply();
        }
    }
    
    private static final String PREF_TYPE_APP_FINISHED        = "_APP_FINISHED";

    /**
     * Reads the same key as the no-argument overload below; the two differ only in where the
     * Context comes from.
     */
    public boolean isAppFinished(Context context)
    {
        boolean a_sRtn = false;
        
        initSharedPreferences(context);
        
        if(this.m_oPreferences != null) {
            a_sRtn = this.m_oPreferences.getBoolean(PREF_TYPE_APP_FINISHED, a_sRtn);
        }
        return a_sRtn;
    }
    
    public void setAppFinished(Context context, boolean value)
    {
        NLog.d("=== setAppFinished() value : " + value);
        
        initSharedPreferences(context);
        
        if(this.m_oEditor != null) {
            this.m_oEditor.putBoolean(PREF_TYPE_APP_FINISHED, value);
            this.m_oEditor.apply();
        }
    }

    /**
     * Uses the application context from FMCApplication, so it can be called where no Context is at
     * hand. FMCApplication.getInstance() must already return an instance, or this throws.
     */
    public boolean isAppFinished()
    {
        boolean a_sRtn = false;
        
    	initSharedPreferences(FMCApplication.getInstance().getApplicationContext());

        if(this.m_oPreferences != null) {
            a_sRtn = this.m_oPreferences.getBoolean(PREF_TYPE_APP_FINISHED, a_sRtn);
        }
        return a_sRtn;
    }
    
    /**
     * Writes the same key as the Context overload above, using the application context.
     */
    public void setAppFinished(boolean value)
    {
        NLog.d("=== setAppFinished() value : " + value);
        
    	initSharedPreferences(FMCApplication.getInstance().getApplicationContext());

        if(this.m_oEditor != null) {
            this.m_oEditor.putBoolean(PREF_TYPE_APP_FINISHED, value);
            this.m_oEditor.apply();
        }
    }

    private static final String PREF_TYPE_SETTING_REJECT_CALL    = "SETTING_REJECT_CALL";
    public boolean isRejectCall(Context context) {
        boolean bRtn = false;
        initSharedPreferences(context);
        
        if(this.m_oPreferences != null) {
            bRtn = this.m_oPreferences.getBoolean(PREF_TYPE_SETTING_REJECT_CALL, bRtn);
        }
        return bRtn;
    }
    
    public void setRejectCall(Context context, boolean value) {
        NLog.d("=== setRejectCall() value : " + value);
        
        initSharedPreferences(context);
        
        if(this.m_oEditor != null) {
            this.m_oEditor.putBoolean(PREF_TYPE_SETTING_REJECT_CALL, value);
            this.m_oEditor.apply();
        }
    }

    private static final String PREF_TYPE_SETTING_FINGER_SCAN    = "SETTING_FINGER_SCAN";
    public boolean isFingerScan(Context context) {
        boolean bRtn = false;
        initSharedPreferences(context);
        
        if(this.m_oPreferences != null) {
            bRtn = this.m_oPreferences.getBoolean(PREF_TYPE_SETTING_FINGER_SCAN, bRtn);
        }
        return bRtn;
    }
    
    public void setFingerScan(Context context, boolean value) {
        NLog.d("=== setFingerScan() value : " + value);
        
        initSharedPreferences(context);
        
        if(this.m_oEditor != null) {
            this.m_oEditor.putBoolean(PREF_TYPE_SETTING_FINGER_SCAN, value);
            this.m_oEditor.apply();
        }
    }

    /**
     * Reads true until setFirstInstalled runs. That method only ever stores false, so from then on
     * this returns false until the file is cleared.
     */
    public boolean isFirstInstalled(Context context)
    {
        boolean bRtn = true;
        
        initSharedPreferences(context);
        if(this.m_oPreferences != null) {
            bRtn = this.m_oPreferences.getBoolean(PREF_TYPE_APP_FIRST_INSTALLED, true);
        }
        
        return bRtn;
    }
    
    public void setFirstInstalled(Context context)
    {
        initSharedPreferences(context);

        if(this.m_oEditor != null) {
            this.m_oEditor.putBoolean(PREF_TYPE_APP_FIRST_INSTALLED, false);
            this.m_oEditor.apply();
        }
    }    
    
    /**
     * Removes every key in the default preferences file, including keys written through
     * setBooleanAsKey or by any other code using that file, not just the keys named here. It does
     * nothing if no accessor has created the Editor yet, and any exception is logged instead of
     * thrown.
     */
    public void clear()
    {
        if(this.m_oEditor != null) {
            try{
                this.m_oEditor.clear();
                m_oEditor.apply();
            } catch(Exception e) {
                NLog.e(e);
            }
        }
    }

}
