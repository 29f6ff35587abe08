/*
 * Holds one searchable entry's id, name, number, labels and data type, and derives from the name
 * the digit strings a keypad search matches against. Both codes are recomputed from the current
 * name on every call, so setName changes them at once.
 */
package com.britedor.nxerfmc.data;

/**
 * One quick-dialer entry (contact, org member or call log) searched by KeypadSearchEngine. The
 * name codes spell the name in keypad digits: getKorNameCode gives each Hangul syllable the key of
 * its initial consonant on the Korean keypad (4 ㄱㅋ, 5 ㄴㄹ, 6 ㄷㅌ, 7 ㅂㅍ, 8 ㅅㅎ, 9 ㅈㅊ, 0 ㅇㅁ)
 * and each Latin letter its key on the phone keypad (2 ABC … 9 WXYZ); getEngNameCode keys the
 * Latin letters only. Digits stay and other characters are dropped.
 */
public class SearchData {
	private static final char HANGUL_BEGIN_UNICODE = 44032; // 가
	private static final char HANGUL_LAST_UNICODE = 55203; // 힣
	private static final int HANGUL_BASE_UNIT = 588; // 각 초성마다 가지는 글자수
	// 초성 순서 ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ 의 키패드 숫자
	private static final String KOR_INITIAL_KEYS = "4456650778809994678";
	private static final String ENG_LETTER_KEYS = "22233344455566677778889999";

	private int mId;
	private String mName;
	private String mNumber;
	private String mLabelType;
	private String mLabelString;
	private int mDataType;

	/** The third argument is null at every caller and is not kept. */
	public SearchData(int id, String name, String unused, String number, String labelType, String labelString, int dataType) {
		mId = id;
		mName = name;
		mNumber = number;
		mLabelType = labelType;
		mLabelString = labelString;
		mDataType = dataType;
	}

	public int getID() {
		return mId;
	}

	/**
	 * Returns 1 or 0 rather than a boolean; an empty number counts as none.
	 */
	public int getHasNumber() {
		return (mNumber != null && mNumber.length() > 0) ? 1 : 0;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getNumber() {
		return mNumber;
	}

	public void setNumber(String number) {
		mNumber = number;
	}

	public String getLabelType() {
		return mLabelType;
	}

	public void setLabelType(String labelType) {
		mLabelType = labelType;
	}

	public String getLabelString() {
		return mLabelString;
	}

	public void setLabelString(String labelString) {
		mLabelString = labelString;
	}

	public int getDataType() {
		return mDataType;
	}

	public String getKorNameCode() {
		return getNameCode(true);
	}

	public String getEngNameCode() {
		return getNameCode(false);
	}

	private String getNameCode(boolean kor) {
		// A null name gives a null code, not an empty one; an empty name gives an empty code.
		if (mName == null)
			return null;
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < mName.length(); i++) {
			char c = mName.charAt(i);
			char upper = Character.toUpperCase(c);
			// Only precomposed syllables fall in the range, so a lone jamo such as ㄱ is dropped. 나
			// (45208) gives 1176 / 588 = 2, key 5; the last syllable gives 11171 / 588 = 18, the
			// final index of the 19-key table.
			if (kor && HANGUL_BEGIN_UNICODE <= c && c <= HANGUL_LAST_UNICODE) {
				code.append(KOR_INITIAL_KEYS.charAt((c - HANGUL_BEGIN_UNICODE) / HANGUL_BASE_UNIT));
			} else if ('A' <= upper && upper <= 'Z') {
				code.append(ENG_LETTER_KEYS.charAt(upper - 'A'));
			} else if ('0' <= c && c <= '9') {
				code.append(c);
			}
		}
		return code.toString();
	}
}
