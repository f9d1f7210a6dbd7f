/*
 * Maps each case to an Intent whose action is rawValue. Both cases build the same shape, with
 * extra android.intent.extra.NOTIFICATION_ID set to 0, and differ only in action.
 */
package jp.garvafen.vivommoba.shared

import android.content.Intent

enum class BroadCastActionType (
        val rawValue: String
) {

    Nothing("Nothing"),
    WebRtcDecline("WebRtcDecline"),
    ;

    fun getIntent(): Intent {

        return when (this) {
            Nothing -> {

                Intent(rawValue).apply { putExtra("android.intent.extra.NOTIFICATION_ID", 0) }
            }
            WebRtcDecline -> {

                Intent(rawValue).apply { putExtra("android.intent.extra.NOTIFICATION_ID", 0) }
            }
        }
    }
}
