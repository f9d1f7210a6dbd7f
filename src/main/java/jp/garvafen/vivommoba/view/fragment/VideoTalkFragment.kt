/*
 * Shows a two-party video call screen with two WebRTC renderers (a main view and a smaller sub
 * view), a header with points and a timer, a footer of call buttons and an admin comment banner.
 * Button taps are not handled here; they are passed through Event to the hosting activity. The
 * activity is picked up in onViewCreated and told by onInitView that the views exist, and it then
 * drives the screen through the public setters. Touch gestures on the videos either toggle the
 * header and footer or switch between two layouts. In the default layout the sub view floats over
 * the main view and can be dragged; in the separate layout the screen is split between them.
 * isSeparateLayout is the state that layout switching, touch-listener choice and configuration
 * changes all read.
 */
package jp.garvafen.vivommoba.view.fragment

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import jp.co.bravino.softphone.shared.VideoDragListener
import jp.co.bravino.softphone.shared.VideoFlickTouchListener
import jp.garvafen.vivommoba.R
import jp.garvafen.vivommoba.databinding.FragmentVideoTalkBinding
import jp.garvafen.vivommoba.extension.secToHms

import org.webrtc.EglBase
import org.webrtc.RendererCommon
import org.webrtc.VideoTrack

import timber.log.Timber

class VideoTalkFragment : Fragment() {

    /**
     * Callbacks to the host, one per control plus onInitView; each passes this fragment so the
     * host can call straight back into it.
     */
    interface Event {
        fun onInitView(sender: VideoTalkFragment)
        fun onTapEndCall(sender: VideoTalkFragment)
        fun onTapPointButton(sender: VideoTalkFragment)
        fun onTapCameraState(sender: VideoTalkFragment)
        fun onTapCameraPosition(sender: VideoTalkFragment)
        fun onTapRenderPosition(sender: VideoTalkFragment)
        fun onTapMicStateButton(sender: VideoTalkFragment)
        fun onTapChangeRemoteQuality(sender: VideoTalkFragment)
    }

    /**
     * Set from the activity in onViewCreated; it stays null if the activity does not implement
     * Event, and then every tap is dropped without effect.
     */
    private var event: Event? = null

    private var _binding: FragmentVideoTalkBinding? = null
    /**
     * Throws while _binding is null, that is before onCreateView or after onDestroyView, so host
     * calls to the public setters must fall inside that window.
     */
    private val binding get() = _binding!!

    // 通話中の映像表示
    private var isSeparateLayout = false

    private var flickTouchListener: VideoFlickTouchListener? = null
    private var dragListener: VideoDragListener? = null
    /**
     * Acts only in the default layout: each time the main container lays out again,
     * dragListener.moveInDraggableBound() runs. In the separate layout the sub view has no drag
     * listener, so the call is skipped.
     */
    private val mainViewLayoutChangeListener =
        View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (!isSeparateLayout) {
                dragListener?.moveInDraggableBound()
            }
        }

    companion object {
        val TAG: String = this@Companion.javaClass.name

        // デフォルトレイアウトでのサブ映像表示サイズ
        private const val SUB_WIDTH_CONNECTED = 25
        /**
         * Used with SUB_WIDTH_CONNECTED as the size arguments of subVideoLayout.setPosition in
         * defaultLayout, where the main view gets 100 and 100.
         */
        private const val SUB_HEIGHT_CONNECTED = 25

        fun newInstance(): VideoTalkFragment {
            return VideoTalkFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Timber.i(".")

        // attachToParent is false because the fragment manager adds the returned root itself.
        _binding = FragmentVideoTalkBinding.inflate(inflater, container, false)

        // ヘッダ１を一旦隠す
        binding.layoutHeader1.visibility = View.GONE
        // フッタを一旦隠す
        binding.linearlayoutFooter.visibility = View.GONE

        // touch action
        binding.buttonCallEnd.setOnClickListener {
            Timber.d(".")
            event?.onTapEndCall(this@VideoTalkFragment)
        }
        binding.layoutHeader1Point.setOnClickListener {
            event?.onTapPointButton(this@VideoTalkFragment)
        }
        binding.buttonChangeView.setOnClickListener {
            event?.onTapRenderPosition(this@VideoTalkFragment)
        }
        binding.buttonReverse.setOnClickListener {
            event?.onTapCameraPosition(this@VideoTalkFragment)
        }
        binding.buttonVideo.setOnClickListener {
            event?.onTapCameraState(this@VideoTalkFragment)
        }
        binding.buttonMicrophone.setOnClickListener {
            event?.onTapMicStateButton(this@VideoTalkFragment)
        }
        binding.buttonChangeQuality.setOnClickListener {
            event?.onTapChangeRemoteQuality(this@VideoTalkFragment)
        }

        // 接続前は操作不可
        setButtonEnabled(binding.buttonChangeView, false)
        setButtonEnabled(binding.buttonReverse, false)
        setButtonEnabled(binding.buttonVideo, false)
        setButtonEnabled(binding.buttonMicrophone, false)
        setButtonEnabled(binding.buttonChangeQuality, false)

        // ビデオビュー表示変更用タッチリスナー
        flickTouchListener = object : VideoFlickTouchListener() {
            override fun onTouch() {
                Timber.d(".")
                switchMenuVisibility()
            }

            override fun onFlickUp() {
                Timber.d(".")
                switchLayout()
            }

            override fun onFlickDown() {
                Timber.d(".")
                switchLayout()
            }

            override fun onFlickLeft() {
                Timber.d(".")
                switchMenuVisibility()
            }

            override fun onFlickRight() {
                Timber.d(".")
                switchMenuVisibility()
            }
        }
        // Built with the main container and the sub view; it is attached as a touch listener only
        // in the default layout.
        dragListener = VideoDragListener(binding.linearlayoutMainPortrait, binding.subVideoView)
        isSeparateLayout = false
        // The starting setup must match isSeparateLayout = false: drag on the sub view, flicks on
        // the main view and the default positions.
        setTouchListenerOnDefaultLayout()
        defaultLayout()
        binding.linearlayoutMainPortrait.addOnLayoutChangeListener(mainViewLayoutChangeListener)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Timber.i(".")
        super.onViewCreated(view, savedInstanceState)

        // サブ映像を前面にする設定
        binding.mainVideoView.setZOrderOnTop(false)
        // Both renderers draw on their own surfaces; these settings put the sub view's surface
        // above the main one, so the small window stays visible where the two overlap.
        binding.subVideoView.setZOrderOnTop(true)
        binding.subVideoView.setZOrderMediaOverlay(true)

        // The safe cast leaves event null for an activity that is not an Event. onInitView is sent
        // only after binding and the z-order are set, so the host can already call initRenderers
        // and the setters.
        event = activity as? Event
        event?.onInitView(this)
    }

    override fun onDestroyView() {
        Timber.i(".")
        super.onDestroyView()

        // binding is still needed to remove the listener and release the renderers, so _binding is
        // cleared last; release() frees each renderer's EGL resources.
        binding.linearlayoutMainPortrait.removeOnLayoutChangeListener(mainViewLayoutChangeListener)
        binding.mainVideoView.release()
        binding.subVideoView.release()
        _binding = null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        Timber.i(".")
        super.onConfigurationChanged(newConfig)

        // Re-applies the current mode for the new orientation, read from resources.configuration.
        // In the default mode the drag position is also reset.
        if (isSeparateLayout) {
            separateLayout(resources.configuration.orientation)
        } else {
            defaultLayout()
            dragListener?.resetPosition()
        }
    }

    /**
     * Both renderers share the given EGL context, and null selects the default config attributes.
     * This must run before renderVideo attaches a track to either view.
     */
    fun initRenderers(eglBaseContext: EglBase.Context) {
        Timber.i(".")
        binding.mainVideoView.init(eglBaseContext, null)
        binding.subVideoView.init(eglBaseContext, null)
    }

    fun setUserProfile(context: Context, handleName: String) {
        binding.textviewHandlename.text = handleName
    }

    /**
     * Runs when the call connects. The five call buttons become enabled at full alpha, while the
     * point header only has isEnabled set from pointButtonEnabled, with no change to its alpha.
     */
    fun onTalkStart(pointButtonEnabled: Boolean) {
        Timber.d(".")
        // 通話中UIオプションを表示
        binding.layoutHeader1Point.isEnabled = pointButtonEnabled
        setButtonEnabled(binding.buttonChangeView, true)
        setButtonEnabled(binding.buttonReverse, true)
        setButtonEnabled(binding.buttonVideo, true)
        setButtonEnabled(binding.buttonMicrophone, true)
        setButtonEnabled(binding.buttonChangeQuality, true)
    }

    fun setPointViewVisibility(isShow: Boolean) {
        // Hidden point views keep their space, so the header layout does not shift.
        val visibility = if (isShow) View.VISIBLE else View.INVISIBLE
        binding.layoutHeader1Point.visibility = visibility
        binding.buttonPoint1.visibility = visibility
        binding.textviewPoint1.visibility = visibility
    }

    fun setPoint(point: Int) {
        // The grouping separator follows the default locale; 12345 becomes "12,345pt" in an
        // English locale.
        val text = String.format("%,dpt", point)
        binding.textviewPoint1.text = text
    }

    fun setElapsedTime(elapsedSec: Long) {
        binding.textviewTimer1.text =
            elapsedSec.secToHms(getString(R.string.talk_time_format))
    }

    fun setRemoteVideoQuality(text: String) {
        Timber.d(".")
        binding.buttonChangeQuality.text = text
    }

    fun setRenderMirror(useBackCamera: Boolean, remoteVideoIsRenderedOnMainView: Boolean) {
        Timber.d(".")
        // Example: with the remote video on the main view and the front camera, the main view is
        // not mirrored and the sub view is. With the back camera, neither view is mirrored.
        val selfVideoRenderer =
            if (remoteVideoIsRenderedOnMainView) binding.subVideoView else binding.mainVideoView
        val remoteVideoRenderer =
            if (remoteVideoIsRenderedOnMainView) binding.mainVideoView else binding.subVideoView
        // 相手映像はミラーリングしない
        remoteVideoRenderer.setMirror(false)
        // ローカル映像のミラー状態を設定
        // 背面カメラ時はミラーリングを外す
        selfVideoRenderer.setMirror(!useBackCamera)
    }

    fun setMicStateButton(isMute: Boolean) {
        Timber.d(".")
        // Only swaps the icon: true shows the mic-off image and false shows the mic-on image.
        if (isMute) {
            binding.buttonMicrophone.setImageResource(R.drawable.button_mike_off)
        } else {
            binding.buttonMicrophone.setImageResource(R.drawable.button_mike_on)
        }
    }

    fun setCameraStateButton(isEnabled: Boolean) {
        Timber.d(".")
        if (isEnabled) {
            binding.buttonVideo.setImageResource(R.drawable.button_video_on)
        } else {
            binding.buttonVideo.setImageResource(R.drawable.button_video_off)
        }
    }

    fun setCameraPositionButton(useBackCamera: Boolean) {
        Timber.d(".")
    }

    fun setTalkEndViewVisibility(isShow: Boolean) {
        // Unlike the point views, the call-end image takes no space while hidden.
        binding.imageviewCallEnd.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun renderVideo(videoTrack: VideoTrack, onMainView: Boolean) {
        // Detaching the track from both views first means that, after the call, it feeds exactly
        // one view, even if it was attached to the other one before.
        videoTrack.removeSink(binding.subVideoView)
        videoTrack.removeSink(binding.mainVideoView)
        if (onMainView) {
            videoTrack.addSink(binding.mainVideoView)
        } else {
            videoTrack.addSink(binding.subVideoView)
        }
    }

    fun showAdminCommentView(text: String, color: Int) {
        // bringToFront lifts the banner above its siblings, including the video views.
        // hideAdminCommentView uses INVISIBLE, so the banner keeps its space.
        binding.textviewComment.visibility = View.VISIBLE
        binding.textviewComment.bringToFront()
        binding.textviewComment.text = text
        binding.textviewComment.setTextColor(color)
    }

    fun hideAdminCommentView() {
        binding.textviewComment.visibility = View.INVISIBLE
    }

    private fun setButtonEnabled(view: View, isEnabled: Boolean) {
        // Disabled controls ignore taps and are also drawn at half opacity.
        view.isEnabled = isEnabled
        view.alpha = if (isEnabled) 1f else 0.5f
    }

    // タイトルバー、フッタ―の表示切替
    private fun switchMenuVisibility() {
        // Only the footer's visibility is read, and the header is set to match it. Both start
        // GONE, so the first tap or sideways flick shows both and the next one hides both.
        val isVisible = binding.linearlayoutFooter.visibility == View.VISIBLE
        binding.layoutHeader1.visibility = if (isVisible) View.GONE else View.VISIBLE
        binding.linearlayoutFooter.visibility = if (isVisible) View.GONE else View.VISIBLE
    }


    // ******************************
    // 映像表示変更用処理
    // ******************************
    private fun switchLayout() {
        // 表示変更
        isSeparateLayout = !isSeparateLayout

        // isSeparateLayout is flipped before the branch, so each call alternates between the
        // modes. Going back to the default mode also resets the drag position.
        if (isSeparateLayout) {
            // 現在の画面向きに合わせて分割表示する
            val currentOrientation = resources.configuration.orientation
            setTouchListenerOnSeparateLayout()
            separateLayout(currentOrientation)
        } else {
            setTouchListenerOnDefaultLayout()
            defaultLayout()
            dragListener?.resetPosition()
        }
    }

    private fun setTouchListenerOnDefaultLayout() {
        // 小窓をタッチしたときは、移動可能にする
        binding.mainVideoView.setOnTouchListener(flickTouchListener)
        // In the default mode the sub view only drags, so touches that land on it never toggle the
        // menus or the layout.
        binding.subVideoView.setOnTouchListener(dragListener)
    }

    private fun setTouchListenerOnSeparateLayout() {
        // 分割表示時はどちらもvideoViewタッチできるように
        binding.mainVideoView.setOnTouchListener(flickTouchListener)
        binding.subVideoView.setOnTouchListener(flickTouchListener)
    }

    private fun defaultLayout() {
        // The main view gets (0,0,100,100) and the sub view (0,0,25,25), so the sub window lies
        // inside the main area. The main view crops to fill its area, while the sub view shows the
        // whole frame. requestLayout makes the new positions take effect.
        binding.mainVideoLayout.setPosition(0, 0, 100, 100)
        binding.mainVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
        binding.subVideoLayout.setPosition(0, 0, SUB_WIDTH_CONNECTED, SUB_HEIGHT_CONNECTED)
        binding.subVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
        binding.mainVideoView.requestLayout()
        binding.subVideoView.requestLayout()
    }

    private fun separateLayout(currentOrientation: Int) {
        // Portrait gives main (0,0,100,50) and sub (0,50,100,50); landscape gives main
        // (0,0,50,100) and sub (50,0,50,100). The translations are zeroed so that an offset left
        // over from dragging in the default mode does not shift the sub view out of its region.
        val mainWidth = if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) 100 else 50
        val mainHeight = if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) 50 else 100
        binding.mainVideoLayout.setPosition(0, 0, mainWidth, mainHeight)
        binding.mainVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
        binding.subVideoView.translationX = 0f
        binding.subVideoView.translationY = 0f
        val subX = if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) 0 else 50
        val subY = if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) 50 else 0
        binding.subVideoLayout.setPosition(subX, subY, mainWidth, mainHeight)
        binding.subVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
        binding.mainVideoView.requestLayout()
        binding.subVideoView.requestLayout()
    }

}
