package jp.co.bravino.softphone.shared

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * Tells a tap from a flick by how far the finger moved between touching down and lifting: no
 * further than the system touch slop is a tap (onTouch()), otherwise the longer axis and its sign
 * give the flick's direction.
 */
abstract class VideoFlickTouchListener : View.OnTouchListener {

    private var downX = 0f
    private var downY = 0f

    abstract fun onTouch()

    abstract fun onFlickUp()

    abstract fun onFlickDown()

    abstract fun onFlickLeft()

    abstract fun onFlickRight()

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Screen coordinates, so a view that moves under the finger does not skew the
                // distance.
                downX = event.rawX
                downY = event.rawY
            }

            MotionEvent.ACTION_UP -> {
                val dx = event.rawX - downX
                val dy = event.rawY - downY
                val slop = v?.let { ViewConfiguration.get(it.context).scaledTouchSlop } ?: 0
                when {
                    abs(dx) <= slop && abs(dy) <= slop -> onTouch()
                    abs(dx) > abs(dy) -> if (dx < 0) onFlickLeft() else onFlickRight()
                    else -> if (dy < 0) onFlickUp() else onFlickDown()
                }
            }
        }
        // Consumed, so the view keeps sending this gesture's events up to ACTION_UP.
        return true
    }
}
