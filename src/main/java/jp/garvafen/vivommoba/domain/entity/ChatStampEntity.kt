/*
 * A chat comment that carries a stamp image. It has a width ratio of 0.5 and a stamp_sec of 3.0
 * when the server leaves them out.
 */
package jp.garvafen.vivommoba.domain.entity

import com.google.gson.annotations.SerializedName

// スレッド画面のコメント
open class ChatStampEntity : ChatCommentEntity() {
    @SerializedName("stamp_img")
    var stamp_img: String = ""
        private set

    @SerializedName("stamp_width_ratio")
    var stamp_width_ratio: Double = 0.5
        private set

    @SerializedName("stamp_sec")
    var stamp_sec: Double = 3.0
        private set

}
