/*
 * Reads a talk search response and derives the talk state. If talking_now is anything but 1, the
 * state is NOT_TALKING. Otherwise state 2 means Talking and any other state means Waiting. The
 * po_alert and crdt_enabled flags count only when exactly 1, and the response is never logged.
 */
package jp.garvafen.vivommoba.domain.entity

import com.google.gson.annotations.SerializedName

@Suppress("SpellCheckingInspection")
class SearchTalkEntity: BaseEntity() {

    fun makeMock() {
        // With talking_now 1 and state 2, talkState() returns Talking.
        talking_now = 1
        state = 2
    }

    @SerializedName("memb_po_now")
    var memb_po_now: String = ""
        private set

    @SerializedName("talking_now")
    var talking_now: Int = BaseEntity.INT_NOT_INITIALIZED
        private set

    @SerializedName("po_alert")
    private var po_alert: Int = BaseEntity.INT_NOT_INITIALIZED

    @SerializedName("state")
    private var state: Int = BaseEntity.INT_NOT_INITIALIZED

    @SerializedName("talking_sec")
    var talking_sec: Long = 0
        private set

    @SerializedName("po_alert_sec")
    var po_alert_sec: Int = 0
        private set

    @SerializedName("max_talk_sec")
    var max_talk_sec: Long = 0
        private set

    @SerializedName("crdt_enabled")
    private var crdt_enabled: Int = BaseEntity.INT_NOT_INITIALIZED

    override val showLog: Boolean
        get() = false

    /**
     * Example: talking_now 1 with state 0 gives Waiting, and talking_now 0 gives NOT_TALKING
     * whatever the state.
     */
    fun talkState(): TalkState {
        if (talking_now != 1) return TalkState.NOT_TALKING
        return if (state == 2) TalkState.Talking else TalkState.Waiting
    }

    fun shouldShowPoAlert(): Boolean {
        return po_alert == 1
    }

    fun crdtEnabled(): Boolean {
        return crdt_enabled == 1
    }

    enum class TalkState {
        NOT_TALKING, Waiting, Talking
    }
}
