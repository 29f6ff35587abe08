/*
 * Stores and reads provisioning settings in one private SharedPreferences file through a lazily
 * created, process-wide instance. Every accessor first calls initSharedPreferences with the
 * caller's Context, so callers need no separate setup step; the preferences handle and a single
 * Editor are created once and then shared by all readers and writers. Readers return a fixed
 * default for each key when the key is absent. setData writes a whole ProvisionData record, and
 * getProvisioningResult copies provisioning data from the package's default preferences file when
 * this file has no success flag but that legacy file does. clear wipes every key through the
 * shared Editor.
 */
package com.britedor.nxerfmc.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.britedor.nxerfmc.util.ExPreference;
import com.britedor.nxerfmc.util.NLog;

public class ProvisionPreference {
	/**
	 * Name of the preferences file that holds every key below; it is opened in private mode, so
	 * only this app reads it.
	 */
	private static final String TAG_PREFERENCE = "FMC_PREFERENCE";
	/**
	 * Created by the first getInstance call; after releaseInstance sets it to null, the next
	 * getInstance builds a fresh object whose preferences and editor are opened again on first
	 * use.
	 */
	private static volatile ProvisionPreference m_oExPreference = null;
	private SharedPreferences m_oPreferences;
	/**
	 * One Editor is shared by every setter, so an apply in any method also commits puts that
	 * another method has staged but not yet applied.
	 */
	private SharedPreferences.Editor m_oEditor = null;
	/**
	 * These strings are the storage keys inside the file; renaming one leaves values already saved
	 * under the old key unreadable through these methods.
	 */
	private static final String PREF_TYPE_USER_ID = "P_USER_ID";
	private static final String PREF_TYPE_BIZ_GROUP_URL = "P_BIZ_GROUP_URL";
	private static final String PREF_TYPE_BIZ_GROUP_ID = "P_BIZ_GROUP_ID";
	private static final String PREF_TYPE_UC_ID = "P_UC_ID";
	private static final String PREF_TYPE_USER_PW = "P_USER_PW";
	private static final String PREF_TYPE_UC_SERVER_IP = "P_UC_SERVER_IP";
	private static final String PREF_TYPE_UC_SERVER_PORT = "P_UC_SERVER_PORT";
	private static final String PREF_TYPE_UC_ROUNDEE_IP = "P_UC_ROUNDEE_IP";
	private static final String PREF_TYPE_UC_ROUNDEE_PORT = "P_UC_ROUNDEE_PORT";
	private static final String PREF_TYPE_UC_ROUNDEE_FILE_UPLOAD_URL = "P_UC_ROUNDEE_FILE_UPLOAD_URL";
	private static final String PREF_TYPE_UC_ROUNDEE_FILE_DOWNLOAD_URL = "P_UC_ROUNDEE_FILE_DOWNLOAD_URL";
	private static final String PREF_TYPE_USER_PASS_TYPE = "P_USER_PASS_TYPE";
	private static final String PREF_TYPE_EXPIRED_TIME = "P_EXPIRED_TIME";
	private static final String PREF_TYPE_ENABLE_UC = "P_ENABLE_UC";
	private static final String PREF_TYPE_ORGAN_DISPLAY_ONLY_MINE = "P_ORGAN_DISPLAY_ONLY_MINE";
	private static final String PREF_TYPE_MY_GROUP_ID = "P_MY_GROUP_ID";
	private static final String PREF_TYPE_VERSION_CODE = "P_VERSION_CODE";
	private static final String PREF_TYPE_DOWNLOAD_URL = "P_DOWNLOAD_URL";
	private static final String PREF_TYPE_TOS_TYPE = "P_TOS_TYPE";
	private static final String PREF_TYPE_TOS_VALUE = "P_TOS_VALUE";
	private static final String PREF_TYPE_CODEC_INFO = "P_CODEC_INFO";
	private static final String PREF_TYPE_PICKUP_BUTTON = "P_PICKUP_BUTTON";
	private static final String PREF_TYPE_ORGANIZATION_DISPLAY = "P_ORGANIZATION_DISPLAY";
	private static final String PREF_TYPE_DISPLAYNAME_ENCODING = "P_DISPLAYNAME_ENCODING";
	private static final String PREF_TYPE_PROVISIONING_RESULT = "P_PROVISIONING_RESULT";
	private static final String PREF_TYPE_STORED_CONFIG_SERVER = "P_STORED_CONFIG_SERVER";
	private static final String PREF_TYPE_STORED_REAL_NUMBER = "P_STORED_REAL_NUMBER";
	private static final String PREF_TYPE_STORED_PHONE_NUMBER = "P_STORED_PHONE_NUMBER";
	private static final String PREF_TYPE_STORED_PASSWORD = "P_STORED_PASSWORD";
	private static final String PREF_TYPE_STORED_GCM_REGI_ID = "P_STORED_GCM_REGI_ID";
	private static final String PREF_TYPE_CONFIG = "P_CONFIG";

	/**
	 * Lazily creates the instance on first call and returns that same object on later calls until
	 * releaseInstance clears it.
	 */
	public static ProvisionPreference getInstance() {
		if (m_oExPreference == null) {
			m_oExPreference = new ProvisionPreference();
		}

		return m_oExPreference;
	}

	/**
	 * Only drops the static reference; the stored data stays in the file, and a later getInstance
	 * reopens it.
	 */
	public static void releaseInstance() {
		m_oExPreference = null;
	}

	/**
	 * Each field is filled only while it is null, so only the first Context passed in is used and
	 * later ones are ignored. The editor is made after the preferences because it is obtained from
	 * them.
	 */
	public void initSharedPreferences(Context a_oContext) {
		if (m_oPreferences == null) {
			m_oPreferences = a_oContext.getSharedPreferences(TAG_PREFERENCE, Context.MODE_PRIVATE);
		}

		if (m_oEditor == null) {
			m_oEditor = m_oPreferences.edit();
		}
	}
	
	/**
	 * Returns null when no user id has been stored; the string-valued getters below follow this
	 * pattern and differ only in key and default.
	 */
	public String getUserId(Context mContext) {
		String user_id = null;
		initSharedPreferences( mContext );
		if(m_oPreferences != null) {
			user_id = m_oPreferences.getString(PREF_TYPE_USER_ID, null);
		}
		return user_id;
	}
	
	public String getUserPassword(Context mContext) {
		String user_pw = null;
		initSharedPreferences( mContext );
		if(m_oPreferences != null) {
			user_pw = m_oPreferences.getString(PREF_TYPE_USER_PW, null);
		}
		return user_pw;
	}	
	
	public String getUCServerIp(Context mContext) {
		String uc_server_ip = null;
		initSharedPreferences( mContext );
		if(m_oPreferences != null) {
			uc_server_ip = m_oPreferences.getString(PREF_TYPE_UC_SERVER_IP, null);
		}
		return uc_server_ip;
	}	
	
	public String getUCServerPort(Context mContext) {
		String uc_server_port = null;
		initSharedPreferences( mContext );
		if(m_oPreferences != null) {
			uc_server_port = m_oPreferences.getString(PREF_TYPE_UC_SERVER_PORT, null);
		}
		return uc_server_port;
	}
	
	/**
	 * The stored text is compared case-insensitively with "on": "ON" or "On" gives true, while
	 * "off", "yes" or a missing key give false.
	 */
	public boolean isUcEnabled(Context mContext) {
		String enable_uc = "off";
		initSharedPreferences( mContext );
		if(m_oPreferences != null) {
			enable_uc = m_oPreferences.getString(PREF_TYPE_ENABLE_UC, "off");
		}
		
		if(enable_uc.equalsIgnoreCase("on")) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Unlike getUserId, this getter and the ones below default to an empty string, so callers test
	 * for emptiness rather than null.
	 */
	public String getUcId( Context context ) {
		String uc_id = "";
		initSharedPreferences( context );
		if(m_oPreferences != null) {
			uc_id = m_oPreferences.getString(PREF_TYPE_UC_ID, "");
		}
		
		return uc_id;		
	}
	
	public String getUcRoundeeIp( Context context ) {
		String uc_roundee_ip = "";
		initSharedPreferences( context );
		if( m_oPreferences != null ) {
			uc_roundee_ip = m_oPreferences.getString(PREF_TYPE_UC_ROUNDEE_IP, "");
		}
		
		return uc_roundee_ip;
	}
	
	public String getUcRoundeePort( Context context ) {
		String uc_roundee_port = "";
		initSharedPreferences( context );
		if( m_oPreferences != null ) {
			uc_roundee_port = m_oPreferences.getString(PREF_TYPE_UC_ROUNDEE_PORT, "");
		}
		
		return uc_roundee_port;
	}	
	
	public String getUcRoundeeFileUploadUrl( Context context ) {
		String uc_roundee_file_upload_url = "";
		initSharedPreferences( context );
		if( m_oPreferences != null ) {
			uc_roundee_file_upload_url = m_oPreferences.getString(PREF_TYPE_UC_ROUNDEE_FILE_UPLOAD_URL, "");
		}
		
		return uc_roundee_file_upload_url;
	}	
	
	public String getUcRoundeeFileDownloadUrl( Context context ) {
		String uc_roundee_file_download_url = "";
		initSharedPreferences( context );
		if( m_oPreferences != null ) {
			uc_roundee_file_download_url = m_oPreferences.getString(PREF_TYPE_UC_ROUNDEE_FILE_DOWNLOAD_URL, "");
		}
		
		return uc_roundee_file_download_url;
	}	
	
	public String getTosType( Context context ) {
		String tos_type = "";
		initSharedPreferences( context );
		if( m_oPreferences != null ) {
			tos_type = m_oPreferences.getString( PREF_TYPE_TOS_TYPE, "" );
		}
		
		return tos_type;
	}
	
	public String getTosValue( Context context ) {
		String tos_value = "";
		initSharedPreferences( context );
		if( m_oPreferences != null ) {
			tos_value = m_oPreferences.getString( PREF_TYPE_TOS_VALUE, "" );
		}
		
		return tos_value;
	}	
	
	public String getCodecInfo( Context context ) {
		String codec_info = "";
		initSharedPreferences( context );
		if( m_oPreferences != null ) {
			codec_info = m_oPreferences.getString( PREF_TYPE_CODEC_INFO, "" );
		}
		
		return codec_info;
	}	
	
	/**
	 * Returns the expiry exactly as stored, or null when absent; the text is not parsed here.
	 */
	public String getExpiredTime(Context mContext) {
		String expired_time = null;
		initSharedPreferences( mContext );		
		if(m_oPreferences != null) {
			expired_time = m_oPreferences.getString( PREF_TYPE_EXPIRED_TIME, null);
		}
		
		return expired_time;
	}	
	
	/**
	 * Defaults to "1" when absent, the same default the legacy migration uses for this field.
	 */
	public String getUserPassType( Context mContext ) {
		String user_pass_type = "1";
		initSharedPreferences( mContext );		
		if(m_oPreferences != null) {
			user_pass_type = m_oPreferences.getString( PREF_TYPE_USER_PASS_TYPE, "1");
		}
		
		return user_pass_type;
	}	
	
	/**
	 * Overwrites only the business group URL, leaving the other fields from the last setData in
	 * place. The write is applied asynchronously. Passing null removes the key, after which
	 * getBizGroupUrl returns "".
	 */
	public void setBizGroupUrl(Context context, String strOrgIp) {
		initSharedPreferences( context );

		if(m_oEditor != null){
			m_oEditor.putString( PREF_TYPE_BIZ_GROUP_URL, strOrgIp );
			m_oEditor.apply();
		}
	}
	
	public String getBizGroupUrl( Context context ) {
		String biz_group_url = "";
		initSharedPreferences( context );
		if(m_oPreferences != null) {
			biz_group_url = m_oPreferences.getString( PREF_TYPE_BIZ_GROUP_URL, "");
		}
		
		return biz_group_url;
	}
	
	public String getBizGroupId( Context context ) {
		String biz_group_id = "";
		initSharedPreferences( context );
		if(m_oPreferences != null) {
			biz_group_id = m_oPreferences.getString( PREF_TYPE_BIZ_GROUP_ID, "");
		}
		
		return biz_group_id;
	}
	
	/**
	 * Returns the raw stored string with an empty default; unlike isUcEnabled, it is not turned
	 * into a boolean here.
	 */
	public String getOrganDispalyOnlyMine( Context context ) {
		String organ_display_only_mine = "";
		
		initSharedPreferences( context );
		
		if(m_oPreferences != null) {
			organ_display_only_mine = m_oPreferences.getString( PREF_TYPE_ORGAN_DISPLAY_ONLY_MINE, "");
		}
		
		return organ_display_only_mine;
	}
	
	public String getMyGroupId( Context context ) {
		String my_group_id = "";
		
		initSharedPreferences( context );
		
		if(m_oPreferences != null) {
			my_group_id = m_oPreferences.getString( PREF_TYPE_MY_GROUP_ID, "");
		}
		
		return my_group_id;
	}	
	
	public String getVersionCode( Context context ) {
		String version_code = "";
		
		initSharedPreferences( context );
		
		if(m_oPreferences != null) {
			version_code = m_oPreferences.getString( PREF_TYPE_VERSION_CODE, "");
		}
		
		return version_code;
	}	
	
	public String getDownloadUrl( Context context ) {
		String download_url = "";

		initSharedPreferences( context );

		if(m_oPreferences != null) {
			download_url = m_oPreferences.getString( PREF_TYPE_DOWNLOAD_URL, "");
		}

		return download_url;
	}
	
	/**
	 * Overwrites the download URL written by setData, using the same key that getDownloadUrl
	 * reads.
	 */
	public void setDownloadUrl(Context context, String downUrl)
	{		
		initSharedPreferences( context );
		
		if(m_oEditor != null){
			m_oEditor.putString( PREF_TYPE_DOWNLOAD_URL, downUrl );
			m_oEditor.apply();
		}
	}	
	
	/**
	 * Defaults to the text "off" and returns the string itself, so callers compare it themselves.
	 */
	public String getPickupButton( Context context ) {
		String pickup_button = "off";
		
		initSharedPreferences( context );
		
		if(m_oPreferences != null) {
			pickup_button = m_oPreferences.getString( PREF_TYPE_PICKUP_BUTTON, "off");
		}
		
		return pickup_button;
	}	
	
	/**
	 * Defaults to uppercase "ON", which matches the default used when migrating legacy data.
	 */
	public String getOrganizationDisplay( Context context ) {
		String organization_display = "ON";
		
		initSharedPreferences( context );
		
		if(m_oPreferences != null) {
			organization_display = m_oPreferences.getString( PREF_TYPE_ORGANIZATION_DISPLAY, "ON");
		}
		
		return organization_display;
	}	
	
	/**
	 * Falls back to "UTF-8" when no encoding was provisioned.
	 */
	public String getDisplayNameEncoding(Context mContext) {
		String displayname_encoding = "UTF-8";
		initSharedPreferences( mContext );
		if(m_oPreferences != null) {
			displayname_encoding = m_oPreferences.getString( PREF_TYPE_DISPLAYNAME_ENCODING, "UTF-8");
		}
		return displayname_encoding;
	}	
	
	/**
	 * Returns the text "0" when no configuration has been stored; setData fills this key from the
	 * android_conf field.
	 */
	public String getConfigData(Context mContext) {
		String data = "0";	
		initSharedPreferences( mContext );
		if(m_oPreferences != null) {
			data = m_oPreferences.getString( PREF_TYPE_CONFIG, data );
		}			
		return data;
	}	
	
	/**
	 * Reads the provisioning success flag. If it is false, the method tries a one-time migration
	 * from the legacy default preferences file, so the first call can write many keys as a side
	 * effect.
	 */
	public boolean getProvisioningResult(Context context) {
		initSharedPreferences( context );
		boolean prov_auto_provisioning_result = false;
		
		if(m_oPreferences != null) {
			prov_auto_provisioning_result = m_oPreferences.getBoolean(PREF_TYPE_PROVISIONING_RESULT, false);
		}
		// For a package named "a.b", the legacy file opened below is "a.b_preferences".
		if(!prov_auto_provisioning_result) {
			// Migrate provisioning data from the legacy default preferences
			StringBuilder sbKeyResult = new StringBuilder();
			sbKeyResult.append(context.getPackageName());
			sbKeyResult.append("_preferences");

			SharedPreferences preferences = context.getSharedPreferences( sbKeyResult.toString(), Context.MODE_PRIVATE);
			prov_auto_provisioning_result = preferences.getBoolean("prov_auto_provisioning_result", false);

			// Migration runs only when the legacy file has its success flag set. This boolean is
			// staged on the shared editor, and the first setter apply below commits it together
			// with that setter's value.
			if(m_oEditor != null && prov_auto_provisioning_result == true) {
				m_oEditor.putBoolean(PREF_TYPE_PROVISIONING_RESULT, prov_auto_provisioning_result);

				// Passes 0L to ExPreference as the auto-provisioning success time whenever legacy
				// data is migrated.
				ExPreference.getInstance().setAutoProvisioningSuccessTime(context, 0L);
				
				ProvisionData oProvisionData = new ProvisionData();
				
				// These four values go through their own setters, and each setter applies
				// separately, before the ProvisionData record is written.
				setStoredConfigServer(context, preferences.getString("stored_configServer", null));
				setStoredUserRealNumber(context, preferences.getString("stored_userRealNumber", null));
				setStoredUserPhoneNumber(context, preferences.getString("stored_userPhoneNumber", null));
				setStoredUserPassword(context, preferences.getString("stored_userPassword", null));
				
				// Legacy keys differ from this file's keys, and the defaults here mirror this
				// class's getters. ProvisionData fields not read here, such as uc_id, the Roundee
				// values, TOS, codec, pickup and config, are written by setData with whatever a
				// new ProvisionData holds for them.
				oProvisionData.user_id = preferences.getString("user_id", null);
				oProvisionData.user_pass = preferences.getString("user_pass", null);
				oProvisionData.user_pass_type = preferences.getString("user_pass_type", "1");
				oProvisionData.biz_group_url = preferences.getString("biz_group_url", "");
				oProvisionData.biz_group_id = preferences.getString("biz_group_id", "");
				oProvisionData.expired_time = preferences.getString("expired_time", null);

				oProvisionData.enable_uc_str = preferences.getString("EnableUC", "off");

				oProvisionData.organ_display_only_mine = preferences.getString("organ_display_only_mine", "");
				oProvisionData.my_group_id = preferences.getString("my_group_id", "");

				// The UC server address and port are read only when UC is "on". setData applies
				// the same test, so with UC off they are left unset.
				if("on".equalsIgnoreCase(oProvisionData.enable_uc_str) ) {
					oProvisionData.uc_server_ip = preferences.getString("stored_uc_server_ip", null);
					oProvisionData.uc_server_port = preferences.getString("stored_uc_server_port", null);
				}

				oProvisionData.version_code = preferences.getString("version_code", "");
				oProvisionData.download_url = preferences.getString("download_url", "");			
				oProvisionData.organization_display = preferences.getString("organization_display", "ON");			
				oProvisionData.displayname_encoding = preferences.getString("displayname_encoding", "UTF-8");

				setData(context, oProvisionData);
				
				m_oEditor.apply();				
			}
		}

		// Returns true right after a successful migration; from then on the flag is found directly
		// in this file and the legacy file is not opened. Returns false when neither file has the
		// flag.
		return prov_auto_provisioning_result;
	}
	
	/**
	 * Setting false makes the next getProvisioningResult look at the legacy file again and, if
	 * that file's flag is set, migrate again.
	 */
	public void setProvisioningResult(Context context, boolean bResult) {
		initSharedPreferences( context );
		if(m_oEditor != null){
			m_oEditor.putBoolean( PREF_TYPE_PROVISIONING_RESULT, bResult );
			m_oEditor.apply();
		}		
	}	
	
	/**
	 * Writes to its own key, separate from setData. getProvisioningResult also calls it during
	 * migration.
	 */
	public void setStoredConfigServer(Context context, String configServer) {
		initSharedPreferences( context );
		if(m_oEditor != null){
			m_oEditor.putString( PREF_TYPE_STORED_CONFIG_SERVER, configServer );
			m_oEditor.apply();			
		}
	}	

	public String getStoredConfigServer(Context context) {
		String configServer = null;
		initSharedPreferences( context );
		if(m_oPreferences != null) {
			configServer = m_oPreferences.getString( PREF_TYPE_STORED_CONFIG_SERVER, null );			
		}		
		return configServer;
	}	
	
	/**
	 * Stored under a key that setData never writes, so it survives later setData calls but not
	 * clear.
	 */
	public void setStoredUserRealNumber(Context context, String userRealNumber) {
		initSharedPreferences( context );
		if(m_oEditor != null){
			m_oEditor.putString( PREF_TYPE_STORED_REAL_NUMBER, userRealNumber );
			m_oEditor.apply();			
		}
	}	

	public String getStoredUserRealNumber(Context context) {
		String userRealNumber = null;
		initSharedPreferences( context );
		if(m_oPreferences != null) {
			userRealNumber = m_oPreferences.getString( PREF_TYPE_STORED_REAL_NUMBER, null );			
		}		
		return userRealNumber;
	}	
	
	/**
	 * Same pattern as the real number: written only here and during migration, and read by
	 * getStoredUserPhoneNumber.
	 */
	public void setStoredUserPhoneNumber(Context context, String userPhoneNumber) {
		initSharedPreferences( context );
		if(m_oEditor != null){
			m_oEditor.putString( PREF_TYPE_STORED_PHONE_NUMBER, userPhoneNumber );
			m_oEditor.apply();			
		}
	}	

	public String getStoredUserPhoneNumber(Context context) {
		String userPhoneNumber = null;
		initSharedPreferences( context );
		if(m_oPreferences != null) {
			userPhoneNumber = m_oPreferences.getString( PREF_TYPE_STORED_PHONE_NUMBER, null );			
		}		
		
		return userPhoneNumber;
	}	
	
	/**
	 * Kept separately from the user_pass field that setData stores under the user password key;
	 * the two are not linked here.
	 */
	public void setStoredUserPassword(Context context, String userPassword) {
		initSharedPreferences( context );
		if(m_oEditor != null){
			m_oEditor.putString( PREF_TYPE_STORED_PASSWORD, userPassword );
			m_oEditor.apply();			
		}
	}	

	public String getStoredUserPassword(Context context) {
		String userPassword = null;
		initSharedPreferences( context );
		if(m_oPreferences != null) {
			userPassword = m_oPreferences.getString( PREF_TYPE_STORED_PASSWORD, null );			
		}		
		
		return userPassword;
	}	
	
	/**
	 * Written only by this method, and neither setData nor the legacy migration touches it.
	 */
	public void setStoredGcmRegiId(Context context, String regiId) {
		initSharedPreferences( context );
		if(m_oEditor != null){
			m_oEditor.putString( PREF_TYPE_STORED_GCM_REGI_ID, regiId );
			m_oEditor.apply();			
		}
	}	

	public String getStoredGcmRegiId(Context context) {
		String regiId = null;
		initSharedPreferences( context );
		if(m_oPreferences != null) {
			regiId = m_oPreferences.getString( PREF_TYPE_STORED_GCM_REGI_ID, null );			
		}		
		
		return regiId;
	}	
	
	/**
	 * Writes every listed field in one batch and applies it once. A null field removes its key, so
	 * the matching getter then returns its default.
	 */
	public void setData(Context context, ProvisionData oProvisionData) {
		initSharedPreferences( context );
		if(m_oEditor != null){
			// Basic
			m_oEditor.putString( PREF_TYPE_USER_ID, oProvisionData.user_id );
			m_oEditor.putString( PREF_TYPE_USER_PW, oProvisionData.user_pass );
			m_oEditor.putString( PREF_TYPE_USER_PASS_TYPE, oProvisionData.user_pass_type );
			m_oEditor.putString( PREF_TYPE_BIZ_GROUP_URL, oProvisionData.biz_group_url );
			m_oEditor.putString( PREF_TYPE_BIZ_GROUP_ID, oProvisionData.biz_group_id );
			m_oEditor.putString( PREF_TYPE_UC_ID, oProvisionData.uc_id );
			m_oEditor.putString( PREF_TYPE_EXPIRED_TIME, oProvisionData.expired_time );
			// UC
			m_oEditor.putString( PREF_TYPE_ENABLE_UC, oProvisionData.enable_uc_str );
			m_oEditor.putString( PREF_TYPE_ORGAN_DISPLAY_ONLY_MINE, oProvisionData.organ_display_only_mine );
			m_oEditor.putString( PREF_TYPE_MY_GROUP_ID, oProvisionData.my_group_id );
			// With UC off, the server address and port are not written, so values from an earlier
			// UC-enabled setData remain stored.
			if("on".equalsIgnoreCase(oProvisionData.enable_uc_str) ) {
				m_oEditor.putString( PREF_TYPE_UC_SERVER_IP, oProvisionData.uc_server_ip );
				m_oEditor.putString( PREF_TYPE_UC_SERVER_PORT, oProvisionData.uc_server_port );
			}
			
			// UC Roundee Information
			m_oEditor.putString( PREF_TYPE_UC_ROUNDEE_IP, oProvisionData.uc_roundee_ip);
			m_oEditor.putString( PREF_TYPE_UC_ROUNDEE_PORT, oProvisionData.uc_roundee_port);
			m_oEditor.putString( PREF_TYPE_UC_ROUNDEE_FILE_UPLOAD_URL, oProvisionData.uc_roundee_file_upload_url);
			m_oEditor.putString( PREF_TYPE_UC_ROUNDEE_FILE_DOWNLOAD_URL, oProvisionData.uc_roundee_file_download_url);
			
			// TOS
			m_oEditor.putString( PREF_TYPE_TOS_TYPE, oProvisionData.tos_type );
			m_oEditor.putString( PREF_TYPE_TOS_VALUE, oProvisionData.tos_value );
			
			// Codec Info
			m_oEditor.putString( PREF_TYPE_CODEC_INFO, oProvisionData.codec );
			
			m_oEditor.putString( PREF_TYPE_VERSION_CODE, oProvisionData.version_code );
			m_oEditor.putString( PREF_TYPE_DOWNLOAD_URL, oProvisionData.download_url );
			m_oEditor.putString( PREF_TYPE_PICKUP_BUTTON, oProvisionData.pick_up_button );
			m_oEditor.putString( PREF_TYPE_ORGANIZATION_DISPLAY, oProvisionData.organization_display );
			
			m_oEditor.putString( PREF_TYPE_DISPLAYNAME_ENCODING, oProvisionData.displayname_encoding );
			
			// The config key is filled from the android_conf field and read back by getConfigData,
			// which defaults to "0".
			m_oEditor.putString( PREF_TYPE_CONFIG, oProvisionData.android_conf );
			
			m_oEditor.apply();
		}
	}
	
	/**
	 * Does not call initSharedPreferences, so on an instance where no accessor has run yet, the
	 * editor is null and nothing is cleared.
	 */
	public void clear() {
		if(m_oEditor != null){
			try
			{
				// Removes every key, including the provisioning flag, so the next
				// getProvisioningResult checks the legacy file again. Any exception is logged
				// through NLog and not rethrown.
				m_oEditor.clear();
				m_oEditor.apply();
			}
			catch( Exception e )
			{
				NLog.e(e);
			}
		}
	}	
}
