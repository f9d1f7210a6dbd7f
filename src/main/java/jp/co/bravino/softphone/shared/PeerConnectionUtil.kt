/*
 * Builds the WebRTC objects a call needs from an Android context, an EGL context and a Parameter.
 * makeSet initializes MediasoupClient and creates a factory with a Java audio device module,
 * adding codec factories only for video calls. It then fills a local stream with one audio track
 * and, for video calls, one video track fed by front and back camera capturers that share a single
 * video source. The result is a Set whose fields only this module can assign. Callers later pass
 * its factory to createPeerConnection.
 */
package jp.co.bravino.softphone.shared

import android.content.Context
import java.io.Serializable
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import org.mediasoup.droid.MediasoupClient
import org.webrtc.AudioTrack
import org.webrtc.Camera1Enumerator
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.Logging
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoDecoderFactory
import org.webrtc.VideoEncoderFactory
import org.webrtc.VideoSource
import org.webrtc.audio.AudioDeviceModule
import org.webrtc.audio.JavaAudioDeviceModule
import org.webrtc.voiceengine.WebRtcAudioManager
import org.webrtc.voiceengine.WebRtcAudioUtils
import timber.log.Timber

object PeerConnectionUtil {
    private const val AUDIO_TRACK_ID = "ARDAMSa0"
    private const val CaptureThreadName = "CaptureThread"
    private const val MEDIA_STREAM_ID = "ARDAMS"
    private const val VIDEO_TRACK_ID = "ARDAMSv0"

    init {
        Timber.i("PeerConnectionUtil init")
    }

    /**
     * One thread is shared by every user of this object, so tasks submitted here run one after
     * another, never in parallel.
     */
    val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    /**
     * The init block clamps the video fields at construction. Because width, height and fps are
     * var, a caller that changes them must call adjust again to restore the limits.
     */
    data class Parameter(
            val useCamera2: Boolean = false,
            val captureToTexture: Boolean = false,
            val videoCallEnabled: Boolean = false,
            var videoWidth: Int = 0,
            var videoHeight: Int = 0,
            var videoFps: Int = 0,
            val disableBuiltInAEC: Boolean = false,
            val disableBuiltInAGC: Boolean = false,
            val disableBuiltInNS: Boolean = false
    ) : Serializable {
        private val HD_VIDEO_SIZE = 640
        private val MAX_VIDEO_SIZE = 1280
        private val MAX_VIDEO_FPS = 30

        init {
            adjust()
        }

        // Both sizes are capped independently, so aspect ratio is not kept. For example, 1920x1080
        // at 60 fps becomes 1280x1080 at 30, and 0x720 at 0 fps becomes 640x640 at 30.
        fun adjust() {
            // If either dimension is non-positive, both are reset to 640, so a valid width given
            // alone is discarded.
            val isNotVideoSize = videoWidth <= 0 || videoHeight <= 0
            val width = if (isNotVideoSize) HD_VIDEO_SIZE else videoWidth
            val height = if (isNotVideoSize) HD_VIDEO_SIZE else videoHeight
            val fps = if (videoFps <= 0) MAX_VIDEO_FPS else videoFps

            videoWidth = width.coerceAtMost(MAX_VIDEO_SIZE)
            videoHeight = height.coerceAtMost(MAX_VIDEO_SIZE)
            videoFps = fps.coerceAtMost(MAX_VIDEO_FPS)
        }
    }

    /**
     * The setters are internal, so only code in this module fills the holder. The capturer fields
     * stay null for audio-only calls or when the device reports no camera.
     */
    class Set {
        var peerConnectionFactory: PeerConnectionFactory? = null
        internal set

        var mediaConstraints: MediaConstraints? = null
        internal set

        var localStream: MediaStream? = null
        internal set

        var frontCameraVideoCapture: CameraVideoCapturer? = null
        internal set

        var backCameraVideoCapture: CameraVideoCapturer? = null
        internal set
    }

    /**
     * Returns null when eglBaseContext or parameter is null, or when the local stream cannot be
     * created. The Parameter's size and fps are not read here; only its flags are.
     */
    fun makeSet(
            context: Context,
            eglBaseContext: EglBase.Context?,
            parameter: Parameter?
    ): Set? {
        Timber.i("<----------------start")
        if (eglBaseContext == null) {
            Timber.w("eglBaseContext is empty")
            return null
        }

        if (parameter == null) {
            Timber.w("parameter is empty")
            return null
        }

        val set = Set()

        MediasoupClient.initialize(context)
        // LS_NONE turns off WebRTC's native log output to the debug console.
        Logging.enableLogToDebugOutput(Logging.Severity.LS_NONE)

        val peerConnectionFactory = createPeerConnectionFactory(
                context = context,
                eglBaseContext = eglBaseContext,
                videoCallEnabled = parameter.videoCallEnabled,
                disableBuiltInAEC = parameter.disableBuiltInAEC,
                disableBuiltInAGC = parameter.disableBuiltInAGC,
                disableBuiltInNS = parameter.disableBuiltInNS
        )

        val localMediaStream = peerConnectionFactory.createLocalMediaStream(MEDIA_STREAM_ID)
        // Returning here leaves the factory that was just built unreferenced by any Set.
        if (localMediaStream == null) {
            Timber.w("createLocalMediaStream is failed")
            return null
        }

        // Constraints always ask to receive audio; whether they ask for video follows
        // videoCallEnabled.
        val mediaConstraints = MediaConstraints()
        mediaConstraints.mandatory.add(
                MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true")
        )

        localMediaStream.addTrack(createAudioTrack(peerConnectionFactory))

        if (parameter.videoCallEnabled) {
            mediaConstraints.mandatory.add(
                    MediaConstraints.KeyValuePair(
                            "OfferToReceiveVideo",
                            "true"
                    )
            )
            // Both capturers are initialized against this one source and one helper thread. Frames
            // from whichever capturer is started therefore reach the same video track.
            val videoSource = peerConnectionFactory.createVideoSource(false)
            val surfaceTextureHelper =
                    SurfaceTextureHelper.create(CaptureThreadName, eglBaseContext)
            // Either capturer may be null when no camera exists. With a single camera, both may
            // wrap the same device through the fallback in the device picker.
            set.frontCameraVideoCapture =
                    createCameraCapture(
                            context = context,
                            videoSource = videoSource,
                            surfaceTextureHelper = surfaceTextureHelper,
                            useBackCamera = false,
                            useCamera2 = parameter.useCamera2,
                            captureToTexture = parameter.captureToTexture
                    )
            set.backCameraVideoCapture =
                    createCameraCapture(
                            context = context,
                            videoSource = videoSource,
                            surfaceTextureHelper = surfaceTextureHelper,
                            useBackCamera = true,
                            useCamera2 = parameter.useCamera2,
                            captureToTexture = parameter.captureToTexture
                    )
            localMediaStream.addTrack(
                    peerConnectionFactory.createVideoTrack(
                            VIDEO_TRACK_ID,
                            videoSource
                    )
            )
        } else {
            mediaConstraints.mandatory.add(
                    MediaConstraints.KeyValuePair(
                            "OfferToReceiveVideo",
                            "false"
                    )
            )
        }

        // The fields are assigned only after every step succeeded, so a returned Set is complete
        // for the chosen mode.
        set.peerConnectionFactory = peerConnectionFactory
        set.localStream = localMediaStream
        set.mediaConstraints = mediaConstraints
        Timber.i("---------------->start")
        return set
    }

    /**
     * The ICE server list is empty, so no STUN or TURN servers are configured and only local
     * candidates are gathered. Returns null when the factory is null.
     */
    fun createPeerConnection(
            peerConnectionFactory: PeerConnectionFactory?,
            observer: PeerConnection.Observer
    ): PeerConnection? {
        val iceServers: List<PeerConnection.IceServer> = ArrayList()
        val rtcConfig = PeerConnection.RTCConfiguration(iceServers)
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.NEGOTIATE
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.BALANCED
        return peerConnectionFactory?.createPeerConnection(rtcConfig, observer)
    }

    /**
     * Picks a device, then initializes the capturer with the helper and the source's capturer
     * observer so that captured frames flow into the source. A null capturer is returned without
     * being initialized.
     */
    private fun createCameraCapture(
            context: Context,
            videoSource: VideoSource,
            surfaceTextureHelper: SurfaceTextureHelper,
            useBackCamera: Boolean,
            useCamera2: Boolean,
            captureToTexture: Boolean
    ): CameraVideoCapturer? {
        Timber.i(".")
        val videoCapturer = createCameraCapture(
                context,
                useBackCamera,
                useCamera2,
                captureToTexture
        )
        videoCapturer?.initialize(
                surfaceTextureHelper,
                context,
                videoSource.capturerObserver
        )
        return videoCapturer
    }

    /**
     * The audio source is created with empty constraints, and every call uses the same fixed track
     * id.
     */
    private fun createAudioTrack(peerConnectionFactory: PeerConnectionFactory): AudioTrack {
        Timber.i(".")
        val audioSource = peerConnectionFactory.createAudioSource(
                MediaConstraints()
        )
        return peerConnectionFactory.createAudioTrack(AUDIO_TRACK_ID, audioSource)
    }

    private fun createPeerConnectionFactory(
            context: Context,
            eglBaseContext: EglBase.Context,
            videoCallEnabled: Boolean,
            disableBuiltInAEC: Boolean,
            disableBuiltInAGC: Boolean,
            disableBuiltInNS: Boolean
    ): PeerConnectionFactory {
        Timber.i(".")
        // The audio settings here are process-wide static switches, so they affect every later
        // factory in the process, not only this one.
        WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(false)
        // Passing the disable flag as true selects WebRTC's software echo canceller in place of
        // the device's built-in one. The next two lines do the same for gain control and noise
        // suppression.
        WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(disableBuiltInAEC)
        WebRtcAudioUtils.setWebRtcBasedAutomaticGainControl(disableBuiltInAGC)
        WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(disableBuiltInNS)

        val builder = PeerConnectionFactory.builder()
        builder.setOptions(PeerConnectionFactory.Options())
        builder.setAudioDeviceModule(createJavaAudioDevice(context))

        // Audio-only calls build the factory without video encoder or decoder factories.
        if (videoCallEnabled) {
            val encoderFactory: VideoEncoderFactory =
                DefaultVideoEncoderFactory(eglBaseContext, true, false)
            val decoderFactory: VideoDecoderFactory =
                DefaultVideoDecoderFactory(eglBaseContext)
            builder.setVideoEncoderFactory(encoderFactory).setVideoDecoderFactory(decoderFactory)
        }
        return builder.createPeerConnectionFactory()
    }

    /**
     * Every record and playback error callback only logs the message. Error codes are dropped and
     * no recovery is attempted.
     */
    private fun createJavaAudioDevice(
            context: Context
    ): AudioDeviceModule {
        Timber.i(".")
        return JavaAudioDeviceModule.builder(context)
                .setAudioRecordErrorCallback(object :
                        JavaAudioDeviceModule.AudioRecordErrorCallback {
                    override fun onWebRtcAudioRecordInitError(errorMessage: String) {
                        Timber.w(errorMessage)
                    }

                    override fun onWebRtcAudioRecordStartError(
                            errorCode: JavaAudioDeviceModule.AudioRecordStartErrorCode,
                            errorMessage: String
                    ) {
                        Timber.w(errorMessage)
                    }

                    override fun onWebRtcAudioRecordError(errorMessage: String) {
                        Timber.w(errorMessage)
                    }
                })
                .setAudioTrackErrorCallback(object :
                        JavaAudioDeviceModule.AudioTrackErrorCallback {
                    override fun onWebRtcAudioTrackInitError(errorMessage: String) {
                        Timber.w(errorMessage)
                    }

                    override fun onWebRtcAudioTrackStartError(
                            errorCode: JavaAudioDeviceModule.AudioTrackStartErrorCode,
                            errorMessage: String
                    ) {
                        Timber.w(errorMessage)
                    }

                    override fun onWebRtcAudioTrackError(errorMessage: String) {
                        Timber.w(errorMessage)
                    }
                })
                .createAudioDeviceModule()
    }

    /**
     * Camera2 is used only when it is requested and the device supports it; captureToTexture
     * applies only to Camera1. Returns the first device facing the requested way, else the first
     * device of any facing, else null. Each capturer is created without an event handler.
     */
    private fun createCameraCapture(
            context: Context,
            backCamera: Boolean,
            useCamera2: Boolean,
            captureToTexture: Boolean
    ): CameraVideoCapturer? {
        Timber.i(".")
        val enumerator: CameraEnumerator =
                if (Camera2Enumerator.isSupported(context) && useCamera2) {
                    Camera2Enumerator(context)
                } else {
                    Camera1Enumerator(captureToTexture)
                }

        Timber.i("cameraEnumerator.deviceName size is ${enumerator.deviceNames.size}")
        // This loop only logs the names; device selection happens in the loop below.
        for (deviceName in enumerator.deviceNames) {
            Timber.i("cameraEnumerator.deviceName is $deviceName")
        }

        for (deviceName in enumerator.deviceNames) {
            if (backCamera) {
                if (enumerator.isBackFacing(deviceName)) {
                    return enumerator.createCapturer(deviceName, null)
                }
            } else {
                if (enumerator.isFrontFacing(deviceName)) {
                    return enumerator.createCapturer(deviceName, null)
                }
            }
        }

        // Falling back to first device if no camera faces the requested way.
        if (enumerator.deviceNames.isNotEmpty()) {
            return enumerator.createCapturer(enumerator.deviceNames[0], null)
        }
        return null // No cameras.
    }
}
