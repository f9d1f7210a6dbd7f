// Stand-in for the WebRTC Android library (org.webrtc): its native library cannot load on this JVM.
// Implements only what the app calls.
package org.webrtc;

/** The software codecs; there is no hardware decoder here. */
public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {}

    @Override
    public String[] getSupportedCodecs() {
        return new String[] {"VP8", "VP9", "H264"};
    }
}
