/*
 * Drives calls from the dmy top through the real screens under Robolectric and checks each step
 * against the JSON that Backend.state() reports. Each test first gets a dmy top and the newest
 * account's id from dmyTop(). It then works the talk screens by fragment tag and view id, and
 * waits on talkOf() for the back end's record of the same talk. The lazy Phone carries the screen
 * sequence: phone.next() is given the current activity and yields the one it leads to.
 * endProcess() runs after every test.
 */
package jp.garvafen.vivommoba

import android.app.Activity
import android.view.View
import com.google.firebase.messaging.RemoteMessage
import jp.garvafen.vivommoba.service.NotificationService
import jp.garvafen.vivommoba.view.activity.DmyAudioTalkActivity
import jp.garvafen.vivommoba.view.activity.DmyTopActivity
import jp.garvafen.vivommoba.view.fragment.DmyAudioIncomingFragment
import jp.garvafen.vivommoba.view.fragment.DmyAudioTalkFragment
import jp.garvafen.vivommoba.view.fragment.DmyTopFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Calls of an account not linked to a program, from and to the dmy top, against the replacement back end. */
@RunWith(RobolectricTestRunner::class)
class DmyCallTest {

    @After
    fun tearDown() = endProcess()

    /**
     * Lazy, so the Phone is made on first use inside a test rather than when the runner builds the
     * test instance.
     */
    private val phone by lazy { Phone() }

    /** The dmy top of a newly issued account, and that account's id. */
    private fun dmyTop(): Pair<Activity, String> {
        // The screen after the launch must be the dmy top, so a plain launch lands there.
        val top = phone.next(phone.launch())
        assertTrue(top is DmyTopActivity)
        val accounts = Backend.state().getJSONArray("accounts")
        // The last entry of accounts is taken as the account this launch issued, which holds only
        // while nothing else adds an account between the launch and this read.
        return top to accounts.getJSONObject(accounts.length() - 1).getString("idcode")
    }

    /** The account's newest talk on the back end. */
    private fun talkOf(idcode: String) = Backend.state().getJSONArray("talks").let { all ->
        (0 until all.length()).map { all.getJSONObject(it) }.last { it.getString("caller") == idcode || it.getString("callee") == idcode }
    }

    @Test
    fun dialledCallTalksWithSpeakerAndTimerUntilTheUserEndsIt() {
        val (top, idcode) = dmyTop()
        // Each character picks its keypad button by reflection on R.id: "7800001" presses
        // button_keypad_7, button_keypad_8, then button_keypad_0 four times and button_keypad_1. A
        // character with no such field throws NoSuchFieldException.
        for (key in "7800001") top.inFragment<View>(DmyTopFragment.TAG, R.id::class.java.getField("button_keypad_$key").getInt(null)).performClick()
        top.inFragment<View>(DmyTopFragment.TAG, R.id.dmy_button_call).performClick()
        val talk = phone.next(top)
        assertTrue(talk is DmyAudioTalkActivity)
        // Read with !! only once the talk screen exists; it fails here if the phone has no webRtc
        // yet.
        val service = phone.webRtc!!

        // RegSipInfo made the talk, and SIP took it to talking on an audio-only connection.
        waitFor { talkOf(idcode).getJSONArray("log").toString().contains("sip ack") }
        assertEquals("7800001", talkOf(idcode).getString("callee"))
        assertFalse(service.cameraIsEnabled())
        // A string comparison, which follows time order only because the text keeps the fixed
        // two-digit form, e.g. "00:00:10" > "00:00:02".
        waitFor { talk.text(DmyAudioTalkFragment.TAG, R.id.dmy_textview_talk_time) >= "00:00:02" }
        talk.inFragment<View>(DmyAudioTalkFragment.TAG, R.id.dmy_button_speaker_on).performClick()
        assertTrue(service.speakerIsEnabled())

        talk.inFragment<View>(DmyAudioTalkFragment.TAG, R.id.dmy_button_call_end).performClick()
        // answerDialog() must yield the end-call confirmation text before the screen goes back to
        // the dmy top.
        assertEquals("通話を終了しますか？", answerDialog())
        assertEquals(DmyTopActivity::class.java.name, waitFor { nextStarted(talk) }.component!!.className)
        // The end reason names a SIP BYE from this account, so the hang-up came from the app side.
        waitFor { talkOf(idcode).getString("endReason") == "sip bye from $idcode" }
    }

    @Test
    fun incomingCallDeclinedThenAcceptedTellsTheServerByStateChange() {
        val (top, idcode) = dmyTop()
        fun ring(): Activity {
            Backend.push("""{"type":"incoming","from":"800001","to":"$idcode","video":false}""")
            // The push data carries only type "1"; the caller, callee and video flag are in the
            // talk queued on the back end by the line above, so that push must come first.
            Robolectric.buildService(NotificationService::class.java).create().get().onMessageReceived(RemoteMessage(mapOf("type" to "1")))
            return phone.next(top).also { assertTrue(it is DmyAudioTalkActivity) }
        }

        var talk = ring()
        talk.inFragment<View>(DmyAudioIncomingFragment.TAG, R.id.dmy_button_decline).performClick()
        assertEquals(DmyTopActivity::class.java.name, waitFor { nextStarted(talk) }.component!!.className)
        // A decline must end the talk on the back end with a reason naming this account; ring() is
        // then used again on the same top for the accept case.
        assertEquals("declined by $idcode", talkOf(idcode).getString("endReason"))

        // The back end answers the SIP INVITE of an incoming call only once StateChange Accept has put the talk on.
        talk = ring()
        talk.inFragment<View>(DmyAudioIncomingFragment.TAG, R.id.dmy_button_accept).performClick()
        waitFor { talkOf(idcode).getJSONArray("log").toString().contains("sip ack") }
        assertTrue(talk.hasFragment(DmyAudioTalkFragment.TAG))
    }
}
