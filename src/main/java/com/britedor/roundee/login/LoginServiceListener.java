/*
 * Callbacks LoginService sends to each registered listener on login results and logoffs.
 */
package com.britedor.roundee.login;

import com.britedor.roundee.login.LoginServiceDefine.StateCode;

public interface LoginServiceListener {
	void onLoginState(StateCode code, int responseCode, boolean isDataReset);
	void onLogoff(StateCode code, int responseCode);
}
