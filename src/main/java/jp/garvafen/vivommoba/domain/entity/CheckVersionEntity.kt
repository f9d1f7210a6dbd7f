/*
 * Maps the inherited error_code of a version check to an action: 0 is normal, 1 is update, 2 is
 * alert and anything else is undefined. Update gives a dialog with a fixed confirm label plus the
 * store url. Alert gives a dialog with an OK button but no url. Normal and undefined make both
 * accessors return null.
 */
package jp.garvafen.vivommoba.domain.entity

import com.google.gson.annotations.SerializedName
import jp.garvafen.vivommoba.shared.VersionCheckActionCode

class CheckVersionEntity: BaseEntity() {

    /**
     * Leaves error_code untouched, so the resulting action still depends on its inherited value.
     */
    fun makeMock() {
        url = "https://google.co.jp"
        comment = "アプリが更新されています"
    }

    @SerializedName("url")
    private var url: String = ""

    @SerializedName("comment")
    private var comment: String = ""

    private val actionCode: VersionCheckActionCode
        get() {
            return when (error_code) {
                0 -> VersionCheckActionCode.Normal
                1 -> VersionCheckActionCode.Update
                2 -> VersionCheckActionCode.Alert
                else -> VersionCheckActionCode.Undefined
            }
        }

    val shouldShowDialog: Pair<String, String>?
        get() = when (actionCode) {
            VersionCheckActionCode.Update -> Pair(
                comment,
                "確認"
            )
            VersionCheckActionCode.Alert -> Pair(
                comment,
                "OK"
            )
            else -> null
        }

    val shouldShowAppStore: String?
        get() = when (actionCode) {
            VersionCheckActionCode.Update -> url
            else -> null
        }

}
