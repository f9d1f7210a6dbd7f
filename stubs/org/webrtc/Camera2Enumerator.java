// Stand-in for the WebRTC Android library (org.webrtc): its native library cannot load on this JVM.
// Implements only what the app calls.
package org.webrtc;

import android.content.Context;
import android.os.Build;

/** Camera id 0 faces back and id 1 front, as on most phones. */
public class Camera2Enumerator extends CameraStandIn {
    public Camera2Enumerator(Context context) {
        super("0", "1");
    }

    public static boolean isSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
