/*
 * Declares the three-way contract for the video talk screen. The View receives display updates
 * such as elapsed time, points, button states, video tracks and fragment switches. The Presenter
 * is started with a WebRtcService, takes the user's taps, and supplies DTO snapshots whenever the
 * calling, incoming, talk or point purchase fragment starts. The Navigator covers leaving the
 * screen for the website, an app store URI or device settings.
 */
package jp.garvafen.vivommoba.contract

import jp.garvafen.vivommoba.service.WebRtcService
import jp.garvafen.vivommoba.shared.PointAddWebEvent
import org.webrtc.EglBase
import org.webrtc.VideoTrack

class VideoTalkContract {
    interface View: BaseView {

        fun onTalkStart(pointButtonEnabled: Boolean)

        /**
         * The EGL context is what WebRTC surface renderers are initialized with, and a renderer
         * must be initialized before it can draw a track passed to renderVideo.
         */
        fun initRender(eglBaseContext: EglBase.Context)

        /**
         * onMainView selects which of the two views receives the track.
         */
        fun renderVideo(videoTrack: VideoTrack, onMainView: Boolean)

        fun setElapsedSec(elapsedSec: Long)

        fun setPoint(point: Int)

        fun addCallingFragment()

        fun removeCallingFragment()

        fun showIncomingFragment()

        fun showTalkFragment()

        fun setRemoteVideoQualityText(text: String)

        fun setMicStateButton(isMute: Boolean)

        fun setCameraPositionButton(useBackCamera: Boolean)

        fun setCameraStateButton(isEnabled: Boolean)

        /**
         * Both flags are passed so the view can tell which of its two renderers currently shows
         * the local camera and whether that camera is the back one.
         */
        fun setRenderMirror(useBackCamera: Boolean, remoteVideoIsRenderedOnMainView: Boolean)

        fun showPointPurchase()

        fun closePointPurchase()

        fun showEndTalkView()

        fun showAdminCommentView(text: String, color: Int)

        fun hideAdminCommentView()
    }

    interface Presenter {

        /**
         * A snapshot of the talk screen's initial state, including mute, camera and quality text,
         * returned by onTalkFragmentStart.
         */
        data class TalkDto(
                val handleName: String,
                val point: Int,
                val pointViewIsShow: Boolean,
                val micIsMute: Boolean,
                val cameraIsEnabled: Boolean,
                val remoteVideoQualityText: String
        )

        /**
         * Profile fields arrive as display-ready strings, even age and talkCount. iconImageUrl may
         * be null, so the view must handle a missing icon.
         */
        data class IncomingDto(
                val age: String,
                val area: String,
                val memo: String,
                val talkCount: String,
                val handleName: String,
                val isFollow: Boolean,
                val iconImageUrl: String?
        )

        data class CallingDto(
                val handleName: String,
                val iconImageUrl: String?
        )

        fun start(service: WebRtcService)

        fun stop()

        fun tapMicState()

        fun tapCameraState()

        fun tapCameraPosition()

        fun tapRenderPosition()

        fun tapChangeRemoteQuality()

        fun tapAccept()

        fun tapDecline()

        fun tapTalkEnd()

        fun tapPoint()

        /**
         * Fragments pull their starting state through these methods rather than waiting for View
         * callbacks.
         */
        fun onTalkFragmentStart(): TalkDto

        fun onIncomingFragmentStart(): IncomingDto

        fun onCallingFragmentStart(): CallingDto

        fun onPointPurchaseFragmentStart(): String

        fun pointPurchaseEvent(event: PointAddWebEvent)

    }

    interface Navigator {

        fun backToTopAndShowWebSite()

        fun showAppStore(storeUri: String)

        fun showDeviceSetting()

    }
}
