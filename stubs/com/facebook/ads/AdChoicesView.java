// Stand-in for the "ad choices" badge of Facebook Audience Network, an ad SDK (no real ads here).
// An empty view.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {

    /**
     * Both ad arguments are ignored, while the SDK's view shows the AdChoices icon for the ad.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
