/*
 * Holds the end codes a signaling result or error can carry, each with a string code: "0" for a
 * normal end, "1" to "11" for init, media or message-socket failures.
 */
package jp.co.bravino.softphone.apprtc

class Enums {
    enum class EndCode(val rawValue: String){
        // normal
        ESWebRTCEndForNormal ("0"),
        ESWebRTCInitFailure ("1"),
        MediaCreateSessionFailure ("2"),
        MediaSetSessionFailure ("3"),
        MediaConnectionFailure ("4"),
        MediaIceDisconnected ("5"),
        MediaPeerConnectionClosed ("6"),
        MessageSocketFailure ("7"),
        MessageSocketGetMethodFailure ("8"),
        MessageSocketEndForAnyReason ("9"),
        MessageSocketInvalidMethod ("10"),
        MessageSocketCLose ("11"),
    }
}
