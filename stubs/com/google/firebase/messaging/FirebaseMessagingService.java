// Stand-in for Firebase Cloud Messaging (com.google.firebase): the real one needs Google's servers.
// Implements only what the app calls.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Subclasses override the two hooks; the base ones do nothing. Binding is not offered. */
public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
