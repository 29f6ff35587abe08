/*
 * Writes each finished call to the app's own call log provider and mirrors it into the device's
 * call log, choosing that log's URI and rejected-call type by device model. addCall turns the
 * presentation into either a sentinel or a separator-stripped number and inserts the app row with
 * oemid -1. It then inserts the device row, writes that row's id back into the app row's oemid,
 * and trims the logs to 500 entries through removeExpiredEntries. The chat methods touch only the
 * app log: addOrUpdateChatLog keeps one row per number by updating rows of type '11' in place, and
 * resolves chat IDs through a static cache. addOrUpdateChatLog and deleteChatLog are synchronized
 * on the FMCUiCalls class.
 */
package com.britedor.nxerfmc.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.britedor.nxerfmc.contacts.provider.CallLogProvider;
import com.britedor.nxerfmc.telephony.ConnectionBase;
import com.britedor.nxerfmc.util.ModelInfo;
import com.britedor.nxerfmc.util.NLog;
import com.britedor.nxerfmc.util.NStringUtility;

import java.util.HashMap;
import java.util.Map;

public class UiCallLog extends android.provider.CallLog {
	/**
	 * Log tag used by addCall only; the other methods log without it.
	 */
	private static final String tag = "FMCUiCallLog";

    /**
     * Extending Calls makes the bare CONTENT_URI used in addCall and removeExpiredEntries resolve
     * to the platform Calls.CONTENT_URI.
     */
    public static class FMCUiCalls extends Calls {
        
        /**
         * Column in the app log; every insert in this class writes 1 to it.
         */
        public static final String   FMC_CALL_MODE_TYPE = "fmccalltype";
        
        /**
         * Cache from chat user ID to resolved phone number, used only inside the synchronized
         * addOrUpdateChatLog and never cleared; a cached null or empty value triggers a fresh
         * lookup, so failed resolutions are retried on the next message.
         */
        private static Map<String,String> mapNumberForUserID = new HashMap<String,String>();

		/**
		 * Adds a call to the FMC call log and to the vendor call log.
		 * @param presentation < PRESENTATION_ALLOWED		// Number is present & allowed.
		 *							PRESENTATION_RESTRICTED			// Number is present but is restricted.
		 *							PRESENTATION_PAYPHONE			// Number represents a payphone.
		 *							PRESENTATION_UNKNOWN;			// Number is not present.
		 * @return uri of the vendor call log entry, or null
		 */
        public static Uri addCall(CallerInfo ci, Context context, String presentationNumber, int presentation, int callType,
                long start, int duration, int fmccalltype) {
        	
        	// Stays null when the number is skipped, when the app insert fails, or when the device
        	// insert returns null.
        	Uri resultUri = null;
        	
            NLog.d(tag,"addCall : number = " + presentationNumber + ", presentation = " + presentation);
        	
            // Numbers starting with "**" are not logged.
        	if(!(presentationNumber != null && presentationNumber.startsWith("**"))){
        		
	            final ContentResolver resolver = context.getContentResolver();
	            
	            // Both logs always get the same value: -1 for unknown, -2 for restricted, -3 for
	            // payphone, otherwise the stripped digits.
	            String strNumberForFMCDB = "-1";
	            String strNumberForVendorDB = "-1";
	            
                if (presentation == ConnectionBase.PRESENTATION_RESTRICTED)
                {	//Call Restricted
                	
                	strNumberForFMCDB = "-2";
                	strNumberForVendorDB = "-2";
                	
                	// This clears the name on the caller's own CallerInfo object, and the cleared
                	// name is what both inserts write.
                	if(ci != null) ci.name = "";

                } 
                else if (presentation == ConnectionBase.PRESENTATION_PAYPHONE)
                {	//Payphone
                	strNumberForFMCDB = "-3";
                	strNumberForVendorDB = "-3";
                	
                	if(ci != null) ci.name = "";
                } 
                else if (TextUtils.isEmpty(presentationNumber) || presentation == ConnectionBase.PRESENTATION_UNKNOWN)
                {	//Unknown number
                	strNumberForFMCDB = "-1";
                	strNumberForVendorDB = "-1";
                	
                	if(ci != null) ci.name = "";
                    
                }else{
                	
                	// If NStringUtility.isPassSeparator accepts the number, it is stored with
                	// separators stripped; otherwise ci.name is tried as the number source, and
                	// failing that the call is logged as unknown with the name cleared.
                	boolean isPass = NStringUtility.isPassSeparator(presentationNumber);
	            	NLog.d(tag,"addCall : isPassSeparator = " + isPass);
                	
	            	if(isPass){
	            		// Both logs get the number with separators stripped.
	            		strNumberForFMCDB = PhoneNumberUtils.stripSeparators(presentationNumber);
	            		strNumberForVendorDB = PhoneNumberUtils.stripSeparators(presentationNumber);
	            		
	            	}else{

	            		if(ci != null)NLog.d(tag,"addCall : ci.name = " + ci.name);
                    	// ci.name goes through the same check; when it passes, the stripped name
                    	// becomes the logged number for both logs.
                    	if(ci != null && NStringUtility.isPassSeparator(ci.name)){
                    		strNumberForFMCDB = PhoneNumberUtils.stripSeparators(ci.name);
                    		strNumberForVendorDB = PhoneNumberUtils.stripSeparators(ci.name);
                    		
                    	}else{
	                    	strNumberForFMCDB = "-1";
	                    	strNumberForVendorDB = "-1";
                    		if(ci != null) ci.name = "";
                    	}
	            	}
                	NLog.d(tag,"addCall : number = " + strNumberForFMCDB);

                }
                
                // When stripping leaves an empty string, the else branch below writes nothing,
                // skips pruning and returns null.
                if(null != strNumberForFMCDB && !strNumberForFMCDB.equals(""))
                {
	                final ContentValues fmc_values = new ContentValues();
	                
	                // The placeholder -1 is overwritten with the device row's id at the update
	                // below; it stays -1 if the device insert fails or returns null.
	                fmc_values.put("oemid",Integer.valueOf(-1));
	                fmc_values.put("number", strNumberForFMCDB);
	                fmc_values.put("type", Integer.valueOf(callType));
	                fmc_values.put("date", Long.valueOf(start));
	                fmc_values.put("duration", Long.valueOf(duration));
	                fmc_values.put("new", Integer.valueOf(1));
	                fmc_values.put(FMC_CALL_MODE_TYPE,Integer.valueOf(1));
	                
	                // Without ci the name, numbertype and numberlabel columns are omitted and the
	                // provider's defaults apply.
	                if (ci != null) {
	                    fmc_values.put("name", ci.name);
	                    fmc_values.put("numbertype", Integer.valueOf(ci.numberType));
	                    fmc_values.put("numberlabel", ci.numberLabel);
	                    
	                }
	            
	            	Uri fmcresult = null;
					try
					{
						// An exception is logged and swallowed; fmcresult stays null, which skips
						// the device insert while pruning still runs.
						fmcresult = resolver.insert(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, fmc_values);
					} catch (Exception e)
					{
						NLog.e(e.getMessage());
					}

                    // The business copy gets the same values, but its returned Uri is ignored, so
                    // its oemid stays -1 because the later update targets only CONTENT_URI.
                    if( FMCApplication.isInstalledBizPkg(context) ){
                        // The business package keeps its own copy of the log.
                        try
                        {
                            resolver.insert(CallLogProvider.FMCOEMCallLogs.BIZ_CONTENT_URI, fmc_values);
                        } catch (Exception e)
                        {
                            NLog.e(e.getMessage());
                        }
                    }
	            	
	            	if (fmcresult != null) {
	                    int fmcuid = Integer.parseInt(fmcresult.getPathSegments().get(1));
	                    
	                    // Device values carry no oemid, chat or FMC_CALL_MODE_TYPE column; TYPE is
	                    // set by whichever branch below runs.
	                    final ContentValues values = new ContentValues();
	                    values.put("number", strNumberForVendorDB);
	                    values.put("type", Integer.valueOf(callType));
	                    values.put("date", Long.valueOf(start));
	                    values.put("duration", Long.valueOf(duration));
	                    values.put("new", Integer.valueOf(1));
        
	                    if (ci != null) {
	                        values.put("name", ci.name);
	                        values.put("numbertype", Integer.valueOf(ci.numberType));
	                        values.put("numberlabel", ci.numberLabel);
	                    }
	
	                    // Only one of the four inserts runs, tested in order: LG, Pantech, the
	                    // listed Samsung model strings, then the platform log; each maps only the
	                    // rejected type and passes other types through.
	                    if (FMCUtility.isSupportModelforLG())
	                    {
	                    	int lgtype = callType;
	                    	
	                        if (lgtype == CallLogProvider.FMCOEMCallLogs.REJECTED_TYPE) lgtype = CallLogProvider.FMCOEMCallLogs.LG_REJECTED_TYPE;
	                        values.put(CallLog.Calls.TYPE, lgtype);
	                        // Unlike the app inserts, the device inserts are not wrapped in try,
	                        // so a provider exception propagates out of addCall and leaves the app
	                        // row with oemid -1.
	                        resultUri = resolver.insert(CallLogProvider.LG_OEM_CONNTENT_URI, values);
	                    } 
	                    else if (FMCUtility.isSupportModelforPantech())
	                    {
	                    	int pantechType = callType;
	                        
	                        // Pantech stores a rejected call as incoming plus a flag column:
	                        // "feature" for the IM-A850, IM-A890 and IM-A900 prefixes, "reject"
	                        // for other models.
	                        if ( pantechType == CallLogProvider.FMCOEMCallLogs.REJECTED_TYPE) {
	                        	pantechType = CallLog.Calls.INCOMING_TYPE;
	                            if (Build.MODEL.startsWith("IM-A850") 
	                            		|| Build.MODEL.startsWith("IM-A890")
	                            		|| Build.MODEL.startsWith("IM-A900"))
	                                values.put("feature", "1");
	                            else
	                                values.put("reject", "1");
	                        }
	                        
	                        values.put(CallLog.Calls.TYPE, pantechType);
	                        resultUri = resolver.insert(CallLogProvider.PANTECT_OEM_CONNTENT_URI, values);
	                        
	                    } 
	                    else if (Build.MODEL.equals("SHV-E250S")
	                           || Build.MODEL.equals("SHV-E250K")
	                           || Build.MODEL.equals("SHV-E250L")
	                           || Build.MODEL.equals("SHV-E210S")
	                           || Build.MODEL.equals("SHV-E210K")
	                           || Build.MODEL.equals("SHV-E210L")
	                           || Build.MODEL.equals("SHV-E300S")
	                           || Build.MODEL.equals("SHV-E300K")
	                           || Build.MODEL.equals("SHV-E300L")
	                           || Build.MODEL.equals("SHV-E330S")
	                           || Build.MODEL.equals("SHV-E330K")
	                           || Build.MODEL.equals("SHV-E330L")
	                           || Build.MODEL.startsWith("SM-G900")) {
                    	
	                    	// These exact model strings and any SM-G900 prefix use
	                    	// OEM_CONTENT_URI, with rejected calls stored as
	                    	// SHV_E205S_REJECTED_TYPE.
	                    	int s3_glay_type = callType;
	                        if (s3_glay_type == CallLogProvider.FMCOEMCallLogs.REJECTED_TYPE)	s3_glay_type = CallLogProvider.FMCOEMCallLogs.SHV_E205S_REJECTED_TYPE;
	                        values.put(CallLog.Calls.TYPE, s3_glay_type);
	                        resultUri = resolver.insert(CallLogProvider.OEM_CONTENT_URI, values);
	                    } else {
	                    	int openbaseType = callType;
	                    	// On all other devices the platform log gets 4 as a missed call.
	                    	if (openbaseType == CallLogProvider.FMCOEMCallLogs.REJECTED_TYPE)	openbaseType = CallLog.Calls.MISSED_TYPE;
	                        values.put(CallLog.Calls.TYPE, openbaseType);
	                        resultUri = resolver.insert(CONTENT_URI, values);
	                    }
	                    
	
	                    // The device row id is parsed the same way as fmcuid, and the update links
	                    // the two rows; fmcuid is an int, so it is concatenated into the where
	                    // clause unquoted, and the update count is ignored.
	                    if (resultUri != null) {
	                        final int oemid = Integer.parseInt(resultUri.getPathSegments().get(1));
	                        // UPDATE OEMID IN DB
	                        final ContentValues updateoemid = new ContentValues(1);
	                        updateoemid.put("oemid",Integer.valueOf(oemid));
	                        String where = "_id=" + fmcuid;
	                        resolver.update(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, updateoemid, where, null);
	                    }
	            	}
	            	
	                // Pantech and PantechA710K skip pruning; every other model prunes, even when
	                // the app insert failed.
	                if(ModelInfo.mModelName == ModelInfo.MODEL_NAME.Pantech || ModelInfo.mModelName == ModelInfo.MODEL_NAME.PantechA710K)
	                {
	                	NLog.d("[c] FMCUiCalls - addCall , mModelName :"+ModelInfo.mModelName);
	                }
	                else
	                {
	                	NLog.d("[c] FMCUiCalls - addCall , mModelName :"+ModelInfo.mModelName+" Dependancy :"+ModelInfo.MODEL_NAME.Open_Base);
	                    // Remove the oldest records if we have more than 500
	                    // entries in DB
	                    removeExpiredEntries(context);
	                }
                }
                else // Number is empty, just skip
                {
                	// Nothing was written and no pruning runs here.
                	NLog.d("[c] FMCUiCalls - addCall , number : empty. canceled");
                	resultUri = null;
                }
        		
            }
            else
            {
            	NLog.d("[c] FMCUiCalls - addCall , number : **. canceled");
            	
            }

            return resultUri;
        }
        
        /**
         * Inserts one chat row into the app log only, with duration 0: no device mirror, no ID
         * resolution, no pruning and no lock. It returns the new row's Uri, or null when the
         * number is empty or the insert throws.
         */
        public static Uri addChatLog(CallerInfo ci, Context context, String number, int callType,
                long chatTime, int fmccalltype, String chatText)
        {
        	String phoneNumber = number;
        	Uri resultUri = null;
            final ContentResolver resolver = context.getContentResolver();
            
            if(number == null || number.equals(""))
            {	//Empty number
            	NLog.d("[c] FMCUiCalls - addChatLog , number : empty. canceled");
            }
            else
            {
	            ContentValues fmc_values = new ContentValues();
	            
	            fmc_values.put("oemid",Integer.valueOf(-1));
	            fmc_values.put("number", phoneNumber);
	            fmc_values.put("type", Integer.valueOf(callType));
	            fmc_values.put("date", Long.valueOf(chatTime));
	            fmc_values.put("duration", Long.valueOf(0));	//채팅로그는 duration 0;
	            fmc_values.put("new", Integer.valueOf(1));
	            fmc_values.put("chat",chatText);
	            fmc_values.put(FMC_CALL_MODE_TYPE,Integer.valueOf(1));
	            
	            if (ci != null) {
	                fmc_values.put("name", ci.name);
	                fmc_values.put("numbertype", Integer.valueOf(ci.numberType));
	                fmc_values.put("numberlabel", ci.numberLabel);
	            }
	            
				try
				{
					resultUri = resolver.insert(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, fmc_values);
				} catch (Exception e)
				{
					NLog.e(e.getMessage());
				}
					
            }
            
            return resultUri;
        }

        /**
         * Because the method is synchronized, the update-then-insert sequence and the cache access
         * cannot interleave with another call to this method or to deleteChatLog. Another chat
         * from the same number only changes the existing row's date and text.
         */
        synchronized public static void addOrUpdateChatLog(CallerInfo ci, Context context, String idNumber, int callType,
                long chatTime, int fmccalltype, String chatText)
        {
        	String phoneNumber = idNumber;
        	String orgPhoneNumber = null;
        	
            final ContentResolver resolver = context.getContentResolver();
            
            if(idNumber == null || idNumber.equals(""))
            {	//Empty number
            	NLog.d("[c] FMCUiCalls - addOrUpdateChatLog , number : empty. canceled");
            }
            else
            {
            	// The cache is consulted first, then FMCApplication.getPhoneNumberFromID; the
            	// lookup result is stored even when it is null or empty.
            	orgPhoneNumber = mapNumberForUserID.get(idNumber);
            	if(orgPhoneNumber == null || orgPhoneNumber.equals("")){
            		orgPhoneNumber = FMCApplication.getInstance().getPhoneNumberFromID(idNumber);
            		if(orgPhoneNumber == null || orgPhoneNumber.equals("")){
            			NLog.d("[c] FMCUiCalls - addChatLog , not orgPhoneNumber");
            		}
            		mapNumberForUserID.put(idNumber, orgPhoneNumber);
            	}
            	
            	// The row is keyed by the resolved phone number, or by the ID passed in when none
            	// was resolved.
            	if(orgPhoneNumber != null && !orgPhoneNumber.equals("")){
            		phoneNumber = orgPhoneNumber;
            	}
            	
            	// Update the existing chat row of this number, if any.
    			String where = "number=" + DatabaseUtils.sqlEscapeString(String.valueOf(phoneNumber)) + " AND type='11'";
            	
	            // Only date and chat change on an update; name, new flag and type keep their old
	            // values, and every matching row is updated.
	            ContentValues updateoemid = new ContentValues(1);
	            updateoemid.put("date", Long.valueOf(chatTime));
	            updateoemid.put("chat",chatText);

	            int chatUpdateResult = resolver.update(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, updateoemid, where, null);
	            // A count of 0 means no row matched, so a full row is inserted with the given
	            // callType.
	            if( 0 == chatUpdateResult){
	            	// does not exist chat-row --> new CHAT row
		            ContentValues fmc_values = new ContentValues();

		            fmc_values.put("oemid",Integer.valueOf(-1));
		            fmc_values.put("number", phoneNumber);
		            fmc_values.put("type", Integer.valueOf(callType));
		            fmc_values.put("date", Long.valueOf(chatTime));
		            fmc_values.put("duration", Long.valueOf(0));	//채팅로그는 duration 0;
		            fmc_values.put("new", Integer.valueOf(1));
		            fmc_values.put("chat",chatText);
		            fmc_values.put(FMC_CALL_MODE_TYPE,Integer.valueOf(1));
		            
		            if (ci != null) {
		                fmc_values.put("name", ci.name);
		                fmc_values.put("numbertype", Integer.valueOf(ci.numberType));
		                fmc_values.put("numberlabel", ci.numberLabel);
		            }
		            
		            Uri resultUri = null;
					try
					{
						resultUri = resolver.insert(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, fmc_values);
					} catch (Exception e)
					{
						NLog.e(e.getMessage());
					}
					// This logs after any insert attempt; resultUri is null if the insert threw.
					NLog.d("[c] FMCUiCalls - addOrUpdateChatLog , no text chat callLog in db. so insert. resultUri="+resultUri);
				}
	            
            }
            return;
        }
        
        /**
         * A null or empty number deletes every type '11' row in the app log; otherwise only that
         * number's rows are deleted. Returns the deleted count, or -1 if the delete throws; the
         * business copy is not touched.
         */
        synchronized public static int deleteChatLog(Context context, String number)
        {
        	int deletedRows = -1;
            ContentResolver resolver = context.getContentResolver();
            String where;
            
            if(number == null || number.equals("")){
            	NLog.d("[c] FMCUiCalls - deleteChatLog _ delete all.");
            	where= "type='11'";
            }
            else
            {
            	where = "number=" + DatabaseUtils.sqlEscapeString(number) + " AND type='11'";
            }
        	
            try {
            	deletedRows = resolver.delete(CallLogProvider.FMCOEMCallLogs.CONTENT_URI, where, null);
            	NLog.d("[c] FMCUiCalls - deleteChatLog _ delete rows count="+deletedRows);
            } catch (Exception e) {
                NLog.e(e.getMessage());
            }
            
            return deletedRows;
        }

        /**
         * In SQLite, LIMIT -1 means no limit, so each subquery selects every row after the 500
         * newest by date, e.g. 503 rows lose their 3 oldest. The app and business deletes are not
         * in try, so their exceptions propagate to addCall.
         */
        private static void removeExpiredEntries(Context context) {
            final ContentResolver resolver = context.getContentResolver();

            // Keep only the newest 500 entries of the FMC call log.
            int count = resolver.delete(CallLogProvider.FMCOEMCallLogs.CONTENT_URI,
                            "_id IN (SELECT _id FROM oem_calllogs ORDER BY date DESC LIMIT -1 OFFSET 500)",
                    null);
            NLog.d("removeExpiredEntries - fmc call log delete count = " + count);
            
            if( FMCApplication.isInstalledBizPkg(context) ){
	            count = resolver.delete(CallLogProvider.FMCOEMCallLogs.BIZ_CONTENT_URI,
	                    "_id IN (SELECT _id FROM oem_calllogs ORDER BY date DESC LIMIT -1 OFFSET 500)",
		            null);
	            NLog.d("removeExpiredEntries - fmc call log delete count = " + count);
            }
            
            // Samsung and SS_SHW_M250K trim a device log whose table is named logs, picking the
            // URI with the same LG and Pantech checks as addCall; all other models trim the
            // platform calls table, and only that delete catches exceptions.
            switch (ModelInfo.mModelName) {
            case Samsung:
            case SS_SHW_M250K:
            	NLog.d("[c] FMCUiCalls - removeExpiredEntries , mModelName :"+ModelInfo.mModelName+" Dependancy :"+ModelInfo.MODEL_NAME.Samsung);
            	Uri uri = null;
                if (FMCUtility.isSupportModelforLG())
                    uri = CallLogProvider.LG_OEM_CONNTENT_URI;
                else if (FMCUtility.isSupportModelforPantech())
                    uri = CallLogProvider.PANTECT_OEM_CONNTENT_URI;
                else
                	uri = CallLogProvider.OEM_CONTENT_DEL_URI;

                // Keep only the newest 500 entries of the oem call log.
                count = resolver.delete(uri,
                                "_id IN (SELECT _id FROM logs ORDER BY date DESC LIMIT -1 OFFSET 500)", null);
            	break;
            default:
            	NLog.d("[c] FMCUiCalls - removeExpiredEntries , mModelName :"+ModelInfo.mModelName+" Dependancy:"+ModelInfo.MODEL_NAME.Open_Base);
            	try {
            		count = resolver.delete(CONTENT_URI,
                            "_id IN (SELECT _id FROM calls ORDER BY date DESC LIMIT -1 OFFSET 500)",
                	null);
            	} catch (Exception e) {
                    NLog.e(e.getMessage());
                }
            	break;
            }
            // count is the last delete's result; if the default-branch delete throws, it still
            // holds the app or business count.
            NLog.d("removeExpiredEntries - oem call log delete count = " + count);
        }
    }
}
