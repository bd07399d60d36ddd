// Stand-in for Cloud Firestore (com.google.firebase.firestore), written from this project's callers.
package com.google.firebase.firestore;

/**
 * Hears the snapshots of a query: the value, or null and the error.
 */
public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
