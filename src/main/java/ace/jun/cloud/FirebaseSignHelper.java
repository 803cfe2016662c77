/*
 * Signs the user in with Google and then with Firebase. startSignIn launches the Google sign-in
 * screen from the main activity. The activity hands results back through activityResultListener,
 * which init registers, and firebaseAuthWithGoogle exchanges a successful Google result for a
 * Firebase credential. Success and both failure paths end in authListener.onSignInResult, so
 * setAuthListener must be called before a result arrives. AppController.mainActivity must exist
 * before construction, and AppController.apiClientHelper must have connected before startSignIn.
 */
package ace.jun.cloud;

import ace.jun.ads.AppController;
import ace.jun.shortcuts.MainActivity;
import ace.jun.tool.AppLog;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

public class FirebaseSignHelper {
    /**
     * Request code that ties the launched sign-in intent to its result in onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;
    private final String tag = "FirebaseSignHelper";
    private Context context;
    private MainActivity activity;
    private FirebaseAuth auth;
    private FirebaseUser user;
    private AuthListener authListener;

    public FirebaseSignHelper(Context context){
        this.context = context;
        // The activity comes from AppController, not from the context argument; it launches the
        // intent and receives the result.
        this.activity = AppController.mainActivity;
        init();
    }

    public void init(){
        // Initialize Firebase Auth and listen for sign-in results
        auth = FirebaseAuth.getInstance();
        activity.setResultHandler(activityResultListener);
    }

    ActivityResultListener activityResultListener = new ActivityResultListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results with another request code, or with no data, are ignored, and no listener is
            // called.
            if (requestCode == RC_SIGN_IN && data != null) {
                // A Google Sign-In was started. Retrieve the result from the returned Intent.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result.isSuccess()) {
                    // Google Sign-In was successful. Authenticate with Firebase using this account.
                    GoogleSignInAccount account = result.getSignInAccount();
                    firebaseAuthWithGoogle(account);
                } else {
                    AppController.hideProgressDialog();
                    // Google Sign-In failed. Inform the user about the what happened.
                    Toast.makeText(activity, "Backup Google Sign In failed.", Toast.LENGTH_SHORT).show();
                    AppLog.logInfo(tag, "Google Sign In failed.");
                    authListener.onSignInResult(false);
                }
            }
        }
    };

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        AppLog.logDebug(tag, "firebaseAuthWithGooogle:" + acct.getId());
        // Uses the ID token, which exists only because GoogleApiClientHelper requests one; no
        // access token is passed.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        Task<Object> signinTask = auth.signInWithCredential(credential);
        // The listener is scoped to the activity, so Tasks removes it if the activity stops before
        // sign-in completes.
        signinTask.addOnCompleteListener(activity, new OnCompleteListener<Object>() {
            @Override
            public void onComplete(Task<Object> task) {
                AppLog.logDebug(tag, "signInWithCredential:onComplete:" + task.isSuccessful());

                // If sign in fails, display a message to the user.
                if (!task.isSuccessful()) {
                    AppLog.logException(tag, "signInWithCredential", task.getException());
                    Toast.makeText(activity, "Authentication failed.",
                            Toast.LENGTH_SHORT).show();
                    authListener.onSignInResult(false);
                } else {
                    // Cached so that getUserId can read it.
                    user = auth.getCurrentUser();
                    authListener.onSignInResult(true);
                }
            }
        });
    }

    public void setAuthListener(AuthListener listener){
        this.authListener = listener;
    }

    public boolean isSignedIn(){
        // Refreshes the cached user, so calling this before getUserId makes the id available.
        user = auth.getCurrentUser();
        return user != null;
    }
    public void startSignIn() {
        GoogleApiClient mGoogleApiClient = AppController.apiClientHelper.getClient();

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public String getUserId(){
        // user is set only by a successful sign-in or by isSignedIn finding a current user;
        // otherwise it is null here.
        String userID = user.getUid();
        AppLog.logDebug(tag, "userID : " + user.getUid());
        return userID;
    }

    public interface AuthListener{
        public void onSignInResult(boolean status);
    }

    public interface ActivityResultListener{
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
