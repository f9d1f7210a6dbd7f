/*
 * Runs the splash start-up flow: it stores the incoming scheme, asks whether the app may be used,
 * and then routes to the device settings, the app store, or on to a main screen. start disposes
 * any earlier subscription before it creates a new CompositeDisposable, so a second start leaves
 * only the latest flow alive, and stop disposes and clears it. The availability result becomes a
 * Boolean that is true only on the Nothing transition, after an account has been issued if one was
 * needed. false means a screen was already shown. On success, the stored account's
 * linkedVivoProgram flag chooses between the dmy top and the top screen.
 */
package jp.garvafen.vivommoba.presenter

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import jp.garvafen.vivommoba.contract.SplashContract
import jp.garvafen.vivommoba.domain.valueObject.AppScheme
import jp.garvafen.vivommoba.extension.errorString
import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.shared.StartUpType
import jp.garvafen.vivommoba.useCase.AppAvailableQueryService
import timber.log.Timber

class SplashPresenter(
    private val view: SplashContract.View,
    private val navigator: SplashContract.Navigator,
    private val accountRepository: AccountRepository,
    private val appAvailableQueryService: AppAvailableQueryService
) : SplashContract.Presenter {
    /**
     * This is null until start runs and again after stop, and it holds the subscription of the
     * current start flow.
     */
    private var disposable: CompositeDisposable? = null

    override fun stop() {
        Timber.i(".")
        disposable?.dispose()

        disposable = null
    }

    override fun start(scheme: AppScheme?) {
        Timber.i("scheme is $scheme")
        disposable?.dispose()

        disposable = CompositeDisposable()

        accountRepository.set(scheme)

        // A null scheme falls back to StartUpType.Undefined, and that value is what is later
        // passed to showTop.
        val startUpType = scheme?.startUpType() ?: StartUpType.Undefined
        val startDisposable = appAvailableQueryService.get(view)
            .flatMap { result: AppAvailableQueryService.Dto ->
                // アプリの利用可否に応じて遷移先を決める
                when (result.transition) {
                    AppAvailableQueryService.Transition.Nothing -> {
                        // アカウント発行済みの場合は再度アカウント発行する必要は無い
                        val issued = accountRepository.get().issued
                        if (issued) {
                            Timber.i("account issued")
                            Single.just(true)
                        } else {
                            // The value from issue is discarded, and mapping it to true lets the
                            // subscriber go on as in the already-issued case.
                            accountRepository.issue().map { true }
                        }
                    }

                    AppAvailableQueryService.Transition.DeviceSetting -> {
                        navigator.showDeviceSetting()
                        Single.just(false)
                    }
                    AppAvailableQueryService.Transition.AppStore -> {
                        navigator.showAppStore(result.url)
                        Single.just(false)
                    }
                }
            }
            .subscribe({ canProceed ->
                Timber.i("canProceed is $canProceed")
                // false means the flatMap has already opened device settings or the app store, so
                // no further routing is done.
                if (!canProceed) return@subscribe

                // The account is read again after the chain, so an account issued in the step
                // above is the one that decides the route.
                val account = accountRepository.get()

                Timber.d("account.issued ? ${account.issued}")
                Timber.d("account.idcode ? ${account.getIdcode(true)}")
                Timber.d("account.type ? ${account.type}")
                Timber.d("account.progId ? ${account.progId}")
                Timber.d("account.linkedVivoProgram ? ${account.linkedVivoProgram}")
                Timber.d("account.dmyAuthenticated ? ${account.dmyAuthenticated}")

                // vivoプログラムと未連携の場合は dmy トップを表示する
                if (!account.linkedVivoProgram) {
                    navigator.showDmyTop()
                } else {
                    navigator.showTop(startUpType, scheme?.getProgIssuedCommunicationId())
                }
            }, { err ->
                Timber.w(err, err.errorString.toString())
                // An error from the query or the issue step ends here without navigation, so the
                // splash screen stays with a toast.
                view.showToast(err.errorString)
            })
        disposable?.add(startDisposable)
    }

}
