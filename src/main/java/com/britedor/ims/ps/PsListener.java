/*
 * Receives presence engine results forwarded by Presence, each with the engine's response code and
 * a userData value.
 */
package com.britedor.ims.ps;

public interface PsListener
{
    public void onNotify(Buddy[] buddies, int responseCode, int userData);
    
    public void onPublished(int responseCode, int userData);

    public void onSubscribeEvent(int responseCode, String event, String contactUri, int userData);

    public void onNotice(String xmlbody, int responseCode, int userData);


}
