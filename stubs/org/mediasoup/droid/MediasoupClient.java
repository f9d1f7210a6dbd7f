// Stand-in for libmediasoupclient for Android (org.mediasoup.droid): its native library cannot load on
// this JVM. Implements only what the app calls.
package org.mediasoup.droid;

import android.content.Context;

public class MediasoupClient {
    private static volatile boolean initialized;

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        initialized = true;
    }

    static boolean isInitialized() {
        return initialized;
    }
}
