// Stand-in for the WebRTC Android library (org.webrtc): its native library cannot load on this JVM.
// Implements only what the app calls.
package org.webrtc;

/** The capture surface handed to capturers; no GL texture exists on this JVM. */
public class SurfaceTextureHelper {
    private SurfaceTextureHelper() {}

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }
}
