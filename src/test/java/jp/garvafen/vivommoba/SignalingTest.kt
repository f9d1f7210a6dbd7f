/*
 * Tests the signalling message classes on their own, plus the API client's retry. The SIP test
 * feeds raw response texts to SipMessage.onMessage in call order. It checks the type each response
 * maps to, and the requests built later from what earlier responses left in the object: the digest
 * challenge, the Via line and the From and To tags. The video test does the same for
 * VideoMessage's text commands. The socket test opens a SignalingMessageHandlerImpl twice against
 * the back end's ws port, and the retry test counts subscriptions.
 */
package jp.garvafen.vivommoba

import io.reactivex.Single
import jp.co.bravino.softphone.apprtc.Enums.EndCode
import jp.co.bravino.softphone.apprtc.OptionMessage
import jp.co.bravino.softphone.apprtc.SignalingMessage.MessageResult
import jp.co.bravino.softphone.apprtc.SignalingMessage.MessageType
import jp.co.bravino.softphone.apprtc.SignalingMessageHandlerImpl
import jp.co.bravino.softphone.apprtc.SipMessage
import jp.co.bravino.softphone.apprtc.VideoMessage
import jp.garvafen.vivommoba.infrastructure.api.shared.AppApiClient
import okhttp3.WebSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

/** The rules the calls rest on: SIP and video signalling messages, and the API retry the SIP requests use. */
@RunWith(RobolectricTestRunner::class)
class SignalingTest {

    @After
    fun tearDown() = endProcess()

    /**
     * Lowercase hex of an MD5 digest, two digits per byte, which is the form the digest response
     * and its parts take.
     */
    private fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test
    fun sipAnswersThe401WithTheDigestAcksThe200WithItsSdpAndEndsOnAnyOtherStatus() {
        val sip = SipMessage(SipMessage.Parameter("", "ws://sip", "500001", "sip-secret-7", "7800001", "sip.service.example"))
        assertTrue(sip.startMessage().startsWith("INVITE sip:7800001@sip.service.example SIP/2.0\r\n"))
        val via = "Via: SIP/2.0/TCP 0.0.0.0:5060;branch=z9hG4bk-1"
        val unauthorized = "SIP/2.0 401 Unauthorized\r\n$via\r\nWWW-Authenticate: Digest algorithm=MD5, realm=\"asterisk\", nonce=\"n0nce\"\r\n\r\n"
        // The first 401 maps to Start and a repeated one to Skip, so the object answers a
        // challenge only once.
        assertEquals(MessageType.Start, sip.onMessage(unauthorized).type)
        assertEquals(MessageType.Skip, sip.onMessage(unauthorized).type)

        val invite = sip.offerMessage("v=0\r\n")
        val uri = "sip:7800001@sip.service.example"
        // The expected response is MD5(HA1:nonce:HA2), with HA1 = MD5(user:realm:secret) and HA2 =
        // MD5(method:uri); the challenge has no qop, so no nc or cnonce enter the hash.
        val response = md5(md5("500001:asterisk:sip-secret-7") + ":n0nce:" + md5("INVITE:$uri"))
        // CSeq 2 marks the authorised INVITE as the second request after the first one, and the
        // SDP given to offerMessage must follow the blank line as the body.
        assertTrue(invite, invite.contains("\r\nCSeq: 2 INVITE\r\n") && invite.contains("\r\nAuthorization: Digest username=\"500001\", " +
                "realm=\"asterisk\", nonce=\"n0nce\", uri=\"$uri\", response=\"$response\", algorithm=MD5\r\n") && invite.contains("\r\n\r\nv=0\r\n"))

        // A provisional 100 is skipped and does not end the call.
        assertEquals(MessageType.Skip, sip.onMessage("SIP/2.0 100 Trying\r\n$via\r\n\r\n").type)
        val ok = "SIP/2.0 200 OK\r\n$via\r\nFrom: <sip:500001@x>;tag=a\r\nTo: <$uri>;tag=b\r\nContent-Type: application/sdp\r\n\r\nv=0\r\nm=audio 9\r\n"
        // On 200 the result carries only the body after the blank line, here the two SDP lines.
        assertEquals(MessageResult(MessageType.Ok, "v=0\r\nm=audio 9\r\n"), sip.onMessage(ok))
        // Both requests must copy the Via and the From and To tags of the 200, so they belong to
        // the same dialog.
        for (request in listOf(sip.ackMessage()!!, sip.stopMessage()))
            assertTrue(request, request.contains("$via\r\nFrom: <sip:500001@x>;tag=a\r\nTo: <$uri>;tag=b\r\n"))
        // After the 200, any other status, here 180, maps to Error.
        assertEquals(MessageType.Error, sip.onMessage("SIP/2.0 180 Ringing\r\n$via\r\n\r\n").type)
    }

    @Test
    fun videoMessagesMapToTheirEventsAndAnyOtherEndsTheCall() {
        val video = VideoMessage(VideoMessage.Parameter("", "ws://video", "500001", "pw", "800001", "9014", 400, listOf(100, 400), listOf("低", "高"), "memb"))
        // Each command is the first line of the text; for ANSWER the lines after it come back as
        // the message.
        assertEquals(MessageType.Start, video.onMessage("LIVECHAT_START_OK\r\n").type)
        assertEquals(MessageResult(MessageType.Answer, "v=0\r\nm=video 9\r\n"), video.onMessage("ANSWER\r\nv=0\r\nm=video 9\r\n"))
        val option = video.onMessage("OPTION\r\n{\"charge_start\":\"1\"}")
        assertEquals(MessageType.Option, option.type)
        // OptionMessage parses the JSON body: charge_start maps to ChargeStart, while a key it
        // does not map, such as change_peer_quality, gives Undefined.
        assertEquals(OptionMessage.Type.ChargeStart, OptionMessage(option.message).getType())
        assertEquals(OptionMessage.Type.Undefined, OptionMessage("{\"change_peer_quality\":400}").getType())
        assertEquals(MessageType.Skip, video.onMessage("OPTION_OK\r\n").type)
        assertEquals(MessageType.Stop, video.onMessage("LIVECHAT_STOP_OK\r\n").type)
        // An unknown command ends the call with the code MessageSocketInvalidMethod.
        assertEquals(EndCode.MessageSocketInvalidMethod, video.onMessage("HELLO\r\n").code)
    }

    @Test
    fun openingTheVideoSignallingAgainClosesTheEarlierSocketAndKeepsTheNewOne() {
        Backend.start()
        val url = "ws://localhost:${Backend.state().getJSONObject("ports").getInt("ws")}/video"
        val handler = SignalingMessageHandlerImpl(url, null, "", VideoMessage(VideoMessage.Parameter("", url, "500001", "pw-500001", "800001", "0", 400, listOf(100, 400), listOf("低", "高"), "memb")))
        // Reads the handler's webSocketClient on each call, so later calls see a replaced socket.
        fun socket() = handler.field("webSocketClient") as WebSocket?
        handler.open()
        val first = socket()!!
        var answered = false
        handler.open().subscribe({ answered = true }, { answered = true })
        // OkHttp's send returns false once a socket is closed or cancelled, so this shows the
        // second open shut the first socket.
        assertFalse(first.send("OPTION_OK\r\n"))
        // Either callback marks the second open as finished, whether it succeeded or failed.
        waitFor { answered }
        // The handler must then hold a new socket, not the closed one.
        assertTrue(socket() != null && socket() !== first)
        handler.close()
    }

    @Test
    fun retryOfZeroSendsARequestOnceWhetherItSucceedsOrFails() {
        var sent = 0
        // With a count of 0, a Single that succeeds is subscribed once and its value is passed
        // through.
        assertEquals("ok", AppApiClient().retry(Single.fromCallable { sent++; "ok" }, 0).blockingGet())
        assertEquals(1, sent)

        sent = 0
        val failing = Single.fromCallable<String> { sent++; throw IOException("down") }
        // A failing Single is also subscribed only once, and its error is passed on.
        AppApiClient().retry(failing, 0).test().awaitDone(5, TimeUnit.SECONDS).assertError(Throwable::class.java)
        assertEquals(1, sent)
        sent = 0
        // A count of 1 subscribes twice, the first attempt plus one retry, before the error is
        // passed on.
        AppApiClient().retry(failing, 1).test().awaitDone(5, TimeUnit.SECONDS).assertError(Throwable::class.java)
        assertEquals(2, sent)
    }
}
