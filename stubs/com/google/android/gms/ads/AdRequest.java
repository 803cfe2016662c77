// Stand-in for the ad request of the Google Mobile Ads SDK (play-services-ads), which no registry
// serves. There are no real ads, so the test devices the app adds change nothing.
package com.google.android.gms.ads;

public class AdRequest {

    /** Builds a request. */
    public static class Builder {

        /** Adds a test device id. */
        public Builder addTestDevice(String deviceId) {
            // Id ignored; the SDK's builder records test devices.
            return this;
        }

        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
