// Stand-in for the ad request of the Google Mobile Ads SDK (play-services-ads), which no registry
// serves. Holds the test devices the app adds; the one-letter members are the names the app calls.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class c_2 {
    private final List<String> testDevices;

    private c_2(List<String> testDevices) {
        this.testDevices = Collections.unmodifiableList(new ArrayList<>(testDevices));
    }

    /** Builds a request. */
    public static class a {
        private final List<String> testDevices = new ArrayList<>();

        /** Adds a test device id. */
        public a b(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        /** Builds the request. */
        public c_2 a() {
            return new c_2(testDevices);
        }
    }
}
