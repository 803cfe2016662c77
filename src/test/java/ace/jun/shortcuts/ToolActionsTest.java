/*
 * Runs ShortcutActions.runAction with the drawer started (startDrawer, windows and later come from
 * DrawerServiceTest) and checks each action's visible effect. Without a connected
 * ServiceDrawerAcc, "back" opens a permission check marked "ACC"; once the service is connected,
 * five keys map to the matching global actions. Other keys start activities, wifi toggles only
 * with CHANGE_WIFI_STATE granted, and flashlight and an interrupted "previous" end in toasts. The
 * screenshot test follows "screencapture" from the ScreenCapture activity, through a faked
 * projection token and one posted frame, to a PNG of screen size and a window that shows it and
 * later goes away.
 */
package ace.jun.shortcuts;

import static ace.jun.shortcuts.DrawerServiceTest.*;
import static ace.jun.shortcuts.EdgeAndPanelTest.nextActivity;
import static android.accessibilityservice.AccessibilityService.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Bitmap;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import ace.jun.service.ServiceDrawerAcc;
import ace.jun.service.ShortcutActions;
import ace.jun.tool.ScreenCapture;

@RunWith(RobolectricTestRunner.class)
public class ToolActionsTest {

    @Before
    public void setUp() {
        AppHost.reset();
    }


    @Test
    public void toolsRunGlobalActionsIntentsAndTogglesAndAskForWhatIsMissing() {
        startDrawer();
        Application app = RuntimeEnvironment.getApplication();
        // No accessibility service is connected yet, so "back" starts an activity with
        // CHECKPERMISSION "ACC" instead of a global action.
        ShortcutActions.runAction("back");
        assertEquals("ACC", nextActivity(app).getStringExtra("CHECKPERMISSION"));

        // Builds and connects the service, after which the shadow records each global action in
        // the order it was performed.
        ServiceDrawerAcc acc = Robolectric.buildService(ServiceDrawerAcc.class).create().get();
        acc.onServiceConnected();
        for (String key : new String[]{"back", "recent", "powermenu", "splitscreen", "notification"}) ShortcutActions.runAction(key);
        assertEquals(Arrays.asList(GLOBAL_ACTION_BACK, GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_POWER_DIALOG,
                GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN, GLOBAL_ACTION_NOTIFICATIONS), shadowOf(acc).getGlobalActionsPerformed());

        // keys and actions are paired by index. contacts and calllog both expect ACTION_VIEW, so
        // only the action string is compared.
        String[] keys = {"dial", "search", "voicecommand", "contacts", "calllog", "camera"};
        String[] actions = {Intent.ACTION_DIAL, Intent.ACTION_WEB_SEARCH, Intent.ACTION_VOICE_COMMAND, Intent.ACTION_VIEW,
                Intent.ACTION_VIEW, MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA};
        // Drops activities started earlier, so nextActivity returns the one started by each key in
        // turn.
        shadowOf(app).clearNextStartedActivities();
        for (int i = 0; i < keys.length; i++) {
            ShortcutActions.runAction(keys[i]);
            assertEquals(actions[i], nextActivity(app).getAction());
        }

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        boolean wasOn = wifi.isWifiEnabled();
        shadowOf(app).denyPermissions(Manifest.permission.CHANGE_WIFI_STATE);
        // With the permission denied, wifi opens AccCheck naming CHANGE_WIFI_STATE and leaves the
        // wifi state as it was.
        ShortcutActions.runAction("wifi");
        Intent ask = nextActivity(app);
        assertEquals(AccCheck.class.getName(), ask.getComponent().getClassName());
        assertEquals(Manifest.permission.CHANGE_WIFI_STATE, ask.getStringExtra("CHECKPERMISSION"));
        assertEquals(wasOn, wifi.isWifiEnabled());
        shadowOf(app).grantPermissions(Manifest.permission.CHANGE_WIFI_STATE);
        // Once the permission is granted, the same key flips the state relative to its value
        // before the test.
        ShortcutActions.runAction("wifi");
        assertEquals(!wasOn, wifi.isWifiEnabled());

        ShortcutActions.runAction("flashlight");
        assertEquals("No longer supported", ShadowToast.getTextOfLatestToast());

        // The accessibility service goes away while "previous" waits between its two steps.
        ShortcutActions.runAction("previous");
        // Unbinds the service right after the first step has been started.
        acc.onUnbind(new Intent());
        AppHost.sleep(500);
        // After the wait, idling the main looper runs the pending second step, which must report
        // not_support.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.not_support), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotCapturesOneFrameToAPngThatShowsBriefly() throws Exception {
        startDrawer();
        Application app = RuntimeEnvironment.getApplication();
        // The action opens ScreenCapture, which is built with the same intent. Its first
        // startActivityForResult is kept as the request to answer.
        ShortcutActions.runAction("screencapture");
        Intent capture = nextActivity(app);
        assertEquals(ScreenCapture.class.getName(), capture.getComponent().getClassName());
        ScreenCapture activity = Robolectric.buildActivity(ScreenCapture.class, capture).create().get();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;

        // The user accepts: the system hands back a capture token.
        final Binder token = new Binder();
        // A dynamic proxy stands in for IMediaProjection: asBinder returns the token, boolean
        // methods return true, int methods 0, and others null. attachInterface lets code that
        // queries the binder locally get the proxy back.
        token.attachInterface((IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? token
                        : method.getReturnType() == boolean.class ? (Object) true : method.getReturnType() == int.class ? (Object) 0 : null),
                IMediaProjection.class.getName());
        Bundle result = new Bundle();
        result.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        // Counts windows before the result, so the preview window added later can be detected.
        int before = windows().size();
        // Delivers RESULT_OK with the token under EXTRA_MEDIA_PROJECTION, as the system would
        // after the user accepts.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtras(result));

        // One frame reaches the virtual display's surface.
        Field display = ScreenCapture.class.getDeclaredField("display");
        // Reads the private display field to reach the surface that ScreenCapture's virtual
        // display draws into.
        display.setAccessible(true);
        Surface surface = ((VirtualDisplay) display.get(activity)).getSurface();
        // Locking and posting an empty canvas delivers one frame to that surface.
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        shadowOf(Looper.getMainLooper()).idle();
        // A single frame is enough for the activity to finish and write its file.
        assertTrue(activity.isFinishing());
        // Exactly one file must be in the app's external files directory. Decoding it checks that
        // it is an image the size of the screen in pixels.
        File[] pngs = activity.getExternalFilesDir(null).listFiles();
        assertEquals(1, pngs.length);
        Bitmap png = BitmapFactory.decodeFile(pngs[0].getPath());
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        assertEquals(Arrays.asList(screen.widthPixels, screen.heightPixels), Arrays.asList(png.getWidth(), png.getHeight()));
        // The capture then starts a service whose "capture" extra is the PNG's path. Starting it
        // through AppHost adds one window.
        Intent show = shadowOf(app).getNextStartedService();
        assertEquals(pngs[0].getPath(), show.getStringExtra("capture"));
        AppHost.startService(show);
        assertEquals(before + 1, windows().size());
        shadowOf(Looper.getMainLooper()).idle();
        View shown = null;
        // The preview is the window whose first child is an ImageView, and it must be visible.
        for (View view : windows()) if (((ViewGroup) view).getChildAt(0) instanceof ImageView) shown = ((ViewGroup) view).getChildAt(0);
        assertEquals(View.VISIBLE, shown.getVisibility());
        // After 3000 ms the preview window is gone and the window count is back to its value
        // before the capture.
        later(3000);
        assertEquals(before, windows().size());
    }
}
