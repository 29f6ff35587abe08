/*
 * Mutable holder for an outgoing call's target, caller identity, recipients and subject, plus its
 * audio, video and SDP offer choices.
 */
package com.britedor.ims.voip;

import com.britedor.ims.RecipientInfo;

import java.util.ArrayList;

public class OutgoingCallInfo {
    public String toUri;
    public String displayName;
    public String publicUri;
    public ArrayList<RecipientInfo> recipientList;
    public String subject;

    public Voip.OfferType audio;
    public Voip.OfferType video;

    public Voip.SDPType sdp;

    /**
     * Defaults offer send-and-receive for both audio and video with SDP included; all other fields
     * start null.
     */
    public OutgoingCallInfo() {
        audio = Voip.OfferType.SEND_RECV;
        video = Voip.OfferType.SEND_RECV;
        sdp = Voip.SDPType.INCLUDE_SDP;
    }
}
