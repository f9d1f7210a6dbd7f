/*
 * Launches SplashActivity under Robolectric, answers its permission request and checks where the
 * start routes. A plain launch issues an account and opens DmyTopActivity. A linked account's deep
 * link opens TopActivity with a start-up type. A refusal or a version check shows a dialog whose
 * button opens a store URL, and denied permissions open the device settings. Tests steer the back
 * end through seed pushes, which tearDown resets so one test's refusal or version floor does not
 * reach the next.
 */
package jp.garvafen.vivommoba

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import jp.garvafen.vivommoba.shared.StartUpType
import jp.garvafen.vivommoba.view.activity.DmyTopActivity
import jp.garvafen.vivommoba.view.activity.SplashActivity
import jp.garvafen.vivommoba.view.activity.TopActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The start and its routing, against the replacement back end. */
@RunWith(RobolectricTestRunner::class)
class SplashTest {

    @Before
    fun setUp() = Backend.start()

    @After
    fun tearDown() {
        endProcess()
        // The seeds are reset after endProcess, putting rej_flg back to 0 and min_app_version back
        // to 100.
        Backend.push("""{"type":"seed","key":"reject","value":{"rej_flg":0}}""")
        Backend.push("""{"type":"seed","key":"check_version","value":{"min_app_version":100}}""")
    }

    /**
     * Without uri the intent names only the activity class; with one it becomes ACTION_VIEW
     * carrying that data, and grant decides how the permission request is answered.
     */
    private fun launch(uri: String? = null, grant: Boolean = true): SplashActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
        uri?.let { intent.setAction(Intent.ACTION_VIEW).data = Uri.parse(it) }
        val activity = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        answerPermissions(activity, grant)
        return activity
    }

    private fun tapDialog(): String {
        // Waits for the latest dialog that is showing, reads its message, then presses the
        // positive button, which is what starts the next activity in each caller.
        val dialog = waitFor { (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing } }
        val message = dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return message
    }

    @Test
    fun plainLaunchIssuesAnAccountSendsTheTokenAndOpensDmyTop() {
        val activity = launch()
        val next = waitFor { nextStarted(activity) }
        assertEquals(DmyTopActivity::class.java.name, next.component!!.className)
        val accounts = Backend.state().getJSONArray("accounts")
        val issued = accounts.getJSONObject(accounts.length() - 1)
        // A newly issued idcode is expected to be 600001 or more, apart from the 500001 account
        // the deep links use.
        assertTrue(issued.getString("idcode").toInt() >= 600001)
        // The token is awaited rather than asserted at once, so it may reach the back end after
        // DmyTopActivity has started.
        waitFor { Backend.state().getJSONArray("accounts").getJSONObject(accounts.length() - 1).optString("token").isNotEmpty() }
    }

    @Test
    fun deepLinkOfALinkedAccountOpensTopWithItsStartUpType() {
        val activity = launch("vivo://open?type=memb&prog_id=10&idcode=500001&pass=pw-500001" +
                "&idcode_e=e7a1c500001&pass_e=p9f3d500001&call=1&id=9014")
        val next = waitFor { nextStarted(activity) }
        assertEquals(TopActivity::class.java.name, next.component!!.className)
        // call=1 with an id gives StartTalk as the start-up type.
        assertEquals(StartUpType.StartTalk, next.getSerializableExtra("startUpType"))
    }

    @Test
    fun refusedAppAndOutdatedVersionShowTheirDialogAndOpenTheStore() {
        // rej_flg 1 makes the start show comment as the dialog message and open url after the tap.
        Backend.push("""{"type":"seed","key":"reject","value":{"rej_flg":1,"url":"https://store.example/r","comment":"refused"}}""")
        var activity = launch()
        assertEquals("refused", tapDialog())
        assertEquals("https://store.example/r", waitFor { nextStarted(activity) }.data.toString())

        Backend.push("""{"type":"seed","key":"reject","value":{"rej_flg":0}}""")
        // With the refusal off, min_app_version 200 (where 100 lets the start pass) shows the
        // update dialog and then opens its own url.
        Backend.push("""{"type":"seed","key":"check_version","value":{"min_app_version":200,"url":"https://store.example/v","comment":"update"}}""")
        activity = launch()
        assertEquals("update", tapDialog())
        assertEquals("https://store.example/v", waitFor { nextStarted(activity) }.data.toString())
    }

    @Test
    fun deniedPermissionOpensTheDeviceSettings() {
        val activity = launch(grant = false)
        tapDialog()
        // The settings intent is compared by its action string.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", waitFor { nextStarted(activity) }.action)
    }
}
