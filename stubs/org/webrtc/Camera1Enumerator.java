// Stand-in for the WebRTC Android library (org.webrtc): its native library cannot load on this JVM.
// Implements only what the app calls.
package org.webrtc;

/** Camera 0 faces back and camera 1 front, as on most phones. */
public class Camera1Enumerator extends CameraStandIn {
    public Camera1Enumerator(boolean captureToTexture) {
        super("Camera 0, Facing back", "Camera 1, Facing front");
    }
}
