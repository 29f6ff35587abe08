package com.britedor.nxerfmc.util.seed;

import java.io.UnsupportedEncodingException;

/**
 * Encrypts and decrypts bytes or strings with caller-supplied keys, while the Base64 variants take
 * no key, so the implementation supplies it. The no-encoding String methods leave the charset to
 * the implementation. The URL-encoder variant escapes the Base64 output and must be undone with
 * the matching URL-decoder method. isTest and setTest carry a test flag whose effect is
 * implementation-defined.
 */
public interface SeedCipher2Svc {

	/**
	 * Getting test status
	 *
	 * @return is test or not
	 */
	public boolean isTest();
	
	/**
	 * Setting test status
	 *
	 * @param	bTest	test or not
	 */
	public void setTest(boolean bTest);
	
	/**
	 * Encrypt
	 *
	 * @param	plain	plain text
	 * @return	encrypted byte array
	 */
	public byte[] encrypt(byte[] plain, byte[] keys);
	
	/**
	 * Decrypt
	 *
	 * @param	encrypted	encrypted byte array
	 * @return	plain text
	 */
	public byte[] decrypt(byte[] encrypted, byte[] keys);

	/**
	 * Encrypt
	 *
	 * @param	plain	plain text
	 * @return	encrypted byte array
	 */
	public byte[] encrypt(String plain, byte[] keys);
	
	/**
	 * Encrypt
	 *
	 * @param	plain	plain text
	 * @return	encrypted byte array
	 * @throws	UnsupportedEncodingException	unsupported encoding exception
	 */
	public byte[] encrypt(String plain, byte[] keys, String encoding) throws UnsupportedEncodingException;
	
	/**
	 * Encrypt
	 *
	 * @param	plain	plain text
	 * @return	encrypted base64 encoded string
	 * @throws	UnsupportedEncodingException	unsupported encoding exception
	 */
	public String encryptBase64(String plain) throws UnsupportedEncodingException;

	/**
	 * Encrypt
	 * Code Convert: URLEncoder
	 *
	 * @param	plain	plain text
	 * @return	encrypted base64 encoded string
	 * @throws	UnsupportedEncodingException	unsupported encoding exception
	 */
	public String encryptBase64ByURLEncooder(String plain) throws UnsupportedEncodingException;
	
	/**
	 * Decrypt
	 * 
	 * @param	encrypted	encrypted byte array
	 * @return	plain text
	 */
	public String decryptAsString(byte[] encrypted, byte[] keys);

	/**
	 * Decrypt
	 * 
	 * @param	encrypted	encrypted byte array
	 * @return	plain text
	 * @throws	UnsupportedEncodingException	unsupported encoding exception
	 */
	public String decryptAsString(byte[] encrypted, byte[] keys, String encoding) throws UnsupportedEncodingException;
	
	/**
	 * Decrypt
	 *
	 * @param	encrypted	base64 encoded string
	 * @return	plain text
	 * @throws	UnsupportedEncodingException	unsupported encoding exception
	 */
	public String decryptAsStringBase64(String encrypted) throws UnsupportedEncodingException;

	/**
	 * Decrypt
	 * Code Convert: URLDecoder
	 *
	 * @param	encrypted	base64 encoded string
	 * @return	plain text
	 * @throws	UnsupportedEncodingException	unsupported encoding exception
	 */
	public String decryptAsStringBase64ByURLDecoder(String encrypted) throws UnsupportedEncodingException;

}
