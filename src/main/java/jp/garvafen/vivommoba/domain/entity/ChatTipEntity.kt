/*
 * A chat comment with one added stamp image field and no width or duration fields.
 */
package jp.garvafen.vivommoba.domain.entity

import com.google.gson.annotations.SerializedName

// スレッド画面のコメント
open class ChatTipEntity : ChatCommentEntity() {
    @SerializedName("stamp_img")
    var stamp_img: String = ""
        private set

}
