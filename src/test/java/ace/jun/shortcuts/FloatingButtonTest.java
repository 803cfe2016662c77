/*
 * Drives the floating button that startDrawer puts in a window through a tap, two drags and a drop
 * onto its card, and checks the panel's visibility, the saved ACTIVATOR position and the
 * notification the drop posts. Touches come from the touch helper, with pauses from later and
 * AppHost.sleep between steps. Each step's assertions only hold after its pause has run. The
 * single test depends on its order: the second drag starts from the first drop's place, and the
 * notification's buttons can only be inflated after the card drop has posted it.
 */
package ace.jun.shortcuts;

import static ace.jun.shortcuts.DrawerServiceTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ace.jun.service.NotiBroadCast;
import ace.jun.tool.Utils;
import app.options.view.RootView;

@RunWith(RobolectricTestRunner.class)
public class FloatingButtonTest {

    /** A finger presses the button, waits past the drag delay, then moves through the given points. */
    static void drag(FrameLayout button, int... xy) {
        // The press always lands at (24, 24), so every drag starts from the same point inside the
        // button whatever coordinates follow.
        touch(button, MotionEvent.ACTION_DOWN, 24, 24);
        AppHost.sleep(150);
        // xy must hold an even count, read as x,y pairs: drag(button, 24, 200, 250, 300) moves to
        // (24, 200) and then to (250, 300).
        for (int i = 0; i < xy.length; i += 2) {
            touch(button, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
            later(700);
        }
    }

    @Test
    public void tapOpensThePanelDragSnapsAndSavesDropOnCardMovesItToTheNotification() {
        startDrawer();
        Application app = RuntimeEnvironment.getApplication();
        FrameLayout button = window(FrameLayout.class);
        RootView panel = window(RootView.class);

        // A press and release at the same spot with no pause between them is the tap that must
        // open the panel.
        touch(button, MotionEvent.ACTION_DOWN, 24, 24);
        touch(button, MotionEvent.ACTION_UP, 24, 24);
        later(500);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Back is released on the panel, and a second passes, before the drag begins.
        panel.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        later(1000);

        drag(button, 24, 200, 250, 300);
        touch(button, MotionEvent.ACTION_UP, 250, 300);
        later(1000);
        // 0 is the default when nothing was saved, so a value above zero shows the drop stored an
        // X position.
        assertTrue(Utils.getIntPref(app, "ACTIVATOR", "X", 0) > 0);

        // The card is found among the button's own views; its centre is the drop target used
        // below.
        View card = button.findViewById(R.id.cv_container);
        drag(button, 24, 200, 150, 300);
        // Dragged again from where it was dropped, the icon stays under the finger.
        View icon = button.findViewById(R.id.iv_activator);
        // The last move was to y = 300, so the icon's top must be 300 minus half its height, which
        // centres it on the finger; delta 0 demands an exact match.
        assertEquals(300 - icon.getHeight() / 2, icon.getY(), 0);
        // The move and release both use the card's horizontal centre and half its bottom edge, so
        // the finger lets go over the card.
        touch(button, MotionEvent.ACTION_MOVE, (card.getLeft() + card.getRight()) / 2, card.getBottom() / 2);
        later(100);
        touch(button, MotionEvent.ACTION_UP, (card.getLeft() + card.getRight()) / 2, card.getBottom() / 2);
        later(1000);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification under id 10 is kept because its content view is inflated below.
        Notification notification = shadowOf(nm).getNotification(10);
        assertEquals(View.GONE, button.getVisibility());
        assertTrue(Utils.getBooleanPref(app, "ACTIVATORINNOTI"));

        FrameLayout shown = new FrameLayout(app);
        // Applying the RemoteViews into a throwaway FrameLayout gives real views whose clicks send
        // the notification's intents.
        View buttons = notification.contentView.apply(app, shown);
        buttons.findViewById(R.id.iv_drawer).performClick();
        // deliver checks that the click's broadcast went to NotiBroadCast before the pause that
        // lets it act.
        deliver(app);
        later(500);
        assertEquals(View.VISIBLE, panel.getVisibility());

        buttons.findViewById(R.id.iv_activator).performClick();
        deliver(app);
        later(1000);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());
        // The activator button in the notification brings the floating button back and removes
        // notification 10.
        assertNull(shadowOf(nm).getNotification(10));
    }

    /** The button's broadcast went to NotiBroadCast, which Robolectric runs as the manifest declares it. */
    static void deliver(Application app) {
        // Only the latest broadcast is checked, so each call must follow the click it verifies.
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(NotiBroadCast.class.getName(), sent.get(sent.size() - 1).getComponent().getClassName());
    }
}
