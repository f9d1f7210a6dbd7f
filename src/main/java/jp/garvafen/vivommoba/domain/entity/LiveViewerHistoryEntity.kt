/*
 * Serializable wrapper for the list of LiveViewer records in a viewer history response. The list
 * is empty until parsed.
 */
package jp.garvafen.vivommoba.domain.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import jp.garvafen.vivommoba.domain.valueObject.LiveViewer

class LiveViewerHistoryEntity: BaseEntity(), Serializable {

    @SerializedName("data")
    var data: List<LiveViewer> = ArrayList()
        private set

}
