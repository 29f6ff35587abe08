/*
 * Plain mutable holder with no behaviour; every field starts at its Java default, so codecIndex
 * and the enum fields are null until set.
 */
package com.britedor.ims.voip;

/**
 * Media offer settings for one call type: codec flags (see Codec), RTP port range, DTMF mode and
 * SRTP.
 */
public class MediaInfo {
    public Voip.CallType callType;
    public int[] codecIndex;
    public int codecSize;
    public int minPort;
    public int maxPort;
    public Voip.DTMFType dtmfType;
    public int srtp;
}
