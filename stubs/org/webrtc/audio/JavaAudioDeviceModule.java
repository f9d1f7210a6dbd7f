// Stand-in for the WebRTC Android library (org.webrtc.audio): its native library cannot load on this JVM.
// Implements only what the app calls.
package org.webrtc.audio;

import android.content.Context;

/** Keeps its error callbacks; no audio is recorded or played on this JVM, so none is ever called. */
public class JavaAudioDeviceModule implements AudioDeviceModule {
    public enum AudioRecordStartErrorCode { AUDIO_RECORD_START_EXCEPTION }

    public enum AudioTrackStartErrorCode { AUDIO_TRACK_START_EXCEPTION }

    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }

    public static class Builder {
        private AudioRecordErrorCallback audioRecordErrorCallback;
        private AudioTrackErrorCallback audioTrackErrorCallback;

        /**
         * The context is ignored here, whereas the library's builder uses it to reach the system
         * AudioManager for recording and playback.
         */
        Builder(Context context) {}

        public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback callback) {
            audioRecordErrorCallback = callback;
            return this;
        }

        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback callback) {
            audioTrackErrorCallback = callback;
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(audioRecordErrorCallback, audioTrackErrorCallback);
        }
    }

    private final AudioRecordErrorCallback audioRecordErrorCallback;
    private final AudioTrackErrorCallback audioTrackErrorCallback;

    private JavaAudioDeviceModule(AudioRecordErrorCallback recordCallback, AudioTrackErrorCallback trackCallback) {
        audioRecordErrorCallback = recordCallback;
        audioTrackErrorCallback = trackCallback;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }
}
