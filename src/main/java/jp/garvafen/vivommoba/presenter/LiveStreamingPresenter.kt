/*
 * Runs the host side of a live stream: it connects the screen (view and navigator), the WebRTC
 * service and the chat socket, and sends user actions to the live repository. start() must run
 * first; it attaches the service, checks the phone call state and app availability, then builds
 * the chat queue and opens the chat socket. Chat messages go through ChatQueueController, which
 * calls back the onDequeue methods that update the view. The busy flags and the shared disposable
 * bag hold the state between tap handlers and their async results. stop() tears everything down in
 * reverse.
 */
package jp.garvafen.vivommoba.presenter

import android.content.Context
import android.telephony.TelephonyManager

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

import jp.co.bravino.softphone.shared.AppMediaPlayer
import jp.garvafen.vivommoba.MyApplication
import jp.garvafen.vivommoba.R
import jp.garvafen.vivommoba.contract.LiveStreamingContract
import jp.garvafen.vivommoba.domain.entity.ChatAdminWarningEntity
import jp.garvafen.vivommoba.domain.entity.ChatCommentEntity
import jp.garvafen.vivommoba.domain.entity.ChatRoomInfoEntity
import jp.garvafen.vivommoba.domain.entity.ChatStampEntity
import jp.garvafen.vivommoba.domain.valueObject.LiveViewer
import jp.garvafen.vivommoba.extension.getErrorString
import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.repository.LiveRepository
import jp.garvafen.vivommoba.service.WebRtcService
import jp.garvafen.vivommoba.shared.ActionCode
import jp.garvafen.vivommoba.shared.ChatQueueController
import jp.garvafen.vivommoba.useCase.AppAvailableQueryService
import jp.garvafen.vivommoba.useCase.LiveStartQueryService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.webrtc.EglBase
import org.webrtc.MediaStream
import org.webrtc.VideoTrack

import timber.log.Timber

class LiveStreamingPresenter (
        private val view: LiveStreamingContract.View,
        private val navigator: LiveStreamingContract.Navigator,
        private val accountRepository: AccountRepository,
        private val liveRepository: LiveRepository,
        private val appAvailableQueryService: AppAvailableQueryService
):
        LiveStreamingContract.Presenter,
        ChatQueueController.Event,
        WebRtcService.Event {

    /**
     * Bag of all running Rx work. start() makes a new one and stop() disposes it and sets it to
     * null. While it is null, the argument to each disposable?.add is not evaluated, so no request
     * is subscribed.
     */
    private var disposable: CompositeDisposable? = null
    private var chatMessageHandler: ChatMessageHandler? = null
    private var service: WebRtcService? = null
    /**
     * One flag shared by talk end, comment, appeal comment, on-air, kick and history refresh, so
     * only one of these requests runs at a time. Each handler sets it before its request and
     * clears it in both the success and error callbacks.
     */
    private var isBusy: Boolean = false
    /**
     * Separate from isBusy, so camera switching is throttled without blocking the other actions.
     */
    private var isBusyCameraAction: Boolean = false

    /**
     * Time in seconds that tapCameraPosition ignores further taps after a switch.
     */
    private val secondsUntilUnBusyCameraAction = 1L
    private var chatQueueController: ChatQueueController? = null
    private var chatCommentAlertPlayer: AppMediaPlayer? = null
    private var adminCommentAlertPlayer: AppMediaPlayer? = null
    /**
     * Holds only the timer for hiding the admin comment, apart from the main bag, so a new comment
     * can cancel the old timer without touching other work.
     */
    private var adminCommentHideDisposable: CompositeDisposable? = null
    /**
     * Drops admin comment fetches while one is in flight. A warning dequeued during that time is
     * not shown later.
     */
    private var adminCommentIsBusy: Boolean = false

    /**
     * Mirrors the on-air state from the latest room info. tapOnAirButton sends its negation to
     * toggle the broadcast.
     */
    internal var isOnAir: Boolean = false


    override fun stop() {
        Timber.i(".")
        // The chat queue is stopped first, so no more dequeue callbacks come in while the rest is
        // being torn down.
        this.chatQueueController?.stop()

        this.chatCommentAlertPlayer?.stop()
        this.chatCommentAlertPlayer = null

        this.adminCommentAlertPlayer?.stop()
        this.adminCommentAlertPlayer = null
        this.adminCommentHideDisposable?.dispose()
        this.adminCommentHideDisposable = null

        // The stop request goes to the service before the receiver is detached. After this,
        // service is null, and every later this.service?. call does nothing.
        this.service?.stop("presenter stop")
        this.service?.setReceiver(null)
        this.service = null
        // Disposing cancels any pending request along with the callbacks that would clear isBusy.
        // For that reason start() resets the busy flags itself.
        this.disposable?.dispose()
        this.disposable = null

        this.chatMessageHandler?.close()
        this.chatMessageHandler = null
    }

    override fun start(service: WebRtcService) {
        Timber.i("{${service.getLogId()}} presenter start")
        // The service is stored and the bag recreated before anything else, because every later
        // step, including devicePhoneState(), reads this.service or adds to this.disposable.
        this.service = service
        this.disposable?.dispose()
        this.disposable = CompositeDisposable()
        // The old chat handler is closed but kept. listenChat() replaces it later, once the
        // availability check passes.
        this.chatMessageHandler?.close()

        this.isBusy = false
        this.adminCommentIsBusy = false
        this.chatCommentAlertPlayer?.stop()
        // New players on each start. The old ones are stopped first, so a replayed sound from a
        // previous session does not overlap.
        this.chatCommentAlertPlayer = AppMediaPlayer()
        this.adminCommentAlertPlayer?.stop()
        this.adminCommentAlertPlayer = AppMediaPlayer()
        // The receiver is set before the phone-state check, so the service can still report back
        // to this presenter when it is stopped below.
        service.setReceiver(this)


        // A null result (no service or no TelephonyManager) matches neither branch, and startup
        // goes on.
        val devicePhoneState = this.devicePhoneState()
        if (devicePhoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
            Timber.w("{${service.getLogId()}} !!! 通話中のため終了 TelephonyManager.CALL_STATE_OFFHOOK")
            val message = MyApplication.instance.getString(R.string.toast_message_telephony_call_state_offhook)
            this.view.showToast(message)
            // An active call ends the session before the availability check is made. The toast
            // tells the user why.
            this.service?.stop("devicePhoneState is off hook")
            return
        }

        if (devicePhoneState == TelephonyManager.CALL_STATE_RINGING) {
            Timber.w("{${service.getLogId()}} !!! 着信中のため終了 TelephonyManager.CALL_STATE_RINGING")
            val message = MyApplication.instance.getString(R.string.toast_message_telephony_call_state_ringing)
            this.view.showToast(message)
            this.service?.stop("devicePhoneState is ringing")
            return
        }

        // The availability check yields a Transition. Only Nothing lets the stream continue.
        // DeviceSetting and AppStore open the matching screen and map to false, and the subscriber
        // then stops the service.
        this.disposable?.add(
                this.appAvailableQueryService
                .get(this.view)
                .map {
                    when (it.transition) {
                        AppAvailableQueryService.Transition.Nothing -> {
                            return@map true
                        }
                        AppAvailableQueryService.Transition.DeviceSetting -> {
                            this.navigator.showDeviceSetting()
                            return@map false
                        }
                        AppAvailableQueryService.Transition.AppStore -> {
                            this.navigator.showAppStore(it.url)
                            return@map false
                        }
                    }
                }
                .subscribe({canProceed ->
                    Timber.i("canProceed is ${canProceed}")
                    if (canProceed.not()) {
                        this.service?.stop("not authorize")
                        return@subscribe
                    }

                    // The service data must be the live-start DTO. Any other type, or null, stops
                    // the service, because the chat settings below come from it.
                    val dto = this.service?.data as? LiveStartQueryService.Dto
                    if (dto == null) {
                        Timber.w("{${this.service?.getLogId()}} service data is not for Live")
                        this.service?.stop("service data is not for Live")
                        return@subscribe
                    }

                    // チャットの制限キューを開始
                    this.chatQueueController = ChatQueueController(
                            dto.chatMaxSoundPerSec,
                            dto.chatMaxStampPerSec,
                            this
                    )

                    // 受信開始
                    this.listenChat(dto)

                    // 画面テーブル更新
                    this.view.showLiveFragment()
                    // The three fragments are shown only after the checks pass. Each then calls
                    // its on...Start method to get its initial data.
                    this.view.showChatFragment()
                    this.view.showViewerListTableFragment()

                }, {
                    // An error in the availability check only shows a toast. The service is left
                    // running.
                    Timber.w(it, "${getErrorString(it)}")
                    this.view.showToast(getErrorString(it))
                })
        )
    }

    /**
     * Returns the TelephonyManager call state taken from the service's system services, or null
     * when there is no service or the cast fails.
     */
    private fun devicePhoneState(): Int? {
        val telManager = this.service?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return telManager?.callState
    }

    override fun onLiveFragmentStart(): LiveStreamingContract.Presenter.LiveDto {
        Timber.i("{${this.service?.getLogId()}}")
        // Starts WebRTC and asks for the video to be drawn. The returned DTO holds only neutral
        // defaults (zero, empty, false); the real values arrive later through onDequeueRoomInfo.
        this.service?.webRtcStart()
        this.service?.requestVideoRender()
        return LiveStreamingContract.Presenter.LiveDto(
                elapsedSec = 0,
                viewingList = arrayListOf(),
                micIsMute = false,
                isOnAir = false,
                totalPoint = 0,
                canOnAir = false,
                cameraIsEnabled = false,
                appealComment = ""
        )
    }

    override fun onChatFragmentStart(): LiveStreamingContract.Presenter.ChatDto {
        Timber.i("{${this.service?.getLogId()}}")
        // The chat list starts empty. Comments are added one by one as the queue releases them.
        return LiveStreamingContract.Presenter.ChatDto(
                commentList = arrayListOf()
        )
    }

    override fun onViewerListTableViewStart(): LiveStreamingContract.Presenter.ViewerListDto {
        Timber.i("{${this.service?.getLogId()}}")
        // Both lists start empty. They are filled by room info (viewing list) and by
        // refreshViewerHistory (history).
        return LiveStreamingContract.Presenter.ViewerListDto(
                viewingList = ArrayList(),
                viewerHistoryList = ArrayList()
        )
    }

    override fun tapTalkEnd() {
        Timber.i("{${this.service?.getLogId()}}")
        if (this.isBusy) {
            Timber.d("{${this.service?.getLogId()}} isBusy")
            return
        }
        Timber.i("{${this.service?.getLogId()}} showTalkEndDialog")
        // isBusy is set before the dialog, so other actions are blocked while the dialog is open,
        // not just while the request runs.
        this.isBusy = true

        val title = MyApplication.instance.getString(R.string.check_finish_dialog_title)
        val message = MyApplication.instance.getString(R.string.check_finish_live_dialog_message)
        val positive = MyApplication.instance.getString(R.string.check_finish_dialog_positive)
        val negative = MyApplication.instance.getString(R.string.check_finish_dialog_negative)

        this.disposable?.add(
                this.view.showDialogWithAction(title, message, positive, negative)
                        .flatMap {
                            // Cancelling the dialog maps to Unit, so the subscriber only clears
                            // isBusy and nothing is ended.
                            if (it.isPositive.not()) {
                                return@flatMap Single.just(Unit)
                            }
                            return@flatMap this.stopByUser()
                        }
                        .subscribe({
                            Timber.i("{${this.service?.getLogId()}}")
                            this.isBusy = false
                        }, {
                            Timber.w(it, "{${this.service?.getLogId()}} ${getErrorString(it)}")
                            this.view.showToast(getErrorString(it))
                            this.isBusy = false
                        })
        )
    }

    /**
     * Ends the live session and then stops the service. Without a communication id, it stops at
     * once without calling the server.
     */
    private fun stopByUser(): Single<Unit> {
        Timber.i("{${this.service?.getLogId()}} did tap end talk")
        val communicationId = this.service?.data?.communicationId
        if (communicationId == null) {
            Timber.w("{${this.service?.getLogId()}} did tap end talk but communicationId is empty")
            this.service?.stopByUser("did tap end talk (empty)")
            return Single.just(Unit)
        }
        val account = this.accountRepository.get()
        // The screen stays locked here. This method never unlocks it, because the service is being
        // stopped either way.
        this.view.lockScreen(true)
        return this.liveRepository
                .setEnd(account, communicationId)
                .map {
                    Timber.i("{${this.service?.getLogId()}} liveRepository setEnd onSuccess")
                    this.service?.stopByUser("did tap end talk ($communicationId)")
                    Unit
                }
                .onErrorReturn {
                    Timber.w(it, "{${this.service?.getLogId()}} liveRepository setEnd onErrorReturn $it")
                    this.service?.stopByUser("did tap end talk ($communicationId)")
                    Unit
                }
    }

    override fun tapCameraPosition() {
        if (this.isBusyCameraAction) {
            Timber.i("{${this.service?.getLogId()}} tapCameraPosition isBusy")
            return
        }
        // Set before switching, so that taps within secondsUntilUnBusyCameraAction are ignored.
        // Example: a tap, then another 0.5 s later; the second returns early, and a tap after 1 s
        // works again.
        this.isBusyCameraAction = true

        Timber.i(".")
        // A missing service counts as front camera. The same boolean sets both the button and the
        // render mirroring.
        val useBackCamera = this.service?.switchCameraPosition() ?: false
        this.view.setCameraPositionButton(useBackCamera)
        this.view.setRenderMirror(useBackCamera)
        this.disposable?.add(
                Single.just(Unit).delay(secondsUntilUnBusyCameraAction, TimeUnit.SECONDS)
                .subscribe({
                    Timber.i("{${this.service?.getLogId()}} onSuccess: tapCameraPosition")
                    this.isBusyCameraAction = false
                }, {
                    Timber.w(it, "{${this.service?.getLogId()}} onError: tapCameraPosition error = $it")
                    this.isBusyCameraAction = false
                })
        )
    }

    override fun tapCameraState() {
        Timber.i(".")
        // The service's new camera state drives the button. If there is no service, the camera is
        // shown as off.
        val cameraIsEnable = this.service?.switchCamera() ?: false
        this.view.setCameraStateButton(cameraIsEnable)
    }

    override fun tapMicState() {
        Timber.i(".")
        // The service's new mute state drives the button. If there is no service, the mic is shown
        // as unmuted.
        val micIsMute = this.service?.switchMic() ?: false
        this.view.setMicStateButton(micIsMute)
    }

    override fun tapSendComment(message: String) {
        Timber.i("{${this.service?.getLogId()}}")
        if (this.isBusy) {
            Timber.d("{${this.service?.getLogId()}} isBusy")
            return
        }
        // Empty text and a missing communication id return without setting isBusy, so nothing
        // stays blocked.
        if (message.isEmpty()) {
            Timber.d("{${this.service?.getLogId()}} message isEmpty ")
            return
        }

        val communicationId = this.service?.data?.communicationId
        if (communicationId == null) {
            return
        }
        val account = this.accountRepository.get()
        Timber.i("{${this.service?.getLogId()}} setComment")
        // Success sends no comment to the view. The comment is expected to come back through the
        // chat socket and the queue.
        this.isBusy = true
        this.disposable?.add(
                this.liveRepository.setComment(account, communicationId, message)
                        .subscribe({
                            Timber.i("{${this.service?.getLogId()}} onSuccess setComment")
                            this.isBusy = false
                        }, {
                            Timber.w(it, "{${this.service?.getLogId()}} onError setComment $it")
                            this.isBusy = false
                            this.view.showToast(getErrorString(it))

                        })
        )
    }

    override fun tapAppealCommentSend(message: String) {
        Timber.i("{${this.service?.getLogId()}}")
        if (this.isBusy) {
            Timber.d("{${this.service?.getLogId()}} isBusy")
            return
        }
        if (message.isEmpty()) {
            Timber.d("{${this.service?.getLogId()}} message isEmpty ")
            return
        }

        val communicationId = this.service?.data?.communicationId
        if (communicationId == null) {
            return
        }
        val account = this.accountRepository.get()
        Timber.i("{${this.service?.getLogId()}} setAppealComment")
        this.isBusy = true
        // Room-info enqueueing is paused while the appeal comment is saved, and released in both
        // callbacks, so the pause cannot outlive the request.
        this.chatQueueController?.pendEnqueueRoomInfo(true)
        this.disposable?.add(
                this.liveRepository.setAppealComment(account, communicationId, message)
                        .subscribe({
                            Timber.i("{${this.service?.getLogId()}} onSuccess setAppealComment")
                            this.isBusy = false
                            this.chatQueueController?.pendEnqueueRoomInfo(false)
                        }, {
                            Timber.w(it, "{${this.service?.getLogId()}} onError setAppealComment $it")
                            this.isBusy = false
                            this.chatQueueController?.pendEnqueueRoomInfo(false)
                            this.view.showToast(getErrorString(it))

                        })
        )
    }

    override fun tapOnAirButton() {
        Timber.i("{${this.service?.getLogId()}}")
        if (this.isBusy) {
            Timber.d("{${this.service?.getLogId()}} isBusy")
            return
        }
        val communicationId = this.service?.data?.communicationId
        if (communicationId == null) {
            return
        }
        val account = this.accountRepository.get()
        // The request toggles the state held in isOnAir. Example: when room info last reported on
        // air, the request sends false.
        val onairFlag = this.isOnAir.not()
        Timber.i("{${this.service?.getLogId()}} setOnAir $onairFlag")
        this.isBusy = true

        // The screen is locked and room-info enqueueing paused while the request runs. Both are
        // undone in either callback.
        this.view.lockScreen(true)
        this.chatQueueController?.pendEnqueueRoomInfo(true)
        this.disposable?.add(
                this.liveRepository.setOnAir(account, communicationId, onairFlag)
                        .subscribe({
                            Timber.i("{${this.service?.getLogId()}} onSuccess setOnAir")
                            this.isBusy = false
                            this.view.lockScreen(false)
                            // On success the view gets true as the first argument and the
                            // requested flag as the second, without waiting for the next room
                            // info.
                            this.view.setIsOnAir(true, onairFlag)
                            this.chatQueueController?.pendEnqueueRoomInfo(false)
                        }, {
                            Timber.w(it, "{${this.service?.getLogId()}} onError setOnAir $it")
                            this.isBusy = false
                            this.view.lockScreen(false)
                            this.chatQueueController?.pendEnqueueRoomInfo(false)
                            this.view.showToast(getErrorString(it))
                        })
        )
    }

    override fun tapKickButton(viewer: LiveViewer, isHistory: Boolean) {
        Timber.i("{${this.service?.getLogId()}}")
        if (this.isBusy) {
            Timber.d("{${this.service?.getLogId()}} isBusy")
            return
        }
        val communicationId = this.service?.data?.communicationId
        if (communicationId == null) {
            return
        }
        // The account and communication id are read before the dialog opens, so the kick targets
        // the session that was current at the tap.
        val account = this.accountRepository.get()

        Timber.i("{${this.service?.getLogId()}} showKickDialog (${viewer.identifier()})")
        this.isBusy = true

        val title = MyApplication.instance.getString(R.string.check_live_viewer_kick_dialog_title)
        val message = MyApplication.instance.getString(R.string.check_live_viewer_kick_dialog_message)
        val positive = MyApplication.instance.getString(R.string.check_live_viewer_kick_dialog_positive)
        val negative = MyApplication.instance.getString(R.string.check_live_viewer_kick_dialog_negatve)

        this.disposable?.add(
                this.view.showDialogWithAction(title, message, positive, negative)
                        .flatMap {
                            // Cancelling passes the dialog's own result through. The subscriber
                            // then sees isPositive false, and no history refresh runs.
                            if (it.isPositive.not()) {
                                return@flatMap Single.just(it)
                            }
                            Timber.i("{${this.service?.getLogId()}} kick (${viewer.identifier()})")
                            // Room-info pausing starts only after the user confirms. Both
                            // subscriber branches release it anyway.
                            this.chatQueueController?.pendEnqueueRoomInfo(true)
                            if (isHistory.not()) {
                                // For the viewing list, the cell is removed from the view at once,
                                // before the server answers. History entries are instead reloaded
                                // after a successful kick.
                                this.view.temporarilyDeleteViewerCell(viewer)
                            }
                            return@flatMap this.liveRepository
                                    .kickOutUser(account, communicationId, viewer.identifier())
                                    .map {
                                        Timber.i("{${this.service?.getLogId()}} did kick (${viewer.identifier()})")
                                        return@map ActionCode.Positive
                                    }
                        }
                        .subscribe({
                            Timber.i("{${this.service?.getLogId()}} ")
                            // isBusy must be cleared before refreshViewerHistory() is called,
                            // because that method returns early while isBusy is set.
                            this.isBusy = false
                            this.chatQueueController?.pendEnqueueRoomInfo(false)
                            if (isHistory && it.isPositive) {
                                this.refreshViewerHistory()
                            }
                        }, {
                            Timber.w(it, "{${this.service?.getLogId()}} ${getErrorString(it)}")
                            this.isBusy = false
                            this.chatQueueController?.pendEnqueueRoomInfo(false)
                            this.view.showToast(getErrorString(it))
                        })
        )
    }

    /**
     * Returns true only when a request was started. A busy presenter or a missing communication id
     * returns false, and the refreshing indicator is not touched.
     */
    override fun refreshViewerHistory(): Boolean {
        Timber.i("{${this.service?.getLogId()}}")
        if (this.isBusy) {
            Timber.d("{${this.service?.getLogId()}} isBusy")
            return false
        }
        val communicationId = this.service?.data?.communicationId
        if (communicationId == null) {
            return false
        }
        val account = this.accountRepository.get()
        Timber.i("{${this.service?.getLogId()}} refreshViewerHistory")
        this.isBusy = true

        // The indicator is shown for the whole request and turned off in both callbacks.
        this.view.setViewerHistoryRefreshingIndicator(true)
        this.disposable?.add(
                this.liveRepository
                        .getViewerHistory(account, communicationId)
                        .subscribe({
                            Timber.i("{${this.service?.getLogId()}} ")
                            this.isBusy = false
                            this.view.setViewerHistoryRefreshingIndicator(false)
                            this.view.setViewerHistoryList(it.data)
                        }, {
                            Timber.w(it, "{${this.service?.getLogId()}} ${getErrorString(it)}")
                            this.view.showToast(getErrorString(it))
                            this.isBusy = false
                            this.view.setViewerHistoryRefreshingIndicator(false)
                        })
        )
        return true
    }


    /**
     * チャットの受信を開始する。
     */
    private fun listenChat(dto: LiveStartQueryService.Dto, delaySec: Int = 0) {
        Timber.i("{${this.service?.getLogId()}} delaySec=$delaySec")
        // Inside apply, this is the nullable bag, which is why presenter members are reached
        // through this@LiveStreamingPresenter. The return below leaves listenChat itself.
        this.disposable.apply {
            if (this == null) {
                Timber.w("disposeBag is null")
                return
            }
            // Each call builds a new handler from the DTO's socket and channel settings and
            // replaces the stored one.
            val handler = ChatMessageHandlerImpl(
                    dto.chatSocketUrl,
                    dto.chatSocketSsl,
                    dto.chatSocketProtocol,
                    ChatMessageImpl(
                            dto.chatLocalId,
                            dto.chatChannelNameList
                    )
            )
            this@LiveStreamingPresenter.chatMessageHandler = handler
            // The socket opens after delaySec seconds. Each message is put into the chat queue
            // instead of going straight to the view. Example: the first call opens at once; after
            // an error, listenChat(dto, 1) opens a new handler one second later.
            this.add(
                    Observable.just(Unit).delay(delaySec.toLong(), TimeUnit.SECONDS).flatMap {_ ->
                        return@flatMap handler.open()
                    }.subscribe({
                        Timber.v("{${this@LiveStreamingPresenter.service?.getLogId()}} onNext: chatMessageHandler")
                        this@LiveStreamingPresenter.chatQueueController?.enqueue(it)
                    }, {
                        Timber.w(it, "{${this@LiveStreamingPresenter.service?.getLogId()}} onError: chatMessageHandler error = $it")
                        // Reconnection runs again with every error. It ends when the bag is
                        // disposed in stop(), because a disposed subscription gets no onError, or
                        // when the bag is null at retry time.
                        this@LiveStreamingPresenter.listenChat(dto, 1)
                    }, {
                        Timber.i("{${this@LiveStreamingPresenter.service?.getLogId()}} onComplete: chatMessageHandler")
                    }))
        }
    }

    /**
     * Fetches the admin comment by id and, if data is present, shows it, plays its sound when
     * requested, and schedules its hiding.
     */
    internal fun showAdminComment(commentId: Int) {
        Timber.i("{${this.service?.getLogId()}}")
        if (this.adminCommentIsBusy) {
            return
        }
        val communicationId = this.service?.data?.communicationId
        if (communicationId == null) {
            return
        }
        Timber.i("{${this.service?.getLogId()}} showAdminComment ($communicationId)")
        this.adminCommentIsBusy = true

        val account = this.accountRepository.get()
        this.disposable?.add(
                this.liveRepository.getAdminComment(account, communicationId, commentId)
                        .flatMap {
                            if (it.hasData()) {
                                this.view.showAdminCommentView(it.comment, it.getColorCode())
                                // view_sec from the server sets how long the comment stays on
                                // screen.
                                this.hideAdminCommentWithDelay(it.view_sec.toLong())
                                if (it.isSound()) {
                                    this.adminCommentAlertPlayer?.play(soundUrlString = it.sound_file, volume = it.volume)
                                }
                            }
                            return@flatMap Single.just(Unit)
                        }
                        .subscribe({
                            Timber.i("{${this.service?.getLogId()}} onSuccess getAdminComment")
                            this.adminCommentIsBusy = false
                        }, {
                            Timber.w(it, "{${this.service?.getLogId()}} onError getAdminComment $it")
                            this.adminCommentIsBusy = false
                        })
        )
    }

    /**
     * Disposing the previous timer restarts the countdown. Example: a comment with view_sec 5
     * shown 3 s after one with view_sec 10 is hidden 5 s after the second, not 10 s after the
     * first.
     */
    private fun hideAdminCommentWithDelay(delaySec: Long) {
        this.adminCommentHideDisposable?.dispose()
        val disposable = CompositeDisposable()
        this.adminCommentHideDisposable = disposable
        disposable.add(
                Single.just(Unit).delay(delaySec, TimeUnit.SECONDS).subscribe{
                    this.view.hideAdminCommentView()
                }
        )
    }

    /**
     * チャットの制限キューから戻った管理アラートを表示する。
     */
    override fun onDequeueAdminComment(sender: ChatQueueController, entity: ChatAdminWarningEntity) {
        // The view work is posted to the main dispatcher through a weak reference. If the
        // presenter is no longer strongly held when the coroutine runs, nothing happens.
        val weakSelf = WeakReference(this)
        GlobalScope.launch(Dispatchers.Main) {
            weakSelf.get()?.showAdminComment(entity.comment_id)
        }
    }

    /**
     * チャットの制限キューから戻ったコメントを表示する。
     */
    override fun onDequeueComment(sender: ChatQueueController, entity: ChatCommentEntity) {
        val weakSelf = WeakReference(this)
        GlobalScope.launch(Dispatchers.Main) {
            weakSelf.get()?.view?.addComment(entity)
        }
    }

    override fun onDequeueSound(sender: ChatQueueController, entity: ChatCommentEntity) {
        // Plays directly on the calling thread, without the main-dispatcher hop the other dequeue
        // callbacks use.
        this.chatCommentAlertPlayer?.play(soundUrlString = entity.sound_file, volume = entity.volume)
    }

    /**
     * チャットの制限キューから戻ったスタンプを表示する。
     */
    override fun onDequeueStamp(sender: ChatQueueController, entity: ChatStampEntity) {
        val weakSelf = WeakReference(this)
        GlobalScope.launch(Dispatchers.Main) {
            weakSelf.get()?.view?.showStamp(entity.stamp_img, entity.stamp_width_ratio, entity.stamp_sec)
        }
    }

    /**
     * チャットの制限キューから戻ったルーム情報を表示する。
     */
    override fun onDequeueRoomInfo(sender: ChatQueueController, entity: ChatRoomInfoEntity) {
        val weakSelf = WeakReference(this)
        GlobalScope.launch(Dispatchers.Main) {
            // isOnAir is updated from each room info, and tapOnAirButton later negates this value.
            // The weak reference is read again for each line, so the later lines are skipped if
            // the presenter has been collected.
            weakSelf.get()?.isOnAir = entity.isOnAir()
            weakSelf.get()?.view?.setViewingList(entity.viewerList)
            weakSelf.get()?.view?.setCommentCount(entity.commentCount)
            weakSelf.get()?.view?.setPoint(entity.totalPoint)
            weakSelf.get()?.view?.setElapsedSec(entity.liveSec())
            weakSelf.get()?.view?.setIsOnAir(entity.canOnAir(), entity.isOnAir())
            weakSelf.get()?.view?.setAppealComment(entity.appealComment())
        }
    }

    // ---------------------------------------------------------------
    // MARK - WebRtcService.Event
    // ---------------------------------------------------------------

    /** WebRtcサービスから停止するメッセージ **/
    override fun onStopWithAsync(sender: WebRtcService) {
        // The service reports that it has stopped, and the user is sent back to the top screen.
        Timber.i("{${this.service?.getLogId()}} webRtc service onStop")
        this.navigator.backToTopAndShowWebSite()
    }

    override fun onInitEglBaseContext(sender: WebRtcService, context: EglBase.Context) {
        Timber.i("{${this.service?.getLogId()}} webRtc service onInitEglBaseContext")
        // The view is told the live has started before its renderer is set up with the shared EGL
        // context.
        this.view.onLiveStart()
        this.view.initRender(context)
    }

    override fun onAddLocalStream(sender: WebRtcService, stream: MediaStream) {
        Timber.i("{${this.service?.getLogId()}} webRtc service onAddLocalStream")
        // Once the local stream exists, the mic, camera and camera-position buttons are synced
        // with the service's actual state, each falling back to false without a service.
        this.service?.requestVideoRender()
        this.view.setMicStateButton(this.service?.micIsMute() ?: false)
        this.view.setCameraStateButton(this.service?.cameraIsEnabled() ?: false)
        this.view.setCameraPositionButton(this.service?.useBackCamera() ?: false)
    }

    override fun onAddRemoteStream(sender: WebRtcService, stream: MediaStream) {
        // Only logged; the remote stream is not shown by this presenter.
        Timber.i("{${this.service?.getLogId()}} webRtc service onAddRemoteStream")
    }

    override fun renderVideo(sender: WebRtcService, videoTrack: VideoTrack, onMainView: Boolean) {
        Timber.i("{${this.service?.getLogId()}} webRtc service renderVideo")
        // Every track goes to the same render call, and onMainView is not used. Mirroring follows
        // the back-camera state, as in tapCameraPosition.
        this.view.renderVideo(videoTrack)
        this.view.setRenderMirror(this.service?.useBackCamera() ?: false)
    }


}
