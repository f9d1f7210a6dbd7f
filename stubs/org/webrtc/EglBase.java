// Stand-in for the WebRTC Android library (org.webrtc): its native library cannot load on this JVM.
// Implements only what the app calls.
package org.webrtc;

/** Hands out the shared GL context that renderers and codec factories receive. */
public class EglBase {
    /** An opaque handle; no GL runs on this JVM. */
    public static final class Context {
        Context() {}
    }

    private Context context = new Context();

    public static EglBase create() {
        return new EglBase();
    }

    public synchronized Context getEglBaseContext() {
        if (context == null) {
            throw new IllegalStateException("EglBase has been released");
        }
        return context;
    }

    public synchronized void release() {
        context = null;
    }
}
