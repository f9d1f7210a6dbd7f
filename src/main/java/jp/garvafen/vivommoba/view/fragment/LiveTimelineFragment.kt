/*
 * Shows live chat comments in a height-capped list with a text input, and reports user actions to
 * the host activity through the Event interface. The host drives it back through
 * showInput/closeInput, setList/addComment, setCommentCount and switchMenuVisibility. The view
 * methods read binding, so they may only be called between onCreateView and onDestroyView. The
 * flag shouldScrollToBottom is shared by the scroll listener, the layout listener and
 * scrollToBottom, and it decides whether the list keeps following the newest comment.
 */
package jp.garvafen.vivommoba.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.garvafen.vivommoba.R
import jp.garvafen.vivommoba.databinding.FragmentLiveTimelineBinding
import jp.garvafen.vivommoba.domain.entity.ChatCommentEntity
import jp.garvafen.vivommoba.view.adapter.LiveTimelineViewAdapter
import timber.log.Timber

class LiveTimelineFragment : Fragment() {

    /**
     * Callbacks to the host. The host activity must implement this interface, otherwise event
     * stays null and every tap is silently dropped.
     */
    interface Event {
        fun onInitView(sender: LiveTimelineFragment)
        fun onTapBackground(sender: LiveTimelineFragment)
        fun onTapSendComment(sender: LiveTimelineFragment, message: String)
        fun onTapTableView(sender: LiveTimelineFragment)
        fun onFocusEditText(sender: LiveTimelineFragment, hasFocus: Boolean)
    }
    private var _binding: FragmentLiveTimelineBinding? = null
    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    /**
     * The list's height cap in dp, applied to the list's maxHeightDp.
     */
    private val maxHeightDpRecyclerView = 200.0f
    private var chatViewAdapter: LiveTimelineViewAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * True while the list follows the newest comment. It starts true, scrollToBottom sets it to
     * true, an upward scroll clears it, and a downward scroll re-checks it.
     */
    private var shouldScrollToBottom: Boolean = true
    /**
     * Set only by switchMenuVisibility. Together with a non-empty list, it decides whether the
     * list and the count are shown.
     */
    private var menuIsHidden: Boolean = false
    private var event: Event? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Timber.i(".")
        _binding = FragmentLiveTimelineBinding.inflate(inflater, container, false)

        binding.chatRecyclerView.maxHeightDp = maxHeightDpRecyclerView

        binding.chatSendButton.setOnClickListener {
            val text = binding.chatEditText.text.toString()
            // Empty text is ignored. The field is cleared before the callback, but the captured
            // string still carries the message.
            if (text.isEmpty()) return@setOnClickListener
            binding.chatEditText.setText("")
            event?.onTapSendComment(this, text)
        }

        binding.backgroundLayout.setOnClickListener{
            event?.onTapBackground(this)
        }

        binding.chatRecyclerView.setOnClickListener {
            event?.onTapTableView(this)
        }
        binding.chatEditText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            event?.onFocusEditText(this, hasFocus)
        }
        // Lets taps on the list be told apart from scroll drags (see touchListenerForClick).
        binding.chatRecyclerView.setOnTouchListener(touchListenerForClick(binding.chatEditText))

        closeInput()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Timber.i(".")
        super.onViewCreated(view, savedInstanceState)
        // The listeners set in onCreateView read event lazily, so taps before this point reach
        // nobody.
        event = activity as? Event

        // The adapter is created before onInitView, so a setList call made from that callback
        // already has an adapter to fill.
        setupRecyclerView(context)
        event?.onInitView(this)
    }

    override fun onDestroyView() {
        Timber.i(".")
        super.onDestroyView()
        // Only the background listener is cleared here. The other listeners stay on views that are
        // being discarded.
        binding.backgroundLayout.setOnClickListener(null)
        _binding = null
    }

    fun showInput() {
        Timber.d(".")
        binding.chatInputLayout.visibility = View.VISIBLE
        binding.backgroundLayout.isClickable = true
        showKeyboard(binding.chatEditText)
    }

    fun closeInput() {
        Timber.d(".")
        binding.chatInputLayout.visibility = View.GONE
        binding.chatEditText.clearFocus()
        binding.backgroundLayout.isClickable = false
        hideKeyboard(binding.chatEditText)
    }

    fun setCommentCount(value: Int) {
        Timber.d(".")
        binding.commentCountTextView.text = String.format(getString(R.string.chat_comment_count), value)
    }

    fun setList(list: List<ChatCommentEntity>) {
        // If setupRecyclerView returned early for lack of context, the adapter is null, the list
        // is dropped and both views are hidden. Both views are shown only when the menu is shown
        // and the list is non-empty: with 3 items they are VISIBLE, with 0 they are GONE.
        chatViewAdapter?.setList(list.map { LiveTimelineViewAdapter.Dto.make(it) })
        binding.chatRecyclerView.visibility = if (!menuIsHidden && (chatViewAdapter?.list?.size ?: 0) > 0 ) View.VISIBLE else View.GONE
        binding.commentCountTextView.visibility = if (!menuIsHidden && (chatViewAdapter?.list?.size ?: 0) > 0 ) View.VISIBLE else View.GONE
    }

    fun addComment(comment: ChatCommentEntity) {
        chatViewAdapter?.addItem(LiveTimelineViewAdapter.Dto.make(comment))
        binding.chatRecyclerView.visibility = if (!menuIsHidden && (chatViewAdapter?.list?.size ?: 0) > 0 ) View.VISIBLE else View.GONE
        binding.commentCountTextView.visibility = if (!menuIsHidden && (chatViewAdapter?.list?.size ?: 0) > 0 ) View.VISIBLE else View.GONE
        // Only the user's own comments force a scroll. Other comments are appended without moving
        // the list.
        if (comment.myComment) {
            scrollToBottom()
        }
    }

    fun switchMenuVisibility(isShow: Boolean) {
        menuIsHidden = !isShow
        binding.chatRecyclerView.visibility = if (!menuIsHidden && (chatViewAdapter?.list?.size ?: 0) > 0 ) View.VISIBLE else View.GONE
        binding.commentCountTextView.visibility = if (!menuIsHidden && (chatViewAdapter?.list?.size ?: 0) > 0 ) View.VISIBLE else View.GONE
    }

    /**
     * Reports the text field's focus, not whether the soft keyboard is actually on screen.
     */
    val isShownKeyboard: Boolean
        get() {
            return binding.chatEditText.isFocused
        }


    private fun setupRecyclerView(context: Context?) {
        Timber.d(".")
        if (context == null) {
            Timber.w( "context is empty")
            return
        }
        chatViewAdapter = LiveTimelineViewAdapter(context, ArrayList())
        binding.chatRecyclerView.adapter = chatViewAdapter
        binding.chatRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                Timber.d("dy = $dy")
                // dy greater than 0 is a downward scroll. While not following, it re-checks
                // whether the end has been reached. A dy of 0 leaves the flag unchanged.
                if (dy > 0) {
                    if (shouldScrollToBottom) {
                        return
                    }
                    shouldScrollToBottom = isReachBottom()
                } else if (dy < 0) {
                    // 上スクロール
                    shouldScrollToBottom = false
                }
            }
        })

        // レイアウトが縮んだ時、最下部にいたら一番下にスクロールする。
        binding.chatRecyclerView.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            Timber.d(".")
            // With no items there is nothing to scroll to.
            if ((chatViewAdapter?.itemCount ?: 0) <= 0) return@addOnLayoutChangeListener
            Timber.d("scrolledBottom = $shouldScrollToBottom")
            Timber.d("bottom = $bottom")
            Timber.d("oldBottom = $oldBottom")
            // When the bottom edge stays put or moves up, for example oldBottom 800 and bottom 500
            // as the keyboard opens, the list re-follows. The post defers the scroll until this
            // layout pass ends.
            if (shouldScrollToBottom && (bottom <= oldBottom)) {
                Timber.v(".")
                binding.chatRecyclerView.post { scrollToBottom() }
            }
        }

        // isReachBottom reads this instance. It stays null if the context was missing.
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        binding.chatRecyclerView.setLayoutManager(layoutManager)

    }

    private fun isReachBottom(): Boolean {
        val totalItemCount = layoutManager?.itemCount ?: 0
        val lastVisibleItem = layoutManager?.findLastCompletelyVisibleItemPosition() ?: 0

        // With 10 items, last completely visible position 9 gives true and 8 gives false. An empty
        // list reports -1 against -1, which is true. A null layoutManager gives 0 against -1, also
        // true.
        return lastVisibleItem >= (totalItemCount - 1)
    }

    private fun scrollToBottom() {
        if (_binding == null) {
            Timber.w("layout is null")
            return
        }
        Timber.d(".")
        // Sets following back on, so later layout shrinks keep the list at the end.
        shouldScrollToBottom = true
        binding.chatRecyclerView.smoothScrollToPosition(chatViewAdapter?.itemCount ?: 0)
    }

    private fun touchListenerForClick(editText: EditText): View.OnTouchListener {
        // Holds per-gesture state that persists across the events of one listener instance.
        val isOverScroll = booleanArrayOf(false)
        val lastMotionY = floatArrayOf(0.0f)

        return View.OnTouchListener { view, ev ->
            if (_binding == null) {
                Timber.w("layout is null")
                return@OnTouchListener false
            }

            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    isOverScroll[0] = false
                    lastMotionY[0] = ev.y
                }
                MotionEvent.ACTION_MOVE -> {
                    val deltaY = Math.abs(ev.y - lastMotionY[0])
                    // Once any move lands more than 20 pixels from the down point, the gesture
                    // counts as a scroll: down at 100 and move to 125 gives 25, so it is a scroll.
                    isOverScroll[0] = isOverScroll[0] or (deltaY > 20.0f)
                }
                MotionEvent.ACTION_UP -> {
                    // Each up fires a click, reaching onTapTableView. After a plain tap while the
                    // field has focus, the list asks to take focus away from the text field.
                    view.performClick()
                    if (editText.hasFocus() && !isOverScroll[0]) {
                        view.requestFocus()
                    }
                }
                else -> {
                }
            }
            // Returning false leaves the event to the RecyclerView, so normal scrolling still
            // works.
            false
        }
    }

    private fun showKeyboard(v: View?) {
        v?.requestFocus()
        // Without a context or service, the field still requests focus but no keyboard is asked
        // for.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun hideKeyboard(v: View) {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // HIDE_NOT_ALWAYS does not hide a keyboard that was shown with SHOW_FORCED.
        imm?.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    companion object {
        val TAG: String = javaClass.name

        fun newInstance(): LiveTimelineFragment {
            return LiveTimelineFragment()
        }
    }

}
