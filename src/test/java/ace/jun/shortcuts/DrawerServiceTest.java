/*
 * Tests ServiceDrawer and provides the helpers the other tests import statically. startDrawer
 * launches the app and waits for the drawer, later advances time, windows and window read
 * Robolectric's window manager, touch sends events, and command imitates the settings screens.
 * Services run through AppHost. The tests cover the foreground drawer and its settings commands,
 * falling back to MainActivity, and starting at boot.
 */
package ace.jun.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ace.jun.model.TabItem;
import ace.jun.model.TabTable;
import ace.jun.service.BootReceiver;
import ace.jun.service.ServiceDrawer;
import ace.jun.tool.Utils;
import ace.jun.service.ServiceHolder;
import app.options.view.RootView;

@RunWith(RobolectricTestRunner.class)
public class DrawerServiceTest {

    /** The app starts as the user launches it, and its drawer service runs until its windows are up. */
    static ServiceDrawer startDrawer() {
        AppHost.installApps(12);
        AppHost.start();
        // Up to 1000 idles until ServiceHolder.enabled turns true, then one more simulated second.
        // The result is null if no ServiceDrawer was started.
        for (int i = 0; i < 1000 && !ServiceHolder.enabled; i++) AppHost.idle();
        later(1000);
        return (ServiceDrawer) AppHost.services.get(ServiceDrawer.class.getName());
    }

    /** Lets the given milliseconds pass on the main looper, then runs the services started meanwhile. */
    static void later(long millis) {
        // idleFor moves the looper clock forward so posts due within millis run. AppHost.idle then
        // handles the service starts and stops they caused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        AppHost.idle();
    }

    /** The windows added through WindowManager, in order. */
    static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // A copy, so windows added or removed later don't change the caller's list.
        return new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
    }

    static <T extends View> T window(Class<T> type) {
        // Needs the exact class, so a subclass does not match. The first match in add order wins,
        // and null means none.
        for (View view : windows()) if (view.getClass() == type) return type.cast(view);
        return null;
    }

    /** A finger on a window: one event at window-local x/y, then the main looper runs. */
    static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, with meta state 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        AppHost.idle();
    }

    /** What the settings screens send: startService(ServiceDrawer) with one extra. */
    static void command(Intent extras) {
        Application app = RuntimeEnvironment.getApplication();
        // The intent is only recorded here. The 20 steps of 100 ms let AppHost.idle deliver it and
        // give the drawer two seconds of looper time to apply it.
        app.startService(extras.setClass(app, ServiceDrawer.class));
        for (int i = 0; i < 20; i++) later(100);
    }

    @Before
    public void setUp() {
        AppHost.reset();
    }

    @Test
    public void drawerShowsItsWindowsInTheForegroundAndAppliesTheSettingsCommands() {
        ServiceDrawer drawer = startDrawer();
        assertNotNull(shadowOf(drawer).getLastForegroundNotification());
        // The RootView window is the panel, and a FrameLayout window must also be present. The
        // pager shows one page per default tab.
        RootView panel = window(RootView.class);
        assertNotNull(window(FrameLayout.class));
        ViewPager pager = panel.findViewById(R.id.vp_grids);
        assertEquals(3, pager.getAdapter().getCount());

        TabItem tools = new TabTable(drawer).getAllTabs().get(2);
        // DEL with the third tab's grid removes its page. Sending it again for the same tab leaves
        // the count at two.
        command(new Intent().putExtra("DEL", tools.getGrid()));
        assertEquals(2, pager.getAdapter().getCount());
        // Tabs that the panel does not show: DEL and TAB leave its pages as they are.
        command(new Intent().putExtra("DEL", tools.getGrid()));
        assertEquals(2, pager.getAdapter().getCount());
        TabItem first = new TabTable(drawer).getAllTabs().get(0);
        // The first tab is disabled in the table. TAB sent twice for it leaves one page each time,
        // so a repeated command changes nothing more.
        first.enabled = false;
        new TabTable(drawer).updateTab(first, first.getGrid());
        for (int i = 0; i < 2; i++) {
            command(new Intent().putExtra("TAB", first.getGrid()));
            assertEquals(1, pager.getAdapter().getCount());
        }
        // After OPREFRESH with this list, every grid page must show five columns.
        command(new Intent().putIntegerArrayListExtra("OPREFRESH", new ArrayList<>(Arrays.asList(6, 5, 4, 0))));
        for (int i = 0; i < pager.getChildCount(); i++) assertEquals(5, ((GridView) pager.getChildAt(i)).getNumColumns());
    }

    @Test
    public void drawerWithoutTabsOrOverlayPermissionOpensTheAppInstead() {
        Application app = RuntimeEnvironment.getApplication();
        // Built directly with no tabs set up, the service opens MainActivity and stops itself.
        ServiceDrawer bare = Robolectric.buildService(ServiceDrawer.class).create().get();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(bare).isStoppedBySelf());

        startDrawer();
        // Tabs exist after startDrawer. Once the overlay grant is withdrawn, a new instance again
        // opens the app and stops itself.
        ShadowSettings.setCanDrawOverlays(false);
        ServiceDrawer denied = Robolectric.buildService(ServiceDrawer.class).create().get();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(denied).isStoppedBySelf());
    }

    @Test
    public void bootStartsTheDrawerOnlyWhenStartAtBootIsSet() {
        Application app = RuntimeEnvironment.getApplication();
        // With no reboot preference stored, boot starts nothing. After it is saved as true, the
        // receiver starts ServiceDrawer.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
        Utils.saveBooleanPref(app, "reboot", true);
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(ServiceDrawer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
