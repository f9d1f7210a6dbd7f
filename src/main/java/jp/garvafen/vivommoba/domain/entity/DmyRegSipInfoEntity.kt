/*
 * Carries only the id string from a SIP info registration response.
 */
package jp.garvafen.vivommoba.domain.entity

import com.google.gson.annotations.SerializedName

@Suppress("SpellCheckingInspection")
class DmyRegSipInfoEntity: BaseEntity() {

    @SerializedName("id")
    var id: String = ""
        private set

}
