// Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase:firebase-iid): a Service
// told of a new token through onTokenRefresh(). No push service runs here: a test or run calls
// onTokenRefresh() as the device would.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
