/*
 * Checks how an incoming message is announced. With the screen on, a toast shows the text and the
 * chat notification carries it as ticker text; with the screen off, a popup activity appears and
 * its right button opens the sender's room. The text helper reads a TextView's text by id from any
 * view.
 */
package com.britedor.roundee.ui.msg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.britedor.nxerfmc.R;
import com.britedor.roundee.ui.chat.Chat;
import com.britedor.roundee.ui.chat.ChatListActivityTest;
import com.britedor.roundee.ui.chat.ChatRoomActivity;

import host.AppHost;
import host.ChatPeer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MsgReceiverTest {
	@Rule
	public final AppHost host = new AppHost();

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void theOtherUsersMessageRaisesToastAndNotificationAndWithTheScreenOffThePopupOpensTheRoom() throws Exception {
		ChatListActivityTest.chatTab(host);
		ChatPeer peer = ChatPeer.login("u1002");
		// Cleared so the wait below only sees a toast raised by this message.
		ShadowToast.reset();

		peer.send("u1001", "are you there");

		AppHost.waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals("are you there", text(toast, R.id.mt_data));
		NotificationManager notifications = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// the chat's own notification, id 14
		assertEquals("are you there", shadowOf(notifications).getNotification(14).tickerText);

		// Marking the device not interactive switches the announcement for the next message to the
		// popup.
		shadowOf((PowerManager) host.app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		peer.send("u1001", "call me");

		Activity popup = host.next();
		assertEquals(MsgPopup.class, popup.getClass());
		// The popup's text is looked up through its window's decor view.
		assertEquals("call me", text(popup.getWindow().getDecorView(), R.id.mp_data));
		popup.findViewById(R.id.mp_button_r).performClick();
		Activity room = host.next();
		assertEquals(ChatRoomActivity.class, room.getClass());
		// The opened room's id is the sender's user id, u1002.
		assertEquals("u1002", room.getIntent().getStringExtra(Chat.KEY_ROOM_ID));
	}
}
