// Stand-in for the WebRTC Android library (org.webrtc): its native library cannot load on this JVM.
// Implements only what the app calls.
package org.webrtc;

/** Only the type of PeerConnection.Observer.onDataChannel: the app opens no data channels. */
public class DataChannel {
    private DataChannel() {}
}
