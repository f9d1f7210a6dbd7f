// Stand-in for libmediasoupclient for Android (org.mediasoup.droid): its native library cannot load on
// this JVM. Implements only what the app calls.
package org.mediasoup.droid;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.MediaStreamTrack;
import org.webrtc.VideoTrack;

public class RecvTransport extends Transport {
    /** Receiving adds no callbacks to those of Transport.Listener. */
    public interface Listener extends Transport.Listener {
    }

    RecvTransport(Listener listener, String id, String iceParameters, String iceCandidates, String dtlsParameters) {
        super(listener, id, iceParameters, iceCandidates, dtlsParameters);
    }

    /** Connects the transport on the first call; the consumer's track is a remote audio or video track. */
    public synchronized Consumer consume(Consumer.Listener listener, String id, String producerId, String kind,
            String rtpParameters) {
        MediaStreamTrack track;
        if ("audio".equals(kind)) {
            track = new AudioTrack(id);
        } else if ("video".equals(kind)) {
            track = new VideoTrack(id);
        } else {
            throw new IllegalArgumentException("invalid kind: " + kind);
        }
        try {
            new JSONObject(rtpParameters).getJSONArray("codecs");
        } catch (JSONException | NullPointerException e) {
            throw new IllegalArgumentException("invalid rtpParameters: " + e.getMessage(), e);
        }
        connectIfNeeded();
        return new Consumer(track);
    }
}
