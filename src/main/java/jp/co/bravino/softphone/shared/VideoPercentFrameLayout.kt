package jp.co.bravino.softphone.shared

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Lays its children out in a rectangle given in percent of its own size by setPosition; each child
 * is measured to fit that rectangle and centred in it. Until setPosition is called the rectangle is
 * the whole layout.
 */
class VideoPercentFrameLayout : ViewGroup {

    private var xPercent = 0
    private var yPercent = 0
    private var widthPercent = 100
    private var heightPercent = 100

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setPosition(x: Int, y: Int, width: Int, height: Int) {
        xPercent = x
        yPercent = y
        widthPercent = width
        heightPercent = height
        requestLayout()
    }

    override fun shouldDelayChildPressedState(): Boolean = false

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The layout itself takes all the space it is offered; only its children shrink.
        val width = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        val height = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        setMeasuredDimension(width, height)

        val childWidthSpec =
            MeasureSpec.makeMeasureSpec(width * widthPercent / 100, MeasureSpec.AT_MOST)
        val childHeightSpec =
            MeasureSpec.makeMeasureSpec(height * heightPercent / 100, MeasureSpec.AT_MOST)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility != View.GONE) {
                child.measure(childWidthSpec, childHeightSpec)
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val width = right - left
        val height = bottom - top
        // The rectangle in this layout's own coordinates.
        val subLeft = width * xPercent / 100
        val subTop = height * yPercent / 100
        val subWidth = width * widthPercent / 100
        val subHeight = height * heightPercent / 100

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility != View.GONE) {
                val childWidth = child.measuredWidth
                val childHeight = child.measuredHeight
                val childLeft = subLeft + (subWidth - childWidth) / 2
                val childTop = subTop + (subHeight - childHeight) / 2
                child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight)
            }
        }
    }
}
