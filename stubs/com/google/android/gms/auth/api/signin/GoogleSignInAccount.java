// Stand-in for the signed-in account of Google sign-in (play-services-auth), which no registry
// serves.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;

    GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    /** The account id. */
    public String getId() {
        return id;
    }

    /** The id token. */
    public String getIdToken() {
        return idToken;
    }
}
