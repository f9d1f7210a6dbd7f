// Stand-in for libmediasoupclient for Android (org.mediasoup.droid): its native library cannot load on
// this JVM. Implements only what the app calls.
package org.mediasoup.droid;

import org.webrtc.MediaStreamTrack;

public class Consumer {
    /** Told when the transport closes; the app passes none and never closes one. */
    public interface Listener {
        void onTransportClose(Consumer consumer);
    }

    private final MediaStreamTrack track;

    Consumer(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack getTrack() {
        return track;
    }
}
