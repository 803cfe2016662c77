/*
 * Robolectric tests that work the active-area tab of MainActivity through its switches, expand
 * icons, seek bars and confirm dialogs. After each action they check that three things agree: the
 * AREAREFRESH integer lists sent to ServiceDrawer in started-service intents, the AreaConfig read
 * back through AreaStore, and the views. The views are the preview strips on the activity and the
 * strip windows the service adds to the WindowManager. The @Before method selects the tab and
 * keeps its pager page in page, which view() and click() search. A test calls sent() after each
 * action, even when it ignores the result, so that later asserts on sent() see only the lists of
 * later actions.
 */
package app.options.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ace.jun.model.AreaConfig;
import ace.jun.model.AreaStore;
import ace.jun.service.ServiceDrawer;
import ace.jun.shortcuts.AppHost;
import ace.jun.shortcuts.MainActivity;
import ace.jun.shortcuts.R;

/** The active-area tab, its preview on activity_main and the strips of the drawer service. */
@RunWith(RobolectricTestRunner.class)
public class ActiveSetViewTest {
    private MainActivity activity;
    private View page;

    @Before
    public void startOnTheAreaTab() {
        AppHost.reset();
        AppHost.installApps(12);
        activity = AppHost.start();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        // The tab change is carried out on the main looper, so idling first makes the page for tab
        // 2 the shown one before the search below.
        frames(100);
        ViewPager pager = activity.findViewById(R.id.container);
        // The ViewPager also keeps neighbouring pages as children, so the page is picked by
        // whether its activeset view is shown; if none is, page stays null and every view() call
        // throws a NullPointerException.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.activeset).isShown()) page = pager.getChildAt(i);
        }
    }

    @Test
    public void masterSwitchAndStripSwitches() {
        click(R.id.sw_activearea);
        // Lists print as List.toString gives them; the master switch sends one two-number list
        // whose second number is its new state, 1 on and 0 off.
        assertEquals("[[6, 1]]", sent());
        assertEquals(1, area().areaEnabled);
        assertEquals(View.VISIBLE, preview(R.id.v_left).getVisibility());
        // The service adds a window per strip and hides the ones switched off: strip(1) exists
        // here but is GONE, whereas with the master switch off it is null.
        assertEquals(View.VISIBLE, strip(0).getVisibility());
        assertEquals(View.GONE, strip(1).getVisibility());

        tap(R.id.tv_rightv); // the title toggles its switch
        // A strip switch sends [1, strip, visibility]: strips run leftV 0, rightV 1, bottomV 2,
        // leftH 3, rightH 4, bottomH 5, and visibility is View's constant, 0 VISIBLE or 8 GONE;
        // here rightV becomes 0.
        assertEquals("[[1, 1, 0]]", sent());
        assertTrue(((Checkable) view(R.id.sw_rightv)).isChecked());
        assertEquals(View.VISIBLE, area().rightV);
        assertEquals(View.VISIBLE, preview(R.id.v_right).getVisibility());
        assertEquals(View.VISIBLE, strip(1).getVisibility());
        click(R.id.sw_leftv);
        assertEquals("[[1, 0, 8]]", sent());
        assertEquals(View.GONE, area().leftV);
        assertEquals(View.GONE, preview(R.id.v_left).getVisibility());
        assertEquals(View.GONE, strip(0).getVisibility());
        click(R.id.sw_bottomv);
        click(R.id.sw_lefth);
        click(R.id.sw_righth);
        click(R.id.sw_bottomh);
        // All four lists arrive in click order in one sent(); leftH and rightH start switched on,
        // so clicking them sends 8.
        assertEquals("[[1, 2, 0], [1, 3, 8], [1, 4, 8], [1, 5, 0]]", sent());
        AreaConfig a = area();
        assertEquals("0 8 8 0", a.bottomV + " " + a.leftH + " " + a.rightH + " " + a.bottomH);
        assertEquals(View.VISIBLE, strip(2).getVisibility());

        click(R.id.sw_activearea);
        assertEquals("[[6, 0]]", sent());
        assertEquals(0, area().areaEnabled);
        assertEquals(View.INVISIBLE, preview(R.id.v_right).getVisibility());
        assertNull(strip(1));
    }

    @Test
    public void barsMoveThePreviewAndTheStrip() {
        click(R.id.sw_activearea);
        // Discards the master switch's list so the bar loop below can assert on exactly one list
        // per drag.
        sent();
        click(R.id.sw_rightv);
        click(R.id.sw_bottomv);
        sent();
        click(R.id.iv_expendleftV);
        click(R.id.iv_expendrightV);
        click(R.id.iv_expendbottomV);
        click(R.id.iv_expendbottomV);
        // Each expand icon toggles its own panel: the second bottomV click hides it, the third
        // shows it again, and the leftV panel stays open throughout.
        assertEquals(View.GONE, view(R.id.ll_bottomV).getVisibility());
        click(R.id.iv_expendbottomV);
        assertEquals(View.VISIBLE, view(R.id.ll_leftV).getVisibility());
        // Lays out the opened panels; drag() computes x from the bar's width, which is 0 before
        // layout.
        frames(100);
        int[] bars = {R.id.sb_leftheightv, R.id.sb_leftwidthv, R.id.sb_leftpositionv, R.id.sb_rightheightv,
                R.id.sb_rightwidthv, R.id.sb_rightpositionv, R.id.sb_bottomheightv, R.id.sb_bottomwidthv,
                R.id.sb_bottompositionv};
        String[] fields = {"leftHeightV", "leftWidthV", "leftPositionV", "rightHeightV", "rightWidthV",
                "rightPositionV", "bottomHeightV", "bottomWidthV", "bottomPositionV"};
        // The three arrays line up by index, and index i is sent as field 6 + i: leftHeightV goes
        // out as [0, 6, value], bottomPositionV as [0, 14, value].
        float[] at = {0.5f, 0.6f, 0.3f, 0.4f, 0.9f, 0.7f, 0.5f, 0.4f, 0.6f};
        for (int i = 0; i < bars.length; i++) {
            int value = drag(bars[i], at[i]);
            assertEquals(fields[i], "[[0, " + (6 + i) + ", " + value + "]]", sent());
            assertEquals(fields[i], value, field(area(), fields[i]));
        }
        AreaConfig a = area();
        assertEquals(a.leftHeightV, preview(R.id.v_left).getLayoutParams().height);
        assertEquals(a.rightWidthV, preview(R.id.v_right).getLayoutParams().width);
        assertEquals(a.bottomWidthV, preview(R.id.v_bottom).getLayoutParams().width);
        assertSamePlace(a.leftPositionV, a.rightPositionV, a.bottomPositionV);
    }

    @Test
    public void resetAndCopyAfterTheirConfirm() {
        click(R.id.sw_activearea);
        sent();
        click(R.id.sw_rightv);
        sent();
        click(R.id.iv_expendrightV);
        frames(100);
        int height = drag(R.id.sb_rightheightv, 0.9f);
        int value = drag(R.id.sb_rightpositionv, 0.25f);
        sent();
        // Copied onto the left strip while that is off, then the left strip is switched on.
        click(R.id.sw_leftv);
        sent();
        click(R.id.iv_importLV);
        // The latest alert dialog is the one the import icon opened; pressing its positive button
        // performs the copy of the right strip's height and position onto the left strip.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("[[3, 1]]", sent());
        click(R.id.sw_leftv);
        sent();
        assertEquals(height, area().leftHeightV);
        assertEquals(value, area().leftPositionV);
        assertSamePlace(value, value, area().bottomPositionV);

        click(R.id.iv_resetLV);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Resetting leftV sends [2, 0] and resetting leftH in the landscape test sends [2, 3], so
        // the second number follows the same strip index as the switches.
        assertEquals("[[2, 0]]", sent());
        AreaConfig a = area();
        // The reset position is half the real screen height, e.g. 400 on a screen 800 px tall; the
        // right strip keeps the imported value.
        assertEquals(screen().y / 2, a.leftPositionV);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.area_default_height), a.leftHeightV);
        assertEquals(a.leftHeightV, preview(R.id.v_left).getLayoutParams().height);
        assertSamePlace(a.leftPositionV, value, a.bottomPositionV);
    }

    @Test
    public void forcedOrientationAndRotation() {
        click(R.id.sw_activearea);
        sent();
        click(R.id.bt_vertical); // already portrait: nothing is forced
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        click(R.id.bt_horizontal);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Work the activity posts with a delay sets the request back to SENSOR within 3000 ms of
        // looper time, so frames(3000) is needed to reach it.
        frames(3000);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());

        RuntimeEnvironment.setQualifiers("+land");
        // setQualifiers only changes the resources' configuration, so the activity and the
        // service, taken from AppHost.services, are told of the change by hand.
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        AppHost.services.get(ServiceDrawer.class.getName()).onConfigurationChanged(activity.getResources().getConfiguration());
        frames(400);
        assertEquals(View.VISIBLE, view(R.id.ll_horizontal).getVisibility());
        assertEquals(View.GONE, view(R.id.ll_vertical).getVisibility());
        AreaConfig a = area();
        assertEquals(View.VISIBLE, preview(R.id.v_right).getVisibility());
        assertEquals(a.leftHeightH, preview(R.id.v_left).getLayoutParams().height);
        assertSamePlace(a.leftPositionH, a.rightPositionH, a.bottomPositionH);

        click(R.id.iv_expendleftH);
        frames(100);
        int value = drag(R.id.sb_leftpositionh, 0.3f);
        // In landscape the left position bar is sent as field 17 of the [0, field, value] list.
        assertEquals("[[0, 17, " + value + "]]", sent());
        assertEquals(value, area().leftPositionH);
        assertSamePlace(value, a.rightPositionH, a.bottomPositionH);
        click(R.id.iv_resetLH);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("[[2, 3]]", sent());
        assertEquals(screen().y / 2, area().leftPositionH);
        assertSamePlace(screen().y / 2, a.rightPositionH, a.bottomPositionH);
        // Switching off and on again makes the service remove and rebuild its strip windows; the
        // last assert checks that the rebuilt ones sit at the landscape positions.
        click(R.id.sw_activearea);
        sent();
        click(R.id.sw_activearea); // the service builds its strips again, now in landscape
        assertEquals("[[6, 1]]", sent());
        assertSamePlace(screen().y / 2, a.rightPositionH, a.bottomPositionH);
    }

    /** The preview strip and the service's strip have their centres on the same screen point. */
    private void assertSamePlace(int left, int right, int bottom) {
        frames(100);
        Point screen = screen();
        // Side strips are compared by their vertical centre (index 1), the bottom strip by its
        // horizontal one (index 0).
        assertEquals("left preview", left, centre(preview(R.id.v_left))[1]);
        assertEquals("right preview", right, centre(preview(R.id.v_right))[1]);
        assertEquals("bottom preview", bottom, centre(preview(R.id.v_bottom))[0]);
        // a window with gravity LEFT/RIGHT is centred vertically, BOTTOM horizontally; x/y shift it
        assertEquals("left strip", left, screen.y / 2 + params(strip(0)).y);
        assertEquals("right strip", right, screen.y / 2 + params(strip(1)).y);
        assertEquals("bottom strip", bottom, screen.x / 2 + params(strip(2)).x);
    }

    private int[] centre(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new int[] {at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2};
    }

    private static WindowManager.LayoutParams params(View v) {
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    private Point screen() {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }

    /** A finger lifted at a fraction of the bar, as a tap on the bar is; returns the value it took. */
    private int drag(int id, float fraction) {
        SeekBar bar = (SeekBar) view(id);
        // Maps the fraction onto the track between the paddings: width 500 with 20 px padding on
        // each side puts 0.5 at 20 + 0.5 * 460 = 250.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        assertTrue(bar.getProgress() > 0);
        return bar.getProgress();
    }

    private void tap(int id) {
        View v = view(id);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        frames(50);
    }

    private void click(int id) {
        view(id).performClick();
        frames(50);
    }

    private View view(int id) {
        return page.findViewById(id);
    }

    private View preview(int id) {
        return activity.findViewById(id);
    }

    private AreaConfig area() {
        return new AreaStore(activity).getArea();
    }

    private static int field(AreaConfig a, String name) {
        try {
            // getField only finds public fields; a wrong name fails the test as an AssertionError
            // instead of needing a throws clause.
            return AreaConfig.class.getField(name).getInt(a);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The service's strip with this tag (0 left, 1 right, 2 bottom), or null when none is in a window. */
    private static View strip(int tag) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (Integer.valueOf(tag).equals(v.getTag())) return v;
        }
        return null;
    }

    /** The AREAREFRESH lists sent to ServiceDrawer since the last call, after the service ran them. */
    private static String sent() {
        List<List<Integer>> lists = new ArrayList<>();
        // At least 10 rounds of 20 ms always run; while nothing has come, up to 100 rounds in all,
        // after which an empty result prints as [].
        for (int i = 0; i < 100 && (lists.isEmpty() || i < 10); i++) {
            frames(20);
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
                // A list equal to one already gathered is kept once, so two identical messages in
                // one call show as one.
                if (intent.hasExtra("AREAREFRESH") && !lists.contains(intent.getIntegerArrayListExtra("AREAREFRESH"))) {
                    lists.add(intent.getIntegerArrayListExtra("AREAREFRESH"));
                }
            }
        }
        AppHost.idle();
        frames(100);
        AppHost.idle();
        // Only after the master switch turns on, and only while no left strip window is there yet.
        for (int i = 0; i < 100 && lists.toString().endsWith("[6, 1]]") && strip(0) == null; i++) {
            frames(20); // the service builds its strips in an AsyncTask
        }
        return lists.toString();
    }

    private static void frames(long millis) {
        AppHost.sleep(20);
        // Moves the main looper's clock ahead by millis and runs every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
