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
import jp.garvafen.vivommoba.contract.AudioTalkContract
import jp.garvafen.vivommoba.domain.entity.SearchTalkEntity
import jp.garvafen.vivommoba.extension.getErrorString
import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.repository.IncomingRepository
import jp.garvafen.vivommoba.repository.TalkingRepository
import jp.garvafen.vivommoba.service.WebRtcService
import jp.garvafen.vivommoba.shared.ActionCode
import jp.garvafen.vivommoba.shared.DialKey
import jp.garvafen.vivommoba.shared.PointAddWebEvent
import jp.garvafen.vivommoba.useCase.AppAvailableQueryService
import jp.garvafen.vivommoba.useCase.TalkStartQueryService
import org.webrtc.MediaStream
import timber.log.Timber

/**
 * 音声通話画面のプレゼンター
 * The SIP ping (sip_ping.php every 3 s) is sent by WebRtcServicePresenter once the remote stream
 * arrives, so this presenter does not send it.
 */
class AudioTalkPresenter(
    private val view: AudioTalkContract.View,
    private val navigator: AudioTalkContract.Navigator,
    private val accountRepository: AccountRepository,
    private val talkingRepository: TalkingRepository,
    private val incomingRepository: IncomingRepository,
    private val appAvailableQueryService: AppAvailableQueryService
) : AudioTalkContract.Presenter, WebRtcService.Event {

    // サービスとのバインドと監視中のオブジェクト
    private var service: WebRtcService? = null
    /**
     * Holds the one-off requests and dialogs. It is disposed in stop and replaced in start.
     */
    private var disposable: CompositeDisposable? = null
    // 通話経過時間の監視中のオブジェクト
    private var talkingDisposable: CompositeDisposable? = null

    // データ通信中による利用不可かどうか
    private var isBusy = false
    /**
     * Set while the monitor's request is in flight. Ticks that arrive then are skipped and do not
     * advance talkingSec.
     */
    private var talkingIsBusy = false

    /**
     * Compared against talkingSec, the elapsed talk time from the server, not against the tick
     * count.
     */
    private val POLLING_INTERVAL_SEC_SEARCH_TALK = 30 // 経過時間確認間隔

    private var didStartTalk = false // 通話が始まったフラグ
    private var talkingSec: Long = 0 // 経過時間
    private var maxTalkSec: Long = 0 // 最大通話時間
    private var point: Int = 0 // 残りポイント
    private var didShowPoAlert = false // ポイント消費アラートを表示が済んでいるか

    override fun stop() {
        Timber.i(".")
        // The receiver is cleared after stopping, so this presenter gets no further service
        // events.
        service?.stop("presenter stop")
        service?.setReceiver(null)
        service = null
        disposable?.dispose()
        disposable = null
        talkingDisposable?.dispose()
        talkingDisposable = null
    }

    override fun start(service: WebRtcService) {
        Timber.i("{${service.logId}} presenter start")
        // 状態を初期化する
        this.service = service
        // Earlier subscriptions are disposed before new containers are made, so calling start
        // again leaves no old monitors or dialogs running.
        disposable?.dispose()
        disposable = CompositeDisposable()
        talkingDisposable?.dispose()
        talkingDisposable = CompositeDisposable()
        isBusy = false
        talkingIsBusy = false
        // If the service data is not a SipDto, the point starts at 0.
        val dto: TalkStartQueryService.SipDto? = service.data as? TalkStartQueryService.SipDto
        point = dto?.point ?: 0
        // サービスに自分を委譲として登録する
        service.setReceiver(this)
        // 各種チェックをして画面を遷移する
        when (devicePhoneState()) {
            TelephonyManager.CALL_STATE_OFFHOOK -> {
                Timber.w("{${service.logId}} !!! 通話中のため終了 TelephonyManager.CALL_STATE_OFFHOOK")
                val message = MyApplication.instance.getString(R.string.toast_message_telephony_call_state_offhook)
                view.showToast(message)
                this.service?.stop("devicePhoneState is off hook")
                return
            }
            TelephonyManager.CALL_STATE_RINGING -> {
                Timber.w("{${service.logId}} !!! 着信中のため終了 TelephonyManager.CALL_STATE_RINGING")
                val message = MyApplication.instance.getString(R.string.toast_message_telephony_call_state_ringing)
                view.showToast(message)
                this.service?.stop("devicePhoneState is ringing")
                return
            }
        }
        // Any transition other than Nothing opens another screen and yields false, which stops the
        // service in the subscriber.
        val startDisposable = appAvailableQueryService.get(view).map { ret ->
            when (ret.transition) {
                AppAvailableQueryService.Transition.Nothing -> true
                AppAvailableQueryService.Transition.DeviceSetting -> {
                    navigator.showDeviceSetting()
                    false
                }
                AppAvailableQueryService.Transition.AppStore -> {
                    navigator.showAppStore(ret.url)
                    false
                }
            }
        }.subscribe({ canProceed ->
            Timber.i("canProceed is $canProceed")
            if (!canProceed) { // 利用不可の場合はサービスを停止
                this.service?.stop("not authorize")
            } else if (service.inTalking) { // 通話中の場合
                view.showTalkFragment()
            } else { // 着信時の場合
                view.showIncomingFragment()
                showPleaseHangUpDevicePhoneDialogIfNeeds() // 端末が着信中ならば鳴り終わってもらうように促す
            }
        }, { error ->
            Timber.w(error, "${error.getErrorString()}")
            view.showToast(error.getErrorString())
            this.service?.stop(error.localizedMessage)
        })
        disposable?.add(startDisposable)
    }

    /**
     * 端末の通話状態を取得する
     */
    private fun devicePhoneState(): Int? {
        val telephonyManager = service?.getSystemService(Context.TELEPHONY_SERVICE)
        return ((telephonyManager as? TelephonyManager)?.callState)
    }

    /**
     * 必要だったら着信中の場合に辞退または応答のアラートを表示する
     */
    private fun showPleaseHangUpDevicePhoneDialogIfNeeds() {
        Timber.i(".")
        // With no TelephonyManager the state is unknown, so no dialog is shown.
        val deviceCallState = devicePhoneState() ?: return
        if (deviceCallState == TelephonyManager.CALL_STATE_IDLE) {
            return
        }
        val title = MyApplication.instance.getString(R.string.prog_incoming_title)
        val message = MyApplication.instance.getString(R.string.prog_incoming_message_on_calling)
        val actionPositive = MyApplication.instance.getString(R.string.prog_incoming_positive)
        val actionNegative = MyApplication.instance.getString(R.string.prog_incoming_negative)
        val showDialogDisposable = view.showDialogWithAction(title, message, actionPositive, actionNegative).flatMap {
            // Declining returns Positive, so the dialog is not shown again.
            if (it.isNegative) {
                Timber.i("{${service?.logId}} did tap decline")
                tapDecline()
                Single.just(ActionCode.Positive)
            } else {
                val callStateOnAnswer = devicePhoneState() ?: TelephonyManager.CALL_STATE_IDLE
                Timber.i("deviceCallState is $callStateOnAnswer")
                // A null state on this recheck counts as idle, so answering goes ahead.
                if (callStateOnAnswer == TelephonyManager.CALL_STATE_IDLE) {
                    Timber.i("{${service?.logId}} did tap answer")
                    tapAccept()
                    Single.just(ActionCode.Positive)
                } else {
                    Timber.i("{${service?.logId}} did tap answer but device calling")
                    val messageOnRetry = MyApplication.instance.getString(R.string.prog_incoming_message_on_calling)
                    view.showToast(messageOnRetry)
                    // Negative makes the subscriber show this dialog again, until the device call
                    // ends or the user declines.
                    Single.just(ActionCode.Negative)
                }
            }
        }.subscribe({ actionCode ->
            Timber.i("{${service?.logId}}")
            if (actionCode.isNegative) {
                showPleaseHangUpDevicePhoneDialogIfNeeds()
            }
        }, { error ->
            Timber.w("{${service?.logId}} {$error}")
            service?.stop(error.localizedMessage)
        })
        disposable?.add(showDialogDisposable)
    }

    ////////////////////////////////////////////////////////////////////////
    /// fragment が生成され始まった時にデータを要求する
    ////////////////////////////////////////////////////////////////////////

    override fun onIncomingFragmentStart(): AudioTalkContract.Presenter.IncomingDto {
        Timber.i("{${service?.logId}}")
        val dto = service?.data as? TalkStartQueryService.SipDto
        return AudioTalkContract.Presenter.IncomingDto(
            dto?.chara?.age ?: "",
            dto?.chara?.area ?: "",
            dto?.chara?.memo ?: "",
            dto?.chara?.talk_cnt ?: "",
            dto?.chara?.name ?: "",
            dto?.chara?.isFollow() ?: false,
            dto?.chara?.image
        )
    }

    override fun onTalkFragmentStart(): AudioTalkContract.Presenter.TalkDto {
        Timber.i("{${service?.logId}}")
        // Re-enables the taps that tapAccept left blocked.
        isBusy = false
        // The talk counts as calling until the server reports Talking, and the monitor then
        // calls onTalkStart.
        val stateIsCalling = !didStartTalk
        service?.webRtcStart()
        startTalkingMonitor()
        val dto = service?.data as? TalkStartQueryService.SipDto
        return AudioTalkContract.Presenter.TalkDto(
            dto?.chara?.name ?: "",
            dto?.chara?.image,
            stateIsCalling,
            service?.speakerIsEnabled() ?: false,
            service?.micIsMute() ?: false,
            point,
            accountRepository.get().getShouldShowPoint()
        )
    }

    override fun onPointPurchaseFragmentStart(): String {
        Timber.i("{${service?.logId}}")
        return accountRepository.get().webViewPointAddEndPoint
    }

    ////////////////////////////////////////////////////////////////////////
    /// view からのイベントに対するハンドリング
    ////////////////////////////////////////////////////////////////////////

    override fun tapTalkEnd() {
        Timber.i("{${service?.logId}}")
        if (isBusy) {
            Timber.d("{${service?.logId}} isBusy")
            return
        }
        isBusy = true
        Timber.i("{${service?.logId}} showTalkEndDialog")
        val dto = service?.data as? TalkStartQueryService.SipDto
        val title = MyApplication.instance.getString(R.string.check_finish_dialog_title)
        val message = MyApplication.instance.getString(R.string.check_finish_talk_dialog_message)
        val actionPositive = MyApplication.instance.getString(R.string.check_finish_dialog_positive)
        val actionNegative = MyApplication.instance.getString(R.string.check_finish_dialog_negative)
        val endDisposable = view.showDialogWithAction(title, message, actionPositive, actionNegative).flatMap {
            if (it.isPositive) {
                Timber.i("{${service?.logId}} did tap end talk")
                view.showEndTalkView()
                // Without a communication id the server is not told. The call is stopped locally
                // and the dialog stream completes.
                val communicationId = dto?.communicationId ?: run {
                    Timber.w("{${service?.logId}} did tap end talk but communicationId is empty")
                    service?.stopByUser("did tap end talk (empty)")
                    return@flatMap Single.just(Unit)
                }
                val account = accountRepository.get()
                talkingRepository.setEnd(account, communicationId).map {
                    Timber.i("{${service?.logId}} talkingRepository setEnd onSuccess")
                    service?.stopByUser("did tap end talk ($communicationId)")
                }.onErrorReturn {
                    Timber.w(it, "{${service?.logId}} talkingRepository setEnd onErrorReturn $it")
                    service?.stopByUser("did tap end talk ($communicationId)")
                }
            } else {
                Single.just(Unit)
            }
        }.subscribe({
            Timber.i("{${service?.logId}} ")
            // Cleared on every outcome, including when the negative button is tapped, so the end
            // dialog can be opened again.
            isBusy = false
        }, { error ->
            Timber.w(error, "{${service?.logId}} ${error.getErrorString()}")
            view.showToast(error.getErrorString())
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
        // Stays set after accepting. It is cleared in onTalkFragmentStart, so accept and decline
        // cannot be repeated before the talk screen starts.
        isBusy = true
        Timber.i("{${service?.logId}} acceptCall")
        val communicationId = service?.data?.communicationId
        // No communication id means the server cannot be told, so the session is stopped.
        if (communicationId == null) {
            Timber.w("{${service?.logId}} communicationId is empty")
            service?.stop("communicationId is empty")
            return
        }
        val account = accountRepository.get()
        // acceptCall runs only after the server has taken the accept. On failure the service is
        // stopped.
        val acceptDisposable = incomingRepository.setAccept(account, communicationId).subscribe({
            Timber.i("{${service?.logId}} accept onSuccess")
            service?.acceptCall()
            view.showTalkFragment()
        }, { error ->
            Timber.w(error, "{${service?.logId}} accept onError")
            service?.stop("accept failed")
        })
        disposable?.add(acceptDisposable)
    }

    override fun tapDecline() {
        Timber.i("{${service?.logId}}")
        if (isBusy) {
            Timber.d("{${service?.logId}} isBusy")
            return
        }
        isBusy = true
        Timber.i("{${service?.logId}} declineCall")
        val communicationId = service?.data?.communicationId
        if (communicationId != null) {
            val account = accountRepository.get()
            // The call is declined locally whether or not the server request succeeds.
            val declineDisposable = incomingRepository.setDecline(account, communicationId).subscribe({
                Timber.i("{${service?.logId}} decline onSuccess")
                service?.declineCall()
            }, { error ->
                Timber.w(error, "{${service?.logId}} decline onError")
                service?.declineCall()
            })
            disposable?.add(declineDisposable)
        } else {
            Timber.w("{${service?.logId}} communicationId is empty")
            service?.stop("communicationId is empty")
        }
    }

    override fun tapMic() {
        Timber.i(".")
        val isMute = service?.switchMic() ?: false
        view.setMicStateButton(isMute)
    }

    override fun tapSpeaker() {
        Timber.i(".")
        val isSpeaker = service?.switchSpeaker() ?: false
        view.setSpeakerButton(isSpeaker)
    }

    /**
     * Sends the key to sip_dtmf.php for the extension of this talk. SipApiClient leaves the
     * schedulers to the caller, so the request runs on the IO scheduler. A failure is only logged.
     */
    override fun tapKeypad(dialKey: DialKey) {
        Timber.i("{${service?.logId}} dialKey=${dialKey.rawValue}")
        val dto = service?.data as? TalkStartQueryService.SipDto ?: run {
            Timber.w("{${service?.logId}} data is not SipDto")
            return
        }
        val dtmfDisposable = talkingRepository.set(dto.exten, dialKey.rawValue)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Timber.d("{${service?.logId}} send dtmf onSuccess")
            }, { error ->
                Timber.w(error, "{${service?.logId}} send dtmf onError")
            })
        disposable?.add(dtmfDisposable)
    }

    override fun tapPoint() {
        Timber.i(".")
        view.showPointPurchase()
    }

    override fun pointPurchaseEvent(event: PointAddWebEvent) {
        Timber.i("event=$event")
        val dto = service?.data as? TalkStartQueryService.SipDto
        // The id is checked before the event type, so even a Close event stops the service when
        // the id is missing.
        val communicationId = dto?.communicationId ?: run {
            Timber.w("{${service?.logId}} communicationId is empty")
            service?.stop("communicationId is empty")
            return
        }
        when (event) {
            PointAddWebEvent.Close -> {
                view.closePointPurchase()
            }
            PointAddWebEvent.Success -> {
                val account = accountRepository.get()
                // Fetching the talk state right after a purchase updates the points without
                // waiting for the next 30-second poll.
                val talkDisposable = talkingRepository.get(account, communicationId).subscribe({ talking ->
                    Timber.d(talking.toString())
                    updateTalkState(talking)
                }, { error ->
                    Timber.w(error.toString())
                })
                disposable?.add(talkDisposable)
            }
            else -> {}
        }
    }

    ////////////////////////////////////////////////////////////////////////
    /// monitor
    ////////////////////////////////////////////////////////////////////////

    /**
     * 通話の経過時間などの監視をする
     */
    private fun startTalkingMonitor() {
        Timber.d("{${service?.logId}} startTalkingMonitor")
        val communicationId = service?.data?.communicationId ?: run {
            Timber.w("{${service?.logId}} communicationId is empty")
            service?.stop("communicationId is empty")
            return
        }
        // A counter of 0 makes the first tick poll at once.
        talkingSec = 0.toLong()
        maxTalkSec = 0.toLong()
        didStartTalk = false
        talkingDisposable?.dispose()
        talkingDisposable = CompositeDisposable()
        val account = accountRepository.get()
        Timber.d("{${service?.logId}} startTalkingMonitor start")
        val monitorDisposable =
            Observable.interval(0, 1, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .flatMap { second ->
                    if (talkingIsBusy) {
                        return@flatMap Observable.empty<Long>()
                    }
                    // Between polls the local counter advances one step per tick, and a request is
                    // only sent when it is 0 (talk not yet started, so every tick) or a multiple
                    // of 30.
                    if (talkingSec != 0.toLong()) {
                        if (talkingSec % POLLING_INTERVAL_SEC_SEARCH_TALK != 0.toLong()) {
                            talkingSec++
                            return@flatMap Observable.just(second)
                        }
                    }
                    talkingIsBusy = true
                    talkingRepository.get(account, communicationId).toObservable().flatMap {
                        updateTalkState(it)
                        Observable.just(second)
                    }.onErrorReturn {
                        second
                    }
                }.subscribe({
                    talkingIsBusy = false
                    view.setPoint(point)
                    // The displayed time is capped at the maximum talk time.
                    val second = if (talkingSec > maxTalkSec) maxTalkSec else talkingSec
                    view.setElapsedSec(second)
                }, {
                    Timber.d("{${service?.logId}} startTalkingMonitor stop")
                    Timber.d("{${service?.logId}} $it")
                    talkingIsBusy = false
                })
        talkingDisposable?.add(monitorDisposable)
    }

    /**
     * トーク状態を更新する
     */
    private fun updateTalkState(talking: SearchTalkEntity) {
        when (talking.talkState()) {
            SearchTalkEntity.TalkState.Talking -> {
                // onTalkStart is sent only once for each start of the talking monitor.
                if (!didStartTalk) {
                    didStartTalk = true
                    val account = accountRepository.get()
                    view.onTalkStart(account.getShouldShowPoint() && talking.crdtEnabled())
                }
                // Only the Talking state updates the elapsed and maximum times. Other states leave
                // them unchanged.
                talkingSec = talking.talking_sec
                maxTalkSec = talking.max_talk_sec
            }
            SearchTalkEntity.TalkState.NOT_TALKING -> {
                service?.stop("talkState not talking")
            }
            else -> {}
        }
        // A non-numeric value keeps the previous point.
        try {
            point = talking.memb_po_now.toInt()
        } catch (e: NumberFormatException) {
            Timber.d("memb_po_now is not a number: ${talking.memb_po_now}")
        }
        // The alert flag is re-armed once the server stops asking for the alert, so the alert is
        // shown once for each period in which it is requested.
        if (!talking.shouldShowPoAlert()) {
            didShowPoAlert = false
        }
        if (!didShowPoAlert && talking.shouldShowPoAlert()) {
            didShowPoAlert = true
            val title = MyApplication.instance.getString(R.string.prog_point_alert_title)
            val message = MyApplication.instance.getString(R.string.prog_point_alert_message, talking.memb_po_now)
            val actionPositive = MyApplication.instance.getString(R.string.prog_point_alert_positive)
            val actionNegative = MyApplication.instance.getString(R.string.prog_point_alert_negative)
            val alertDisposable = view.showDialogWithActionAndTimeLimit(title, message, actionPositive, actionNegative, talking.po_alert_sec).subscribe({
                if (it.isPositive) {
                    view.showPointPurchase()
                }
            }, { error ->
                Timber.w(error, "${error.getErrorString()}")
                view.showToast(error.getErrorString())
            })
            disposable?.add(alertDisposable)
        }
    }

    ////////////////////////////////////////////////////////////////////////
    /// WebRtcService.Event
    ////////////////////////////////////////////////////////////////////////

    override fun onStopWithAsync(sender: WebRtcService) {
        Timber.i("{${service?.logId}} webRtc service onStop")
        navigator.backToTopAndShowWebSite()
    }

    override fun onAddLocalStream(sender: WebRtcService, stream: MediaStream) {
        Timber.i("{${service?.logId}} webRtc service onAddLocalStream")
        // The speaker and mic states are read again once the local stream exists, so the buttons
        // match the audio route and the track.
        view.setSpeakerButton(service?.speakerIsEnabled() ?: false)
        view.setMicStateButton(service?.micIsMute() ?: false)
    }

    override fun onAddRemoteStream(sender: WebRtcService, stream: MediaStream) {
        Timber.i("{${service?.logId}} webRtc service onAddRemoteStream")
    }
}
