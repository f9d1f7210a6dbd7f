// Stand-in for the WebRTC Android library (org.webrtc.voiceengine): its native library cannot load on
// this JVM. Implements only what the app calls.
package org.webrtc.voiceengine;

/** Process-wide audio setting, kept as given. */
public class WebRtcAudioManager {
    private static volatile boolean blacklistDeviceForOpenSLESUsage;

    public static void setBlacklistDeviceForOpenSLESUsage(boolean enable) {
        blacklistDeviceForOpenSLESUsage = enable;
    }
}
