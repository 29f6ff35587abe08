/*
 * Callback carrying a message's sender, id, subscription id, content and user-agent return value.
 */
package com.britedor.ims;

public interface MessageWillSendListener
{
	public void OnMessageWillSendEvent(String fromId, int msgId, String subsId, String content, Ims.UserAgentReturn userAgentReturn);
}
