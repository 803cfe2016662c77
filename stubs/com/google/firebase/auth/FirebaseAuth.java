// Stand-in for Firebase Auth, which no registry serves. Signing in with a Google credential makes
// its account the current user (for the life of the process); the user id is made from the
// credential's token, so the same token always gives the same user.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null)
            instance = new FirebaseAuth();
        return instance;
    }

    /** Signs in with the credential; the task fails when it carries no token. */
    public Task<Object> signInWithCredential(AuthCredential credential) {
        String token = credential.idToken != null ? credential.idToken : credential.accessToken;
        if (token == null)
            return new Task<>(new IllegalArgumentException("The credential has no id token and no access token."));
        // Unlike Firebase Auth, whose uid comes from its server and stays the same for an account
        // whatever its tokens, a new token here gives a new uid.
        currentUser = new FirebaseUser(UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
        return new Task<>(null);
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
