/*
 * Runs one WebRTC call on behalf of a service, which is also the sink for forwarded client events.
 * start builds a client through the builder; a caller then gets a once-a-second setup watchdog,
 * and a callee gets ringing, vibration and a 5-second check that the incoming call still exists.
 * Once a remote stream arrives, a 3-second loop records the talking state for SIP calls while the
 * phone is idle. Each background loop lives in its own CompositeDisposable, and stop disposes all
 * of them and drops the client. The isBusy flag, shared by the incoming check and the ping loop,
 * keeps each from overlapping its own requests.
 */
package jp.garvafen.vivommoba.presenter

import android.content.Context
import android.media.AudioAttributes
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.telephony.TelephonyManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import jp.co.bravino.softphone.apprtc.Enums
import jp.co.bravino.softphone.apprtc.OptionMessage
import jp.co.bravino.softphone.shared.WebRtcClient
import jp.co.bravino.softphone.shared.WebRtcClientEvent
import jp.garvafen.vivommoba.contract.WebRtcContract
import jp.garvafen.vivommoba.domain.valueObject.Account
import jp.garvafen.vivommoba.repository.AccountRepository
import jp.garvafen.vivommoba.repository.IncomingRepository
import jp.garvafen.vivommoba.repository.TalkingRepository
import jp.garvafen.vivommoba.service.WebRtcService
import jp.garvafen.vivommoba.shared.WebRtcClientBuilder
import jp.garvafen.vivommoba.useCase.TalkStartQueryService

import org.webrtc.EglBase
import org.webrtc.MediaStream
import org.webrtc.VideoTrack

import timber.log.Timber

class WebRtcServicePresenter: WebRtcContract.Presenter, WebRtcClientEvent {
    /**
     * Vibration timings in milliseconds, paired with the amplitudes in startSound: 100 ms off, 1 s
     * on, 1 s off, 1 s on, then repeated from index 0 until the vibrator is cancelled.
     */
    private val VIBRATION_PATTERN: LongArray = longArrayOf(100, 1000, 1000, 1000)

    /**
     * Compared with the watchdog's tick count, where ticks start at 0 and come once a second, so
     * the first stop request comes at tick 11, about 11 seconds after monitoring begins.
     */
    private val TIMEOUT_SEC_SETUP_APP_RTC: Long = 10
    private val POLLING_INTERVAL_SEC_SEND_PING: Long = 3
    private val POLLING_INTERVAL_SEC_CHECK_INCOMING: Long = 5

    /**
     * Subscriptions are kept in separate composites so that acceptCall and declineCall can cancel
     * incoming polling without touching the others; start recreates all four and stop disposes all
     * four.
     */
    private var disposable: CompositeDisposable? = null
    private var setupMonitorDisposable: CompositeDisposable? = null
    private var incomingContinuityMonitorDisposable: CompositeDisposable? = null
    private var pingSendRegularlyDisposable: CompositeDisposable? = null

    /**
     * Set by the client's onStart callback; the setup watchdog ends on its next tick after seeing
     * true.
     */
    private var didStartWebRtc = false
    /**
     * Shared by the incoming check and the ping loop; while true, both loops drop their ticks
     * instead of starting another request.
     */
    private var isBusy = false

    private var service: WebRtcService? = null
    /**
     * The same object as service, assigned in start; cleared in onStopWithAsync so that later
     * client callbacks are no longer forwarded.
     */
    private var event: WebRtcClientEvent? = null

    private var client: WebRtcClient? = null
    private var ringtone: Ringtone? = null
    private var vibrator: Vibrator? = null

    private val accountRepository: AccountRepository
    private val talkingRepository: TalkingRepository
    private val incomingRepository: IncomingRepository
    constructor(accountRepository: AccountRepository, talkingRepository: TalkingRepository, incomingRepository: IncomingRepository) {
        this.accountRepository = accountRepository
        this.talkingRepository = talkingRepository
        this.incomingRepository = incomingRepository
    }

    /**
     * Clears every loop and the client, so afterwards the toggle getters return their no-client
     * defaults and the setters do nothing; the message and the flag are passed on to the client's
     * own stop.
     */
    override fun stop(message: String?, stopByUser: Boolean) {
        Timber.i("{${service?.getLogId()}} stop $event")
        disposable?.dispose()
        disposable = null
        setupMonitorDisposable?.dispose()
        setupMonitorDisposable = null
        incomingContinuityMonitorDisposable?.dispose()
        incomingContinuityMonitorDisposable = null
        pingSendRegularlyDisposable?.dispose()
        pingSendRegularlyDisposable = null
        client?.stop(message, stopByUser)
        client = null
        stopSound()
    }

    override fun start(service: WebRtcService) {
        // Logs the previous service's id, because this.service is replaced only further down.
        Timber.i("{${this.service?.getLogId()}} service presenter start")
        isBusy = false
        didStartWebRtc = false
        this.service = service
        event = service
        // Any composite left over from an earlier start is disposed before being replaced, so one
        // presenter can be started again for a new call.
        disposable?.dispose()
        disposable = CompositeDisposable()
        setupMonitorDisposable?.dispose()
        setupMonitorDisposable = CompositeDisposable()
        incomingContinuityMonitorDisposable?.dispose()
        incomingContinuityMonitorDisposable = CompositeDisposable()
        pingSendRegularlyDisposable?.dispose()
        pingSendRegularlyDisposable = CompositeDisposable()

         stopSound()
        // A client left from an earlier start is stopped with the normal end code before a new one
        // is built; the new client reports its events to this presenter.
        client?.stop(Enums.EndCode.ESWebRTCEndForNormal.rawValue, false)

        val client = WebRtcClientBuilder.build(service.getLogId(), service.getData(), this)

        // When the builder returns null, the service is told to stop and no monitoring or sound is
        // started.
        if (client == null) {
            service.stop("{${this.service?.getLogId()}} failed to build client")
            return
        }
        this.client = client

        // A caller only waits for setup; a callee rings and polls until acceptCall or declineCall
        // ends the ringing.
        if (service.isCaller()) {
            monitorIfWebRtcStarted()
        } else {
            startSound()
            monitorIfIncomingContinue()
        }
    }

    /**
     * Starting the client eventually leads to onStart, which is what ends the setup watchdog.
     */
    override fun webRtcStart() {
        Timber.i("{${service?.getLogId()}} webRtcStart")
        client?.start()
    }

    /**
     * An accepted call stops ringing and incoming polling, then gets the same setup watchdog a
     * caller gets.
     */
    override fun acceptCall() {
        Timber.i("{${service?.getLogId()}} acceptCall")
        stopSound()
        incomingContinuityMonitorDisposable?.dispose()
        incomingContinuityMonitorDisposable = null
        monitorIfWebRtcStarted()
    }

    override fun declineCall() {
        Timber.i("{${service?.getLogId()}} declineCall")
        stopSound()

        incomingContinuityMonitorDisposable?.dispose()
        incomingContinuityMonitorDisposable = null

        val call: Observable<Unit>? = client?.decline()

        // With no client there is nothing to decline, so the service is stopped at once.
        if (call == null) {
            Timber.i("decline is null")
            service?.stop("decline is null")
            return
        }
        // Every outcome, success or error, ends by asking the service to stop with a message
        // naming the result.
        val disposable = call.subscribe(
                {
                    Timber.i("{${service?.getLogId()}} decline onNext")
                    service?.stop("decline success")
                },
                { error ->
                    Timber.w(error, "d{${service?.getLogId()}} ecline onError")
                    service?.stop("decline failed")
                },
                {
                    Timber.i("{${service?.getLogId()}} decline onComplete")
                    service?.stop("decline success")
                }
        )
        // Held in the general composite so that stop cancels a decline still in progress.
        this.disposable?.add(disposable)
    }

    override fun setRemoteAudio(isEnabled: Boolean) {
        Timber.i("{${service?.getLogId()}} setRemoteAudio $isEnabled")
        client?.remoteAudioEnabled = isEnabled
    }

    override fun setRemoteVideo(isEnabled: Boolean) {
        Timber.i("{${service?.getLogId()}} setRemoteVideo $isEnabled")
        Timber.i("{${service?.getLogId()}} setRemoteVideo before ${client?.remoteVideoEnabled}")
        client?.remoteVideoEnabled = isEnabled
        Timber.i("{${service?.getLogId()}} setRemoteVideo after ${client?.remoteVideoEnabled}")
    }

    override fun switchMic() {
        Timber.i("{${service?.getLogId()}} switchMic")
        // The null check guards the non-null assertion below; with a client present, the flag
        // simply flips between true and false.
        if (client == null) {
            return
        }
        val isEnabled = client?.localAudioEnabled
        client?.localAudioEnabled = !isEnabled!!
    }

    override fun micIsMute(): Boolean {
        Timber.i("{${service?.getLogId()}} micIsMute")
        // With no client the microphone is reported as muted; otherwise muted is the inverse of
        // localAudioEnabled.
        if (client == null) {
            return true
        }
        return !client?.localAudioEnabled!!
    }

    override fun switchCamera() {
        Timber.i("{${service?.getLogId()}} switcCamera")
        if (client == null) {
            return
        }
        val isEnabled = client?.localVideoEnabled
        client?.localVideoEnabled = !isEnabled!!
    }

    override fun cameraIsEnabled(): Boolean {
        Timber.i("{${service?.getLogId()}} cameraIsEnabled")
        // With no client the camera is reported as off.
        if (client == null) {
            return false
        }
        return client?.localVideoEnabled!!
    }

    override fun switchCameraPosition() {
        Timber.i("{${service?.getLogId()}} switcCameraPosition")
        if (client == null) {
            return
        }
        // Flips between the back and front camera on each call.
        val isBack = client?.useBackCamera
        client?.useBackCamera = !isBack!!
    }

    override fun useBackCamera(): Boolean {
        Timber.i("{${service?.getLogId()}} useBackCamera")
        if (client == null) {
            return false
        }
        return client?.useBackCamera!!
    }

    /**
     * Counts changeRemoteVideoQuality calls; both quality methods read it modulo their own list
     * size, so the chosen bandwidth and its label advance together.
     */
    var remoteVideoQualityIndex = 0
        private set
    override fun changeRemoteVideoQuality() {
        val data: TalkStartQueryService.VideoDto? = service?.getData() as? TalkStartQueryService.VideoDto
        if (data == null) {
            Timber.w("{${service?.getLogId()}} data is not VideoDto")
            return
        }

        // Incremented before the bandwidth list is checked, so the counter advances even when the
        // list is null or empty.
        remoteVideoQualityIndex++
        val remoteBandwidthsRaw = data.remote_bandwidths ?: return
        if (remoteBandwidthsRaw.isEmpty()) { return }

        // Wraps the counter into the list: with three bandwidths, the first change gives index 1,
        // the second 2 and the third 3 % 3 = 0, back to the first entry.
        val index: Int = (remoteVideoQualityIndex) % remoteBandwidthsRaw.size
        Timber.i("{${service?.getLogId()}} changeRemoteVideoQuality index is $index")
        if (index < remoteBandwidthsRaw.size) {
            val value = remoteBandwidthsRaw[index]
            client?.setRemoteVideoQuality(value)
        } else {
            Timber.i("{${service?.getLogId()}} changeRemoteVideoQuality outOfBounds (size is ${remoteBandwidthsRaw.size}")
        }
    }

    override fun remoteVideoQualityText(): String? {
        val data: TalkStartQueryService.VideoDto? = service?.getData() as? TalkStartQueryService.VideoDto
        if (data == null) {
            Timber.w("{${service?.getLogId()}} data is not VideoDto")
            return null
        }

        val remoteBandwidthsStr = data.remote_bandwidths_str ?: return null
        if (remoteBandwidthsStr.isEmpty()) { return null }

        // Uses the label list's own size, so the label only matches the bandwidth when both lists
        // have the same length; with a counter of 4, three bandwidths pick index 1 while two
        // labels pick index 0.
        val index: Int = (remoteVideoQualityIndex) % remoteBandwidthsStr.size
        Timber.i("{${service?.getLogId()}} remoteVideoQuality index is $index")
        if (index < remoteBandwidthsStr.size) {
            return remoteBandwidthsStr[index]
        } else {
            Timber.i("{${service?.getLogId()}} remoteVideoQuality outOfBounds (size is ${remoteBandwidthsStr.size}")
            return null
        }
    }

    override fun localVideoTrack():  VideoTrack? {
        return client?.localVideoTrack
    }
    override fun remoteVideoTrack():  VideoTrack? {
        return client?.remoteVideoTrack
    }

    /**
     * Marks setup as done before forwarding, so the watchdog stops on its next tick.
     */
    override fun onStart(sender: WebRtcClient) {
        Timber.i("{${service?.getLogId()}}")
        didStartWebRtc = true
        event?.onStart(sender)
    }

    /**
     * The event is forwarded first, and event and service are cleared before stop, so the old
     * service gets no further callbacks; stop runs with no message and as not user-initiated.
     */
    override fun onStopWithAsync(sender: WebRtcClient) {
        Timber.i("{${service?.getLogId()}} $event")
        event?.onStopWithAsync(sender)
        event = null
        service = null
        stop(message = null, stopByUser = false)
    }

    override fun onInitEglBaseContext(sender: WebRtcClient, context: EglBase.Context) {
        Timber.i("{${service?.getLogId()}}")
        event?.onInitEglBaseContext(sender, context)
    }

    override fun onAddLocalStream(sender: WebRtcClient, stream: MediaStream) {
        Timber.i("{${service?.getLogId()}}")
        event?.onAddLocalStream(sender, stream)
    }

    /**
     * The arrival of the remote stream is what starts the ping loop, and that loop only runs for
     * SipDto data.
     */
    override fun onAddRemoteStream(sender: WebRtcClient, stream: MediaStream) {
        Timber.i("{${service?.getLogId()}}")
        sendPingRegularly()
        event?.onAddRemoteStream(sender, stream)
    }

    override fun onReceiveOptionMessage(sender: WebRtcClient, message: OptionMessage) {
        Timber.i("{${service?.getLogId()}}")
        event?.onReceiveOptionMessage(sender, message)
    }

    private fun monitorIfWebRtcStarted() {

        Timber.d("{${service?.getLogId()}} monitorIfWebRtcStarted start")

        // Ticks at once and then every second on a new thread, and the map runs on the main
        // thread.
        val obs = Observable.interval(0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .map { count ->
                if (didStartWebRtc) {
                    // Throwing once setup is done ends the stream through the error handler, which
                    // only logs; this is how the watchdog stops itself.
                    throw Error("already started")
                }

                // After the timeout, the service is asked to stop on this tick and on every later
                // tick until the subscription is disposed.
                if (count > TIMEOUT_SEC_SETUP_APP_RTC) {
                    Timber.w("webRtc timeout!")
                    service?.stop("webRtc timeout!")
                }
                count
            }

        val disposable = obs.subscribe(
            { count -> Timber.d("{${service?.getLogId()}} monitorIfWebRtcStarted($count)") },
            { err -> Timber.d("{${service?.getLogId()}} monitorIfWebRtcStarted stop($err)") }
        )

        setupMonitorDisposable?.add(disposable)
    }

    private fun monitorIfIncomingContinue() {
        Timber.d("{${service?.getLogId()}} monitorIfIncomingContinue")

        // Without a communication id there is nothing to poll, so the callee's service is stopped.
        val communicationId = service?.getData()?.communicationId
        if (communicationId == null) {
            Timber.w("{${service?.getLogId()}} communicationId is empty")
            service?.stop("communicationId is empty")
            return
        }

        Timber.d("{${service?.getLogId()}} monitorIfIncomingContinue start")
        val account: Account = accountRepository.get()

        // Checks immediately and then every 5 seconds with the account read once above; a tick
        // that arrives while a check is still running is dropped.
        val disposable = Observable.interval(0, POLLING_INTERVAL_SEC_CHECK_INCOMING, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { count ->
                return@flatMap if (isBusy) {
                    Observable.empty<Long>()
                } else {
                    isBusy = true
                    // The exists result is not inspected; each finished check just passes on the
                    // tick count, and only an error ends polling.
                    incomingRepository.exists(account, communicationId).toObservable().map { exists -> count }
                }
            }
            .subscribe(
                { count ->
                    Timber.d("{${service?.getLogId()}} $count")
                    isBusy = false
                },
                { err ->
                    Timber.d("{${service?.getLogId()}} monitorIfIncomingContinue stop $err")
                    isBusy = false
                    // An error in the check is taken to mean the incoming call is over, so the
                    // service is stopped.
                    service?.stop("incoming stopped")
                }
            )

        incomingContinuityMonitorDisposable?.add(disposable)
    }

    private fun sendPingRegularly() {
        Timber.d("{${service?.getLogId()}} sendPingRegularly")

        val data = service?.getData() as? TalkStartQueryService.SipDto
        if (data == null) {
            Timber.w("{${service?.getLogId()}} data is not SipDto")
            return
        }

        Timber.d("{${service?.getLogId()}} sendPingRegularly start")
        val disposable = Observable.interval(0, POLLING_INTERVAL_SEC_SEND_PING, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { count ->
                if (isBusy) {
                    return@flatMap Observable.empty<Long>()
                }

                // A null state, meaning there is no service or no telephony manager, skips the
                // request and just passes on the tick.
                val state: Int? = devicePhoneState()
                if (state != null) {
                    // 電話の待ち受け中のみ通信
                    if (state != TelephonyManager.CALL_STATE_IDLE) {
                        return@flatMap Observable.just(count)
                    }
                    isBusy = true
                    // The extension falls back to an empty string, and errors are turned back into
                    // the tick count so that one failed request does not end the loop.
                    return@flatMap talkingRepository.set(data.exten ?: "").toObservable()
                        .map { result -> count }
                        .onErrorReturn { err -> count }
                }

                return@flatMap Observable.just(count)
            }
            .subscribe(
                { count -> isBusy = false },
                { err ->
                    Timber.d("{${service?.getLogId()}} sendPingRegularly stop $err")
                    isBusy = false
                }
            )

        pingSendRegularlyDisposable?.add(disposable)
    }

    private fun startSound() {
        Timber.d("{${service?.getLogId()}} startSound")
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ALARM)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)

        // Plays the device's default ringtone, using the service as the context.
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        ringtone = RingtoneManager.getRingtone(service, uri)
        ringtone?.play()

        vibrator = service?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        val vibrationEfect: VibrationEffect
        // Off for the first and third timings, on at the default amplitude for the others.
        val amplitudes = intArrayOf(0, -1, 0, -1)
        // Repeat index 0 restarts the waveform from the beginning, so vibration continues until
        // stopSound cancels it.
        vibrationEfect = android.os.VibrationEffect.createWaveform(VIBRATION_PATTERN, amplitudes, 0)
        vibrator?.vibrate(vibrationEfect)
    }

    /**
     * Can be called any number of times: it stops and drops whatever ringtone and vibrator are
     * present, and does nothing when both are null.
     */
    private fun stopSound() {
        Timber.d("{${service?.getLogId()}} stopSound")
        ringtone?.stop()
        ringtone = null
        vibrator?.cancel()
        vibrator = null
    }

    /**
     * Returns null when there is no service or the system service is not a TelephonyManager;
     * otherwise it returns one of TelephonyManager's CALL_STATE values.
     */
    private fun devicePhoneState(): Int? {
        val telephonyManager: TelephonyManager? = service?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return telephonyManager?.callState
    }
}
