/*
 * Hands push data to NotificationService.onMessageReceived as FCM would, then checks what follows:
 * the incoming call screens, the service stopping, missed call and info notifications, the notice
 * dialog, and token upload. An incoming call is first queued with Backend.push, whose result
 * carries the talk id. incoming() then sends a type 1 push, waits for WebRtcService and builds
 * whichever activity was started. Each pushed talk id is kept in pushed, so tearDown can end those
 * talks after stopping WebRtcService and before endProcess().
 */
package jp.garvafen.vivommoba

import android.app.Activity
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Vibrator
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.google.firebase.messaging.RemoteMessage
import jp.garvafen.vivommoba.service.NotificationService
import jp.garvafen.vivommoba.service.WebRtcService
import jp.garvafen.vivommoba.view.activity.AudioTalkActivity
import jp.garvafen.vivommoba.view.activity.DmyAudioTalkActivity
import jp.garvafen.vivommoba.view.activity.DmyTopActivity
import jp.garvafen.vivommoba.view.activity.NotificationDialogActivity
import jp.garvafen.vivommoba.view.activity.TopActivity
import jp.garvafen.vivommoba.view.activity.VideoTalkActivity
import jp.garvafen.vivommoba.view.fragment.AudioIncomingFragment
import jp.garvafen.vivommoba.view.fragment.DmyAudioIncomingFragment
import jp.garvafen.vivommoba.view.fragment.VideoIncomingFragment
import jp.garvafen.vivommoba.view.fragment.VideoTalkFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Push messages handed to NotificationService as FCM would, against the replacement back end. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * One Phone per test instance; app and services below come from it.
     */
    private val phone = Phone()
    private val app = phone.app
    private val services = phone.services
    /**
     * Talk ids from incoming(), ended on the back end in tearDown.
     */
    private val pushed = mutableListOf<String>()

    @After
    fun tearDown() {
        // Android ends the process's services with it: their pollers must not reach the next test.
        app.stopService(Intent(app, WebRtcService::class.java))
        // Run after stopService, so the stop is carried out before the talks are ended.
        services.run()
        // Ends every talk this test queued, answered or not.
        pushed.forEach { Backend.push("""{"type":"talk_end","id":"$it"}""") }
        endProcess()
    }

    /** Opens the app as a user would: with the deep link of account 500001, or plainly (a new dmy account). */
    private fun launch(uri: String?, next: Class<*>) {
        val splash = phone.launch(uri)
        // The splash must start the given activity class next.
        assertEquals(next.name, waitFor { nextStarted(splash) }.component!!.className)
    }

    /**
     * Signs in as 500001 by deep link; the launch must lead to TopActivity.
     */
    private fun signIn() = launch("vivo://open?type=memb&prog_id=10&idcode=500001&pass=pw-500001" +
            "&idcode_e=e7a1c500001&pass_e=p9f3d500001", TopActivity::class.java)

    /**
     * Builds and creates a fresh service for each message, and passes the pairs as the message
     * data.
     */
    private fun receive(vararg data: Pair<String, String>) =
        Robolectric.buildService(NotificationService::class.java).create().get().onMessageReceived(RemoteMessage(mapOf(*data)))

    /** Pushes an incoming call and runs what Android would run for it, up to the screen the service opens. */
    private fun incoming(to: String = "500001", video: Boolean = true): Pair<String, FragmentActivity> {
        // Backend.push returns the talk record; its id is what talk() and the later pushes use.
        val id = Backend.push("""{"type":"incoming","from":"800001","to":"$to","video":$video}""").getString("id")
        pushed += id
        receive("type" to "1")
        waitFor { services.run().contains(WebRtcService::class.java.name) }
        // The service opens the screen itself; the started intent's component decides which talk
        // activity is built.
        val intent = waitFor { shadowOf(app).nextStartedActivity }
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<FragmentActivity>, intent).setup().get()
        return id to screen
    }

    /**
     * Waits until the fragment with this tag is added and has a view.
     */
    private fun FragmentActivity.shown(tag: String): View = waitFor { supportFragmentManager.findFragmentByTag(tag)?.view }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Fails with !! unless WebRtcService is in services, so it is read only after incoming() has
     * waited for it.
     */
    private val service get() = services[WebRtcService::class.java]!!

    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun videoCallPushRingsWithTheCallersProfileAndAcceptOpensTheTalk() {
        signIn()
        val (id, screen) = incoming()
        assertTrue(screen is VideoTalkActivity)
        val incoming = screen.shown(VideoIncomingFragment.TAG)
        // The caller's handle name and memo must show on the ringing screen while the phone
        // vibrates.
        waitFor { incoming.text(R.id.textview_handlename) == "さくら" }
        assertEquals("お話ししましょう♪", incoming.text(R.id.textview_memo))
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        assertTrue(vibrator.isVibrating)

        incoming.findViewById<View>(R.id.imageview_accept).performClick()
        screen.shown(VideoTalkFragment.TAG)
        // Accepting moves the talk to state 2 on the back end and stops the vibration.
        waitFor { talk(id).getInt("state") == 2 }
        assertFalse(vibrator.isVibrating)
    }

    @Test
    fun declineSendsStateChangeAndLivechatDeclineAndStopsTheService() {
        signIn()
        val (id, screen) = incoming()
        screen.shown(VideoIncomingFragment.TAG).findViewById<View>(R.id.imageview_decline).performClick()
        // Declining stops the service, ends the talk naming this account, logs the video decline
        // and posts no missed call notification.
        waitFor { shadowOf(service).isStoppedBySelf }
        assertEquals("declined by 500001", talk(id).getString("endReason"))
        waitFor { talk(id).getJSONArray("log").toString().contains("video decline from 500001") }
        assertTrue(notifications.none { it.extras.getString("android.text") == app.getString(R.string.notification_message_missed_call) })
    }

    @Test
    fun callerGivingUpEndsTheIncomingCallAndLeavesAMissedCallNotification() {
        signIn()
        val (id, _) = incoming()
        // The caller ending the talk stops the service and leaves a missed call notification.
        Backend.push("""{"type":"talk_end","id":"$id"}""")
        waitFor { shadowOf(service).isStoppedBySelf }
        waitFor { notifications.any { it.extras.getString("android.text") == app.getString(R.string.notification_message_missed_call) } }
    }

    @Test
    fun sipCallOpensTheAudioIncomingScreenWithTheCallersProfile() {
        signIn()
        val (_, screen) = incoming(video = false)
        // A call with video false opens the audio talk screen instead of the video one.
        assertTrue(screen is AudioTalkActivity)
        waitFor { screen.shown(AudioIncomingFragment.TAG).text(R.id.textview_handlename) == "さくら" }
    }

    @Test
    fun callToAnAccountNotLinkedToAProgramOpensTheDmyIncomingScreen() {
        // The plain launch issues a new dmy account, the last in accounts, and the call goes to
        // it.
        launch(null, DmyTopActivity::class.java)
        val accounts = Backend.state().getJSONArray("accounts")
        val (_, screen) = incoming(accounts.getJSONObject(accounts.length() - 1).getString("idcode"))
        assertTrue(screen is DmyAudioTalkActivity)
        screen.shown(DmyAudioIncomingFragment.TAG)
    }

    @Test
    fun pushesOfUnknownTypeOrDuringACallAreIgnored() {
        signIn()
        // Type 9 is unknown: once the main looper is idle, no service runs and no activity has
        // started.
        receive("type" to "9", "message" to "?")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(services.run().isEmpty())
        assertNull(shadowOf(app).nextStartedActivity)

        val (id, _) = incoming()
        // A second call push while the first is still ringing.
        receive("type" to "1")
        // The sleep gives work off the main looper time to act on the second push before its
        // results are checked.
        Thread.sleep(2000)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The incoming screen's bind is recorded as a start too: a second start would carry a talk.
        assertTrue(generateSequence { shadowOf(app).nextStartedService }.none { it.extras != null })
        // No second screen starts, and the service still holds the first call's id.
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(id, service.communicationId)
    }

    private fun notice(vararg data: Pair<String, String>): Pair<Activity, AlertDialog> {
        // Type 2 with the given data opens NotificationDialogActivity; the dialog is taken only
        // once it is showing.
        receive("type" to "2", *data)
        val intent = waitFor { shadowOf(app).nextStartedActivity }
        val screen = Robolectric.buildActivity(NotificationDialogActivity::class.java, intent).setup().get()
        return screen to waitFor { (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing } }
    }

    @Test
    fun infoPushNotifiesWithTheUrlAndItsDialogDisplayButtonOpensIt() {
        val (screen, dialog) = notice("message" to "メンテナンスのお知らせ", "url" to "https://info.example/n/1")
        // One notification whose text is the message and whose content intent carries the url.
        val notification = notifications.single()
        assertEquals("メンテナンスのお知らせ", notification.extras.getString("android.text"))
        assertEquals("https://info.example/n/1", shadowOf(notification.contentIntent).savedIntent.data.toString())

        assertEquals("メンテナンスのお知らせ", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The positive button opens the url in an ACTION_VIEW intent and finishes the dialog
        // screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val browser = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://info.example/n/1", browser.data.toString())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun closeOrANoticeWithoutUrlOnlyFinishesTheDialog() {
        for (data in listOf(arrayOf("message" to "お知らせ1", "url" to "https://info.example/n/2"), arrayOf("message" to "お知らせ2"))) {
            val (screen, dialog) = notice(*data)
            // With a url the negative button is pressed, without one the positive; either way the
            // screen finishes and no activity starts.
            dialog.getButton(if (data.size == 2) DialogInterface.BUTTON_NEGATIVE else DialogInterface.BUTTON_POSITIVE).performClick()
            waitFor { screen.isFinishing }
            assertNull(shadowOf(app).nextStartedActivity)
        }
    }

    @Test
    fun newTokenIsSentWithMembAuth() {
        signIn()
        // On a signed-in app, the new token must be stored against account 500001 on the back end.
        Robolectric.buildService(NotificationService::class.java).create().get().onNewToken("token-from-fcm")
        waitFor {
            val accounts = Backend.state().getJSONArray("accounts")
            (0 until accounts.length()).map { accounts.getJSONObject(it) }
                .any { it.getString("idcode") == "500001" && it.getString("token") == "token-from-fcm" }
        }
    }
}
