/*
 * keepScreen keeps the display on while the window is shown. fullScreen hides the system bars. On
 * API 30 and higher it uses the insets controller, and a swipe shows the bars for a short time. On
 * older versions it sets immersive-sticky visibility flags.
 */
package jp.garvafen.vivommoba.extension

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager

fun Window.keepScreen() {
    addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}

fun Window.fullScreen() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // If insetsController is null, these calls do nothing.
        insetsController?.hide(WindowInsets.Type.navigationBars() or WindowInsets.Type.systemBars())
        insetsController?.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    } else {
        // The assignment replaces any visibility flags that were set before.
        @Suppress("DEPRECATION")
        decorView.systemUiVisibility = ( View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_FULLSCREEN )
    }
}
