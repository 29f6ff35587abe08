/*
 * Records the device's model and maker from Build, and decides whether the device and its Android
 * level are supported. setModelInfo must run before the getters, or they return the initial "NONE"
 * and OPEN. IsSupportDeviceModel checks the SIM first. With a usable SIM the model may appear in
 * either of two string-array resources, and without one only in the first. The SIM check needs a
 * non-null Context from the constructor or set_Context.
 */
package com.britedor.nxerfmc.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.ui.FMCApplication;

import java.util.Arrays;

public class FMCModelInfo {
	
    public enum MODEL_NAME {
        OPEN,
    	SAMSUNG,
    	LG,
    	PANTECH
    }
    
    private Context mContext = null;
    
    /**
     * Initial values are kept until setModelInfo overwrites them.
     */
    private String  TARGET_MODEL_NAME = "NONE";
    private MODEL_NAME TARGET_MANUFATURER = MODEL_NAME.OPEN;
    
    public FMCModelInfo(Context context){
    	mContext = context;
    }
    
    public void set_Context(Context context){
    	mContext = context;
    }
    
    public String get_TARGET_MODEL_NAME(){
    	return TARGET_MODEL_NAME;
    }
    
    public MODEL_NAME get_TARGET_MANUFATURER(){
    	return TARGET_MANUFATURER;
    }    
        
    public void setModelInfo() {
        TARGET_MODEL_NAME = Build.MODEL;
        convertToMODEL_MANUFACTURER(Build.MANUFACTURER);
    }    
    
    /**
     * Matches are exact and case-sensitive, so "samsung" or "LG" fall through to OPEN, and any
     * value not listed also maps to OPEN.
     */
    private void convertToMODEL_MANUFACTURER(String model_manufacturer) {
        if (model_manufacturer.equals("LGE")) {
        	TARGET_MANUFATURER = MODEL_NAME.LG;
        }else if (model_manufacturer.equals("PANTECH")) {
        	TARGET_MANUFATURER = MODEL_NAME.PANTECH;
        }else if (model_manufacturer.equals("Samsung")) {
        	TARGET_MANUFATURER = MODEL_NAME.SAMSUNG;
        } else {
            TARGET_MANUFATURER = MODEL_NAME.OPEN;
        }
    }
    
    public boolean IsSupportDeviceModel(){    	
    	boolean bSupportModel = false;
    	
    	if(checkSimCard()){
    		bSupportModel = IsSupportDeviceModel_Using_SIM();
    	} else {
    		bSupportModel = IsSupportDeviceModel_No_SIM();
    	}
    	
    	return bSupportModel;
    }
    
    private boolean IsSupportDeviceModel_Using_SIM(){
    	boolean bsupport = false;
    	String[] mSupportModel = FMCApplication.getInstance().getResources().getStringArray(R.array.TBPhone_support_device_model);
    	String[] mSupportOtherModel = FMCApplication.getInstance().getResources().getStringArray(R.array.TBPhone_support_other_device_model);
    	
    	// binarySearch needs sorted input, which is why the arrays are sorted first. It returns
    	// the index when the model is found and a negative number otherwise. A hit at index 0
    	// gives 0 > -1 and counts as supported.
    	Arrays.sort(mSupportModel);
    	Arrays.sort(mSupportOtherModel);
    			
    	if(Arrays.binarySearch(mSupportModel, Build.MODEL) > -1){
    		bsupport = true;
    	}else if(Arrays.binarySearch(mSupportOtherModel, Build.MODEL) > -1){
    		bsupport = true;    		
    	}    	
    	return bsupport;
    }

    private boolean IsSupportDeviceModel_No_SIM(){
    	boolean bsupport = false;
    	
    	// Only the main array is searched here, so a model listed only in the other array is
    	// supported only when a usable SIM is present.
    	String[] mSupportModel = FMCApplication.getInstance().getResources().getStringArray(R.array.TBPhone_support_device_model);    			
    	Arrays.sort(mSupportModel);
    			
    	if(Arrays.binarySearch(mSupportModel, Build.MODEL) > -1){
    		bsupport = true;
    	}
    	
    	return bsupport;
    }
    
    private boolean checkSimCard(){
    	boolean bCardUse = false; 
    	
    	// Throws if mContext is null. An absent or unknown SIM state returns false without reading
    	// the operator.
    	TelephonyManager tm = (TelephonyManager) mContext.getSystemService(FMCApplication.getInstance().TELEPHONY_SERVICE);
    	
    	int simstate = tm.getSimState();
    	
    	if(simstate == TelephonyManager.SIM_STATE_ABSENT || simstate == TelephonyManager.SIM_STATE_UNKNOWN){
    		bCardUse = false;
        }else{
            // only a SIM of operator 45005 counts as usable
            if (tm.getSimOperator().equals("45005") )
            {
            	bCardUse = true;
            }
            else
            {
            	bCardUse = false;
            }       
        }

    	return bCardUse;
    }
    
    public boolean IsSupportAndroidSdkVersion(){
		return check_AndroidVersion();
	}
    
    private boolean check_AndroidVersion(){
    	boolean bSupportVerion = false;
    	
    	// Only these exact SDK levels pass, so 11 to 13 and 16 or above return false.
    	if(Build.VERSION.SDK_INT == 9 || Build.VERSION.SDK_INT == 10 || Build.VERSION.SDK_INT == 14 || Build.VERSION.SDK_INT ==15)
    		bSupportVerion = true;
    	
    	return bSupportVerion;    		
    }
}
