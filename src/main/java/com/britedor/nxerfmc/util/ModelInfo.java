/*
 * Maps Build.MODEL to a MODEL_NAME value by exact string comparison with a fixed list of model
 * strings, and stores the result in the static mModelName. The field reads Open_Base until
 * setModelInfo runs, and any model not in the list also maps to Open_Base.
 */
package com.britedor.nxerfmc.util;

import android.os.Build;

public class ModelInfo {
	
    public enum MODEL_NAME {
        Open_Base,
        NexusOne,
        KTTO1,
        KTTO2,
        Samsung,
        Pantech,
        PantechA710K,
        LG,
        SS_SHW_M250K
    }
	
    
    private static final String Open_Base   = "Open Base";
    private static final String NexusOne    = "Nexus One";
    private static final String KTTO1       = "EV-S100";
    private static final String KTTO2       = "KM-S120";
    private static final String Samsung     = "SHW-M130K";
    private static final String SS_SHW_M250K     = "SHW-M250K";
    private static final String Pantech     = "SKY IM-A630K";
    private static final String PantechA710K = "IM-A710K";
    private static final String LG          = "KU9500"; 
    
    /**
     * Public and static, so it is shared by the whole process and any code can read or overwrite
     * it. Each setModelInfo call replaces it.
     */
    public static MODEL_NAME mModelName = MODEL_NAME.Open_Base;

    
    public static void setModelInfo() {
        String modelName = Build.MODEL;
        
        NLog.d("[c] ModelInfo - setModelInfo.  modelName :" + Build.MODEL );
        
        convertToMODEL_NAME(modelName);
    }
    
    /**
     * Comparison is exact and case-sensitive, so for example "shw-m130k" does not match Samsung
     * and gives Open_Base.
     */
    private static void convertToMODEL_NAME(String modelName) {
        if (modelName.equals(NexusOne)) {
            mModelName = MODEL_NAME.NexusOne;
        } else if (modelName.equals(KTTO1)) {
            mModelName = MODEL_NAME.KTTO1;
        } else if (modelName.equals(KTTO2)) {
            mModelName = MODEL_NAME.KTTO2;
        } else if (modelName.equals(Samsung)) {
            mModelName = MODEL_NAME.Samsung;
        } else if (modelName.equals(Pantech)) {
            mModelName = MODEL_NAME.Pantech;
        } else if (modelName.equals(PantechA710K)) {
            mModelName = MODEL_NAME.PantechA710K;
        } else if (modelName.equals(LG)) {
            mModelName = MODEL_NAME.LG;
        } else if (modelName.equals(SS_SHW_M250K)) {
            mModelName = MODEL_NAME.SS_SHW_M250K;
        } else {
            mModelName = MODEL_NAME.Open_Base;
        }
    }

}
