// Replacement back end for the app's servers: the WebSocket peers of stub.backend.Main on one plain ws port, told
// apart by path: /video (video signalling, CRLF framed), /sip (SIP over WebSocket, subprotocol "sip", digest auth
// against the seed's SIP pass) and /chat (live chat: subscribe, room_info, comment, stamp, tip, admin_warning).
package stub.backend;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;

/**
 * Serves loopback WebSocket connections, keeping each one's state in a Conn attachment and routing
 * every text frame under Main.LOCK by the path recorded at open. Video and SIP frames bind a
 * connection to a Main.Talk and store its offer, then answer at once when answersNow allows it;
 * otherwise the HTTP side later calls answerPending or declinePending to answer or refuse. Chat
 * frames change a connection's channel set, and a subscribe also triggers Main.roomInfo for
 * matching rooms. broadcast, drop and describe are called from outside to push frames to
 * subscribers, cut their connections and report every connection's state.
 */
final class Sockets extends WebSocketServer {
    static final String CRLF = "\r\n";
    final CountDownLatch started = new CountDownLatch(1);

    /** What one connection has said so far. */
    static final class Conn {
        String path, talkId, idcode, offer, nonce, tag = Main.hex(4);
        Map<String, String> invite; // the authorized INVITE's headers while its 200 OK is pending
        Set<String> channels = new HashSet<>();
    }

    Sockets(int port) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port),
                List.of(new Draft_6455(Collections.emptyList(), List.of(new Protocol("sip"), new Protocol("")))));
        setReuseAddr(true);
    }

    @Override public void onStart() { started.countDown(); }

    @Override public void onOpen(WebSocket c, ClientHandshake h) {
        Conn x = new Conn();
        x.path = h.getResourceDescriptor().replaceFirst("\\?.*", "");
        c.setAttachment(x);
        System.out.println("WS open " + x.path);
    }

    @Override public void onClose(WebSocket c, int code, String reason, boolean remote) {
        Conn x = c.getAttachment();
        System.out.println("WS close " + (x == null ? "" : x.path) + " " + code);
    }

    @Override public void onError(WebSocket c, Exception e) { e.printStackTrace(); }

    @Override public void onMessage(WebSocket c, String m) {
        Conn x = c.getAttachment();
        System.out.println("WS " + x.path + " <- " + m.replace(CRLF, "|"));
        synchronized (Main.LOCK) {
            switch (x.path) {
                case "/video": video(c, x, m); break;
                case "/sip": sip(c, x, m); break;
                case "/chat": chat(c, x, m); break;
                default: c.close(1008, "unknown path");
            }
        }
    }

    void send(WebSocket c, String m) {
        System.out.println("WS " + ((Conn) c.getAttachment()).path + " -> " + m.replace(CRLF, "|"));
        c.send(m);
    }

    // ------------------------------------------------------------------ video signalling

    void video(WebSocket c, Conn x, String m) {
        String[] lines = m.split(CRLF);
        Map<String, String> h = headers(lines, 1);
        Main.Talk t = x.talkId == null ? null : Main.talks.get(x.talkId);
        switch (lines[0]) {
            case "LIVECHAT_START": {
                t = Main.talks.get(h.get("Call-ID"));
                Main.Account a = Main.accounts.get(h.get("From"));
                if (t == null || !t.video || (t.state != 1 && t.state != 2 && !t.endReason.equals("declined by " + h.get("From"))) || a == null || !a.pw.equals(h.get("Authorization"))
                        || !(a.idcode.equals(t.caller) || a.idcode.equals(t.callee))) {
                    send(c, "ERR" + CRLF + "Reason: refused" + CRLF);
                    return;
                }
                x.talkId = t.id;
                x.idcode = a.idcode;
                t.log.add("video start from " + a.idcode + " bandwidth " + h.get("Bandwidth") + " " + h.get("UserType"));
                send(c, "LIVECHAT_START_OK" + CRLF);
                return;
            }
            case "OFFER": {
                if (t == null) { send(c, "ERR" + CRLF + "Reason: not started" + CRLF); return; }
                String sdp = m.substring(m.indexOf(CRLF) + 2).replaceFirst("^SDP: ", "");
                x.offer = sdp;
                t.log.add("video offer from " + x.idcode);
                if (answersNow(t, x.idcode)) answerVideo(c, x, t);
                return;
            }
            case "OPTION":
                if (t != null) t.log.add("video option " + h.get("Text"));
                send(c, "OPTION_OK" + CRLF);
                return;
            case "LIVECHAT_STOP":
                if (t != null) t.log.add("video stop from " + x.idcode);
                if (t != null) Main.end(t, "video stop by " + x.idcode);
                send(c, "LIVECHAT_STOP_OK" + CRLF);
                return;
            case "LIVECHAT_DECLINE": // the callee's own socket, opened after StateChange Decline may have ended the talk
                if (t != null && t.callee.equals(x.idcode) && (t.state == 1 || t.endReason.equals("declined by " + x.idcode))) {
                    t.log.add("video decline from " + x.idcode);
                    Main.end(t, "declined by " + x.idcode);
                    send(c, "LIVECHAT_DECLINE_OK" + CRLF);
                } else send(c, "LIVECHAT_DECLINE_FAILED" + CRLF);
                return;
            default:
                send(c, "ERR" + CRLF + "Reason: unknown method" + CRLF);
        }
    }

    /** The peer takes the call now when the talk is on, or when it answers by itself and this side is calling it;
     *  a video callee's offer is its accept (the app sends no StateChange Accept for video). */
    static boolean answersNow(Main.Talk t, String idcode) {
        if (t.state == 1 && (t.autoAnswer && t.caller.equals(idcode) || t.video && t.callee.equals(idcode))) Main.start(t);
        return t.state == 2;
    }

    void answerVideo(WebSocket c, Conn x, Main.Talk t) {
        send(c, "ANSWER" + CRLF + answer(x.offer));
        send(c, "OPTION" + CRLF + "{\"charge_start\":\"1\"}");
        t.log.add("video answered, charge start");
        x.offer = null;
    }

    // ------------------------------------------------------------------ SIP

    void sip(WebSocket c, Conn x, String m) {
        int split = m.indexOf(CRLF + CRLF);
        String head = split < 0 ? m : m.substring(0, split), body = split < 0 ? "" : m.substring(split + 4).trim();
        String[] lines = head.split(CRLF);
        String[] start = lines[0].split(" ");
        Map<String, String> h = headers(lines, 1);
        Main.Talk t = x.talkId == null ? null : Main.talks.get(x.talkId);
        switch (start[0]) {
            case "INVITE": {
                String from = user(h.get("From")), to = user(h.get("To"));
                String auth = h.get("Authorization");
                if (auth == null) {
                    x.nonce = Main.hex(12);
                    send(c, sipResponse("401 Unauthorized", h, x, "WWW-Authenticate: Digest algorithm=MD5, realm=\"asterisk\", nonce=\"" + x.nonce + "\"", ""));
                    return;
                }
                Map<String, String> d = new LinkedHashMap<>();
                Matcher mt = Pattern.compile("(\\w+)=\"?([^\",]*)\"?").matcher(auth.replaceFirst("^Digest ", ""));
                while (mt.find()) d.put(mt.group(1), mt.group(2));
                String pass = Main.str(Main.seed, "sip_pass");
                String expect = md5(md5(d.get("username") + ":asterisk:" + pass) + ":" + x.nonce + ":" + md5("INVITE:" + d.get("uri")));
                if (x.nonce == null || !x.nonce.equals(d.get("nonce")) || !expect.equals(d.get("response")) || !from.equals(d.get("username"))) {
                    send(c, sipResponse("403 Forbidden", h, x, null, ""));
                    return;
                }
                t = null;
                for (Main.Talk u : Main.talks.values())
                    if (!u.video && (u.state == 1 || u.state == 2) && (from.equals(u.callerTel) && to.equals(u.calleeTel) || from.equals(u.calleeTel) && to.equals(u.callerTel))
                            && (t == null || u.createdMs >= t.createdMs)) t = u;
                if (t == null) { send(c, sipResponse("404 Not Found", h, x, null, "")); return; }
                x.talkId = t.id;
                x.idcode = from.equals(t.callerTel) ? t.caller : t.callee;
                x.offer = body;
                x.invite = h;
                t.log.add("sip invite from " + from + " to " + to);
                send(c, sipResponse("100 Trying", h, x, null, ""));
                if (answersNow(t, x.idcode)) answerSip(c, x, t);
                return;
            }
            case "ACK":
                if (t != null) t.log.add("sip ack");
                return;
            case "BYE":
                if (t != null) t.log.add("sip bye from " + x.idcode);
                if (t != null) Main.end(t, "sip bye from " + x.idcode);
                send(c, sipResponse("200 OK", h, x, null, ""));
                return;
            default:
                // This 405 response carries no Allow header, which the SIP standard requires a
                // real server to include in a 405.
                send(c, sipResponse("405 Method Not Allowed", h, x, null, ""));
        }
    }

    void answerSip(WebSocket c, Conn x, Main.Talk t) {
        send(c, sipResponse("200 OK", x.invite, x, "Contact: <sip:" + user(x.invite.get("To")) + "@sip.service.example>", answer(x.offer)));
        t.log.add("sip answered");
        x.invite = null;
        x.offer = null;
    }

    static String sipResponse(String status, Map<String, String> h, Conn x, String extra, String sdp) {
        StringBuilder sb = new StringBuilder("SIP/2.0 " + status + CRLF);
        for (String k : new String[]{"Via", "From", "To", "Call-ID", "CSeq"}) {
            String v = h.getOrDefault(k, "");
            if (k.equals("To") && !status.startsWith("100") && !v.contains(";tag=")) v += ";tag=" + x.tag;
            sb.append(k).append(": ").append(v).append(CRLF);
        }
        if (extra != null) sb.append(extra).append(CRLF);
        if (!sdp.isEmpty()) sb.append("Content-Type: application/sdp").append(CRLF);
        return sb.append("Content-Length: ").append(sdp.length()).append(CRLF).append(CRLF).append(sdp).toString();
    }

    static String user(String nameAddr) {
        Matcher m = Pattern.compile("sip:([^@>;]+)").matcher(nameAddr == null ? "" : nameAddr);
        return m.find() ? m.group(1) : "";
    }

    // ------------------------------------------------------------------ hooks from the HTTP side

    /** The callee accepted: the peers waiting on this talk get their answers. */
    void answerPending(Main.Talk t) {
        for (WebSocket c : getConnections()) {
            Conn x = c.getAttachment();
            if (x == null || !t.id.equals(x.talkId)) continue;
            if (x.path.equals("/video") && x.offer != null) answerVideo(c, x, t);
            if (x.path.equals("/sip") && x.invite != null) answerSip(c, x, t);
        }
    }

    /** The callee declined: a caller still waiting for its answer is refused. */
    void declinePending(Main.Talk t) {
        for (WebSocket c : getConnections()) {
            Conn x = c.getAttachment();
            if (x == null || !t.id.equals(x.talkId)) continue;
            if (x.path.equals("/video") && x.offer != null) send(c, "ERR" + CRLF + "Reason: declined" + CRLF);
            if (x.path.equals("/sip") && x.invite != null) send(c, sipResponse("603 Decline", x.invite, x, null, ""));
            x.offer = null;
            x.invite = null;
        }
    }

    // ------------------------------------------------------------------ chat

    @SuppressWarnings("unchecked")
    void chat(WebSocket c, Conn x, String m) {
        Map<String, Object> msg;
        try { msg = Main.GSON.fromJson(m, Map.class); } catch (Exception e) { c.close(1003, "not json"); return; }
        List<String> ch = msg.get("channel") instanceof List ? (List<String>) msg.get("channel") : List.of();
        if ("subscribe".equals(msg.get("action"))) {
            x.channels.addAll(ch);
            for (Main.Room r : Main.rooms.values()) if (!Collections.disjoint(r.channel, ch)) Main.roomInfo(r);
        } else if ("unsubscribe".equals(msg.get("action"))) x.channels.removeAll(ch);
    }

    void broadcast(Main.Room r, Map<String, Object> frame) {
        String s = Main.GSON.toJson(frame);
        for (WebSocket c : getConnections()) {
            Conn x = c.getAttachment();
            if (x != null && x.path.equals("/chat") && c.isOpen() && !Collections.disjoint(x.channels, r.channel)) c.send(s);
        }
        if (!"room_info".equals(frame.get("action"))) System.out.println("WS /chat -> " + s);
    }

    /** Drops the room's chat connections without a close handshake, as a failing network would. */
    int drop(Main.Room r) {
        int n = 0;
        for (WebSocket c : getConnections()) {
            Conn x = c.getAttachment();
            if (x != null && x.path.equals("/chat") && !Collections.disjoint(x.channels, r.channel)) { c.closeConnection(1006, "dropped"); n++; }
        }
        return n;
    }

    List<Map<String, Object>> describe() {
        List<Map<String, Object>> l = new ArrayList<>();
        for (WebSocket c : getConnections()) {
            Conn x = c.getAttachment();
            if (x == null) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("path", x.path);
            m.put("talk", x.talkId);
            m.put("idcode", x.idcode);
            m.put("channels", x.channels);
            m.put("protocol", c.getProtocol() == null ? "" : c.getProtocol().getProvidedProtocol());
            l.add(m);
        }
        return l;
    }

    // ------------------------------------------------------------------ helpers

    static Map<String, String> headers(String[] lines, int from) {
        Map<String, String> h = new LinkedHashMap<>();
        for (int i = from; i < lines.length; i++) {
            int k = lines[i].indexOf(": ");
            if (k > 0) h.putIfAbsent(lines[i].substring(0, k), lines[i].substring(k + 2));
        }
        return h;
    }

    /** An answer SDP for the offer: one section per offered m= line, same codecs, direction mirrored. */
    static String answer(String offer) {
        String ip = InetAddress.getLoopbackAddress().getHostAddress();
        StringBuilder sb = new StringBuilder("v=0" + CRLF + "o=- " + Math.abs(Main.RND.nextLong()) + " 2 IN IP4 " + ip + CRLF + "s=-" + CRLF + "t=0 0" + CRLF);
        String[] fp = new String[32];
        // These are 32 random bytes, not the SHA-256 of any DTLS certificate, so a WebRTC peer
        // that checks the certificate it receives against this fingerprint would find no match.
        for (int i = 0; i < fp.length; i++) fp[i] = String.format("%02X", Main.RND.nextInt(256));
        String ufrag = Main.hex(4), pwd = Main.hex(12);
        List<List<String>> sections = new ArrayList<>();
        for (String l : offer.split("\r?\n")) {
            if (l.startsWith("m=")) sections.add(new ArrayList<>());
            if (!sections.isEmpty()) sections.get(sections.size() - 1).add(l);
            else if (l.startsWith("a=group:")) sb.append(l).append(CRLF);
        }
        for (List<String> sec : sections) {
            String[] m = sec.get(0).split(" ");
            String kind = m[0].substring(2);
            sb.append("m=").append(kind).append(" 9");
            for (int i = 2; i < m.length; i++) sb.append(' ').append(m[i]);
            sb.append(CRLF).append("c=IN IP4 ").append(ip).append(CRLF);
            String dir = "a=sendrecv";
            for (String l : sec) {
                if (l.startsWith("a=mid:") || l.startsWith("a=rtpmap:") || l.startsWith("a=fmtp:") || l.startsWith("a=rtcp-fb:") || l.equals("a=rtcp-mux"))
                    sb.append(l).append(CRLF);
                if (l.equals("a=sendonly")) dir = "a=recvonly";
                if (l.equals("a=recvonly")) dir = "a=sendonly";
                if (l.equals("a=inactive")) dir = l;
            }
            sb.append("a=ice-ufrag:").append(ufrag).append(CRLF).append("a=ice-pwd:").append(pwd).append(CRLF)
                    .append("a=fingerprint:sha-256 ").append(String.join(":", fp)).append(CRLF).append("a=setup:active").append(CRLF)
                    .append(dir).append(CRLF).append("a=msid:backend-stream backend-").append(kind).append(CRLF)
                    .append("a=ssrc:").append(1 + Main.RND.nextInt(Integer.MAX_VALUE - 1)).append(" cname:backend").append(CRLF);
        }
        return sb.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes())) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
