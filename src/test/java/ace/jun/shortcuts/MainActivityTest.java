/*
 * Runs MainActivity from a fresh AppHost with 12 installed apps and follows what it starts: the
 * splash and drawer services, the overlay permission guide, the first-run guides and the ads. Time
 * moves through pass, and service hand-over is read from AppHost.services. Assertions rely on
 * statics such as AppController.logoDialog and on preferences set earlier in the same test, which
 * is why setUp resets the host before each one.
 */
package ace.jun.shortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ace.jun.ads.AppController;
import ace.jun.ads.TabNames;
import ace.jun.model.ShortcutItem;
import ace.jun.model.ShortcutTable;
import ace.jun.model.TabItem;
import ace.jun.service.ServiceDrawer;
import ace.jun.service.ServiceInitLogo;
import ace.jun.tool.Utils;

/** Jobs 1-3 and 18: MainActivity's start-up, overlay guide, first-run guides and ads. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppHost.reset();
        AppHost.installApps(12);
    }

    private static void pass(long seconds) {
        // Advancing the main looper's clock fires the delayed posts due in that span, and the
        // AppHost.idle after it runs whatever they queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        AppHost.idle();
    }

    /** Until the drawer service has built itself and stopped the splash service. */
    private static void waitForTheDrawer() {
        // The loop is capped at 1000 rounds, so a drawer that never stops the splash service ends
        // the loop instead of hanging, and the assertions after it fail.
        for (int i = 0; i < 1000 && AppHost.services.containsKey(ServiceInitLogo.class.getName()); i++) AppHost.idle();
    }

    /**
     * Selecting a tab by index runs the activity's tab-change handling as a user tap would.
     */
    private static void select(MainActivity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
    }

    @Test
    public void startShowsTheSplashLoadsTabsWithIconsPlacesThePreviewAndHandsOverToTheDrawer() {
        // a launcher shortcut already stored, its icon styled from the stored one
        Application app = RuntimeEnvironment.getApplication();
        // The icon pack preference is set before start, so the stored shortcut's icon is built
        // under it.
        Utils.setPref(app, "icon", "iconpack", "defaulticon");
        ShortcutItem link = new ShortcutItem();
        link.name = "Link";
        // packageName holds an intent URI, the form in which shortcuts are stored.
        link.packageName = "https://example.com/#Intent;end";
        link.type = TabNames.SHORTCUTS;
        link.activityName = "";
        // The original icon is 7 px wide, a size the loop below recognises on the loaded shortcut.
        link.originalIcon = Utils.bitmapToBytes(Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888));
        // Inserted into the googleapps table before start, so it loads with the rest.
        new ShortcutTable(app, "googleapps").insertItem(link);
        MainActivity activity = AppHost.start();
        // the splash service showed the splash; the drawer service, once built, stops it and the splash fades out
        assertTrue(ShadowDialog.getShownDialogs().contains(AppController.logoDialog));
        assertTrue(AppController.logoDialog.isShowing());
        waitForTheDrawer();
        // The splash is still showing right after the hand-over; it only hides once time passes.
        assertTrue(AppController.logoDialog.isShowing());
        assertTrue(AppHost.services.containsKey(ServiceDrawer.class.getName()));
        assertFalse(AppHost.services.containsKey(ServiceInitLogo.class.getName()));
        // Two seconds of looper time are enough for the splash to close.
        pass(2);
        assertFalse(AppController.logoDialog.isShowing());
        int items = 0;
        for (TabItem tab : AppController.tabList) {
            // Default tabs are skipped, so only stored items are counted.
            if (tab.isDefault()) continue;
            for (ShortcutItem item : tab.getItems()) {
                assertNotNull(item.name, item.icon);
                if (item.type.equals(TabNames.SHORTCUTS)) assertEquals(7, ((BitmapDrawable) item.icon).getBitmap().getWidth());
                // Shortcuts weigh 100 and other items 1; with the one stored shortcut counted as
                // 100, the others must number 21 to 99 to land between 120 and 200.
                items += item.type.equals(TabNames.SHORTCUTS) ? 100 : 1;
            }
        }
        assertTrue(items > 120 && items < 200);
        assertEquals(4, AppController.tabList.size());
        assertNotNull(AppController.configHolder.getActivatorConfig());
        assertNotNull(AppController.configHolder.getTabOptionConfig());
        View left = activity.findViewById(R.id.v_left);
        // The preview's left strip takes its width from the stored area config and sits below the
        // top.
        assertEquals(AppController.configHolder.getAreaConfig().leftWidthV, left.getLayoutParams().width);
        assertTrue(left.getY() > 0);
    }

    @Test
    public void overlayGuideOpensTheSettingsPollsAndGivesUpOrReopensAndDoubleBackExits() {
        Application app = RuntimeEnvironment.getApplication();
        // With overlays refused, the activity shows the guide dialog.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertNotNull(guide.findViewById(R.id.bt_set));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The first back only shows a toast; the second finishes the activity.
        guide.dispatchKeyEvent(back);
        assertEquals(app.getString(R.string.alret_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing());
        guide.dispatchKeyEvent(back);
        assertTrue(first.isFinishing());

        // Round 0 leaves the permission refused and round 1 grants it, each round with a new
        // activity.
        for (int granted = 0; granted < 2; granted++) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppHost.idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_set).performClick();
            Intent settings = shadowOf(activity).getNextStartedActivity();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
            // The settings intent points at this app through a package: URI.
            assertEquals("package:" + app.getPackageName(), settings.getDataString());
            assertTrue(activity.isFinishing());
            // After 10 s there has been no relaunch in either round.
            pass(10);
            assertNull(shadowOf(app).getNextStartedActivity());
            if (granted == 0) {
                // After 25 s more, 35 s in all, polling gives up with a toast and starts nothing.
                pass(25);
                assertEquals(app.getString(R.string.permission_required), ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(app).getNextStartedActivity());
            } else {
                // Granted before the next poll, MainActivity is started again within a second.
                ShadowSettings.setCanDrawOverlays(true);
                pass(1);
                assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            }
            // Reset so the next round starts with overlays refused.
            ShadowSettings.setCanDrawOverlays(false);
        }
    }

    @Test
    public void firstRunGuidePagesThroughAndIsStoredAndTheAreaGuideShowsOnce() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = AppHost.start();
        waitForTheDrawer();
        // The first-run guide appears once the drawer has taken over and the splash has closed.
        pass(2);
        Dialog guide = ShadowDialog.getLatestDialog();
        View prev = guide.findViewById(R.id.bt_1);
        View next = guide.findViewById(R.id.bt_2);
        TextView title = (TextView) guide.findViewById(R.id.tv_title);
        assertEquals(app.getString(R.string.guide_opendrawer), title.getText().toString());
        assertEquals(View.INVISIBLE, prev.getVisibility());
        next.performClick();
        assertEquals(app.getString(R.string.guide_otherdrawer), title.getText().toString());
        prev.performClick();
        assertEquals(app.getString(R.string.guide_opendrawer), title.getText().toString());
        assertEquals(View.INVISIBLE, prev.getVisibility());
        // Three more steps reach the closing page, and guide stays false until the final next.
        for (int i = 0; i < 3; i++) next.performClick();
        assertEquals(app.getString(R.string.guide_closedrawer), title.getText().toString());
        assertFalse(Utils.getBooleanPref(app, "guide"));
        next.performClick();
        assertFalse(guide.isShowing());
        assertTrue(Utils.getBooleanPref(app, "guide"));

        // Tab 2 shows the area guide the first time it is selected.
        select(activity, 2);
        Dialog area = ShadowDialog.getLatestDialog();
        assertTrue(area.isShowing());
        area.findViewById(R.id.bt_ok).performClick();
        assertFalse(area.isShowing());
        assertTrue(Utils.getBooleanPref(app, "guide_area"));
        select(activity, 0);
        select(activity, 2);
        // With guide_area stored, selecting tab 2 again opens no new dialog, so the latest is
        // still the old one.
        assertSame(area, ShadowDialog.getLatestDialog());
    }

    @Test
    public void adsBannerFollowsTheLifecycleInterstitialShowsOnceAndNativeAdsAreBound() {
        // Overlays are allowed, so start-up proceeds past the permission guide.
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Waits up to 500 idles for the pager to get its adapter, then idles once more.
        for (int i = 0; i < 500 && ((ViewPager) activity.findViewById(R.id.container)).getAdapter() == null; i++) AppHost.idle();
        AppHost.idle();
        View banner = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(AppController.firstAdContainer.isAttachedToWindow());
        // The first native ad view sits in its container, which is attached to the window.
        assertSame(AppController.firstAdContainer, AppController.firstNativeAdView.getParent());

        select(activity, 1);
        // Tab 1 shows a progress dialog at first, closed once idle work has attached the second
        // native ad.
        assertTrue(AppController.progressDialog.isShowing());
        AppHost.idle();
        assertFalse(AppController.progressDialog.isShowing());
        assertTrue(AppController.secondNativeAdView.isAttachedToWindow());
        assertSame(AppController.secondAdContainer, AppController.secondNativeAdView.getParent());
        select(activity, 0);
        select(activity, 1);
        // Returning to tab 1 does not show the progress dialog again.
        assertFalse(AppController.progressDialog.isShowing());

        // Running the lifecycle through destroy must hide the banner and clear both native ads.
        controller.pause().stop().destroy();
        assertEquals(View.GONE, banner.getVisibility());
        assertNull(AppController.firstNativeAd);
        assertNull(AppController.secondNativeAd);
    }
}
