package com.zenteria.android.tv3lpc;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * The refreshed token is only checked for presence. It is neither stored nor sent anywhere.
 */
public class FcmIDService extends FirebaseInstanceIdService {

    /**
     * Called when the InstanceID token is generated or updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The token itself is not written to the log.
        Log.d("FcmIDService", "Refreshed token: " + (refreshedToken != null ? "received" : "none"));
    }
}
