/*
 * Presenter for an audio call screen that runs on top of a WebRtcService. On start it refuses to
 * go on while the device's phone line is busy or ringing, then runs an app availability check and
 * shows either the talk or the incoming screen. Accept and decline are sent through
 * incomingRepository before the service is told. Once the talk screen starts, WebRTC begins and a
 * one-second ticker polls talkingRepository to update the elapsed time or end the call. start
 * creates the disposable containers and registers this presenter as the service's receiver; stop
 * disposes them and detaches.
 */
package jp.garvafen.vivommoba.presenter

import android.content.Context
import android.telephony.TelephonyManager

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import jp.garvafen.vivommoba.MyApplication
import jp.garvafen.vivommoba.R
import jp.garvafen.vivommoba.contract.DmyAudioTalkContract
import jp.garvafen.vivommoba.domain.entity.SearchTalkEntity
import jp.garvafen.vivommoba.extension.errorString
import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.repository.IncomingRepository
import jp.garvafen.vivommoba.repository.TalkingRepository
import jp.garvafen.vivommoba.service.WebRtcService
import jp.garvafen.vivommoba.shared.ActionCode
import jp.garvafen.vivommoba.useCase.AppAvailableQueryService

import org.webrtc.MediaStream

import timber.log.Timber

/**
 * Acts both as the screen's presenter and as the event receiver of the WebRtcService passed to
 * start.
 */
class DmyAudioTalkPresenter(
    private val view: DmyAudioTalkContract.View,
    private val navigator: DmyAudioTalkContract.Navigator,
    private val accountRepository: AccountRepository,
    private val talkingRepository: TalkingRepository,
    private val incomingRepository: IncomingRepository,
    private val appAvailableQueryService: AppAvailableQueryService,
) :
    DmyAudioTalkContract.Presenter, WebRtcService.Event {

    // -------------------------------------------------------------------- //
    // variables
    // -------------------------------------------------------------------- //
    private var service: WebRtcService? = null
    /**
     * Holds UI-side subscriptions: the availability check, dialogs, and accept and decline
     * requests.
     */
    private var disposable: CompositeDisposable? = null
    /**
     * Holds only the talking monitor ticker, so it can be replaced without touching the UI
     * subscriptions.
     */
    private var talkingDisposable: CompositeDisposable? = null
    /**
     * Blocks overlapping user actions. It is set by tapTalkEnd, tapAccept and tapDecline, and
     * cleared by the end dialog's completion and by onTalkFragmentStart.
     */
    private var isBusy: Boolean = false
    /**
     * True while a talking poll request is in flight, so ticks arriving meanwhile send no second
     * request.
     */
    private var talkingIsBusy: Boolean = false
    /**
     * Elapsed seconds. Each Talking poll overwrites it with the server value, and between polls
     * each tick adds one locally.
     */
    private var talkingSec: Long = 0
    /**
     * Upper bound on the displayed elapsed time. It stays 0 until the first Talking response, so
     * the display shows 0 until then.
     */
    private var maxTalkSec: Long = 0
    /**
     * Period of the server poll, measured against talkingSec rather than against wall-clock ticks.
     */
    private val POLLING_INTERVAL_SEC_SEARCH_TALK: Int = 30 // 30秒

    // -------------------------------------------------------------------- //
    // Presenter
    // -------------------------------------------------------------------- //
    override fun start(service: WebRtcService) {
        Timber.i("{${service.logId}} presenter start")
        this.service = service
        // Disposes any containers left from an earlier start, so a repeated start does not keep
        // the old subscriptions alive.
        disposable?.dispose()
        disposable = CompositeDisposable()
        talkingDisposable?.dispose()
        talkingDisposable = CompositeDisposable()
        isBusy = false
        talkingIsBusy = false
        // From here on, service events such as onStopWithAsync and onAddLocalStream arrive at this
        // presenter.
        service.setReceiver(this)

        // Null when the service yields no TelephonyManager; both checks below then pass and the
        // flow continues.
        val deviceCallState = this.devicePhoneState()
        // An active device call ends the service at once, before any availability check is made.
        if (deviceCallState != null && deviceCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
            // 通話中
            Timber.w("{${service.logId}} !!! 通話中のため終了 TelephonyManager.CALL_STATE_OFFHOOK")
            view.showToast(MyApplication.instance.getString(R.string.toast_message_telephony_call_state_offhook))
            this.service?.stop("devicePhoneState is off hook")
            return
        }

        if (deviceCallState != null && deviceCallState == TelephonyManager.CALL_STATE_RINGING) {
            // 着信中
            Timber.w("{${service.logId}} !!! 着信中のため終了 TelephonyManager.CALL_STATE_RINGING")
            view.showToast(MyApplication.instance.getString(R.string.toast_message_telephony_call_state_ringing))
            this.service?.stop("devicePhoneState is ringing")
            return
        }

        // DeviceSetting and AppStore open another screen and map to false, which the subscriber
        // turns into a service stop. Only Nothing lets the call screen appear.
        val startDisposable = appAvailableQueryService.get(view)
            .map {
                when (it.transition) {
                    AppAvailableQueryService.Transition.Nothing -> true

                    AppAvailableQueryService.Transition.DeviceSetting -> {
                        navigator.showDeviceSetting()
                        false
                    }

                    AppAvailableQueryService.Transition.AppStore -> {
                        navigator.showAppStore(it.url)
                        false
                    }
                }
            }
            .subscribe({ canProceed ->
                Timber.i("{${this.service?.logId}} canProceed is ${canProceed}")
                if (canProceed.not()) {
                    this.service?.stop("not authorize")
                    return@subscribe
                }
                when {
                    // Reads the start parameter, not this.service, to choose between an ongoing
                    // talk and a fresh incoming call.
                    service.inTalking -> {
                        view.showTalkFragment()
                    }

                    else -> {
                        view.showIncomingFragment()
                        // Only the incoming path checks whether the device is on a phone call,
                        // since answering is what would conflict.
                        showPleaseHangUpDevicePhoneDialogIfNeeds() // 受話の時だけ実行
                    }
                }
            }, { e ->
                Timber.w(
                    e,
                    "{${this.service?.logId}} ${e.errorString}"
                )
                view.showToast(e.errorString)
                this.service?.stop(e.localizedMessage)
            })
        disposable?.add(startDisposable)
    }

    /**
     * The stop request is made before the receiver is cleared, so anything the service reports
     * synchronously during stop still reaches this presenter.
     */
    override fun stop() {
        Timber.i(".")
        service?.stop("presenter stop")
        service?.setReceiver(null)
        service = null
        disposable?.dispose()
        disposable = null
        talkingDisposable?.dispose()
        talkingDisposable = null
    }

    private fun devicePhoneState(): Int? {
        val telephonyManager: TelephonyManager? =
            service?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // Returns the TelephonyManager CALL_STATE_* value, or null without a service.
        return telephonyManager?.callState
    }

    /**
     * Keeps asking the user to hang up the device call. Decline ends the offer. Answer re-reads
     * the state and accepts only when idle; otherwise it yields Negative, and the subscriber shows
     * the dialog again. The loop lasts until the user declines or answers with the line idle.
     */
    private fun showPleaseHangUpDevicePhoneDialogIfNeeds(): Unit {
        Timber.i(".")

        val deviceCallState = devicePhoneState()
        // Idle or unknown state means nothing blocks answering, so no dialog is shown.
        if (deviceCallState == null || deviceCallState == TelephonyManager.CALL_STATE_IDLE) return

        val title = MyApplication.instance.getString(R.string.prog_incoming_title)
        val message = MyApplication.instance.getString(R.string.prog_incoming_message_on_calling)
        val positive = MyApplication.instance.getString(R.string.prog_incoming_positive)
        val negative = MyApplication.instance.getString(R.string.prog_incoming_negative)
        val showDialogDisposable = view.showDialogWithAction(title, message, positive, negative)
            .flatMap { action ->
                if (action.isNegative) {
                    Timber.i("{${service?.logId}} did tap decline")
                    tapDecline()
                    // Positive here only stops the subscriber from re-showing the dialog after a
                    // decline.
                    return@flatMap Single.just(ActionCode.Positive)
                } else {
                    // An unknown call state falls back to
                    // TelephonyManager.CALL_STATE_IDLE, so answering goes ahead.
                    val deviceCallState = devicePhoneState() ?: TelephonyManager.CALL_STATE_IDLE
                    Timber.i("deviceCallState is $deviceCallState")
                    if (deviceCallState == TelephonyManager.CALL_STATE_IDLE) {
                        Timber.i("{${service?.logId}} did tap answer")
                        tapAccept()
                        return@flatMap Single.just(ActionCode.Positive)
                    } else {
                        Timber.i("{${service?.logId}} did tap answer but device calling")
                        view.showToast(MyApplication.instance.getString(R.string.prog_incoming_message_on_calling))
                        return@flatMap Single.just(ActionCode.Negative)
                    }
                }
            }
            .subscribe({ action ->
                Timber.i("{${service?.logId}}")
                if (action.isNegative) {
                    showPleaseHangUpDevicePhoneDialogIfNeeds()
                }
            }, { e ->
                Timber.w("{${service?.logId}} {${e}}")
                // A dialog failure ends the whole call, not just the prompt.
                service?.stop(e.localizedMessage)
            })
        disposable?.add(showDialogDisposable)
    }

    // -------------------------------------------------------------------- //
    // Presenterのイベント
    // -------------------------------------------------------------------- //
    override fun onIncomingFragmentStart() {
        Timber.i("{${service?.logId}}")
    }

    /**
     * Clears isBusy left set by tapAccept, starts media and polling, and returns the current
     * speaker state for the screen's initial button. It reports false if no service is attached.
     */
    override fun onTalkFragmentStart(): DmyAudioTalkContract.Presenter.TalkDto {
        Timber.i("{${service?.logId}}")
        isBusy = false
        service?.webRtcStart()
        startTalkingMonitor()
        val speakerIsEnabled = service?.speakerIsEnabled() ?: false
        return DmyAudioTalkContract.Presenter.TalkDto(speakerIsEnabled)
    }

    override fun tapTalkEnd() {
        Timber.i("{${service?.logId}}")
        // Guards against a double tap opening two end dialogs.
        if (isBusy) {
            Timber.d("{${service?.logId}} isBusy")
            return
        }
        isBusy = true
        Timber.i("{${service?.logId}} showTalkEndDialog")
        val title = MyApplication.instance.getString(R.string.check_finish_dialog_title)
        val message = MyApplication.instance.getString(R.string.check_finish_talk_dialog_message)
        val positive = MyApplication.instance.getString(R.string.check_finish_dialog_positive)
        val negative = MyApplication.instance.getString(R.string.check_finish_dialog_negative)
        val endDisposable = view.showDialogWithAction(title, message, positive, negative)
            .flatMap {
                // On cancel, nothing is stopped, but the subscriber still clears isBusy so the
                // button works again.
                if (it.isPositive.not()) return@flatMap Single.just(Unit)
                Timber.i("{${service?.logId}} did tap end talk")
                view.showEndTalkView()
                // stopByUser is used rather than stop, marking this end as the user's choice.
                service?.stopByUser("did tap end talk")
                Single.just(Unit)
            }
            .subscribe({
                Timber.i("{${service?.logId}} ")
                isBusy = false
            }, { e ->
                Timber.w(
                    e,
                    "{${service?.logId}} ${e.errorString}"
                )
                view.showToast(e.errorString)
                isBusy = false
            })
        disposable?.add(endDisposable)
    }

    override fun tapAccept() {
        Timber.i("{${service?.logId}}")
        if (isBusy) {
            Timber.d("{${service?.logId}} isBusy")
            return
        }
        isBusy = true
        Timber.i("{${service?.logId}} acceptCall")
        val communicationId = service?.communicationId
        // With no communicationId there is nothing to accept on the server, so the call is ended.
        if (communicationId == null) {
            Timber.w("{${service?.logId}} communicationId is empty")
            service?.stop("communicationId is empty")
            return
        }

        val account = accountRepository.get()
        // The service only takes the call after the server has recorded the acceptance. A failed
        // request ends the call instead.
        val acceptDisposable = incomingRepository.setAccept(account, communicationId)
            .subscribe({
                Timber.i("{${service?.logId}} accept onSuccess")
                service?.acceptCall()
                view.showTalkFragment()
            },
                { e ->
                    Timber.w(
                        e,
                        "{${service?.logId}} accept onError"
                    )
                    service?.stop("accept failed")
                })
        disposable?.add(acceptDisposable)
    }

    override fun tapDecline() {
        Timber.i("{${service?.logId}} ")
        if (isBusy) {
            Timber.d("{${service?.logId}} isBusy")
            return
        }
        isBusy = true
        Timber.i("{${service?.logId}} declineCall")
        val communicationId = service?.communicationId
        if (communicationId == null) {
            service?.stop("communicationId is empty")
            return
        }

        val account = accountRepository.get()
        // On success and on failure alike declineCall runs, so the local call ends whatever the
        // server answers.
        val declineDisposable = incomingRepository.setDecline(account, communicationId)
            .subscribe({
                Timber.i("{${service?.logId}} decline onSuccess")
                service?.declineCall()
            },
                { e ->
                    Timber.w(
                        e,
                        "{${service?.logId}} decline onError"
                    )
                    service?.declineCall()
                })
        disposable?.add(declineDisposable)
    }

    override fun tapSpeaker() {
        Timber.i("{${service?.logId}}")
        // switchSpeaker returns the new state; with no service the button shows off.
        val isSpeaker = service?.switchSpeaker() ?: false
        view.setSpeakerButton(isSpeaker)
    }

    /**
     * 通話中かどうかモニタリング開始
     * 通話中かの問い合わせを一定間隔でAPIに行う。
     */
    private fun startTalkingMonitor() {

        // Ends the call if no communicationId is available, because every poll needs one.
        Timber.d("{${service?.logId}} startTalkingMonitor")
        val communicationId = service?.data?.communicationId
        if (communicationId == null) {
            Timber.w("{${service?.logId}} communicationId is empty")
            service?.stop("communicationId is empty")
            return
        }
        // Resets the counters and the talk flag for a new monitoring run.
        talkingSec = 0
        maxTalkSec = 0
        didStartTalk = false
        // Replacing the container cancels a ticker from an earlier onTalkFragmentStart, so only
        // one monitor runs.
        talkingDisposable?.dispose()
        talkingDisposable = CompositeDisposable()

        val account = accountRepository.get()

        Timber.d("{${service?.logId}} startTalkingMonitor start")
        // The first tick comes at once with talkingSec 0, so the first request goes out
        // immediately.
        val monitorDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { count ->
                // サーバ通信の間は問い合わせが重ならないようにスキップする
                if (talkingIsBusy) return@flatMap Observable.empty<Long>()
                // 前回APIを叩いてから30秒経過しているかどうか確認し、経過していないようなら何もしない（APIを叩かない）
                if (talkingSec != 0L && talkingSec % POLLING_INTERVAL_SEC_SEARCH_TALK != 0L) {
                    // Example: the server reports 28. The next ticks raise it to 29, then 30, and
                    // the tick after that sees 30 % 30 == 0 and polls. While talkingSec stays 0,
                    // every tick polls.
                    talkingSec++
                    return@flatMap Observable.just(count)
                }
                // Set before the request, and cleared by the subscriber when the request's tick
                // arrives.
                talkingIsBusy = true
                // onErrorReturn turns a failed request into a normal tick, so one network error
                // does not end the ticker.
                talkingRepository.get(account, communicationId).toObservable()
                    .flatMap { ret ->
                        updateTalkState(ret)
                        Observable.just(count)
                    }
                    .onErrorReturn { count }
            }
            .subscribe(
                {
                    // Runs after every tick except those skipped while a request is in flight,
                    // and clears the in-flight flag.
                    talkingIsBusy = false
                    // Shows the smaller of talkingSec and maxTalkSec. For example, talkingSec 65
                    // with a maximum of 60 displays 60.
                    view.setElapsedSec(if (talkingSec > maxTalkSec) maxTalkSec else talkingSec)
                },
                { e ->
                    Timber.d("{${service?.logId}} startTalkingMonitor stop")
                    Timber.d(
                        "{${service?.logId}} " +
                                "$e"
                    )
                    // An error that reaches here ends the ticker for good; only a new
                    // startTalkingMonitor restarts polling.
                    talkingIsBusy = false
                })
        talkingDisposable?.add(monitorDisposable)
    }

    // サーバから取得した通話の状態を反映する
    private fun updateTalkState(talking: SearchTalkEntity) {
        // Only Talking and NOT_TALKING act; any other state leaves the counters and the call as
        // they are.
        when (talking.talkState()) {
            SearchTalkEntity.TalkState.Talking -> {
                if (didStartTalk.not()) {
                    didStartTalk = true
                }
                // Overwrites the local count with the server's, correcting drift from the local
                // per-tick increments.
                talkingSec = talking.talking_sec
                maxTalkSec = talking.max_talk_sec
            }

            SearchTalkEntity.TalkState.NOT_TALKING -> {
                // The server reports the talk is over, so the local service is stopped, which
                // leads on to onStopWithAsync.
                service?.stop("talkState not talking")
            }

            else -> {
            }
        }
    }

    // -------------------------------------------------------------------- //
    // サービスのイベント
    // -------------------------------------------------------------------- //
    private var didStartTalk: Boolean = false

    /**
     * Whatever the reason the service stopped, the user is returned to the top screen.
     */
    override fun onStopWithAsync(sender: WebRtcService) {
        Timber.i("{${service?.logId}} webRtc service onStop")
        navigator.backToDmyTop()
    }

    override fun onAddLocalStream(sender: WebRtcService, stream: MediaStream) {
        Timber.i("{${service?.logId}} webRtc service onAddLocalStream")
        // The speaker button is refreshed once local audio exists, since the speaker state is read
        // from the service.
        view.setSpeakerButton(service?.speakerIsEnabled() ?: false)
    }

    /**
     * The remote stream needs no UI change here, so this event is only logged.
     */
    override fun onAddRemoteStream(sender: WebRtcService, stream: MediaStream) {
        Timber.i("{${service?.logId}} webRtc service onAddRemoteStream")
    }
}
