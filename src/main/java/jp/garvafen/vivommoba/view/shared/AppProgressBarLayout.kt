/*
 * A full-screen overlay that centres a spinning ProgressBar on a coloured background. It also
 * swallows touches, so the views beneath cannot be used while it is shown. Build it with a
 * context, then call set to lay it over an activity's content; the class has no method to remove
 * it again.
 */
package jp.garvafen.vivommoba.view.shared

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar

import jp.garvafen.vivommoba.R

class AppProgressBarLayout(context: Context): LinearLayout(context) {
    private var progressBar: ProgressBar? = null

    init {
        // Returning true consumes every touch event, so taps never reach the views under the
        // overlay.
        setOnTouchListener { _, _ -> true  }
        layoutParams = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT)
                .also { lp -> lp.gravity = Gravity.CENTER }
        gravity =  Gravity.CENTER
        background = ColorDrawable(context.getColor(R.color.loading))
        progressBar = ProgressBar(context)
            .also { it.layoutParams =
                LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT)
            }
        addView(progressBar)
    }

    /**
     * addContentView adds the view after the existing content, so it draws on top and fills the
     * window; calling this while the view already has a parent makes Android throw.
     */
    fun set(activity: Activity) {
        activity.addContentView(
            this,
            LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT)
        )
    }
}
