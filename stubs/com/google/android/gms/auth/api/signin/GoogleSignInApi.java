// Stand-in for the sign-in API of Google sign-in (play-services-auth), which no registry serves.
// The sign-in intent names no account screen (only the action below, which nothing on this machine
// handles). A result intent carries the chosen account as the two extras below; without both, the
// sign-in failed.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ACCOUNT_ID = "com.google.android.gms.auth.api.signin.EXTRA_ACCOUNT_ID";
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.api.signin.EXTRA_ID_TOKEN";

    public Intent getSignInIntent(GoogleApiClient client) {
        // The client is ignored; the SDK's intent opens its own sign-in activity.
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data.getStringExtra(EXTRA_ACCOUNT_ID);
        String idToken = data.getStringExtra(EXTRA_ID_TOKEN);
        if (id == null || idToken == null)
            return new GoogleSignInResult(null);
        return new GoogleSignInResult(new GoogleSignInAccount(id, idToken));
    }
}
