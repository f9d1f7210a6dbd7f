// Stand-in for the WebRTC Android library (org.webrtc): its native library cannot load on this JVM.
// Implements only what the app calls.
package org.webrtc;

import android.content.Context;

/** The two enumerators' shared body: one back and one front camera, and a capturer that records its state. */
abstract class CameraStandIn implements CameraEnumerator {
    private final String backName;
    private final String frontName;

    CameraStandIn(String backName, String frontName) {
        this.backName = backName;
        this.frontName = frontName;
    }

    @Override
    public String[] getDeviceNames() {
        // The names are fixed here, while the WebRTC enumerators list the cameras the phone
        // actually has.
        return new String[] {backName, frontName};
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return frontName.equals(deviceName);
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return backName.equals(deviceName);
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Capturer(deviceName, eventsHandler);
    }

    static final class Capturer implements CameraVideoCapturer {
        private final String deviceName;
        private final CameraEventsHandler eventsHandler;
        private CapturerObserver capturerObserver;
        private boolean capturing;
        private boolean disposed;

        Capturer(String deviceName, CameraEventsHandler eventsHandler) {
            this.deviceName = deviceName;
            this.eventsHandler = eventsHandler;
        }

        @Override
        public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
            this.capturerObserver = capturerObserver;
        }

        @Override
        public synchronized void startCapture(int width, int height, int framerate) {
            if (capturerObserver == null || disposed) {
                throw new IllegalStateException(deviceName + ": capturer not initialized or disposed");
            }
            // No camera opens and no frames reach the observer here, unlike WebRTC, whose capturer
            // passes each captured frame to the CapturerObserver.
            capturing = true;
            if (eventsHandler != null) {
                eventsHandler.onCameraOpening(deviceName);
            }
            capturerObserver.onCapturerStarted(true);
        }

        @Override
        public synchronized void stopCapture() {
            if (!capturing) {
                return;
            }
            capturing = false;
            capturerObserver.onCapturerStopped();
            if (eventsHandler != null) {
                eventsHandler.onCameraClosed();
            }
        }

        @Override
        public synchronized void dispose() {
            stopCapture();
            disposed = true;
        }
    }
}
