/*
 * Matches search text against strings where the search may mix plain characters with entries of
 * the INITIAL_SOUND table. A character in the HANGUL_BEGIN_UNICODE to HANGUL_LAST_UNICODE range is
 * reduced to one table entry by getInitialString. The public matchers use that reduction to find a
 * first position, a prefix match or a substring match, and they keep no state.
 */
package com.britedor.nxerfmc.network;

public class ChoSungSearchString {

	/**
	 * Scans the 19 INITIAL_SOUND entries and returns true only on an exact char match.
	 */
	public static boolean isInitialString(char searchar)	{
		boolean result = false;
		for (char key : INITIAL_SOUND) {
			if (key == searchar) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	private static final char HANGUL_BEGIN_UNICODE = 44032; // 가
    private static final char HANGUL_LAST_UNICODE = 55203; // 힣

	private static final char[] INITIAL_SOUND = { 0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139, 0x3141, 0x3142, 0x3143
										  , 0x3145, 0x3146, 0x3147, 0x3148, 0x3149, 0x314a, 0x314b, 0x314c, 0x314d, 0x314e };
	
	private static final char HANGUL_BASE_UNIT = 588; // 각자음 마다 가지는 글자수
	   
	/**
	 * Integer division by HANGUL_BASE_UNIT picks the entry: a char 2*588 past HANGUL_BEGIN_UNICODE
	 * gives index 2, and the top of the range gives 11171/588 = 18, the last entry, so every
	 * caller checks isHangul first.
	 */
	private static char getInitialString(char c) {
		int hanBegin = (c - HANGUL_BEGIN_UNICODE);
		int index = hanBegin / HANGUL_BASE_UNIT;
		return INITIAL_SOUND[index];
	}
	
	private  static boolean isHangul(char c){
	    return HANGUL_BEGIN_UNICODE <= c && c <= HANGUL_LAST_UNICODE;
	}
	
	private static boolean compareEnglishNum(char c, char serchchar) {
		String s1 = String.valueOf(c).toUpperCase();
		String s2 = String.valueOf(serchchar).toUpperCase();
		return s1.equals(s2);
	}
	
	/**
	 * Returns the first index whose character reduces to szSearch's first char and ignores the
	 * rest of szSearch; -1 comes back when that char is not a table entry, and an empty szSearch
	 * throws once szFull is non-empty.
	 */
	public static int indexOfChosungString(String szFull, String szSearch) {
		int iIndexOf = -1;
		
		for (int idx = 0; idx < szFull.length(); idx++) {
			if (isInitialString(szSearch.charAt(0))) {
				if (isHangul(szFull.charAt(idx))) {
					char cTmp = getInitialString(szFull.charAt(idx));
					if (cTmp == szSearch.charAt(0)) {
						iIndexOf = idx;
						break;
					}
				} 
			} 
		}
		return iIndexOf;
	}
	
	/**
	 * Prefix match over search.length() positions: table entries match by reduction, everything
	 * else by case-insensitive equality, so value "Ab" with search "a" is true and an empty search
	 * always matches.
	 */
	public static boolean matchString(String value, String search) {
		int t = 0;
		boolean result = false;
		if (value == null || search == null) return result;
		int seof = value.length() - search.length();
		int slen = search.length();

		if (seof >= 0) {
			result = true;
			for (int i=t; i < slen; i++) {
				if (isInitialString(search.charAt(i)) && isHangul(value.charAt(i))) {
					if (getInitialString(value.charAt(i)) != search.charAt(i)) {
						result = false;
						break;
					}
				} else { 
					if (!compareEnglishNum(value.charAt(i), search.charAt(i))) {
						result = false;
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * With ischosung every syllable of value is reduced and the search is found case-sensitively;
	 * otherwise both sides are lowercased.
	 */
	public static boolean matchString2(String value, String search, boolean ischosung) {
		boolean result = false;
		String modvalue = "";
		if (value == null || search == null) return result;
		int seof = value.length() - search.length();

		if (seof >= 0) {
			if(ischosung) {
				for (int i=0; i < value.length(); i++) {
					if (isHangul(value.charAt(i))) {
						modvalue += getInitialString(value.charAt(i));
					} else {
						modvalue += value.charAt(i);
					}
				}
				if (modvalue.contains(search)) {
					result = true;
				}
			} else	{
				if (value.toLowerCase().contains(search.toLowerCase())) {
					result = true;
				}
			}
		}
		return result;
	}
}
