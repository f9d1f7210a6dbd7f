/*
 * Drives the top screen: start either opens the stored transition website or, for a talk or live
 * start with a reservation id, asks for permissions and then opens the talk screen with the
 * fetched start data. start and stop manage one CompositeDisposable as a pair, and each start
 * disposes the previous flow first. The screen is locked while the permission and query chain
 * runs, and it is unlocked in both the success and the error callback. tapReturn lets the user
 * reach the same website by hand and shows a dialog when no URL is stored.
 */
package jp.garvafen.vivommoba.presenter

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import jp.garvafen.vivommoba.MyApplication
import jp.garvafen.vivommoba.R
import jp.garvafen.vivommoba.contract.TopContract
import jp.garvafen.vivommoba.extension.errorString
import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.service.WebRtcService
import jp.garvafen.vivommoba.shared.StartUpType
import jp.garvafen.vivommoba.useCase.LiveStartQueryService
import jp.garvafen.vivommoba.useCase.TalkStartQueryService
import timber.log.Timber

class TopPresenter(
    private val view: TopContract.View,
    private val navigator: TopContract.Navigator,
    private val accountRepository: AccountRepository,
    private val talkStartQueryService: TalkStartQueryService,
    private val liveStartQueryService: LiveStartQueryService
) : TopContract.Presenter {

    /**
     * This is recreated on each start, even when data is null, and set to null by stop, so only
     * the latest flow's subscriptions are kept in it.
     */
    private var disposable: CompositeDisposable? = null

    override fun stop() {
        Timber.i(".")

        disposable?.dispose()

        disposable = null
    }

    override fun start(data: Pair<StartUpType, String?>?) {
        Timber.i("data is $data")
        disposable?.dispose()

        disposable = CompositeDisposable()

        // The check comes after the new container is made, so a null start still cancels any
        // earlier flow.
        if (data == null) {
            Timber.w("data is null")
            return
        }

        // data.first: 起動種別
        // data.second: 予約ID (StartTalk / StartLive の場合)

        val startUpType = data.first
        Timber.i("startUpType = $startUpType")

        val reservationId = data.second

        when (startUpType) {
            StartUpType.ReturnWebSite -> {
                // With no stored URL nothing happens here, whereas tapReturn shows a dialog in the
                // same case.
                val url = accountRepository.getTransitionWebSite() ?: return

                navigator.showWebSite(url)
            }
            StartUpType.StartTalk, StartUpType.StartLive -> {
                // Without an id there is nothing to query, so the screen is never locked and no
                // permission dialog is shown.
                if (reservationId == null) {
                    Timber.w("reservationId is null")
                    return
                }

                // 画面ロック
                view.lockScreen(true)

                // パーミッションダイアログ表示
                val permissionDisposable = view.showPermissionDialog()
                    .flatMap { authorized ->
                        if (authorized.not()) {
                            Timber.w("$reservationId: not authorized")

                            // デバイス設定を表示する
                            navigator.showDeviceSetting()
                            // This emits false, so the subscriber only logs the result and unlocks
                            // the screen.
                            Single.just(authorized)
                        } else {
                            Timber.i("$reservationId: authorized")

                            // 起動種別に応じて通話開始情報を取得する
                            val single = if (startUpType == StartUpType.StartLive) {
                                liveStartQueryService.get(reservationId)
                            } else {
                                talkStartQueryService.getByCaller(reservationId)
                            }

                            // 通話画面へ遷移
                            single.flatMap { ret ->
                                Timber.i("$reservationId: talkStartQueryService result is $ret")
                                navigator.showTalk(ret)

                                // The true permission flag is re-emitted so that both branches
                                // give the subscriber the same Boolean type.
                                Single.just(authorized)
                            }
                        }
                    }
                    .subscribe({ canProceed ->
                        Timber.i("$reservationId: startTalk authorized is $canProceed")

                        // 画面ロック解除
                        view.lockScreen(false)
                    }, { err ->
                        Timber.w(err, "$reservationId: startTalk error")

                        // The screen is unlocked on error as well, so a failed permission dialog
                        // or query does not leave it locked.
                        view.lockScreen(false)
                        view.showToast(err.errorString)
                    })
                disposable?.add(permissionDisposable)
            }
            else -> {
            }
        }
    }

    override fun onResume() {
        Timber.i(".")

        // The result only produces a warning log, and no navigation or service stop follows from
        // it.
        if (WebRtcService.isRunning(MyApplication.instance, true)) {
            Timber.w("service is already launched")
        }
    }

    override fun tapReturn() {
        Timber.i(".")
        val url = accountRepository.getTransitionWebSite()
        if (url == null) {
            view.showDialog("", MyApplication.instance.getString(R.string.tran_url_is_empty))
            return
        }
        navigator.showWebSite(url)
    }
}
