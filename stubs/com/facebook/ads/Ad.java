// Stand-in for the ad interface of Facebook Audience Network, an ad SDK (no real ads here).
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
