// Stand-in for the interstitial ad of the Google Mobile Ads SDK (play-services-ads), which no
// registry serves. It is loaded at once with nothing to show; showing it reports it closed to the
// listener, on the main looper. The one-letter members are the names the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class g {
    private a_2 listener;
    private boolean loaded;

    public g(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    /** Loads the ad: done at once. */
    public void a(c_2 request) {
        loaded = true;
    }

    /** Sets the listener that hears of the ad being closed. */
    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Whether the ad is loaded and can be shown. */
    public boolean a() {
        return loaded;
    }

    /** Shows the ad once: there is nothing to show, so it is closed straight away. */
    public void b() {
        if (!loaded)
            return;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.a();
            }
        });
    }
}
