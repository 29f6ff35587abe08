/*
 * The Java side of the calls that native code makes through a stub: each API call is identified by
 * dll, api and invoke ids, with input and output bundles.
 */
package com.britedor.stub;

import android.os.Bundle;

/**
 * Receives each API call the native engines make into Java through a stub, and the stub's close.
 */
public interface IStubListener
{
	/**
	 * The implementation fills out, which carries the answer for this invokeId.
	 */
	public void OnInvokeApi(int dllId, int apiId, int invokeId, Bundle in, Bundle out);

	public void OnClose();
}
