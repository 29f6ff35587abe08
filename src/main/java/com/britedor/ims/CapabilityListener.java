/*
 * Callback delivering a capability event with the sender's identity, message id, content type,
 * content and expiry.
 */
package com.britedor.ims;

public interface CapabilityListener
{
	public void OnReceiveCapabilityEvent(Ims.IMSCapabilityEvent imsCapabilityEvent, String fromIdentity, String message_id, String content_type, String content, int expire);
}
