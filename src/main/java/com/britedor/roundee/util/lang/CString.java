/*
 * String helpers: null-or-empty tests, pixel width of text as a TextView's paint draws it, byte
 * length in the default charset, and truncation to a character count.
 */
package com.britedor.roundee.util.lang;

import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.TextView;

public class CString {

	public static boolean	isEmpty(final String pString) {
		// null and "" both count as empty; a string of spaces does not.
		return pString == null || pString.length() < 1;
	}

	public static boolean	isExist(final String pString) {
		return !isEmpty(pString);
	}

	public static int width(final TextView pTextView, final String pText) {
		int width = 0;

		if(pTextView != null && pText != null) {
			Rect	bounds = new Rect();
			Paint	paint = pTextView.getPaint();
			paint.getTextBounds(pText, 0, pText.length(), bounds);
			// This is the tight bounding box of the glyphs, which can differ from the advance
			// width Paint.measureText reports; 0 on null input.
			width = bounds.width();
		}

		return width;
	}

	public static int byteLength(final CharSequence pCharSequence) {
		// getBytes() uses the default charset, which is UTF-8 on Android, so "가" counts as 3
		// bytes.
		return pCharSequence != null ? pCharSequence.toString().getBytes().length : 0;
	}

	public static String subString(final String pString, final int pMaxLength) {
		String substring;

		// Cuts by char count, not bytes; null or short strings come back unchanged, and pMaxLength
		// must not be negative for a longer string.
		if(pString != null && pString.length() > pMaxLength) {
			substring = pString.substring(0, pMaxLength);
		} else {
			substring = pString;
		}

		return substring;
	}

}
