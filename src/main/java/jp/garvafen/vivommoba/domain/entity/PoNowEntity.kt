/*
 * Carries the po_now integer from a response. It stays 0 when the field is absent.
 */
package jp.garvafen.vivommoba.domain.entity

import com.google.gson.annotations.SerializedName

@Suppress("SpellCheckingInspection")
class PoNowEntity: BaseEntity() {

    @SerializedName("po_now")
    var po_now: Int = 0
        private set

}
