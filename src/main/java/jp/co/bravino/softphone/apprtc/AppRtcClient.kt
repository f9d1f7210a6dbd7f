/*
 * Runs one WebRTC call whose offer and answer travel over a SignalingMessageHandler. start() moves
 * onto PeerConnectionUtil.executor, builds an EGL context and a PeerConnectionUtil.Set, then
 * subscribes to the signaling stream. A Start message creates the peer connection and an offer;
 * Offer, Answer and Ok messages set the remote description, and an incoming offer is answered. The
 * local offer goes out only once the local description is set and ICE gathering has completed,
 * with the gathered candidates written into its SDP. Signaling errors, the stream ending, ICE
 * disconnect or failure, and stop() all lead to stopInternal, which tears everything down once and
 * tells the WebRtcClientEvent listener.
 */
package jp.co.bravino.softphone.apprtc

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import jp.co.bravino.softphone.shared.PeerConnectionUtil
import jp.co.bravino.softphone.shared.WebRtcClient
import jp.co.bravino.softphone.shared.WebRtcClientEvent
import jp.garvafen.vivommoba.MyApplication

import org.webrtc.AudioTrack
import org.webrtc.DataChannel
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.VideoTrack

import timber.log.Timber

/**
 * Serves as the WebRtcClient the app drives and as the PeerConnection.Observer the library calls
 * back. Instances come only from the two factory functions below, which differ in message type, in
 * the handler's third argument and in whether a closed signaling socket is ignored after remote
 * media arrives.
 */
class AppRtcClient private constructor(
    private val parameter: PeerConnectionUtil.Parameter,
    private val logId: String,
    private var event: WebRtcClientEvent?,
    private val signalingMessageHandler: SignalingMessageHandler,
    private val ignoreWhenSignalingSocketClosedAfterAddRemoteStream: Boolean = false
) : WebRtcClient, PeerConnection.Observer {
    companion object {
        /**
         * Builds a client whose signaling uses SipMessage. Passing true means that once
         * onAddStream has run, a SocketClosed event no longer ends the call.
         */
        fun getSipInstance(
            logId: String,
            peerConnectionParameter: PeerConnectionUtil.Parameter,
            signalingMessageParameter: SipMessage.Parameter,
            clientEvent: WebRtcClientEvent?
        ): AppRtcClient {
            val signalingMessageHandler = SignalingMessageHandlerImpl(
                signalingMessageParameter.url,
                signalingMessageParameter.sslCa,
                "sip",
                SipMessage(signalingMessageParameter)
            )

            return AppRtcClient(
                peerConnectionParameter,
                logId,
                clientEvent,
                signalingMessageHandler,
                true
            )
        }

        /**
         * Builds a client whose signaling uses VideoMessage, with an empty third handler argument.
         * Passing false means a closed signaling socket always stops the call.
         */
        fun getVideoInstance(
            logId: String,
            peerConnectionParameter: PeerConnectionUtil.Parameter,
            signalingMessageParameter: VideoMessage.Parameter,
            clientEvent: WebRtcClientEvent?
        ): AppRtcClient {
            val signalingMessageHandler = SignalingMessageHandlerImpl(
                signalingMessageParameter.url,
                signalingMessageParameter.sslCa,
                "",
                VideoMessage(signalingMessageParameter)
            )

            return AppRtcClient(
                peerConnectionParameter,
                logId,
                clientEvent,
                signalingMessageHandler,
                false
            )
        }
    }

    private val context: MyApplication = MyApplication.instance

    /**
     * Set by the first stopInternal call that gets past its guard and never cleared here. An
     * instance therefore tears down only once and cannot run again.
     */
    private var stopped = false

    private var eglBase: EglBase? = null
    private var peerConnectionSet: PeerConnectionUtil.Set? = null
    private var peerConnection: PeerConnection? = null

    /**
     * Holds the signaling subscription. startInternal replaces it, and every stopInternal call
     * disposes it and sets it to null.
     */
    private var disposable: CompositeDisposable? = null

    /**
     * Taken from the local stream in startPeerConnectionInternal; the video track is taken only
     * when video calls are enabled.
     */
    override var localAudioTrack: AudioTrack? = null
    override var localVideoTrack: VideoTrack? = null

    /**
     * With no track the property reads false. Setting false is then a no-op, and setting true does
     * nothing because the safe call skips setEnabled. The three sibling enabled properties follow
     * the same rule.
     */
    override var localAudioEnabled: Boolean
        get() = localAudioTrack?.enabled() ?: false
        set(value) {
            // Elvis binds tighter than ==, so this compares (enabled, or false) with value; for
            // example, a disabled track set to false returns here.
            if (localAudioTrack?.enabled() ?: false == value) {
                return
            }

            localAudioTrack?.setEnabled(value)
        }

    override var localVideoEnabled: Boolean
        get() = localVideoTrack?.enabled() ?: false
        set(value) {
            if (localVideoTrack?.enabled() ?: false == value) {
                return
            }

            localVideoTrack?.setEnabled(value)
        }

    /**
     * Backing value for useBackCamera. It changes as soon as the setter runs, before the executor
     * has switched cameras.
     */
    private var _useBackCamera = false

    override var useBackCamera: Boolean
        get() = _useBackCamera
        set(value) {
            if (_useBackCamera == value) {
                return
            }
            _useBackCamera = value

            // Both capturers are stopped first so that only one camera captures at a time; then
            // the chosen one restarts at the configured width, height and fps. If no Set exists
            // yet, each call is skipped and only the flag changes.
            PeerConnectionUtil.executor.execute {
                if (value) {
                    peerConnectionSet?.frontCameraVideoCapture?.stopCapture()
                    peerConnectionSet?.backCameraVideoCapture?.stopCapture()
                    peerConnectionSet?.backCameraVideoCapture?.startCapture(
                        parameter.videoWidth,
                        parameter.videoHeight,
                        parameter.videoFps
                    )
                } else {
                    peerConnectionSet?.frontCameraVideoCapture?.stopCapture()
                    peerConnectionSet?.backCameraVideoCapture?.stopCapture()
                    peerConnectionSet?.frontCameraVideoCapture?.startCapture(
                        parameter.videoWidth,
                        parameter.videoHeight,
                        parameter.videoFps
                    )
                }
            }
        }

    /**
     * Filled from the first tracks of a remote stream in onAddStream and cleared by stopInternal.
     */
    override var remoteAudioTrack: AudioTrack? = null
    override var remoteVideoTrack: VideoTrack? = null

    override var remoteAudioEnabled: Boolean
        get() = remoteAudioTrack?.enabled() ?: false
        set(value) {
            if (remoteAudioTrack?.enabled() ?: false == value) {
                return
            }

            remoteAudioTrack?.setEnabled(value)
        }

    override var remoteVideoEnabled: Boolean
        get() = remoteVideoTrack?.enabled() ?: false
        set(value) {
            if (remoteVideoTrack?.enabled() ?: false == value) {
                return
            }

            remoteVideoTrack?.setEnabled(value)
        }

    /**
     * Set by startInternal and not reset in the shown code, so a second start on the same instance
     * stops the client.
     */
    private var isRunning = false

    /**
     * Stays false until onAddStream copies the constructor flag into it; only the SocketClosed
     * branch reads it.
     */
    private var ignoreWhenSignalingSocketClosed = false

    /**
     * WebRtcClientを開始します。
     */
    override fun start() {
        Timber.i("{$logId} start")

        PeerConnectionUtil.executor.execute { startInternal() }
    }

    /**
     * WebRtcClientを停止します。
     */
    override fun stop(message: String?, stopByUser: Boolean) {
        Timber.i("{$logId} stop stopByUser=$stopByUser")

        // stopByUser is only logged. Every stop reports ESWebRTCEndForNormal with the caller's
        // message, queued on the executor behind any pending start work.
        PeerConnectionUtil.executor.execute { stopInternal(Enums.EndCode.ESWebRTCEndForNormal, message) }
    }

    /**
     * declineリクエストを送信します。
     */
    override fun decline(): Observable<Unit> {
        Timber.i("{$logId} decline1")

        // Nothing is sent until the returned Observable is subscribed. Then, for each message the
        // opened stream emits, a decline is sent, the handler is closed and Unit is passed to the
        // caller.
        return signalingMessageHandler.open().map {
            Timber.i("{$logId} decline2")

            signalingMessageHandler.sendDecline()

            signalingMessageHandler.close()

            Unit
        }
    }

    /**
     * changequalityリクエストを送信します。
     */
    override fun setRemoteVideoQuality(quality: Int) {
        Timber.i("{$logId} quality = $quality")

        // Sent directly on the calling thread rather than through the executor.
        signalingMessageHandler.sendChangePeerQuality(quality)
    }

    /**
     * These two flags gate sendOfferIfPrepared: the offer is sent by whichever of the two events
     * arrives second. Neither flag is reset in the shown code.
     */
    private var didCreateSessionDescription = false
    private var didRTCICEGatheringComplete = false

    private fun startInternal() {
        Timber.i("{$logId} start internal")

        if (isRunning) {
            Timber.w("{$logId} already running")

            // A repeated start does not restart anything; it ends the call with
            // ESWebRTCInitFailure.
            stopInternal(Enums.EndCode.ESWebRTCInitFailure)

            return
        }

        isRunning = true

        // Any leftover subscription is disposed before a fresh container is made, so at most one
        // signaling subscription is tracked.
        disposable?.dispose()
        disposable = CompositeDisposable()

        val eglBase = EglBase.create()
        this.eglBase = eglBase

        val set = PeerConnectionUtil.makeSet(context, eglBase.eglBaseContext, parameter)
        // When makeSet returns null, the start is abandoned and stopInternal releases the EGL
        // context just created.
        if (set == null) {
            Timber.w("{$logId} makeSet error")

            stopInternal(Enums.EndCode.ESWebRTCInitFailure)
            return
        }

        Timber.i("{$logId}")

        peerConnectionSet = set

        // The EGL context reaches the listener before signaling opens, so renderers can be
        // prepared before any stream arrives.
        event?.onInitEglBaseContext(this, eglBase.eglBaseContext)

        // All signaling events are routed here, and only Start creates the peer connection. An
        // Offer, Answer or Ok handled while peerConnection is still null is skipped by the safe
        // call in setRemoteDescription.
        val subscription = signalingMessageHandler.open().subscribe({ message->
            Timber.i("{$logId} onNext: signalingMessageHandler event = ${message.event}")

            when (message.event) {
                SignalingMessageHandler.EventCode.Start -> {
                    this.event?.onStart(this)

                    startPeerConnection()
                }
                SignalingMessageHandler.EventCode.Stop -> {
                    stopInternal(Enums.EndCode.ESWebRTCEndForNormal)
                }
                SignalingMessageHandler.EventCode.SocketClosed -> {
                    // This is true only on a SIP instance after onAddStream; the call then
                    // continues on the media path alone.
                    if (ignoreWhenSignalingSocketClosed) {
                        Timber.i("{$logId} SocketClosed but ignore}")

                        return@subscribe
                    }

                    stopInternal(Enums.EndCode.MessageSocketCLose)
                }
                SignalingMessageHandler.EventCode.Offer -> {
                    setRemoteDescription(SessionDescription.Type.OFFER, message.message)
                }
                SignalingMessageHandler.EventCode.Answer -> {
                    setRemoteDescription(SessionDescription.Type.ANSWER, message.message)
                }
                SignalingMessageHandler.EventCode.Ok -> { // SIP用
                    Timber.i(".")

                    // The Ok message carries the peer's answer. It is applied as ANSWER, and the
                    // ack is sent right away without waiting for the set to succeed.
                    setRemoteDescription(SessionDescription.Type.ANSWER, message.message)

                    signalingMessageHandler.sendAck()
                }
                SignalingMessageHandler.EventCode.Option -> {
                    this.event?.onReceiveOptionMessage(this, OptionMessage(message.message))
                }
                else -> {
                }
            }
        }, { e->
            Timber.w(e, "{$logId} onError: signalingMessageHandler error = $e")

            // A SignalingMessageHandler.Error supplies its own end code and description. Any other
            // throwable maps to MessageSocketFailure with its message.
            val endCode = (e as? SignalingMessageHandler.Error)?.endCode ?: Enums.EndCode.MessageSocketFailure
            val description = (e as? SignalingMessageHandler.Error)?.description ?: e.message

            stopInternal(endCode, description)
        }, {
            Timber.i("{$logId} onComplete: signalingMessageHandler")

            // A completed signaling stream counts as a normal end.
            stopInternal(Enums.EndCode.ESWebRTCEndForNormal)
        })

        disposable?.add(subscription)
    }

    private fun startPeerConnection() {
        Timber.i("{$logId} startPeerConnection")

        PeerConnectionUtil.executor.execute { startPeerConnectionInternal() }
    }

    private fun startPeerConnectionInternal() {
        Timber.i("{$logId} <---------------- startPeerConnection internal")

        // Each missing prerequisite ends the call with ESWebRTCInitFailure rather than building a
        // partial connection.
        val set = peerConnectionSet
        if (set == null) {
            Timber.w("{$logId} makeSet error")

            stopInternal(Enums.EndCode.ESWebRTCInitFailure)
            return
        }

        Timber.d("{$logId}")
        val localStream = set.localStream
        if (localStream == null) {
            Timber.w("{$logId} localStream is empty")

            stopInternal(Enums.EndCode.ESWebRTCInitFailure)
            return
        }

        Timber.d("{$logId}")
        val mediaConstraints = set.mediaConstraints
        if (mediaConstraints == null) {
            Timber.w("{$logId} mediaConstraints is empty")

            stopInternal(Enums.EndCode.ESWebRTCInitFailure)
            return
        }

        // Capture always starts on the front camera here; only the useBackCamera setter reads that
        // flag.
        if (parameter.videoCallEnabled) {
            Timber.d("{$logId}")

            set.frontCameraVideoCapture?.startCapture(
                parameter.videoWidth,
                parameter.videoHeight,
                parameter.videoFps
            )
        }

        Timber.d("{$logId}")

        // This object is passed as the observer, so the ICE and stream callbacks below fire for
        // this connection.
        peerConnection = PeerConnectionUtil.createPeerConnection(
            set.peerConnectionFactory,
            this
        )

        Timber.d("{$logId}")
        // Takes the first listed track. An empty list makes first() throw NoSuchElementException,
        // and a null list leaves the track null.
        this.localAudioTrack = localStream.audioTracks?.first()
        if (parameter.videoCallEnabled) {
            Timber.d("{$logId}")
            this.localVideoTrack = localStream.videoTracks?.first()
        }

        Timber.d("{$logId}")
        // The local stream is added before the offer is created so that its tracks appear in the
        // offer.
        peerConnection?.addStream(localStream)

        Timber.d("{$logId}")
        createOffer(mediaConstraints)

        Timber.d("{$logId}")
        // The listener hears about local media once the offer request has been queued, not once
        // the offer has been sent.
        event?.onAddLocalStream(this, localStream)

        Timber.i("{$logId} ----------------> startPeerConnection internal")
    }

    /**
     * A repeat call only disposes the signaling subscription. The first call past the stopped
     * guard releases EGL, both capturers, the signaling handler, the connection and its factory,
     * then clears tracks and candidates.
     */
    private fun stopInternal(endCode: Enums.EndCode, message: String? = null) {
        Timber.i("{$logId} stop internal")

        // This runs before the stopped check, so even a repeat call cuts off the signaling stream
        // that triggered it.
        disposable?.dispose()
        disposable = null

        if (stopped) {
            Timber.d("{$logId} already stopped")

            return
        }
        Timber.i("{$logId} stop endCode=$endCode")
        Timber.i("{$logId} stop message=$message")

        stopped = true

        eglBase?.let {
            it.release()
            this.eglBase = null
        }

        Timber.i("{$logId}")
        try {
            // stopCapture may throw InterruptedException. It is caught and logged so that dispose
            // and the rest of the teardown still run.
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

        signalingMessageHandler.close()

        Timber.i("{$logId}")

        // The listener is notified and then dropped, so no later callback reaches it.
        event?.onStopWithAsync(this)
        event = null

        // Read only for the log, before the connection is disposed.
        val state = peerConnection?.iceConnectionState()

        Timber.i("{$logId} iceConnectionState=$state")

        // The connection and its factory are disposed in every state, then the references are
        // dropped below.
        peerConnection?.dispose()
        peerConnectionSet?.peerConnectionFactory?.dispose()

        Timber.i("{$logId}")

        peerConnection = null
        peerConnectionSet = null

        localAudioTrack = null
        localVideoTrack = null

        remoteAudioTrack = null
        remoteVideoTrack = null

        // Fresh lists are assigned, so a later localDescription call sees no candidates.
        audioCandidates = ArrayList()
        videoCandidates = ArrayList()

        Timber.i("{$logId} did stop")
    }

    /**
     * Filled by onIceCandidate and split by sdpMid. localDescription writes the audio lines first,
     * then the video lines.
     */
    private var audioCandidates: ArrayList<IceCandidate> = ArrayList()
    private var videoCandidates: ArrayList<IceCandidate> = ArrayList()

    /**
     * ローカルSDPに収集済みのICE候補を付加して返します。
     */
    private fun localDescription(): String? {
        Timber.i("{$logId}")

        // Returns null when there is no connection or no local description; both callers then send
        // nothing.
        var sdp = peerConnection?.localDescription?.description ?: return null

        // Each empty list adds one bare line break. For example, a description with two audio
        // candidates and no video candidates becomes the description, two a= candidate lines, then
        // one lone CRLF.
        if (audioCandidates.size == 0) {
            sdp += "\r\n"
        }
        for (c in audioCandidates) {
            sdp += String.format("a=%s\r\n", c.sdp)
        }
        if (videoCandidates.size == 0) {
            sdp += "\r\n"
        }
        for (c in videoCandidates) {
            sdp += String.format("a=%s\r\n", c.sdp)
        }

        return sdp
    }

    private fun createOffer(mediaConstraints: MediaConstraints) {
        Timber.i("{$logId} createOffer mediaConstraints is $mediaConstraints")

        PeerConnectionUtil.executor.execute {
            Timber.i("{$logId} createOffer internal")
            // Creation and setting share one observer: onCreateSuccess installs the new offer as
            // the local description, and onSetSuccess then marks it ready.
            peerConnection?.createOffer(object : SdpObserver {
                override fun onCreateSuccess(sdp: SessionDescription) {
                    Timber.i("{$logId} createOffer onCreateSuccess sdp is $sdp")

                    peerConnection?.setLocalDescription(this, sdp)
                }

                override fun onSetSuccess() {
                    val existsLocal = (peerConnection?.localDescription?.description?.length ?: 0) > 0
                    val existsRemote =
                        (peerConnection?.remoteDescription?.description?.length ?: 0) > 0

                    Timber.i("{$logId} createOffer onSetSuccess existsLocal is $existsLocal")
                    Timber.i("{$logId} createOffer onSetSuccess existsRemote is $existsRemote")

                    // Marks the local half as ready. Sending still waits for ICE gathering,
                    // because candidates are written into the sent SDP rather than signaled one by
                    // one.
                    didCreateSessionDescription = true

                    sendOfferIfPrepared()
                }

                override fun onCreateFailure(error: String?) {
                    Timber.w(error, "{$logId} createOffer onCreateFailure $error")

                    stopInternal(Enums.EndCode.MediaCreateSessionFailure)
                }

                override fun onSetFailure(error: String?) {
                    Timber.w(error, "{$logId} createOffer onSetFailure $error")

                    stopInternal(Enums.EndCode.MediaSetSessionFailure)
                }
            }, mediaConstraints)
        }
    }

    /**
     * The Ok branch also calls this, so SIP answers take the ANSWER path and never trigger
     * createAnswer.
     */
    private fun setRemoteDescription(type: SessionDescription.Type, sdpString: String) {
        Timber.i("{$logId} setRemoteDescription ($type) sdpString is $sdpString")

        PeerConnectionUtil.executor.execute {
            Timber.i("{$logId} setRemoteDescription internal")
            val sdp = SessionDescription(type, sdpString)

            peerConnection?.setRemoteDescription(object : SdpObserver {
                // Setting a description reports through onSetSuccess or onSetFailure, so this
                // override only logs.
                override fun onCreateSuccess(sdp: SessionDescription?) {
                    Timber.i("{$logId} setRemoteDescription($type)  onCreateSuccess sdp is $sdp")
                }

                override fun onSetSuccess() {
                    val existsLocal = (peerConnection?.localDescription?.description?.length ?: 0) > 0
                    val existsRemote =
                        (peerConnection?.remoteDescription?.description?.length ?: 0) > 0

                    Timber.i("{$logId} setRemoteDescription($type)  onSetSuccess existsLocal is $existsLocal")
                    Timber.i("{$logId} setRemoteDescription($type)  onSetSuccess existsRemote is $existsRemote")

                    // Only an incoming offer triggers a reply. An answer is created and set as the
                    // local description, which is then sent plus the collected candidates.
                    if (type == SessionDescription.Type.OFFER) {
                        peerConnection?.createAnswer(object : SdpObserver {
                            override fun onCreateSuccess(sdp: SessionDescription) {
                                peerConnection?.setLocalDescription(this, sdp)
                            }

                            // The answer is sent without waiting for ICE gathering, so it carries
                            // only the candidates collected by this point.
                            override fun onSetSuccess() {
                                signalingMessageHandler.run {
                                    val localSdp = localDescription()
                                    if (localSdp != null) {
                                        sendAnswer(localSdp)
                                    }
                                }
                            }

                            override fun onCreateFailure(error: String?) {
                                stopInternal(Enums.EndCode.MediaCreateSessionFailure)
                            }

                            override fun onSetFailure(error: String?) {
                                stopInternal(Enums.EndCode.MediaSetSessionFailure)
                            }
                        }, peerConnectionSet?.mediaConstraints)
                    }
                }

                override fun onCreateFailure(error: String?) {
                    Timber.w(error, "{$logId} setRemoteDescription($type) onCreateFailure $error")

                    stopInternal(Enums.EndCode.MediaSetSessionFailure)
                }

                override fun onSetFailure(error: String?) {
                    Timber.w(error, "{$logId} setRemoteDescription($type) onSetFailure $error")

                    stopInternal(Enums.EndCode.MediaSetSessionFailure)
                }
            }, sdp)
        }
    }

    /**
     * Called from both readiness events and does nothing until both flags are true. A null local
     * description at that point ends the call with ESWebRTCInitFailure.
     */
    private fun sendOfferIfPrepared() {
        Timber.i("{$logId} sendOfferIfPrepared")

        if (didRTCICEGatheringComplete && didCreateSessionDescription) {
            val localSdp = localDescription()

            if (localSdp == null) {
                Timber.w("{$logId} localDescription is empty")

                stopInternal(Enums.EndCode.ESWebRTCInitFailure)
                return
            }

            Timber.i("{$logId} sendOffer")
            signalingMessageHandler.sendOffer(localSdp)
        }
    }

    override fun onSignalingChange(state: PeerConnection.SignalingState?) {
        Timber.i("{$logId} onSignalingChange state is $state")
    }

    override fun onIceConnectionChange(state: PeerConnection.IceConnectionState?) {
        Timber.i("{$logId} onIceConnectionChange state is $state")

        // Only DISCONNECTED and FAILED end the call, each with its own end code; every other state
        // is only logged.
        when (state) {
            PeerConnection.IceConnectionState.CONNECTED -> {
                Timber.i("{$logId} IceConnectionState CONNECTED")
            }
            PeerConnection.IceConnectionState.DISCONNECTED -> {
                Timber.i("{$logId} IceConnectionState DISCONNECTED")

                // Stopped on the executor, as a user's stop is, rather than inside the library's
                // callback, so that the dispose in stopInternal does not run on the library's thread.
                PeerConnectionUtil.executor.execute { stopInternal(Enums.EndCode.MediaIceDisconnected) }
            }
            PeerConnection.IceConnectionState.FAILED -> {
                Timber.i("{$logId} IceConnectionState FAILED")

                PeerConnectionUtil.executor.execute { stopInternal(Enums.EndCode.MediaConnectionFailure) }
            }
            else -> {
                Timber.i("{$logId} IceConnectionState $state")
            }
        }
    }

    override fun onIceConnectionReceivingChange(receiving: Boolean) {
        Timber.i("{$logId} onIceConnectionReceivingChange receiving is $receiving")
    }

    override fun onIceGatheringChange(state: PeerConnection.IceGatheringState?) {
        Timber.i("{$logId} onIceGatheringChange state is $state")

        // Only COMPLETE counts. The flag stays set, so a local description set later also sends
        // the offer.
        if (state == PeerConnection.IceGatheringState.COMPLETE) {
            didRTCICEGatheringComplete = true

            sendOfferIfPrepared()
        }
    }

    override fun onIceCandidate(candidate: IceCandidate?) {
        Timber.i("{$logId} onIceCandidate candidate is $candidate")

        // A null candidate is dropped.
        if (candidate == null) {
            return
        }

        // Only candidates whose mid is exactly audio or video are kept; those with any other mid
        // never reach the SDP.
        if (candidate.sdpMid == "audio") {
            audioCandidates.add(candidate)
        }

        if (candidate.sdpMid == "video") {
            videoCandidates.add(candidate)
        }
    }

    override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) {
        Timber.i("{$logId} onIceCandidatesRemoved $candidates")
    }

    override fun onAddStream(stream: MediaStream?) {
        Timber.i("{$logId} onAddStream")

        // Only the first audio track and the first video track are kept. A null stream changes
        // nothing, including the socket flag.
        if (stream != null) {
            if (stream.audioTracks.size > 0) {
                remoteAudioTrack = stream.audioTracks[0]
            }
            if (stream.videoTracks.size > 0) {
                remoteVideoTrack = stream.videoTracks[0]
            }

            // リモートストリーム受信後のシグナリングソケット切断を無視するかを設定
            ignoreWhenSignalingSocketClosed =
                ignoreWhenSignalingSocketClosedAfterAddRemoteStream

            // The listener sees the stream after the remote track fields are filled, so it can
            // read them right away.
            event?.onAddRemoteStream(this, stream)
        }
    }

    override fun onRemoveStream(stream: MediaStream?) {
        Timber.i("{$logId} onRemoveStream　$stream")
    }

    override fun onDataChannel(dataChannel: DataChannel?) {
        Timber.i("{$logId} onDataChannel $dataChannel")
    }

    override fun onRenegotiationNeeded() {
        Timber.i("{$logId} onRenegotiationNeeded")
    }

    override fun onAddTrack(rtpReceiver: RtpReceiver?, mediaStreams: Array<out MediaStream>?) {
        Timber.i("{$logId} onAddTrack")
    }
}
