/*
 * Starts the app as if resuming with chat enabled, provisions it, and checks that a message sent
 * while the user was offline is synced into the local message table. The storedMessages helper is
 * shared with the other chat tests as their way to read what the database holds.
 */
package com.britedor.roundee.login;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.britedor.roundee.database.ChatDatabaseConst;

import host.AppHost;
import host.ChatPeer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {
	@Rule
	public final AppHost host = new AppHost();

	/** chatRoomId|sender|message of the stored messages, or "" */
	public static String storedMessages(Context context) {
		// Rows are read in dateTime order and joined as "room|sender|message" separated by spaces;
		// the trailing space is trimmed, so no rows gives "". Example: one row gives
		// "u1002|u1002|hello while you were away".
		StringBuilder rows = new StringBuilder();
		try (Cursor c = context.getContentResolver().query(ChatDatabaseConst.CONTENT_CHAT_MSG_URI,
				new String[] { "chatRoomId", "sender", "message" }, null, null, "dateTime")) {
			while (c.moveToNext()) {
				rows.append(c.getString(0)).append('|').append(c.getString(1)).append('|').append(c.getString(2)).append(' ');
			}
		}
		return rows.toString().trim();
	}

	@Test
	public void resumeWithUcOnLogsInOnceProvisionedAndTheChatServiceSyncsWhatCameWhileAway() throws Exception {
		// a run before left chat (UC) on, and its last provisioning failed: the launcher resumes
		// with UC on and no provisioning result
		host.app().getSharedPreferences("FMC_PREFERENCE", Context.MODE_PRIVATE).edit().putString("P_ENABLE_UC", "on").commit();
		ChatPeer peer = ChatPeer.login("u1002");
		// Sent before user u1001 logs in, so the message can reach the device only through the
		// sync after login.
		peer.send("u1001", "hello while you were away");

		host.provisioned();

		AppHost.waitFor("the room synced", () -> !storedMessages(host.app()).isEmpty());
		assertEquals("u1002|u1002|hello while you were away", storedMessages(host.app()));
		assertEquals("u1001", LoginService.getMyUcId());
	}
}
