// Stand-in for the signed-in user of Firebase Auth, which no registry serves.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    /** The user id. */
    public String getUid() {
        return uid;
    }
}
