// Stand-in for the WebRTC Android library (org.webrtc.audio): its native library cannot load on this JVM.
// Implements only what the app calls.
package org.webrtc.audio;

/** What PeerConnectionFactory.Builder.setAudioDeviceModule takes. */
public interface AudioDeviceModule {
}
