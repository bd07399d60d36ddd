// Stand-in for Cloud Firestore (com.google.firebase.firestore), written from this project's callers.
package com.google.firebase.firestore;

/**
 * A failed database operation.
 */
public class FirebaseFirestoreException extends Exception {
}
