/*
 * Reaches TopActivity the way a user does, through SplashActivity and the linked account's deep
 * link, and then builds Top from the intent Splash started. Each test adds query parameters to the
 * link to steer what Top does on start. With return_web, tran_url is the page to open and
 * app_scheme the browser package to open it in, while call with an id starts a talk. A browser
 * package added to the package manager makes view intents resolvable, so the choice of package can
 * be checked.
 */
package jp.garvafen.vivommoba

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.widget.TextView
import jp.garvafen.vivommoba.view.activity.SplashActivity
import jp.garvafen.vivommoba.view.activity.TopActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The top screen, from the deep link through SplashActivity, against the replacement back end. */
@RunWith(RobolectricTestRunner::class)
class TopTest {
    private val app = RuntimeEnvironment.getApplication()
    private val site = "https://site.example/back"

    @Before
    fun setUp() = Backend.start()

    @After
    fun tearDown() = endProcess()

    /**
     * Starts the app with the linked account's deep link plus [query] and opens the top screen it routes to,
     * with only [browser] able to open web links.
     */
    private fun startTop(query: String, browser: String? = null): ActivityController<TopActivity> {
        val uri = "vivo://open?type=memb&prog_id=10&idcode=500001&pass=pw-500001&idcode_e=e7a1c500001&pass_e=p9f3d500001$query"
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(app, SplashActivity::class.java)).setup().get()
        answerPermissions(splash, true)
        val next = waitFor { nextStarted(splash) }
        assertEquals(TopActivity::class.java.name, next.component!!.className)
        // The browser is added only after Splash has routed, so the resolution check applies only
        // to what Top starts.
        browser?.let { installBrowser(it) }
        return Robolectric.buildActivity(TopActivity::class.java, next).setup()
    }

    /** Installs a browser package that opens https links; from then on only intents that resolve start. */
    private fun installBrowser(packageName: String) {
        val component = ComponentName(packageName, "$packageName.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        // With checkActivities on, Robolectric starts only intents the package manager resolves,
        // so an intent aimed at a missing package fails instead of being recorded.
        shadowOf(app).checkActivities(true)
    }

    /**
     * A null packageName means the intent must name no package, so any installed browser can take
     * it.
     */
    private fun assertOpened(activity: Activity, packageName: String?) {
        val opened = waitFor { nextStarted(activity) }
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(site, opened.dataString)
        assertEquals(packageName, opened.`package`)
    }

    @Test
    fun returnWebAndEndButtonOpenTranUrlInTheAppSchemeBrowserAndVersionIsShown() {
        // The named browser is installed, so both the start and the end button must open tran_url
        // in that package.
        val top = startTop("&return_web=1&tran_url=${Uri.encode(site)}&app_scheme=com.android.chrome", "com.android.chrome").get()
        assertOpened(top, "com.android.chrome")
        top.findViewById<android.view.View>(R.id.endButton).performClick()
        assertOpened(top, "com.android.chrome")
        // The label must be the word version followed by the package's versionName.
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        assertEquals("version $version", top.findViewById<TextView>(R.id.versionTextView).text.toString())
    }

    @Test
    fun absentAppSchemeBrowserFallsBackToAnyBrowser() {
        // Only a different browser is installed, so the intent must drop the package to resolve.
        val top = startTop("&return_web=1&tran_url=${Uri.encode(site)}&app_scheme=com.android.chrome", "org.example.browser").get()
        assertOpened(top, null)
    }

    @Test
    fun emptyTranUrlOpensNothingAndTheEndButtonShowsTranUrlIsEmpty() {
        val top = startTop("&return_web=1&tran_url=").get()
        // Checked at once, with no wait, since nothing should have been started at all.
        assertNull(nextStarted(top))
        top.findViewById<android.view.View>(R.id.endButton).performClick()
        // With an empty tran_url, the end button shows a dialog instead of opening anything.
        val dialog = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertEquals(app.getString(R.string.tran_url_is_empty), dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun resumingTopHandsTheScreenBackToARunningCall() {
        grantPermissionsOnALockedPhone(app)
        val controller = startTop("&call=1&id=9014")
        val services = Services(app)
        // Waits until a service has started for the call the link asked for, then takes the talk
        // screen that follows.
        waitFor { services.run().isNotEmpty() }
        val talk = waitFor { nextStarted(controller.get()) }
        // After pause and resume, Top must start the same talk screen again.
        controller.pause().resume()
        assertEquals(talk.component, waitFor { nextStarted(controller.get()) }.component)
    }
}
