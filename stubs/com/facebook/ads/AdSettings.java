// Stand-in for the ad settings of Facebook Audience Network, an ad SDK (no real ads here, so a
// test device changes nothing).
package com.facebook.ads;

public class AdSettings {

    /**
     * Empty; the SDK records the hash so that device gets test ads.
     */
    public static void addTestDevice(String deviceHash) {
    }
}
