/*
 * Holds the credentials and numbers for a SIP or video call, read from JSON and Serializable.
 * Outside code can read idcode2, pass, tel and tel2 but cannot change them.
 */
package jp.garvafen.vivommoba.domain.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import jp.garvafen.vivommoba.shared.AppUtil

@Suppress("SpellCheckingInspection")
class GetSipInfoEntity: BaseEntity(), Serializable {

    fun makeVideoMock() {
        // Swaps the ids by device: on the matching device tel is one id while idcode2 and tel2 are
        // the other, and elsewhere the reverse, so two devices point at each other.
        val isPixel5 = AppUtil.getDeviceName() == "Pixel 5"
        isapprtc = 1
        isapprtc2 = 1
        idcode2 = if (isPixel5) "500001" else "999998"
        pass = "YOUR_PASSWORD"
        tel = if (isPixel5) "999998" else "500001"
        tel2 = if (isPixel5) "500001" else "999998"
    }

    fun makeSipMock() {
        idcode2 = "1090"
        isapprtc = 1
        isapprtc2 = 1
        pass = "YOUR_SIP_PASSWORD"
        tel = "1090"
        tel2 = "1090"
    }

    @SerializedName("idcode2")
    var idcode2: String = ""
        private set

    @SerializedName("pass")
    var pass: String = ""
        private set

    @SerializedName("isapprtc")
    private var isapprtc: Int = BaseEntity.INT_NOT_INITIALIZED

    @SerializedName("isapprtc2")
    private var isapprtc2: Int = BaseEntity.INT_NOT_INITIALIZED

    @SerializedName("tel")
    var tel: String = ""
        private set

    @SerializedName("tel2")
    var tel2: String = ""
        private set

}
