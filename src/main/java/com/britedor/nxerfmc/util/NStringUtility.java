/*
 * Checks and cleans up phone-number strings: tests for emptiness, tests whether a string holds
 * only dialable characters, spaces and hyphens, and strips spaces and hyphens.
 */
package com.britedor.nxerfmc.util;

import android.telephony.PhoneNumberUtils;

public class NStringUtility {

	public static boolean isEmpty(String number) {
		if( number == null || number.length() < 1)			return true;
		return false;
	}

	
	public static boolean isPassSeparator(String str) {
		if( str == null || str.length() < 1)			return false;
		
		boolean ret = true;
		// "010-1234 5678" passes and "010.1234" fails at the dot; null or empty input gives false.
		for(int i=0, cnt = str.length(); i< cnt; i++) {
			char chr = str.charAt(i);
			if(chr != ' ' && chr != '-' && PhoneNumberUtils.isNonSeparator(chr) == false) {
				ret = false;
				break;
			}
		}
		return ret;
	}

	public static String removeSpaceHyphen(String number) {
		// "010-1234 5678" becomes "01012345678"; null comes back as null.
		if (number != null) {
			StringBuilder builder = new StringBuilder();
			int len = number.length();
			char charAt;
			for (int i = 0; i < len; i++) {
				charAt = number.charAt(i);
				if (charAt != ' ' && charAt != '-')
					builder.append(charAt);
			}
			return builder.toString();
		}
		return null;
	}

}
