/*
 * Plain holder for negotiated video stream parameters: codec, payload type, bitrate, frame size
 * and rate, both endpoints and start flags.
 */
package com.britedor.ims.voip;

public class VideoNegoInfo {
    public int ct;
    public int payloadType;
    public int bitRate;
    public int frameRate;
    public int width;
    public int height;
    public TransportAddr srcIp;
    public int srcPort;
    public TransportAddr dstIp;
    public int dstPort;
    public int startRx;
    public int startTx;

    /**
     * Both address objects are created here, so srcIp and dstIp start non-null.
     */
    public VideoNegoInfo() {
        srcIp = new TransportAddr();
        dstIp = new TransportAddr();
    }
}
