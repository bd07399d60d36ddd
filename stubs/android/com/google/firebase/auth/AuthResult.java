// Stand-in for Firebase Authentication (com.google.firebase.auth), written from this project's callers.
package com.google.firebase.auth;

/**
 * The result of a sign-in.
 */
public interface AuthResult {
}
