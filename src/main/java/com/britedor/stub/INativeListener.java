/*
 * Implemented by each stub and registered with NativeLoader under the stub's app id, through which
 * channel events are delivered.
 */
package com.britedor.stub;

/**
 * Receives what the native local proxy sends to one stub: the channel event number (a
 * StubApi.channelEvent ordinal), its two parameters and the packet.
 */
public interface INativeListener
{
	public void OnReceiveFromNative(int eventType, int param1, int param2, byte[] data);

	/**
	 * Signals that the stub's native channel has closed.
	 */
	public void OnDisconnected();
}
