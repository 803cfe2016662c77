// Stand-in for the interstitial ad of the Google Mobile Ads SDK (play-services-ads), which no
// registry serves. It is loaded at once with nothing to show; showing it reports it closed to the
// listener, on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** Sets the ad unit id. */
    public void setAdUnitId(String adUnitId) {
    }

    /** Loads the ad: done at once. */
    public void loadAd(AdRequest request) {
        // No fetch and no listener call, where the SDK loads asynchronously and calls onAdLoaded
        // or onAdFailedToLoad.
        loaded = true;
    }

    /** Sets the listener that hears of the ad being closed. */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Whether the ad is loaded and can be shown. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the ad once: there is nothing to show, so it is closed straight away. */
    public void show() {
        if (!loaded)
            return;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdClosed();
            }
        });
    }
}
