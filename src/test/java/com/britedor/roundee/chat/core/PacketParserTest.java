/*
 * Feeds hand-written JSON packets to the PacketParser singleton and checks the message, chat room
 * and read-receipt objects it builds. Keys starting with ! or . are the packet fields the parser
 * reads. The helpers room and members flatten an object into one string, so each assertion covers
 * several getters. A plain Application is configured, so the app's own Application class is not
 * run.
 */
package com.britedor.roundee.chat.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PacketParserTest {

	@Test
	public void messageTimestampIsStandardBase64OfBigEndianMilliseconds() throws Exception {
		// 1704164646847 ms is 01 8c c8 20 df bf, which the standard alphabet writes as "AYzIIN+/".
		ChatMessageInfo info = PacketParser.getSingleton().getMessageInfo(new JSONObject(
				"{\"!key\":\"m1\",\"!seq\":\"1\",\"type\":\"text\",\"msgData\":\"hi\",\".sender\":\"peer1\",\"!tsu\":\"AYzIIN+/\"}"));
		// The decoded time is rendered in ISO 8601 UTC with milliseconds.
		assertEquals("2024-01-02T03:04:06.847Z", info.getDateTime());
	}

	@Test
	public void roomObjectsMarkDeletedRoomsInactiveReadNullNamesAndTheGroupListAndNeedTheirKeys() throws Exception {
		List<ChatRoomInfo> rooms = PacketParser.getSingleton().getChatRoomInfoList(new JSONArray(
				"[{\"!key\":\"g1\",\"!seq\":\"3\",\"!cud\":\"c\",\"pushOff\":1,\"roomName\":\"Team\"},"
						+ "{\"!key\":\"g2\",\"!seq\":\"4\",\"!cud\":\"u\",\"pushOff\":0,\"roomName\":\"NULL\"},"
						+ "{\"!key\":\"g3\",\"!seq\":\"5\",\"!cud\":\"d\",\"roomName\":\"Gone\"}]"),
				ChatServerApi.UPDATE_GROUP_CHAT_ROOM_LIST);
		// Each room string is id, list seq, pushOff, active and name. pushOff 1 reads as true, and
		// a create (!cud c) is active.
		assertEquals("g1 3 true true Team", room(rooms.get(0)));
		// An update (u) with pushOff 0 is active, and the literal string NULL becomes a null name.
		assertEquals("g2 4 false true null", room(rooms.get(1)));
		// a deleted room is still listed, inactive, and its name is not read
		assertEquals("g3 5 false false null", room(rooms.get(2)));
		// The group flag comes from the list type argument, not from the packet: an entry parsed
		// as a single-chat list is not a group.
		assertTrue(rooms.get(0).isGroupChat());
		assertFalse(PacketParser.getSingleton().getChatRoomInfoList(new JSONArray("[{\"!key\":\"u2\",\"!seq\":\"1\",\"!cud\":\"c\"}]"),
				ChatServerApi.UPDATE_SINGLE_CHAT_ROOM_LIST).get(0).isGroupChat());
		// !cud is required. Without it, parsing throws JSONException instead of returning a room.
		try {
			PacketParser.getSingleton().getChatRoomInfoList(new JSONArray("[{\"!key\":\"g4\",\"!seq\":\"6\"}]"), ChatServerApi.UPDATE_GROUP_CHAT_ROOM_LIST);
			fail("a room without !cud");
		} catch (JSONException expected) {
		}
	}

	private static String room(ChatRoomInfo r) {
		return r.getRoomId() + " " + r.getListSeq() + " " + r.isPushOff() + " " + r.isActive() + " " + r.getRoomName();
	}

	@Test
	public void messageObjectsMapMediaTypesToFileAndInviteAndExitToMembers() throws Exception {
		PacketParser parser = PacketParser.getSingleton();
		ChatMessageInfo image = parser.getMessageInfo(new JSONObject("{\"!key\":\"m1\",\"!seq\":\"a\",\"type\":\"image\",\"msgData\":\"{}\",\".sender\":\"u2\"}"));
		// type image becomes message type FILE with content type IMAGE, and msgData is kept as the
		// raw string.
		assertEquals("FILE IMAGE {}", image.getMsgType() + " " + image.getContentType() + " " + image.getMsg());
		// a missing !tsu leaves the date unset
		assertNull(image.getDateTime());
		// A contentType field overrides the type: an image packet marked VIDEO becomes FILE VIDEO.
		// With no .sender, the sender is an empty string.
		ChatMessageInfo video = parser.getMessageInfo(new JSONObject("{\"!key\":\"m2\",\"!seq\":\"b\",\"type\":\"image\",\"contentType\":\"VIDEO\",\"msgData\":\"{}\"}"));
		assertEquals("FILE VIDEO ", video.getMsgType() + " " + video.getContentType() + " " + video.getSender());

		ChatMessageInfo invite = parser.getMessageInfo(new JSONObject("{\"!key\":\"m3\",\"!seq\":\"c\",\"type\":\"invite\",\"member\":[\"u3\",\"u4\"],\".sender\":\"u1\"}"));
		// An invite lists the named members with status 0 and not the sender. An exit lists only
		// its sender, with status 1.
		assertEquals("u3:0 u4:0", members(invite));
		ChatMessageInfo exit = parser.getMessageInfo(new JSONObject("{\"!key\":\"m4\",\"!seq\":\"d\",\"type\":\"exit\",\".sender\":\"u3\"}"));
		assertEquals("u3:1", members(exit));
		// The seq is kept as the string given, even when it is not numeric.
		assertEquals("d", exit.getSeq());
	}

	private static String members(ChatMessageInfo info) {
		StringBuilder out = new StringBuilder();
		for (MemberInfo m : info.getMemberInfoList()) {
			// A space goes before every entry except the first.
			out.append(out.length() == 0 ? "" : " ").append(m.getMemberId()).append(':').append(m.getStatus());
		}
		return out.toString();
	}

	@Test
	public void readObjectsSplitReadersWithTheirTimeFromUnreadMembersAndNeedKeyAndSeq() throws Exception {
		// Within a receipt, each member key holding .ts is a reader with that time. A member key
		// holding an empty object is unread.
		List<ReadInfo> reads = PacketParser.getSingleton().getReadInfoList(new JSONArray(
				"[{\"!key\":\"m1\",\"!seq\":\"7\",\"u2\":{\".ts\":\"AYzIIN+/\"},\"u3\":{}},{\"!key\":\"m2\",\"u2\":{}}]"));
		// the entry without !seq is dropped
		assertEquals(1, reads.size());
		ReadInfo read = reads.get(0);
		assertEquals("m1 7", read.getMsgId() + " " + read.getSeq());
		assertEquals("u2 2024-01-02T03:04:06.847Z", read.getMessageRecipient().get(0).getId() + " " + read.getMessageRecipient().get(0).getReadTime());
		// u3 appears only in the unread list, not among the recipients.
		assertEquals(1, read.getMessageRecipient().size());
		assertEquals(Arrays.asList("u3"), read.getUnreadRecipientList());
	}
}
