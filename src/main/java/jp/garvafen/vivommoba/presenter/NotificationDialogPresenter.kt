/*
 * Shows one notification message as a dialog and closes the host activity whatever the user picks.
 * start replaces the CompositeDisposable, builds the title and button labels from string resources
 * and subscribes to the view's dialog; stop disposes that subscription. A positive tap with a
 * non-empty URL asks the account repository for the target pair and hands it to the navigator
 * before finishing.
 */
package jp.garvafen.vivommoba.presenter

import io.reactivex.disposables.CompositeDisposable

import jp.garvafen.vivommoba.MyApplication
import jp.garvafen.vivommoba.R
import jp.garvafen.vivommoba.contract.NotificationDialogContract
import jp.garvafen.vivommoba.domain.entity.AppNotificationEntity
import jp.garvafen.vivommoba.repository.AccountRepository

import timber.log.Timber

class NotificationDialogPresenter(
    private val view: NotificationDialogContract.View,
    private val navigator: NotificationDialogContract.Navigator,
    private val accountRepository: AccountRepository
) : NotificationDialogContract.Presenter {
    private var disposable: CompositeDisposable? = null

    override fun stop() {
        Timber.i(".")
        disposable?.dispose()
        disposable = null
    }

    override fun start(appNotificationEntity: AppNotificationEntity) {
        Timber.i(".")
        disposable?.dispose()
        disposable = CompositeDisposable()

        // Show dialog
        val title = MyApplication.instance.getString(R.string.app_name)
        val message = appNotificationEntity.message
        val positiveText = MyApplication.instance.getString(R.string.dialog_display)
        val negativeText = MyApplication.instance.getString(R.string.dialog_close)
        // Each outcome, positive, negative or error, ends in finishActivity, so the activity is
        // closed once the dialog resolves.
        val dialogDisposable = view.showDialogWithAction(title, message, positiveText, negativeText)
            .subscribe(
                { action ->
                    Timber.i(".")
                    if (action.isPositive) {
                        Timber.i("tap positive")
                        // An empty URL skips navigation; the activity is still finished.
                        if (appNotificationEntity.url.isNotEmpty()) {
                            val pair = accountRepository.getTransitionWebSite(appNotificationEntity.url)
                            navigator.showWebSite(pair)
                        }
                        view.finishActivity()
                    } else {
                        Timber.i("tap negative")
                        view.finishActivity()
                    }
                },
                { e ->
                    Timber.w(e.toString())
                    view.finishActivity()
                }
            )
        disposable?.add(dialogDisposable)
    }
}
