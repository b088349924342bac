package com.dalravan.jone;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class SmvFirebaseInstanceIDService extends FirebaseInstanceIdService {

	private SharedPreferences prefs;

    @Override
    public void onTokenRefresh() {
    	super.onTokenRefresh();
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Depends on MainActivity having already set smvApi; if the token refreshes before that,
        // this field is null.
        MainActivity.smvApi.registerPushToken(refreshedToken);

		prefs = getApplicationContext().getSharedPreferences("mSharedPreference", Context.MODE_PRIVATE);
    }
}
