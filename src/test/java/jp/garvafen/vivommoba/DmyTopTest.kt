/*
 * Checks the dmy top activity and its setting screen under Robolectric: the dial pad and its
 * length limit, the id shown in setting, id and pass authentication and its reset, the privacy
 * policy link, the back key, and a refused call permission. Backend.start() runs before each test
 * and endProcess() after it. Views are looked up on the activity by id, so once the screen
 * switches the same lookups hit the setting or the dial views, as the null and not-null checks
 * show. The keypad's drawable resource tells the authenticated state from the plain one.
 */
package jp.garvafen.vivommoba

import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import jp.garvafen.vivommoba.view.activity.DmyTopActivity
import jp.garvafen.vivommoba.view.activity.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The dmy top and its setting screen for an account not linked to a program. */
@RunWith(RobolectricTestRunner::class)
class DmyTopTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var screen: DmyTopActivity

    @Before
    fun setUp() = Backend.start()

    @After
    fun tearDown() = endProcess()

    private fun open() {
        // Built from createIntent rather than through the splash, for tests that only need the
        // screen itself.
        screen = Robolectric.buildActivity(DmyTopActivity::class.java, DmyTopActivity.createIntent(app)).setup().get()
    }

    private fun tap(id: Int) {
        screen.findViewById<View>(id).performClick()
        // The block is already true; the call is kept only for what waitFor does around its check,
        // so work a tap queued can run before the next assertion.
        waitFor { true }
    }

    private fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * createdFromResId is the drawable resource the image came from; it is dmy_keypad_1 in the
     * plain state and dmy_keypad_1_b after a successful authentication.
     */
    private fun keypadArt() = shadowOf(screen.findViewById<ImageView>(R.id.button_keypad_1).drawable).createdFromResId

    /**
     * Opens setting, fills both fields and sends; callers read the toast and keypad art to see the
     * outcome.
     */
    private fun authenticate(id: String, pass: String) {
        tap(R.id.button_setting)
        screen.findViewById<EditText>(R.id.dmy_edit_id).setText(id)
        screen.findViewById<EditText>(R.id.dmy_edit_pass).setText(pass)
        tap(R.id.dmy_button_send)
    }

    @Test
    fun plainStartOpensDmyTopWhereDialSettingAuthenticationAndPrivacyPolicyWork() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(app, SplashActivity::class.java)).setup().get()
        // Splash is given its permissions, and the intent it starts is built into the dmy top, so
        // this test checks the screen a plain launch picks.
        answerPermissions(splash, true)
        val next = waitFor { nextStarted(splash) }
        screen = Robolectric.buildActivity(DmyTopActivity::class.java, next).setup().get()

        // Three digits, then delete: "123" loses its last digit and leaves "12".
        listOf(R.id.button_keypad_1, R.id.button_keypad_2, R.id.button_keypad_3, R.id.button_delete).forEach(::tap)
        assertEquals("12", text(R.id.textview_dialnumber))
        assertEquals(R.drawable.dmy_keypad_1, keypadArt())

        tap(R.id.button_setting)
        val accounts = Backend.state().getJSONArray("accounts")
        // Setting must show the id of the account this launch issued, the last one in accounts.
        assertEquals(accounts.getJSONObject(accounts.length() - 1).getString("idcode"), text(R.id.dmy_textview_your_id))
        tap(R.id.dmy_button_back)
        // No send button after back, so the setting views have left the activity and the dial
        // views are there again.
        assertNull(screen.findViewById(R.id.dmy_button_send))
        assertNotNull(screen.findViewById(R.id.button_keypad_1))
        // This pair passes, which the success toast and the _b keypad art confirm.
        authenticate("111", "222")
        assertEquals(app.getString(R.string.toast_message_dmy_authenticate_success), ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.dmy_keypad_1_b, keypadArt())

        tap(R.id.button_privacy_policy)
        assertEquals("https://privacy-policy.example/", nextStarted(screen)!!.dataString)

        // A full down and up BACK pair on the dmy top leaves the activity running.
        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(screen.isFinishing)
    }

    @Test
    fun dialStopsAtTheMaximumLengthAndTheLastCalledNumberComesBack() {
        open()
        // Thirteen presses leave twelve digits: the dial stops at twelve.
        repeat(13) { tap(R.id.button_keypad_7) }
        assertEquals("7".repeat(12), text(R.id.textview_dialnumber))

        tap(R.id.dmy_button_call)
        // With permissions refused, the dialog's positive button must lead to the app details
        // settings screen.
        answerPermissions(screen, false)
        waitFor { ShadowDialog.getLatestDialog() as AlertDialog? }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", waitFor { nextStarted(screen) }.action)
        // A fresh dmy top shows the twelve digits again, so the last called number outlives the
        // activity.
        open()
        assertEquals("7".repeat(12), text(R.id.textview_dialnumber))
    }

    @Test
    fun wrongPairFailsAndResetClearsTheAuthentication() {
        open()
        authenticate("111", "223")
        assertEquals(app.getString(R.string.toast_message_dmy_authenticate_failed), ShadowToast.getTextOfLatestToast())
        // After a failed attempt the reset button stays invisible.
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.dmy_button_reset).visibility)

        // The pass is corrected in the still-open setting screen; only after that success does
        // reset appear, and reset puts back the plain keypad art with its own toast.
        screen.findViewById<EditText>(R.id.dmy_edit_pass).setText("222")
        tap(R.id.dmy_button_send)
        tap(R.id.button_setting)
        tap(R.id.dmy_button_reset)
        assertEquals(app.getString(R.string.toast_message_dmy_reset), ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.dmy_keypad_1, keypadArt())
    }
}
