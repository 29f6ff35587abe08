/*
 * Appends text to a SpannableStringBuilder and colours exactly the appended range, so repeated
 * calls build multicoloured text.
 */
package com.britedor.roundee.util.text;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

public class CSpannableStringBuilder {

	public static SpannableStringBuilder setSpan(final SpannableStringBuilder pSpannableStringBuilder, final CharSequence pText, final int pColor) {
		if(pSpannableStringBuilder != null && pText != null) {
			int start = pSpannableStringBuilder.length();
			pSpannableStringBuilder.append(pText);
			// Appending "ab" to "xyz" colours 3..5; EXCLUSIVE_EXCLUSIVE keeps text appended later
			// from taking on this colour.
			pSpannableStringBuilder.setSpan(new ForegroundColorSpan(pColor), start, start + pText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// Returns the same builder, or null, so calls can be chained.
		return pSpannableStringBuilder;
	}

}
