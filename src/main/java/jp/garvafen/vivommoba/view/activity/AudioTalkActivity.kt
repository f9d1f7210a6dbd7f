/*
 * Runs the audio call screen around a bound WebRtcService, starting the presenter only once that
 * service is bound and alive. The presenter then drives the screen through the View contract: it
 * picks the incoming or talk fragment and pushes timer, point, speaker, mic and end-of-call
 * updates. Those updates reach a fragment only after it has called its onInitView, which hands it
 * to the activity and pulls its initial data from the presenter. Taps and web events from the
 * fragments are forwarded back to the presenter. Teardown unbinds the service and then stops the
 * presenter.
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
import jp.garvafen.vivommoba.contract.AudioTalkContract
import jp.garvafen.vivommoba.extension.replace
import jp.garvafen.vivommoba.extension.showWhenLocked
import jp.garvafen.vivommoba.navigator.AppNavigator
import jp.garvafen.vivommoba.service.WebRtcService
import jp.garvafen.vivommoba.shared.DialKey
import jp.garvafen.vivommoba.shared.PointAddWebEvent
import jp.garvafen.vivommoba.view.fragment.AudioIncomingFragment
import jp.garvafen.vivommoba.view.fragment.AudioTalkFragment
import jp.garvafen.vivommoba.view.fragment.PointPurchaseFragment
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import timber.log.Timber

class AudioTalkActivity :
  BaseActivity(),
  AudioTalkContract.View,
  AudioTalkFragment.Event,
  AudioIncomingFragment.Event,
  PointPurchaseFragment.Event {

  companion object {
    fun createIntent(context: Context): Intent =
      Intent(context, AudioTalkActivity::class.java).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
  }

  /**
   * Koin's inject is lazy, so the presenter is built with this view and a navigator on first use
   * rather than at construction.
   */
  private val presenter: AudioTalkContract.Presenter by inject {
    parametersOf(this, AppNavigator(applicationContext, this))
  }

  /**
   * Copied from the bound service in onServiceConnected; log lines written before then show null.
   */
  private var logId: String? = null

  /**
   * Each reference is set only when that fragment calls onInitView. Until then, the forwarding
   * methods below do nothing because of the safe calls.
   */
  private var incomingFragment: AudioIncomingFragment? = null
  private var talkFragment: AudioTalkFragment? = null
  private var pointPurchaseFragment: PointPurchaseFragment? = null

  private val proximitySensorManager = AppProximitySensorManager(this)

  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    Timber.d(".")
    // Back ends the call through the presenter and returns false without calling super, so the
    // default back handling never runs for this key.
    return if (keyCode == KeyEvent.KEYCODE_BACK) {
      presenter.tapTalkEnd()
      false
    } else {
      super.onKeyDown(keyCode, event)
    }
  }

  override fun showIncomingFragment() {
    Timber.d(".")
    // An IllegalStateException from the fragment transaction is logged with the call's logId
    // instead of crashing the screen.
    try {
      supportFragmentManager.replace(AudioIncomingFragment.newInstance(), AudioIncomingFragment.TAG)
    } catch (e: IllegalStateException) {
      Timber.w(e, "{$logId} {$e}")
    }
  }

  override fun showTalkFragment() {
    Timber.d(".")
    try {
      supportFragmentManager.replace(AudioTalkFragment.newInstance(), AudioTalkFragment.TAG)
    } catch (e: IllegalStateException) {
      Timber.w(e, "{$logId} {$e}")
    }
  }

  override fun onTalkStart(pointButtonEnabled: Boolean) {
    Timber.d(".")
    talkFragment?.onTalkStart(pointButtonEnabled)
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
      // If a dialog is already registered under the tag, a second request shows no duplicate, and
      // the instance created above is simply discarded.
      if (supportFragmentManager.findFragmentByTag(tag) != null) {
        Timber.d("exists fragment($tag)")
        return
      }
      fragment.show(supportFragmentManager, tag)
    } catch (e: IllegalStateException) {
      Timber.w("{$logId} {$e}")
    }
  }

  override fun closePointPurchase() {
    Timber.d(".")
    // This has no effect if the dialog never reported onInitView.
    pointPurchaseFragment?.dismiss()
  }

  override fun setSpeakerButton(speakerEnabled: Boolean) {
    Timber.d(".")
    talkFragment?.setSpeakerButton(speakerEnabled)
  }

  override fun setMicStateButton(isMute: Boolean) {
    Timber.d(".")
    talkFragment?.setMicStateButton(isMute)
  }

  override fun showEndTalkView() {
    Timber.d(".")
    talkFragment?.setTalkEndViewVisibility(true)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    Timber.i(".")
    super.onCreate(savedInstanceState)
    showWhenLocked()
    // Binding only starts the connection; the presenter is not started until onServiceConnected
    // succeeds.
    WebRtcService.bindService(this, connection)
  }

  override fun onResume() {
    Timber.i(".")
    super.onResume()
    // Paired with the unregister in onPause, so the sensor is watched only while the screen is in
    // the foreground.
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
      // Android throws IllegalArgumentException when the connection is not registered. That is
      // logged, so presenter.stop still runs.
      unbindService(connection)
    } catch (e: IllegalArgumentException) {
      Timber.w("{$logId} $e")
    }
    presenter.stop()
  }

  override fun onInitView(sender: AudioIncomingFragment) {
    Timber.d(".")
    incomingFragment = sender
    val dto = presenter.onIncomingFragmentStart()
    // The profile is read synchronously from the presenter as soon as the incoming fragment's view
    // is ready.
    sender.setUserProfile(this, dto.age, dto.area, dto.memo, dto.talkCount, dto.handleName, dto.isFollow, dto.iconImageUrl)
  }

  override fun onTapAccept(sender: AudioIncomingFragment) {
    Timber.d(".")
    presenter.tapAccept()
  }

  override fun onTapDecline(sender: AudioIncomingFragment) {
    Timber.d(".")
    presenter.tapDecline()
  }

  override fun onInitView(sender: AudioTalkFragment) {
    Timber.d(".")
    talkFragment = sender
    val dto = presenter.onTalkFragmentStart()
    sender.setUserProfile(this, dto.handleName, dto.iconImageUrl)
    sender.setSpeakerButton(dto.speakerIsEnabled)
    sender.setMicStateButton(dto.micIsMute)
    sender.setStateIcon(dto.stateIsCalling)
    sender.setPointViewVisibility(dto.pointViewIsShow)
    sender.setPoint(dto.point)
    // The timer starts at zero here; later values arrive through setElapsedSec.
    sender.setElapsedTime(0)
  }

  override fun onTapSpeakerButton(sender: AudioTalkFragment) {
    Timber.d(".")
    presenter.tapSpeaker()
  }

  override fun onTapMicStateButton(sender: AudioTalkFragment) {
    Timber.d(".")
    presenter.tapMic()
  }

  override fun onTapKeypad(sender: AudioTalkFragment, dialKey: DialKey) {
    Timber.d(".")
    presenter.tapKeypad(dialKey)
  }

  override fun onTapEndCall(sender: AudioTalkFragment) {
    Timber.d(".")
    presenter.tapTalkEnd()
  }

  override fun onTapPointButton(sender: AudioTalkFragment) {
    Timber.d(".")
    presenter.tapPoint()
  }

  override fun onInitView(sender: PointPurchaseFragment) {
    Timber.d(".")
    pointPurchaseFragment = sender
    // The purchase page URL comes from the presenter; the page's events return through
    // onWebViewRequest.
    sender.loadUrl(presenter.onPointPurchaseFragmentStart())
  }

  override fun onWebViewRequest(sender: PointPurchaseFragment, event: PointAddWebEvent) {
    Timber.d("event is $event")
    presenter.pointPurchaseEvent(event)
  }

  private val connection = object : ServiceConnection {

    override fun onServiceConnected(component: ComponentName, binder: IBinder) {
      Timber.i("onWebRtcServiceConnected $binder")
      // If the binder is not a LocalBinder, the as? cast yields null. The service is then stopped
      // and the screen closed.
      val service = (binder as? WebRtcService.LocalBinder)?.getService()
      if (service == null) {
        Timber.w("{$logId} service is null")
        WebRtcService.stopService(this@AudioTalkActivity)
        finish()
        return
      }
      logId = service.logId
      // A service that is no longer alive is handled the same way, so the presenter is never
      // started against it.
      if (!service.isAlive) {
        Timber.w("{$logId} service is dead")
        WebRtcService.stopService(this@AudioTalkActivity)
        finish()
        return
      }
      Timber.i("{$logId} presenter.start")
      presenter.start(service)
    }

    override fun onServiceDisconnected(component: ComponentName) {
      Timber.i("onWebRtcServiceDisconnected")
      // A lost connection, like a dead binding below, simply closes the screen.
      finish()
    }

    override fun onBindingDied(component: ComponentName) {
      Timber.i("onWebRtcServiceBindingDied")
      finish()
    }
  }
}
