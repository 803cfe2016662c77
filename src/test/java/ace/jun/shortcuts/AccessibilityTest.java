/*
 * Drives the accessibility-permission flow. AccCheck's guide dialog sends the user to the
 * accessibility settings, and once the service appears among the enabled services the app reopens
 * MainActivity. It also checks what ServiceDrawerAcc does when it connects, first with no drawer
 * running and then with one. Services run through AppHost, and timing and drawer startup come from
 * DrawerServiceTest's helpers.
 */
package ace.jun.shortcuts;

import static ace.jun.shortcuts.DrawerServiceTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ace.jun.service.ServiceDrawer;
import ace.jun.service.ServiceDrawerAcc;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityTest {

    @Before
    public void setUp() {
        // The next two asserts run only if AppHost.reset has left nothing from an earlier test in
        // one JVM.
        AppHost.reset();
    }


    @Test
    public void guideOpensTheSettingsAndTheAppComesBackOnceTheServiceIsOn() {
        AppHost.start();
        Application app = RuntimeEnvironment.getApplication();
        // The CHECKPERMISSION extra set to ACC makes AccCheck open its accessibility dialog.
        Robolectric.buildActivity(AccCheck.class, new Intent(app, AccCheck.class).putExtra("CHECKPERMISSION", "ACC")).setup();
        View guide = ShadowDialog.getLatestDialog().findViewById(R.id.ll_container2);
        // bt_1 shows the guide container, and bt_3 then starts the system accessibility settings
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_1).performClick();
        assertEquals(View.VISIBLE, guide.getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_3).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Writing the secure setting acts as the user enabling the service. later(1500) then moves
        // the looper clock so work the activity scheduled can see it, and MainActivity is started.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, ServiceDrawerAcc.class).flattenToString());
        later(1500);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void connectedServiceStartsTheDrawerWithoutItsNotificationOrTheAppWithoutTabs() {
        Application app = RuntimeEnvironment.getApplication();
        // With no tabs set up yet, the connecting service opens MainActivity.
        Robolectric.buildService(ServiceDrawerAcc.class).create().get().onServiceConnected();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With a drawer already running in the foreground, the service connecting again makes the
        // drawer stop its foreground state, which drops its notification.
        ServiceDrawer drawer = startDrawer();
        Robolectric.buildService(ServiceDrawerAcc.class).create().get().onServiceConnected();
        AppHost.idle();
        assertTrue(shadowOf(drawer).isForegroundStopped());
    }
}
