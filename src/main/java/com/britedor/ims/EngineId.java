/*
 * Names three native engine library files and gives each a numeric id, pairing name and id through
 * the shared constant suffix.
 */
package com.britedor.ims;

public class EngineId {

	public static final String DLL_NAME_IMS_ENGINE = "libRegisterEngine.so";
	public static final String DLL_NAME_VOIP_ENGINE = "libVoIPEngine.so";
	public static final String DLL_NAME_PROVISION_ENGINE = "libProvisionEngine.so";

	public static final int DLL_ID_IMS_ENGINE = 1;
	public static final int DLL_ID_VOIP_ENGINE = 2;
	public static final int DLL_ID_PROVISION_ENGINE = 13;
}
