// Stand-in for a sign-in credential of Firebase Auth, which no registry serves: the tokens of a
// Google account.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;
    final String accessToken;

    AuthCredential(String idToken, String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }
}
