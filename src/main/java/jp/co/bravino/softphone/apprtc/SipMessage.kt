/*
 * Builds and parses SIP messages sent as text over a WebSocket for one outgoing call. onMessage
 * splits each incoming message into CRLF lines and keeps the whole text. It then reads the status
 * line: a first 401 stores the digest nonce and yields Start, 100 Trying is skipped, and 200 OK
 * yields the SDP body. startMessage, offerMessage, ackMessage and stopMessage each assemble a
 * request header by header. All of them share one lazily created Call-ID, offerMessage needs the
 * stored nonce, and ACK and BYE copy Via, From and To from the latest received message.
 */
package jp.co.bravino.softphone.apprtc

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import jp.co.bravino.softphone.shared.SignalingMessageParameter
import timber.log.Timber

class SipMessage(
        val parameter: Parameter
): SignalingMessage {

    /**
     * localName is the digest username and the From user, and authorizationCode is the digest
     * password. peerName is the user part of the request URI, To and Contact, and sipUri is the
     * host part of every SIP URI.
     */
    data class Parameter(
        val sslCa: String,
        val url: String,
        val localName: String,
        val authorizationCode: String,
        val peerName: String,
        val sipUri: String
    ) : SignalingMessageParameter

    /**
     * Only the first line is tested, and the checks run in order. For example, "SIP/2.0 401
     * Unauthorized" gives Start the first time and Skip every time after that.
     */
    override fun onMessage(message: String): SignalingMessage.MessageResult {
        Timber.d("onMessage=" + message)

        val lines = message.split(deliminater)
        val methodType = lines[0] ?: return SignalingMessage.MessageResult(SignalingMessage.MessageType.Error,
                message,
                Enums.EndCode.MessageSocketGetMethodFailure)

        Timber.i("Websocket methodType is " + methodType)

        // This is stored before the message is classified, so a skipped or unsupported message
        // still becomes the source of the headers that ackMessage and stopMessage copy.
        lastReceiveMessage = message

        if (methodType.contains("Unauthorized")) {
            /* 401応答を受信したことを記録しておく。2回目以降の401応答はスキップする */
            if (didReceiveUnAuthorized) {
                return SignalingMessage.MessageResult(SignalingMessage.MessageType.Skip)
            } else {
                didReceiveUnAuthorized = true
            }

            // The flag is never cleared, so the nonce is read only once per instance.
            nonce = getNonce(lines)

            return SignalingMessage.MessageResult(SignalingMessage.MessageType.Start)
        }

        if (methodType.contains("Trying")) {
            return SignalingMessage.MessageResult(SignalingMessage.MessageType.Skip)
        }

        if (methodType.contains("200 OK")) {
            // Only the part from the "v=" line on is returned, and the SIP headers above it are
            // dropped.
            val sdp = getSdp(lines)

            return SignalingMessage.MessageResult(SignalingMessage.MessageType.Ok, sdp)
        }

        // 上記以外は未対応
        Timber.w("Websocket " + methodType + " is not allocated!")

        return SignalingMessage.MessageResult(SignalingMessage.MessageType.Error,
                message,
                Enums.EndCode.MessageSocketInvalidMethod)
    }

    // Stop用メッセージ生成
    override fun stopMessage(): String {
        // Each helper returns one header line without a terminator, and setBlankLine appends the
        // CRLF that ends it. The final pair of CRLFs leaves the empty line that closes the header
        // section.
        var message = ""

        // 通話終了リクエスト
        message += setStartLine("BYE")
        message += setBlankLine()
        // These headers are copied verbatim from the latest received message, so any tag the peer
        // added to To is kept. A missing header gives an empty string.
        message += getVia(lastReceiveMessage)
        message += setBlankLine()
        message += getFrom(lastReceiveMessage)
        message += setBlankLine()
        message += getTo(lastReceiveMessage)
        message += setBlankLine()
        message += setCallId()
        message += setBlankLine()
        // A new request in the dialog, so it follows the CSeq number 2 of the authorized INVITE.
        message += setCseq(3, "BYE")
        message += setBlankLine()
        message += setContentLength(0)
        message += setBlankLine()
        message += setBlankLine()

        return message
    }

    /**
     * The first INVITE has CSeq 1, no Authorization and Content-Length 0; a 401 reply to it
     * supplies the nonce that offerMessage signs.
     */
    override fun startMessage():String {
        var message = ""

        // 電話発信リクエスト
        message += setStartLine("INVITE")
        message += setBlankLine()
        message += setVia()
        message += setBlankLine()
        message += setMaxForwards()
        message += setBlankLine()
        message += setFrom()
        message += setBlankLine()
        message += setTo()
        message += setBlankLine()
        message += setCallId()
        message += setBlankLine()
        message += setCseq(1, "INVITE")
        message += setBlankLine()
        message += setContact()
        message += setBlankLine()
        message += setContentLength(0)
        message += setBlankLine()
        message += setBlankLine()

        return message
    }

    /**
     * This depends on onMessage having stored a nonce from a 401; before that, an empty nonce is
     * hashed and sent.
     */
    override fun offerMessage(sdp: String): String {
        var message = ""

        // 401受信によるINVITE再送(SDP含)
        message += setStartLine("INVITE")
        message += setBlankLine()
        message += setVia()
        message += setBlankLine()
        message += setMaxForwards()
        message += setBlankLine()
        message += setFrom()
        message += setBlankLine()
        message += setTo()
        message += setBlankLine()
        message += setCallId()
        message += setBlankLine()
        message += setCseq(2, "INVITE")
        message += setBlankLine()
        message += setContact()
        message += setBlankLine()
        val uri = getUri()
        // The digest covers the same URI that appears on the start line.
        message += setAuthorization(REALM, nonce, uri, "MD5")
        message += setBlankLine()
        message += setContentType()
        message += setBlankLine()
        message += setContentLength(sdp.length)
        message += setBlankLine()
        message += setBlankLine()
        // The SDP follows the empty line that ends the headers.
        message += sdp
        message += setBlankLine()
        message += setBlankLine()

        return message
    }

    override fun ackMessage(): String? {
        var message = ""

        message += setStartLine("ACK")
        message += setBlankLine()
        message += getVia(lastReceiveMessage)
        message += setBlankLine()
        message += getFrom(lastReceiveMessage)
        message += setBlankLine()
        message += getTo(lastReceiveMessage)
        message += setBlankLine()
        message += setCallId()
        message += setBlankLine()
        // The ACK reuses the sequence number 2 of the authorized INVITE it acknowledges.
        message += setCseq(2, "ACK")
        message += setBlankLine()
        message += setContentLength(0)
        message += setBlankLine()
        message += setBlankLine()

        return message
    }

    /**
     * This method, answerMessage and declineMessage only log a warning and return null.
     */
    override fun changePeerQualityMessage(bandwidth: Int): String? {
        Timber.w("not implemented")

        // 未実装
        return null
    }

    override fun answerMessage(sdp: String): String? {
        Timber.w("not implemented")

        // 未実装
        return null
    }

    override fun declineMessage(): String? {
        Timber.w("not implemented")

        // 未実装
        return null
    }

    /* Private methods */
    private fun getUri(): String {
        // For example, peerName "200" and sipUri "pbx" give "sip:200@pbx".
        return String.format("sip:%s@%s", parameter.peerName, parameter.sipUri)
    }

    private fun setStartLine(method: String): String {
        // This produces a request line such as "INVITE sip:200@pbx SIP/2.0".
        return String.format("%s %s %s", method, getUri(), SIP_VERSION)
    }

    private fun setVia(): String {
        return String.format("Via: %s/%s %s:%s;branch=%s",
                SIP_VERSION,
                SIP_PROTOCOL,
                LOCAL_ADDRESS,
                PORT, setBranch())
    }

    private fun setMaxForwards(): String {
        return String.format("Max-Forwards: 70")
    }

    private fun setFrom(): String {
        // The tag is drawn anew on each call, with a literal "s" before its digits.
        return String.format("From: \"%s\"<sip:%s@%s>;tag=s%s",
                parameter.localName,
                parameter.localName, parameter.sipUri, getTag())
    }

    private fun setTo(): String {
        return String.format("To: \"%s\"<sip:%s@%s>",
                parameter.peerName,
                parameter.peerName, parameter.sipUri)
    }

    private fun setCallId(): String {
        // The ID is created on first use and then reused, so every request of the call carries the
        // same Call-ID. For example, 42 gives "0000042@pbx".
        if (callId.isEmpty()) {
            callId = String.format("%07d", getRand())
        }
        return String.format("Call-ID: %s@%s", callId, parameter.sipUri)
    }

    /**
     * A new branch on every call, after the magic cookie "z9hG4bK". Example: 1234 and 56 give
     * "z9hG4bK-0001234-0000056".
     */
    private fun setBranch(): String {
        return String.format("z9hG4bK-%07d-%07d", getRand(), getRand())
    }

    private fun setCseq(cseq: Int, method: String): String {
        return String.format("CSeq: %d %s", cseq, method)
    }

    private fun setContact(): String {
        return String.format("Contact: <sip:%s>", String.format("%s@%s", parameter.peerName, parameter.sipUri))
    }

    private fun setContentType(): String {
        return String.format("Content-Type: application/sdp")
    }

    private fun setContentLength(length: Int): String {
        return String.format("Content-Length: %d", length)
    }

    private fun setAuthorization(realm: String, nonce: String, uri: String,
                                 algorithm: String): String {
        // The digest response is derived from username, REALM, password, request URI and nonce.
        val rspauth = getAuthorizationCode(parameter.localName,
                parameter.authorizationCode, uri, nonce)

        return String.format("Authorization: Digest username=\"%s\", realm=\"%s\", nonce=\"%s\", uri=\"%s\", response=\"%s\", algorithm=%s",
                parameter.localName,
                REALM, nonce, uri, rspauth, algorithm)
    }

    private fun setBlankLine(): String {
        // The returned CRLF serves both as a line terminator and, when doubled, as the empty line
        // ending the headers.
        return String.format("%s", deliminater)
    }

    private fun getAuthorizationCode(username: String, password: String, uri: String,
                                     nonce: String): String {
        var rspauth = ""

        try {
            // Each call to digest() resets md, so one instance serves all three hashes.
            val md = MessageDigest.getInstance("MD5")
            val md5_1 = username + ":" + REALM + ":" + password
            // The method is fixed to INVITE, the only request here that carries Authorization.
            val md5_2 = "INVITE:" + uri

            // Each of the 16 digest bytes becomes two lowercase hex digits, giving 32 characters
            // for HA1 = MD5(username:realm:password).
            for (b in md.digest(md5_1.toByteArray())) {
                rspauth += String.format("%02x", b)
            }
            var rspauth2 = ""
            for (b in md.digest(md5_2.toByteArray())) {
                rspauth2 += String.format("%02x", b)
            }

            // The response is MD5(HA1:nonce:HA2), hex-encoded the same way.
            val md5_3 = rspauth + ":" + nonce + ":" + rspauth2
            rspauth = ""

            for (b in md.digest(md5_3.toByteArray())) {
                rspauth += String.format("%02x", b)
            }

            Timber.d("response=" + rspauth)
        } catch (e: NoSuchAlgorithmException) {
            // If MD5 is unavailable, the failure happens at getInstance, so an empty string is
            // returned.
            e.printStackTrace()
        }

        return rspauth
    }

    private fun getTag(): String {
        return String.format("%07d", getRand())
    }

    private fun getRand(): Int {
        // The result lies in 0 to 999,999,998, and %07d pads it to at least seven digits: 5 gives
        // "0000005", while 123456789 stays nine digits.
        return SecureRandom().nextInt(999999999)
    }

    private fun getVia(message: String): String {
        // The first line containing "Via: " is returned, for example the top Via of a 200 OK.
        val phrases = message.split(deliminater)
        for (phrase in phrases) {
            if (phrase.contains("Via: ")) {
                return phrase
            }
        }
        return ""
    }

    private fun getFrom(message: String): String {
        val phrases = message.split(deliminater)
        for (phrase in phrases) {
            if (phrase.contains("From: ")) {
                return phrase
            }
        }
        return ""
    }

    private fun getTo(message: String): String {
        val phrases = message.split(deliminater)
        for (phrase in phrases) {
            // Matching is by substring, so the first line containing "To: " wins.
            if (phrase.contains("To: ")) {
                return phrase
            }
        }
        return ""
    }

    private fun getSubString(string: String?, prefix: String?, suffix: String?): String {
        if (string == null) { return "" }
        // front is the index just after prefix, or 0 when prefix is null. end is the index of
        // suffix, or the string length when suffix is null. For example, "a nonce=x" with prefix
        // "nonce=" gives "x".
        val front = if (prefix != null) string.indexOf(prefix) + prefix.length else 0
        val end = if (suffix != null) string.indexOf(suffix) else string.length
        return string.substring(front, end)
    }

    private fun getSdp(phrases: List<String>): String {
        var result = ""
        var firstIndex = -1
        for (i in phrases.indices) {
            // The SDP body is found by its first "v=" line; if there is none, the result is "".
            if (phrases[i].startsWith("v=")) {
                firstIndex = i
                break
            }
        }
        if (firstIndex < 0) {
            return ""
        }
        // The lines are rejoined with CRLF, with none after the last element, so ["v=0","s=-"]
        // gives "v=0\r\ns=-".
        for (i in firstIndex until phrases.size) {
            result += phrases[i]
            if (i < phrases.size - 1) {
                result += deliminater
            }
        }
        return result
    }

    private fun getNonce(phrases: List<String>): String {
        var result = ""
        for (phrase in phrases) {
            // The first line containing "Authenticate" is taken, such as a WWW-Authenticate
            // header.
            if (phrase.contains("Authenticate")) {
                result = phrase
                break
            }
        }

        // Everything after "nonce=" up to the end of the line is kept, with all quotes removed.
        // For example, realm="asterisk",nonce="abc" gives "abc".
        return getSubString(result, "nonce=", null)
                .replace("\"", "")
    }

    companion object {
        private val deliminater = "\r\n"
        private val SIP_VERSION = "SIP/2.0"
        private val SIP_PROTOCOL = "TCP"
        private val LOCAL_ADDRESS = "0.0.0.0"
        private val PORT = "5060"
        /**
         * This realm is used both in the HA1 hash and in the Authorization header.
         */
        private val REALM = "asterisk"
    }

    /**
     * This is set by the first 401 so that later 401s are skipped.
     */
    private var didReceiveUnAuthorized = false
    private var callId = ""
    /**
     * Holds the full text of the latest incoming message, whatever its type.
     */
    private var lastReceiveMessage = ""
    /**
     * Holds the nonce from the first 401, and stays empty until then.
     */
    private var nonce = ""
}
