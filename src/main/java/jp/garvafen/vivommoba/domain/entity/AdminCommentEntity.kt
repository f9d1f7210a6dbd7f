/*
 * Holds an admin notice read from the server: the text to show, the text colour, view_sec and
 * whether to play a sound file. Fields missing from the JSON keep their defaults. acc_grp and
 * sound then stay at INT_NOT_INITIALIZED, which gives black text and no sound.
 */
package jp.garvafen.vivommoba.domain.entity

import android.graphics.Color
import com.google.gson.annotations.SerializedName

// アーダー/注意/警告
class AdminCommentEntity : BaseEntity() {
    /**
     * Only 0 and 1 get a colour of their own. Any other value, including INT_NOT_INITIALIZED when
     * the field is absent, falls to black.
     */
    @SerializedName("acc_grp")
    private var acc_grp: Int = INT_NOT_INITIALIZED
    // 表示文字色
    fun getColorCode(): Int {
        // 0: 赤
        // 1: 青
        // 2: 黒
        return when (acc_grp) {
            0 -> Color.RED
            1 -> Color.BLUE
            else -> Color.BLACK
        }
    }

    @SerializedName("view_sec")
    var view_sec: Int = 0
        private set

    // ダミー
    fun makeMock() {
        comment = ""

        acc_grp = 1
        view_sec = 3

        sound = 1
        sound_file = "https://app.example/api/api_sip/app_assets/notice_android.mp3"
    }

    // パラメータの検証
    fun hasData(): Boolean {
        return !comment.isNullOrEmpty()
    }

    @SerializedName("sound")
    private var sound: Int = INT_NOT_INITIALIZED
    fun isSound(): Boolean {
        // Needs both the flag and a non-empty file, so sound = 1 with no sound_file still returns
        // false.
        return sound == 1 && !sound_file.isNullOrEmpty()
    }

    @SerializedName("volume")
    var volume: Double = 0.0
        private set

    @SerializedName("sound_file")
    var sound_file: String = ""
        private set

    @SerializedName("comment")
    var comment: String = ""
        private set

    /**
     * Overrides the base default of true, turning logging off for this entity.
     */
    override val showLog: Boolean
        get() = false
}
