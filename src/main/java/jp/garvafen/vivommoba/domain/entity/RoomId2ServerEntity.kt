/*
 * Holds the live room settings read from JSON and builds the two parameter objects the call layer
 * takes. messageParameter combines a caller-supplied URI list with the token, room id, start
 * bitrate and app_data encoded as JSON. peerConnectionClientParameter maps the camera flags, video
 * size, frame rate and three audio flags. Integer flags are read as booleans, and the chat limits
 * come from the untyped chat_settings map.
 */
package jp.garvafen.vivommoba.domain.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import jp.co.bravino.softphone.licom.JsonUtil
import jp.co.bravino.softphone.licom.LiveMessage
import jp.co.bravino.softphone.shared.PeerConnectionUtil
import jp.garvafen.vivommoba.shared.LiveState

class RoomId2ServerEntity: BaseEntity(), Serializable {

    fun makeMock() {
        ws_endpoint = ""
        initial_bitrate = 0.5
        video_fps = 30
        applicationId = "YOUR_APPLICATION_ID"
        token = "YOUR_TOKEN"
        licom_room_id = ""
        licom_api_endpoint = "https://api.example/"
        licom_api_version = "stg"
        (chat_settings as? HashMap)?.put("chat_max_sound_per_sec", 1)
        (chat_settings as? HashMap)?.put("chat_max_stamp_per_sec", 1)
    }

    @SerializedName("use_camera2")
    var use_camera2: Int = 0
        private set

    @SerializedName("capture_to_texture")
    var capture_to_texture: Int = 0
        private set

    @SerializedName("use_aec")
    private var use_aec = 0

    @SerializedName("use_agc")
    private var use_agc = 0

    @SerializedName("use_ns")
    private var use_ns = 0

    @SerializedName("video_width")
    var video_width = 0
        private set

    @SerializedName("video_height")
    var video_height = 0
        private set

    @SerializedName("video_fps")
    var video_fps = 0
        private set

    @SerializedName("application_id")
    var applicationId = ""
        private set

    @SerializedName("token")
    var token = ""
        private set

    @SerializedName("channel")
    var channel: List<String> = ArrayList()
        private set

    @SerializedName("chat_settings")
    var chat_settings: Map<String, Any> = HashMap()
        private set

    @SerializedName("ws_endpoint")
    var ws_endpoint = ""
        private set

    @SerializedName("initial_bitrate")
    var initial_bitrate: Double = BaseEntity.INT_NOT_INITIALIZED.toDouble()
        private set

    @SerializedName("status")
    var status = LiveState.UNDEFINED
        private set

    @SerializedName("licom_api_endpoint")
    private var licom_api_endpoint = ""

    @SerializedName("licom_api_version")
    private var licom_api_version = ""

    @SerializedName("licom_room_id")
    var licom_room_id = ""
        private set

    @SerializedName("app_data")
    var app_data: Map<String, String> = HashMap()
        private set

    fun useCamera2(): Boolean = use_camera2 != 0

    fun captureToTexture(): Boolean = capture_to_texture != 0

    /**
     * These three are the reverse of the camera flags: each returns true when its JSON value is 0.
     */
    fun useAec(): Boolean = use_aec == 0

    fun useAgc(): Boolean = use_agc == 0

    fun useNs(): Boolean = use_ns == 0

    fun licomApiUrl(): String {
        // Concatenates endpoint and version, then appends a slash. No separator is added between
        // the two, so the endpoint is expected to end with one.
        return "$licom_api_endpoint$licom_api_version/"
    }

    fun chatMaxSoundPerSec(): Int {
        // Gson reads untyped JSON numbers as Double, so the value passes through its string form:
        // 3.0 becomes "3.0", then 3.0f, then 3. A missing key gives "null", and toFloat then
        // throws NumberFormatException.
        return chat_settings["chat_max_sound_per_sec"].toString().toFloat().toInt()
    }

    fun chatMaxStampPerSec(): Int {
        return chat_settings["chat_max_stamp_per_sec"].toString().toFloat().toInt()
    }

    fun messageParameter(uriList: List<String>): LiveMessage.Parameter {
        return LiveMessage.Parameter(
            uriList,
            token,
            licom_room_id,
            null,
            initial_bitrate,
            JsonUtil.toJsonString(app_data)
        )
    }

    /**
     * Each audio flag is negated again, so use_aec of 1 makes useAec() false and passes true,
     * while 0 passes false. The third argument is always true.
     */
    val peerConnectionClientParameter: PeerConnectionUtil.Parameter
        get() = PeerConnectionUtil.Parameter(
            useCamera2(),
            captureToTexture(),
            true,
            video_width,
            video_height,
            video_fps,
            !useAec(),
            !useAgc(),
            !useNs()
        )
}
