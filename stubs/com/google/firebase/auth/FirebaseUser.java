// Stand-in for Firebase Auth's FirebaseUser (firebase-auth is not served here): its ID token is
// "firebase." + the Google ID token it signed in with (see FirebaseAuth).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String googleIdToken;

    FirebaseUser(String googleIdToken) {
        this.googleIdToken = googleIdToken;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult("firebase." + googleIdToken));
    }
}
