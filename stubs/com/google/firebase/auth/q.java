// Stand-in for the Google provider of Firebase Auth, which no registry serves. The one-letter
// names are the ones the app calls.
package com.google.firebase.auth;

public class q {
    /** A credential from a Google account's id token and/or access token. */
    public static AuthCredential a(String idToken, String accessToken) {
        return new AuthCredential(idToken, accessToken);
    }
}
