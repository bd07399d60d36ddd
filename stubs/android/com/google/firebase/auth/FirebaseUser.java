// Stand-in for Firebase Authentication (com.google.firebase.auth), written from this project's callers.
package com.google.firebase.auth;

/**
 * A signed-in user.
 */
public class FirebaseUser {
}
