/*
 * Launches the app with 12 installed apps and waits, for at most 1000 AppHost.idle calls, until
 * the ServiceInitLogo entry leaves AppHost.services. It then selects each of the three tabs in
 * turn, settles, draws the whole decor view into an ARGB_8888 bitmap and writes it as
 * target/tabN.png, printing the absolute path. NATIVE graphics mode makes drawing produce real
 * pixels, and the qualifiers fix the screen size and density the images use.
 */
package ace.jun.shortcuts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import ace.jun.service.ServiceInitLogo;

/**
 * Starts the app in its host (README: "Start the app"): launches MainActivity as the launcher does
 * and writes a PNG of the window for each of the three tabs under target/. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.installApps(12);
        MainActivity activity = AppHost.start();
        // the drawer service, once built, stops the splash service
        for (int i = 0; i < 1000 && AppHost.services.containsKey(ServiceInitLogo.class.getName()); i++) AppHost.idle();
        // Settles once before the first tab, so a guide shown at launch is closed before it could
        // appear in tab1.png.
        settle();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        for (int i = 0; i < 3; i++) {
            tabs.getTabAt(i).select();
            settle();
            View decor = activity.getWindow().getDecorView();
            // The bitmap matches the decor view's laid-out size, so the image covers the whole
            // window.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The path is relative to the working directory, giving tab1.png to tab3.png for i =
            // 0..2.
            File file = new File("target/tab" + (i + 1) + ".png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(file);
        }
    }

    /** Lets the splash fade out, then closes a guide on screen as the user does: Next to its end, or OK. */
    private static void settle() {
        // Runs at most 10 rounds, each advancing the looper 2 s between AppHost.idle calls, and
        // then returns without error whatever is still showing.
        for (int round = 0; round < 10; round++) {
            AppHost.idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            AppHost.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // getLatestDialog can return a dialog already dismissed, so isShowing decides whether
            // anything remains to close.
            if (dialog == null || !dialog.isShowing()) return;
            // Prefers bt_ok and falls back to bt_2. A dialog with neither button stays open, and
            // later rounds find it again.
            View button = dialog.findViewById(R.id.bt_ok) != null ? dialog.findViewById(R.id.bt_ok) : dialog.findViewById(R.id.bt_2);
            if (button != null) button.performClick();
        }
    }
}
