/*
 * Toggles the chat alarm settings from the Setting tab and checks their effect on incoming
 * messages. With preview off, the toast shows generic texts instead of the message body; with
 * alarm off, neither a toast nor the chat notification appears. Both switches are read back from
 * the CHAT_SHARED preferences before any message is sent.
 */
package com.britedor.roundee.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.britedor.nxerfmc.R;
import com.britedor.nxerfmc.ui.activity.DialtactsActivity;
import com.britedor.roundee.login.LoginServiceTest;

import host.AppHost;
import host.ChatPeer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatAlarmActivityTest {
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void previewOffHidesTheTextInTheAlertAndAlarmOffSilencesIt() throws Exception {
		ChatListActivityTest.chatTab(host);
		DialtactsActivity tabs = DialtactsActivity.getInstance();
		tabs.findViewById(R.id.tab_Setting).performClick();
		tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.setting_chat_alarm).performClick();
		// Tapping the chat alarm entry starts the settings activity, which host.next returns.
		Activity alarm = host.next();
		SharedPreferences stored = host.app().getSharedPreferences("CHAT_SHARED", Context.MODE_PRIVATE);
		ChatPeer peer = ChatPeer.login("u1002");

		alarm.findViewById(R.id.ca_preview_layer).performClick();
		// The default true makes the assertion fail if the key was never written.
		assertFalse(stored.getBoolean("KEY_PREVIEW", true));
		ShadowToast.reset();
		peer.send("u1001", "the secret");
		AppHost.waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
		View toast = ShadowToast.getLatestToast().getView();
		// Title and body come from the app's generic strings, so "the secret" is not shown.
		assertEquals(alarm.getString(R.string.s_fmc), ((TextView) toast.findViewById(R.id.mt_name)).getText().toString());
		assertEquals(alarm.getString(R.string.s_new_msg), ((TextView) toast.findViewById(R.id.mt_data)).getText().toString());

		alarm.findViewById(R.id.ca_alarm_layer).performClick();
		assertFalse(stored.getBoolean("KEY_ALARM", true));
		NotificationManager notifications = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the notification raised by the previous message, so the later null check passes
		// only if the silent message raised none.
		notifications.cancel(14);
		ShadowToast.reset();
		peer.send("u1001", "silent");
		// Waiting for the stored message makes sure the receive was handled before checking that
		// nothing was shown.
		AppHost.waitFor("the message stored", () -> LoginServiceTest.storedMessages(host.app()).contains("silent"));
		assertNull(ShadowToast.getLatestToast());
		assertNull(shadowOf(notifications).getNotification(14));
	}
}
