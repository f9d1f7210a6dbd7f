/*
 * Drives the top and setting screens of the caller flow. start resets the busy flag, makes a fresh
 * CompositeDisposable and shows the top fragment, and stop disposes it. The fragments pull their
 * first data from the account repository and Prefs through onTopFragmentStart and
 * onSettingFragmentStart. tapCall saves the number, asks the view for permission, then queries
 * talk start data and hands it to the navigator, using isBusy to drop repeat taps until the chain
 * ends. The setting taps set or clear the account's authenticated flag and return to the top
 * fragment.
 */
package jp.garvafen.vivommoba.presenter

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

import jp.garvafen.vivommoba.MyApplication
import jp.garvafen.vivommoba.R
import jp.garvafen.vivommoba.contract.DmyTopContract
import jp.garvafen.vivommoba.extension.errorString
import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.service.WebRtcService
import jp.garvafen.vivommoba.shared.Prefs
import jp.garvafen.vivommoba.useCase.TalkStartQueryService

import kotlin.Pair

import timber.log.Timber

class DmyTopPresenter(
    private val view: DmyTopContract.View,
    private val navigator: DmyTopContract.Navigator,
    private val accountRepository: AccountRepository,
    private val talkStartQueryService: TalkStartQueryService
) : DmyTopContract.Presenter {

    private val authIdAndPass: Pair<String, String> = Pair("111", "222") // dummy authentication
    /**
     * Passed to the top fragment in TopDto; this presenter does not itself check callNumber
     * against it.
     */
    private val maxDialNumberLength = 12
    /**
     * Null before start and after stop; tapCall adds to it with a safe call, so a chain started
     * while it is null is not held here.
     */
    private var disposable: CompositeDisposable? = null

    /**
     * Set by tapCall and cleared when its chain succeeds or fails, or by start and stop; while
     * true, any further tapCall returns at once.
     */
    private var isBusy = false

    override fun stop() {
        Timber.i(".")
        isBusy = false
        disposable?.dispose()
        disposable = null
    }

    override fun start(data: Unit?) {
        Timber.i("data is " + data)
        isBusy = false
        disposable?.dispose()
        // Disposing before replacing cancels any pending call chain from an earlier start.
        disposable = CompositeDisposable()
        view.showTopFragment()
    }

    override fun onResume() {
        Timber.i(".")
        // Only logs; resuming neither stops nor reattaches to a running service.
        if (WebRtcService.isRunning(MyApplication.instance, true)) {
            Timber.w("service is already launched")
        }
    }

    override fun onTopFragmentStart(): DmyTopContract.Presenter.TopDto {
        Timber.i(".")
        val account = accountRepository.get()
        return DmyTopContract.Presenter.TopDto(
            Prefs.get(MyApplication.instance).dmyLastCallNumber,
            account.dmyAuthenticated,
            maxDialNumberLength
        )
    }

    override fun onSettingFragmentStart(): DmyTopContract.Presenter.SettingDto {
        Timber.i(".")
        val account = accountRepository.get()
        return DmyTopContract.Presenter.SettingDto(account.getIdcode(true), account.dmyAuthenticated)
    }

    override fun tapSetting() {
        Timber.i(".")
        view.showSettingFragment()
    }

    override fun tapPrivacyPolicy() {
        Timber.i(".")
        val pair = Pair("https://privacy-policy.example/", null)
        navigator.showWebSite(pair)
    }

    override fun tapCall(callNumber: String) {
        Timber.i(".")
        // Both guards run before isBusy is set, so an empty number never leaves the presenter
        // locked.
        if (isBusy) {
            return
        }
        if (callNumber.isEmpty()) {
            return
        }
        isBusy = true

        Timber.i("$callNumber: startTalk to $callNumber")
        // Saved before permission is known, so the number is kept even when the call is denied or
        // fails, and onTopFragmentStart returns it next time.
        Prefs.get(MyApplication.instance).dmyLastCallNumber = callNumber // update preference

        // Permission check and Request.
        val permissionDisposable = view.showPermissionDialog()
            .flatMap { authorized ->
                if (authorized.not()) {
                    Timber.w("$callNumber: not authorized")
                    navigator.showDeviceSetting()
                    // A denial still ends in success with false, so the subscriber clears isBusy
                    // and no toast is shown.
                    Single.just(authorized)
                } else {
                    Timber.i("$callNumber: authorized")
                    talkStartQueryService.getByDmyCaller(callNumber)
                        .flatMap { ret ->
                            Timber.i("$callNumber: talkStartQueryService result is $ret")
                            // Navigation happens inside the chain; the value passed on is only the
                            // permission result.
                            navigator.showTalk(ret)
                            Single.just(authorized)
                        }
                }
            }.subscribe(
                { authorized ->
                    Timber.i("$callNumber: startTalk authorized is $authorized")
                    isBusy = false
                },
                { err ->
                    Timber.w(err, "$callNumber: startTalk error")
                    // An error from the dialog, the query or showTalk ends here, clearing isBusy
                    // and showing errorString as a toast.
                    isBusy = false
                    view.showToast(err.errorString)
                }
            )
        disposable?.add(permissionDisposable)
    }

    override fun tapSettingSend(id: String, pass: String) {
        Timber.i(".")
        // Both values must match the stored pair exactly; on success the flag is stored before
        // returning to the top fragment, on failure the screen stays.
        if (id == authIdAndPass.first && pass == authIdAndPass.second) {
            val message = MyApplication.instance.getString(R.string.toast_message_dmy_authenticate_success)
            view.showToast(message)
            accountRepository.setDmyAuthenticated(true)
            view.showTopFragment()
        } else {
            val message = MyApplication.instance.getString(R.string.toast_message_dmy_authenticate_failed)
            view.showToast(message)
        }
    }

    override fun tapSettingReset() {
        Timber.i(".")
        // Clears the flag whether or not it was set; the toast and return to top follow in every
        // case.
        accountRepository.setDmyAuthenticated(false)
        val message = MyApplication.instance.getString(R.string.toast_message_dmy_reset)
        view.showToast(message)
        view.showTopFragment()
    }

    override fun tapSettingClose() {
        Timber.i(".")
        view.showTopFragment()
    }
}
