/*
 * Holds app-wide feature flags and the string keys used for intent extras and broadcast actions.
 * All are static final compile-time constants, so the compiler copies them into the classes that
 * use them, and those classes must be rebuilt after a change.
 */
package com.britedor.nxerfmc;

public class Define {

	public static final boolean DEBUG_MODE = true;
	public static final boolean ENABLE_PRESENSE = true;
	
	public static final boolean ENABLE_NOTIFY = true;
	
	public static final String SENDER_ID = "YOUR_SENDER_ID";
	
	/**
	 * Keys for intent extras; sender and receiver must use the same string.
	 */
	public static final String INTENT_KEY_EXTRA_GATEWAY_URI = "intent_key_gateway_uri";
	public static final String INTENT_KEY_EXTRA_GATEWAY_PROVIDER_PACKAGE = "intent_key_gateway_provider_package";
	
	public static final String INTENT_KEY_SHOW_DIALPAD_EXTRA = "intent_key_show_dialpad";
	
	public static final String INTENT_KEY_VIEW_INCALLSCREEN = "intent_key_view_incallscreen";
    
	public static final String INTENT_KEY_UPDATE_RECENT_CALL_LIST = "intent_key_update_recent_call_list";
	
	/**
	 * Broadcast action names; a receiver filters on these exact strings.
	 */
	public static final String BROADCAST_ACTION_INVITE_EVENT = "android.intent.action.INVITE_EVENT";

	public static final String BROADCAST_ACTION_REMOVE_CALL = "android.intent.action.REMOVE_CALL";
	
	public static final String BROADCAST_ACTION_APP_UPGRADE = "android.intent.action.APP_UPGRADE";
	
	public static final String BROADCAST_ACTION_PRESENCE_NOTIFY = "android.intent.action.PRESENCE_NOTIFY";
	
}
