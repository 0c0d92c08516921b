/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging,
 * Google's push service, which no reachable registry serves): a plain Service the app extends and
 * whose two callbacks it overrides. Nothing delivers messages; a test calls
 * onMessageReceived(new RemoteMessage(bundle)) / onNewToken(token) on the app's service.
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

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
