/*
 * Plays the host system's part in these tests. It installs fake launchable apps, grants the
 * overlay permission, and actually runs the services the app starts or stops, which Robolectric
 * only records. Tests call reset first, start to launch MainActivity, and idle whenever work may
 * be queued. idle pulls the recorded stop and start requests, destroys or creates services, and
 * keeps the services map and ActivityManager's running-services list in step.
 */
package ace.jun.shortcuts;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ace.jun.ads.AppController;
import ace.jun.ads.AppList;
import ace.jun.service.ServiceHolder;
import ace.jun.tool.PermissionChecker;

/**
 * The host's part under Robolectric: installed apps, the user's overlay grant, and the system
 * running the services the app starts and stops.
 */
public class AppHost {
    /**
     * Running services keyed by class name, in start order, with one instance per class.
     */
    public static final Map<String, Service> services = new LinkedHashMap<>();

    /** Forgets the app's static state and the running services, for a second test in one JVM. */
    public static void reset() {
        AppController.configHolder = null;
        AppController.activeSetView = null;
        AppController.areaView = null;
        AppList.instance = null;
        PermissionChecker.instance = null;
        ServiceHolder.listener = null;
        ServiceHolder.floatingActivator = null;
        ServiceHolder.accessibilityService = null;
        // enabled must go back to false because DrawerServiceTest.startDrawer loops until it turns
        // true.
        ServiceHolder.enabled = false;
        services.clear();
    }

    /** Installs launchable apps "App 1".."App n" (packages com.example.appN). */
    public static void installApps(int count) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (int i = 1; i <= count; i++) {
            ComponentName component = new ComponentName("com.example.app" + i, "com.example.app" + i + ".Main");
            // The MAIN and LAUNCHER filter added below makes launcher-app queries find each fake
            // activity.
            pm.addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(component, filter);
        }
    }

    /** Launches MainActivity as the launcher does, the overlay permission granted, until the three tabs show. */
    public static MainActivity start() {
        // The grant is set before the activity is built, so checks made during setup already see
        // it.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The pager's adapter may be set only after queued work runs, so idle repeats, at most 500
        // rounds, until it exists. One more idle then drains whatever that work queued.
        for (int i = 0; i < 500 && ((ViewPager) activity.findViewById(R.id.container)).getAdapter() == null; i++) {
            idle();
        }
        idle();
        return activity;
    }

    /** Idles the main looper and runs the services started and stopped meanwhile, as the system does. */
    public static void idle() {
        Application app = RuntimeEnvironment.getApplication();
        // At most 50 rounds. Each round idles the looper and then handles one stop before any
        // start, so a class stopped and started again ends up as a fresh instance.
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent stopped = shadowOf(app).getNextStoppedService();
            if (stopped != null) {
                // A stop for a class that is not in the map destroys nothing, but the running list
                // is still republished.
                Service service = services.remove(stopped.getComponent().getClassName());
                if (service != null) service.onDestroy();
                publish();
                continue;
            }
            Intent started = shadowOf(app).getNextStartedService();
            // With no pending start, a short real sleep lets worker threads post their results,
            // and a last idle runs them before returning.
            if (started == null) {
                sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            startService(started);
        }
    }

    @SuppressWarnings("unchecked")
    public static Service startService(Intent intent) {
        // A second start of the same class only delivers onStartCommand again, with flags 0 and
        // startId 1, as the system does for a running service.
        String name = intent.getComponent().getClassName();
        Service service = services.get(name);
        try {
            if (service == null) {
                // The class named in the intent is loaded and cast to Service. A name that cannot
                // be loaded fails the test through IllegalStateException.
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get();
                services.put(name, service);
                publish();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    /** What ActivityManager.getRunningServices reports. */
    private static void publish() {
        // The list is rebuilt from the map after every change, so code asking which services run
        // sees exactly the map, under the app's own package.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app.getPackageName(), name);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored instead of being lost.
            Thread.currentThread().interrupt();
        }
    }
}
