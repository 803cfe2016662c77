/*
 * Test helpers that start the app with 4 installed apps, find the first pager page and its
 * RecyclerView of tabs, and drive rows, touches and dialogs. settle is the loop everything else
 * uses. Each round it runs the main looper, closes services the app stopped (removing them from
 * AppHost.services, calling onDestroy and AppHost's private publish), and passes each started
 * intent to AppHost.startService after recording it in sent. command then searches sent for the
 * intent sent to ServiceDrawer that carries a given extra.
 */
package ace.jun.shortcuts;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ace.jun.ads.AppController;
import ace.jun.model.TabItem;
import ace.jun.service.ServiceDrawer;
import ace.jun.service.ServiceHolder;

/** The first tab of the settings screen as the user reaches it, and what it sends to the drawer. */
final class TabPage {
    /**
     * Holds every intent started during settle calls in the order seen. find scans from the front,
     * so command returns the earliest match rather than the newest.
     */
    static final List<Intent> sent = new ArrayList<>();

    /**
     * Settles until the list has a child view for every entry of AppController's tab list and
     * ServiceHolder.enabled is true. Only then are rows and commands looked up.
     */
    static MainActivity start() {
        AppHost.installApps(4);
        final MainActivity activity = AppHost.start();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return tabs(activity).getChildCount() == AppController.getTabs().size() && ServiceHolder.enabled;
            }
        });
        return activity;
    }

    /** The view of the pager's first page. */
    static View page(MainActivity activity) {
        // The page whose fragment has section_number 1. Any other state fails with an
        // AssertionError.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("section_number") == 1) return f.getView();
        }
        throw new AssertionError("no first page");
    }

    static RecyclerView tabs(MainActivity activity) {
        return (RecyclerView) page(activity).findViewById(R.id.rv_tabs);
    }

    /** The row of the n-th real tab (not the extra entry). */
    static View row(MainActivity activity, int n) {
        List<TabItem> list = AppController.getTabs();
        for (int i = 0; i < list.size(); i++) {
            // n-- compares before it decrements, and the default check comes first, so default
            // entries don't count. With [tab, default, tab] and n = 1: index 0 is real and n goes
            // 1 to 0, index 1 is skipped, and index 2 matches.
            if (!list.get(i).isDefault() && n-- == 0) {
                // Scrolls to the row and idles so its holder is bound before
                // findViewHolderForAdapterPosition is asked.
                tabs(activity).scrollToPosition(i);
                idle();
                return tabs(activity).findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no tab row");
    }

    static TabItem tab(int n) {
        for (TabItem tab : AppController.getTabs()) {
            // Same counting as row, but it returns null when there are fewer than n + 1 real tabs.
            if (!tab.isDefault() && n-- == 0) return tab;
        }
        return null;
    }

    /** A finger put down at (x, y) in the list, held for holdMs, moved in steps to (toX, toY) and lifted. */
    static void drag(RecyclerView list, float x, float y, float toX, float toY, long holdMs) {
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        // 24 MOVE steps with at capped at 20, so the finger reaches the target at step 20 and
        // stays on it for four more 20 ms steps. For example, step 10 is halfway, y + (toY - y) *
        // 10 / 20.
        for (int step = 1; step <= 24; step++) {
            int at = Math.min(step, 20);
            // Every MOVE keeps the DOWN time as its down time, so the events form a single
            // gesture.
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + (toX - x) * at / 20, y + (toY - y) * at / 20, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
        // Gives 1000 ms of looper time after the lift, so any settling after the drop has run
        // before the caller reads results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The newest dialog, once one holding the view is showing. */
    static Dialog dialogWith(final int id) {
        // Settles until the newest dialog is showing and contains the view, then returns that
        // dialog.
        settle(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(id) != null);
        return dialog();
    }

    static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        // Settles once after the click, so the click's posted work and service starts are handled.
        idle();
    }

    /** The command sent to the drawer service with the given extra, once it has been sent. */
    static Intent command(final String extra) {
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return find(extra) != null;
            }
        });
        return find(extra);
    }

    private static Intent find(String extra) {
        for (Intent intent : sent) {
            // Matches only intents aimed at ServiceDrawer that carry the extra. The extra's value
            // is not checked here.
            if (intent.getComponent().getClassName().equals(ServiceDrawer.class.getName()) && intent.hasExtra(extra)) return intent;
        }
        return null;
    }

    /**
     * The condition is always true, so this is exactly one settle round.
     */
    static void idle() {
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
    }

    /** Runs the looper and the started and stopped services (keeping the started intents) until done. */
    static void settle(Callable<Boolean> done) {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // At most 400 rounds, with AppHost.sleep(10) between them. If the condition never
            // holds, it fails with "timed out".
            for (int i = 0; i < 400; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent stopped;
                // Stopped services are handled before started ones in each round, so a service
                // stopped and restarted in the same round is torn down first.
                while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
                    Service service = AppHost.services.remove(stopped.getComponent().getClassName());
                    if (service != null) service.onDestroy();
                    // publish is a private static method of AppHost, reached by reflection and
                    // invoked once after each stopped service is handled.
                    Method publish = AppHost.class.getDeclaredMethod("publish");
                    publish.setAccessible(true);
                    publish.invoke(null);
                }
                Intent started;
                while ((started = shadowOf(app).getNextStartedService()) != null) {
                    // The intent is recorded before the service is started, so command can find it
                    // even if starting throws.
                    sent.add(started);
                    AppHost.startService(started);
                }
                // A second idle runs work that the started and destroyed services posted before
                // the condition is checked.
                shadowOf(Looper.getMainLooper()).idle();
                if (done.call()) return;
                AppHost.sleep(10);
            }
        } catch (Exception e) {
            // Exceptions from the condition, from reflection or from service calls become
            // AssertionErrors, so callers need no throws clause.
            throw new AssertionError(e);
        }
        fail("timed out");
    }
}
