/*
 * Holds provisioning settings read from one JSON object with three nested sections: user_info,
 * server_info and android_info. The fields are package-private strings, so other classes in this
 * package read them directly. Each value comes from optString, so a missing key inside a section
 * leaves an empty string. The UC server address is filled in only when EnableUC says on.
 */
package com.britedor.nxerfmc.network;

import org.json.JSONObject;

public class ProvisionData {
	/**
	 * With this constructor, every field keeps its initializer, which is an empty string, except
	 * tos_type, tos_value and codec, which stay null.
	 */
	public ProvisionData() {

	}
	
	public ProvisionData(JSONObject jsonObjMain) throws Exception{
		final String strUserInfo = "user_info";
		final String strServerInfo = "server_info";
		final String strAndroidInfo = "android_info";
		
		// Each section is stored as a nested object but is fetched with optString and parsed
		// again. A missing section yields an empty string, which the JSONObject constructor
		// rejects, so the constructor throws.
		JSONObject jsonObjUserInfo = new JSONObject(jsonObjMain.optString(strUserInfo));
		this.user_id = jsonObjUserInfo.optString("user_id");
		this.user_pass = jsonObjUserInfo.optString("user_pass");
		this.local_ext = jsonObjUserInfo.optString("local_ext");
		this.user_pass_type = jsonObjUserInfo.optString("user_pass_type");
		this.display_info = jsonObjUserInfo.optString("display_info");
		//user_info -> domain_name
		this.domain_name = jsonObjUserInfo.optString("domain_name");
		//user_info -> phone_num
		this.phone_num = jsonObjUserInfo.optString("phone_num");
		this.organ_display_only_mine = jsonObjUserInfo.optString("display_only_mygroup");

		this.my_group_id = jsonObjUserInfo.optString("group_id");
		
		this.uc_id = jsonObjUserInfo.optString("uc_id");

		JSONObject jsonObjServerInfo = new JSONObject(jsonObjMain.optString(strServerInfo));
		this.server_ip = jsonObjServerInfo.optString("server_ip");
		this.server_port = jsonObjServerInfo.optString("server_port");
		this.biz_group_url = jsonObjServerInfo.optString("biz_group_url");
		this.biz_group_id = jsonObjServerInfo.optString("biz_group_id");
		this.expired_time = jsonObjServerInfo.optString("expired_time");

		this.enable_uc_str = jsonObjServerInfo.optString("EnableUC");

		// The check ignores case, so "ON" and "On" also count. Any other value leaves uc_server_ip
		// and uc_server_port empty.
		if("on".equalsIgnoreCase(enable_uc_str)){
			//server_info -> uc_server_ip
			//server_info -> uc_server_port
			this.uc_server_ip = jsonObjServerInfo.optString("uc_server_ip");
			this.uc_server_port = jsonObjServerInfo.optString("uc_server_port");
		}

		this.uc_roundee_ip = jsonObjServerInfo.optString("uc_px_ip"); 
		this.uc_roundee_port = jsonObjServerInfo.optString("uc_px_port");
		this.uc_roundee_file_upload_url = jsonObjServerInfo.optString("uc_file_upload_url");
		this.uc_roundee_file_download_url = jsonObjServerInfo.optString("uc_file_download_url"); 
		
		this.tos_type = jsonObjServerInfo.optString("tos_type");
		this.tos_value = jsonObjServerInfo.optString("tos_value");
		this.codec = jsonObjServerInfo.optString("codec"); 
		
		JSONObject jsonObjAndroidInfo = new JSONObject(jsonObjMain.optString(strAndroidInfo));
		this.version_code = jsonObjAndroidInfo.optString("version_code");
		this.download_url = jsonObjAndroidInfo.optString("download_url");
		this.splash_url = jsonObjAndroidInfo.optString("splash_url");
		this.icon_url = jsonObjAndroidInfo.optString("icon_url");
		this.icon_name = jsonObjAndroidInfo.optString("icon_name");
		// These four android_info values are upper-cased, in the default locale, so later
		// comparisons can use upper-case constants. A missing key gives an empty string.
		this.pick_up_button = jsonObjAndroidInfo.optString("pick_up_button").toUpperCase();
		this.organization_display = jsonObjAndroidInfo.optString("organization_display").toUpperCase();
		this.displayname_encoding = jsonObjAndroidInfo.optString("displayname_encoding").toUpperCase();

		this.android_conf = jsonObjAndroidInfo.optString("android_conf").toUpperCase();
	}

	String user_id = "";
	String user_pass = "";
	String local_ext = "";
	String user_pass_type = "";
	String display_info = "";
	String phone_num = "";
	
	String domain_name = "";
	String server_ip = "";
	String server_port = "";
	String biz_group_url = "";
	String biz_group_id = "";
	String expired_time = "";
	String enable_uc_str = "";
	
	String my_group_id = ""; // 그룹 아이디
	String organ_display_only_mine = "";
	
	String version_code = "";
	String download_url = "";
	String splash_url = "";
	String icon_url = "";
	String icon_name = ""; 
	String pick_up_button = "";
	String organization_display = "";
	String displayname_encoding = "";
	
	String android_conf = "";
	
	String uc_server_ip = "";
	String uc_server_port = "";
	String uc_id = "";
	
	String uc_roundee_ip = "";
	String uc_roundee_port = "";
	String uc_roundee_file_upload_url = "";
	String uc_roundee_file_download_url = "";
	
	/**
	 * These three fields have no initializer. They are null after the no-argument constructor, and
	 * an empty string or a value after the JSON one.
	 */
	String tos_type;
	String tos_value;
	String codec;
}
