/*
 * Keeps three views from the activity's layout, a left and a right strip placed vertically and a
 * bottom strip placed horizontally, and lets callers show, hide, size and centre each one on a
 * coordinate. bindViews must run first, because every other method dereferences the fields it
 * fills. Each size setter writes layout params that the matching position setter later reads to
 * centre the view, so a size set on the UI thread before a posted position has run is the one
 * used. Position changes are posted to the view, while visibility and size are applied at once.
 */
package app.options.view;

import ace.jun.shortcuts.MainActivity;
import ace.jun.shortcuts.R;
import ace.jun.tool.AppLog;

import android.view.View;
import android.view.ViewGroup;

public class ActiveSetView2 {

    private final String TAG = "ActiveSetView";
    private MainActivity activity;

    private View leftView;
    private View rightView;
    private View bottomView;

    public ActiveSetView2(MainActivity activity) {
        this.activity = activity;
    }


    /**
     * Looks the ids up in the activity's current content view, so setContentView must already have
     * run; a missing id leaves that field null and its setters throw.
     */
    public void bindViews() {
        leftView = activity.findViewById(R.id.v_left);
        rightView = activity.findViewById(R.id.v_right);
        bottomView = activity.findViewById(R.id.v_bottom);
    }

    public void setLeftPosition(final float y) {
        leftView.post(new Runnable() {
            @Override
            public void run() {
                // Centred on the height that was set, which a hidden view has not laid out yet.
                // Integer division: y = 500 and height 121 give 500 - 60 = 440.
                AppLog.logDebug(TAG, "setLeftPosition : " + (y - leftView.getLayoutParams().height / 2));
                leftView.setY(y - leftView.getLayoutParams().height / 2);
            }
        });

    }

    /**
     * Takes the View constants VISIBLE, INVISIBLE or GONE and applies them at once, so call it on
     * the UI thread.
     */
    public void setLeftVisibility(int visibility) {
        leftView.setVisibility(visibility);
    }

    /**
     * Same centring as the left strip, using the right view's own height; y = 300 with height 80
     * gives y 260.
     */
    public void setRightPosition(final float y) {
        rightView.post(new Runnable() {
            @Override
            public void run() {
                AppLog.logDebug(TAG, "setRightPosition : " + (y - rightView.getLayoutParams().height / 2));
                rightView.setY(y - rightView.getLayoutParams().height / 2);
            }
        });
    }

    public void setRightVisibility(int visibility) {
        rightView.setVisibility(visibility);
    }

    /**
     * The bottom strip is centred horizontally, so x is offset by half the width; x = 300 with
     * width 200 gives 200. If the width is MATCH_PARENT (-1), -1 / 2 is 0 and x is used unchanged;
     * with WRAP_CONTENT (-2) the offset is -1.
     */
    public void setBottomPosition(final float x) {
        bottomView.post(new Runnable() {
            @Override
            public void run() {
                AppLog.logDebug(TAG, "setBottomPosition : " + (x - bottomView.getLayoutParams().width / 2));
                bottomView.setX(x - bottomView.getLayoutParams().width / 2);
            }
        });
    }

    public void setBottomVisibility(int visibility) {
        bottomView.setVisibility(visibility);
    }

    /**
     * Edits the existing layout params in place. The new size applies only after requestLayout
     * triggers a layout pass, so call this on the UI thread. A position posted earlier is centred
     * on the size set here by the time that runnable runs.
     */
    public void setLeftHeight(int height) {
        AppLog.logDebug(TAG, "setLeftHeight : " + height);
        ViewGroup.LayoutParams params = leftView.getLayoutParams();
        params.height = height;
        leftView.requestLayout();
    }

    public void setRightHeight(int height) {
        AppLog.logDebug(TAG, "setRightHeight : " + height);
        ViewGroup.LayoutParams params = rightView.getLayoutParams();
        params.height = height;
        rightView.requestLayout();
    }

    /**
     * The bottom strip's height does not affect its placement, which reads only the width.
     */
    public void setBottomHeight(int height) {
        AppLog.logDebug(TAG, "setBottomHeight : " + height);
        ViewGroup.LayoutParams params = bottomView.getLayoutParams();
        params.height = height;
        bottomView.requestLayout();
    }

    /**
     * The left strip's width does not affect its placement, which reads only the height.
     */
    public void setLeftWidth(int width) {
        AppLog.logDebug(TAG, "setLeftWidth : " + width);
        ViewGroup.LayoutParams params = leftView.getLayoutParams();
        params.width = width;
        leftView.requestLayout();
    }

    public void setRightWidth(int width) {
        AppLog.logDebug(TAG, "setRightWidth : " + width);
        ViewGroup.LayoutParams params = rightView.getLayoutParams();
        params.width = width;
        rightView.requestLayout();
    }

    public void setBottomWidth(int width) {
        AppLog.logDebug(TAG, "setBottomWidth : " + width);
        ViewGroup.LayoutParams params = bottomView.getLayoutParams();
        params.width = width;
        bottomView.requestLayout();
    }

}
