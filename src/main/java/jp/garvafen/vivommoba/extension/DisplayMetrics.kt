/*
 * Converts between pixels and dp using this density. dp2px truncates, so 10.7 px becomes 10.
 */
package jp.garvafen.vivommoba.extension

import android.util.DisplayMetrics
import android.util.TypedValue

fun DisplayMetrics.px2dp(px: Int): Float {
    return px / density
}

fun DisplayMetrics.dp2px(dp: Float): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this).toInt()
}
