/*
 * Hosts the video call screen. It binds to WebRtcService and, once the service is connected and
 * alive, hands it to a presenter that drives the UI through the VideoTalkContract.View methods.
 * Calling, incoming, talk and point purchase fragments report back through their Event callbacks.
 * Each onInitView stores its sender and fills it with data pulled from the presenter. Presenter
 * updates then reach talkFragment through null-safe calls, so any update sent before the talk
 * fragment has reported onInitView is silently dropped.
 */
package jp.garvafen.vivommoba.view.activity

import android.content.ComponentName
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.IBinder
import android.view.KeyEvent
import android.content.Context
import android.content.Intent
import jp.garvafen.vivommoba.contract.VideoTalkContract
import jp.garvafen.vivommoba.extension.add
import jp.garvafen.vivommoba.extension.fullScreen
import jp.garvafen.vivommoba.extension.keepScreen
import jp.garvafen.vivommoba.extension.remove
import jp.garvafen.vivommoba.extension.replace
import jp.garvafen.vivommoba.extension.showWhenLocked
import jp.garvafen.vivommoba.navigator.AppNavigator
import jp.garvafen.vivommoba.service.WebRtcService
import jp.garvafen.vivommoba.shared.PointAddWebEvent
import jp.garvafen.vivommoba.view.fragment.PointPurchaseFragment
import jp.garvafen.vivommoba.view.fragment.VideoCallingFragment
import jp.garvafen.vivommoba.view.fragment.VideoIncomingFragment
import jp.garvafen.vivommoba.view.fragment.VideoTalkFragment
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.webrtc.EglBase
import org.webrtc.VideoTrack
import timber.log.Timber

class VideoTalkActivity : BaseActivity(), VideoTalkContract.View,
    VideoCallingFragment.Event,
    VideoIncomingFragment.Event,
    VideoTalkFragment.Event,
    PointPurchaseFragment.Event {

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets this intent be started from a context that is not an
         * activity, such as a service or the application context.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, VideoTalkActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
    }

    /**
     * Koin injects the presenter lazily on first access, passing this activity as its view
     * together with an AppNavigator built from the application context and this activity.
     */
    private val presenter: VideoTalkContract.Presenter by inject {
        parametersOf(
            this,
            AppNavigator(
                applicationContext,
                this
            )
        )
    }

    /**
     * Copied from the service in onServiceConnected. Until then it is null, so warnings logged
     * earlier print null in place of an id.
     */
    private var logId: String? = null
    /**
     * Each fragment reference is set only in the matching onInitView callback and is never cleared
     * in this class.
     */
    private var talkFragment: VideoTalkFragment? = null
    private var callingFragment: VideoCallingFragment? = null
    private var incomingFragment: VideoIncomingFragment? = null
    private var pointPurchaseFragment: PointPurchaseFragment? = null

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Timber.d(".")
        // Back is turned into an end-call request. Because super.onKeyDown is skipped for this
        // key, the activity's default back handling never begins, so the presenter decides whether
        // and when the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            presenter.tapTalkEnd()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun addCallingFragment() {
        Timber.d(".")
        try {
            // A failed transaction, for example one attempted after the state has been saved, is
            // caught and logged with logId instead of crashing the call.
            supportFragmentManager.add(
                VideoCallingFragment.newInstance(),
                VideoCallingFragment.TAG
            )
        } catch (e: IllegalStateException) {
            "{$logId} {$e}".also { Timber.w(e, it) }
        }
    }

    override fun removeCallingFragment() {
        Timber.d(".")
        try {
            // Does nothing if the calling fragment has not reported onInitView, because the
            // reference is still null.
            callingFragment?.let { supportFragmentManager.remove(it) }
        } catch (e: IllegalStateException) {
            "{$logId} {$e}".also { Timber.w(e, it) }
        }
    }

    override fun showIncomingFragment() {
        Timber.d(".")
        try {
            supportFragmentManager.replace(
                VideoIncomingFragment.newInstance(),
                VideoIncomingFragment.TAG
            )
        } catch (e: IllegalStateException) {
            "{$logId} {$e}".also { Timber.w(e, it) }
        }
    }

    override fun showTalkFragment() {
        Timber.d(".")
        try {
            supportFragmentManager.replace(
                VideoTalkFragment.newInstance(),
                VideoTalkFragment.TAG
            )
        } catch (e: IllegalStateException) {
            "{$logId} {$e}".also { Timber.w(e, it) }
        }
    }

    override fun onTalkStart(pointButtonEnabled: Boolean) {
        Timber.d(".")
        talkFragment?.onTalkStart(pointButtonEnabled)
        // onCreate locks the screen to portrait. Setting the orientation to UNSPECIFIED here
        // releases that lock once the talk begins.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    override fun setElapsedSec(elapsedSec: Long) {
        talkFragment?.setElapsedTime(elapsedSec)
    }

    override fun setPoint(point: Int) {
        talkFragment?.setPoint(point)
    }

    override fun showPointPurchase() {
        Timber.d(".")
        try {
            val tag = PointPurchaseFragment.TAG
            val fragment = PointPurchaseFragment.newInstance()
            // A new instance is built before this check, but it is shown only when no fragment
            // with this tag exists, so repeated calls never stack a second purchase dialog.
            if (supportFragmentManager.findFragmentByTag(tag) != null) {
                "exists fragment($tag)".also { Timber.d(it) }
                return
            }
            fragment.show(supportFragmentManager, tag)
        } catch (e: IllegalStateException) {
            "{$logId} {$e}".also { Timber.w(it) }
        }
    }

    override fun closePointPurchase() {
        Timber.d(".")
        // Dismisses through the reference stored in onInitView. If the dialog never reported in,
        // nothing happens.
        pointPurchaseFragment?.dismiss()
    }

    override fun showAdminCommentView(text: String, color: Int) {
        Timber.d(".")
        talkFragment?.showAdminCommentView(text, color)
    }

    override fun hideAdminCommentView() {
        Timber.d(".")
        talkFragment?.hideAdminCommentView()
    }

    override fun setRemoteVideoQualityText(text: String) {
        Timber.d(".")
        talkFragment?.setRemoteVideoQuality(text)
    }

    override fun setRenderMirror(useBackCamera: Boolean, remoteVideoIsRenderedOnMainView: Boolean) {
        Timber.d(".")
        talkFragment?.setRenderMirror(useBackCamera, remoteVideoIsRenderedOnMainView)
    }

    override fun setMicStateButton(isMute: Boolean) {
        Timber.d(".")
        talkFragment?.setMicStateButton(isMute)
    }

    override fun setCameraStateButton(isEnabled: Boolean) {
        Timber.d(".")
        talkFragment?.setCameraStateButton(isEnabled)
    }

    override fun setCameraPositionButton(useBackCamera: Boolean) {
        Timber.d(".")
        talkFragment?.setCameraPositionButton(useBackCamera)
    }

    override fun showEndTalkView() {
        Timber.d(".")
        talkFragment?.setTalkEndViewVisibility(true)
    }

    override fun initRender(eglBaseContext: EglBase.Context) {
        Timber.d(".")
        talkFragment?.initRenderers(eglBaseContext)
    }

    override fun renderVideo(videoTrack: VideoTrack, onMainView: Boolean) {
        Timber.d(".")
        talkFragment?.renderVideo(videoTrack, onMainView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.i(".")
        super.onCreate(savedInstanceState)
        // Window setup runs before binding, and the portrait lock set here stays in force until
        // onTalkStart releases it.
        window.keepScreen()
        window.fullScreen()
        showWhenLocked()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Binding is the entry point of the call flow. The presenter is started only later, from
        // onServiceConnected, not from onCreate.
        WebRtcService.bindService(this, connection)
    }

    override fun onDestroy() {
        Timber.i(".")
        super.onDestroy()
        // unbindService throws IllegalArgumentException when the connection is not registered.
        // That case is logged so presenter.stop still runs afterwards.
        try {
            unbindService(connection)
        } catch (e: IllegalArgumentException) {
            "{$logId} $e".also { Timber.w(it) }
        }
        presenter.stop()
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(component: ComponentName, binder: IBinder) {
            Timber.i("onWebRtcServiceConnected $binder")
            // The safe cast turns a binder of an unexpected type into null, and that null is
            // handled like a missing service: the service is stopped and the activity finishes.
            val localBinder = binder as? WebRtcService.LocalBinder
            val webRtcService = localBinder?.getService() ?: run {
                "{${this@VideoTalkActivity.logId}} service is null".also { Timber.w(it) }
                WebRtcService.stopService(this@VideoTalkActivity)
                finish()
                return
            }
            // logId is taken before the liveness check so that the dead-service warning below
            // already carries the service's id.
            logId = webRtcService.logId
            // A service that is bound but no longer alive is stopped, and the presenter is never
            // started for it.
            if (!webRtcService.isAlive) {
                "{${this@VideoTalkActivity.logId}} service is dead".also { Timber.w(it) }
                WebRtcService.stopService(this@VideoTalkActivity)
                finish()
                return
            }
            "{${this@VideoTalkActivity.logId}} presenter.start".also { Timber.i(it) }
            presenter.start(webRtcService)
        }

        override fun onServiceDisconnected(component: ComponentName) {
            Timber.i("onWebRtcServiceDisconnected")
            // Losing the service connection ends the screen, since the presenter cannot run
            // without the service.
            finish()
        }

        override fun onBindingDied(component: ComponentName) {
            Timber.i("onWebRtcServiceBindingDied")
            finish()
        }
    }

    override fun onInitView(sender: VideoCallingFragment) {
        Timber.d(".")
        callingFragment = sender
        // The fragment calls back once its view is ready. The DTO from the presenter supplies the
        // caller's handle name and icon URL.
        val dto = presenter.onCallingFragmentStart()
        sender.setUserProfile(this, dto.handleName, dto.iconImageUrl)
    }

    override fun onTapEndCall(sender: VideoCallingFragment) {
        Timber.d(".")
        presenter.tapTalkEnd()
    }

    override fun onInitView(sender: VideoIncomingFragment) {
        Timber.d(".")
        incomingFragment = sender
        // The incoming screen receives the caller's full profile from a single DTO, passed by name
        // to setUserProfile.
        val dto = presenter.onIncomingFragmentStart()
        sender.setUserProfile(
            context = this,
            age = dto.age,
            area = dto.area,
            memo = dto.memo,
            talkCount = dto.talkCount,
            handleName = dto.handleName,
            isFollow = dto.isFollow,
            iconImageUrl = dto.iconImageUrl
        )
    }

    override fun onTapAccept(sender: VideoIncomingFragment) {
        Timber.d(".")
        presenter.tapAccept()
    }

    override fun onTapDecline(sender: VideoIncomingFragment) {
        Timber.d(".")
        presenter.tapDecline()
    }

    override fun onInitView(sender: VideoTalkFragment) {
        Timber.d(".")
        talkFragment = sender
        // Every control on the talk screen is initialised from one presenter snapshot, so the view
        // starts out matching the presenter's current mic, camera, quality and point state.
        val dto = presenter.onTalkFragmentStart()
        sender.setUserProfile(this, dto.handleName)
        sender.setPointViewVisibility(dto.pointViewIsShow)
        sender.setRemoteVideoQuality(dto.remoteVideoQualityText)
        sender.setMicStateButton(dto.micIsMute)
        sender.setCameraStateButton(dto.cameraIsEnabled)
        sender.setPoint(dto.point)
        // The timer display starts at zero; the presenter then advances it through setElapsedSec.
        sender.setElapsedTime(0)
    }

    override fun onTapRenderPosition(sender: VideoTalkFragment) {
        Timber.d(".")
        presenter.tapRenderPosition()
    }

    override fun onTapCameraPosition(sender: VideoTalkFragment) {
        Timber.d(".")
        presenter.tapCameraPosition()
    }

    override fun onTapCameraState(sender: VideoTalkFragment) {
        Timber.d(".")
        presenter.tapCameraState()
    }

    override fun onTapMicStateButton(sender: VideoTalkFragment) {
        Timber.d(".")
        presenter.tapMicState()
    }

    override fun onTapChangeRemoteQuality(sender: VideoTalkFragment) {
        Timber.d(".")
        presenter.tapChangeRemoteQuality()
    }

    override fun onTapEndCall(sender: VideoTalkFragment) {
        Timber.d(".")
        presenter.tapTalkEnd()
    }

    override fun onTapPointButton(sender: VideoTalkFragment) {
        Timber.d(".")
        presenter.tapPoint()
    }

    override fun onInitView(sender: PointPurchaseFragment) {
        Timber.d(".")
        pointPurchaseFragment = sender
        // The purchase page URL comes from the presenter. Events raised by that page come back
        // through onWebViewRequest.
        sender.loadUrl(presenter.onPointPurchaseFragmentStart())
    }

    override fun onWebViewRequest(sender: PointPurchaseFragment, event: PointAddWebEvent) {
        Timber.d("event is $event")
        // Web events are forwarded to the presenter unchanged; the activity only logs them.
        presenter.pointPurchaseEvent(event)
    }

}
