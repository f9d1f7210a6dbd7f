/*
 * A thread-screen chat comment parsed by Gson, with optional sound settings. myComment becomes
 * meaningful only after setLocalId compares idcode with the local user's id.
 */
package jp.garvafen.vivommoba.domain.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import jp.garvafen.vivommoba.extension.timestampMillisToDateString

// スレッド画面のコメント
open class ChatCommentEntity : BaseChatEntity(), Serializable {
    @SerializedName("comment_id")
    var comment_id: Int = BaseEntity.INT_NOT_INITIALIZED
        private set

    @SerializedName("idcode")
    var idcode: String = ""
        private set

    @SerializedName("nickname")
    var nickname: String = ""
        private set

    @SerializedName("time_stamp_unix")
    private var time_stamp_unix: Long = 0

    /**
     * time_stamp_unix is multiplied by 1000 before formatting as HH:mm, so 60 becomes 60000 ms.
     */
    fun timeString() = (time_stamp_unix * 1000).timestampMillisToDateString("HH:mm")

    @SerializedName("message")
    var message: String = ""
        private set

    @SerializedName("sound")
    private var sound: Int = BaseEntity.INT_NOT_INITIALIZED
    /**
     * Requires sound = 1 and a non-empty file. An absent sound stays MIN_VALUE and gives false.
     */
    fun isSound():Boolean { return sound == 1 && !sound_file.isNullOrEmpty() }

    @SerializedName("sound_file")
    var sound_file: String = ""
        private set

    @SerializedName("volume")
    var volume: Double = 0.0
        private set

    @SerializedName("sound_only")
    private var sound_only: Int = BaseEntity.INT_NOT_INITIALIZED

    /**
     * True only for 1. An absent field gives false.
     */
    fun getSoundOnly() : Boolean { return sound_only == 1}

    @SerializedName("profile_img")
    var profile_img: String = ""
        private set

    /**
     * Stays false until setLocalId is called.
     */
    var myComment = false
        private set

    /**
     * Call this after parsing. Before that, idcode still holds its default and the comparison is
     * meaningless.
     */
    fun setLocalId(localId: String) {
        this.myComment = this.idcode == localId
    }

}
