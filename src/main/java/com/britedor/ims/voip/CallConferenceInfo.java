/*
 * Plain holder of a conference's version, state, entity, raw XML and members; the list starts
 * null, and ConferenceUser is an inner class bound to an enclosing instance.
 */
package com.britedor.ims.voip;

import java.util.ArrayList;

/**
 * Conference state of a call, filled by Voip.getConferenceInfo.
 */
public class CallConferenceInfo {
    public int version;
    public String state;
    public String entity;
    public String rawXml;
    public int conferenceUserCount;
    public ArrayList<ConferenceUser> conferenceUsers;

    public class ConferenceUser {
        public String displayText;
        public String uri;
        public String state;
    }
}
