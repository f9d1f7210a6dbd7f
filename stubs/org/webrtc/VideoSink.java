// Stand-in for the WebRTC Android library (org.webrtc): its native library cannot load on this JVM.
// Implements only what the app calls.
package org.webrtc;

/**
 * What a VideoTrack draws into. No frames are decoded on this JVM, so it declares no frame callback;
 * SurfaceViewRenderer already is one.
 */
public interface VideoSink {
}
