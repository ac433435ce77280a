// Stand-in for Firebase Auth's FirebaseAuth (com.google.firebase:firebase-auth, not served here).
// Rule shared with the API server stand-in: signing in with a Google credential succeeds for any
// non-empty Google ID token, and the signed-in user's ID token is "firebase." + that Google ID
// token (the server's /api/user/passport/loginByGoogle accepts exactly that form).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String idToken = credential instanceof GoogleAuthCredential ? ((GoogleAuthCredential) credential).idToken : null;
        if (idToken == null || idToken.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("Given credential is invalid"));
        }
        FirebaseUser user = new FirebaseUser(idToken);
        return Tasks.forResult(() -> user);
    }
}
