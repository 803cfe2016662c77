/*
 * Walks a view tree depth first and cuts each view's ties to its drawables, then empties the
 * groups so children no longer belong to them.
 */
package ace.jun.tool;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Frees a view tree that has been taken off the screen, so its drawables and bitmaps are no longer
 * held by it.
 */
public class ViewCleaner {

    /**
     * Detaches the background and image drawables of view and of every view below it, and empties
     * the groups. The views must not be shown again afterwards.
     */
    public static void release(View view) {
        if (view.getBackground() != null) {
            // Clearing the callback first stops the drawable from holding and invalidating this
            // view after it is dropped.
            view.getBackground().setCallback(null);
            view.setBackground(null);
        }
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            if (imageView.getDrawable() != null) {
                imageView.getDrawable().setCallback(null);
            }
            imageView.setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are released before the group is emptied, since removeAllViews would
                // leave nothing to walk.
                release(group.getChildAt(i));
            }
            // An AdapterView does not support removeAllViews.
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }
}
