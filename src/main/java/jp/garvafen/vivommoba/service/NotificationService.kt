/*
 * Receives Firebase messaging callbacks and hands them to a NotificationContract.Presenter
 * obtained from Koin. Incoming messages are dropped while WebRtcService reports itself running.
 * Otherwise the device is woken with a wake lock before the presenter handles the message. New
 * tokens go straight to the presenter.
 */
package jp.garvafen.vivommoba.service

import android.content.Context
import android.os.PowerManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import jp.garvafen.vivommoba.MyApplication
import jp.garvafen.vivommoba.contract.NotificationContract
import jp.garvafen.vivommoba.navigator.AppNavigator
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import timber.log.Timber

class NotificationService: FirebaseMessagingService() {

    /**
     * The by inject delegate is lazy, so the presenter and its AppNavigator are built on first
     * use, when applicationContext is already available.
     */
    private val presenter: NotificationContract.Presenter by inject {
        parametersOf(this, AppNavigator(applicationContext, null))
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        Timber.i("onMessageReceived is ${remoteMessage}")
        super.onMessageReceived(remoteMessage)

        if (WebRtcService.isRunning(MyApplication.instance, false)) {
            Timber.w("received  message when talking")
            return
        }
        // 端末を起こし、メッセージ処理中はスリープさせない
        val wakeLock = (getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(
            PowerManager.ON_AFTER_RELEASE or PowerManager.ACQUIRE_CAUSES_WAKEUP or PowerManager.PARTIAL_WAKE_LOCK,
            TAG
        )
        // The timeout releases the lock after 10 seconds (10 * 1000 ms) without an explicit
        // release call.
        wakeLock.acquire(10 * 1000L)

        presenter.onMessageReceived(remoteMessage)

    }

    override fun onNewToken(token: String) {

        Timber.i("onNewToken is ${token}")
        super.onNewToken(token)

        presenter.onNewToken(token)
    }

    companion object {

        private val TAG = javaClass.name
    }
}
