// Stand-in for libmediasoupclient for Android (org.mediasoup.droid): its native library cannot load on
// this JVM. Implements only what the app calls.
package org.mediasoup.droid;

import java.util.List;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.MediaStreamTrack;
import org.webrtc.RtpParameters;

public class SendTransport extends Transport {
    public interface Listener extends Transport.Listener {
        /** Returns the server's producer id. */
        String onProduce(Transport transport, String kind, String rtpParameters, String appData);
    }

    private final JSONObject routerRtpCapabilities;
    private final String cname = UUID.randomUUID().toString();
    private int nextMid;

    SendTransport(Listener listener, String id, String iceParameters, String iceCandidates, String dtlsParameters,
            JSONObject routerRtpCapabilities) {
        super(listener, id, iceParameters, iceCandidates, dtlsParameters);
        this.routerRtpCapabilities = routerRtpCapabilities;
    }

    /**
     * Connects the transport on the first call, then asks the listener to produce with RTP
     * parameters for the router's first codec of the track's kind. codecOptions must be null.
     */
    public synchronized Producer produce(Producer.Listener listener, MediaStreamTrack track,
            List<RtpParameters.Encoding> encodings, String codecOptions) {
        if (listener == null || track == null) {
            throw new IllegalArgumentException("listener and track are required");
        }
        // A non-null codecOptions throws here, while libmediasoupclient accepts it to tune the
        // chosen codec, for example Opus settings.
        if (codecOptions != null) {
            throw new UnsupportedOperationException("codecOptions are not supported");
        }
        String kind = track instanceof AudioTrack ? "audio" : "video";
        String rtpParameters = rtpParameters(kind, encodings);
        connectIfNeeded();
        String producerId = ((Listener) listener()).onProduce(this, kind, rtpParameters, "{}");
        return new Producer(producerId);
    }

    private String rtpParameters(String kind, List<RtpParameters.Encoding> encodings) {
        try {
            JSONObject codec = null;
            JSONArray codecs = routerRtpCapabilities.getJSONArray("codecs");
            for (int i = 0; i < codecs.length() && codec == null; i++) {
                JSONObject c = codecs.getJSONObject(i);
                String mimeType = c.optString("mimeType").toLowerCase();
                if (mimeType.startsWith(kind + "/") && !mimeType.endsWith("/rtx")) {
                    codec = c;
                }
            }
            if (codec == null) {
                throw new IllegalStateException("the router has no " + kind + " codec");
            }
            // These parameters are built straight from the router's capabilities, while
            // libmediasoupclient derives them from the local WebRTC offer, so codecs the phone
            // lacks are never filtered out here.
            JSONObject sendCodec = new JSONObject()
                    .put("mimeType", codec.getString("mimeType"))
                    .put("payloadType", codec.getInt("preferredPayloadType"))
                    .put("clockRate", codec.getInt("clockRate"))
                    .put("parameters", codec.has("parameters") ? codec.get("parameters") : new JSONObject())
                    .put("rtcpFeedback", codec.has("rtcpFeedback") ? codec.get("rtcpFeedback") : new JSONArray());
            if (codec.has("channels")) {
                sendCodec.put("channels", codec.getInt("channels"));
            }
            JSONArray headerExtensions = new JSONArray();
            JSONArray routerExtensions = routerRtpCapabilities.optJSONArray("headerExtensions");
            for (int i = 0; routerExtensions != null && i < routerExtensions.length(); i++) {
                JSONObject e = routerExtensions.getJSONObject(i);
                if (kind.equals(e.optString("kind", kind))) {
                    headerExtensions.put(new JSONObject().put("uri", e.getString("uri")).put("id", e.getInt("preferredId")));
                }
            }
            JSONArray sendEncodings = new JSONArray();
            if (encodings == null || encodings.isEmpty()) {
                // These SSRCs are random numbers, while libmediasoupclient takes them from the
                // WebRTC offer.
                sendEncodings.put(new JSONObject().put("ssrc", random.nextInt(Integer.MAX_VALUE) + 1L));
            } else {
                for (RtpParameters.Encoding encoding : encodings) {
                    JSONObject e = new JSONObject()
                            .put("ssrc", random.nextInt(Integer.MAX_VALUE) + 1L)
                            .put("active", encoding.active);
                    if (encoding.rid != null) {
                        e.put("rid", encoding.rid);
                    }
                    if (encoding.scaleResolutionDownBy != null) {
                        e.put("scaleResolutionDownBy", encoding.scaleResolutionDownBy.doubleValue());
                    }
                    sendEncodings.put(e);
                }
            }
            return new JSONObject()
                    .put("mid", String.valueOf(nextMid++))
                    .put("codecs", new JSONArray().put(sendCodec))
                    .put("headerExtensions", headerExtensions)
                    .put("encodings", sendEncodings)
                    .put("rtcp", new JSONObject().put("cname", cname).put("reducedSize", true))
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException("invalid routerRtpCapabilities: " + e.getMessage(), e);
        }
    }
}
