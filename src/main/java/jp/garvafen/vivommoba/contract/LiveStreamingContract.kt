/*
 * Contracts for the live streaming screen, split into a view, a presenter and a navigator. The
 * presenter is started with a WebRtcService and stopped with stop(). When each fragment starts, it
 * asks the presenter for a DTO snapshot of the state it needs. Later changes reach the view
 * through the setter and show methods, and user taps go back through the presenter's tap methods.
 * The navigator covers the ways out of the screen: device settings, the app store and the website.
 */
package jp.garvafen.vivommoba.contract

import jp.garvafen.vivommoba.domain.entity.ChatCommentEntity
import jp.garvafen.vivommoba.domain.valueObject.LiveViewer
import jp.garvafen.vivommoba.service.WebRtcService
import org.webrtc.EglBase
import org.webrtc.VideoTrack

class LiveStreamingContract {

    /**
     * [LiveFragment]、[ChatFragment]、[ViewerListTableFragment]共通のビュー
     */
    interface View: BaseView {

        /**
         * ライブ配信開始時に呼び出す
         */
        fun onLiveStart()

        /**
         * Receives the EGL context used for rendering, separate from renderVideo, which supplies
         * the VideoTrack to draw.
         */
        fun initRender(eglContext: EglBase.Context)

        /**
         * The back camera flag controls mirroring of the render, the same flag that
         * setCameraPositionButton receives.
         */
        fun setRenderMirror(useBackCamera: Boolean)

        fun renderVideo(videoTrack: VideoTrack)

        fun setCameraPositionButton(useBackCamera: Boolean)

        fun setCommentCount(commentCount: Int)

        fun setElapsedSec(elapsedSec: Long)

        fun setPoint(point: Int)

        fun setAppealComment(comment: String)

        fun setCameraStateButton(isEnable: Boolean)

        fun setMicStateButton(isMute: Boolean)

        /**
         * Takes two separate flags, so the view can be told whether talk end is allowed
         * independently of whether it is on air.
         */
        fun setIsOnAir(canTalkEnd: Boolean,  isOnAir: Boolean)

        fun setViewingList(viewingList: List<LiveViewer>)

        fun showAdminCommentView(comment: String, color: Int)

        fun hideAdminCommentView()

        //視聴履歴
        fun setViewerHistoryList(viewerHistoryList: List<LiveViewer>)

        /**
         * Only shows or hides the refresh indicator; the history list itself arrives through
         * setViewerHistoryList.
         */
        fun setViewerHistoryRefreshingIndicator(isVisible: Boolean)

        fun temporarilyDeleteViewerCell(deleteUser: LiveViewer)

        /**
         * The stamp size is passed as a ratio of device width rather than in pixels, and the
         * display time is a Double, so it can be fractional seconds.
         */
        fun showStamp(imageUrl: String, pixelWidthRatioForDeviceWidth: Double, shownSec: Double)

        fun addComment(comment: ChatCommentEntity)

        fun showLiveFragment()

        fun showChatFragment()

        fun showViewerListTableFragment()
    }

    interface Presenter {

        /**
         * The presenter gets the WebRtcService only here, so start must come before any tap or
         * fragment start call.
         */
        fun start(webRtcService: WebRtcService)

        fun stop()

        //カメラボタン
        fun tapCameraPosition()

        //チャットボタン
        fun tapSendComment(message: String)

        //アピールコメント送信
        fun tapAppealCommentSend(message: String)

        //カメラOn/Offボタン
        fun tapCameraState()

        //送話ON/OFFボタン
        fun tapMicState()

        //On-Airボタン
        fun tapOnAirButton()

        //配信停止ボタン
        fun tapTalkEnd()

        //LiveFragment開始時
        fun onLiveFragmentStart(): LiveDto

        //ChatFragment開始時
        fun onChatFragmentStart(): ChatDto

        //ViewerListTableFragment開始時
        fun onViewerListTableViewStart(): ViewerListDto

        /**
         * isHistory tells the presenter which list the viewer was picked from, since ViewerListDto
         * carries both the viewing list and the history list.
         */
        fun tapKickButton(viewer: LiveViewer, isHistory: Boolean)

        fun refreshViewerHistory(): Boolean



        /**
         * Snapshot of everything the live fragment shows, so it can fill its whole UI at start
         * instead of waiting for each setter call.
         */
        data class LiveDto(
            val totalPoint: Int,
            val viewingList: List<LiveViewer>,
            val micIsMute: Boolean,
            val cameraIsEnabled: Boolean,
            val elapsedSec: Long,
            val canOnAir: Boolean,
            val isOnAir: Boolean,
            val appealComment: String
        )

        data class ChatDto(
            val commentList: List<ChatCommentEntity>
        )

        /**
         * Returns both lists together, so the viewer list table can fill current viewers and
         * history in one step.
         */
        data class ViewerListDto(
            val viewingList: List<LiveViewer>,
            val viewerHistoryList: List<LiveViewer>
        )
    }

    interface Navigator {

        //設定アプリの表示
        fun showDeviceSetting()

        //アプリストアの表示
        fun showAppStore(storeUri: String)

        //WEBサイトへ遷移
        fun backToTopAndShowWebSite()
    }
}
