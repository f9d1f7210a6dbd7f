/*
 * Holds a list of video URIs from JSON and reports success whatever the inherited result fields
 * hold.
 */
package jp.garvafen.vivommoba.domain.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LicomVideoUriEntity: BaseEntity(), Serializable {

    fun makeMock() {
        (uriList as? ArrayList)?.add("https://webrtc.example/stg1/")
    }

    @SerializedName("uriList")
    var uriList: List<String> = ArrayList()
        private set

    override val isResultSuccess: Boolean = true

}
