/*
 * Runs the broadcaster's live screen. On create it keeps the display on, goes full screen, shows
 * over the lock screen and binds to WebRtcService, and only once a live service is bound does it
 * hand that service to the presenter, which then drives the UI through the
 * LiveStreamingContract.View methods below. The three fragments report back through their Event
 * interfaces, and each onInitView stores that fragment and pulls a starting snapshot from the
 * presenter. Taps go from a fragment to this activity and on to the presenter, while keyboard,
 * menu and viewer-list visibility across fragments is coordinated here. On destroy it unbinds and
 * stops the presenter.
 */
package jp.garvafen.vivommoba.view.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.KeyEvent
import jp.garvafen.vivommoba.contract.LiveStreamingContract
import jp.garvafen.vivommoba.domain.entity.ChatCommentEntity
import jp.garvafen.vivommoba.domain.valueObject.LiveViewer
import jp.garvafen.vivommoba.extension.add
import jp.garvafen.vivommoba.extension.fullScreen
import jp.garvafen.vivommoba.extension.keepScreen
import jp.garvafen.vivommoba.extension.replace
import jp.garvafen.vivommoba.extension.screenSize
import jp.garvafen.vivommoba.extension.showWhenLocked
import jp.garvafen.vivommoba.navigator.AppNavigator
import jp.garvafen.vivommoba.service.WebRtcService
import jp.garvafen.vivommoba.view.fragment.LiveStreamingFragment
import jp.garvafen.vivommoba.view.fragment.LiveTimelineFragment
import jp.garvafen.vivommoba.view.fragment.LiveViewerListTableFragment
import jp.garvafen.vivommoba.view.shared.StampImageView
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.webrtc.EglBase
import org.webrtc.VideoTrack
import timber.log.Timber

class LiveStreamingActivity : BaseActivity(), LiveStreamingContract.View, LiveStreamingFragment.Event, LiveTimelineFragment.Event, LiveViewerListTableFragment.Event {

    companion object {
        fun createIntent(context: Context): Intent {
            // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
            // activity, such as a service or the application context.
            return Intent(context, LiveStreamingActivity::class.java).apply { this.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
        }
    }

    /**
     * Koin resolves the presenter lazily on first access, passing it this view and a navigator
     * built on the application context.
     */
    private val presenter: LiveStreamingContract.Presenter by inject { parametersOf(this, AppNavigator(applicationContext, this)) }
    /**
     * Each fragment field stays null until that fragment's onInitView runs, so every forward
     * through it is a null-checked call that does nothing before then.
     */
    private var mainFragment: LiveStreamingFragment? = null
    private var timelineFragment: LiveTimelineFragment? = null
    private var viewerListTableFragment: LiveViewerListTableFragment? = null

    /**
     * Copied from the bound service and used only as a prefix in log lines, so messages logged
     * before the connection show null.
     */
    private var logId: String? = null

    private val connection = object : ServiceConnection {

        override fun onServiceConnected(component: ComponentName, binder: IBinder) {
            Timber.i("onWebRtcServiceConnected $binder")
            // The as? cast gives null when the binder is not this service's LocalBinder, and that
            // case is handled the same as a missing service: stop it and close the screen.
            val service = (binder as? WebRtcService.LocalBinder)?.getService()
            if (service == null) {
                Timber.w("{$logId} service is null")
                WebRtcService.stopService(this@LiveStreamingActivity)
                finish()
                return
            }
            // Stored before the alive check so the dead-service warning already carries the id.
            logId = service.logId
            // A bound but no longer alive service is stopped and the screen closes instead of the
            // presenter being started with it.
            if (!service.isAlive) {
                Timber.w("{$logId} service is dead")
                WebRtcService.stopService(this@LiveStreamingActivity)
                finish()
                return
            }

            Timber.i("{$logId} presenter.start")
            // This is the single point where the presenter receives the service, so nothing from
            // the presenter reaches the view before binding succeeds.
            presenter.start(service)
        }

        // Losing the service connection ends the screen, because the broadcast cannot continue
        // without it.
        override fun onServiceDisconnected(component: ComponentName) {
            Timber.i("onWebRtcServiceDisconnected")
            finish()
        }

        override fun onBindingDied(component: ComponentName) {
            Timber.i("onWebRtcServiceBindingDied")
            finish()
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Timber.d(".")

        // Back ends the talk through the presenter and returns false; every other key gets the
        // default handling.
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                presenter.tapTalkEnd()

                // The back key is consumed by ending the talk instead of closing the screen
                false
            }
            else ->
                super.onKeyDown(keyCode, event)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.i(".")
        super.onCreate(savedInstanceState)

        window.keepScreen()
        window.fullScreen()

        showWhenLocked()

        // Binding is asynchronous; the rest of the startup continues in
        // connection.onServiceConnected.
        WebRtcService.bindService(this, connection)
    }

    override fun onDestroy() {
        Timber.i(".")
        super.onDestroy()
        try {
            // unbindService throws IllegalArgumentException when the connection is not registered,
            // which is logged rather than allowed to crash onDestroy.
            unbindService(connection)
        } catch (e: IllegalArgumentException) {
            Timber.w("{$logId} $e")
        }

        // Runs after unbinding, so the presenter is stopped last.
        presenter.stop()
    }

    /**
     * Resolves a background tap by priority: an open keyboard is closed first, otherwise an open
     * viewer list is closed, otherwise the menus of both fragments are toggled together.
     */
    private fun onTapBackground() {
        if (mainFragment?.isShownKeyboard() == true || timelineFragment?.isShownKeyboard == true) {
            mainFragment?.closeInput()
            timelineFragment?.closeInput()
        } else if (viewerListTableFragment?.isShown() == true) {
            viewerListTableFragment?.close()
        } else {
            // Read before anything is closed; with the menu shown this gives false and both menus
            // hide, and with no main fragment yet it counts as hidden, so the tap shows the menus.
            val newState = !(mainFragment?.isShownMenu() ?: false)
            mainFragment?.closeInput()
            timelineFragment?.closeInput()
            viewerListTableFragment?.close()
            mainFragment?.switchMenuVisibility(newState)
            timelineFragment?.switchMenuVisibility(newState)
        }
    }

    // LiveTimelineFragment.Event

    override fun onInitView(sender: LiveTimelineFragment) {
        Timber.d(".")
        timelineFragment = sender
        val dto = presenter.onChatFragmentStart()
        timelineFragment?.setList(dto.commentList)
        // The initial count is taken from the size of the snapshot list; later counts come from
        // setCommentCount.
        timelineFragment?.setCommentCount(dto.commentList.size)
    }

    override fun onTapSendComment(sender: LiveTimelineFragment, message: String) {
        Timber.d(".")
        presenter.tapSendComment(message)
    }

    override fun onTapBackground(sender: LiveTimelineFragment) {
        Timber.d(".")
        onTapBackground()
    }

    override fun onTapTableView(sender: LiveTimelineFragment) {
        Timber.d(".")
        mainFragment?.closeInput()
        timelineFragment?.closeInput()
    }

    override fun onFocusEditText(sender: LiveTimelineFragment, hasFocus: Boolean) {
        Timber.d(".")
        // Only losing focus needs handling; the main fragment's current menu state is then applied
        // to both fragments so their menus stay in step after the inputs close.
        if (hasFocus) return
        val newState = mainFragment?.isShownMenu() ?: false
        mainFragment?.closeInput()
        timelineFragment?.closeInput()
        mainFragment?.switchMenuVisibility(newState)
        timelineFragment?.switchMenuVisibility(newState)
    }

    // LiveViewerListTableFragment.Event

    override fun onInitView(sender: LiveViewerListTableFragment) {
        Timber.d(".")
        viewerListTableFragment = sender
        val dto = presenter.onViewerListTableViewStart()

        // Both tabs are filled from the same snapshot so the table starts consistent with the
        // presenter.
        viewerListTableFragment?.setList(LiveViewerListTableFragment.ListType.Viewing, dto.viewingList)
        viewerListTableFragment?.setList(LiveViewerListTableFragment.ListType.History, dto.viewerHistoryList)
    }

    override fun onTapKickViewingUser(sender: LiveViewerListTableFragment, data: LiveViewer) {
        Timber.d(".")
        // The flag tells the presenter which list the viewer was kicked from: false for viewing,
        // true for history.
        presenter.tapKickButton(data, false)
    }

    override fun onTapKickHistoryUser(sender: LiveViewerListTableFragment, data: LiveViewer) {
        Timber.d(".")
        presenter.tapKickButton(data, true)
    }

    override fun onRefreshHistory(sender: LiveViewerListTableFragment): Boolean {
        Timber.d(".")
        // The presenter's boolean is passed straight back to the fragment that asked for the
        // refresh.
        return presenter.refreshViewerHistory()
    }

    // LiveStreamingFragment.Event

    override fun onInitView(sender: LiveStreamingFragment) {
        Timber.d(".")
        mainFragment = sender
        // Every control on the main fragment is set from this one snapshot so it matches the
        // presenter's state when the view is first built.
        val dto = presenter.onLiveFragmentStart()
        mainFragment?.setMicStateButton(dto.micIsMute)
        mainFragment?.setCameraStateButton(dto.cameraIsEnabled)
        mainFragment?.setViewerList(this, dto.viewingList)
        mainFragment?.setPoint(dto.totalPoint)
        mainFragment?.setElapsedTime(dto.elapsedSec)
        mainFragment?.setIsOnAir(this, dto.canOnAir, dto.isOnAir)
        mainFragment?.setAppealComment(dto.appealComment)
    }

    override fun onTapCameraPosition(sender: LiveStreamingFragment) {
        Timber.d(".")
        presenter.tapCameraPosition()
    }

    override fun onTapCameraState(sender: LiveStreamingFragment) {
        Timber.d(".")
        presenter.tapCameraState()
    }

    override fun onTapMicStateButton(sender: LiveStreamingFragment) {
        Timber.d(".")
        presenter.tapMicState()
    }

    override fun onTapChatButton(sender: LiveStreamingFragment) {
        Timber.d(".")
        // Opening chat first closes the main input and the viewer list and hides the footer, so
        // only the timeline input remains open.
        mainFragment?.closeInput()
        viewerListTableFragment?.close()
        mainFragment?.hideFooterMenu()
        timelineFragment?.showInput()
    }

    override fun onTapViewerListButton(sender: LiveStreamingFragment) {
        Timber.d(".")
        // Works as a toggle: when the list is hidden it opens on the History tab and the block
        // given to show closes both inputs; when it is shown takeUnless yields null and the elvis
        // branch closes it.
        viewerListTableFragment?.takeUnless { it.isShown() }?.show(LiveViewerListTableFragment.ListType.History) {
            mainFragment?.closeInput()
            timelineFragment?.closeInput()
        } ?: viewerListTableFragment?.close()
    }

    override fun onTapEndCall(sender: LiveStreamingFragment) {
        Timber.d(".")
        presenter.tapTalkEnd()
    }

    override fun onTapBackground(sender: LiveStreamingFragment) {
        Timber.d(".")
        onTapBackground()
    }

    override fun onTapAppealCommentEditStart(sender: LiveStreamingFragment) {
        Timber.d(".")
        // Editing the appeal comment closes the timeline input and menu and the viewer list before
        // the main fragment's input opens.
        timelineFragment?.closeInput()
        viewerListTableFragment?.close()
        timelineFragment?.switchMenuVisibility(false)
        mainFragment?.hideFooterMenu()
        mainFragment?.showInput()
    }

    override fun onTapAppealCommentSend(sender: LiveStreamingFragment, message: String) {
        Timber.d(".")
        presenter.tapAppealCommentSend(message)
    }

    override fun onTapOnAirButton(sender: LiveStreamingFragment) {
        Timber.d(".")
        presenter.tapOnAirButton()
    }

    override fun onTapViewerCountButton(sender: LiveStreamingFragment) {
        Timber.d(".")
        // Same toggle as the viewer-list button, but it opens on the Viewing tab.
        viewerListTableFragment?.takeUnless { it.isShown() }?.show(LiveViewerListTableFragment.ListType.Viewing) {
            mainFragment?.closeInput()
            timelineFragment?.closeInput()
        } ?: viewerListTableFragment?.close()
    }

    override fun onFocusEditText(sender: LiveStreamingFragment, hasFocus: Boolean) {
        Timber.d("onFocusEditText =$hasFocus")
        // Same handling as the timeline's focus callback: the menu state of the main fragment is
        // applied to both fragments once focus is lost.
        if (hasFocus) return
        val newState = mainFragment?.isShownMenu() ?: false
        mainFragment?.closeInput()
        timelineFragment?.closeInput()
        mainFragment?.switchMenuVisibility(newState)
        timelineFragment?.switchMenuVisibility(newState)
    }

    // LiveStreamingContract.View

    override fun showLiveFragment() {
        Timber.d(".")
        // An IllegalStateException from the fragment transaction is logged and swallowed, leaving
        // the screen without this fragment.
        try {
            supportFragmentManager.replace(LiveStreamingFragment.newInstance(), LiveStreamingFragment.TAG)
        } catch (e: IllegalStateException) {
            Timber.w(e, "{$logId} {$e}")
        }
    }

    override fun showChatFragment() {
        Timber.d(".")
        try {
            supportFragmentManager.add(LiveTimelineFragment.newInstance(), LiveTimelineFragment.TAG)
        } catch (e: IllegalStateException) {
            Timber.w(e)
        }
    }

    override fun showViewerListTableFragment() {
        Timber.d(".")
        try {
            supportFragmentManager.add(LiveViewerListTableFragment.newInstance(), LiveViewerListTableFragment.TAG)
        } catch (e: IllegalStateException) {
            Timber.w(e)
        }
    }

    override fun onLiveStart() {
        Timber.d(".")
        mainFragment?.onLiveStart()
    }

    override fun setElapsedSec(elapsedSec: Long) {
        mainFragment?.setElapsedTime(elapsedSec)
    }

    override fun showStamp(imageUrl: String, ratioForDeviceWidth: Double, shownSec: Double) {
        // A new StampImageView is made for every stamp; when the screen size cannot be read the
        // method returns without showing anything.
        val stampView = StampImageView(this)

        val screenSize = screenSize() ?: return

        stampView.showImageAtRandomPositionAndHide(this, screenSize, imageUrl, ratioForDeviceWidth, shownSec)
    }

    override fun showAdminCommentView(text: String, color: Int) {
        Timber.d(".")
        mainFragment?.showAdminCommentView(text, color)
    }

    override fun hideAdminCommentView() {
        Timber.d(".")
        mainFragment?.hideAdminCommentView()
    }

    override fun setRenderMirror(useBackCamera: Boolean) {
        Timber.d(".")
        mainFragment?.setRenderMirror(useBackCamera)
    }

    override fun setMicStateButton(isMute: Boolean) {
        Timber.d(".")
        mainFragment?.setMicStateButton(isMute)
    }

    override fun setCameraStateButton(isEnabled: Boolean) {
        Timber.d(".")
        mainFragment?.setCameraStateButton(isEnabled)
    }

    override fun setCameraPositionButton(useBackCamera: Boolean) {
        Timber.d(".")
        mainFragment?.setCameraPositionButton(useBackCamera)
    }

    override fun initRender(eglBaseContext: EglBase.Context) {
        Timber.d(".")
        mainFragment?.initRenderers(eglBaseContext)
    }

    override fun renderVideo(videoTrack: VideoTrack) {
        Timber.d(".")
        mainFragment?.renderVideo(videoTrack)
    }

    override fun addComment(comment: ChatCommentEntity) {
        // Each incoming comment forces both menus visible, and the footer is then hidden again if
        // either keyboard is open.
        mainFragment?.switchMenuVisibility(true)
        timelineFragment?.switchMenuVisibility(true)

        timelineFragment?.addComment(comment)

        if (mainFragment?.isShownKeyboard() == true || timelineFragment?.isShownKeyboard == true) mainFragment?.hideFooterMenu()
    }

    override fun setViewingList(value: List<LiveViewer>) {
        // The viewing list goes to both the main fragment's viewer strip and the Viewing tab of
        // the table, so they show the same viewers.
        mainFragment?.setViewerList(this, value)
        viewerListTableFragment?.setList(LiveViewerListTableFragment.ListType.Viewing, value)
    }

    override fun setViewerHistoryList(value: List<LiveViewer>) {
        viewerListTableFragment?.setList(LiveViewerListTableFragment.ListType.History, value)
    }

    override fun temporarilyDeleteViewerCell(value: LiveViewer) {
        // The viewer is removed from the table's Viewing tab and from the main fragment's
        // collection view alike.
        viewerListTableFragment?.delete(LiveViewerListTableFragment.ListType.Viewing, value)
        mainFragment?.deleteViewerListCollectionViewItem(value)
    }

    override fun setCommentCount(value: Int) {
        timelineFragment?.setCommentCount(value)
    }

    override fun setPoint(value: Int) {
        mainFragment?.setPoint(value)
    }

    override fun setIsOnAir(isEnabled: Boolean, isOn: Boolean) {
        // The arguments keep the same order as in onInitView: whether on-air can be switched, then
        // whether it is on.
        mainFragment?.setIsOnAir(this, isEnabled, isOn)
    }

    override fun setAppealComment(text: String) {
        mainFragment?.setAppealComment(text)
    }

    override fun setViewerHistoryRefreshingIndicator(start: Boolean) {
        viewerListTableFragment?.setHistoryRefreshingIndicator(start)
    }
}
