/*
 * Manages three empty overlay windows (left, right and bottom) that catch touches and pass them to
 * ServiceView.handleTouch with the area's tag 0, 1 or 2. Each area's size, position and visibility
 * come from the area config held by ConfigManager. That config keeps one set of values for
 * portrait (the V fields) and one for landscape (the H fields), and the current orientation
 * decides which set is applied. A stored position becomes a window offset once half a screen
 * dimension, computed in computeOffsets, is subtracted from it. Callers run createViews and
 * addViews before any size, position or visibility method, and computeOffsets before positions are
 * applied; removeViews removes the windows and drops the view references.
 */
package ace.jun.activearea;

import ace.jun.model.ConfigManager;
import ace.jun.shortcuts.R;
import ace.jun.tool.AppLog;
import ace.jun.tool.Utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class ActiveArea {

    private final String logTag = "ActiveArea";
    private Context context ;
    private Resources resources ;
    private WindowManager windowManager;
    private ServiceView serviceView;
    /**
     * Half-screen offsets filled by computeOffsets and zero until then. The vertical pair serves
     * portrait and the horizontal pair serves landscape. In each pair the X value is subtracted
     * from the left and right y positions, and the Y value from the bottom x position.
     */
    private int verticalAreaOffsetX,verticalAreaOffsetY, horizontalAreaOffsetX,horizontalAreaOffsetY;
    private ConfigManager settings;
    /**
     * Created by createViews and set to null by removeViews; the setters use them without a null
     * check, so they work only between those two calls.
     */
    private LinearLayout leftArea, rightArea, bottomArea;
    /**
     * Kept as fields so the position setters can change x or y on the same object and pass it back
     * through updateViewLayout.
     */
    private WindowManager.LayoutParams leftParams, rightParams, bottomParams;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The tag is the Integer set in createViews: 0 for left, 1 for right and 2 for bottom.
            int id = (Integer) v.getTag();
            serviceView.handleTouch(id, event);
            // Returning true consumes ACTION_DOWN, so this listener keeps receiving the rest of
            // the gesture (moves and up) for the same area.
            return true;
        }
    };

    /**
     * Only stores the collaborators; no view or window exists until createViews runs.
     */
    public ActiveArea(Context context, Resources resources, WindowManager windowManager, ConfigManager settings, ServiceView serviceView) {
        this.context = context;
        this.resources = resources ;
        this.windowManager = windowManager;
        this.settings = settings;
        this.serviceView = serviceView;
    }

    private void setLeftVisibility(int visibility) {
        leftArea.setVisibility(visibility);
    }

    /**
     * Reached through applyArea only in portrait. Sizes become minimum dimensions, and positions
     * are shifted by the portrait offsets. Ids outside 6 to 14 fall to default and change nothing,
     * and nothing is written back to the area config.
     */
    private void applyVerticalArea(int id, int value) {
        /*
        Apply the value of the method argument to the corresponding area view (Remember the following
        IDs: (6,9,12 => height) (7,10,13 => width) (8,11,14 => position) (6,7,8 => Left) (9,10,11
        => Right) (12,13,14 => Bottom))
        */
        switch (id) {
            case 6: setLeftHeight(value); break;
            case 9: setRightHeight(value); break;
            case 12: setBottomHeight(value); break;
            case 7: setLeftWidth(value);break;
            case 10: setRightWidth(value); break;
            case 13: setBottomWidth(value); break;
            // On a 1080 x 2340 portrait screen verticalAreaOffsetX is 1170, so a value of 1500
            // gives a window y of 330, which is below the vertical centre.
            case 8: setLeftPosition(value - verticalAreaOffsetX); break;
            case 11: setRightPosition(value - verticalAreaOffsetX);break;
            // On that screen verticalAreaOffsetY is 540, so a value of 540 gives x = 0 and centres
            // the bottom area horizontally.
            case 14: setBottomPosition(value - verticalAreaOffsetY); break;
            default: break;
        }
    }

    private void setRightVisibility(int visibility) {
        rightArea.setVisibility(visibility);
    }

    /**
     * Landscape counterpart of applyVerticalArea, reached through applyArea when the device is not
     * in portrait; ids outside 15 to 23 change nothing.
     */
    private void applyHorizontalArea(int id, int value) {
        /*
        Apply the value of the method argument to the corresponding area view (Remember the following
        IDs: (15,18,21 => height) (16,19,22 => width) (17,20,23 => position) (15,16,17 => Left)
        (18,19,20 => Right) (21,22,23 => Bottom))
        */
        switch (id) {
            case 15: setLeftHeight(value); break;
            case 18: setRightHeight(value) ;break;
            case 21: setBottomHeight(value); break;
            case 16: setLeftWidth(value); break;
            case 19: setRightWidth(value); break;
            case 22: setBottomWidth(value); break;
            // In landscape the screen height is the short side, so the offset here is half the
            // short side, e.g. 540 on a 1080 x 2340 screen.
            case 17: setLeftPosition(value - horizontalAreaOffsetX); break;
            case 20: setRightPosition(value - horizontalAreaOffsetX); break;
            case 23: setBottomPosition(value - horizontalAreaOffsetY); break;
            default: break;
        }
    }

    private void setBottomVisibility(int visibility) {
        bottomArea.setVisibility(visibility);
    }

    /**
     * The window wraps an empty LinearLayout, so the minimum height set here is the area's height
     * in pixels; the width setters work the same way.
     */
    private void setLeftHeight(int height) {
        AppLog.logDebug(logTag, "setLeftHeight : " + height);
        leftArea.setMinimumHeight(height);
    }

    private void setRightHeight(int height) {
        AppLog.logDebug(logTag, "setRightHeight : " + height);
        rightArea.setMinimumHeight(height);
    }

    /**
     * Requires createViews first; the position setters call updateViewLayout, which needs the view
     * to be attached through this call.
     */
    private void addLeftView() {
        windowManager.addView(leftArea, leftParams) ;
    }

    private void setBottomHeight(int height) {
        AppLog.logDebug(logTag, "setBottomHeight : " + height);
        bottomArea.setMinimumHeight(height);
    }

    private void addRightView() {
        windowManager.addView(rightArea, rightParams);
    }

    private void setLeftWidth(int width) {
        AppLog.logDebug(logTag, "setLeftWidth : " + width);
        leftArea.setMinimumWidth(width);
    }

    private void addBottomView() {
        windowManager.addView(bottomArea, bottomParams);
    }

    private void setRightWidth(int width) {
        AppLog.logDebug(logTag, "setRightWidth : " + width);
        rightArea.setMinimumWidth(width);
    }

    /**
     * Copies the portrait left values onto the right fields of the area config, then applies them
     * to the right view. restoreArea runs this on a worker thread, so the view work is posted to
     * the view's UI thread and runs after this method returns.
     */
    private void loadVerticalArea() {
        settings.getAreaConfig().rightHeightV = settings.getAreaConfig().leftHeightV;
        settings.getAreaConfig().rightWidthV = settings.getAreaConfig().leftWidthV;
        settings.getAreaConfig().rightPositionV = settings.getAreaConfig().leftPositionV;
        rightArea.post(new Runnable() {
            @Override
            public void run() {
                setRightHeight(settings.getAreaConfig().rightHeightV);
                setRightWidth(settings.getAreaConfig().rightWidthV);
                // Same conversion as everywhere else: the stored position minus the portrait
                // half-screen offset.
                setRightPosition(settings.getAreaConfig().rightPositionV - verticalAreaOffsetX);
            }
        });
    }

    private void setBottomWidth(int width) {
        AppLog.logDebug(logTag, "setBottomWidth : " + width);
        bottomArea.setMinimumWidth(width);
    }

    /**
     * Mirror of loadVerticalArea: copies the portrait right values onto the left fields and posts
     * their application to the left view.
     */
    private void saveVerticalArea() {
        settings.getAreaConfig().leftHeightV = settings.getAreaConfig().rightHeightV;
        settings.getAreaConfig().leftWidthV = settings.getAreaConfig().rightWidthV;
        settings.getAreaConfig().leftPositionV = settings.getAreaConfig().rightPositionV;
        leftArea.post(new Runnable() {
            @Override
            public void run() {
                setLeftHeight(settings.getAreaConfig().leftHeightV);
                setLeftWidth(settings.getAreaConfig().leftWidthV);
                setLeftPosition(settings.getAreaConfig().leftPositionV - verticalAreaOffsetX);
            }
        });
    }

    /**
     * With only Gravity.LEFT set, the window is centred vertically, so y is an offset from the
     * screen's middle. That is why callers pass the stored position minus the half-screen offset.
     */
    private void setLeftPosition(int y) {
        AppLog.logDebug(logTag, "setLeftPosition : " + y);
        leftParams.y = y;
        windowManager.updateViewLayout(leftArea, leftParams);
    }

    /**
     * Landscape form of loadVerticalArea: copies the left H values onto the right H fields and
     * posts them to the right view, shifted by horizontalAreaOffsetX.
     */
    private void loadHorizontalArea() {
        settings.getAreaConfig().rightHeightH = settings.getAreaConfig().leftHeightH;
        settings.getAreaConfig().rightWidthH = settings.getAreaConfig().leftWidthH;
        settings.getAreaConfig().rightPositionH = settings.getAreaConfig().leftPositionH;
        rightArea.post(new Runnable() {
            @Override
            public void run() {
                setRightHeight(settings.getAreaConfig().rightHeightH);
                setRightWidth(settings.getAreaConfig().rightWidthH);
                setRightPosition(settings.getAreaConfig().rightPositionH - horizontalAreaOffsetX);
            }
        });
    }

    /**
     * Same centring rule as setLeftPosition: y is measured from the vertical centre because
     * Gravity.RIGHT sets only the horizontal edge.
     */
    private void setRightPosition(int y) {
        AppLog.logDebug(logTag, "setRightPosition : " + y);
        rightParams.y = y;
        windowManager.updateViewLayout(rightArea, rightParams);
    }

    /**
     * Landscape form of saveVerticalArea: copies the right H values onto the left H fields and
     * posts them to the left view.
     */
    private void saveHorizontalArea() {
        settings.getAreaConfig().leftHeightH = settings.getAreaConfig().rightHeightH;
        settings.getAreaConfig().leftWidthH = settings.getAreaConfig().rightWidthH;
        settings.getAreaConfig().leftPositionH = settings.getAreaConfig().rightPositionH;
        leftArea.post(new Runnable() {
            @Override
            public void run() {
                setLeftHeight(settings.getAreaConfig().leftHeightH);
                setLeftWidth(settings.getAreaConfig().leftWidthH);
                setLeftPosition(settings.getAreaConfig().leftPositionH - horizontalAreaOffsetX);
            }
        });
    }

    /**
     * Gravity.BOTTOM fixes only the vertical edge, so the window is centred horizontally and x
     * moves it left (negative) or right (positive) of centre.
     */
    private void setBottomPosition(int x) {
        AppLog.logDebug(logTag, "setBottomPosition : " + x);
        bottomParams.x = x;
        windowManager.updateViewLayout(bottomArea, bottomParams);
    }

    /**
     * Builds the three views and their window parameters without showing them; addViews attaches
     * them. Every view and params field used by the other methods is created here.
     */
    public void createViews() {
        //Set up left area views and layout parameters
        leftArea = new LinearLayout(context);
        leftParams = new WindowManager.LayoutParams();
        leftParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        leftParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        leftParams.gravity = Gravity.LEFT;
        leftParams.format = PixelFormat.TRANSLUCENT;

        // TYPE_APPLICATION_OVERLAY is the overlay window type from Android 8.0 (O) on; older
        // releases use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            leftParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            //noinspection deprecation
            leftParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // FLAG_NOT_FOCUSABLE leaves key input and focus with the window underneath. The two layout
        // flags let the window be placed against the screen edge and extend beyond it.
        leftParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        // The touch listener reads this tag to tell the areas apart.
        leftArea.setTag(0);
        leftArea.setOnTouchListener(touchListener);

        //Set up right area views and layout parameters
        rightArea = new LinearLayout(context);
        rightParams = new WindowManager.LayoutParams();
        rightParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        rightParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        rightParams.gravity = Gravity.RIGHT;
        rightParams.format = PixelFormat.TRANSLUCENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            rightParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            //noinspection deprecation
            rightParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        rightParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        rightArea.setTag(1);
        rightArea.setOnTouchListener(touchListener);

        //Set up bottom area views and layout parameters
        bottomArea = new LinearLayout(context);
        bottomParams = new WindowManager.LayoutParams();
        bottomParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        bottomParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        bottomParams.gravity = Gravity.BOTTOM;
        bottomParams.format = PixelFormat.TRANSLUCENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            bottomParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            //noinspection deprecation
            bottomParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        bottomParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        bottomArea.setTag(2);
        bottomArea.setOnTouchListener(touchListener);
    }

    /**
     * Index 0 to 5 selects left, right and bottom in portrait, then the same three in landscape;
     * other indexes do nothing. Defaults come from dimension resources in pixels. They are saved
     * into the area config and applied to the view at once, whichever orientation is current.
     */
    public void resetArea(int areaIndex) {
        // Left and right share one default size; the bottom area has its own pair.
        int H = resources.getDimensionPixelSize(R.dimen.area_default_height);
        int W = resources.getDimensionPixelSize(R.dimen.area_default_width);
        int BH = resources.getDimensionPixelSize(R.dimen.area_defaultbottom_height);
        int BW = resources.getDimensionPixelSize(R.dimen.area_defaultbottom_width);
        // These halves are the offsets from computeOffsets, so a reset position maps to a layout
        // offset of 0 in either orientation.
        int YV = verticalAreaOffsetX;
        int XV = verticalAreaOffsetY;
        int YH = horizontalAreaOffsetX;
        int XH = horizontalAreaOffsetY;
        switch (areaIndex) {
            case 0:
                AppLog.logDebug(logTag, "resetArea : LEFTV");
                settings.getAreaConfig().leftHeightV = H;
                settings.getAreaConfig().leftWidthV = W;
                // Example: on a 1080 x 2340 screen leftPositionV becomes 1170, and setLeftPosition
                // receives 1170 - 1170 = 0.
                settings.getAreaConfig().leftPositionV = YV;
                setLeftHeight(settings.getAreaConfig().leftHeightV);
                setLeftWidth(settings.getAreaConfig().leftWidthV);
                setLeftPosition(settings.getAreaConfig().leftPositionV - verticalAreaOffsetX);
                break;
            case 1:
                AppLog.logDebug(logTag, "resetArea : RIGHTV");
                settings.getAreaConfig().rightHeightV = H;
                settings.getAreaConfig().rightWidthV = W;
                settings.getAreaConfig().rightPositionV = YV;
                setRightHeight(settings.getAreaConfig().rightHeightV);
                setRightWidth(settings.getAreaConfig().rightWidthV);
                setRightPosition(settings.getAreaConfig().rightPositionV - verticalAreaOffsetX);
                break;
            case 2:
                AppLog.logDebug(logTag, "resetArea : BOTTOMV");
                settings.getAreaConfig().bottomHeightV = BH;
                settings.getAreaConfig().bottomWidthV = BW;
                settings.getAreaConfig().bottomPositionV = XV;
                setBottomHeight(settings.getAreaConfig().bottomHeightV);
                setBottomWidth(settings.getAreaConfig().bottomWidthV);
                setBottomPosition(settings.getAreaConfig().bottomPositionV - verticalAreaOffsetY);
                break;
            case 3:
                AppLog.logDebug(logTag, "resetArea : LEFTH");
                settings.getAreaConfig().leftHeightH = H;
                settings.getAreaConfig().leftWidthH = W;
                settings.getAreaConfig().leftPositionH = YH;
                setLeftHeight(settings.getAreaConfig().leftHeightH);
                setLeftWidth(settings.getAreaConfig().leftWidthH);
                setLeftPosition(settings.getAreaConfig().leftPositionH - horizontalAreaOffsetX);
                break;
            case 4:
                AppLog.logDebug(logTag, "resetArea : RIGHTH");
                settings.getAreaConfig().rightHeightH = H;
                settings.getAreaConfig().rightWidthH = W;
                settings.getAreaConfig().rightPositionH = YH;
                setRightHeight(settings.getAreaConfig().rightHeightH);
                setRightWidth(settings.getAreaConfig().rightWidthH);
                setRightPosition(settings.getAreaConfig().rightPositionH - horizontalAreaOffsetX);
                break;
            case 5:
                AppLog.logDebug(logTag, "resetArea : BOTTOMH");
                settings.getAreaConfig().bottomHeightH = BH;
                settings.getAreaConfig().bottomWidthH = BW;
                settings.getAreaConfig().bottomPositionH = XH;
                setBottomHeight(settings.getAreaConfig().bottomHeightH);
                setBottomWidth(settings.getAreaConfig().bottomWidthH);
                setBottomPosition(settings.getAreaConfig().bottomPositionH - horizontalAreaOffsetY);
                break;
            default:
                break;
        }
    }

    /**
     * Area 6 is the master switch: it only stores the flag and calls refreshArea. Areas 0 to 5
     * store their own flag and pass it unchanged to setVisibility, so those values must be View
     * visibility constants such as View.VISIBLE or View.GONE. The portrait and landscape flags for
     * one side change the same view immediately, whatever the current orientation.
     */
    public void setAreaEnabled(int area, int enabled) {
        switch (area) {
            case 6:
                AppLog.logDebug(logTag, "AREAENABLE : " + enabled);
                settings.getAreaConfig().areaEnabled = enabled;
                refreshArea();
                break;
            case 0:
                AppLog.logDebug(logTag, "onoffArea-LEFTV : " + enabled);
                settings.getAreaConfig().leftV = enabled;
                setLeftVisibility(enabled);
                break;
            case 1:
                AppLog.logDebug(logTag, "onoffArea-RIGHTV : " + enabled);
                settings.getAreaConfig().rightV = enabled;
                setRightVisibility(enabled);
                break;
            case 2:
                AppLog.logDebug(logTag, "onoffArea-BOTTOMV : " + enabled);
                settings.getAreaConfig().bottomV = enabled;
                setBottomVisibility(enabled);
                break;
            case 3:
                AppLog.logDebug(logTag, "onoffArea-LEFTH : " + enabled);
                settings.getAreaConfig().leftH = enabled;
                setLeftVisibility(enabled);
                break;
            case 4:
                AppLog.logDebug(logTag, "onoffArea-RIGHTH : " + enabled);
                settings.getAreaConfig().rightH = enabled;
                setRightVisibility(enabled);
                break;
            case 5:
                AppLog.logDebug(logTag, "onoffArea-BOTTOMH : " + enabled);
                settings.getAreaConfig().bottomH = enabled;
                setBottomVisibility(enabled);
                break;
            default:
                break;
        }
    }



    /**
     * Attaches the left, right and bottom windows in that order, using the parameters built by
     * createViews.
     */
    public void addViews() {
        addLeftView();
        addRightView();
        addBottomView();
    }

    /**
     * Index 0 copies portrait left to right, 1 portrait right to left, 2 landscape left to right
     * and 3 landscape right to left; other values do nothing. areaIndex is captured by the
     * anonymous Runnable, and the config copy runs on the new thread while the view updates are
     * posted back to the views.
     */
    public void restoreArea(int areaIndex) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                switch (areaIndex) {
                    case 0:
                        loadVerticalArea();
                        break;
                    case 1:
                        saveVerticalArea();
                        break;
                    case 2:
                        loadHorizontalArea();
                        break;
                    case 3:
                        saveHorizontalArea();
                        break;
                    default:
                        break;
                }
            }
        }).start();
    }

    /**
     * The orientation picks the id table. For example, applyArea(8, 1500) in landscape reaches
     * applyHorizontalArea, which has no case 8, so nothing changes.
     */
    public void applyArea(int id, int value) {
        if (Utils.isPortrait(context)) {
            applyVerticalArea(id, value);
        } else {
            applyHorizontalArea(id, value);
        }
    }

    public void refreshArea() {
        //Apply the stored areas for the current orientation, or hide all areas when disabled
        if (Utils.isEnabled(settings.getAreaConfig().areaEnabled)) {
            AppLog.logDebug(logTag, "setarea : " + Utils.isEnabled(settings.getAreaConfig().areaEnabled));
            if (Utils.isPortrait(context)) {
                setVerticalArea();
            } else {
                setHorizontalArea();
            }
        } else {
            AppLog.logDebug(logTag, "setarea : " + Utils.isEnabled(settings.getAreaConfig().areaEnabled));
            // Only visibility changes here, and sizes and positions keep their last values; a
            // later refresh with the switch on restores each area's own flag.
            setLeftVisibility(View.GONE);
            setRightVisibility(View.GONE);
            setBottomVisibility(View.GONE);
        }
    }

    /**
     * Per-area visibility is applied only while the master switch is on. Sizes and positions are
     * always written, so an area that is hidden still carries its portrait geometry. The position
     * setters update attached windows, so addViews must have run.
     */
    public void setVerticalArea() {
        AppLog.logDebug(logTag, "setVerticalArea");
        if (Utils.isEnabled(settings.getAreaConfig().areaEnabled)) {
            setLeftVisibility(settings.getAreaConfig().leftV);
            setRightVisibility(settings.getAreaConfig().rightV);
            setBottomVisibility(settings.getAreaConfig().bottomV);
        }

        setLeftHeight(settings.getAreaConfig().leftHeightV);
        setRightHeight(settings.getAreaConfig().rightHeightV);
        setBottomHeight(settings.getAreaConfig().bottomHeightV);
        setLeftWidth(settings.getAreaConfig().leftWidthV);
        setRightWidth(settings.getAreaConfig().rightWidthV);
        setBottomWidth(settings.getAreaConfig().bottomWidthV);
        setLeftPosition(settings.getAreaConfig().leftPositionV - verticalAreaOffsetX);
        setRightPosition(settings.getAreaConfig().rightPositionV - verticalAreaOffsetX);
        setBottomPosition(settings.getAreaConfig().bottomPositionV - verticalAreaOffsetY);
    }

    /**
     * Landscape counterpart of setVerticalArea, reading the H fields and the horizontal offsets.
     */
    public void setHorizontalArea() {
        AppLog.logDebug(logTag, "setHorizontalArea");
        if (Utils.isEnabled(settings.getAreaConfig().areaEnabled)) {
            setLeftVisibility(settings.getAreaConfig().leftH);
            setRightVisibility(settings.getAreaConfig().rightH);
            setBottomVisibility(settings.getAreaConfig().bottomH);
        }

        setLeftHeight(settings.getAreaConfig().leftHeightH);
        setRightHeight(settings.getAreaConfig().rightHeightH);
        setBottomHeight(settings.getAreaConfig().bottomHeightH);
        setLeftWidth(settings.getAreaConfig().leftWidthH);
        setRightWidth(settings.getAreaConfig().rightWidthH);
        setBottomWidth(settings.getAreaConfig().bottomWidthH);
        setLeftPosition(settings.getAreaConfig().leftPositionH - horizontalAreaOffsetX);
        setRightPosition(settings.getAreaConfig().rightPositionH - horizontalAreaOffsetX);
        setBottomPosition(settings.getAreaConfig().bottomPositionH - horizontalAreaOffsetY);

    }

    /**
     * Example: a 1080 x 2340 screen gives 1170 and 540 for the portrait pair and 540 and 1170 for
     * the landscape pair. Because of max and min, the result is the same in either orientation.
     * Until this runs, all four offsets are zero and stored positions reach the windows unshifted.
     */
    public void computeOffsets() {
        // Portrait height and width, whatever the orientation the area is created in.
        int longSide = Math.max(Utils.getScreenHeight(windowManager), Utils.getScreenWidth(windowManager));
        int shortSide = Math.min(Utils.getScreenHeight(windowManager), Utils.getScreenWidth(windowManager));
        verticalAreaOffsetX = longSide / 2;
        verticalAreaOffsetY = shortSide / 2;

        horizontalAreaOffsetX = shortSide / 2;
        horizontalAreaOffsetY = longSide / 2;
    }
    /**
     * Removes the windows only when the manager and all three views exist, then always clears the
     * view fields; a second call finds them null and skips removal. createViews must run again
     * before any setter, because the setters use these fields directly.
     */
    public void removeViews() {
        if (this.windowManager!=null && this.leftArea!=null && this.rightArea!=null && this.bottomArea!=null){
            this.windowManager.removeView(this.leftArea);
            this.windowManager.removeView(this.rightArea);
            this.windowManager.removeView(this.bottomArea);
        }
        this.leftArea=null;
        this.rightArea=null;
        this.bottomArea=null;
    }
}
