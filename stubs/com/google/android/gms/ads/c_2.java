// Stand-in for the ad request of the Google Mobile Ads SDK (play-services-ads), which no registry
// serves. There are no real ads, so the test devices the app adds change nothing; the one-letter
// members are the names the app calls.
package com.google.android.gms.ads;

public class c_2 {

    /** Builds a request. */
    public static class a {

        /** Adds a test device id. */
        public a b(String deviceId) {
            return this;
        }

        /** Builds the request. */
        public c_2 a() {
            return new c_2();
        }
    }
}
