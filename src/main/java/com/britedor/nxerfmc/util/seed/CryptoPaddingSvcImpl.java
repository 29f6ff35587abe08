package com.britedor.nxerfmc.util.seed;

/**
 * Pads with 0x00 bytes only and records no pad length, so removal has to infer it from the zero
 * bytes themselves.
 */
public class CryptoPaddingSvcImpl implements CryptoPaddingSvc {

	// value of padding
	private final byte PADDING_VALUE = (byte) 0x00;

	/**
	 * Constructor
	 *
	 */
	public CryptoPaddingSvcImpl() {
		super();
	}

	/**
	 * Adding padding to source bytes
	 *
	 * @param	bySrc	source
	 * @param	byPadding	padding size
	 * @return			padding applied byte array
	 */
	@Override
	public byte[] addPadding(byte[] bySrc, int byPadding) {
		byte[] byPadRst = null;
		// byPadding must be nonzero or this throws ArithmeticException. Length 20 with block 16
		// leaves 4, so 12 zeros are added for 32 bytes.
		int byPadCnt = bySrc.length % byPadding;
		if ( byPadCnt != 0 ) {
			byPadRst = new byte[ bySrc.length + (byPadding-byPadCnt) ];
			System.arraycopy(bySrc, 0, byPadRst, 0, bySrc.length);

			int byAddPadCnt = byPadding - byPadCnt;
			for ( int i = 0; i < byAddPadCnt; i ++ ) {
				byPadRst[ bySrc.length + i ] = PADDING_VALUE;
			}
		} else {
			// Aligned or empty input is returned as the same array, with no extra block added.
			byPadRst = bySrc;
		}

		return byPadRst;
	}

	/**
	 * Removing padding from source bytes
	 *
	 * @param	bySrc	source
	 * @param	byPadding	padding size
	 * @return			padding removed byte array
	 */
	@Override
	public byte[] removePadding(byte[] bySrc, int byPadding) {
		int iPadCnt = 0;
		// Scans only the last byPadding bytes and counts the trailing run of 0x00 there, so zero
		// data bytes at the very end are also counted as padding. Input shorter than byPadding gives
		// a negative index and throws.
		for ( int i = bySrc.length-byPadding; i < bySrc.length; i ++ ) {
			if ( bySrc[i] == PADDING_VALUE ) {
				iPadCnt++;
			} else {
				iPadCnt = 0;
			}
		}

		byte[] byRst = new byte[bySrc.length - iPadCnt];
		System.arraycopy( bySrc, 0, byRst, 0, byRst.length );
		return byRst;
	}

}
