/*
 * A RecyclerView whose height can be capped through maxHeightDp. When maxHeightDp is positive,
 * onMeasure swaps the incoming height spec for an AT_MOST spec of that size converted to pixels.
 * The list then grows with its content up to the cap and scrolls beyond it; at zero or below it
 * measures normally. A new value takes effect only at the next measure pass, because the property
 * does not request layout.
 */
package jp.garvafen.vivommoba.view.shared

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.annotation.AttrRes
import androidx.recyclerview.widget.RecyclerView

import jp.garvafen.vivommoba.R
import jp.garvafen.vivommoba.extension.dp2px

class MaxHeightRecyclerView: RecyclerView {
    var maxHeightDp = 0F

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?, @AttrRes defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    /**
     * The constructor used for XML inflation passes recyclerViewStyle as the default style
     * attribute.
     */
    constructor(context: Context, attrs: AttributeSet?) :
            this(context, attrs, R.attr.recyclerViewStyle)

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        if(maxHeightDp <= 0) {
            super.onMeasure(widthSpec, heightSpec)
            return
        }

        // If display metrics cannot be reached, the parent's original spec is used; otherwise the
        // parent's own height mode and size are dropped in favour of the cap.
        context?.resources?.displayMetrics?.let {
            val height = View.MeasureSpec.makeMeasureSpec(
                it.dp2px(maxHeightDp),
                View.MeasureSpec.AT_MOST
            )
            super.onMeasure(widthSpec, height)
        } ?: super.onMeasure(widthSpec, heightSpec)
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }
}
