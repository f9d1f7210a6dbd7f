// Stand-in for the WebRTC Android library (org.webrtc): its native library cannot load on this JVM.
// Implements only what the app calls.
package org.webrtc;

/** What PeerConnectionFactory.createAudioTrack takes; no microphone is opened on this JVM. */
public class AudioSource {
    AudioSource() {}
}
