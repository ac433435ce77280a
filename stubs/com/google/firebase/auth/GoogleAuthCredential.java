// Stand-in for Firebase Auth's GoogleAuthCredential (firebase-auth is not served here): holds the
// Google ID token it was made from.
package com.google.firebase.auth;

public class GoogleAuthCredential extends AuthCredential {
    final String idToken;

    GoogleAuthCredential(String idToken) {
        this.idToken = idToken;
    }

    @Override
    public String getProvider() {
        return "google.com";
    }
}
