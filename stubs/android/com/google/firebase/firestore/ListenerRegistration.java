// Stand-in for Cloud Firestore (com.google.firebase.firestore), written from this project's callers.
package com.google.firebase.firestore;

/**
 * A snapshot listener's registration; once removed, the listener hears no more additions.
 */
public interface ListenerRegistration {
    void remove();
}
