/*
 * Stand-in for Firebase's FirebaseMessagingService: a Service whose onMessageReceived does nothing
 * until overridden. Google Play services delivers a push by calling onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
