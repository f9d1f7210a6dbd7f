/*
 * Declares the presenter interface that drives a WebRTC session through a WebRtcService. It covers
 * call accept and decline, remote media toggles and local camera and mic controls. Query methods
 * expose tracks and quality text as nullable, so callers must handle their absence.
 */
package jp.garvafen.vivommoba.contract

import jp.garvafen.vivommoba.service.WebRtcService
import org.webrtc.VideoTrack

object WebRtcContract {

    interface Navigator

    interface Presenter {
        fun start(service: WebRtcService)
        fun webRtcStart()
        /**
         * message is optional, and stopByUser tells a user-ended session apart from other stops.
         */
        fun stop(message: String?, stopByUser: Boolean)

        fun acceptCall()
        fun declineCall()

        fun setRemoteVideo(isEnabled: Boolean)
        fun setRemoteAudio(isEnabled: Boolean)

        fun switchCameraPosition()
        fun switchMic()
        fun changeRemoteVideoQuality()
        fun switchCamera()

        fun localVideoTrack(): VideoTrack?
        fun remoteVideoTrack(): VideoTrack?

        fun useBackCamera(): Boolean
        fun micIsMute(): Boolean
        fun cameraIsEnabled(): Boolean

        fun remoteVideoQualityText(): String?
    }
}
