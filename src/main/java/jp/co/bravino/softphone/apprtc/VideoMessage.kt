/*
 * Builds and parses the text messages of the video signaling protocol. Each message has a method
 * name on its first line, followed by header lines that each end in CRLF. onMessage splits an
 * incoming message at CRLF and maps its first line to a SignalingMessage.MessageType. For OPTION,
 * OFFER and ANSWER it also returns everything after the method line as the payload. The outgoing
 * builders take their header values from the Parameter held by this instance, and
 * changePeerQualityMessage wraps a JSON body in an OPTION message through optionMessage.
 */
package jp.co.bravino.softphone.apprtc

import android.os.Build
import jp.co.bravino.softphone.shared.SignalingMessageParameter
import jp.garvafen.vivommoba.shared.AppUtil
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * ビデオシグナリングレイヤのメッセージクラス
 */
class VideoMessage(val parameter: Parameter) : SignalingMessage{
    companion object {
        private const val ESWebRtcVersion = "1.0.0"
        private const val deliminater = "\r\n"
        private const val OS_NAME = "android"

        private const val change_peer_quality = "change_peer_quality"
    }

    override fun onMessage(message: String): SignalingMessage.MessageResult {

        Timber.d("onMessage=$message")

        // methodTypeの判定
        val methodType =
            (message.split(deliminater))[0] ?: return SignalingMessage.MessageResult(
                SignalingMessage.MessageType.Error,
                message,
                Enums.EndCode.MessageSocketGetMethodFailure
            )
        Timber.i("Websocket methodType is $methodType")
        // The first line must match a case exactly, including case and spacing. Any other value,
        // such as the empty string produced when a message starts with CRLF, falls into the else
        // branch.
        when (methodType) {
            "OPTION_FAILED", "OPTION_OK" -> {
                // Acknowledgements of our own OPTION messages need no handling, so they are
                // reported as Skip.
                return SignalingMessage.MessageResult(SignalingMessage.MessageType.Skip)
            }
            "OPTION" -> {
                // Skips the method name plus the two CRLF characters, so "OPTION\r\nText: x"
                // yields "Text: x" with its header prefix kept.
                val text = message.substring(methodType.length + 2)

                return SignalingMessage.MessageResult(SignalingMessage.MessageType.Option, text)
            }
            "LIVECHAT_START_OK" -> {
                return SignalingMessage.MessageResult(SignalingMessage.MessageType.Start)
            }
            "LIVECHAT_STOP_OK", "LIVECHAT_DECLINE_OK", "LIVECHAT_DECLINE_FAILED" -> {
                // Both the stop acknowledgement and either decline outcome end the session the
                // same way, as Stop.
                return SignalingMessage.MessageResult(SignalingMessage.MessageType.Stop)
            }
            "OFFER" -> {
                val text = message.substring(methodType.length + 2)

                return SignalingMessage.MessageResult(SignalingMessage.MessageType.Offer, text)
            }
            "ANSWER" -> {
                val text = message.substring(methodType.length + 2)

                return SignalingMessage.MessageResult(SignalingMessage.MessageType.Answer, text)
            }
            "ERR" -> {
                // The whole raw message is passed on, so the caller can read the server's error
                // details.
                return SignalingMessage.MessageResult(
                    SignalingMessage.MessageType.Error,
                    message,
                    Enums.EndCode.MessageSocketEndForAnyReason
                )
            }
            else -> {
                Timber.w("Websocket $methodType is not allocated!")
                return SignalingMessage.MessageResult(
                    SignalingMessage.MessageType.Error,
                    message,
                    Enums.EndCode.MessageSocketInvalidMethod
                )
            }
        }
    }

    override fun startMessage(): String {
        // 機種情報の取得
        val deviceName = AppUtil.getDeviceName() ?: ""
        // OSバージョンの取得
        val sdkVersion = Build.VERSION.SDK_INT.toString()

        // 要求メッセージの作成
        var message = ""
        // Header order is method line, then From, To, Authorization, Call-ID, Bandwidth,
        // DeviceType, OSVersion, ModuleVersion and UserType. Each line, including the last, ends
        // in CRLF.
        message += String.format("LIVECHAT_START%s", deliminater)
        message += String.format("From: %s%s", parameter.localName, deliminater)
        message += String.format("To: %s%s", parameter.peerName, deliminater)
        message += String.format(
            "Authorization: %s%s",
            parameter.authorizationCode,
            deliminater
        )
        // roomId is nullable, and String.format writes a null value as the text "null".
        message += String.format("Call-ID: %s%s", parameter.roomId, deliminater)
        message += String.format("Bandwidth: %d%s", parameter.localBandwidth, deliminater)
        message += String.format("DeviceType: %s%s", deviceName, deliminater)
        // The OS name and SDK level are joined without a separator, so SDK 33 gives "OSVersion:
        // android33".
        message += String.format("OSVersion: %s%s", OS_NAME + sdkVersion, deliminater)
        message += String.format("ModuleVersion: %s%s", ESWebRtcVersion, deliminater)
        message += String.format("UserType: %s%s", parameter.userType, deliminater)

        return message
    }

    override fun stopMessage(): String {
        // 要求メッセージの作成
        var message = ""
        // The stop request carries only the method line, with no identifying headers.
        message += String.format("LIVECHAT_STOP%s", deliminater)

        return message
    }

    override fun offerMessage(sdp: String): String {
        var message = ""
        message += String.format("OFFER%s", deliminater)
        // The SDP is inserted verbatim after "SDP: ", so any line breaks inside it stay in the
        // message.
        message += String.format("SDP: %s%s", sdp, deliminater)

        return message
    }

    override fun answerMessage(sdp: String): String {
        var message = ""
        message += String.format("ANSWER%s", deliminater)
        message += String.format("SDP: %s%s", sdp, deliminater)

        return message
    }

    override fun ackMessage(): String? {
        Timber.w("not implemented")
        // Callers must handle a null result, because this protocol has no ack message.
        return null
    }

    override fun declineMessage(): String {
        // 要求メッセージの作成
        var message = ""
        // The decline carries the same identity headers as the start request but no bandwidth or
        // device headers.
        message += String.format("LIVECHAT_DECLINE%s", deliminater)
        message += String.format("From: %s%s", parameter.localName, deliminater)
        message += String.format("To: %s%s", parameter.peerName, deliminater)
        message += String.format(
            "Authorization: %s%s",
            parameter.authorizationCode,
            deliminater
        )
        message += String.format("Call-ID: %s%s", parameter.roomId, deliminater)

        return message
    }


    override fun changePeerQualityMessage(bandwidth: Int): String? {
        return try {
            val json = JSONObject()
            // For example, a bandwidth of 500 gives {"change_peer_quality":500} as the Text header
            // of an OPTION message. If JSON building fails, null is returned instead.
            json.put(change_peer_quality, bandwidth)
            optionMessage(json.toString())
        } catch (e: JSONException) {
            Timber.w(e, "setRemoteVideoQuality on error $e")
            null
        }
    }

    /**
     * Used only by changePeerQualityMessage here. The text is addressed to the peer through the To
     * header.
     */
    private fun optionMessage(text: String): String {
        var message = ""
        message += String.format("OPTION%s", deliminater)
        message += String.format("To: %s%s", parameter.peerName, deliminater)
        message += String.format("Text: %s%s", text, deliminater)

        return message
    }

    data class Parameter(
        val sslCa: String,
        val url: String,
        val localName: String,
        val authorizationCode: String,
        val peerName: String,
        val roomId: String?,
        val localBandwidth: Int,
        val remoteBandwidths: List<Int>,
        val remoteBandwidthsString: List<String>,
        val userType: String
    ) : SignalingMessageParameter
}
