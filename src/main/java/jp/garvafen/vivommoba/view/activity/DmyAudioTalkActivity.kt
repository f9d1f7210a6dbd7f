/*
 * Hosts a voice call screen that binds to WebRtcService and, once the bound service proves alive,
 * hands it to a presenter that drives the call. The presenter calls back through the View methods
 * to swap between the incoming and talk fragments and to update elapsed time, speaker state and
 * the end view. The fragments report taps through their Event interfaces, and those taps are
 * forwarded to the presenter. Binding starts in onCreate and is released in onDestroy, where the
 * presenter is also stopped, while the proximity sensor listener is held only between onResume and
 * onPause.
 */
package jp.garvafen.vivommoba.view.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.KeyEvent

import jp.co.bravino.softphone.shared.AppProximitySensorManager
import jp.garvafen.vivommoba.contract.DmyAudioTalkContract
import jp.garvafen.vivommoba.extension.replace
import jp.garvafen.vivommoba.extension.showWhenLocked
import jp.garvafen.vivommoba.navigator.AppNavigator
import jp.garvafen.vivommoba.service.WebRtcService
import jp.garvafen.vivommoba.view.fragment.DmyAudioIncomingFragment
import jp.garvafen.vivommoba.view.fragment.DmyAudioTalkFragment

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.parametersOf

import timber.log.Timber

class DmyAudioTalkActivity : BaseActivity(), DmyAudioTalkContract.View,
        DmyAudioTalkFragment.Event, DmyAudioIncomingFragment.Event {

    /**
     * Set when the incoming fragment reports onInitView; null until then.
     */
    private var incomingFragment: DmyAudioIncomingFragment? = null
    /**
     * Copied from the bound service once connected, so log lines written before that print null
     * for it.
     */
    private var logId: String? = null
    /**
     * Set by the talk fragment's onInitView; the View methods below use safe calls, so updates
     * sent before the fragment exists are dropped.
     */
    private var talkFragment: DmyAudioTalkFragment? = null

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Timber.i("onWebRtcServiceConnected $service")
            // A binder of another type and a null service both land in the same branch: the
            // service is stopped and the screen closes.
            val localService = (service as? WebRtcService.LocalBinder)?.getService()
            if (localService == null) {
                Timber.w("{$logId} service is null")
                WebRtcService.stopService(this@DmyAudioTalkActivity)
                finish()
                return
            }
            logId = localService.logId
            // A service that is bound but no longer alive is stopped rather than handed to the
            // presenter.
            if (!localService.isAlive) {
                Timber.w("{$logId} service is dead")
                WebRtcService.stopService(this@DmyAudioTalkActivity)
                finish()
                return
            }
            Timber.i("{$logId} presenter.start")
            // Reached only with a live service, so the presenter always starts with one.
            presenter.start(localService)
        }
        // Losing the connection to the service closes the screen.
        override fun onServiceDisconnected(name: ComponentName) {
            Timber.i("onWebRtcServiceDisconnected")
            finish()
        }

        // A dead binding also closes the screen rather than waiting for a reconnect.
        override fun onBindingDied(name: ComponentName) {
            Timber.i("onWebRtcServiceBindingDied")
            finish()
        }
    }

    /**
     * Resolved from the Koin scope on first access, with this activity as the view and a navigator
     * built from the application context; later accesses reuse the same instance.
     */
    private val presenter: DmyAudioTalkContract.Presenter by lazy {
        getKoinScope().get<DmyAudioTalkContract.Presenter> {
            parametersOf(this, AppNavigator(applicationContext, this))
        }
    }
    /**
     * Constructed with this activity; its listener is registered with the window in onResume and
     * removed in onPause.
     */
    private val proximitySensorManager = AppProximitySensorManager(this)

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Timber.d(".")
        when (keyCode) {
            // Back becomes an end-call tap; returning false without calling super skips the
            // default back handling in onKeyDown.
            KeyEvent.KEYCODE_BACK -> {
                presenter.tapTalkEnd()
                return false
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun showIncomingFragment() {
        Timber.d(".")
        try {
            // An IllegalStateException from the fragment transaction is logged rather than
            // rethrown, so the current fragment stays on screen.
            supportFragmentManager.replace(
                    DmyAudioIncomingFragment.newInstance(),
                    DmyAudioIncomingFragment.TAG)
        } catch (e: IllegalStateException) {
            Timber.w(e, "{$logId} {$e}")
        }
    }

    override fun showTalkFragment() {
        Timber.d(".")
        try {
            supportFragmentManager.replace(
                    DmyAudioTalkFragment.newInstance(),
                    DmyAudioTalkFragment.TAG)
        } catch (e: IllegalStateException) {
            Timber.w(e, "{$logId} {$e}")
        }
    }

    override fun setElapsedSec(elapsedSec: Long) {
        talkFragment?.setElapsedTime(elapsedSec)
    }

    override fun setSpeakerButton(speakerEnabled: Boolean) {
        Timber.d(".")
        talkFragment?.setSpeakerButton(speakerEnabled)
    }

    override fun showEndTalkView() {
        Timber.d(".")
        talkFragment?.setTalkEndViewVisibility(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.i(".")
        super.onCreate(savedInstanceState)
        showWhenLocked()
        // Paired with unbindService in onDestroy.
        WebRtcService.bindService(this, connection)
    }

    override fun onResume() {
        Timber.i(".")
        super.onResume()
        proximitySensorManager.registerSensorListener(window)
    }

    override fun onPause() {
        Timber.i(".")
        super.onPause()
        proximitySensorManager.unregisterSensorListener()
    }

    override fun onDestroy() {
        Timber.i(".")
        super.onDestroy()
        try {
            // unbindService throws IllegalArgumentException when the connection is not registered;
            // that case is only logged.
            unbindService(connection)
        } catch (e: IllegalArgumentException) {
            Timber.w("{$logId} $e")
        }
        // If the presenter was never accessed before, this access creates it just to stop it.
        presenter.stop()
    }

    override fun onInitView(sender: DmyAudioIncomingFragment) {
        Timber.d(".")
        this.incomingFragment = sender
        presenter.onIncomingFragmentStart()
    }

    override fun onTapAccept(sender: DmyAudioIncomingFragment) {
        Timber.d(".")
        presenter.tapAccept()
    }

    override fun onTapDecline(sender: DmyAudioIncomingFragment) {
        Timber.d(".")
        presenter.tapDecline()
    }

    override fun onInitView(sender: DmyAudioTalkFragment) {
        Timber.d(".")
        this.talkFragment = sender
        // The presenter supplies the initial speaker state, and the timer display always starts at
        // zero.
        val dto = presenter.onTalkFragmentStart()
        talkFragment?.let {
            it.setSpeakerButton(dto.speakerIsEnabled)
            it.setElapsedTime(0)
        }
    }

    override fun onTapSpeakerButton(sender: DmyAudioTalkFragment) {
        Timber.d(".")
        presenter.tapSpeaker()
    }

    override fun onTapEndCall(sender: DmyAudioTalkFragment) {
        Timber.d(".")
        presenter.tapTalkEnd()
    }

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
         * activity.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, DmyAudioTalkActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
    }
}
