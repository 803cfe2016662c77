// Stand-in for the signed-in user of Firebase Auth, which no registry serves. The one-letter
// names are the ones the app calls.
package com.google.firebase.auth;

public class l {
    private final String uid;

    l(String uid) {
        this.uid = uid;
    }

    /** The user id. */
    public String a() {
        return uid;
    }
}
