/*
 * Sends each new Firebase instance ID token to the content repository held in MainActivity.smvApi,
 * first building that repository with the same queue, preference file and config as MainActivity
 * when it does not exist yet.
 */
package com.dalravan.jone;

import android.content.Context;

import com.dalravan.app.ContentRepository;
import com.dalravan.app.SmvApiListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class SmvFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
    	super.onTokenRefresh();
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Before MainActivity has been created in this process, the repository is set up here as
        // MainActivity does.
        if (MainActivity.smvApi == null) {
            MainActivity.smvApi = ContentRepository.init(getApplicationContext(), ((App) getApplication()).getQueue(),
                    getApplicationContext().getSharedPreferences("mSharedPreference", Context.MODE_PRIVATE),
                    R.array.SMV_API_CONFIG, new SmvApiListener() {
                        @Override
                        public void onReady(ContentRepository instance) {
                        }

                        @Override
                        public void onError(Error error) {
                        }
                    });
        }
        // The token goes to the repository in the static field whichever side created it.
        MainActivity.smvApi.registerPushToken(refreshedToken);
    }
}
