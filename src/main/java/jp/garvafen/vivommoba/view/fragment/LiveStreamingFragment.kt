/*
 * The host's live-streaming screen: a WebRTC video surface, a viewer count and horizontal viewer
 * list, points, elapsed time, an on-air toggle and an editable appeal comment. Button taps and
 * gestures go to the hosting activity through the Event interface, which is picked up in
 * onViewCreated only if the activity implements it. The activity drives the display back through
 * the public setters. Every setter reads the binding, so it may only be called between
 * onCreateView and onDestroyView, and initRenderers must run before renderVideo. The last
 * committed appeal comment is kept in a field and copied back into both comment views whenever
 * editing ends.
 */
package jp.garvafen.vivommoba.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import jp.co.bravino.softphone.shared.VideoFlickTouchListener
import jp.garvafen.vivommoba.R
import jp.garvafen.vivommoba.databinding.FragmentLiveStreamingBinding
import jp.garvafen.vivommoba.domain.valueObject.LiveViewer
import jp.garvafen.vivommoba.extension.secToHms
import jp.garvafen.vivommoba.view.adapter.LiveViewerCollectionViewAdapter
import org.webrtc.EglBase
import org.webrtc.VideoTrack
import timber.log.Timber

class LiveStreamingFragment : Fragment() {
    companion object {
        val TAG = javaClass.name
        fun newInstance() = LiveStreamingFragment()
    }

    /**
     * Callbacks implemented by the hosting activity; each one passes this fragment as the sender.
     */
    interface Event {
        fun onInitView(sender: LiveStreamingFragment)
        fun onTapEndCall(sender: LiveStreamingFragment)
        fun onTapBackground(sender: LiveStreamingFragment)
        fun onTapViewerListButton(sender: LiveStreamingFragment)
        fun onTapChatButton(sender: LiveStreamingFragment)
        fun onTapCameraPosition(sender: LiveStreamingFragment)
        fun onTapCameraState(sender: LiveStreamingFragment)
        fun onTapMicStateButton(sender: LiveStreamingFragment)
        fun onTapViewerCountButton(sender: LiveStreamingFragment)
        fun onTapOnAirButton(sender: LiveStreamingFragment)
        fun onTapAppealCommentEditStart(sender: LiveStreamingFragment)
        fun onTapAppealCommentSend(sender: LiveStreamingFragment, message: String)
        fun onFocusEditText(sender: LiveStreamingFragment, hasFocus: Boolean)
    }

    private var _binding: FragmentLiveStreamingBinding? = null
    /**
     * Non-null view of the binding; it throws NullPointerException before onCreateView or after
     * onDestroyView has cleared the field.
     */
    private val binding: FragmentLiveStreamingBinding get() = _binding!!

    // イベント
    private var event: Event? = null

    /** 視聴者一覧のアダプタ */
    private var viewerListCollectionViewAdapter: LiveViewerCollectionViewAdapter? = null

    /** アピールコメント */
    private var appealComment: String? = null
    // 動画コントロールのFlick処理
    private var flickTouchListener: VideoFlickTouchListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Timber.i(".")

        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentLiveStreamingBinding.inflate(inflater, container, false)

        binding.endCallButton.setOnClickListener {
            Timber.d(".")
            event?.onTapEndCall(this)
        }
        binding.viewerListButton.setOnClickListener {
            event?.onTapViewerListButton(this)
        }
        binding.chatButton.setOnClickListener {
            event?.onTapChatButton(this)
        }
        binding.cameraPositionButton.setOnClickListener {
            event?.onTapCameraPosition(this)
        }
        binding.videoButton.setOnClickListener {
            event?.onTapCameraState(this)
        }
        binding.microphoneButton.setOnClickListener {
            event?.onTapMicStateButton(this)
        }
        binding.viewerCountWrappedView.setOnClickListener {
            event?.onTapViewerCountButton(this)
        }
        // Editing starts from the last committed comment, not from leftover text. This listener
        // does not enter edit mode itself; showInput does that.
        binding.appealCommentEditStartButton.setOnClickListener {
            binding.appealCommentEditText.setText(appealComment)
            binding.appealCommentInputTextView.text = appealComment
            event?.onTapAppealCommentEditStart(this)
        }
        binding.appealCommentSendButton.setOnClickListener {
            tapAppealCommentSend()
        }
        // Cancelling throws away the typed text by restoring both views from appealComment.
        binding.appealCommentCancelButton.setOnClickListener {
            binding.appealCommentEditText.setText(appealComment)
            binding.appealCommentInputTextView.text = appealComment
            changeAppealCommentMode(false)
        }
        binding.liveOnAirWrappedView.setOnClickListener {
            event?.onTapOnAirButton(this)
        }

        // ライブ開始まで、ボタンは操作できない
        setButtonEnabled(binding.chatButton, false)
        setButtonEnabled(binding.cameraPositionButton, false)
        setButtonEnabled(binding.videoButton, false)
        setButtonEnabled(binding.microphoneButton, false)
        // A plain touch and left or right flicks are all reported as a background tap, while up
        // and down flicks only log.
        flickTouchListener = object : VideoFlickTouchListener() {
            override fun onTouch() {
                Timber.d(".")
                event?.onTapBackground(this@LiveStreamingFragment)
            }

            override fun onFlickUp() {
                Timber.d(".")
            }

            override fun onFlickDown() {
                Timber.d(".")
            }

            override fun onFlickLeft() {
                Timber.d(".")
                event?.onTapBackground(this@LiveStreamingFragment)
            }

            override fun onFlickRight() {
                Timber.d(".")
                event?.onTapBackground(this@LiveStreamingFragment)
            }
        }
        // Attached to the video surface, so gestures anywhere over the video background reach the
        // listener.
        binding.mainVideoView.setOnTouchListener(flickTouchListener)
        binding.appealCommentEditText.setOnFocusChangeListener { _, hasFocus ->
            event?.onFocusEditText(this, hasFocus)
        }
        // Returning true consumes the action and keeps the keyboard open. For example, SEND with
        // an empty field makes tapAppealCommentSend return false, so the action is consumed. A
        // successful send, or any other action, reports focus loss and returns false so the system
        // handles its default.
        binding.appealCommentEditText.setOnEditorActionListener { _, actionId, _ ->
            // 送信できなかった場合は入力を継続する
            if ((actionId == EditorInfo.IME_ACTION_SEND) && !tapAppealCommentSend()) {
                true
            } else {
                event?.onFocusEditText(this, false)
                false
            }
        }

        // 初期値を設定しておく
        appealComment = null
        // A null comment clears both views, and the screen starts in display mode rather than edit
        // mode.
        binding.appealCommentEditText.setText(appealComment)
        binding.appealCommentInputTextView.text = appealComment
        changeAppealCommentMode(false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Timber.i(".")
        super.onViewCreated(view, savedInstanceState)

        // Android applies a surface view's z-order only if it is set before the view is attached
        // to the window, so this runs here.
        binding.mainVideoView.setZOrderOnTop(true)
        binding.mainVideoView.setZOrderMediaOverlay(true)

        // If the activity does not implement Event, this is null and every callback becomes a
        // silent no-op.
        this.event = activity as? Event
        // The adapter is created before onInitView, so the activity can push a viewer list from
        // inside that callback.
        setupViewerListCollectionRecyclerView(context)
        event?.onInitView(this)
    }

    override fun onDestroyView() {
        Timber.i(".")
        super.onDestroyView()
        // Releases the renderer's EGL resources while the binding is still available, before the
        // reference is dropped.
        binding.mainVideoView.release()
        _binding = null
    }

    /**
     * Must run before renderVideo. Null means no renderer event listener is registered.
     */
    fun initRenderers(eglBaseContext: EglBase.Context) {
        binding.mainVideoView.init(eglBaseContext, null)
    }

    /**
     * Re-enables the four buttons disabled in onCreateView and shows the header and footer menu.
     */
    fun onLiveStart() {
        Timber.d(".")
        // ライブ開始後、ボタンは操作できる
        setButtonEnabled(binding.chatButton, true)
        setButtonEnabled(binding.cameraPositionButton, true)
        setButtonEnabled(binding.videoButton, true)
        setButtonEnabled(binding.microphoneButton, true)
        binding.headerLayout.visibility = View.VISIBLE
        binding.menuLayout.visibility = View.VISIBLE
    }

    /**
     * The card turns red when there is at least one viewer and black for none. The count string is
     * formatted with the list size, e.g. 3 for three viewers. If the adapter was never created,
     * only the count and colour change.
     */
    fun setViewerList(context: Context, value: List<LiveViewer>) {
        binding.viewerCountWrappedView.setCardBackgroundColor(
            context.getColor(
                if (value.isNotEmpty())
                    R.color.live_red_semitransparent
                else
                    R.color.live_black_semitransparent
            )
        )
        binding.viewerCountTextView.text = String.format(
            getString(R.string.chat_viewer_count),
            value.size
        )
        viewerListCollectionViewAdapter?.setList(value)
    }

    /**
     * Removes one entry from the list only; the count text is not recomputed here.
     */
    fun deleteViewerListCollectionViewItem(item: LiveViewer) {
        viewerListCollectionViewAdapter?.delete(item)
    }

    fun setPoint(point: Int) {
        binding.pointTextView.text = String.format(
            getString(R.string.chat_total_point),
            point
        )
    }

    fun setElapsedTime(elapsedSec: Long) {
        // The seconds are formatted by the secToHms extension using the talk_time_format pattern.
        binding.elapsedSecTextView.text = elapsedSec.secToHms(getString(R.string.talk_time_format))
    }

    /**
     * isEnabled chooses between the please-wait layout and the toggle, and isOn sets the colours
     * and labels. For example, isEnabled=true, isOn=true gives a red status icon and a white
     * toggle with black text showing the "will off" title. With isEnabled=false the status icon is
     * gray whatever isOn is. The toggle label names the action a tap would take.
     */
    fun setIsOnAir(context: Context, isEnabled: Boolean, isOn: Boolean) {
        binding.liveStateIconImageView.setImageResource(
            if (isEnabled && isOn)
                R.drawable.icon_live_red
            else
                R.drawable.icon_live_gray
        )
        binding.livePleaseWaitLayout.visibility = if (isEnabled) View.GONE else View.VISIBLE
        binding.liveOnAirWrappedView.visibility = if (isEnabled) View.VISIBLE else View.GONE
        binding.liveOnAirWrappedView.setCardBackgroundColor(
            if (isOn)
                context.getColor(R.color.white)
            else
                context.getColor(R.color.live_red_color)
        )
        binding.liveOnAireIconImageView.setImageResource(
            if (isOn)
                R.drawable.icon_rest_black
            else
                R.drawable.icon_live_white
        )
        binding.liveOnAirTextView.setTextColor(
            context.getColor(
                if (isOn)
                    R.color.black
                else
                    R.color.white
            )
        )
        binding.liveOnAirTextView.text = getString(
            if (isOn)
                R.string.on_air_button_title_will_off
            else
                R.string.on_air_button_title_will_on
        )
        binding.liveStateTextView.text = getString(
            if (isOn)
                R.string.live_status_on_air
            else
                R.string.live_status_not_on_air
        )
    }

    /**
     * The stored comment always updates, but the views refresh only when the edit field is
     * disabled, i.e. not in edit mode. This keeps an outside update from overwriting text being
     * typed.
     */
    fun setAppealComment(text: String) {
        appealComment = text
        if (!binding.appealCommentEditText.isEnabled) {
            binding.appealCommentEditText.setText(appealComment)
            binding.appealCommentInputTextView.text = appealComment
        }
    }

    fun setRenderMirror(useBackCamera: Boolean) {
        Timber.d(".")
        // Only the front-camera preview is mirrored: useBackCamera=true gives no mirroring.
        binding.mainVideoView.setMirror(!useBackCamera)
    }

    fun setMicStateButton(isMute: Boolean) {
        Timber.d(".")
        if (isMute) {
            binding.microphoneButton.setImageResource(R.drawable.icon_mic_off_white)
        } else {
            binding.microphoneButton.setImageResource(R.drawable.icon_mic_on_white)
        }
    }

    fun setCameraStateButton(isEnabled: Boolean) {
        Timber.d(".")
        if (isEnabled) {
            binding.videoButton.setImageResource(R.drawable.icon_video_on_white)
        } else {
            binding.videoButton.setImageResource(R.drawable.icon_video_off_white)
        }
    }

    fun setCameraPositionButton(useBackCamera: Boolean) {
        Timber.d(".")
    }

    fun renderVideo(videoTrack: VideoTrack) {
        Timber.d(".")
        // Removing first means repeated calls with the same track leave the renderer attached as a
        // sink only once.
        videoTrack.removeSink(binding.mainVideoView)
        videoTrack.addSink(binding.mainVideoView)
    }

    // 運営からのお知らせメッセージ表示
    fun showAdminCommentView(text: String, color: Int) {
        binding.adminCommentTextview.visibility = View.VISIBLE
        binding.adminCommentTextview.text = text
        binding.adminCommentTextview.setTextColor(color)
        // The message is brought forward first and the menu after it, so the menu stays above the
        // message.
        binding.adminCommentTextview.bringToFront()
        binding.menuLayout.bringToFront()
    }

    // 運営からのお知らせメッセージ非表示
    fun hideAdminCommentView() {
        // INVISIBLE rather than GONE, so the message area keeps its layout space.
        binding.adminCommentTextview.visibility = View.INVISIBLE
    }

    fun isShownMenu(): Boolean {
        // Header visibility stands in for the whole menu state, because switchMenuVisibility and
        // onLiveStart both set the header.
        return binding.headerLayout.visibility == View.VISIBLE
    }

    fun switchMenuVisibility(isShow: Boolean) {
        // Toggles six groups together, more than onLiveStart shows, which reveals only the header
        // and footer menu.
        binding.headerLayout.visibility = if (isShow) View.VISIBLE else View.GONE
        binding.viewerCountLayout.visibility = if (isShow) View.VISIBLE else View.GONE
        binding.viewerListCollectionRecyclerView.visibility = if (isShow) View.VISIBLE else View.GONE
        binding.menuLayout.visibility = if (isShow) View.VISIBLE else View.GONE
        binding.appealCommentLayout.visibility = if (isShow) View.VISIBLE else View.GONE
        binding.onAirSwitchLayout.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun hideFooterMenu() {
        binding.menuLayout.visibility = View.GONE
    }

    /**
     * Reports the edit field's focus, not whether an input method window is actually visible.
     */
    fun isShownKeyboard(): Boolean = binding.appealCommentEditText.isFocused

    fun showInput() {
        Timber.d(".")
        changeAppealCommentMode(true)
    }

    fun closeInput() {
        Timber.d(".")
        binding.appealCommentEditText.setText(appealComment)
        binding.appealCommentInputTextView.text = appealComment
        changeAppealCommentMode(false)
    }

    /**
     * キーボードを表示する
     *
     * @param inputText テキスト入力欄
     */
    private fun showKeyboard(inputText: View?) {
        // The input method manager shows the keyboard for the focused view, so focus is requested
        // first.
        inputText?.requestFocus()
        val manager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        manager?.showSoftInput(inputText, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * キーボードを隠す
     *
     * @param inputText テキスト入力欄
     */
    private fun hideKeyboard(inputText: View) {
        // Uses the field's window token. HIDE_NOT_ALWAYS leaves a keyboard the user opened
        // explicitly.
        val manager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        manager?.hideSoftInputFromWindow(inputText.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    private fun setButtonEnabled(view: View, isEnabled: Boolean) {
        view.isEnabled = isEnabled
        // Disabled buttons are drawn at half opacity.
        view.alpha = if (isEnabled) 1.0f else 0.5f
    }

    /**
     * Returns false without notifying when the field is empty; whitespace such as " " counts as
     * non-empty and is sent. On success the text becomes the committed comment, is written back to
     * both views, and edit mode ends.
     */
    private fun tapAppealCommentSend(): Boolean {
        val value = binding.appealCommentEditText.text.toString()
        if (value.isEmpty()) {
            // 入力されたコメントが空
            return false
        }
        event?.onTapAppealCommentSend(this@LiveStreamingFragment, value)
        appealComment = value
        binding.appealCommentEditText.setText(appealComment)
        binding.appealCommentInputTextView.text = appealComment
        changeAppealCommentMode(false)
        return true
    }

    /**
     * The edit field's enabled state is the edit-mode flag that setAppealComment reads.
     */
    private fun changeAppealCommentMode(isEdit: Boolean) {
        binding.appealCommentInputTextView.visibility = if (isEdit) View.GONE else View.VISIBLE
        binding.appealCommentEditStartButton.visibility = if (isEdit) View.GONE else View.VISIBLE
        binding.appealCommentEditText.isEnabled = isEdit
        binding.appealCommentEditText.visibility = if (isEdit) View.VISIBLE else View.GONE
        binding.appealCommentEditMenuButton.visibility = if (isEdit) View.VISIBLE else View.GONE
        if (isEdit) {
            binding.appealCommentEditText.apply {
                showKeyboard(this)
                // The cursor goes to the end of the existing text, so typing appends to it.
                setSelection(text.length)
            }
        } else {
            // Clearing focus fires the focus listener with false, so the activity hears about it
            // before the keyboard is hidden.
            binding.appealCommentEditText.clearFocus()
            binding.appealCommentEditText.apply {
                hideKeyboard(this)
            }
        }
    }

    private fun setupViewerListCollectionRecyclerView(context: Context?) {
        Timber.d(".")
        // With no context the adapter stays null, and setViewerList and
        // deleteViewerListCollectionViewItem then skip the list.
        if (context == null) {
            Timber.w("context is empty")
            return
        }

        viewerListCollectionViewAdapter = LiveViewerCollectionViewAdapter(
            context,
            arrayListOf()
        )

        binding.viewerListCollectionRecyclerView.adapter =
            viewerListCollectionViewAdapter
        // The viewer list scrolls horizontally in normal, not reversed, order.
        binding.viewerListCollectionRecyclerView.layoutManager =
            LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
    }
}
