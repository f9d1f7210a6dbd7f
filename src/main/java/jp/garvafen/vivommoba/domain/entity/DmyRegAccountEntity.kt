/*
 * Holds account registration data read from JSON. Setters are private, so only Gson or the mock
 * fill it.
 */
package jp.garvafen.vivommoba.domain.entity

import com.google.gson.annotations.SerializedName
import jp.garvafen.vivommoba.shared.AppUtil

class DmyRegAccountEntity: BaseEntity() {

    fun makeMock() {
        // Compares the device name with one fixed name to pick one of two type and idcode pairs,
        // so two test devices get opposite roles.
        val isPixel5 = AppUtil.getDeviceName() == "Pixel 5"
        type = if (isPixel5) "ope" else "memb"
        idcode = if (isPixel5) "999998" else "500001"
        idcode_e = ""
        pw = "YOUR_PASSWORD"
        pw_e = ""
    }

    @SerializedName("type")
    var type: String = ""
        private set

    @SerializedName("idcode")
    var idcode: String = ""
        private set

    @SerializedName("idcode_e")
    var idcode_e: String = ""
        private set

    @SerializedName("pw")
    var pw: String = ""
        private set

    @SerializedName("pw_e")
    var pw_e: String = ""
        private set

}
