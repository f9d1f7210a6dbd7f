/*
 * Drives a call from a deep link to the talk screen with a Phone that builds each screen and runs
 * each service the app starts. It then checks the talk against the back end's state: the spacing
 * of SIP pings, the DTMF records, mic and speaker, and how the talk ends. The remaining tests
 * check ring cache keys, the teardown after an ICE failure, and the proximity sensor's screen
 * changes on a bare activity.
 */
package jp.garvafen.vivommoba

import android.app.Activity
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.view.WindowManager
import jp.co.bravino.softphone.shared.AppProximitySensorManager
import jp.garvafen.vivommoba.shared.CircleCornerTransformation
import jp.garvafen.vivommoba.view.activity.AudioTalkActivity
import jp.garvafen.vivommoba.view.activity.TopActivity
import jp.garvafen.vivommoba.view.fragment.AudioTalkFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.webrtc.PeerConnection

/** An outgoing SIP talk from a reservation, through AudioTalkPresenter, against the replacement back end. */
@RunWith(RobolectricTestRunner::class)
class AudioTalkTest {

    /**
     * endProcess runs after each test, pass or fail, so Koin, Timber trees, the Prefs singleton,
     * the broadcast manager and the Rx schedulers start new for the next test.
     */
    @After
    fun tearDown() = endProcess()

    /** What sip_dtmf.php or sip_ping.php got for the talk's extension since the given time. */
    private fun sent(kind: String, since: Long) = Backend.state().getJSONArray(kind).let { all ->
        (0 until all.length()).map { all.getJSONObject(it) }.filter { it.getString("exten") == "7800001" && it.getLong("time") >= since }
    }

    @Test
    fun sipReservationTalksWithKeypadPingsMicAndSpeakerUntilTheUserEndsIt() {
        val phone = Phone()
        // Taken before launch so that sent() ignores pings and DTMF records that earlier tests
        // left for the same extension.
        val since = System.currentTimeMillis()
        val points = points("500001")
        // The splash screen opens from the deep link, then next builds two more screens, each
        // after running the services the previous screen started; the second of these must be the
        // talk screen.
        val talk = phone.next(phone.next(phone.launch(callLink("9015"))))
        assertTrue(talk is AudioTalkActivity)
        val service = phone.webRtc!!
        assertNotNull(shadowOf(service).lastForegroundNotification)

        // INVITE, 401, INVITE with the digest, 200 OK, ACK: the talk is on, and the SIP ping goes every 3 s.
        waitFor { talkLog("9015").contains("sip ack") }
        assertEquals(2, talk("9015").getInt("state"))
        val tag = AudioTalkFragment.TAG
        // A plain string comparison works because the timer is zero padded to a fixed width:
        // "00:00:10" sorts after "00:00:02", just as 10 s follows 2 s.
        waitFor { talk.text(tag, R.id.textview_timer1) >= "00:00:02" }
        // shownPoints turns a label such as "1,234pt" into 1234.
        assertTrue(shownPoints(talk.text(tag, R.id.textview_point1)) < points)
        // takeIf gives null until three pings are recorded, so waitFor keeps polling for up to 10
        // s.
        val pings = waitFor(10) { sent("pings", since).takeIf { it.size >= 3 } }
        assertTrue(pings[2].getLong("time") - pings[1].getLong("time") in 2500..3500)

        // Each key goes once as DTMF; mic and speaker toggle.
        fun tap(id: Int) = talk.inFragment<View>(tag, id).also { assertTrue(it.isEnabled) }.performClick()
        tap(R.id.button_tenkey)
        tap(R.id.button_at_keypad_1)
        waitFor { sent("dtmf", since).isNotEmpty() }
        tap(R.id.button_at_keypad_sharp)
        waitFor { sent("dtmf", since).size >= 2 }
        // The wait lets a key that was sent twice show up as a third record before the exact list
        // is compared.
        Thread.sleep(500)
        assertEquals(listOf("1", "#"), sent("dtmf", since).map { it.getString("dtmf") })
        tap(R.id.button_microphone)
        tap(R.id.button_speaker)
        assertTrue(service.micIsMute() && service.speakerIsEnabled())

        tap(R.id.button_call_end)
        assertEquals("通話を終了しますか？", answerDialog())
        // nextStarted skips permission request intents, so the first real screen after the talk
        // must be TopActivity.
        assertEquals(TopActivity::class.java.name, waitFor { nextStarted(talk) }.component!!.className)
        waitFor { talkLog("9015").contains("sip bye from 500001") }
        assertTrue(talkLog("9015").contains("ended: disconnected by 500001"))
    }

    @Test
    fun incomingAndTalkRingsOfOneImageAreCachedApart() {
        // Picasso caches a transformed image by this key: the incoming screen's green ring must not come back on the talk screen.
        assertNotEquals(CircleCornerTransformation(0xFF84B629.toInt()).key(), CircleCornerTransformation(0xFF505A6B.toInt()).key())
    }

    @Test
    fun iceFailureEndsTheTalkAndDisposesTheConnectionAndItsFactory() {
        val phone = Phone()
        phone.next(phone.next(phone.launch(callLink("9015"))))
        val client = waitFor { phone.webRtc!!.client() }
        // Having a remote description shows the connection is past negotiation before the test
        // fails it.
        val connection = waitFor { (client.field("peerConnection") as PeerConnection?)?.takeIf { it.remoteDescription != null } }
        val factory = client.field("peerConnectionSet")!!.field("peerConnectionFactory")!!
        // As the library does: the state changes, then the observer hears of it on the library's thread.
        PeerConnection::class.java.getDeclaredField("iceConnectionState").apply { isAccessible = true }.set(connection, PeerConnection.IceConnectionState.FAILED)
        (client as PeerConnection.Observer).onIceConnectionChange(PeerConnection.IceConnectionState.FAILED)
        waitFor { connection.iceConnectionState() == PeerConnection.IceConnectionState.CLOSED }
        assertEquals(true, factory.field("disposed"))
    }

    @Test
    fun screenBlankedByTheProximitySensorComesBackWhenItsListenerIsUnregistered() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val sensors = shadowOf(activity.getSystemService(SensorManager::class.java))
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY).also { sensors.addSensor(it) }
        // copyFrom into a new LayoutParams keeps a snapshot that later changes to the window's
        // attributes cannot alter.
        val before = WindowManager.LayoutParams().apply { copyFrom(activity.window.attributes) }
        val proximity = AppProximitySensorManager(activity)
        proximity.registerSensorListener(activity.window)
        // A reading of 0 is the nearest distance, the case that blanks the screen and blocks
        // touches.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(0f)).build())
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE != 0)

        proximity.unregisterSensorListener()
        // Unregistering must restore both the flags and the brightness that the window had before
        // registration.
        assertEquals(before.flags, activity.window.attributes.flags)
        assertEquals(before.screenBrightness, activity.window.attributes.screenBrightness)
    }
}
