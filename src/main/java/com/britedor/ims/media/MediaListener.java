/*
 * Single no-argument callback signalling that video RTP is arriving.
 */
package com.britedor.ims.media;

public interface MediaListener
{
	public void OnVideoRTPComing();
	
}
