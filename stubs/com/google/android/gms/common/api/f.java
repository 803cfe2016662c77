// Stand-in for the API client of Google Play services (play-services-base), which no registry
// serves. It connects to nothing, so it never fails; the one-letter names are the ones the app
// calls.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

public class f {
    private final Map<Api<?>, Object> apis;

    private f(Map<Api<?>, Object> apis) {
        this.apis = new HashMap<>(apis);
    }

    /** Hears of a failed connection. */
    public interface c {
        void a(com.google.android.gms.common.ConnectionResult result);
    }

    /** Builds a client. */
    public static class a {
        private final Context context;
        private final Map<Api<?>, Object> apis = new HashMap<>();
        private c failedListener;

        public a(Context context) {
            this.context = context;
        }

        /** Lets the activity manage the connection; failures go to the listener. */
        public a a(FragmentActivity activity, c failedListener) {
            this.failedListener = failedListener;
            return this;
        }

        /** Adds an API with its options. */
        public <O> a a(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        /** Builds the client. */
        public f b() {
            return new f(apis);
        }
    }
}
