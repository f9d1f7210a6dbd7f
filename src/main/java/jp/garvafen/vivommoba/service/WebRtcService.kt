/*
 * Runs one call session as a foreground service. startService passes a serialized Dto;
 * onStartCommand then registers a local broadcast receiver, posts the foreground notification,
 * starts the presenter, creates the audio manager and opens the call activity. Activities bind
 * through LocalBinder, attach an Event receiver with setReceiver, then call webRtcStart and the
 * call controls, most of which forward to the presenter. WebRtcClientEvent callbacks cache the EGL
 * context and streams and pass them to the receiver on the main thread through RxJava. Those
 * deliveries are tracked in a CompositeDisposable that onCreate creates and onDestroy disposes.
 * Phone call-state changes are forwarded to the same receiver.
 */
package jp.garvafen.vivommoba.service

import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

import jp.co.bravino.softphone.apprtc.OptionMessage
import jp.co.bravino.softphone.shared.AppAudioManager
import jp.co.bravino.softphone.shared.PeerConnectionUtil
import jp.co.bravino.softphone.shared.SignalingMessageParameter
import jp.co.bravino.softphone.shared.WebRtcClient
import jp.co.bravino.softphone.shared.WebRtcClientEvent
import jp.garvafen.vivommoba.R
import jp.garvafen.vivommoba.contract.WebRtcContract
import jp.garvafen.vivommoba.infrastructure.logger.ReleaseTree
import jp.garvafen.vivommoba.shared.MyNotificationDirector
import jp.garvafen.vivommoba.shared.NotificationType
import jp.garvafen.vivommoba.shared.TalkingNotificationBuilder
import jp.garvafen.vivommoba.view.activity.SplashActivity

import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.webrtc.EglBase
import org.webrtc.MediaStream
import org.webrtc.VideoTrack

import timber.log.Timber

/**
 * Passed to the presenter in onStartCommand through presenter.start(this), so WebRtcClientEvent
 * callbacks reach the overrides below.
 */
class WebRtcService : Service(), WebRtcClientEvent {

    // 必要か確認する
    interface Dto : Serializable {
        /**
         * A null id makes logId and communicationId read as an empty string.
         */
        val communicationId: String?
        val messageParameter: SignalingMessageParameter
        val peerConnectionParameter: PeerConnectionUtil.Parameter
        /**
         * Decides the starting values of inTalking and missedCall. It also decides whether
         * onStartCommand builds the incoming-call notification (false) or not (true).
         */
        val isCaller: Boolean
        /**
         * Handed to AppAudioManager as its initial speakerphone state.
         */
        val defaultSpeakerIsOn: Boolean
        /**
         * Opened by onStartCommand, and again when an isRunning broadcast asks for an auto
         * restart.
         */
        fun activityIntent(context: Context): Intent
        /**
         * onStartCommand passes true for a callee. webRtcStart always passes false.
         */
        fun getNotificationDirector(context: Context, onIncoming: Boolean): MyNotificationDirector
    }

    /**
     * onAddLocalStream, onAddRemoteStream and onStopWithAsync have no default body, so every
     * receiver must implement them. The stream, EGL and charge callbacks arrive on the main
     * thread.
     */
    interface Event {
        fun onCallStateIdle(sender: WebRtcService) {}
        fun onCallStateRinging(sender: WebRtcService) {}
        fun onCallStateOffHook(sender: WebRtcService) {}
        fun onInitEglBaseContext(sender: WebRtcService, context: EglBase.Context) {}
        fun onAddLocalStream(sender: WebRtcService, stream: MediaStream)
        fun onAddRemoteStream(sender: WebRtcService, stream: MediaStream)
        fun onVideoChargeStart(sender: WebRtcService) {}
        fun onStopWithAsync(sender: WebRtcService)
        fun renderVideo(sender: WebRtcService, videoTrack: VideoTrack, onMainView: Boolean) {}
    }

    /**
     * Computed from data on every read, so it stays empty until onStartCommand stores a Dto.
     */
    var logId: String = ""
        get() = data?.communicationId ?: ""
        private set
    @JvmName("logIdValue") fun getLogId() = logId

    var communicationId: String = ""
        get() = data?.communicationId ?: ""
        private set

    val isCaller: Boolean
        get() = data?.isCaller ?: false
    @JvmName("isCallerValue") fun isCaller() = isCaller

    val didAddLocalStream: Boolean
        get() = localMediaStream != null

    val didAddRemoteStream: Boolean
        get() = remoteMediaStream != null

    /**
     * Set true in onStartCommand. Set false again in onStopWithAsync, onCreate and onDestroy.
     */
    var isAlive = false
        private set
    var data: Dto? = null
        private set
    @JvmName("dataValue") fun getData() = data
    /**
     * True from the start for a caller. True for a callee only after acceptCall.
     */
    var inTalking = false
        private set
    /**
     * Set true when a remote stream arrives and reset to true in onCreate and onDestroy.
     * requestSwitchVideoRenderPosition and requestVideoRender change it.
     */
    var remoteVideoIsRenderedOnMainView = false
        private set

    /**
     * Injected lazily with this service as its parameter.
     */
    private val presenter: WebRtcContract.Presenter by inject { parametersOf(this) }
    private var audioManager: AppAudioManager? = null
    private var event: Event? = null
    private var eglBaseContext: EglBase.Context? = null
    private var localMediaStream: MediaStream? = null
    private var remoteMediaStream: MediaStream? = null
    /**
     * Makes webRtcStart start the presenter once. Later calls only replay cached state.
     */
    private var didStartWebRtc = false
    /**
     * Null before onCreate and after onDestroy. Deliveries subscribed in those windows still run
     * but are not tracked for disposal.
     */
    private var disposable: CompositeDisposable? = null
    /**
     * True while an incoming call is neither accepted nor declined. stopInternal reads it to post
     * a missed-call history notification.
     */
    private var missedCall = false
    /**
     * Set by a ChargeStart option message and replayed to receivers that attach later.
     */
    private var didVideoChargeStart = false

    /**
     * Shared by both listener types so call-state handling is the same on every API level.
     * Unlisted states are only logged.
     */
    private val myCallStateChanged: (Int) -> Unit = { state ->
        when (state) {
            TelephonyManager.CALL_STATE_IDLE -> {
                event?.onCallStateIdle(this)
            }

            TelephonyManager.CALL_STATE_OFFHOOK -> {
                Timber.i("onCallStateOffHook")
                event?.onCallStateOffHook(this)
            }

            TelephonyManager.CALL_STATE_RINGING -> {
                Timber.i("onCallStateRinging")
                event?.onCallStateRinging(this)
            }

            else -> {
                Timber.i("CALL_OTHER:")
            }
        }
    }

    @Suppress("DEPRECATION")
    private var phoneStateListener: PhoneStateListener? = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, number: String?) {
            super.onCallStateChanged(state, number)
            Timber.i("PhoneStateListener# onCallStateChanged state=$state number=$number")
            myCallStateChanged(state)
        }
    }

    /**
     * Returns a TelephonyCallback on API 31 and above, otherwise null. The Any? type keeps the
     * field's declaration free of that newer class.
     */
    private fun makeCallStateListener(): Any? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return object : TelephonyCallback(), TelephonyCallback.CallStateListener {
                override fun onCallStateChanged(state: Int) {
                    Timber.i("TelephonyCallback# onCallStateChanged state=$state")
                    myCallStateChanged(state)
                }
            }
        }
        return null
    }


    // TODO: 必要か確認
    private var callStateListener: Any? = makeCallStateListener()

    /// LocalBroadcast
    private val localBroadcastManager: LocalBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(applicationContext)
    }

    /**
     * isRunning detects a live service because sendBroadcast returns true only while this receiver
     * is registered. When AUTO_RESTART is set and a Dto is held, it also reopens the call
     * activity.
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Timber.i("WebRtcService LocalBroadcast onReceive $intent")
            val autoRestart = intent?.getBooleanExtra(AUTO_RESTART, false) ?: false
            Timber.i("WebRtcService LocalBroadcast autoRestart $autoRestart")
            if (!autoRestart) {
                return
            }
            Timber.i("autoRestart!")
            // The local copy allows a smart cast, because data is a mutable property.
            val data = data
            if (data == null) {
                Timber.w("but data is empty")
                return
            }
            startActivity(data.activityIntent(this@WebRtcService))
        }
    }

    /**
     * Holds a single receiver. A new call replaces the old one, and null detaches it.
     */
    fun setReceiver(event: Event?) {
        Timber.i("{$logId}")
        this.event = event
    }

    /**
     * The first call starts the presenter and posts the non-incoming notification. A repeat call,
     * for example after an activity rebinds, replays to the current receiver in this order: EGL
     * context, local stream, remote stream, charge start. Missing items are skipped.
     */
    fun webRtcStart() {
        Timber.i("{$logId} webRtcStart")
        if (didStartWebRtc) {
            Timber.i("{$logId} already webRtcStart")
            val delivery =
                Single.just(Unit).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        eglBaseContext?.let { event?.onInitEglBaseContext(this, it) }
                        localMediaStream?.let { event?.onAddLocalStream(this, it) }
                        remoteMediaStream?.let { event?.onAddRemoteStream(this, it) }
                        if (didVideoChargeStart) {
                            event?.onVideoChargeStart(this)
                        }
                    }, {})
            disposable?.add(delivery)
            return
        }
        presenter.webRtcStart()
        didStartWebRtc = true
        data?.getNotificationDirector(this, false)?.notifiy()
    }

    /**
     * Clearing missedCall keeps a later stop from posting the missed-call notification.
     */
    fun acceptCall() {
        Timber.i("{$logId}")
        inTalking = true
        missedCall = false
        presenter.acceptCall()
    }

    /**
     * Declining is not treated as a missed call either.
     */
    fun declineCall() {
        Timber.i("{$logId}")
        missedCall = false
        presenter.declineCall()
    }

    fun setRemoteAudio(isEnabled: Boolean) {
        presenter.setRemoteAudio(isEnabled)
    }

    fun setRemoteVideo(isEnabled: Boolean) {
        presenter.setRemoteVideo(isEnabled)
    }

    // スピーカーフォンのオンオフを切り替え。
    // そして結果を返す
    fun switchSpeaker(): Boolean {
        // Returns false without toggling when no audio manager exists, that is before
        // onStartCommand or after a stop.
        val enabled = audioManager?.isSpeakerphoneOn() ?: false
        audioManager?.setSpeakerphoneOn(!enabled)
        return audioManager?.isSpeakerphoneOn() ?: false
    }

    fun speakerIsEnabled(): Boolean {
        return audioManager?.isSpeakerphoneOn() ?: false
    }

    /**
     * Returns the mute state after the toggle, so true means the mic is now muted.
     */
    fun switchMic(): Boolean {
        presenter.switchMic()
        return presenter.micIsMute()
    }

    fun micIsMute(): Boolean {
        return presenter.micIsMute()
    }

    /**
     * Returns whether the camera is enabled after the toggle.
     */
    fun switchCamera(): Boolean {
        presenter.switchCamera()
        return presenter.cameraIsEnabled()
    }

    fun cameraIsEnabled(): Boolean {
        return presenter.cameraIsEnabled()
    }

    /**
     * Returns true when the back camera is in use after the switch.
     */
    fun switchCameraPosition(): Boolean {
        presenter.switchCameraPosition()
        return presenter.useBackCamera()
    }

    fun useBackCamera(): Boolean {
        return presenter.useBackCamera()
    }

    /**
     * The local and remote tracks always get opposite views. If the flag flips to true, the remote
     * track renders with onMainView=true and the local track with false. A missing track is
     * skipped.
     */
    fun requestSwitchVideoRenderPosition() {
        remoteVideoIsRenderedOnMainView = !remoteVideoIsRenderedOnMainView
        val onMainView = remoteVideoIsRenderedOnMainView
        presenter.localVideoTrack()?.let { event?.renderVideo(this, it, !onMainView) }
        presenter.remoteVideoTrack()?.let { event?.renderVideo(this, it, onMainView) }
    }

    fun requestVideoRender() {
        // Without a remote stream the flag is forced to false, so the local track goes to the main
        // view. With a remote stream the current flag is kept.
        remoteVideoIsRenderedOnMainView = didAddRemoteStream && remoteVideoIsRenderedOnMainView
        val onMainView = remoteVideoIsRenderedOnMainView
        presenter.localVideoTrack()?.let { event?.renderVideo(this, it, !onMainView) }
        presenter.remoteVideoTrack()?.let { event?.renderVideo(this, it, onMainView) }
    }

    /**
     * Returns the quality text after the change. It may be null.
     */
    fun changeRemoteVideoQuality(): String? {
        presenter.changeRemoteVideoQuality()
        return presenter.remoteVideoQualityText()
    }

    fun remoteVideoQualityText(): String? {
        return presenter.remoteVideoQualityText()
    }

    fun stop(message: String?) {
        stopInternal(message, false)
    }

    /**
     * Same path as stop, with stopByUser=true passed through to presenter.stop.
     */
    fun stopByUser(message: String?) {
        stopInternal(message, true)
    }

    /**
     * Steps run in this order: missed-call history notification, audio manager closed and cleared,
     * presenter stopped with the message and flag, then the service stopped.
     */
    private fun stopInternal(message: String?, stopByUser: Boolean) {
        Timber.i("{$logId} message=$message stopByUser=$stopByUser")
        if (missedCall) {
            keepMissedCallNotificationInHistory()
        }
        audioManager?.close()
        audioManager = null
        presenter.stop(message, stopByUser)
        stopSelf()
    }

    // WebRtcClientEvent
    override fun onStart(sender: WebRtcClient) {
        Timber.i("{$logId}")
    }

    /**
     * Unregistering the receiver first makes isRunning return false from here on. The receiver is
     * told once and then dropped.
     */
    override fun onStopWithAsync(sender: WebRtcClient) {
        Timber.i("{$logId}")
        localBroadcastManager.unregisterReceiver(broadcastReceiver)
        isAlive = false
        event?.onStopWithAsync(this)
        event = null
        stopSelf()
    }

    /**
     * Cached so webRtcStart can replay it to a receiver that attaches later.
     */
    override fun onInitEglBaseContext(sender: WebRtcClient, context: EglBase.Context) {
        Timber.i("{$logId}")
        eglBaseContext = context

        val delivery = Single.just(Unit).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                event?.onInitEglBaseContext(this, context)
            }, {})
        disposable?.add(delivery)
    }

    override fun onAddLocalStream(sender: WebRtcClient, stream: MediaStream) {
        Timber.i("{$logId}")
        localMediaStream = stream
        val delivery = Single.just(Unit).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                event?.onAddLocalStream(this, stream)
            }, {})
        disposable?.add(delivery)
    }

    /**
     * A new remote stream moves the remote video back to the main view. A charge start that
     * arrived before any remote stream is delivered here, right after the stream.
     */
    override fun onAddRemoteStream(sender: WebRtcClient, stream: MediaStream) {
        Timber.i("{$logId}")
        remoteMediaStream = stream
        remoteVideoIsRenderedOnMainView = true
        val delivery = Single.just(Unit).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                event?.onAddRemoteStream(this, stream)
                if (didVideoChargeStart) {
                    event?.onVideoChargeStart(this)
                }
            }, {})
        disposable?.add(delivery)
    }

    /**
     * ChargeStart is delivered at once only if a remote stream exists. Otherwise onAddRemoteStream
     * delivers it later. Every other message type is ignored.
     */
    override fun onReceiveOptionMessage(sender: WebRtcClient, message: OptionMessage) {
        Timber.i("{$logId} message=$message")
        when (message.getType()) {
            OptionMessage.Type.ChargeStart -> {
                didVideoChargeStart = true
                val delivery = Single.just(Unit).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe({
                        remoteMediaStream?.let { event?.onVideoChargeStart(this) }
                    }, {})
                disposable?.add(delivery)
            }

            else -> {}
        }
    }

    /// Activityとのやり取り

    private val binder = LocalBinder()

    /**
     * Gives binding clients the service object itself, so method calls go straight to this
     * instance.
     */
    inner class LocalBinder : Binder() {
        fun getService(): WebRtcService = this@WebRtcService
    }

    override fun onBind(intent: Intent?): IBinder {
        Timber.i(".")
        return binder
    }

    /**
     * With no intent, or no Dto in it, the service stops itself. START_NOT_STICKY asks the system
     * not to recreate it with a null intent.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.i(".")
        if (intent == null) {
            Timber.e("{$logId} intent is nil")
            stopSelf()
            return START_NOT_STICKY
        }
        val data = intent.toPresenter()
        if (data == null) {
            Timber.e("{$logId} data is nil")
            stopSelf()
            return START_NOT_STICKY
        }

        // From this point on, isRunning broadcasts return true.
        localBroadcastManager.registerReceiver(broadcastReceiver, IntentFilter(ACTION_IS_RUNNING))

        isAlive = true
        this.data = data
        // A caller counts as talking immediately. A callee counts as a possible missed call until
        // acceptCall or declineCall.
        inTalking = isCaller
        missedCall = isCaller.not()

        // ローカルに持っているDTOから、通知を取得し、通知を表面呼び出し。およびstartForegroundを呼び出し
        val notificationDirector = data.getNotificationDirector(this, isCaller.not())
        // Puts the service in the foreground with the Dto's notification after being started
        // through startForegroundService.
        startForeground(notificationDirector.notifyId(), notificationDirector.notification())

        presenter.start(this)

        // A repeated start command closes the previous audio manager before creating a new one.
        audioManager?.close()
        audioManager = AppAudioManager(this, data.defaultSpeakerIsOn)

        startActivity(data.activityIntent(this))
        return START_NOT_STICKY
    }

    /**
     * Resets the per-session flags and creates a fresh CompositeDisposable. It then registers the
     * call-state listener that matches the API level; on API 31+ callbacks run on the main
     * executor.
     */
    override fun onCreate() {
        Timber.i(".")
        super.onCreate()

        isAlive = false
        didStartWebRtc = false
        remoteMediaStream = null
        remoteVideoIsRenderedOnMainView = true
        disposable?.dispose()
        disposable = CompositeDisposable()

        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            @Suppress("UNCHECKED_CAST")
            (callStateListener as? TelephonyCallback)?.let {
                telephonyManager.registerTelephonyCallback(mainExecutor, it)
            }
        } else {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
        }
    }

    /**
     * Undoes the onCreate registration and cancels pending deliveries. It closes audio, stops the
     * presenter with a fixed message, resets the flags and flushes the release log tree.
     */
    override fun onDestroy() {
        Timber.i(".")
        super.onDestroy()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            @Suppress("UNCHECKED_CAST")
            (callStateListener as? TelephonyCallback)?.let {
                telephonyManager.unregisterTelephonyCallback(it)
            }
        } else {
            val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            phoneStateListener?.let {
                telephonyManager.listen(it, PhoneStateListener.LISTEN_NONE)
            }
            phoneStateListener = null
        }

        disposable?.dispose()
        disposable = null

        audioManager?.close()
        audioManager = null
        presenter.stop("service destroy", false)
        isAlive = false
        didStartWebRtc = false
        remoteMediaStream = null
        remoteVideoIsRenderedOnMainView = true

        ReleaseTree.flush()
    }


    private fun keepMissedCallNotificationInHistory() {
        // The notification opens SplashActivity through its restart intent. FLAG_IMMUTABLE keeps
        // the PendingIntent's contents fixed.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            SplashActivity.createRestartIntent(this),
            PendingIntent.FLAG_IMMUTABLE
        )
        val message = getString(R.string.notification_message_missed_call)
        val builder =
            TalkingNotificationBuilder.getInstance(this, message, pendingIntent, NotificationType.history)
        builder.notifiy()
    }


    companion object {
        /**
         * Inside the companion object, javaClass is the companion's own class, so its name ends in
         * "$Companion".
         */
        val ACTION_IS_RUNNING = "${javaClass.name}:WebRtcService_is_running"
        private const val AUTO_RESTART = "AUTO_RESTART"
        private const val DATA = "data"

        /**
         * With autoRestartActivity true, a running service also reopens its call activity. The
         * result is only the local sendBroadcast result.
         */
        fun isRunning(context: Context, autoRestartActivity: Boolean): Boolean {
            val intent = Intent(ACTION_IS_RUNNING).apply {
                putExtra(AUTO_RESTART, autoRestartActivity)
            }
            val result = LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            Timber.i("WebRtcService LocalBroadcast sendBroadcast result ? $result")
            return result
        }

        /**
         * The Dto travels as a Serializable extra. onStartCommand must reach startForeground after
         * this call.
         */
        fun startService(context: Context, data: Dto) {
            Timber.i(".")
            val intent = Intent(context, WebRtcService::class.java).apply {
                putExtra(DATA, data)
            }
            context.startForegroundService(intent)
        }

        /**
         * BIND_AUTO_CREATE can create the service without onStartCommand. In that case data stays
         * null and logId stays empty until startService runs.
         */
        fun bindService(context: Context, connection: ServiceConnection) {
            Timber.i(".")
            val intent = Intent(context, WebRtcService::class.java)
            context.bindService(intent, connection, BIND_AUTO_CREATE)
        }

        fun stopService(context: Context) {
            Timber.i(".")
            context.stopService(Intent(context, WebRtcService::class.java))
        }

        private fun Intent.toPresenter(): Dto? {
            // Yields null when the extra is missing or is not a Dto.
            return getSerializableExtra(DATA) as? Dto
        }
    }
}
