/*
 * Drives a one-to-one chat room opened from the chat list: sending text and seeing the reply,
 * sending and receiving an image, copying, resending after a dropped connection, deleting,
 * inviting a third user to form a group, and loading older messages by scrolling. Each test opens
 * the room with openRoom, reads rows through ChatListActivityTest's row helper, and checks the
 * server side through ChatServer. Position 0 is the "hi" from user 1002 unless older messages were
 * sent first.
 */
package com.britedor.roundee.ui.chat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.britedor.nxerfmc.R;
import com.britedor.roundee.chat.service.ChatMessage;
import com.britedor.roundee.login.LoginService;
import com.britedor.roundee.login.LoginServiceTest;
import com.britedor.roundee.ui.ChatContactsListActivity;
import com.britedor.roundee.ui.ChatContactsListActivityTest;

import host.AppHost;
import host.ChatPeer;
import host.ChatServer;
import host.FileServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomActivityTest {
	@Rule
	public final AppHost host = new AppHost();

	/** User 1001's room with user 1002, opened from the chat list, after 1002 wrote "hi". */
	private ChatRoomActivity openRoom() throws Exception {
		// chatTab leaves one room in the list, so row 0 is the room with u1002; the final wait
		// returns once its first message is shown.
		ChatListActivityTest.row(ChatListActivityTest.chatTab(host), R.id.cl_list_view, 0).performClick();
		ChatRoomActivity room = (ChatRoomActivity) host.next();
		ChatListActivityTest.row(room, R.id.cr_list_view, 0);
		return room;
	}

	private static ChatMessage message(ChatRoomActivity room, int position) {
		// Reads the adapter's model rather than the view, so transfer state and file paths can be
		// checked.
		return (ChatMessage) ((ListView) room.findViewById(R.id.cr_list_view)).getAdapter().getItem(position);
	}

	private static String text(ChatRoomActivity room, int position) {
		// The row helper waits for the row to be laid out before its text is read.
		return ((TextView) ChatListActivityTest.row(room, R.id.cr_list_view, position).findViewById(R.id.cm_chat_text)).getText().toString();
	}

	private static void type(ChatRoomActivity room, String text) {
		((EditText) room.findViewById(R.id.cr_send_text)).setText(text);
		room.findViewById(R.id.cr_send_button).performClick();
	}

	@Test
	public void sentTextShowsAsSentOnceTheServerRepliesAndTheOtherUsersAnswerArrives() throws Exception {
		ChatRoomActivity room = openRoom();
		assertEquals("hi", text(room, 0));

		type(room, "hello");
		// The typed message shows at once, before the server has confirmed it.
		assertEquals("hello", text(room, 1));
		AppHost.waitFor("the send confirmed", () -> message(room, 1).getChatMessageTransferState() == ChatMessage.ChatMessageTransferState.TRANSFERRED);
		// The server keeps the conversation under the pair (u1002, u1001); index 0 is "hi" and
		// index 1 the new message.
		assertEquals("hello", ChatServer.messages("u1002", "u1001").get(1).getString("msgData"));

		ChatPeer.login("u1002").send("u1001", "how are you");
		// A count of 3 is hi, hello and the answer.
		AppHost.waitFor("the answer", () -> ((ListView) room.findViewById(R.id.cr_list_view)).getCount() == 3);
		assertEquals("how are you", text(room, 2));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPickedImageIsCopiedUploadedAndSentAndAReceivedOneIsDownloadedWhenOpened() throws Exception {
		ChatRoomActivity room = openRoom();
		File picked = new File(host.app().getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			// A 64x48 JPEG written to the cache dir serves as the gallery pick; its bytes are kept
			// to compare with the upload and later with the download.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		byte[] picture = Files.readAllBytes(picked.toPath());

		// The plus button opens a menu whose entry 0 starts a gallery pick; the result is fed back
		// by hand with the picked file's URI.
		room.findViewById(R.id.cr_plus_button).performClick();
		ChatListActivityTest.choose(0);
		ShadowActivity.IntentForResult gallery = shadowOf(room).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		shadowOf(room).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// A size of 2 means hi plus the image message.
		AppHost.waitFor("the image sent", () -> ChatServer.messages("u1002", "u1001").size() == 2);
		JSONObject sent = ChatServer.messages("u1002", "u1001").get(1);
		assertEquals("image", sent.getString("type"));
		// For an image the message data is itself JSON holding the original and thumbnail URLs on
		// the file server.
		JSONObject file = new JSONObject(sent.getString("msgData"));
		// The original must be uploaded byte for byte, while the thumbnail need only be non-empty.
		assertArrayEquals(picture, FileServer.file(file.getString("originalUrl")));
		assertTrue(FileServer.file(file.getString("thumbnailUrl")).length > 0);
		String copy = message(room, 1).getOrigianlFilePath();
		// The sender keeps its own copy under /FMC/Images/ with the picked file's length; the path
		// serves as the failure message.
		assertTrue(copy, copy.contains("/FMC/Images/") && new File(copy).length() == picked.length());

		// user 1002 sends the same picture back: user 1001 opens it, which downloads it first
		ChatPeer.login("u1002").send("u1001", "image", sent.getString("msgData"));
		// Reusing the same message data points user 1001 at the files already uploaded.
		View bubble = ChatListActivityTest.row(room, R.id.cr_list_view, 2).findViewById(R.id.cm_chat_back);
		// The first tap starts the download, since the received image has no local path yet; the
		// second tap, after the path is set, opens a viewer.
		bubble.performClick();
		AppHost.waitFor("the download", () -> message(room, 2).getOrigianlFilePath() != null);
		bubble.performClick();
		Intent viewer = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		// The viewer gets a file URI whose contents equal the picked picture, so the download
		// round-tripped intact.
		assertArrayEquals(picture, Files.readAllBytes(new File(viewer.getData().getPath()).toPath()));
	}

	@Test
	public void copyCopiesATextAFailedSendIsResentAndDeleteRemovesAMessage() throws Exception {
		ChatRoomActivity room = openRoom();

		ChatListActivityTest.row(room, R.id.cr_list_view, 0).findViewById(R.id.cm_chat_back).performLongClick();
		// Entry 0 of a message's long-press menu copies its text to the clipboard.
		ChatListActivityTest.choose(0);
		ClipboardManager clipboard = (ClipboardManager) host.app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("hi", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// the connection drops: a message typed meanwhile fails and offers a resend
		ChatServer.disconnect("u1001");
		// Waits until the app notices the drop, so the next send fails instead of going out.
		AppHost.waitFor("the connection lost", () -> !LoginService.isLoggedIn());
		type(room, "lost");
		assertEquals("lost", text(room, 1));
		// The failed state is checked right after the tap, with no wait.
		assertEquals(ChatMessage.ChatMessageTransferState.TRANSFER_FAILED, message(room, 1).getChatMessageTransferState());
		// The resend must wait for the automatic login again, or it would fail the same way.
		AppHost.waitFor("the login again", LoginService::isLoggedIn);
		// Tapping the failed message's side marker asks for a resend, which nd_button_r confirms.
		ChatListActivityTest.row(room, R.id.cr_list_view, 1).findViewById(R.id.cm_chat_side_l).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.nd_button_r).performClick();
		AppHost.waitFor("the resend confirmed", () -> message(room, 1).getChatMessageTransferState() == ChatMessage.ChatMessageTransferState.TRANSFERRED);
		assertEquals("lost", ChatServer.messages("u1002", "u1001").get(1).getString("msgData"));

		ChatListActivityTest.row(room, R.id.cr_list_view, 0).findViewById(R.id.cm_chat_back).performLongClick();
		// Entry 1 deletes; after confirming, only "lost" is left on screen and in the database,
		// stored under room u1002 with sender u1001.
		ChatListActivityTest.choose(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.nd_button_r).performClick();
		AppHost.waitFor("the message deleted", () -> ((ListView) room.findViewById(R.id.cr_list_view)).getCount() == 1);
		assertEquals("u1002|u1001|lost", LoginServiceTest.storedMessages(host.app()));
	}

	@Test
	public void inviteFromThePickerMakesAGroupOnTheServerThenRenameAndExitWork() throws Exception {
		ChatRoomActivity single = openRoom();
		single.findViewById(R.id.cr_more_button).performClick();
		single.findViewById(R.id.cr_more_invite).performClick();
		// The picker is started for a result, so the test later hands its result code and intent
		// back to the room by hand.
		ShadowActivity.IntentForResult invite = shadowOf(single).getNextStartedActivityForResult();
		Activity picker = host.next();
		assertEquals(ChatContactsListActivity.ENTER_ROOM, picker.getIntent().getAction());
		// The same 100 ms wait as in the new-chat test, so the search box takes the typed prefix.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		((EditText) picker.findViewById(R.id.EditText01)).setText("박철");
		ChatContactsListActivityTest.member(picker, "박철수").findViewById(R.id.chat_member_single_select_button).performClick();
		picker.findViewById(R.id.fmcTitleConfirmButton).performClick();
		shadowOf(single).receiveResult(invite.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		// Confirming the invite opens a new room for the group rather than growing the one-to-one
		// room.
		ChatRoomActivity group = (ChatRoomActivity) host.next();
		type(group, "hello all");
		// As with new chats, the group reaches the server with its first message.
		AppHost.waitFor("the group on the server", () -> !ChatServer.rooms("u1003").isEmpty());
		String groupId = ChatServer.rooms("u1003").get(0);
		// Compared as sets, since member order on the server is not asserted.
		assertEquals(new HashSet<>(Arrays.asList("u1001", "u1002", "u1003")), new HashSet<>(ChatServer.members("u1001", groupId)));

		// Rename is tried after the send is confirmed, so the group already exists on the server.
		AppHost.waitFor("the send confirmed", () -> message(group, 0).getChatMessageTransferState() == ChatMessage.ChatMessageTransferState.TRANSFERRED);
		group.findViewById(R.id.cr_more_button).performClick();
		group.findViewById(R.id.cr_more_rename).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.rd_input)).setText("Team");
		rename.findViewById(R.id.rd_button_r).performClick();
		TextView name = (TextView) group.findViewById(R.id.cr_room_name);
		// The title shows the new name followed by the member count, here 3.
		AppHost.waitFor("the new name", () -> name.getText().toString().equals("Team(3)"));

		group.findViewById(R.id.cr_more_button).performClick();
		group.findViewById(R.id.cr_more_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.nd_button_r).performClick();
		AppHost.waitFor("the room closed", group::isFinishing);
		// After user 1001 leaves, user 1002 sees the group with the other two members.
		assertEquals(new HashSet<>(Arrays.asList("u1002", "u1003")), new HashSet<>(ChatServer.members("u1002", groupId)));
	}

	@Test
	public void scrollingToTheTopLoadsTheOlderMessages() throws Exception {
		ChatPeer peer = ChatPeer.login("u1002");
		// These 34 go out before openRoom, whose chatTab sends "hi" last, so the room holds 35
		// messages: old 1 to old 34, then hi.
		for (int i = 1; i <= 34; i++) {
			peer.send("u1001", "old " + i);
		}
		ChatRoomActivity room = openRoom();
		ListView list = (ListView) room.findViewById(R.id.cr_list_view);
		// The first load shows the newest 30, old 6 to old 34 plus hi, which is why position 0 is
		// old 6.
		assertEquals(30, list.getCount());
		assertEquals("old 6", message(room, 0).getMessage());
		// the room shows its newest message first (its listener's first update), then the user scrolls up
		AppHost.waitFor("the newest message shown", () -> list.getLastVisiblePosition() == list.getCount() - 1);

		// Reaching the top loads the remaining five, bringing the count to 35 with old 1 first.
		list.smoothScrollToPosition(0);
		AppHost.waitFor("the older messages", () -> list.getCount() == 35);
		assertEquals("old 1", message(room, 0).getMessage());
	}
}
