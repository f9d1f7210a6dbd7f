/*
 * Live room status from the server. Read-only accessors over the Gson fields expose the viewers,
 * point total, comment count, uptime, on-air flag and appeal comment.
 */
package jp.garvafen.vivommoba.domain.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import jp.garvafen.vivommoba.domain.valueObject.LiveViewer
import jp.garvafen.vivommoba.shared.LiveState

// ライブステータス情報
class ChatRoomInfoEntity : BaseChatEntity(), Serializable {
    /**
     * Gson maps this into LiveState. It stays UNDEFINED when the field is absent.
     */
    @SerializedName("status")
    private var status: LiveState = LiveState.UNDEFINED

    @SerializedName("room_id")
    private var room_id: String = ""

    @SerializedName("viewer_list")
    private var viewer_list: List<LiveViewer> = ArrayList()
    /**
     * Returns the same list object held in the field, not a copy.
     */
    val viewerList: List<LiveViewer>
        get() = viewer_list

    // ポイント
    @SerializedName("po_girl_sum")
    private var po_girl_sum: Int = BaseEntity.INT_NOT_INITIALIZED
    val totalPoint: Int
        get() = po_girl_sum

    @SerializedName("comment_cnt")
    private var comment_cnt: Int = BaseEntity.INT_NOT_INITIALIZED
    val commentCount: Int
        get() = comment_cnt

    @SerializedName("uptime_sec")
    private var uptime_sec: Int = BaseEntity.INT_NOT_INITIALIZED
    /**
     * Widened to Long. An absent field returns Int.MIN_VALUE as a negative Long.
     */
    fun liveSec(): Long { return uptime_sec.toLong() }

    // 現在の状態(公開中という状態)からオンエア開始できるか否か
    fun canOnAir(): Boolean {
        // Looks only at status, not at is_onair, so the two can disagree.
        return status == LiveState.GIRL_LIVE_STATUS_ONAIR
    }

    // onair
    @SerializedName("is_onair")
    private var is_onair: Int = BaseEntity.INT_NOT_INITIALIZED
    /**
     * True only when is_onair is 1.
     */
    fun isOnAir(): Boolean { return is_onair == 1}

    // ライブ訴求コメント
    @SerializedName("stream_comment")
    private var stream_comment: String = ""
    fun appealComment(): String = stream_comment

}
