/*
 * Exercises the chat content provider through the application's ContentResolver. It inserts a room
 * and a member, then shows that row-id URIs are refused, that members can't be updated, and that
 * deleting a room removes its members. The steps depend on each other, since the delete count and
 * the final member count only make sense after the two inserts.
 */
package com.britedor.roundee.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The chat provider serves its four tables by their bare paths only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatDatabaseProviderTest {
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	@Test
	public void tablesAreServedByTheirPathsAndNothingByARowPath() {
		ContentValues room = new ContentValues();
		room.put(ChatDatabaseConst.ChatRoom.ROOM_ID, "r1");
		// The first row in a fresh table gets id 1, so the returned URI is the room table URI with
		// /1 appended.
		assertEquals(ContentUris.withAppendedId(ChatDatabaseConst.CONTENT_CHAT_ROOM_URI, 1),
				cr.insert(ChatDatabaseConst.CONTENT_CHAT_ROOM_URI, room));
		ContentValues member = new ContentValues();
		member.put(ChatDatabaseConst.ChatListMember.ROOM_ID, "r1");
		member.put(ChatDatabaseConst.ChatListMember.USER_ID, "u1001");
		cr.insert(ChatDatabaseConst.CONTENT_CHAT_LIST_MEMBER_URI, member);

		// Both a query and an insert on that row URI return null, so callers must use the bare
		// table URI.
		assertNull(cr.query(ContentUris.withAppendedId(ChatDatabaseConst.CONTENT_CHAT_ROOM_URI, 1), null, null, null, null));
		assertNull(cr.insert(ContentUris.withAppendedId(ChatDatabaseConst.CONTENT_CHAT_ROOM_URI, 1), room));
		// chat_list_member rows are not updated through the provider
		assertEquals(0, cr.update(ChatDatabaseConst.CONTENT_CHAT_LIST_MEMBER_URI, member, null, null));

		// deleting a room takes its members with it
		assertEquals(1, cr.delete(ChatDatabaseConst.CONTENT_CHAT_ROOM_URI, ChatDatabaseConst.ChatRoom.ROOM_ID + "=?", new String[] { "r1" }));
		// The member inserted earlier for r1 is gone, so a count of 0 shows the cascade; the
		// cursor is closed by hand because it isn't in a try-with-resources.
		Cursor c = cr.query(ChatDatabaseConst.CONTENT_CHAT_LIST_MEMBER_URI, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}
}
