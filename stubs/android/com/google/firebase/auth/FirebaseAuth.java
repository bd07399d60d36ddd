// Stand-in for Firebase Authentication (com.google.firebase.auth), written from this project's callers.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Sign-in: anonymous sign-in always succeeds.
 */
public class FirebaseAuth {
    /**
     * The one instance; tests set it to null to start signed out.
     */
    public static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * Signs in as a new anonymous user; listeners hear the result on the main thread.
     */
    public Task<AuthResult> signInAnonymously() {
        currentUser = new FirebaseUser();
        return Tasks.<AuthResult>forResult(new AuthResult() {
        });
    }

    /**
     * The signed-in user, or null before sign-in.
     */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
