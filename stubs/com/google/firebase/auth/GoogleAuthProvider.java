// Stand-in for the Google provider of Firebase Auth, which no registry serves.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    /** A credential from a Google account's id token and/or access token. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken, accessToken);
    }
}
