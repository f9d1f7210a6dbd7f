// Stand-in for the WebRTC Android library (org.webrtc): its native library cannot load on this JVM.
// Implements only what the app calls.
package org.webrtc;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Negotiates without media: createOffer writes an SDP from the added local streams and the
 * constraints, and createAnswer the same for a remote offer; setting the local description gathers
 * one host candidate per m= section; once both descriptions are set ICE reports CHECKING then
 * CONNECTED. The first remote description that sends audio or video raises onAddTrack and
 * onAddStream with those remote tracks. Callbacks run on the calling thread, before the call
 * returns.
 */
public class PeerConnection {
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER }

    public enum RtcpMuxPolicy { NEGOTIATE }

    public enum BundlePolicy { BALANCED }

    /** The app passes an empty list: without STUN or TURN servers only host candidates are gathered. */
    public static class IceServer {
        private IceServer() {}
    }

    public static class RTCConfiguration {
        public final List<IceServer> iceServers;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.NEGOTIATE;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    private static final InetAddress HOST = InetAddress.getLoopbackAddress();
    private static final String ADDRESS = (HOST instanceof Inet6Address ? "IP6 " : "IP4 ") + HOST.getHostAddress();
    private static final String TAG = "PeerConnection";

    private final Observer observer;
    private final List<String> videoCodecs;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final long sessionId = random.nextLong() & Long.MAX_VALUE;
    private final String iceUfrag = token(4);
    private final String icePwd = token(24);
    private final String cname = token(16);
    private final String fingerprint;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private boolean gathered;
    private boolean remoteStreamAdded;
    private boolean closed;

    PeerConnection(Observer observer, List<String> videoCodecs) {
        this.observer = observer;
        this.videoCodecs = videoCodecs;
        StringBuilder fp = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            // The fingerprint is 32 random bytes, not a digest of anything, while WebRTC uses the
            // SHA-256 digest of the connection's DTLS certificate.
            fp.append(i == 0 ? "" : ":").append(String.format("%02X", random.nextInt(256)));
        }
        fingerprint = fp.toString();
    }

    private String token(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public synchronized boolean addStream(MediaStream stream) {
        if (closed || stream == null || localStreams.contains(stream)) {
            return false;
        }
        localStreams.add(stream);
        observer.onRenegotiationNeeded();
        return true;
    }

    public synchronized void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (closed) {
            sdpObserver.onCreateFailure("PeerConnection is closed");
            return;
        }
        StringBuilder bundle = new StringBuilder("a=group:BUNDLE");
        StringBuilder wms = new StringBuilder("a=msid-semantic: WMS");
        for (MediaStream stream : localStreams) {
            wms.append(' ').append(stream.getId());
        }
        StringBuilder media = new StringBuilder();
        // Audio offers Opus alone, and no section carries rtcp-fb, fmtp or extmap lines, so the
        // SDP is far shorter than a WebRTC offer, which lists several audio codecs with their
        // parameters.
        appendMedia(media, bundle, "audio", List.of("opus/48000/2"), 111, constraints);
        List<String> video = new ArrayList<>();
        for (String codec : videoCodecs) {
            video.add(codec + "/90000");
        }
        appendMedia(media, bundle, "video", video, 96, constraints);
        String sdp = "v=0\r\no=- " + sessionId + " 2 IN " + ADDRESS + "\r\ns=-\r\nt=0 0\r\n"
                + bundle + "\r\n" + wms + "\r\n" + media;
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp));
    }

    /** Answers a remote offer with the sections an offer would have, this side taking the active DTLS role. */
    public synchronized void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure(closed ? "PeerConnection is closed" : "No remote offer to answer.");
            return;
        }
        createOffer(new SdpObserver() {
            public void onCreateSuccess(SessionDescription sdp) {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER,
                        sdp.description.replace("a=setup:actpass", "a=setup:active")));
            }

            public void onSetSuccess() {}

            public void onCreateFailure(String error) {
                sdpObserver.onCreateFailure(error);
            }

            public void onSetFailure(String error) {}
        }, constraints);
    }

    /** One m= section: sends if a local track of the kind exists, receives as the constraint says. */
    private void appendMedia(StringBuilder media, StringBuilder bundle, String kind, List<String> codecs,
            int firstPayloadType, MediaConstraints constraints) {
        StringBuilder ssrcs = new StringBuilder();
        for (MediaStream stream : localStreams) {
            for (MediaStreamTrack track : kind.equals("audio") ? stream.audioTracks : stream.videoTracks) {
                long ssrc = random.nextInt(Integer.MAX_VALUE) + 1L;
                ssrcs.append("a=ssrc:").append(ssrc).append(" cname:").append(cname).append("\r\n")
                        .append("a=ssrc:").append(ssrc).append(" msid:").append(stream.getId())
                        .append(' ').append(track.id()).append("\r\n");
            }
        }
        boolean send = ssrcs.length() > 0;
        boolean receive = send;
        String key = "OfferToReceive" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1);
        if (constraints != null) {
            for (MediaConstraints.KeyValuePair pair : constraints.mandatory) {
                if (key.equals(pair.getKey())) {
                    receive = Boolean.parseBoolean(pair.getValue());
                }
            }
        }
        if ((!send && !receive) || codecs.isEmpty()) {
            return;
        }
        bundle.append(' ').append(kind);
        media.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF");
        for (int i = 0; i < codecs.size(); i++) {
            media.append(' ').append(firstPayloadType + i);
        }
        media.append("\r\nc=IN ").append(ADDRESS)
                .append("\r\na=rtcp:9 IN ").append(ADDRESS)
                .append("\r\na=ice-ufrag:").append(iceUfrag)
                .append("\r\na=ice-pwd:").append(icePwd)
                .append("\r\na=fingerprint:sha-256 ").append(fingerprint)
                .append("\r\na=setup:actpass\r\na=mid:").append(kind)
                .append("\r\na=").append(send ? (receive ? "sendrecv" : "sendonly") : "recvonly")
                .append("\r\na=rtcp-mux\r\n");
        for (int i = 0; i < codecs.size(); i++) {
            media.append("a=rtpmap:").append(firstPayloadType + i).append(' ').append(codecs.get(i)).append("\r\n");
        }
        media.append(ssrcs);
    }

    public synchronized void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (closed || sdp == null || sdp.description == null) {
            sdpObserver.onSetFailure(closed ? "PeerConnection is closed" : "SessionDescription is NULL.");
            return;
        }
        localDescription = sdp;
        observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER
                ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
        sdpObserver.onSetSuccess();
        if (!gathered) {
            gathered = true;
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            int index = 0;
            for (String line : sdp.description.split("\r?\n")) {
                if (line.startsWith("a=mid:")) {
                    observer.onIceCandidate(new IceCandidate(line.substring(6), index++,
                            "candidate:1 1 udp 2122260223 " + HOST.getHostAddress() + " 9 typ host generation 0"));
                }
            }
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        }
        connectIfNegotiated();
    }

    public synchronized void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        // Only the leading v= is checked, so any text that starts with v= is accepted here,
        // whereas WebRTC parses the whole description and fails on malformed SDP.
        if (closed || sdp == null || sdp.description == null || !sdp.description.trim().startsWith("v=")) {
            sdpObserver.onSetFailure(closed ? "PeerConnection is closed" : "Failed to parse SessionDescription.");
            return;
        }
        remoteDescription = sdp;
        observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER
                ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
        // Only the first remote description with sending sections yields tracks here, while WebRTC
        // also raises onAddTrack for tracks added by later negotiations.
        MediaStream stream = remoteStreamAdded ? null : remoteStream(sdp.description);
        if (stream != null) {
            remoteStreamAdded = true;
            MediaStream[] streams = {stream};
            for (AudioTrack track : stream.audioTracks) {
                observer.onAddTrack(new RtpReceiver(track), streams);
            }
            for (VideoTrack track : stream.videoTracks) {
                observer.onAddTrack(new RtpReceiver(track), streams);
            }
            observer.onAddStream(stream);
        }
        sdpObserver.onSetSuccess();
        connectIfNegotiated();
    }

    /**
     * The tracks the remote side sends: one per audio/video m= section whose port is not 0 and
     * that is not recvonly or inactive. Ids come from its msid lines, else "default".
     */
    private static MediaStream remoteStream(String description) {
        List<String> kinds = new ArrayList<>();
        List<String> trackIds = new ArrayList<>();
        String streamId = null;
        String kind = null;
        String trackId = null;
        boolean sends = false;
        // A closing sentinel m= line ends the last section.
        for (String line : (description + "\r\nm=end 0").split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("m=")) {
                if (sends) {
                    kinds.add(kind);
                    trackIds.add(trackId);
                }
                String[] fields = line.substring(2).split(" ");
                kind = fields[0];
                trackId = null;
                sends = (kind.equals("audio") || kind.equals("video")) && fields.length > 1 && !fields[1].equals("0");
            } else if (line.equals("a=recvonly") || line.equals("a=inactive")) {
                sends = false;
            } else if (line.startsWith("a=msid:") || line.contains(" msid:")) {
                String[] ids = line.substring(line.indexOf("msid:") + 5).trim().split(" ");
                if (streamId == null) {
                    streamId = ids[0];
                }
                if (ids.length > 1) {
                    trackId = ids[1];
                }
            }
        }
        if (kinds.isEmpty()) {
            return null;
        }
        MediaStream stream = new MediaStream(streamId != null ? streamId : "default");
        for (int i = 0; i < kinds.size(); i++) {
            boolean audio = kinds.get(i).equals("audio");
            String id = trackIds.get(i) != null ? trackIds.get(i) : stream.getId() + (audio ? "a" : "v") + i;
            if (audio) {
                stream.addTrack(new AudioTrack(id));
            } else {
                stream.addTrack(new VideoTrack(id));
            }
        }
        return stream;
    }

    private void connectIfNegotiated() {
        if (localDescription == null || remoteDescription == null || iceConnectionState != IceConnectionState.NEW) {
            return;
        }
        // ICE is declared connected without any checks: no remote candidates are taken and no
        // packets are sent, so COMPLETED is never reached, whereas WebRTC connects only after
        // connectivity checks succeed.
        setIceConnectionState(IceConnectionState.CHECKING);
        observer.onIceConnectionReceivingChange(true);
        setIceConnectionState(IceConnectionState.CONNECTED);
    }

    private void setIceConnectionState(IceConnectionState state) {
        iceConnectionState = state;
        Logging.log(Logging.Severity.LS_INFO, TAG, "IceConnectionState " + state);
        observer.onIceConnectionChange(state);
    }

    public synchronized SessionDescription getLocalDescription() {
        return localDescription;
    }

    public synchronized SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public synchronized IceConnectionState iceConnectionState() {
        return iceConnectionState;
    }

    public synchronized void dispose() {
        // Dispose here only marks the connection closed and drops its streams, without telling the
        // observer, whereas WebRTC also closes the connection, disposes the local streams and
        // frees its native object.
        closed = true;
        iceConnectionState = IceConnectionState.CLOSED;
        localStreams.clear();
    }
}
