// Stand-in for the media view of Facebook Audience Network, an ad SDK (no real ads here). An empty
// view a layout can hold; the ads it is given have no media to show.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty; the SDK's view shows the ad's media.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
