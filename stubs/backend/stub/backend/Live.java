// Replacement back end for the app's servers: the live signalling socket.io server (Engine.IO 4 / Socket.IO 5, as
// socket.io-client 2.x speaks) of stub.backend.Main. It admits a client whose token and roomId name a room, emits
// "prepare", answers start / createProducerTransport / connectProducerTransport / produce / checkAlive / stop with
// JSON object acks, and counts what the producers would be sending since each produce.
package stub.backend;

import com.corundumstudio.socketio.AckMode;
import com.corundumstudio.socketio.AuthorizationResult;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Live {
    /** One broadcast session of a room as the media server sees it. */
    static final class Session {
        transient SocketIOClient client;
        String connectedAt, transportId, endReason = "";
        boolean transportConnected, stalled; // stalled: checkAlive is left unanswered, as by a hung media server
        double initialBitrate;
        Object appData, dtlsParameters;
        Map<String, Map<String, Object>> producers = new LinkedHashMap<>();
        int checkAlives;
    }

    interface Handler { Map<String, Object> on(SocketIOClient c, Main.Room r, Map<String, Object> d); }

    final SocketIOServer server;

    Live(int port) {
        Configuration cfg = new Configuration();
        cfg.setHostname(InetAddress.getLoopbackAddress().getHostAddress());
        cfg.setPort(port);
        cfg.setContext("/socket.io");
        cfg.setAckMode(AckMode.MANUAL); // every handler acks itself; a stalled checkAlive gets no ack at all
        cfg.setAuthorizationListener(h -> {
            synchronized (Main.LOCK) { return room(h) != null ? AuthorizationResult.SUCCESSFUL_AUTHORIZATION : AuthorizationResult.FAILED_AUTHORIZATION; }
        });
        server = new SocketIOServer(cfg);
        server.addConnectListener(c -> {
            synchronized (Main.LOCK) {
                Main.Room r = room(c.getHandshakeData());
                if (r.live.client != null && r.live.client.isChannelOpen()) r.live.client.disconnect();
                r.live = new Session();
                r.live.client = c;
                r.live.connectedAt = String.valueOf(System.currentTimeMillis());
                System.out.println("LIVE connect " + r.id + " " + c.getHandshakeData().getSingleUrlParam("userAgent"));
            }
            c.sendEvent("prepare", Map.of("roomId", c.getHandshakeData().getSingleUrlParam("roomId")));
        });
        server.addDisconnectListener(c -> {
            synchronized (Main.LOCK) {
                Main.Room r = room(c.getHandshakeData());
                if (r != null && r.live.client != null && r.live.client.getSessionId().equals(c.getSessionId())) {
                    r.live.client = null;
                    r.live.producers.clear();
                    if (r.live.endReason.isEmpty()) r.live.endReason = "disconnect";
                    if (r.status == 2) { r.status = 3; r.is_onair = 0; Main.roomInfo(r); }
                }
                System.out.println("LIVE disconnect");
            }
        });
        on("start", (c, r, d) -> {
            r.live.appData = d.get("appData");
            Map<String, Object> opus = codec("audio", "audio/opus", 100, 48000, 2);
            Map<String, Object> vp8 = codec("video", "video/VP8", 101, 90000, 0);
            Map<String, Object> h264 = codec("video", "video/H264", 102, 90000, 0);
            h264.put("parameters", Map.of("packetization-mode", 1, "profile-level-id", "42e01f", "level-asymmetry-allowed", 1));
            return Map.of("rtpCapabilities", Map.of("codecs", List.of(opus, vp8, h264), "headerExtensions", List.of()));
        });
        on("createProducerTransport", (c, r, d) -> {
            r.live.transportId = Main.hex(16);
            r.live.initialBitrate = Main.dbl(d, "initialBitrate", 0.5);
            Map<String, Object> cand = new LinkedHashMap<>();
            cand.put("foundation", "backend");
            cand.put("ip", InetAddress.getLoopbackAddress().getHostAddress());
            cand.put("port", port);
            cand.put("priority", 1076302079);
            cand.put("protocol", Boolean.FALSE.equals(d.get("forceTcp")) ? "udp" : "tcp");
            cand.put("type", "host");
            if (!"udp".equals(cand.get("protocol"))) cand.put("tcpType", "passive");
            StringBuilder fp = new StringBuilder();
            for (int i = 0; i < 32; i++) fp.append(i == 0 ? "" : ":").append(String.format("%02X", Main.RND.nextInt(256)));
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("id", r.live.transportId);
            result.put("iceParameters", Map.of("usernameFragment", Main.hex(8), "password", Main.hex(16), "iceLite", true));
            result.put("iceCandidates", List.of(cand));
            result.put("dtlsParameters", Map.of("role", "auto", "fingerprints", List.of(Map.of("algorithm", "sha-256", "value", fp.toString()))));
            return Map.of("result", result);
        });
        on("connectProducerTransport", (c, r, d) -> {
            if (r.live.transportId == null) return Map.of("error", "no transport");
            r.live.transportConnected = true;
            r.live.dtlsParameters = d.get("dtlsParameters");
            return Map.of();
        });
        on("produce", (c, r, d) -> {
            String kind = Main.str(d, "kind");
            if (r.live.transportId == null || !r.live.transportId.equals(Main.str(d, "transportId")) || !(kind.equals("audio") || kind.equals("video")))
                return Map.of("error", "bad transport or kind");
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("id", Main.hex(16));
            p.put("at", System.currentTimeMillis());
            p.put("rtpParameters", d.get("rtpParameters"));
            r.live.producers.put(kind, p);
            if (r.live.producers.size() == 2 && r.status != 9) {
                if (r.status != 2) r.startMs = System.currentTimeMillis();
                r.status = 2;
                Main.roomInfo(r);
            }
            return Map.of("id", p.get("id"));
        });
        on("checkAlive", (c, r, d) -> {
            if (r.live.stalled) return null;
            r.live.checkAlives++;
            Map<String, Object> res = new LinkedHashMap<>();
            int fps = Main.num(Main.map(Main.seed, "media"), "video_fps", 30);
            for (String kind : new String[]{"Audio", "Video"}) {
                Map<String, Object> p = r.live.producers.get(kind.toLowerCase());
                int sec = p == null ? 0 : (int) Math.max(1, (System.currentTimeMillis() - (Long) p.get("at") + 999) / 1000);
                int rate = p == null ? 0 : kiloBytePerSec(p, kind.equals("Audio") ? 4 : (int) Math.max(1, r.live.initialBitrate * 125));
                res.put("elapsedSecFromStart" + kind + "Produced", sec);
                res.put("elapsedSecFromLast" + kind + "Produced", 0);
                res.put("produced" + kind + "KiloBytePerSec", rate);
                res.put("totalProduced" + kind + "KiloByte", rate * sec);
                if (kind.equals("Video")) res.put("producedVideoFrameratePerSec", p == null ? 0 : fps);
            }
            return res;
        });
        on("stop", (c, r, d) -> {
            r.live.endReason = Main.str(d, "reason");
            r.live.producers.clear();
            if (r.status == 2) { r.status = 3; r.is_onair = 0; Main.roomInfo(r); }
            return Map.of();
        });
        server.start();
    }

    @SuppressWarnings("unchecked")
    void on(String event, Handler h) {
        server.addEventListener(event, Map.class, (c, d, ack) -> {
            Map<String, Object> res;
            synchronized (Main.LOCK) {
                Main.Room r = room(c.getHandshakeData());
                res = r == null || r.live.client == null || !r.live.client.getSessionId().equals(c.getSessionId()) ? Map.of("error", "not in a room") : h.on(c, r, d == null ? Map.of() : d);
                if (!event.equals("checkAlive")) System.out.println("LIVE " + event + " " + Main.GSON.toJson(d) + " -> " + Main.GSON.toJson(res));
            }
            if (res != null && ack.isAckRequested()) ack.sendAckData(res);
        });
    }

    /** The media server ends the producer's session: emits "stop" with a LicomDisconnectedReason name. */
    boolean stop(Main.Room r, String reason) {
        SocketIOClient c = r.live.client;
        if (c == null) return false;
        r.live.endReason = reason;
        c.sendEvent("stop", Map.of("reason", reason));
        return true;
    }

    static Main.Room room(HandshakeData h) {
        for (Main.Room r : Main.rooms.values())
            if (r.licom_room_id.equals(h.getSingleUrlParam("roomId")) && r.token.equals(h.getSingleUrlParam("token"))) return r;
        return null;
    }

    static Map<String, Object> codec(String kind, String mime, int pt, int rate, int channels) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("kind", kind);
        m.put("mimeType", mime);
        m.put("preferredPayloadType", pt);
        m.put("clockRate", rate);
        if (channels > 0) m.put("channels", channels);
        m.put("parameters", Map.of());
        m.put("rtcpFeedback", kind.equals("video") ? List.of(Map.of("type", "nack"), Map.of("type", "ccm", "parameter", "fir")) : List.of());
        return m;
    }

    /** From the producer's first encoding's maxBitrate (bits per second) when it gives one, else the fallback. */
    @SuppressWarnings("unchecked")
    static int kiloBytePerSec(Map<String, Object> p, int fallback) {
        Object rtp = p.get("rtpParameters");
        if (rtp instanceof Map && ((Map<String, Object>) rtp).get("encodings") instanceof List) {
            List<Object> enc = (List<Object>) ((Map<String, Object>) rtp).get("encodings");
            if (!enc.isEmpty() && enc.get(0) instanceof Map && ((Map<String, Object>) enc.get(0)).get("maxBitrate") instanceof Number)
                return Math.max(1, ((Number) ((Map<String, Object>) enc.get(0)).get("maxBitrate")).intValue() / 8000);
        }
        return fallback;
    }
}
