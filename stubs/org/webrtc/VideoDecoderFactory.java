// Stand-in for the WebRTC Android library (org.webrtc): its native library cannot load on this JVM.
// Implements only what the app calls.
package org.webrtc;

public interface VideoDecoderFactory {
    /** Codec names, such as "VP8". */
    String[] getSupportedCodecs();
}
