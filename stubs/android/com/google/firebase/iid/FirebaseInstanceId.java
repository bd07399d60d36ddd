// Stand-in for Firebase Instance ID (com.google.firebase.iid), written from this project's callers.
package com.google.firebase.iid;

import java.util.UUID;

/**
 * The push token of this install.
 */
public class FirebaseInstanceId {
    /**
     * The one instance; tests set it to null to get a new token.
     */
    public static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
