// Stand-in for the API client of Google Play services (play-services-base), which no registry
// serves. It connects to nothing, so it never fails; the one-letter names are the ones the app
// calls.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

public class f {

    /** Hears of a failed connection. */
    public interface c {
        void a(com.google.android.gms.common.ConnectionResult result);
    }

    /** Builds a client. */
    public static class a {

        public a(Context context) {
        }

        /** Lets the activity manage the connection; failures would go to the listener. */
        public a a(FragmentActivity activity, c failedListener) {
            return this;
        }

        /** Adds an API with its options. */
        public <O> a a(Api<O> api, O options) {
            return this;
        }

        /** Builds the client. */
        public f b() {
            return new f();
        }
    }
}
