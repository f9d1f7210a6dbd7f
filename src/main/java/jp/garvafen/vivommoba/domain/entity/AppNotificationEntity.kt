/*
 * Builds a notification from a string map rather than through Gson. Keys missing from the map keep
 * empty strings, and the type value "1" or "2" picks incoming call or info.
 */
package jp.garvafen.vivommoba.domain.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AppNotificationEntity(data: Map<String, String>) : BaseEntity(), Serializable {
    @SerializedName("message")
    var message: String = ""
        private set

    @SerializedName("url")
    var url: String = ""
        private set

    @SerializedName("type")
    private var type: String = ""

    /**
     * Only keys present in the map overwrite the defaults. A map without "type" makes both checks
     * below false.
     */
    init {
        if (data["message"] != null) message = data["message"] as String
        if (data["type"] != null) type = data["type"] as String
        if (data["url"] != null) url = data["url"] as String
    }

    fun isIncomingCallNotification(): Boolean {
        return  type == "1"
    }

    fun isInfoNotification(): Boolean {
        return  type == "2"
    }
}
