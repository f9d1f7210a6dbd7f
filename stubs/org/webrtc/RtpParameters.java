// Stand-in for the WebRTC Android library (org.webrtc): its native library cannot load on this JVM.
// Implements only what the app calls.
package org.webrtc;

public class RtpParameters {
    /** One send encoding (simulcast layer), as passed to mediasoup's SendTransport.produce. */
    public static class Encoding {
        public final String rid;
        public final boolean active;
        public final Double scaleResolutionDownBy;

        public Encoding(String rid, boolean active, Double scaleResolutionDownBy) {
            this.rid = rid;
            this.active = active;
            this.scaleResolutionDownBy = scaleResolutionDownBy;
        }
    }
}
