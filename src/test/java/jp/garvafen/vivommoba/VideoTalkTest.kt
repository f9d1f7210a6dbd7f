/*
 * Drives outgoing video talks end to end under Robolectric. A Phone launches a call link and
 * follows Top into VideoTalkActivity. The tests then steer the back end by pushing events and peer
 * actions, and read talk logs and the service's private fields. Tests that leave a talk open push
 * talk_end at their end. The later tests each isolate one piece: the spacing of SearchTalk polls
 * through a replaced Koin repository, the phone-state listener, an offer injected into the
 * signalling subject, and the ring's vibration.
 */
package jp.garvafen.vivommoba

import android.app.Notification
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.vibrator.StepSegment
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import io.reactivex.subjects.PublishSubject
import jp.co.bravino.softphone.apprtc.SignalingMessageHandler
import jp.co.bravino.softphone.shared.AppMediaPlayer
import jp.garvafen.vivommoba.domain.valueObject.Account
import jp.garvafen.vivommoba.repository.ApiTalkingRepository
import jp.garvafen.vivommoba.repository.TalkingRepository
import jp.garvafen.vivommoba.service.WebRtcService
import jp.garvafen.vivommoba.shared.StartUpType
import jp.garvafen.vivommoba.view.activity.TopActivity
import jp.garvafen.vivommoba.view.activity.VideoTalkActivity
import jp.garvafen.vivommoba.view.fragment.PointPurchaseFragment
import jp.garvafen.vivommoba.view.fragment.VideoCallingFragment
import jp.garvafen.vivommoba.view.fragment.VideoTalkFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVibrator
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription
import java.time.Duration
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/** Outgoing video talks from reservations, against the replacement back end. */
@RunWith(RobolectricTestRunner::class)
class VideoTalkTest {

    @After
    fun tearDown() = endProcess()

    private val talkTag = VideoTalkFragment.TAG

    /** The remote stream the service holds, to see whether its tracks play. */
    private fun WebRtcService.remote() =
        field("remoteMediaStream") as MediaStream?

    @Test
    fun reservationCallsUntilThePeerAnswersThenTalksUntilTheUserEndsIt() {
        val phone = Phone()
        val points = points("500001")
        // launch returns the splash screen, and each next follows on to the activity that screen
        // started: Top, then the talk.
        val top = phone.next(phone.launch(callLink("9018")))
        val talk = phone.next(top)
        assertTrue(top is TopActivity && talk is VideoTalkActivity)
        val service = phone.webRtc!!
        // The notification the service shows while in the foreground must carry the on-talk text.
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(phone.app.getString(R.string.notification_message_on_talk), notification.extras.getString(Notification.EXTRA_TEXT))

        // Until the peer answers, the calling overlay stays and nothing of the peer plays.
        waitFor { talkLog("9018").last() == "video offer from 500001" }
        assertTrue(service.remote() == null && talk.hasFragment(VideoCallingFragment.TAG))
        // The peer accepting through StateChange is what removes the calling overlay and lets the
        // remote tracks play.
        peer("StateChange", "id=9018&idcode=800001&next=Accept")
        waitFor { !talk.hasFragment(VideoCallingFragment.TAG) }
        assertTrue(service.remote()!!.let { it.audioTracks[0].enabled() && it.videoTracks[0].enabled() })
        assertTrue(service.remoteVideoIsRenderedOnMainView)
        assertEquals("さくら", talk.text(talkTag, R.id.textview_handlename))

        // The timer and points follow SearchTalk; a member is not asked for admin comments.
        Backend.push("""{"type":"admin_comment","id":"9018","comment":"not for members"}""")
        // The timer is compared as text; its zero-padded hh:mm:ss form makes string order match
        // time order, so 00:00:02 or later means two seconds have passed.
        waitFor { talk.text(talkTag, R.id.textview_timer1) >= "00:00:02" }
        // The points shown must drop below the balance read before launch.
        assertTrue(shownPoints(talk.text(talkTag, R.id.textview_point1)) < points)
        assertEquals(1, talk("9018").getJSONArray("adminComments").length())

        // Each control must be enabled before its click, so a disabled button fails here instead
        // of being silently ignored.
        fun tap(id: Int) = talk.inFragment<View>(talkTag, id).also { assertTrue(it.isEnabled) }.performClick()
        tap(R.id.button_microphone)
        tap(R.id.button_video)
        tap(R.id.button_reverse)
        tap(R.id.button_change_view)
        // The four taps must have muted the mic, turned the camera off, switched to the back
        // camera and moved the remote video off the main view.
        assertTrue(service.micIsMute() && !service.cameraIsEnabled() && service.useBackCamera())
        assertFalse(service.remoteVideoIsRenderedOnMainView)
        // The quality button shows the label for the current setting; one tap switches to the
        // other label and sends 400 to the peer as a change_peer_quality option.
        assertEquals("低", talk.text(talkTag, R.id.button_change_quality))
        tap(R.id.button_change_quality)
        assertEquals("高", talk.text(talkTag, R.id.button_change_quality))
        waitFor { talkLog("9018").contains("""video option {"change_peer_quality":400}""") }

        tap(R.id.button_call_end)
        // Confirming the end dialog returns to Top with ReturnWebSite, and the back end logs the
        // stop and a disconnect by the caller's idcode.
        assertEquals("通話を終了しますか？", answerDialog())
        val back = waitFor { nextStarted(talk) }
        assertEquals(TopActivity::class.java.name, back.component!!.className)
        assertEquals(StartUpType.ReturnWebSite, back.getSerializableExtra("startUpType"))
        waitFor { talkLog("9018").contains("video stop from 500001") }
        assertTrue(talkLog("9018").contains("ended: disconnected by 500001"))
    }

    @Test
    fun pointAlertOpensThePurchasePageWhoseResultUpdatesThePointsOrClosesIt() {
        val phone = Phone()
        // A balance of 90 for 500002, pushed before launch, is what brings up the point alert when
        // the talk opens.
        Backend.push("""{"type":"points","idcode":"500002","points":90}""")
        val talk = phone.next(phone.next(phone.launch(callLink("9016", idcode = "500002"))))
        assertTrue(answerDialog().startsWith("残りポイントが"))
        val web = talk.inFragment<WebView>(PointPurchaseFragment.TAG, R.id.webview_point_purchase)
        assertEquals("https://service.example/module/app_pt_add.php?idcode=e7a1c500002&pass=p9f3d500002", shadowOf(web).lastLoadedUrl)

        // Passes the WebView client a main-frame GET to url and requires it to take over the
        // navigation, as it does for a vivo link on the page.
        fun pageGoesTo(url: String) = assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }))
        // The balance is raised before the success result, so the refresh that result triggers
        // shows more than 4000.
        Backend.push("""{"type":"points","idcode":"500002","points":5000}""")
        pageGoesTo("vivo://?result=success")
        waitFor { shownPoints(talk.text(talkTag, R.id.textview_point1)) > 4000 }
        // A close result removes the purchase fragment.
        pageGoesTo("vivo://?result=close")
        waitFor { !talk.hasFragment(PointPurchaseFragment.TAG) }

        // The answered alert's time limit (po_alert_sec 10) passes while the end dialog shows, which stays.
        talk.inFragment<View>(talkTag, R.id.button_call_end).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertEquals("通話を終了しますか？", answerDialog())
    }

    @Test
    fun slowSearchTalkRepliesAreAwaitedBeforeTheNextPoll() {
        val phone = Phone()
        val top = phone.next(phone.launch(callLink("9018")))
        val pending = AtomicInteger()
        val most = AtomicInteger()
        val replies = AtomicInteger()
        // Replaces TalkingRepository with a wrapper around ApiTalkingRepository; each get counts
        // as pending from subscribe, replies after 2 s, and keeps the highest number ever in
        // flight in most.
        loadKoinModules(module {
            single<TalkingRepository> {
                object : TalkingRepository by ApiTalkingRepository {
                    override fun get(account: Account, ccid: String) = ApiTalkingRepository.get(account, ccid)
                        .doOnSubscribe { most.accumulateAndGet(pending.incrementAndGet(), ::maxOf) }
                        .delay(2, TimeUnit.SECONDS)
                        .doFinally { pending.decrementAndGet(); replies.incrementAndGet() }
                }
            }
        })
        // The module is loaded before the talk screen starts, so the talk's polls go through the
        // wrapper.
        assertTrue(phone.next(top) is VideoTalkActivity)
        waitFor { replies.get() >= 3 }
        // Three replies with at most one pending mean each poll waited for the previous reply,
        // even though each took 2 s.
        assertEquals(1, most.get())
        Backend.push("""{"type":"talk_end","id":"9018"}""")
    }

    @Test
    fun adminCommentShowsToAnAccountThatIsNotAMemberForItsViewTime() {
        val phone = Phone()
        val talk = phone.next(phone.next(phone.launch(callLink("9017", type = "ope", idcode = "800002"))))
        // The account is of type ope rather than a member, so the admin comment must appear on its
        // talk screen.
        val comment = waitFor { talk.inFragment<TextView>(talkTag, R.id.textview_comment).takeIf { it.isShown } }
        assertEquals("顔が映るようにしてください", comment.text.toString())
        assertEquals(Color.RED, comment.currentTextColor)
        // The comment must hide again once its view time has passed.
        waitFor(10) { !comment.isShown }
    }

    @Test
    fun aRingingPhoneCallReportedWithoutItsNumberEndsTheTalk() {
        val phone = Phone()
        val talk = phone.next(phone.next(phone.launch(callLink("9018"))))
        // Below API 31 the system reports call states to this listener, with a null number when it may not show it.
        val listener = phone.webRtc!!.field("phoneStateListener")
        (listener as PhoneStateListener).onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, null)
        // A ringing call with a null number ends the talk and returns to Top.
        assertEquals(TopActivity::class.java.name, waitFor { nextStarted(talk) }.component!!.className)
        Backend.push("""{"type":"talk_end","id":"9018"}""")
    }

    @Test
    fun talkMonitorEndsTheCallWhenSearchTalkSaysThePeerHungUp() {
        val phone = Phone()
        val talk = phone.next(phone.next(phone.launch(callLink("9018"))))
        waitFor { talkLog("9018").last() == "video offer from 500001" }
        Backend.push("""{"type":"talk_end","id":"9018"}""")
        assertEquals(TopActivity::class.java.name, waitFor { nextStarted(talk) }.component!!.className)
        // The service must also have stopped, not just the screen.
        assertFalse(phone.webRtc!!.isAlive)
    }

    @Test
    fun anOfferFromThePeerDuringTheTalkIsAnsweredWithANewAnswer() {
        val phone = Phone()
        phone.next(phone.next(phone.launch(callLink("9018"))))
        waitFor { talkLog("9018").last() == "video offer from 500001" }
        peer("StateChange", "id=9018&idcode=800001&next=Accept")
        val client = waitFor { phone.webRtc!!.client() }
        // Waits until the peer's answer has been applied as the remote description; that text is
        // then replayed as a new offer.
        val connection = waitFor { (client.field("peerConnection") as PeerConnection?)?.takeIf { it.remoteDescription != null } }
        @Suppress("UNCHECKED_CAST")
        val signalling = client.field("signalingMessageHandler")!!.field("subscriber") as PublishSubject<SignalingMessageHandler.Message>
        signalling.onNext(SignalingMessageHandler.Message(SignalingMessageHandler.EventCode.Offer, connection.remoteDescription.description))
        // Handling the offer must set a new local description of type ANSWER.
        waitFor { connection.localDescription.type == SessionDescription.Type.ANSWER }
    }

    @Test
    fun ringVibratesInPulsesAndAPlayAfterStopIsIgnored() {
        val player = AppMediaPlayer()
        player.play(true, true)
        // ShadowVibrator keeps the segments of the last vibration in a private static field, read
        // here by reflection.
        val segments = ShadowVibrator::class.java.getDeclaredField("vibrationEffectSegments").apply { isAccessible = true }.get(null) as List<*>
        waitFor { segments.size == 4 }
        // Amplitudes 0 and -1, the platform's default amplitude, alternate: off, on, off, on.
        assertEquals(listOf(0f, -1f, 0f, -1f), segments.map { (it as StepSegment).amplitude })
        player.stop()
        // stop shuts down the player's executor; awaiting its termination makes sure no ring task
        // is still running.
        assertTrue((player.field("executor") as ExecutorService).awaitTermination(5, TimeUnit.SECONDS))
        // The test passes only if play after stop returns without throwing.
        player.play(true, true)
    }
}
