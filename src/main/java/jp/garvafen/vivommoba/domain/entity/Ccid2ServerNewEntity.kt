/*
 * Holds call connection settings in one of two forms, video or SIP, filled by Gson and turned into
 * parameter objects for the softphone library. isVideoTalk reports which form applies. The audio
 * and video PeerConnectionUtil parameters share the same three audio-processing flags.
 * sipMessageParameter and videoMessageParameter join the stored server fields with the caller's
 * name, password and peer. makeVideoMock and makeSipMock each fill one form with sample values and
 * leave the other form's fields as they were.
 */
package jp.garvafen.vivommoba.domain.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import jp.co.bravino.softphone.shared.PeerConnectionUtil

// WebRTC or WebSocket
class Ccid2ServerNewEntity : BaseEntity(), Serializable {
    @SerializedName("is_new_video")
    private var is_new_video: Int = INT_NOT_INITIALIZED
    /**
     * True only when is_new_video is 1. An absent field leaves MIN_VALUE, so the result is false.
     */
    val isVideoTalk: Boolean get() = is_new_video == 1

    /////////////////////////////////////////////////////////////
    // For SIP
    @SerializedName("domain")
    private var domain: String = ""

    @SerializedName("websocket_uri")
    private var websocket_uri: String = ""

    /**
     * PEM certificate text, passed as the first argument to both the SIP and the video message
     * parameters.
     */
    @SerializedName("ssl_ca")
    private var ssl_ca: String = ""

    /////////////////////////////////////////////////////////////
    // For VideoChat
    
    @SerializedName("video_domain")
    private var video_domain: String = ""

    /**
     * If the field is absent, MIN_VALUE is passed to the video parameters unchanged.
     */
    @SerializedName("local_bandwidth")
    private var local_bandwidth: Int = INT_NOT_INITIALIZED

    /**
     * Labels for remote_bandwidths in the same order. In the video mock, index 0 pairs 100 with 低
     * and index 1 pairs 400 with 高.
     */
    @SerializedName("remote_bandwidths_str")
    var remote_bandwidths_str: ArrayList<String>? = null

    /**
     * May stay null when absent. videoMessageParameter then substitutes an empty list.
     */
    @SerializedName("remote_bandwidths")
    var remote_bandwidths: ArrayList<Int>? = null

    @SerializedName("user_type")
    private var user_type: String = ""

    /////////////////////////////////////////////////////////////

    @SerializedName("use_camera2")
    private var use_camera2: Int = 0
    /**
     * Any nonzero value enables this, and so does captureToTexture below.
     */
    fun useCamera2(): Boolean = use_camera2 != 0

    @SerializedName("capture_to_texture")
    private var capture_to_texture: Int = 0
    fun captureToTexture(): Boolean = capture_to_texture != 0

    /**
     * These three default to 0 and are used only by videoPeerConnectionClientParameter.
     */
    @SerializedName("video_width")
    private var video_width: Int = 0
    @SerializedName("video_height")
    private var video_height: Int = 0
    @SerializedName("video_fps")
    private var video_fps: Int = 0

    @SerializedName("use_aec")
    private var use_aec: Int = 0
    /**
     * The sense is inverted here, and in useAgc and useNs too: 0 or an absent field gives true,
     * and any nonzero value gives false.
     */
    fun useAec(): Boolean = use_aec == 0

    @SerializedName("use_agc")
    private var use_agc: Int = 0
    fun useAgc(): Boolean = use_agc == 0

    @SerializedName("use_ns")
    private var use_ns: Int = 0
    fun useNs(): Boolean = use_ns == 0

    /////////////////////////////////////////////////////////////
    // ダミーデータ

    fun makeVideoMock() {
        // Leaves ssl_ca, the video size and the audio flags untouched.
        is_new_video = 1

        video_domain = "wss://webrtc.example:12103"
        domain = ""
        websocket_uri = ""

        local_bandwidth = 400
        video_fps = 30

        user_type = "any"

        remote_bandwidths = ArrayList<Int>()
        remote_bandwidths!!.add(100)
        remote_bandwidths!!.add(400)

        remote_bandwidths_str = ArrayList<String>()
        remote_bandwidths_str!!.add("低")
        remote_bandwidths_str!!.add("高")
    }
    fun makeSipMock() {
        // Fills only the SIP fields. The video domain, bandwidths and user_type keep whatever they
        // held before.
        is_new_video = 0

        domain = "sip.example"
        websocket_uri = "wss://sip.example:8089/ws"
        ssl_ca = """-----BEGIN CERTIFICATE-----
MIIGWjCCBUKgAwIBAgIQYPJzVFdh3UsFd3GiNWUz6DANBgkqhkiG9w0BAQsFADBC
MQswCQYDVQQGEwJVUzEWMBQGA1UEChMNR2VvVHJ1c3QgSW5jLjEbMBkGA1UEAxMS
UmFwaWRTU0wgU0hBMjU2IENBMB4XDTE3MDUzMTAwMDAwMFoXDTIwMDcyOTIzNTk1
OVowFjEUMBIGA1UEAwwLZWFzdGVtLndvcmswggEiMA0GCSqGSIb3DQEBAQUAA4IB
DwAwggEKAoIBAQC+VmY3nFnjqOGPmjqopru8Xqd8bjVXCgQp9E/bmFfKLbFEnyx+
QYVHXTbdOgbwbH77xQCUDQCsNhQC7nnYXIxAxoFu6757KinLjRC/bTL8VvxmsBye
r2YyMZcwkWWUQFUjyCI5fV30g2Ii4Z8TlGKz/zNCnhBN6b14hHW+UaUkwar7kKm9
STglbHo3RL0BoKooqT8MNYessdITijtfEJKKnJRspH7AdEsdy3A/lBTs5/IEdZVR
JKG9AGiXo5XCBDF/D7QUBfo2vdqdmXpLv5KGSSGbm09GchDTSaraUGGbuBltcI3L
q5YraBHEeFe330pOkBBhzJG2tQwWcleilwMXAgMBAAGjggN2MIIDcjAnBgNVHREE
IDAeggtlYXN0ZW0ud29ya4IPd3d3LmVhc3RlbS53b3JrMAkGA1UdEwQCMAAwKwYD
VR0fBCQwIjAgoB6gHIYaaHR0cDovL2dwLnN5bWNiLmNvbS9ncC5jcmwwbwYDVR0g
BGgwZjBkBgZngQwBAgEwWjAqBggrBgEFBQcCARYeaHR0cHM6Ly93d3cucmFwaWRz
c2wuY29tL2xlZ2FsMCwGCCsGAQUFBwICMCAMHmh0dHBzOi8vd3d3LnJhcGlkc3Ns
LmNvbS9sZWdhbDAfBgNVHSMEGDAWgBSXwidQnsLJ7AyIMsh8reKmAU/abzAOBgNV
HQ8BAf8EBAMCBaAwHQYDVR0lBBYwFAYIKwYBBQUHAwEGCCsGAQUFBwMCMFcGCCsG
AQUFBwEBBEswSTAfBggrBgEFBQcwAYYTaHR0cDovL2dwLnN5bWNkLmNvbTAmBggr
BgEFBQcwAoYaaHR0cDovL2dwLnN5bWNiLmNvbS9ncC5jcnQwggHzBgorBgEEAdZ5
AgQCBIIB4wSCAd8B3QB2AN3rHSt6DU+mIIuBrYFocH4ujp0B1VyIjT0RxM227L7M
AAABXFxf2v4AAAQDAEcwRQIhALrVkPFJASN+qO6N1nE39YSzw52n4MDEQEDjovfs
y/NrAiAfNKTs3/Rfv1lR2zOs3tWZZJDzPAa9ifY3uZ4pHyW5FgB1AKS5CZC0GFgU
h7sTosxncAo8NZgE+RvfuON3zQ7IDdwQAAABXFxf2zMAAAQDAEYwRAIhAJu505a5
s7VSMwdcTaKoGofPA1P0seOGlXQUag2jl3VyAh99j8cKyGyoGXV3GtC7H4BhV/2K
Q2OhpuAQtF6NlrRLAHUA7ku9t3XOYLrhQmkfq+GeZqMPfl+wctiDAMR7iXqo/csA
AAFcXF/c9gAABAMARjBEAiAxVF/izG4kpZCsjsTNF3d+HEMlshc6TJ71Kf1v/V6R
6AIgJ7Buj3LPUvU/7f+6rInxajycN6OOCPKJ8nMhZPhNNJwAdQC8eOHfxfY8aEZJ
M02hD6FfCXlpIAnAgbTz9pF/Ptm4pQAAAVxcX9upAAAEAwBGMEQCIDR6IeqXsNDX
d7DR9U/FEt+age/oxC6mrso/OFwZuM2yAiBVphPBh/Z+FkzzoGpFp7IqKS+RHsH2
pRTupWxbtGlNQTANBgkqhkiG9w0BAQsFAAOCAQEAdIHf6Jh2rjA+16SNEHjSRu24
A2K3RwJ1dsKBrHitRKRbk4WqCCw4V4xJo6axLtkwP7bnttMoGvMuFBQ8Ixv+9pTP
mac73mO0Zo0vPBQzZsn2Bk0gTHBNk+VDuzJhFUKvuga1EJGHnf/mSgiUnQIew3/0
Nn+NKgLEyQZmfzY2RDW7SP4SAZXz8m0aKoV1fGzEaI4e2rWTtn1Ehzc3wGAUXBS4
LMzY6SAPGIqvUQlRM3/7LprBZq+JU8QZmKiopHJcYlRYKyjvNAH3Sxx8OFv0QYfF
JZIeWzAZ93lOyiGbVsvn73BIhcCEli7WSA77SRxyFaksuUDyLyl86QCk0vCkfg==
-----END CERTIFICATE-----"""
    }

    /////////////////////////////////////////////////////////////
    // ライブラリのデータを生成

    val audioPeerConnectionClientParameter: PeerConnectionUtil.Parameter get() {
        // Audio-only parameters: the camera flags are false and width, height and fps are 0. The
        // last three arguments are the negation of useAec, useAgc and useNs, so use_aec = 1 makes
        // useAec() false and passes true.
        return PeerConnectionUtil.Parameter(false, false, false, 0, 0, 0, !useAec(), !useAgc(), !useNs())
    }

    val videoPeerConnectionClientParameter: PeerConnectionUtil.Parameter get() {
        // Same three audio flags as above, but with the camera options, true as the third argument
        // and the server's width, height and fps.
        return PeerConnectionUtil.Parameter(useCamera2(), captureToTexture(), true, video_width, video_height, video_fps, !useAec(), !useAgc(), !useNs())
    }

    /**
     * Arguments go in this order: certificate, websocket URI, local name, password, peer name,
     * domain.
     */
    fun sipMessageParameter(localName: String, localPass: String, peerName: String): jp.co.bravino.softphone.apprtc.SipMessage.Parameter {
        return jp.co.bravino.softphone.apprtc.SipMessage.Parameter(
                ssl_ca, websocket_uri, localName, localPass, peerName, domain)
    }

    /**
     * Null bandwidth lists become empty lists, so the library never receives null for them.
     */
    fun videoMessageParameter(localName: String, localPass: String, peerName: String, roomId: String): jp.co.bravino.softphone.apprtc.VideoMessage.Parameter {
        return jp.co.bravino.softphone.apprtc.VideoMessage.Parameter(
                ssl_ca, video_domain, localName, localPass, peerName, roomId, local_bandwidth,
                remote_bandwidths ?: ArrayList<Int>(),
                remote_bandwidths_str ?: ArrayList<String>(), user_type)
    }
}
