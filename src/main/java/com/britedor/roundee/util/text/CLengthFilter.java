/*
 * InputFilter that caps a text field at a byte budget measured by CString.byteLength, cutting
 * inserted text to fit and telling an optional listener whenever input is rejected or cut.
 */
package com.britedor.roundee.util.text;

import android.text.InputFilter;
import android.text.Spanned;

import com.britedor.roundee.util.lang.CString;

public class CLengthFilter implements InputFilter {

	/**
	 * Maximum byte length the whole field may reach after an edit.
	 */
	private final int _maxByte;
	private FilterListener _filterListener;

	public CLengthFilter(final int pMaxByte, final FilterListener pFilterListener) {
		_maxByte = pMaxByte;
		_filterListener = pFilterListener;
	}

	@Override
	public CharSequence filter(final CharSequence pSource, final int pStart, final int pEnd, final Spanned pDest, final int pDStart, final int pDEnd) {
		CharSequence sequence = null;

		// Rebuilds the text that remains: everything before and after the replaced range
		// pDStart..pDEnd.
		StringBuilder inputedStringBuilder = new StringBuilder();
		inputedStringBuilder.append(pDest.subSequence(0, pDStart));
		inputedStringBuilder.append(pDest.subSequence(pDEnd, pDest.length()));

		int remainingByte = _maxByte - CString.byteLength(inputedStringBuilder);

		// The budget is already used up, so returning "" rejects the whole insertion.
		if(remainingByte < 1) {
			onShowToast();
			sequence = "";
		} else if(remainingByte < CString.byteLength(pSource.subSequence(pStart, pEnd))){
			// Grows the prefix one char at a time and keeps the longest one that fits, so a
			// multibyte char is never split: with 4 bytes left, "가나" (3 bytes each) gives "가".
			for(int loop = pStart + 1; loop <= pEnd; loop++) {
				if(CString.byteLength(pSource.subSequence(pStart, loop)) > remainingByte) {
					onShowToast();
					return pSource.subSequence(pStart, loop - 1);
				}
			}

			onShowToast();
		}

		// null tells the framework to accept the source unchanged.
		return sequence;
	}

	private void onShowToast()
	{
		if (_filterListener != null) {
			_filterListener.onShowToast();
		}
	}

	public interface FilterListener {
		void onShowToast();
	}

}
