// Stand-in for the native ad of Facebook Audience Network, an ad SDK (no real ads here). It loads
// at once and reports loaded to its listener (on the main looper), with empty texts and no image;
// a click on a registered view is reported as an ad click.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class NativeAd implements Ad {
    private AdListener listener;
    private boolean loaded;
    private final List<View> clickableViews = new ArrayList<>();

    /** An ad image; this stand-in has none. */
    public static class Image {
    }

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        // Never fetches or reports onError, unlike the SDK, which loads over the network.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null)
                    listener.onAdLoaded(NativeAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdTitle() {
        // A fixed empty text, where the SDK returns the loaded ad's.
        return "";
    }

    public String getAdSocialContext() {
        return "";
    }

    public String getAdBody() {
        return "";
    }

    public String getAdCallToAction() {
        return "";
    }

    public Image getAdIcon() {
        return null;
    }

    /** Shows the image in the view; with no image the view is cleared. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        // The SDK downloads the image into the view; this stub clears it.
        imageView.setImageDrawable(null);
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregisterView();
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onAdClicked(NativeAd.this);
                }
            });
            this.clickableViews.add(clickable);
        }
    }

    public void unregisterView() {
        for (View clickable : clickableViews)
            clickable.setOnClickListener(null);
        clickableViews.clear();
    }

    @Override
    public void destroy() {
        unregisterView();
        listener = null;
        loaded = false;
    }
}
