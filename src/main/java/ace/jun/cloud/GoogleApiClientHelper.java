/*
 * Builds a single GoogleApiClient for Google Sign-In that asks for an ID token for the app's
 * default web client and for the user's email. enableAutoManage ties the client's connection to
 * the activity's lifecycle, and connection failures show a toast. getClient returns null until
 * connect has run.
 */
package ace.jun.cloud;

import ace.jun.shortcuts.MainActivity;
import ace.jun.shortcuts.R;
import ace.jun.tool.AppLog;

import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleApiClientHelper {
    private GoogleApiClient client;
    private final String tag = "GoogleApiClientHelper";
    private MainActivity activity;
    public GoogleApiClientHelper(MainActivity activity){
        this.activity = activity;
    }
    public void connect(){
        // The builder runs only once and later calls keep the first client, because an activity
        // can auto-manage only one client under the default id.
        if (client == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(activity.getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();

            client = new GoogleApiClient.Builder(activity)
                    .enableAutoManage(activity, connectionFailedListener)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }
    }

    GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            AppLog.logDebug(tag, "onConnectionFailed:" + connectionResult);
            Toast.makeText(activity, "Google Play Services error.", Toast.LENGTH_SHORT).show();
        }
    };

    public GoogleApiClient getClient(){
        return client;
    }
}
