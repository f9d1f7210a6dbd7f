/*
 * Device log response that counts as successful when result is 0 and is never logged.
 */
package jp.garvafen.vivommoba.domain.entity

@Suppress("SpellCheckingInspection")
class DeviceLogEntity: BaseEntity() {

    override val isResultSuccess: Boolean
        get() = result == 0

    override val showLog: Boolean
        get() = false
}
