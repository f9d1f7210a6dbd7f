// Stand-in for the WebRTC Android library (org.webrtc): its native library cannot load on this JVM.
// Implements only what the app calls.
package org.webrtc;

/** The software codecs; there is no hardware encoder here, so the two flags change nothing. */
public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {}

    @Override
    public String[] getSupportedCodecs() {
        return new String[] {"VP8", "VP9", "H264"};
    }
}
