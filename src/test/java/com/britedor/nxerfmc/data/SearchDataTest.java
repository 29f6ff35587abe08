package com.britedor.nxerfmc.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SearchDataTest {

	private static String korCode(String name) {
		return new SearchData(1, name, null, "01012345678", null, null, 0).getKorNameCode();
	}

	@Test
	public void korNameCodeKeysHangulInitialsAndLatinLetters() {
		// 김철수: ㄱ4 ㅊ9 ㅅ8; double consonants share their key (ㅃ7); spaces drop out
		assertEquals("498", korCode("김철수"));
		assertEquals("798", korCode("빵 지성"));
		assertEquals("5332", korCode("Lee 2"));
	}
}
