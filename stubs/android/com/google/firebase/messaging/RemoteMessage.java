// Stand-in for Firebase's RemoteMessage (com.google.firebase:firebase-messaging): a push message's
// data, as the device's push service hands it in.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
