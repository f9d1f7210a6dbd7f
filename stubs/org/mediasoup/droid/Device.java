// Stand-in for libmediasoupclient for Android (org.mediasoup.droid): its native library cannot load on
// this JVM. Implements only what the app calls.
package org.mediasoup.droid;

import org.json.JSONException;
import org.json.JSONObject;

/** Loaded with the router's RTP capabilities; this device can send and receive every codec they list. */
public class Device {
    private JSONObject routerRtpCapabilities;

    public Device() {
        if (!MediasoupClient.isInitialized()) {
            throw new IllegalStateException("MediasoupClient.initialize() has not been called");
        }
    }

    public synchronized void load(String routerRtpCapabilities) {
        if (this.routerRtpCapabilities != null) {
            throw new IllegalStateException("already loaded");
        }
        try {
            JSONObject capabilities = new JSONObject(routerRtpCapabilities);
            capabilities.getJSONArray("codecs");
            this.routerRtpCapabilities = capabilities;
        } catch (JSONException | NullPointerException e) {
            throw new IllegalArgumentException("invalid routerRtpCapabilities: " + e.getMessage(), e);
        }
    }

    /** Frees the native device. */
    public void dispose() {
    }

    public synchronized boolean isLoaded() {
        return routerRtpCapabilities != null;
    }

    private synchronized JSONObject loaded() {
        if (routerRtpCapabilities == null) {
            throw new IllegalStateException("not loaded");
        }
        return routerRtpCapabilities;
    }

    public String getRtpCapabilities() {
        return loaded().toString();
    }

    public SendTransport createSendTransport(SendTransport.Listener listener, String id, String iceParameters,
            String iceCandidates, String dtlsParameters) {
        return new SendTransport(listener, id, iceParameters, iceCandidates, dtlsParameters, loaded());
    }

    /** sctpParameters must be null: data channels are not supported here. */
    public RecvTransport createRecvTransport(RecvTransport.Listener listener, String id, String iceParameters,
            String iceCandidates, String dtlsParameters, String sctpParameters) {
        loaded();
        if (sctpParameters != null) {
            throw new UnsupportedOperationException("data channels are not supported");
        }
        return new RecvTransport(listener, id, iceParameters, iceCandidates, dtlsParameters);
    }
}
