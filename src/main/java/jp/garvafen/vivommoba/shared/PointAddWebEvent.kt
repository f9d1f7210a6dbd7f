/*
 * from() returns the constant whose rawValue equals the given string exactly, or null if none
 * does.
 */
package jp.garvafen.vivommoba.shared

enum class PointAddWebEvent(val rawValue:String) {
    Undefined(""),
    Success("result=success"),
    Failed("result=failed"),
    Close("result=close"),
    ;
    companion object {
        fun from(index:String):PointAddWebEvent? = values().firstOrNull{it.rawValue == index}
    }
}
