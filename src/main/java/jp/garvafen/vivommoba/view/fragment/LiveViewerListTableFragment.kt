/*
 * Shows a panel with two tabbed lists of live viewers, one for current viewers and one for
 * history, which slides up from below its resting place and back down. If the hosting activity
 * implements Event, it receives the init, kick-tap and history-refresh callbacks. It sends data
 * back through setList, delete and setHistoryRefreshingIndicator. The tabs and both adapters are
 * built in onViewCreated, so the public methods need a live view. They also depend on the context
 * being non-null at that moment. The first useful layout pass pushes the container down by its own
 * height, and show and close animate it between that offset and zero.
 */
package jp.garvafen.vivommoba.view.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.tabs.TabLayout

import jp.garvafen.vivommoba.R
import jp.garvafen.vivommoba.databinding.FragmentLiveViewerListTableBinding
import jp.garvafen.vivommoba.domain.valueObject.LiveViewer
import jp.garvafen.vivommoba.view.adapter.LiveViewerTableViewAdapter

import timber.log.Timber

/**
 * Acts as the Event listener for both adapters, and tells their kick taps apart by comparing the
 * sender with each stored adapter.
 */
class LiveViewerListTableFragment : Fragment(), LiveViewerTableViewAdapter.Event {

    // region public

    companion object {

        val TAG: String = javaClass.name

        fun newInstance(): LiveViewerListTableFragment {
            return LiveViewerListTableFragment()
        }
    }

    enum class ListType {
        Viewing,
        History;

        /**
         * These positions match the order in which setupTabLayout adds the tabs, and the tab
         * listener maps positions 0 and 1 back to these types.
         */
        fun tabIndex(): Int {
            return when (this) {
                ListType.Viewing -> 0
                ListType.History -> 1
            }
        }
    }

    // 親Activityへのイベント通知用のインターフェース
    interface Event {

        fun onInitView(sender: LiveViewerListTableFragment)

        fun onTapKickViewingUser(sender: LiveViewerListTableFragment, data: LiveViewer)

        fun onTapKickHistoryUser(sender: LiveViewerListTableFragment, data: LiveViewer)

        /**
         * Called on swipe-to-refresh and each time moveTo switches to History. A false result, or
         * no listener, makes the fragment stop the spinner itself. A true result leaves it running
         * until setHistoryRefreshingIndicator(false) is called.
         */
        fun onRefreshHistory(sender: LiveViewerListTableFragment): Boolean    // return: is_refreshing
    }

    // endregion public

    // region LifecycleEvents

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Timber.i(".")

        _binding = FragmentLiveViewerListTableBinding.inflate(inflater, container, false)

        // Everything starts hidden: show makes the outer wrapper visible, and moveTo picks which
        // of the two list wrappers appears.
        binding.wrappedView.visibility = View.GONE
        binding.viewingListWrappedView.visibility = View.GONE
        binding.viewerHistoryListWrappedView.visibility = View.GONE
        binding.viewerHistoryListSwipeRefreshLayout.setOnRefreshListener {
            // The != true check also covers a null event, so without an activity listener the
            // spinner stops at once.
            if (this.event?.onRefreshHistory(this) != true) {
                // onRefreshHistory がfalseを返した場合はスピナー表示を終了する
                binding.viewerHistoryListSwipeRefreshLayout.isRefreshing = false
            }
        }

        // コンテナを画面下まで移動
        val viewTreeObserver = binding.container.viewTreeObserver
        // Runs on each layout pass until the container has a non-zero height, then parks it one
        // full height below its resting place so show can slide it in; for example, a 600px tall
        // container gets translationY 600.
        globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            Timber.d("view.height =" + binding.container.height + " view.translationY =" + binding.container.translationY)
            if (binding.container.height > 0) {
                binding.container.translationY = binding.container.height.toFloat()
                try {
                    // Removing the listener after the first useful pass keeps later layouts from
                    // pushing the panel back down after show has moved it to 0. The
                    // IllegalStateException raised by an observer that is no longer alive is
                    // swallowed.
                    binding.container.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
                } catch (ignored: IllegalStateException) {
                }
            }
        }
        viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Timber.i(".")

        super.onViewCreated(view, savedInstanceState)

        // The activity becomes the listener only if it implements Event; otherwise every
        // notification to it is skipped.
        this.event = activity as? Event

        this.setupTabLayout()
        // When context is null, no adapters are created, so setList, delete and kick routing have
        // nothing to act on.
        this.setupRecyclerView(context)

        // Sent after the tabs and adapters exist, so the activity may call setList or show from
        // this callback.
        this.event?.onInitView(this)
    }

    override fun onDestroyView() {
        Timber.i(".")

        super.onDestroyView()
        // After this, any use of binding, such as setList, show or close, throws a
        // NullPointerException.
        _binding = null
    }

    // endregion LifecycleEvents

    // region Events

    override fun onTapKick(sender: LiveViewerTableViewAdapter, data: LiveViewer) {
        Timber.i(".")

        // A sender that matches neither adapter is ignored.
        when {
            sender == this.viewingViewAdapter -> {
                Timber.i(".")
                this.event?.onTapKickViewingUser(this, data)
            }
            sender == this.historyViewAdapter -> {
                Timber.i(".")
                this.event?.onTapKickHistoryUser(this, data)
            }
        }
    }

    // endregion Events

    // region Public

    fun setList(type: ListType, list: List<LiveViewer>) {
        if (type == ListType.Viewing) {
            this.viewingViewAdapter?.setList(list)
        } else {
            historyViewAdapter?.setList(list)
        }

        // Both empty-state labels are refreshed whichever list changed. A label shows only when
        // its adapter exists and its list has zero items; a missing adapter gives null, which is
        // not 0, so its label is hidden.
        binding.noViewingTextView.visibility = if (this.viewingViewAdapter?.list?.size == 0) View.VISIBLE else View.GONE
        binding.noViewerHistoryTextView.visibility = if (this.historyViewAdapter?.list?.size == 0) View.VISIBLE else View.GONE
    }

    fun delete(type: ListType, item: LiveViewer) {
        if (type == ListType.Viewing) {
            this.viewingViewAdapter?.delete(item)
        } else {
            historyViewAdapter?.delete(item)
        }

        // Same empty-state update as in setList, so deleting the last item shows the matching
        // placeholder.
        binding.noViewingTextView.visibility = if (this.viewingViewAdapter?.list?.size == 0) View.VISIBLE else View.GONE
        binding.noViewerHistoryTextView.visibility = if (this.historyViewAdapter?.list?.size == 0) View.VISIBLE else View.GONE
    }

    fun isShown(): Boolean {
        // Tracks the outer wrapper, which show makes visible at once but close hides only when its
        // slide ends, so this stays true while closing.
        return binding.wrappedView.visibility == View.VISIBLE
    }

    fun show(defaultType: ListType, onCompleted: () -> Unit) {
        Timber.d(".")

        binding.wrappedView.visibility = View.VISIBLE

        // Selects the tab and list before the slide starts; choosing History here also asks the
        // activity to refresh it.
        this.moveTo(defaultType)

        // Slides from the offset set by the layout listener, or left by close, back to 0 over 300
        // ms; onCompleted runs only when the animation ends.
        val animator = binding.container.animate().translationY(0f).setDuration(300)
        animator.setListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator) {
                Timber.d(".")

                onCompleted.invoke()

                super.onAnimationEnd(animation)
            }
        })
    }

    fun close() {
        Timber.d(".")

        // The target is the current height, the same offset the first layout pass set. The wrapper
        // is hidden only at the end, so the slide stays visible.
        val animator = binding.container.animate().translationY(binding.container.height.toFloat()).setDuration(300)
        animator.setListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator) {
                Timber.d(".")

                binding.wrappedView.visibility = View.GONE

                super.onAnimationEnd(animation)
            }
        })
    }

    fun setHistoryRefreshingIndicator(start: Boolean) {
        binding.viewerHistoryListSwipeRefreshLayout.isRefreshing = start
    }

    // endregion Public

    // region Private

    private var _binding: FragmentLiveViewerListTableBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!

    private var event: Event? = null

    /**
     * Kept in a field so the listener can remove itself from inside its own body.
     */
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var viewingViewAdapter: LiveViewerTableViewAdapter? = null  // 視聴中リスト用 Adapter
    private var historyViewAdapter: LiveViewerTableViewAdapter? = null  // 視聴履歴リスト用 Adapter


    private fun moveTo(type: ListType) {
        // タブ表示を移動
        binding.tabLayout.getTabAt(type.tabIndex())?.select()

        // Only one list wrapper is visible at a time.
        when (type) {
            ListType.Viewing -> {
                binding.viewingListWrappedView.visibility = View.VISIBLE
                binding.viewerHistoryListWrappedView.visibility = View.GONE
            }
            ListType.History -> {
                binding.viewingListWrappedView.visibility = View.GONE
                binding.viewerHistoryListWrappedView.visibility = View.VISIBLE
                // イベントを送信する(更新しない場合はインジケータを非表示にする)
                if (!(this.event?.onRefreshHistory(this) ?: false)) {
                    binding.viewerHistoryListSwipeRefreshLayout.isRefreshing = false
                }
            }
        }
    }

    private fun setupTabLayout() {
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.live_viwing_tab))
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.live_viewer_history_tab))

        // Selecting a different tab, by touch or by moveTo's select call, switches the visible
        // list. Reselecting the current tab only logs.
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                Timber.d(".")
                when (tab?.position) {
                    0 -> moveTo(ListType.Viewing)
                    1 -> moveTo(ListType.History)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                Timber.d(".")
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                Timber.d(".")
            }
        })
    }

    private fun setupRecyclerView(context: Context?) {
        Timber.d(".")

        if (context == null) {
            Timber.w("context is empty")
            return
        }

        // Both adapters start empty and report kick taps back to this fragment, which is what
        // onTapKick compares against.
        this.viewingViewAdapter = LiveViewerTableViewAdapter(context, ArrayList(), this)
        binding.viewingListTableRecyclerView.adapter = this.viewingViewAdapter
        binding.viewingListTableRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        this.historyViewAdapter = LiveViewerTableViewAdapter(context, ArrayList(), this)
        binding.viewerHistoryListTableRecyclerView.adapter = this.historyViewAdapter
        binding.viewerHistoryListTableRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    // endregion Private
}
