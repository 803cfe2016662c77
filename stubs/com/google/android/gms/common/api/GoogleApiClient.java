// Stand-in for the API client of Google Play services (play-services-base), which no registry
// serves. It connects to nothing, so it never fails.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

public class GoogleApiClient {

    /** Hears of a failed connection. */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    /** Builds a client. */
    public static class Builder {

        public Builder(Context context) {
        }

        /** Lets the activity manage the connection; failures would go to the listener. */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener failedListener) {
            // Arguments ignored; the SDK's version ties the connection to the activity's
            // lifecycle.
            return this;
        }

        /** Adds an API with its options. */
        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        /** Builds the client. */
        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
