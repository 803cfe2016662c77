// Stand-in for the banner view of the Google Mobile Ads SDK (play-services-ads), which no registry
// serves. A plain empty view a layout can hold; it loads at once and has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the banner: there is no ad to show. */
    public void loadAd(AdRequest request) {
    }

    /** Resumes the banner after the activity's onResume. */
    public void resume() {
    }

    /** Pauses the banner while the activity is paused. */
    public void pause() {
    }

    /** Destroys the banner: nothing is shown any more. */
    public void destroy() {
        removeAllViews();
    }
}
