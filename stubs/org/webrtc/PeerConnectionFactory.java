// Stand-in for the WebRTC Android library (org.webrtc): its native library cannot load on this JVM.
// Implements only what the app calls.
package org.webrtc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.webrtc.audio.AudioDeviceModule;

public class PeerConnectionFactory {
    /** The app keeps every default. */
    public static class Options {
    }

    /** Options and the audio device module are taken as given: no native engine uses them here. */
    public static class Builder {
        private VideoEncoderFactory encoderFactory;
        private VideoDecoderFactory decoderFactory;

        Builder() {}

        public Builder setOptions(Options options) {
            return this;
        }

        public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
            return this;
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory encoderFactory) {
            this.encoderFactory = encoderFactory;
            return this;
        }

        public Builder setVideoDecoderFactory(VideoDecoderFactory decoderFactory) {
            this.decoderFactory = decoderFactory;
            return this;
        }

        /** Video is offered only with codecs that both factories support. */
        public PeerConnectionFactory createPeerConnectionFactory() {
            List<String> codecs = new ArrayList<>();
            if (encoderFactory != null && decoderFactory != null) {
                codecs.addAll(Arrays.asList(encoderFactory.getSupportedCodecs()));
                codecs.retainAll(Arrays.asList(decoderFactory.getSupportedCodecs()));
            }
            // Nothing checks that PeerConnectionFactory.initialize was called first, whereas
            // WebRTC throws IllegalStateException when the factory is built without it.
            return new PeerConnectionFactory(codecs);
        }
    }

    private final List<String> videoCodecs;
    private volatile boolean disposed;

    private PeerConnectionFactory(List<String> videoCodecs) {
        this.videoCodecs = videoCodecs;
    }

    public static Builder builder() {
        return new Builder();
    }

    private void checkAlive() {
        if (disposed) {
            throw new IllegalStateException("PeerConnectionFactory has been disposed.");
        }
    }

    public MediaStream createLocalMediaStream(String label) {
        checkAlive();
        return new MediaStream(label);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        checkAlive();
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        checkAlive();
        return new VideoTrack(id);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        checkAlive();
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        checkAlive();
        return new AudioTrack(id);
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
        checkAlive();
        // The configuration is ignored here, so its ICE servers and policies have no effect,
        // whereas WebRTC applies them to the new connection.
        return new PeerConnection(observer, videoCodecs);
    }

    public void dispose() {
        disposed = true;
    }
}
