/*
 * Holds the waiting call details from a JSON response: the caller id, cti_com_id and, for SIP, the
 * target number, extension and password.
 */
package jp.garvafen.vivommoba.domain.entity

import com.google.gson.annotations.SerializedName
import jp.garvafen.vivommoba.shared.AppUtil

@Suppress("SpellCheckingInspection")
class GetWaitingInfoEntity: BaseEntity() {

    fun makeVideoMock() {
        // Only from_idcode depends on the device name, so each of two test devices sees the other
        // as caller. The SIP fields keep whatever they held.
        val isPixel5 = AppUtil.getDeviceName() == "Pixel 5"
        cti_com_id = "9014"
        from_idcode = if (isPixel5) "500001" else "999998"
    }

    fun makeSipMock() {
        cti_com_id = "9014"
        to_tel = "1090"
        sip_exten = "1090"
        sip_pass = "YOUR_SIP_PASSWORD"
        from_idcode = "1090"
    }

    @SerializedName("to_tel")
    var to_tel: String = ""
        private set

    @SerializedName("sip_pass")
    var sip_pass: String = ""
        private set

    @SerializedName("sip_exten")
    var sip_exten: String = ""
        private set

    @SerializedName("cti_com_id")
    var cti_com_id: String = ""
        private set

    @SerializedName("from_idcode")
    var from_idcode: String = ""
        private set
}
