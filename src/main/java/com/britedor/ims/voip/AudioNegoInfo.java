/*
 * Plain mutable holder of one call's negotiated audio: payload type, packet time, source and
 * destination addresses and ports, DTMF and VAD modes, and SRTP settings. The constructor sets the
 * two addresses and the two mode fields so they never start null, while the SRTP key strings do.
 */
package com.britedor.ims.voip;

/**
 * Negotiated audio parameters of a call, filled by Voip.getAudioNegoinfo.
 */
public class AudioNegoInfo {
    public int ct;
    public int payloadType;
    public int pTime;
    public TransportAddr srcIp;
    public int srcPort;
    public TransportAddr dstIp;
    public int dstPort;
    public Voip.DTMFType dtmf;
    public int startRx;
    public int startTx;
    public int srtpTag;
    public String srtpLocalKey;
    public String srtpRemoteKey;
    public int srtpCrypto;
    public int modeSet;
    public Voip.VADType vad_pt;

    /**
     * The addresses are created here, and dtmf and vad_pt start at the defaults Voip reads unknown
     * values as, so callers can read them even when negotiation failed.
     */
    public AudioNegoInfo() {
        srcIp = new TransportAddr();
        dstIp = new TransportAddr();
        dtmf = Voip.DTMFType.RFC2833;
        vad_pt = Voip.VADType.NONE;
    }
}
