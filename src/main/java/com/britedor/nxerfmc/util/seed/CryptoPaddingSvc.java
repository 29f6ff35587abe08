package com.britedor.nxerfmc.util.seed;

/**
 * Brings data up to a multiple of a block size and strips it again; callers pass the same size to
 * both calls.
 */
public interface CryptoPaddingSvc {

	/**
	 * Adding padding to source bytes
	 *
	 * @param	bySrc	source
	 * @param	byPadding	padding size
	 * @return			padding applied byte array
	 */
	public byte[] addPadding(byte[] bySrc, int byPadding);

	/**
	 * Removing padding from source bytes
	 *
	 * @param	bySrc	source
	 * @param	byPadding	padding size
	 * @return			padding removed byte array
	 */
	public byte[] removePadding(byte[] bySrc, int byPadding);

}
