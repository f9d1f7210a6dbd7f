// Stand-in for libmediasoupclient for Android (org.mediasoup.droid): its native library cannot load on
// this JVM. Implements only what the app calls.
package org.mediasoup.droid;

public class Producer {
    /** Told when the transport closes. */
    public interface Listener {
        void onTransportClose(Producer producer);
    }

    private final String id;

    Producer(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** Closes the producer; the stand-in has nothing to free. */
    public void close() {
    }
}
