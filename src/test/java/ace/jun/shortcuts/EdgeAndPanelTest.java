/*
 * Tests the edge strip that opens the drawer panel, and the panel's gestures and item actions, on
 * a drawer started through DrawerServiceTest's helpers. enableLeftStrip turns edge areas on in the
 * stored config and tells the drawer, and dragIn imitates a finger pulling in from the strip.
 * nextActivity polls for activity starts made off the main thread. The tests cover opening,
 * swiping pages, closing by tap and back key, launching an app, app info, and a removed app's
 * store fallback.
 */
package ace.jun.shortcuts;

import static ace.jun.shortcuts.DrawerServiceTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ace.jun.adapter.ServiceItem;

import ace.jun.model.ConfigManager;
import app.options.view.RootView;

@RunWith(RobolectricTestRunner.class)
public class EdgeAndPanelTest {

    @Before
    public void setUp() {
        AppHost.reset();
    }


    /** The user switches the edge areas on in the settings: saved, then [6, 1] sent to the drawer. */
    static LinearLayout enableLeftStrip() {
        // Stored values are loaded first, so saveArea writes them back with only areaEnabled
        // changed.
        ConfigManager config = new ConfigManager(RuntimeEnvironment.getApplication());
        config.loadAll();
        config.getAreaConfig().areaEnabled = 1;
        config.saveArea();
        command(new Intent().putIntegerArrayListExtra("AREAREFRESH", new ArrayList<>(Arrays.asList(6, 1))));
        // The left strip is the window tagged with Integer 0. The result is null if no such window
        // exists.
        for (View view : windows()) if (Integer.valueOf(0).equals(view.getTag())) return (LinearLayout) view;
        return null;
    }

    /** A finger drags in from the left strip to x and lets go. */
    static void dragIn(LinearLayout strip, int toX) {
        // Down at x 2, a 50 ms pause, then moves in 40 px steps from 20 up to toX. For toX 300
        // that is eight moves, 20 through 300; for toX 20 it is a single move at 20.
        touch(strip, MotionEvent.ACTION_DOWN, 2, 200);
        later(50);
        for (int x = 20; x <= toX; x += 40) touch(strip, MotionEvent.ACTION_MOVE, x, 200);
        touch(strip, MotionEvent.ACTION_UP, toX, 200);
        later(1000);
    }

    @Test
    public void edgeDragOpensThePanelSwipeTurnsPagesTapOutsideAndBackClose() {
        startDrawer();
        LinearLayout strip = enableLeftStrip();
        assertEquals(View.VISIBLE, strip.getVisibility());
        // Switched on again: the strips stay.
        assertSame(strip, enableLeftStrip());
        RootView panel = window(RootView.class);
        ViewPager pager = panel.findViewById(R.id.vp_grids);

        // A drag of only 20 px leaves the panel hidden, while 300 px opens it.
        dragIn(strip, 20);
        assertEquals(View.GONE, panel.getVisibility());
        dragIn(strip, 300);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // A horizontal move from x 5 to 150 at the same height turns to page 1, and the panel
        // stays open.
        touch(panel, MotionEvent.ACTION_DOWN, 5, 20);
        touch(panel, MotionEvent.ACTION_MOVE, 150, 20);
        touch(panel, MotionEvent.ACTION_UP, 150, 20);
        later(500);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, panel.getVisibility());

        // A down and up at one point with no move closes the panel.
        touch(panel, MotionEvent.ACTION_DOWN, 5, 20);
        touch(panel, MotionEvent.ACTION_UP, 5, 20);
        later(1000);
        assertEquals(View.GONE, panel.getVisibility());

        dragIn(strip, 300);
        // A back key-up sent to the panel also closes it.
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        later(1000);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void panelItemTapLaunchesTheAppAndLongPressOpensItsInfo() {
        startDrawer();
        Application app = RuntimeEnvironment.getApplication();
        LinearLayout strip = enableLeftStrip();
        dragIn(strip, 300);
        RootView panel = window(RootView.class);
        // The grid for the first page.
        GridView grid = (GridView) ((ViewPager) panel.findViewById(R.id.vp_grids)).getChildAt(0);

        // A tap starts a MAIN intent for one of the fake com.example apps, and the panel then
        // hides.
        grid.getChildAt(0).findViewById(R.id.ll_item).performClick();
        Intent launch = nextActivity(app);
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        assertTrue(launch.getComponent().getPackageName().startsWith("com.example.app"));
        later(1000);
        assertEquals(View.GONE, panel.getVisibility());

        dragIn(strip, 300);
        // A long press opens the app's details screen. Starting an activity from outside an
        // activity needs FLAG_ACTIVITY_NEW_TASK.
        grid.getChildAt(1).findViewById(R.id.ll_item).performLongClick();
        Intent info = nextActivity(app);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertTrue((info.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // An app that is gone: a toast and its store page, and no crash where there is no store.
        String gone = ((ServiceItem) grid.getAdapter().getItem(2)).target;
        shadowOf(app.getPackageManager()).removePackage(gone);
        final List<Throwable> crashes = new ArrayList<>();
        // Uncaught exceptions from worker threads are collected instead of ending the run.
        // checkActivities(true) makes starts with no matching activity throw, so with no store
        // installed the fallback must not crash.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        shadowOf(app).checkActivities(true);
        dragIn(strip, 300);
        grid.getChildAt(2).findViewById(R.id.ll_item).performClick();
        // A real pause lets the worker thread finish before the looper time is moved on.
        AppHost.sleep(300);
        later(1000);
        assertEquals(app.getString(R.string.none_app), ShadowToast.getTextOfLatestToast());
        assertEquals(new ArrayList<Throwable>(), crashes);
        // Once an activity handles VIEW for the market scheme, the same tap opens the removed
        // package's details page in that store.
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter details = new IntentFilter(Intent.ACTION_VIEW);
        details.addCategory(Intent.CATEGORY_DEFAULT);
        details.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, details);
        dragIn(strip, 300);
        grid.getChildAt(2).findViewById(R.id.ll_item).performClick();
        assertEquals("market://details?id=" + gone, nextActivity(app).getDataString());
    }

    /** Activities are started on worker threads: waits for the next one. */
    static Intent nextActivity(Application app) {
        // At most 200 polls, each a 10 ms sleep plus an idle, or about two seconds. The result is
        // null if nothing starts.
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next;
            AppHost.sleep(10);
            AppHost.idle();
        }
        return null;
    }
}
