/*
 * Logs in through LoginImpl against a local server with already-hashed passwords and checks the
 * state code and response code that each attempt reports. The listener runs asynchronously, so
 * results pass through a blocking queue, and each attempt waits for its one result before
 * disconnecting.
 */
package com.britedor.roundee.login;

import static org.junit.Assert.assertEquals;

import host.AppHost;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginImplTest {
	@Rule
	public final AppHost host = new AppHost();

	/**
	 * Filled from the listener as "CODE respCode"; poll returns null once the timeout passes,
	 * which then fails the equality check.
	 */
	private final BlockingQueue<String> _results = new LinkedBlockingQueue<>();

	/** Logs in with a provisioned (already hashed) password: the digest's HA1. */
	private String login(String ucId, String hashedPassword) throws InterruptedException {
		LoginImpl login = new LoginImpl("wss://127.0.0.1:8003", host.app(), new LoginImpl.LoginImplListener() {
			@Override
			public void onLoginResult(LoginServiceDefine.StateCode code, int respCode, boolean isDataReset, long recvUtcTime) {
				_results.add(code + " " + respCode);
			}

			@Override
			public void onLogoutResult(LoginServiceDefine.StateCode code, int respCode) {
			}
		});
		// Must be set before ucLogin so the password argument is sent as a precomputed hash.
		login.setUseHashedPw(true);
		login.ucLogin(ucId, hashedPassword, "12");
		String result = _results.poll(AppHost.TIMEOUT_MS, TimeUnit.MILLISECONDS);
		// each attempt on its own connection, as LoginService.stop() leaves it
		login.ucDisconnect();
		return result;
	}

	@Test
	public void theDigestOfTheRightPasswordPassesTheServersCheckAndAWrongPasswordOrUserFails() throws Exception {
		// A wrong password gives AUTH_FAIL 401, an unknown user INVALID_USER 603, and the right
		// password SUCCESS 200.
		assertEquals("AUTH_FAIL 401", login("u1002", "wrong"));
		assertEquals("INVALID_USER 603", login("u9999", "password"));
		assertEquals("SUCCESS 200", login("u1002", "password"));
	}
}
