/*
 * Enumerates the on/off login states and the result codes passed to listeners.
 */
package com.britedor.roundee.login;

public class LoginServiceDefine {

	public enum LoginState {
		OFF, ON
	}

	public enum StateCode {
		SUCCESS, AUTH_FAIL, INVALID_APP_VERSION, INVALID_USER, INVALID_NETWORKSTATE, INVALID_REQUEST, DISCONNECTED, SYSTEM_ERROR, CONNECT_ERROR
	}

}
