package jp.garvafen.vivommoba.domain.entity

/**
 * Carries only the fields and checks inherited from BaseEntity.
 */
class StateChangeEntity: BaseEntity() {

    /**
     * The next state sent as "next" with StateChange; value is the case name.
     */
    enum class TalkState(val value: String) {
        Accept("Accept"),
        Decline("Decline")
    }
}
