/*
 * Holds IMS settings as public string fields, alongside an enum whose constants carry the same
 * names as the fields, one constant per setting.
 */
package com.britedor.nxerfmc.util;

public class ConfigData
{
    public String IMS_CONFIG_VERSION;
    public String IMS_CONFIG_USER_DOMAIN;
    public String IMS_CONFIG_CSCF_IP;
    public String IMS_CONFIG_CSCF_PORT;
    public String IMS_CONFIG_DISPLAY_NAME;
    public String IMS_CONFIG_USER_LOCAL_PORT;
    public String IMS_CONFIG_REGI_EXPIRE_TIME;
    public String IMS_CONFIG_SESSION_EXPIRE_TIME;

    public static enum CONFIG_TAG
    {
    	IMS_CONFIG_VERSION,
    	IMS_CONFIG_USER_DOMAIN,
    	IMS_CONFIG_CSCF_IP,
    	IMS_CONFIG_CSCF_PORT,
    	IMS_CONFIG_DISPLAY_NAME,
    	IMS_CONFIG_USER_LOCAL_PORT,
    	IMS_CONFIG_REGI_EXPIRE_TIME,
    	IMS_CONFIG_SESSION_EXPIRE_TIME,
    	/**
    	 * LAST follows the eight tags, so its ordinal, 8, equals the number of settings.
    	 */
    	LAST,
    }
}
