// Stand-in for libmediasoupclient for Android (org.mediasoup.droid): its native library cannot load on
// this JVM. Implements only what the app calls.
package org.mediasoup.droid;

import java.security.SecureRandom;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the server's transport parameters. On first use it "connects": the listener gets this
 * side's DTLS parameters (the role opposite the server's, and a sha-256 fingerprint made for this
 * transport), then the connection state "connected".
 */
public abstract class Transport {
    public interface Listener {
        void onConnect(Transport transport, String dtlsParameters);

        void onConnectionStateChange(Transport transport, String connectionState);
    }

    final SecureRandom random = new SecureRandom();
    private final String id;
    private final Listener listener;
    private final String localDtlsParameters;
    private String connectionState = "new";

    Transport(Listener listener, String id, String iceParameters, String iceCandidates, String dtlsParameters) {
        if (listener == null || id == null) {
            throw new IllegalArgumentException("listener and id are required");
        }
        String role;
        try {
            new JSONObject(iceParameters);
            new JSONArray(iceCandidates);
            role = "client".equals(new JSONObject(dtlsParameters).optString("role")) ? "server" : "client";
        } catch (JSONException | NullPointerException e) {
            throw new IllegalArgumentException("invalid transport parameters: " + e.getMessage(), e);
        }
        StringBuilder fingerprint = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            fingerprint.append(i == 0 ? "" : ":").append(String.format("%02X", random.nextInt(256)));
        }
        this.id = id;
        this.listener = listener;
        this.localDtlsParameters = "{\"role\":\"" + role + "\",\"fingerprints\":[{\"algorithm\":\"sha-256\",\"value\":\""
                + fingerprint + "\"}]}";
    }

    public String getId() {
        return id;
    }

    public synchronized String getConnectionState() {
        return connectionState;
    }

    Listener listener() {
        return listener;
    }

    /** Closes the transport, whose connection state becomes "closed"; its producers and consumers stop with it. */
    public synchronized void close() {
        connectionState = "closed";
    }

    /** Frees the native transport; close() it first. */
    public void dispose() {
    }

    synchronized void connectIfNeeded() {
        if (!"new".equals(connectionState)) {
            return;
        }
        connectionState = "connecting";
        listener.onConnect(this, localDtlsParameters);
        connectionState = "connected";
        listener.onConnectionStateChange(this, connectionState);
    }
}
