// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase:firebase-iid), which needs the
// device's Play services: the token is a random one, made once and the same on every call.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        // This never returns null, unlike Firebase's, which can before a token exists.
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
