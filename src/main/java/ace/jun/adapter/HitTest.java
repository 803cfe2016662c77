/*
 * Reports whether a point in the parent's coordinates lies inside a view's frame, edges included,
 * after offsetting that frame by the view's translation, truncated after adding 0.5.
 */
package ace.jun.adapter;

import android.view.View;

public class HitTest {
    public static boolean hitTest(View v, int x, int y) {
        final int tx = (int) (v.getTranslationX() + 0.5f);
        final int ty = (int) (v.getTranslationY() + 0.5f);
        final int left = v.getLeft() + tx;
        final int right = v.getRight() + tx;
        final int top = v.getTop() + ty;
        final int bottom = v.getBottom() + ty;

        return (x >= left) && (x <= right) && (y >= top) && (y <= bottom);
    }
}
