/*
 * Callback receiving IMS engine events as a single event-type value.
 */
package com.britedor.ims;

public interface ImsListener
{
	public void OnEvent(Ims.IMSEvent eventType);

}
