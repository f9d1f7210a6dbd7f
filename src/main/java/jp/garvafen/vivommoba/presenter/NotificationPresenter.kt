/*
 * Handles push messages and token refreshes from Firebase Cloud Messaging. onMessageReceived wraps
 * the message data in an AppNotificationEntity and branches on its type: an incoming call queries
 * talk start data and passes it to the navigator, an info message posts a system notification and
 * opens the dialog activity, and any other type is only logged. onNewToken stores the token
 * through the account repository.
 */
package jp.garvafen.vivommoba.presenter

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

import com.google.firebase.messaging.RemoteMessage

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

import jp.garvafen.vivommoba.MyApplication
import jp.garvafen.vivommoba.contract.NotificationContract
import jp.garvafen.vivommoba.domain.entity.AppNotificationEntity
import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.service.WebRtcService
import jp.garvafen.vivommoba.shared.BrowserScheme
import jp.garvafen.vivommoba.shared.InfoNotificationBuilder
import jp.garvafen.vivommoba.shared.NotificationType
import jp.garvafen.vivommoba.shared.Prefs
import jp.garvafen.vivommoba.useCase.TalkStartQueryService
import jp.garvafen.vivommoba.view.activity.NotificationDialogActivity

import timber.log.Timber

class NotificationPresenter(
    private val context: Context,
    private val navigator: NotificationContract.Navigator,
    private val accountRepository: AccountRepository,
    private val talkStartQueryService: TalkStartQueryService
) : NotificationContract.Presenter {
    /**
     * Created once and never disposed or cleared in this class, so each incoming call subscription
     * stays added.
     */
    private var disposable: CompositeDisposable = CompositeDisposable()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Timber.i("remote data: %s", remoteMessage.data)

        val entity = AppNotificationEntity(remoteMessage.data)
        Timber.i("entity is {$entity}")
        if (entity.isIncomingCallNotification()) {
            Timber.i("data.type is incoming")
            // An incoming call while the service already runs is dropped, and no query is made.
            if (WebRtcService.isRunning(MyApplication.instance, true)) {
                Timber.w("service is already launched")
                return
            }
            val incomingDisposable = talkStartQueryService.getByCallee()
                .flatMap { ret ->
                    Timber.i("${ret.communicationId}: talkStartQueryService result is $ret")
                    navigator.showIncoming(ret)
                    // Unit only completes the chain; the result is consumed by showIncoming.
                    Single.just(Unit)
                }.subscribe(
                    {
                        Timber.i("success talkStartQueryService.getByCallee")
                    },
                    { e ->
                        Timber.w(e, "faield talkStartQueryService.getByCallee")
                    }
                )
            disposable.add(incomingDisposable)
        } else if (entity.isInfoNotification()) {
            Timber.i("data.type is info")
            showMessageNotification(entity)
        } else {
            Timber.w("data.type is unknown")
        }
    }

    override fun onNewToken(token: String) {
        Timber.i(".")
        accountRepository.set(token)
    }

    private fun showMessageNotification(entity: AppNotificationEntity) {
        val browserIntent = browserIntent(entity.url)
        // With request code 0 and FLAG_UPDATE_CURRENT, an intent matching an existing one updates
        // its extras instead of making a new pending intent; FLAG_IMMUTABLE stops receivers from
        // changing it.
        val pendingIntent = PendingIntent.getActivity(
            context, 0, browserIntent,
            // enable to update intent. 201326592 = FLAG_UPDATE_CURRENT or FLAG_IMMUTABLE
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notificationBuilder =
            InfoNotificationBuilder.getInstance(context, entity.message, pendingIntent, NotificationType.info)
        // create Notification Object and display to user
        notificationBuilder.notifiy()

        // show dialog
        context.startActivity(NotificationDialogActivity.createIntent(context, entity))
    }

    private fun browserIntent(strUrl: String): Intent {
        val uri = Uri.parse(strUrl)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Browsers that honor this android.provider.Browser extra reuse one window for links from
        // this package.
        intent.putExtra("com.android.browser.application_id", context.packageName)

        val browseScheme = Prefs.get(MyApplication.instance).browseScheme
        // A null preference becomes an empty string; when BrowserScheme.from gives null the intent
        // is left unbound and the system picks the handler.
        val scheme = BrowserScheme.from(browseScheme ?: "")
        if (scheme != null) {
            intent.setPackage(scheme.packageName)
        }
        return intent
    }
}
