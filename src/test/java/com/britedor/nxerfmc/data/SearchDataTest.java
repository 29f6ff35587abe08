/*
 * Checks how SearchData turns names into keypad digit codes, and how KeypadSearchEngine matches
 * typed digits against the org chart's members. Members are inserted into the buddy table, and a
 * sync-end message makes the quick dialer reload them. Each search then runs on a main-looper
 * handler, and its result cursor is flattened into text.
 */
package com.britedor.nxerfmc.data;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.britedor.nxerfmc.contacts.ContactsMain;
import com.britedor.nxerfmc.contacts.KeypadSearchEngine;
import com.britedor.nxerfmc.network.ORGNetDBAdapter;
import com.britedor.nxerfmc.ui.FMCApplication;
import com.britedor.nxerfmc.ui.activity.KeypadActivity;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchDataTest {

	private static String korCode(String name) {
		// Only the name matters for the code, so the other fields are filled with placeholders.
		return new SearchData(1, name, null, "01012345678", null, null, 0).getKorNameCode();
	}

	@Test
	public void korNameCodeKeysHangulInitialsAndLatinLetters() {
		// 김철수: ㄱ4 ㅊ9 ㅅ8; double consonants share their key (ㅃ7); spaces drop out
		assertEquals("498", korCode("김철수"));
		// Gives 7 for ㅃ, 9 for ㅈ and 8 for ㅅ, with the space dropped.
		assertEquals("798", korCode("빵 지성"));
		// Latin letters use the phone keypad (L 5, E 3), a digit stays as it is, and the space
		// drops out.
		assertEquals("5332", korCode("Lee 2"));
	}

	private static void member(String name, String ext, String cell, String phonenumber) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		v.put("ext", ext);
		v.put("cell", cell);
		v.put("phonenumber", phonenumber);
		FMCApplication.getInstance().getContentResolver().insert(ORGNetDBAdapter.ORGNET_BUDDY_URI, v);
	}

	/** The hits of a keypad search, as "name mode" (0 by name code, 1 by number). */
	private static String search(String digits) {
		Cursor[] result = new Cursor[1];
		// The handler keeps only the completion message's cursor, and the wait ends once it is
		// set.
		KeypadSearchEngine engine = new KeypadSearchEngine(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == KeypadActivity.MSG_ON_ENGINE_SEARCH_COMPLTET) {
					result[0] = ((KeypadSearchEngine.KeypadSearchCompleteObj) msg.obj).mCursor;
				}
			}
		});
		engine.setKorSearchMode(digits);
		engine.startSearch();
		AppHost.waitFor("the search of " + digits, () -> result[0] != null);
		StringBuilder hits = new StringBuilder();
		while (result[0].moveToNext()) {
			hits.append(result[0].getString(KeypadSearchEngine.KEYPAD_SEARCH_IDX_NAME)).append(' ')
					.append(result[0].getInt(KeypadSearchEngine.KEYPAD_SEARCH_IDX_MODE)).append(' ');
		}
		return hits.toString().trim();
	}

	@Test
	public void keypadSearchMatchesNameCodesThenNumbersOfThreeDigitsOrMore() {
		// the org chart's members, each number its own entry; 강동원 is the first row
		member("강동원", "1006", "01066667777", "0212341006");
		member("이영희", "1002", "01022223333", "0212341002");
		// Empty numbers give no entry, so the three members make 3 + 3 + 1 = 7 entries.
		member("Dan", "326", "", "");
		// as org sync ends, the quick dialer reads the members again
		ContactsMain.getApp().getAppHandler().sendEmptyMessage(ContactsMain.MSG_ORG_DB_SYNC_END);
		AppHost.waitFor("the members", () -> ContactsMain.getApp().getCallNumberInfoForQuickDialer().size() == 7);

		// All three of 강동원's entries match by name code, each with mode 0.
		assertEquals("강동원 0 강동원 0 강동원 0", search("460"));
		// anywhere in the code, and any length
		assertEquals("강동원 0 강동원 0 강동원 0", search("60"));
		// Matches 이영희's cell number 01022223333 only.
		assertEquals("이영희 1", search("2222"));
		// Matches 강동원's extension and office number 0212341006, but not the cell number.
		assertEquals("강동원 1 강동원 1", search("1006"));
		// numbers only from three digits on
		assertEquals("", search("22"));
		// a name hit is not listed again for its number
		assertEquals("Dan 0", search("326"));
	}
}
