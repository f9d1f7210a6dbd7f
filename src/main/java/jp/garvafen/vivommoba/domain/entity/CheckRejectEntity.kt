/*
 * Holds a rejection check response read from JSON. When rej_flg is exactly 1, it gives a dialog
 * with the comment rendered as HTML, a fixed button label and the url. Any other value makes both
 * accessors return null.
 */
package jp.garvafen.vivommoba.domain.entity

import android.text.Html
import android.text.Spanned
import com.google.gson.annotations.SerializedName

@Suppress("SpellCheckingInspection")
class CheckRejectEntity: BaseEntity() {

    @SerializedName("rej_flg")
    private var rej_flg: Int = BaseEntity.INT_NOT_INITIALIZED

    @SerializedName("url")
    var url: String = ""
        private set

    @SerializedName("comment")
    private var comment: String = ""

    /**
     * The mock sets the flag to 0, so with these values neither accessor returns anything.
     */
    fun makeMock() {
        rej_flg = 0
        url = "https://yahoo.co.jp"
        comment = "test"
    }

    private fun comment(): Spanned {
        return Html.fromHtml(comment, 0)
    }

    val shouldShowDialog: Pair<Spanned, String>?
        get() = if (rej_flg == 1) Pair(
            comment(),
            "確認"
        ) else null

    val shouldShowAppStore: String?
        get() = if (rej_flg == 1) url else null
}
