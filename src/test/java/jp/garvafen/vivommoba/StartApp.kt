/*
 * Runs the app as a session to watch rather than a check: it asserts nothing. After the first
 * screen, a loop idles the main looper every 100 ms and prints each newly started activity,
 * service, dialog and toast. Started intents that name a component are built and set up, so the
 * session follows the app's own navigation; intents without one are only printed. Every new event
 * resets the quiet counter, and after 150 quiet ticks, about 15 s, the loop ends and prints the
 * last screen again.
 */
package jp.garvafen.vivommoba

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import jp.garvafen.vivommoba.view.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The README's start: Robolectric plays the host. It starts the replacement back end and MyApplication, opens SplashActivity
 * with the deep link given as -Duri (or the plain launcher intent), grants the permissions a user
 * would grant, and prints each screen, dialog and toast until nothing new happens for 15 s.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        Backend.start()
        val app = RuntimeEnvironment.getApplication()
        // Called before the activity is built, so the grant is in place when SplashActivity
        // starts.
        grantPermissionsOnALockedPhone(app)
        val uri = System.getProperty("uri")
        val intent = if (uri.isNullOrEmpty()) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        else Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        var current: Activity = Robolectric.buildActivity(SplashActivity::class.java, intent.setClass(app, SplashActivity::class.java)).setup().get()
        show(current)

        val services = Services(app)
        // Holding null means no dialog or toast yet counts as already shown, so nothing is
        // printed.
        var shown = setOf<Any?>(null)
        var quiet = 0
        while (quiet < 150) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
            quiet++
            val next = shadowOf(app).nextStartedActivity
            val dialog = ShadowDialog.getLatestDialog()
            val toast = ShadowToast.getTextOfLatestToast()
            // Each service that run returns counts as activity and resets the counter.
            for (service in services.run()) {
                quiet = 0
                println("service: $service")
            }
            if (next != null) {
                quiet = 0
                val target = next.component?.className
                // An intent without a component, such as a browser or settings intent, cannot be
                // built as an activity here, so only its action, data and package are printed.
                if (target == null) println("opens ${next.action} ${next.data ?: ""} ${next.`package` ?: ""}")
                else {
                    @Suppress("UNCHECKED_CAST")
                    current = Robolectric.buildActivity(Class.forName(target) as Class<Activity>, next).setup().get()
                    show(current)
                }
            }
            // dialog is null only while it is in shown, so isShowing after the short-circuit never
            // meets null.
            if (dialog !in shown && dialog.isShowing) {
                quiet = 0
                shown = shown + dialog
                println("dialog:")
                texts(dialog.window!!.decorView)
            }
            // Toasts are compared by their text, so the same text shown twice prints once.
            if (toast !in shown) {
                quiet = 0
                shown = shown + toast
                println("toast: $toast")
            }
        }
        println("settled on")
        show(current)
    }

    private fun show(activity: Activity) {
        shadowOf(Looper.getMainLooper()).idle()
        println("screen: ${activity.javaClass.simpleName}")
        texts(activity.window.decorView)
    }

    private fun texts(view: View) {
        // A view that is not visible is skipped along with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i))
    }
}
