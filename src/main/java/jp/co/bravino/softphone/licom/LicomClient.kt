/*
 * Runs one audio and video call session on a mediasoup Device, with a signaling handler driving
 * its lifecycle and the server's replies supplying the send and receive transports. start() queues
 * startInternal on PeerConnectionUtil.executor, which builds the EGL base and the peer-connection
 * set and then subscribes to signaling events. A Start event leads to producing the local tracks,
 * and a Join event leads to consuming one remote user's tracks. Once producing, a two-second timer
 * polls the server's checkAlive statistics and ends the session on ping timeout, missing media or
 * a packet gap. The class is also the transports' listener, and it forwards their connect and
 * produce callbacks to the signaling handler. Every end path goes through stopInternal, which
 * tears down media once and sends a stop message before onStop releases the rest.
 */
package jp.co.bravino.softphone.licom

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.HashMap
import java.util.concurrent.TimeUnit

import jp.co.bravino.softphone.shared.PeerConnectionUtil
import jp.co.bravino.softphone.shared.WebRtcClient
import jp.co.bravino.softphone.shared.WebRtcClientEvent
import jp.garvafen.vivommoba.MyApplication
import jp.garvafen.vivommoba.extension.forEach

import kotlin.math.ceil

import org.json.JSONArray
import org.json.JSONObject
import org.mediasoup.droid.Device
import org.mediasoup.droid.Producer
import org.mediasoup.droid.RecvTransport
import org.mediasoup.droid.SendTransport
import org.mediasoup.droid.Transport
import org.webrtc.AudioTrack
import org.webrtc.EglBase
import org.webrtc.VideoTrack

import timber.log.Timber

/**
 * The only way to build one is getInstance. The event listener is set to null in onStop, so any
 * later event?.… call is skipped.
 */
class LicomClient private constructor(private val parameter: PeerConnectionUtil.Parameter,
                  private val logId: String,
                  private var event: WebRtcClientEvent?,
                  private var signalingMessageHandler: SignalingMessageHandler) : WebRtcClient, SendTransport.Listener, RecvTransport.Listener {
    
    companion object {
        val VERSION_CODE = 30

        /**
         * Builds a fresh SignalingMessageHandlerImpl from the signaling parameter's fields, so
         * each call returns a client with its own handler and no shared state.
         */
        fun getInstance(logId: String,
                        peerConnectionParameter: PeerConnectionUtil.Parameter,
                        signalingMessageParameter: LiveMessage.Parameter,
                        clientEvent: WebRtcClientEvent?): LicomClient {
            val signalingMessageHandler = SignalingMessageHandlerImpl(signalingMessageParameter.uriList,
                    signalingMessageParameter.token,
                    signalingMessageParameter.roomId,
                    signalingMessageParameter.userId,
                    signalingMessageParameter.initialBitrate,
                    signalingMessageParameter.appData)
            return LicomClient(peerConnectionParameter, logId, clientEvent, signalingMessageHandler)
        }
    }

    private val context: MyApplication = MyApplication.instance
    /**
     * Set by the first startInternal. A second start while it is set ends the session instead of
     * starting again.
     */
    private var isRunning: Boolean = false
    /**
     * Once true, stopInternal still cancels the timer but skips the teardown and the stop message,
     * so teardown runs at most once per instance.
     */
    private var stopped: Boolean = false
    /**
     * Holds only the polling timer. checkAvailabilityRegularly replaces it, and stopInternal
     * disposes it and sets it to null.
     */
    private var timerDisposeBag: CompositeDisposable? = CompositeDisposable()
    /**
     * Holds the signaling, produce, consume and transport-connect subscriptions. startInternal
     * recreates it and onStop disposes it. The stop-message subscription is added here too, and
     * its own callback disposes this composite through onStop.
     */
    private var disposable: CompositeDisposable? = null
    /**
     * Keeps the timer to one checkAlive request in flight. It is set before the request and
     * cleared when a reply arrives, so ticks that come in between skip the request.
     */
    private var checkAliveIsBusy: Boolean = false
    /**
     * Makes sure connectProducerTransport is sent only once, even if the send transport reports
     * onConnect again.
     */
    private var didConnectProducer: Boolean = false
    /**
     * Records which receive transports have sent their connect request. Only the presence of the
     * key is checked, so the stored value does not matter.
     */
    private var didConnectConsumerByTransportId: HashMap<String, Boolean> = HashMap()
    private var eglBase: EglBase? = null
    private var peerConnectionSet: PeerConnectionUtil.Set? = null
    private var device: Device? = null
    private var produceTransport: SendTransport? = null
    private var consumeTransport: RecvTransport? = null
    private var videoProducer: Producer? = null
    private var audioProducer: Producer? = null
    /**
     * startTime, producedStartTime, consumedStartTime and lastConfirmedAlive hold whole epoch
     * seconds from now(). A value of 0 means not set yet, and elapsedSecFromNow turns 0 into -1.
     */
    private var startTime: Int = 0
    private var producedStartTime: Int = 0
    private var consumedStartTime: Int = 0
    private var lastConfirmedAlive: Int = 0
    /**
     * Set only after a full consume reply has been handled. Until then stopIfNotConsume and
     * stopIfTalkEnd return at once.
     */
    private var didFindProducer: Boolean = false
    /**
     * Turned on by becomeTalkingStateIfNeeds and turned off by stopInternal. While it is on, the
     * timer checks for a packet gap.
     */
    private var inTalking: Boolean = false
    /**
     * This field and the eight after it are copied from each checkAlive reply under keys of the
     * same names. They stay 0 until the first reply, and the produce and talking checks read 0 as
     * "no media".
     */
    private var elapsedSecFromStartAudioProduced = 0
    private var elapsedSecFromStartVideoProduced = 0
    private var elapsedSecFromLastAudioProduced = 0
    private var elapsedSecFromLastVideoProduced = 0
    private var producedAudioKiloBytePerSec = 0
    private var producedVideoKiloBytePerSec = 0
    private var producedVideoFrameratePerSec = 0
    private var totalProducedAudioKiloByte = 0
    private var totalProducedVideoKiloByte = 0

    // -- config --
    private var secBeforeConsideredPingTimeout: Int = 10
    /**
     * Compared with a strict greater-than in stopIfTalkEnd. With 5, a gap of 6 seconds since the
     * last audio or video consumed ends the call, and a gap of 5 does not.
     */
    private var secBeforeConsideredPacketTimeout: Int = 5
    /**
     * stopIfNotProduce starts judging once the seconds since producedStartTime reach this value,
     * so with 5 the first real check comes at 5 seconds or later.
     */
    private var secBeforeConsideredProduceTimeout: Int = 5
    /**
     * Plays the same role for consumedStartTime in stopIfNotConsume.
     */
    private var secBeforeConsideredConsumeTimeout: Int = 5
    /**
     * Keyed by the user id from a Join event. startConsumeInternal fills in the consumers, and
     * each checkAlive reply fills in packetInfo.
     */
    private var consumers: HashMap<String, ConsumerInfo> = HashMap()
    private var lastLocalBandwidth: Int = -1
    private var localBandwidth: Int = -1
    /**
     * Passed into each new ConsumerInfo that startConsumeInternal creates.
     */
    private var remoteBandwidth: Int = -1
    /**
     * Passed to createProducerTransport. The next flag does the same for createConsumerTransport.
     */
    private var produceByForceTcp: Boolean = true
    private var consumeByForceTcp: Boolean = true

    override var localAudioTrack: AudioTrack? = null
    override var localVideoTrack: VideoTrack? = null
    override var remoteAudioTrack: AudioTrack? = null
    override var remoteVideoTrack: VideoTrack? = null
    /**
     * Reads false when there is no track. The setter does nothing when the state already matches
     * or when the track is null, so a value set before the track exists is dropped. The other
     * three enabled properties work the same way.
     */
    override var localAudioEnabled: Boolean
        get() = localAudioTrack?.enabled() ?: false
        set(value) {
            if ((localAudioTrack?.enabled() ?: false) == value) return
            localAudioTrack?.setEnabled(value)
        }
    override var localVideoEnabled: Boolean
        get() = localVideoTrack?.enabled() ?: false
        set(value) {
            if ((localVideoTrack?.enabled() ?: false) == value) return
            localVideoTrack?.setEnabled(value)
        }
    override var remoteAudioEnabled: Boolean
        get() = remoteAudioTrack?.enabled() ?: false
        set(value) {
            if ((remoteAudioTrack?.enabled() ?: false) == value) return
            remoteAudioTrack?.setEnabled(value)
        }
    override var remoteVideoEnabled: Boolean
        get() = remoteVideoTrack?.enabled() ?: false
        set(value) {
            if ((remoteVideoTrack?.enabled() ?: false) == value) return
            remoteVideoTrack?.setEnabled(value)
        }
    private var remoteVideoPlayedManually: Boolean = false
    /**
     * When false, Join events are ignored, checkProducer is not requested, and the timer skips the
     * talking, consume and packet-gap checks.
     */
    private var userIsConsumer: Boolean = false
    private var useBackCameraField: Boolean = false
    /**
     * The getter returns the recorded choice at once, while the actual camera switch runs later on
     * the executor. The switch stops both capturers before starting the chosen one, so only one
     * camera captures, using the configured width, height and fps.
     */
    override var useBackCamera: Boolean
        get() = useBackCameraField
        set(value) {
            if (useBackCameraField == value) return
            useBackCameraField = value
            PeerConnectionUtil.executor.execute {
                if (value) {
                    peerConnectionSet?.frontCameraVideoCapture?.stopCapture()
                    peerConnectionSet?.backCameraVideoCapture?.stopCapture()
                    peerConnectionSet?.backCameraVideoCapture?.startCapture(parameter.videoWidth, parameter.videoHeight, parameter.videoFps)
                } else {
                    peerConnectionSet?.frontCameraVideoCapture?.stopCapture()
                    peerConnectionSet?.backCameraVideoCapture?.stopCapture()
                    peerConnectionSet?.frontCameraVideoCapture?.startCapture(parameter.videoWidth, parameter.videoHeight, parameter.videoFps)
                }
            }
        }

    /**
     * Returns at once. The real start runs on PeerConnectionUtil.executor, so it runs in order
     * with the other work queued there.
     */
    override fun start() {
        Timber.i("{$logId} start")
        PeerConnectionUtil.executor.execute { startInternal() }
    }

    /**
     * Maps stopByUser to userOnStop and anything else to unknown, then runs stopInternal on the
     * executor.
     */
    override fun stop(message: String?, stopByUser: Boolean) {
        Timber.i("{$logId} stop")
        PeerConnectionUtil.executor.execute {
            val endCode = if (stopByUser) Enums.LicomDisconnectedReason.userOnStop else Enums.LicomDisconnectedReason.unknown
            stopInternal(endCode, message)
        }
    }

    /**
     * Only logs. No quality change is applied.
     */
    override fun setRemoteVideoQuality(quality: Int) {
        Timber.w("{$logId} not implemented")
    }

    /**
     * Always returns null after logging, so callers get no Observable.
     */
    override fun decline(): Observable<Unit>? {
        Timber.w("{$logId} not implemented")
        return null
    }

    /**
     * Needs a client that has not yet run. It sets up EGL and the media set, then hands control to
     * signaling events, which decide whether this side produces, consumes or stops.
     */
    private fun startInternal() {
        Timber.i("{$logId} start internal")
        if (isRunning) {
            Timber.w("{$logId} already running")
            stopInternal(Enums.LicomDisconnectedReason.unknown)
            return
        }

        isRunning = true

        // Drops any subscriptions from an earlier run before the new signaling subscription is
        // added.
        disposable?.dispose()
        disposable = CompositeDisposable()

        val base = EglBase.create()
        eglBase = base

        // makeSet can return null. In that case the session ends with the unknown reason before
        // any signaling happens.
        val set = PeerConnectionUtil.makeSet(context, base.eglBaseContext, parameter)

        if (set == null) {
            Timber.w("{$logId} makeSet error")
            stopInternal(Enums.LicomDisconnectedReason.unknown)
            return
        }

        Timber.i("{$logId}")
        peerConnectionSet = set

        // Gives the EGL context to the listener before any stream is announced, so renderers can
        // be prepared ahead of onAddLocalStream and onAddRemoteStream.
        event?.onInitEglBaseContext(this, base.eglBaseContext)

        // Setting both times here lets the timer's zero check pass and starts the ping timeout
        // count from this moment.
        startTime = now()
        lastConfirmedAlive = now()
        checkAliveIsBusy = false

        // Each message carries an event code. Start, Stop, Join and SocketClosed are acted on, and
        // any other code is ignored.
        val subscription = signalingMessageHandler.open().subscribe(
                { message ->
                    Timber.i("{$logId} onNext: signalingMessageHandler $message")

                    when (message.event) {
                        SignalingMessageHandler.EventCode.Start -> {
                            event?.onStart(this)
                            startPeerConnection()
                        }
                        SignalingMessageHandler.EventCode.Stop -> {
                            var endCode: Enums.LicomDisconnectedReason
                            try {
                            // The server's text must match an enum constant name exactly. For
                            // example, "userOnStop" maps to userOnStop, while any other text is
                            // caught below and becomes unknown.
                            endCode = Enums.LicomDisconnectedReason.valueOf(message.message)
                            } catch (e: IllegalArgumentException) {
                                Timber.w("on stop error(IllegalArgumentException) $e")
                                endCode = Enums.LicomDisconnectedReason.unknown
                            }
                            stopInternal(endCode)
                        }
                        SignalingMessageHandler.EventCode.Join -> {
                            // A Join while this side is not a consumer is logged and dropped, and
                            // the subscription stays open.
                            if (!userIsConsumer) {
                                Timber.w("on join but user is not consumer")
                                return@subscribe
                            }

                            // The Join message text is used as the user id to consume.
                            startConsume(message.message)
                        }
                        SignalingMessageHandler.EventCode.SocketClosed -> {
                            stopInternal(Enums.LicomDisconnectedReason.unknown)
                        }
                        else -> {}
                    }
                },
                { e ->
                    Timber.w(e, "{$logId} onError: signalingMessageHandler error = $e")
                    // A SignalingMessageHandler.Error supplies its own code and description. Any
                    // other throwable ends the session as unknown, with its exception message.
                    val endCode = (e as? SignalingMessageHandler.Error)?.code ?: Enums.LicomDisconnectedReason.unknown
                    val description = (e as? SignalingMessageHandler.Error)?.description ?: e.message
                    stopInternal(endCode, description)
                },
                {
                    Timber.i("{$logId} onComplete: signalingMessageHandler")
                    // If the signaling stream completes normally, the session still ends.
                    stopInternal(Enums.LicomDisconnectedReason.unknown)
                })

        disposable?.add(subscription)
    }

    /**
     * Moves the work onto the executor because this is called from the signaling callback.
     */
    private fun startPeerConnection() {
        Timber.i("{$logId} startPeerConnection")

        PeerConnectionUtil.executor.execute { startPeerConnectionInternal() }
    }

    private fun startConsume(userId: String) {
        Timber.i("{$logId} startConsume $userId")

        PeerConnectionUtil.executor.execute { startConsumeInternal(userId = userId) }
    }

    /**
     * Starts the front camera, creates the Device, asks the server to start, loads the device with
     * the returned capabilities, creates the send transport, produces the local tracks and then
     * starts the timer. An error anywhere in the chain ends the session as userFailedToProduce.
     */
    private fun startPeerConnectionInternal() {
        Timber.i("{$logId} startPeerConnection internal")

        val set = peerConnectionSet
        if (set == null) {
            Timber.w("{$logId} makeSet error")
            stopInternal(Enums.LicomDisconnectedReason.unknown)
            return
        }

        Timber.i("{$logId}")
        val localStream = set.localStream

        if (localStream == null) {
            Timber.w("{$logId} localStream is empty")
            stopInternal(Enums.LicomDisconnectedReason.unknown)
            return
        }

        Timber.i("{$logId}")

        // The front camera is started here to match the useBackCamera default of false.
        set.frontCameraVideoCapture?.startCapture(parameter.videoWidth, parameter.videoHeight, parameter.videoFps)

        // A new Device is created unloaded here. It is loaded once in the chain below with the
        // server's RTP capabilities.
        device = Device()

        localAudioTrack = localStream.audioTracks?.first()
        localVideoTrack = localStream.videoTracks?.first()

        // The listener gets the local stream before the signaling start request is sent.
        event?.onAddLocalStream(this, localStream)

        val subscription = signalingMessageHandler.start()
                .flatMap {
                    // The start reply must hold an rtpCapabilities JSON object. Any other value
                    // throws, and the subscriber ends the session.
                    val rtpCapabilities = it.get("rtpCapabilities").let { it as? JSONObject }?.toString() ?: throw Error("rtpCapabilities is empty")

                    // If the device is already loaded, this step skips loading and transport
                    // creation and continues with the existing produceTransport.
                    if (device?.isLoaded ?: throw Error("device is empty")) {
                        Single.just(Unit)
                    } else {
                        Timber.i("connect# rtpCapabilities is $rtpCapabilities")
                        device?.load(rtpCapabilities)
                        signalingMessageHandler.createProducerTransport(produceByForceTcp)
                                .flatMap {
                                    Timber.i("did createProducerTransport $it")
                                    // The reply's result object must provide id, iceParameters,
                                    // iceCandidates and dtlsParameters. Each is passed on as a
                                    // JSON string to createSendTransport, with this client as the
                                    // transport listener.
                                    val result = it.get("result").let { it as? JSONObject } ?: throw Error("createProducerTransport result is empty")
                                    Timber.i("createProducerTransport result is $result")
                                    val id = result.get("id").toString()
                                    Timber.i("createProducerTransport transpordId is $id")
                                    val iceParameters = result.get("iceParameters").toString()
                                    Timber.i("createProducerTransport iceParameters is $iceParameters")
                                    val iceCandidates = result.get("iceCandidates").toString()
                                    Timber.i("createProducerTransport iceCandidates is $iceCandidates")
                                    val dtlsParameters = result.get("dtlsParameters").toString()
                                    Timber.i("createProducerTransport dtlsParameters is $dtlsParameters")
                                    val device = device ?: throw Error("createProducerTransport device is empty")
                                    produceTransport = device.createSendTransport(this@LicomClient, id, iceParameters, iceCandidates, dtlsParameters)
                                    Single.just(Unit)
                                }
                    }
                }
                .flatMap {
                    Timber.i("did createSendTransport")
                    val stream = peerConnectionSet?.localStream
                    if (stream != null) {
                        stream.videoTracks.last()?.let {
                            videoProducer = produceTransport?.produce({ Timber.i("did video produce") }, it, null, null)
                        }
                        stream.audioTracks.last()?.let {
                            audioProducer = produceTransport?.produce({ Timber.i("did audio produce") }, it, null, null)
                        }
                    } else {
                        stopInternal(Enums.LicomDisconnectedReason.unknown, "localStream is empty")
                        return@flatMap Single.just(Unit)
                    }

                    // Marks the start of the produce timeout window that stopIfNotProduce uses.
                    producedStartTime = now()

                    // A non-consumer starts the timer straight away. A consumer first waits for
                    // the checkProducer reply.
                    if (!userIsConsumer) {
                        checkAvailabilityRegularly()

                        return@flatMap Single.just(Unit)
                    } else {
                        return@flatMap signalingMessageHandler.checkProducer(null)
                                .flatMap {
                                    Timber.i("did checkProducer")
                                    checkAvailabilityRegularly()
                                    Single.just(Unit)
                                }
                    }
                }
                .subscribe(
                        { Timber.i(".") },
                        { e ->
                            Timber.w(e)
                            // Any throw or error in the chain ends the session with
                            // userFailedToProduce and no message.
                            stopInternal(Enums.LicomDisconnectedReason.userFailedToProduce)
                        }
                )

        disposable?.add(subscription)
    }

    /**
     * Creates a receive transport for this user, asks the server to consume that user's producers,
     * and builds a consumer for each entry in the reply. When both an audio and a video track
     * exist, they are reported as one remote stream.
     */
    private fun startConsumeInternal(userId: String) {
        Timber.i("{$logId} startConsume internal")

        // Reuses an existing entry for a repeated Join of the same user, so packetInfo already
        // gathered for that user is kept.
        val info = consumers[userId] ?: ConsumerInfo(null, null, null, remoteBandwidth, -1, null)
        consumers[userId] = info

        // Each Join creates a new receive transport and replaces consumeTransport, so only the
        // latest one is closed by stopInternal.
        val subscription = signalingMessageHandler.createConsumerTransport(consumeByForceTcp)
                .flatMap {
                    Timber.i("did createConsumerTransport $it")
                    val result = it.get("result").let { it as? JSONObject } ?: throw Error("createConsumerTransport result is empty")
                    Timber.i("createConsumerTransport result is $result")
                    val id = result.get("id").toString()
                    val iceParameters = result.get("iceParameters").toString()
                    val iceCandidates = result.get("iceCandidates").toString()
                    val dtlsParameters = result.get("dtlsParameters").toString()
                    val device = device ?: throw Error("createConsumerTransport device is empty")
                    // This client becomes the receive transport's listener. The device's own RTP
                    // capabilities go with the consume request so the server can match codecs.
                    consumeTransport = device.createRecvTransport(this, id, iceParameters, iceCandidates, dtlsParameters, null)
                    val rtpCapabilities = device.rtpCapabilities
                    signalingMessageHandler.consume(userId, id, rtpCapabilities)
                }
                .flatMap {
                    Timber.i("consume# did request consume $it")
                    val result = it.get("result") ?: throw Error("consume result is empty")
                    Timber.i("consume result is $result")

                    val jsonString = result.toString()
                    // The reply's result must parse as a list of maps through toObject. If it does
                    // not, the thrown error ends the session as userFailedToConsume.
                    val list = toObject<List<Map<String, Any>>>(jsonString) ?: throw Error("consume result is not list")
                    Timber.i("consume list is $list")

                    for (option in list) {
                        Timber.i("option  is $option")
                        val id = option["id"].toString()
                        val producerId = option["producerId"].toString()
                        val kind = option["kind"].toString()
                        // rtpParameters must be a map. It is turned back into a JSON string
                        // because consume takes a string.
                        val rtpParameters = option["rtpParameters"].let { it as? Map<String, Any> } ?: throw Error("consume rtpParameters is not map")
                        val rtpParametersString = JsonUtil.toJsonString(rtpParameters)
                        Timber.i("consume id is $id")
                        Timber.i("consume producerId is $producerId")
                        Timber.i("consume kind is $kind")
                        Timber.i("consume rtpParameters is $rtpParametersString")

                        val consumer = consumeTransport?.consume(null, id, producerId, kind, rtpParametersString)

                        // Only the kinds "audio" and "video" are stored. A consumer of any other
                        // kind is created but not kept.
                        if (kind == "audio") {
                            consumers[userId]?.audioConsumer = consumer
                        }
                        if (kind == "video") {
                            consumers[userId]?.videoConsumer = consumer
                        }
                        Timber.i("prepared consumer ${consumers[userId]}")

                        val audioTrack = consumers[userId]?.audioConsumer?.track as? org.webrtc.AudioTrack
                        val videoTrack = consumers[userId]?.videoConsumer?.track as? org.webrtc.VideoTrack

                        // The remote stream is reported only once both tracks exist, whatever
                        // their order in the list. For [audio, video], it is reported while
                        // handling the second item.
                        if (audioTrack != null && videoTrack != null) {
                            val remoteStream = peerConnectionSet?.peerConnectionFactory?.createLocalMediaStream(userId)

                            if (remoteStream == null) {
                                Timber.w("failed createLocalMediaStream")
                                stopInternal(Enums.LicomDisconnectedReason.userFailedToConsume)
                                return@flatMap Single.just(Unit)
                            }

                            remoteAudioTrack = audioTrack
                            remoteVideoTrack = videoTrack
                            remoteStream.addTrack(audioTrack)
                            remoteStream.addTrack(videoTrack)
                            event?.onAddRemoteStream(this, remoteStream)
                        }
                    }

                    // Set only after the whole list is handled. This opens the consume checks,
                    // which act once 5 seconds have passed.
                    consumedStartTime = now()
                    didFindProducer = true
                    Single.just(Unit)
                }
                .subscribe(
                        { Timber.i(".") },
                        { e ->
                            Timber.w(e)
                            stopInternal(Enums.LicomDisconnectedReason.userFailedToConsume)
                        }
                )

        disposable?.add(subscription)
    }

    /**
     * Ends the session at most once: the timer is cancelled on every call, even a repeat one, but
     * the rest runs only for the first call. Teardown order is EGL, then both cameras, then the
     * producers, transports and device, then the factory, then the stop message to the server.
     */
    private fun stopInternal(endCode: Enums.LicomDisconnectedReason, message: String? = null) {
        Timber.i("{$logId} stop internal")

        timerDisposeBag?.dispose()
        timerDisposeBag = null

        if (stopped) {
            Timber.d("{$logId} already stopped")
            return
        }

        Timber.i("{$logId} stop endCode=$endCode")
        Timber.i("{$logId} stop message=$message")

        stopped = true
        inTalking = false

        eglBase?.release()
        eglBase = null

        Timber.i("{$logId}")
        // stopCapture can throw InterruptedException. It is caught so that disposal and the rest
        // of the teardown still run.
        try {
            peerConnectionSet?.frontCameraVideoCapture?.stopCapture()
        } catch (e: InterruptedException) {
            Timber.w(e, "stopCapture on error $e")
        }
        peerConnectionSet?.frontCameraVideoCapture?.dispose()

        Timber.i("{$logId}")
        try {
            peerConnectionSet?.backCameraVideoCapture?.stopCapture()
        } catch (e: InterruptedException) {
            Timber.w(e, "stopCapture on error $e")
        }
        peerConnectionSet?.backCameraVideoCapture?.dispose()

        Timber.i("{$logId}")
        Timber.i("{$logId}")

        // Producers are closed before their transport. Each transport is closed and then disposed,
        // and the device is disposed after both.
        videoProducer?.close()
        audioProducer?.close()
        produceTransport?.close()
        produceTransport?.dispose()
        consumeTransport?.close()
        consumeTransport?.dispose()
        device?.dispose()
        produceTransport = null
        consumeTransport = null
        device = null

        peerConnectionSet?.peerConnectionFactory?.dispose()
        peerConnectionSet = null

        Timber.i("{$logId}")
        // The stop request gets one second to finish. onStop runs on success and also on error or
        // timeout, so the final cleanup happens even if the server never answers.
        val subscription = signalingMessageHandler.stop(endCode)
                .timeout(1000, TimeUnit.MILLISECONDS)
                .subscribe(
                        {
                            Timber.i("{$logId} send stop on success")
                            onStop()
                        },
                        { e ->
                            Timber.w(e, "{$logId} send stop on error $e")
                            onStop()
                        })

        disposable?.add(subscription)
    }

    /**
     * Runs last in the stop sequence. It disposes every signaling subscription, closes the
     * handler, notifies the listener once, and clears the tracks so the enabled getters read
     * false.
     */
    private fun onStop() {
        disposable?.dispose()
        disposable = null

        signalingMessageHandler.close()

        event?.onStopWithAsync(this)
        // With the listener set to null, any callbacks that come later reach nobody.
        event = null

        localAudioTrack = null
        localVideoTrack = null
        remoteAudioTrack = null
        remoteVideoTrack = null

        Timber.i("{$logId} did stop")
    }

    // timer, every 2 seconds on the main thread:
    // checks liveness, talking state and consume / produce
    private fun checkAvailabilityRegularly() {
        // Needs producing to have started, because it is called only from the end of
        // startPeerConnectionInternal.
        Timber.i(".")
        // Disposing the old composite first makes sure a second call never leaves two timers
        // running.
        timerDisposeBag?.dispose()
        timerDisposeBag = CompositeDisposable()

        Timber.i(".")
        // The first tick fires immediately and then one every 2 seconds. Results are observed on
        // the main thread, so the checks and the statistic fields are updated there.
        timerDisposeBag?.add(Observable.interval(0L, 2L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    // A zero startTime throws. That error ends the timer stream in its error
                    // handler and does not stop the session.
                    if (startTime == 0) {
                        throw Error("startTime is zero")
                    }

                    // For example, if the last checkAlive reply came at second 100, a tick at 111
                    // gives 11, which is over 10, and ends the session with the ping-timeout
                    // message.
                    if (now() - lastConfirmedAlive > secBeforeConsideredPingTimeout) {
                        Timber.w("ping timeout")
                        stopInternal(Enums.LicomDisconnectedReason.userOnPingTimeout, "通信が不安定です。\n通信環境を確認の上、再度接続してください。")

                        Single.just(it).toObservable()
                    } else {
                        // The produce check runs for both roles. The talking, consume and
                        // packet-gap checks run only for a consumer.
                        showLog()
                        stopIfNotProduce()
                        if (userIsConsumer) {
                            becomeTalkingStateIfNeeds()
                            stopIfNotConsume()
                            stopIfTalkEnd()
                        }
                        // While a request is still out, the tick does nothing more, so a slow
                        // server gets one request rather than one per tick.
                        if (checkAliveIsBusy) {
                            Single.just(it).toObservable()
                        } else {
                            checkAliveIsBusy = true
                            signalingMessageHandler.checkAlive().toObservable()
                                    .flatMap { json ->
                                        checkAliveIsBusy = false
                                        lastConfirmedAlive = now()
                                        // getInt throws if a key is missing or not a number. That
                                        // would end the timer stream while the session keeps
                                        // running.
                                        elapsedSecFromStartAudioProduced = json.getInt("elapsedSecFromStartAudioProduced")
                                        elapsedSecFromStartVideoProduced = json.getInt("elapsedSecFromStartVideoProduced")
                                        elapsedSecFromLastAudioProduced = json.getInt("elapsedSecFromLastAudioProduced")
                                        elapsedSecFromLastVideoProduced = json.getInt("elapsedSecFromLastVideoProduced")
                                        producedAudioKiloBytePerSec = json.getInt("producedAudioKiloBytePerSec")
                                        producedVideoKiloBytePerSec = json.getInt("producedVideoKiloBytePerSec")
                                        producedVideoFrameratePerSec = json.getInt("producedVideoFrameratePerSec")
                                        totalProducedAudioKiloByte = json.getInt("totalProducedAudioKiloByte")
                                        totalProducedVideoKiloByte = json.getInt("totalProducedVideoKiloByte")

                                        // A non-consumer needs only the produced statistics, so
                                        // the per-user packet info is skipped.
                                        if (!userIsConsumer) {
                                            return@flatMap Single.just(it).toObservable()
                                        }

                                        val jsonConsumePacketInfo: JSONArray? = json["consumePacketInfo"] as? JSONArray

                                        Timber.d("consumePacketInfo=$jsonConsumePacketInfo")
                                        jsonConsumePacketInfo?.forEach { info ->
                                            Timber.d("consumePacketInfo info=$info")
                                            // Entries for users not in consumers, or with no
                                            // userId, are skipped.
                                            val userId = info["userId"] as? String ?: ""
                                            Timber.d("consumePacketInfo userId=$userId")
                                            val current = consumers[userId]
                                            Timber.d("consumePacketInfo current=$current")

                                            if (current == null) {
                                                return@forEach
                                            }

                                            // The elapsed-second values are read as Double and
                                            // rounded up, so 2.3 becomes 3. The rate and total
                                            // values are read as Int. A value of any other type,
                                            // or one that is missing, becomes 0.
                                            val packetInfo = PacketInfo(
                                                    userId = userId,
                                                    elapsedSecFromStartAudioConsumed = ceil(info["elapsedSecFromStartAudioConsumed"] as? Double ?: 0.0).toInt(),
                                                    elapsedSecFromLastAudioConsumed = ceil(info["elapsedSecFromLastAudioConsumed"] as? Double ?: 0.0).toInt(),
                                                    consumedAudioKiloBytePerSec = info["consumedAudioKiloBytePerSec"] as? Int ?: 0,
                                                    totalConsumedAudioKiloByte = info["totalConsumedAudioKiloByte"] as? Int ?: 0,
                                                    elapsedSecFromStartVideoConsumed = ceil(info["elapsedSecFromStartVideoConsumed"] as? Double ?: 0.0).toInt(),
                                                    elapsedSecFromLastVideoConsumed = ceil(info["elapsedSecFromLastVideoConsumed"] as? Double ?: 0.0).toInt(),
                                                    consumedVideoKiloBytePerSec = info["consumedVideoKiloBytePerSec"] as? Int ?: 0,
                                                    consumedVideoFrameratePerSec = info["consumedVideoFrameratePerSec"] as? Int ?: 0,
                                                    totalConsumedVideoKiloByte = info["totalConsumedVideoKiloByte"] as? Int ?: 0
                                            )
                                            Timber.d("consumePacketInfo packetInfo=$packetInfo")

                                            current.packetInfo = packetInfo
                                        }
                                        Single.just(it).toObservable()
                                    }
                        }
                    }
                }
                .subscribe(
                        { Timber.v(".") },
                        { e -> Timber.w(e, "#checkAvailabilityRegularly on stop") }
                ))
    }

    /**
     * Does nothing until at least 5 seconds have passed since producing started. An unset start
     * time gives -1 and also returns early. After that it ends the session if audio or video shows
     * no start time or a zero rate.
     */
    private fun stopIfNotProduce() {
        val elapsedSecFromNow = this.elapsedSecFromNow(producedStartTime)

        Timber.v("elapsedSecFromNow=$elapsedSecFromNow secBeforeConsideredProduceTimeout=$secBeforeConsideredProduceTimeout")

        if (elapsedSecFromNow < secBeforeConsideredProduceTimeout) {
            return
        }

        var message = "";
        // For example, at second 6 with an audio rate of 12 and a video rate of 0, only the video
        // line is added and the session ends as userFailedToProduce.
        if (this.elapsedSecFromStartAudioProduced == 0 || this.producedAudioKiloBytePerSec == 0) {
            message += "音声が送信できておりません。\n"
        }
        if (this.elapsedSecFromStartVideoProduced == 0 || this.producedVideoKiloBytePerSec == 0) {
            message += "映像が送信できておりません。"
            message += "\n"
        }
        if (message.length > 0) {
            message += "通信環境を確認の上、再度接続してください。"
            Timber.w("stop because of userFailedToProduce! ${this.elapsedSecFromStartAudioProduced == 0} ${this.producedAudioKiloBytePerSec == 0} ${this.elapsedSecFromStartVideoProduced == 0} ${this.producedVideoKiloBytePerSec == 0}")
            stopInternal(Enums.LicomDisconnectedReason.userFailedToProduce, message)
        }
    }

    /**
     * Waits 5 seconds from the consume reply and also needs a found producer. It then ends the
     * session at the first user whose audio or video shows a zero start time or a zero rate.
     */
    private fun stopIfNotConsume() {
        val elapsedSecFromNow = this.elapsedSecFromNow(consumedStartTime)

        Timber.d("elapsedSecFromNow=$elapsedSecFromNow secBeforeConsideredConsumeTimeout=$secBeforeConsideredConsumeTimeout")

        if (elapsedSecFromNow < secBeforeConsideredConsumeTimeout) {
            return
        }

        if (!didFindProducer) {
            return
        }

        if (!userIsConsumer) {
            return
        }

        for ((userId, consumer) in consumers.entries) {
            // Users with no packet info yet are skipped, so a user can only fail this check after
            // at least one checkAlive reply.
            val packetInfo = consumer.packetInfo ?: continue

            val consumedAudio = packetInfo.elapsedSecFromStartAudioConsumed != 0 && packetInfo.consumedAudioKiloBytePerSec != 0
            val consumedVideo = packetInfo.elapsedSecFromStartVideoConsumed != 0 && packetInfo.consumedVideoKiloBytePerSec != 0

            if (!consumedAudio || !consumedVideo) {
                var message = "";
                if (!consumedAudio) {
                    message += "音声が受信できておりません。\n"
                }
                if (!consumedVideo) {
                    message += "映像が受信できておりません。"
                    message += "\n"
                }

                message += "通信環境を確認の上、再度接続してください。"
                Timber.w("stop because of userFailedToConsume! ${packetInfo.elapsedSecFromStartAudioConsumed == 0} ${packetInfo.consumedAudioKiloBytePerSec == 0} ${packetInfo.elapsedSecFromStartVideoConsumed == 0} ${packetInfo.consumedVideoKiloBytePerSec == 0}")

                stopInternal(Enums.LicomDisconnectedReason.userFailedToConsume, message)

                break
            }
        }
    }

    /**
     * Runs only after talking has begun. The first user whose last audio or last video gap is over
     * the packet timeout ends the call. For example, an audio gap of 7 with a video gap of 1 stops
     * it.
     */
    private fun stopIfTalkEnd() {
        if (!didFindProducer) {
            return
        }
        if (!inTalking) {
            return
        }

        for ((id, consumer) in consumers.entries) {
            val packetInfo = consumer.packetInfo ?: continue
            val overPacketTimeout = packetInfo.elapsedSecFromLastAudioConsumed > secBeforeConsideredPacketTimeout || packetInfo.elapsedSecFromLastVideoConsumed > secBeforeConsideredPacketTimeout

            if (overPacketTimeout) {
                Timber.w("stop because of overPacketTimeout! ${packetInfo.elapsedSecFromLastAudioConsumed} ${packetInfo.elapsedSecFromLastVideoConsumed}")
                stopInternal(Enums.LicomDisconnectedReason.userOnPacketTimeout, "お相手が切断されたようですので、終了します。")
                break
            }
        }
    }

    /**
     * Switches to talking once all six produced statistics are non-zero, at least one consumer
     * exists, and every consumer that has packet info shows all six consumed statistics as
     * non-zero. Consumers without packet info are skipped and do not hold the switch back.
     */
    private fun becomeTalkingStateIfNeeds() {
        if (inTalking) {
            return
        }

        if (elapsedSecFromStartAudioProduced == 0) {
            return
        }
        if (elapsedSecFromStartVideoProduced == 0) {
            return
        }

        if (producedAudioKiloBytePerSec == 0) {
            return
        }
        if (producedVideoKiloBytePerSec == 0) {
            return
        }

        if (totalProducedAudioKiloByte == 0) {
            return
        }
        if (totalProducedVideoKiloByte == 0) {
            return
        }

        if (consumers.size == 0) {
            return
        }

        for ((id, consumer) in consumers.entries) {
            val packetInfo = consumer.packetInfo ?: continue

            if (packetInfo.elapsedSecFromStartAudioConsumed == 0) {
                return
            }
            if (packetInfo.elapsedSecFromStartVideoConsumed == 0) {
                return
            }

            if (packetInfo.consumedAudioKiloBytePerSec == 0) {
                return
            }
            if (packetInfo.consumedVideoKiloBytePerSec == 0) {
                return
            }

            if (packetInfo.totalConsumedAudioKiloByte == 0) {
                return
            }
            if (packetInfo.totalConsumedVideoKiloByte == 0) {
                return
            }
        }

        Timber.i("talking!")

        inTalking = true
    }

    /**
     * Logs the latest produced statistics, the send transport state and each user's packet info at
     * verbose level. It does not change any state.
     */
    private fun showLog() {
        val produceAudioInfo = hashMapOf(
                "kiloBytePerSec" to producedAudioKiloBytePerSec,
                "intervalSec" to elapsedSecFromLastAudioProduced,
                "elapsedSec" to elapsedSecFromStartAudioProduced,
                "totalKiloByte" to totalProducedAudioKiloByte
        )
        val produceVideoInfo = hashMapOf(
                "kiloBytePerSec" to producedVideoKiloBytePerSec,
                "frameratePerSec" to producedVideoFrameratePerSec,
                "intervalSec" to elapsedSecFromLastVideoProduced,
                "elapsedSec" to elapsedSecFromStartVideoProduced,
                "totalKiloByte" to totalProducedVideoKiloByte
        )
        val connectionState = produceTransport?.connectionState
        Timber.v("LicomStateChangeInfo audio = $produceAudioInfo")
        Timber.v("LicomStateChangeInfo video = $produceVideoInfo")
        Timber.v("LicomStateChangeInfo connectionState = $connectionState")

        for ((userId, consumer) in consumers.entries) {
            val packetInfo = consumer.packetInfo ?: continue

            Timber.v("consumersPacketInfo = $packetInfo")
        }
    }

    /**
     * Returns -1 for an unset time of 0. This is why each check using "elapsed < timeout" returns
     * early before its start time is set.
     */
    private fun elapsedSecFromNow(lastTime: Int): Int {
        if (lastTime == 0) {
            return -1
        }
        return now() - lastTime
    }

    /**
     * Whole seconds since the epoch, truncated to Int. All timeouts in the class are compared in
     * these units.
     */
    private fun now(): Int {
        return ((System.currentTimeMillis() / 1000).toInt())
    }

    // parses JSON with Gson, returns null on failure
    private inline fun <reified T> toObject(json: String): T? {
        val gson = GsonBuilder()
                .registerTypeAdapter(object : TypeToken<T>() {}.type, MapDeserializerDoubleAsIntFix<T>())
                .create()
        return try {
            gson.fromJson<T>(json, object : TypeToken<T>() {}.type)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * DTLS parameters that are missing or fail to parse make this return without sending anything.
     * Otherwise connectProducerTransport is sent once, and a failure ends the session as
     * userFailedToProduce.
     */
    private fun onConnectSendTransport(transport: SendTransport?, dtlsParameters: String?) {
        val id = transport?.id ?: ""

        Timber.d("SendTransport.Listener# onConnect $id")

        Timber.d("SendTransport.Listener# did produceTransport connect $id")
        Timber.d("SendTransport.Listener# dtlsParameters is ${dtlsParameters}")

        val dtlsParametersString = dtlsParameters ?: ""
        val dtlsParametersObject = toObject<Map<String, Any>>(dtlsParametersString) ?: return
        Timber.d("SendTransport.Listener# dtlsParametersObject is ${dtlsParametersObject}")

        // The flag is checked only after parsing, so an unparsable call does not use up the single
        // allowed connect.
        if (didConnectProducer) {
            Timber.d("SendTransport.Listener# produceTransport has already connected")
            return
        }
        didConnectProducer = true

        val subscription = signalingMessageHandler.connectProducerTransport(dtlsParametersObject)
                .subscribe(
                    { Timber.i("SendTransport.Listener# did connectProducerTranspor $id") },
                    { e ->
                        Timber.w(e, "SendTransport.Listener# onConnect on error $id")
                        stopInternal(Enums.LicomDisconnectedReason.userFailedToProduce, "配信処理中にエラーが発生しました")
                    }
                )

        disposable?.add(subscription)
    }

    /**
     * Works like the send-side method, but the once-only rule applies to each transport id. A new
     * receive transport from a later Join sends its own connect request.
     */
    private fun onConnectRecvTransport(transport: RecvTransport?, dtlsParameters: String?) {
        val id = transport?.id ?: ""

        Timber.d("RecvTransport.Listener# onConnect $id")

        Timber.d("RecvTransport.Listener# did consumeTransport connect $id")
        Timber.d("RecvTransport.Listener# dtlsParameters is ${dtlsParameters}")

        val dtlsParametersString = dtlsParameters ?: ""
        val dtlsParametersObject = toObject<Map<String, Any>>(dtlsParametersString) ?: return
        Timber.d("RecvTransport.Listener# dtlsParametersObject is ${dtlsParametersObject}")

        // A transport whose id is null is recorded under the empty string, so all such transports
        // share one entry.
        if (didConnectConsumerByTransportId[id] != null) {
            Timber.d("RecvTransport.Listener# consumeTransport has already connected")
            return
        }
        didConnectConsumerByTransportId[id] = true

        val subscription = signalingMessageHandler.connectConsumerTransport(id, dtlsParametersObject)
                .subscribe(
                        { Timber.i("RecvTransport.Listener# did connectConsumerTransport $id") },
                        { e ->
                            Timber.w(e, "RecvTransport.Listener# onConnect on error $id")
                            stopInternal(Enums.LicomDisconnectedReason.userFailedToConsume, "視聴処理中にエラーが発生しました")
                        }
                )

        disposable?.add(subscription)
    }

    /**
     * Both transport kinds share this listener. It dispatches on the runtime type and ignores any
     * other transport.
     */
    override fun onConnect(transport: Transport?, dtlsParameters: String?) {
        if (transport is SendTransport) {
            onConnectSendTransport(transport, dtlsParameters)
        }

        if (transport is RecvTransport) {
            onConnectRecvTransport(transport, dtlsParameters)
        }
    }

    /**
     * Sends the produce request and returns the transport's id at once, without waiting for the
     * server's reply. A failed request ends the session as userFailedToProduce.
     */
    override fun onProduce(transport: Transport?, kind: String?, rtpParameters: String?, appData: String?): String {
        val id = transport?.id ?: ""

        Timber.d("SendTransport.Listener# onProduce ${kind} $id")
        Timber.d("SendTransport.Listener# rtpParameters ${rtpParameters}")

        val subscription = signalingMessageHandler.produce(id, kind.orEmpty(), rtpParameters.orEmpty())
                .subscribe(
                        { Timber.i("SendTransport.Listener# onProduce onSuccess $id") },
                        { e ->
                            Timber.w(e, "SendTransport.Listener# onProduce on error $id")
                            stopInternal(Enums.LicomDisconnectedReason.userFailedToProduce, "配信処理中にエラーが発生しました")
                        }
                )

        disposable?.add(subscription)

        return id
    }

    /**
     * Only logs. Any transport that is not a SendTransport is labelled RecvTransport, and no state
     * is changed.
     */
    override fun onConnectionStateChange(transport: Transport?, connectionState: String?) {
        val kind = if (transport is SendTransport) "SendTransport" else "RecvTransport"

        Timber.d("$kind.Listener# onConnectionStateChange ${transport}, ${connectionState}")
    }

}
