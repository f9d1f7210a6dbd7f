/*
 * Maps live status codes to states. Gson reads the string codes through SerializedName, and from()
 * looks up integer codes.
 */
package jp.garvafen.vivommoba.shared

import com.google.gson.annotations.SerializedName

enum class LiveState(val rawValue:Int) {
    UNDEFINED(-1),
    @SerializedName("0")
    GIRL_LIVE_STATUS_REGISTERED(0),
    @SerializedName("1")
    GIRL_LIVE_STATUS_ONAIR_PREPARE(1),
    @SerializedName("2")
    GIRL_LIVE_STATUS_ONAIR(2),
    @SerializedName("3")
    GIRL_LIVE_STATUS_WAIT_FOR_RESUME(3),
    @SerializedName("8")
    GIRL_LIVE_STATUS_LICOM_ROOM_DESTROYED(8),
    @SerializedName("9")
    GIRL_LIVE_STATUS_CLOSED(9)
    ;

    companion object {
        /**
         * from(-1) gives UNDEFINED, and an unlisted code such as 5 gives null.
         */
        fun from(rawValue:Int): LiveState?
        = values().firstOrNull {it.rawValue == rawValue}
    }
}
