/*
 * Lets a SurfaceView be dragged by touch inside its parent, moving it through translationX and
 * translationY instead of through layout. Move events add the finger's screen delta to the current
 * translation, while lifting the finger or calling either public method clamps the stored offsets
 * to the parent's bounds and applies them.
 */
package jp.co.bravino.softphone.shared

import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup

class VideoDragListener(private val superView: ViewGroup, private val dragView: SurfaceView) : View.OnTouchListener {
    private var oldx: Int = 0
    private var oldy: Int = 0
    /**
     * These hold the last translation offsets written, and adjustPosition clamps and reapplies
     * them instead of reading the view.
     */
    private var leftPoint: Float = 0.toFloat()
    private var topPoint: Float = 0.toFloat()

    override fun onTouch(v: View?, event: MotionEvent): Boolean {

        val rawX = event.rawX.toInt()
        val rawY = event.rawY.toInt()

        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                leftPoint = dragView.translationX + (rawX - oldx)
                topPoint = dragView.translationY + (rawY - oldy)
                dragView.translationX = leftPoint
                dragView.translationY = topPoint
            }

            MotionEvent.ACTION_UP -> adjustPosition()
        }
        // These are updated on every event, including the unhandled ACTION_DOWN, so the first move
        // is measured from the touch-down point.
        oldx = rawX
        oldy = rawY
        return true
    }

    fun resetPosition() {
        leftPoint = 0f
        topPoint = 0f
        adjustPosition()
    }

    fun moveInDraggableBound() {
        adjustPosition()
    }

    // Clamps the translation so the dragged view stays within the parent's bounds.
    private fun adjustPosition() {
        val edgeRight = superView.width.toFloat()
        // For example, a parent width of 1000 and a view right of 300 cap leftPoint at 700, which
        // puts the translated right edge at 1000.
        if (leftPoint >= edgeRight - dragView.right) {
            leftPoint = edgeRight - dragView.right
        }
        if (leftPoint <= superView.left - dragView.left) {
            leftPoint = (superView.left - dragView.left).toFloat()
        }

        val edgeBottom = superView.bottom.toFloat()
        if (topPoint >= edgeBottom - dragView.bottom) {
            topPoint = edgeBottom - dragView.bottom
        }
        if (topPoint <= superView.top - dragView.top) {
            topPoint = (superView.top - dragView.top).toFloat()
        }

        dragView.translationX = leftPoint
        dragView.translationY = topPoint
    }

}
