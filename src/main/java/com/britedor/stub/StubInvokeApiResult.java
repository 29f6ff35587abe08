/*
 * Wraps the raw bytes the native side returned from sendEvent.
 */
package com.britedor.stub;

/**
 * The native answer to one API packet: the result bundle frame ("PA" ... "AP") on its own.
 */
public class StubInvokeApiResult
{
	/**
	 * Public and mutable; the array is stored as given.
	 */
	public byte[] invokeRet;

	public StubInvokeApiResult(byte[] invokeRet)
	{
		this.invokeRet = invokeRet;
	}
}
