package com.google.firebase.iid;

/** Stand-in for Firebase's FirebaseInstanceId: no push server is reachable here, so there is no token. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
