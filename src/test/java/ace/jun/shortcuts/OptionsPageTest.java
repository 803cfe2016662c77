package ace.jun.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.graphics.Bitmap;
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
import ace.jun.model.ActivatorConfig;
import ace.jun.model.ConfigManager;
import ace.jun.service.ServiceHolder;

@RunWith(RobolectricTestRunner.class)
public class OptionsPageTest {

    @Before
    public void setUp() {
        AppHost.reset();
        AppHost.installApps(12);
    }

    @Test
    public void floatingButtonSettingsAreSavedAndShownByTheButton() throws Exception {
        long t = System.currentTimeMillis();
        MainActivity activity = AppHost.start();
        System.out.println("start " + (System.currentTimeMillis() - t));
        View page = optionPage(activity);
        page.findViewById(R.id.ll_ac).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_containerac).getVisibility());
        final FloatingActivator button = (FloatingActivator) ServiceHolder.adManager;
        System.out.println("root vis " + button.getRootView().getVisibility());

        page.findViewById(R.id.sw_fa).performClick();
        final ConfigManager saved = new ConfigManager(activity);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                saved.loadActivator();
                return saved.getActivatorConfig().visibility == View.GONE && button.getRootView().getVisibility() == View.GONE;
            }
        });
        long t0 = System.currentTimeMillis();
        SeekBar size = (SeekBar) page.findViewById(R.id.sb_sizefa);
        touch(size, 0.5f);
        final ImageView icon = (ImageView) button.getRootView().findViewById(R.id.iv_activator);
        final int shown = size.getMax() / 2 + activity.getResources().getDimensionPixelSize(R.dimen.activator_minsize);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                saved.loadActivator();
                return saved.getActivatorConfig().size == 20 && icon.getMinimumWidth() == shown;
            }
        });
        System.out.println("size " + (System.currentTimeMillis() - t0));

        page.findViewById(R.id.fl_backcolorfa).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        int blue = activity.getResources().getIntArray(R.array.colors_material)[5];
        int shade = activity.getResources().getIntArray(R.array.colors_blue)[7];
        picker.findViewById(R.id.color6).performClick();
        picker.findViewById(R.id.pick8).performClick();
        SeekBar alpha = (SeekBar) picker.findViewById(R.id.alpha);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("alpha w " + alpha.getWidth() + " vis " + alpha.getVisibility());
        touch(alpha, 0.4f);
        System.out.println("alpha " + alpha.getProgress());
        ((android.app.AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                saved.loadActivator();
                return saved.getActivatorConfig().backColorAlpha == 40 && icon.getBackground().getAlpha() == 40 * 255 / 100;
            }
        });
        ActivatorConfig act = saved.getActivatorConfig();
        assertEquals(shade, act.backColor);
        assertEquals(blue, act.backColorOriginal);
        assertEquals(new PorterDuffColorFilter(shade, PorterDuff.Mode.SRC_ATOP), icon.getBackground().getColorFilter());
        View preview = page.findViewById(R.id.tv_backcolor);
        assertEquals(shade, ((ColorDrawable) preview.getBackground()).getColor());
        assertEquals(0.4f, preview.getAlpha(), 0.001f);
        System.out.println("back " + (System.currentTimeMillis() - t0));
        Bitmap bm = ((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap();
        System.out.println("pixel " + Integer.toHexString(bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2)));
    }

    private static View optionPage(MainActivity activity) throws Exception {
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
    private static void touch(SeekBar bar, float fraction) throws Exception {
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            AppHost.idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
        }
        throw new AssertionError("timed out");
    }
}
