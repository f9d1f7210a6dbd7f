/*
 * Two Activity helpers. One lets the activity show over the lock screen, turn the screen on and
 * ask for the keyguard to be dismissed. The other measures the screen. On API 30 and higher it
 * uses the current window metrics minus the system bar insets. Below that it uses the real size of
 * the default display, with the bars included.
 */
package jp.garvafen.vivommoba.extension

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.util.Size
import android.view.WindowInsets
import android.view.WindowManager

fun Activity.showWhenLocked() {
    setShowWhenLocked(true)
    setTurnScreenOn(true)
    (getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager)?.requestDismissKeyguard(this, null)
}

/**
 * Returns Size (width and height) of the screen. In [Build.VERSION_CODES.R] or higher
 * the system bar area is excluded from the height.
 */
fun Activity.screenSize(): Size? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val windowMetrics = windowManager.currentWindowMetrics
        val windowWidth = windowMetrics.bounds.width()
        val windowHeight = windowMetrics.bounds.height()
        val windowInsets = windowMetrics.windowInsets
        // Ignoring visibility counts the bars even while they are hidden, so the height does not
        // change in full screen. Example: a 2400 px window with a 100 px status bar and a 50 px
        // navigation bar gives 2250. The width is not reduced.
        val insets = windowInsets.getInsetsIgnoringVisibility(
            WindowInsets.Type.systemBars()
        )
        val insetsHeight = insets.top + insets.bottom
        Size(
            windowWidth,
            windowHeight - insetsHeight
        )
    } else {
        // This is the only path that returns null.
        val windowManager = getSystemService(Context.WINDOW_SERVICE) as? WindowManager ?: return null
        val display = windowManager.defaultDisplay
        val displayPoint = Point()
        display.getRealSize(displayPoint)
        Size(displayPoint.x, displayPoint.y)
    }
}
