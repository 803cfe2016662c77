// Stand-in for the ad listener of the Google Mobile Ads SDK (play-services-ads), which no registry
// serves. The app overrides onAdClosed(), called when a shown interstitial is closed.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The ad was closed. Nothing to do by default. */
    public void onAdClosed() {
    }
}
