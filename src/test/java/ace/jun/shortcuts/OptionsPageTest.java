/*
 * Changes the options page's floating-button and drawer settings as a user would, using clicks,
 * seek-bar touches and the colour picker. Each change is then checked twice: read back through a
 * fresh ConfigManager, and seen on the live floating button and drawer views held in
 * ServiceHolder. Saving and redrawing only happen once the main looper and AppHost have run, so
 * every check that follows an input goes through waitUntil, which polls its condition and advances
 * time between attempts. optionPage, touch and waitUntil are static helpers the tests share.
 */
package ace.jun.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import ace.jun.model.TabOptionConfig;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import ace.jun.activearea.FloatingActivator;
import ace.jun.tool.Utils;
import ace.jun.model.ActivatorConfig;
import ace.jun.model.ConfigManager;
import ace.jun.service.ServiceHolder;

@RunWith(RobolectricTestRunner.class)
public class OptionsPageTest {

    /**
     * Runs before each test, so each test's AppHost.start begins on a reset host with 12 installed
     * apps.
     */
    @Before
    public void setUp() {
        AppHost.reset();
        AppHost.installApps(12);
    }

    @Test
    public void floatingButtonSettingsAreSavedAndShownByTheButton() throws Exception {
        MainActivity activity = AppHost.start();
        View page = optionPage(activity);
        // Clicking the ll_ac header opens the floating-button section. The assert makes sure its
        // container is visible before any control inside it is used.
        page.findViewById(R.id.ll_ac).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_containerac).getVisibility());
        // Holds the live floating button, whose root view must reflect each saved value below.
        final FloatingActivator button = ServiceHolder.floatingActivator;

        // Toggling sw_fa should hide the button: the saved visibility and the button's root view
        // must both become GONE.
        page.findViewById(R.id.sw_fa).performClick();
        // A separate ConfigManager on the same context reads the stored values. loadActivator is
        // called inside each poll, so every attempt sees the latest save.
        final ConfigManager saved = new ConfigManager(activity);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                saved.loadActivator();
                return saved.getActivatorConfig().visibility == View.GONE && button.getRootView().getVisibility() == View.GONE;
            }
        });
        final SeekBar size = (SeekBar) page.findViewById(R.id.sb_sizefa);
        // Touching the middle of the bar should save max/2 and make the icon's minimum width max/2
        // plus activator_minsize. For example, with a max of 80 and a minimum size of 48 px, the
        // saved size is 40 and the width is 88.
        touch(size, 0.5f);
        final ImageView icon = (ImageView) button.getRootView().findViewById(R.id.iv_activator);
        final int shown = size.getMax() / 2 + activity.getResources().getDimensionPixelSize(R.dimen.activator_minsize);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                saved.loadActivator();
                return saved.getActivatorConfig().size == size.getMax() / 2 && icon.getMinimumWidth() == shown;
            }
        });

        // Opens the background colour picker. The expected colours are the sixth material colour
        // (index 5, tapped as color6) and the eighth blue shade (index 7, tapped as pick8).
        page.findViewById(R.id.fl_backcolorfa).performClick();
        int blue = activity.getResources().getIntArray(R.array.colors_material)[5];
        int shade = activity.getResources().getIntArray(R.array.colors_blue)[7];
        pickColor(ShadowDialog.getLatestDialog(), R.id.color6, R.id.pick8, 0.4f);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                saved.loadActivator();
                // Alpha is saved as a percentage, but the drawable's alpha uses 0..255 with
                // integer division: 40 * 255 / 100 = 102.
                return saved.getActivatorConfig().backColorAlpha == 40 && icon.getBackground().getAlpha() == 40 * 255 / 100;
            }
        });
        // The config keeps both the chosen shade (backColor) and the primary colour it came from
        // (backColorOriginal). The icon's background is tinted with the shade in SRC_ATOP mode.
        ActivatorConfig act = saved.getActivatorConfig();
        assertEquals(shade, act.backColor);
        assertEquals(blue, act.backColorOriginal);
        assertEquals(new PorterDuffColorFilter(shade, PorterDuff.Mode.SRC_ATOP), icon.getBackground().getColorFilter());
        // The tv_backcolor preview shows the shade, with the picked fraction 0.4 as its view alpha
        // rather than the percentage.
        View preview = page.findViewById(R.id.tv_backcolor);
        assertEquals(shade, ((ColorDrawable) preview.getBackground()).getColor());
        assertEquals(0.4f, preview.getAlpha(), 0.001f);
    }

    @Test
    public void drawerLookIsSavedAndShownByTheDrawer() throws Exception {
        MainActivity activity = AppHost.start();
        View page = optionPage(activity);
        // Opens the drawer options section before its controls are used.
        page.findViewById(R.id.ll_op).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_containerop).getVisibility());
        // The boot permission is granted before the autostart switch is used. The "reboot"
        // preference reads true at first, and one click on sw_autostart turns it false.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        assertTrue(Utils.getBooleanPref(activity, "reboot"));
        page.findViewById(R.id.sw_autostart).performClick();
        assertFalse(Utils.getBooleanPref(activity, "reboot"));

        // Switching animation and labels off should save anim and name as 0.
        page.findViewById(R.id.sw_anim).performClick();
        page.findViewById(R.id.sw_label).performClick();
        final SeekBar iconSize = (SeekBar) page.findViewById(R.id.sb_iconsizeop);
        touch(iconSize, 0.5f);
        page.findViewById(R.id.fl_textcolorop).performClick();
        // The text colour is taken from color3 / pick2 with alpha -1, which leaves the picker's
        // alpha bar untouched. The expected colour is colors_purple[1].
        pickColor(ShadowDialog.getLatestDialog(), R.id.color3, R.id.pick2, -1f);
        page.findViewById(R.id.fl_backcolorop).performClick();
        // The back colour is taken from color10 / pick5 at alpha 0.6. It is expected as
        // colors_green[4] with a saved alpha of 60.
        pickColor(ShadowDialog.getLatestDialog(), R.id.color10, R.id.pick5, 0.6f);
        final int[] colors = activity.getResources().getIntArray(R.array.colors_purple);
        final int green = activity.getResources().getIntArray(R.array.colors_green)[4];
        final ConfigManager saved = new ConfigManager(activity);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                saved.loadTabOptions();
                TabOptionConfig options = saved.getTabOptionConfig();
                return options.anim == 0 && options.name == 0 && options.iconSize == iconSize.getProgress() && options.iconColor == colors[1]
                        && options.backColor == green && options.backColorAlpha == 60;
            }
        });
        // Waits until vp_grids has a positive layout width, so the drawer's views are checked only
        // after it has applied its layout.
        final View drawer = ServiceHolder.listener.getRootView();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return drawer.findViewById(R.id.vp_grids).getLayoutParams().width > 0;
            }
        });
        // The card's background keeps green's RGB with alpha 60 * 255 / 100 = 153.
        assertEquals(Color.argb(60 * 255 / 100, Color.red(green), Color.green(green), Color.blue(green)),
                ((CardView) drawer.findViewById(R.id.cv_container)).getCardBackgroundColor().getDefaultColor());
        assertEquals(colors[1], ((TextView) drawer.findViewById(R.id.tv_tablabel)).getCurrentTextColor());
        // Builds item 0 from the adapter of the first GridView inside the pager. Its label is GONE
        // because labels were switched off, but it still carries the chosen text colour, and the
        // icon width is the bar's progress plus service_minsize_item.
        GridView grid = firstGrid(drawer.findViewById(R.id.vp_grids));
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.GONE, item.findViewById(R.id.tv_label).getVisibility());
        assertEquals(colors[1], ((TextView) item.findViewById(R.id.tv_label)).getCurrentTextColor());
        assertEquals(iconSize.getProgress() + activity.getResources().getDimensionPixelSize(R.dimen.service_minsize_item),
                item.findViewById(R.id.iv_icon).getLayoutParams().width);

        // A tap on the floating button opens the panel, with no animation at any point.
        View button = ServiceHolder.floatingActivator.getRootView();
        View card = drawer.findViewById(R.id.cv_container);
        // DrawerServiceTest.touch presses the button at (24, 24), and the following UP at the same
        // point completes the tap.
        DrawerServiceTest.touch(button, MotionEvent.ACTION_DOWN, 24, 24);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 24, 24, 0));
        // Runs 30 main-looper tasks one at a time and checks after each that the card has no
        // animation. This way an animation that starts and ends between idles would still be
        // caught.
        for (int task = 0; task < 30; task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertNull(card.getAnimation());
        }
        assertEquals(View.VISIBLE, drawer.getVisibility());
    }

    /**
     * Switches the pager to item 1 and picks the fragment whose section_number is 2. A SeekBar's
     * default maximum is 100, so the wait ends once the page has set its own maximum on sb_sizefa.
     */
    static View optionPage(MainActivity activity) throws Exception {
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1);
        AppHost.idle();
        View page = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("section_number") == 2) page = fragment.getView();
        }
        final SeekBar size = (SeekBar) page.findViewById(R.id.sb_sizefa);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return size.getMax() != 100;
            }
        });
        return page;
    }

    /** Presses and lifts a finger on the bar at the given fraction of its length. */
    static void touch(SeekBar bar, float fraction) throws Exception {
        // Runs 100 ms of main-looper work first, so pending work has run before the bar's width
        // and padding are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Maps the fraction onto the track between the paddings. For example, width 500, paddings
        // 20 and fraction 0.5 give 20 + 0.5 * 460 = 250.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same x and at half the bar's height, with UP timed 50 ms after DOWN.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    /** Taps a primary colour and a shade in the picker, drags its alpha bar when given, and presses OK. */
    private static void pickColor(Dialog picker, int color, int shade, float alpha) throws Exception {
        picker.findViewById(color).performClick();
        picker.findViewById(shade).performClick();
        // Lets the shade click take effect before the alpha bar is touched. A negative alpha skips
        // the bar and keeps the picker's own value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        if (alpha >= 0) touch((SeekBar) picker.findViewById(R.id.alpha), alpha);
        ((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search that returns the first GridView in child order, or null when the tree has
     * none. The loop condition rechecks instanceof, so a leaf view ends it at once.
     */
    private static GridView firstGrid(View view) {
        if (view instanceof GridView) return (GridView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView grid = firstGrid(((ViewGroup) view).getChildAt(i));
            if (grid != null) return grid;
        }
        return null;
    }

    /**
     * Tries up to 400 rounds, each idling AppHost and advancing the main looper by 20 ms (about 8
     * s of looper time), and checks the condition after each round. If the condition never holds,
     * it fails with "timed out".
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            AppHost.idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
        }
        throw new AssertionError("timed out");
    }
}
