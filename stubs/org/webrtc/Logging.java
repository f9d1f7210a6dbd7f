// Stand-in for the WebRTC Android library (org.webrtc): its native library cannot load on this JVM.
// Implements only what the app calls.
package org.webrtc;

public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    private static volatile Severity threshold = Severity.LS_NONE;

    public static void enableLogToDebugOutput(Severity severity) {
        threshold = severity;
    }

    /** Used by the other stand-ins; printed only at or above the enabled severity. */
    static void log(Severity severity, String tag, String message) {
        if (severity != Severity.LS_NONE && severity.compareTo(threshold) >= 0) {
            android.util.Log.i(tag, message);
        }
    }
}
