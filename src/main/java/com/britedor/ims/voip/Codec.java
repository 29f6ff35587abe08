/*
 * Integer codec identifiers, each a distinct single bit, so video and audio codecs can be OR-ed
 * into one mask and tested with AND.
 */
package com.britedor.ims.voip;

public class Codec {
    /* video codec */
    public static final int VIDEO_H263 = 0x0400;
    public static final int VIDEO_H264_QVGA_PORTRAIT = 0x8000;

    /* audio codec */
    public static final int AUDIO_G711u = 0x0001;
    public static final int AUDIO_G711a = 0x0002;
    public static final int AUDIO_G729 = 0x0010;
    public static final int AUDIO_AMR_NB = 0x0080;
    public static final int AUDIO_AMR_WB = 0x0100;
    /**
     * The Speex values sit in the top byte, apart from every other bit used here.
     */
    public static final int AUDIO_SPEEX_NB = 0x01000000;
    public static final int AUDIO_SPEEX_WB = 0x02000000;
    public static final int AUDIO_iLBC = 0x2000;
}
