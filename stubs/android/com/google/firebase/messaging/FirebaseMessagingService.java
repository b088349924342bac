// Stand-in for Firebase's FirebaseMessagingService (com.google.firebase:firebase-messaging): a
// Service handed each push message through onMessageReceived(RemoteMessage). No push service runs
// here: a test or run delivers a message by calling onMessageReceived as the device would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
