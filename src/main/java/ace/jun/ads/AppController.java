/*
 * Holds the app's shared runtime state in static fields and drives startup, first-run seeding,
 * guide dialogs and native ad views. `runStartupTask` runs `InitTask`. Its `onPreExecute` starts
 * the logo service and creates the progress dialog on the UI thread. Its `doInBackground` builds
 * the managers, config, app list and tool list, seeds each empty table, and loads the tabs. Its
 * `onPostExecute` loads the ads, builds the view pager and edge areas, and starts the drawer
 * service. The caller must assign `mainActivity` and run `initContext` first, because almost every
 * method reads `mainActivity`, `appContext` or `resources`.
 */
package ace.jun.ads;

import ace.jun.cloud.GoogleApiClientHelper;
import ace.jun.icon.IconPackManager;
import ace.jun.model.ConfigManager;
import ace.jun.model.ShortcutItem;
import ace.jun.model.ShortcutTable;
import ace.jun.model.TabItem;
import ace.jun.model.TabTable;
import ace.jun.service.ServiceDrawer;
import ace.jun.service.ServiceInitLogo;
import ace.jun.service.ServiceProgress;
import ace.jun.shortcuts.MainActivity;
import ace.jun.shortcuts.R;
import ace.jun.tool.AppLog;
import ace.jun.tool.ShortcutIcons;
import ace.jun.tool.ShortcutPicker;
import ace.jun.tool.Utils;
import app.options.view.ActiveSetView;
import app.options.view.ActiveSetView2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class AppController {

    /**
     * Assigned from outside before anything else runs. Every dialog, service start and `finish()`
     * call in this class goes through it.
     */
    public static MainActivity mainActivity;
    /**
     * Null until `initManagers` creates it on the main looper. `stopAccessCheck` checks for that
     * case before using it.
     */
    public static Handler handler;
    public static Context appContext;
    public static Resources resources;
    public static ShortcutPicker shortcutPicker;
    /**
     * Created at most once by `initConfig`. `initAreaLayout` reads it directly, and other code
     * reads it through `getConfig`.
     */
    public static ConfigManager configHolder;
    public static boolean initialized = false;
    // Polls once a second, up to 30 times, until accessibility access is granted, then reopens MainActivity.
    public static Runnable accessCheckTask = new Runnable() {
        @Override
        public void run() {
            // Each run that still finds accessibility off bumps the counter and reposts itself one
            // second later. The counter goes from 0 up to 30 through thirty reposts, so the 31st
            // run with access still off finishes the activity, roughly thirty seconds after the
            // first check.
            if (!Utils.isAccessibilityEnabled(appContext)) {
                AppLog.logDebug("accCheck", "" + accessCheckCount);
                if (accessCheckCount < 30) {
                    accessCheckCount++;
                    // Removing pending copies before posting keeps at most one instance queued,
                    // even if the task was posted from somewhere else as well.
                    handler.removeCallbacks(accessCheckTask);
                    handler.postDelayed(accessCheckTask, 1000);
                } else {
                    AppLog.logDebug("accCheck", "deney");
                    handler.removeCallbacks(accessCheckTask);
                    // The counter is reset on both exits, so the next round of polling starts
                    // again from zero.
                    accessCheckCount = 0;
                    mainActivity.finish();
                }
            } else {
                AppLog.logDebug("accCheck", "allow");
                handler.removeCallbacks(accessCheckTask);
                accessCheckCount = 0;
                Intent intent = new Intent(appContext, MainActivity.class);
                // `FLAG_ACTIVITY_NEW_TASK` is required here because the activity is started from
                // the application context, not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            }
        }
    };
    /**
     * The retry counter shared by every run of `accessCheckTask`. It is reset to 0 when polling
     * ends either way.
     */
    public static int accessCheckCount = 0;
    public static AlertDialog logoDialog;
    /**
     * `loadTabs` replaces this list with the tab table's rows plus one extra `setDefault(true)`
     * entry.
     */
    public static ArrayList<TabItem> tabList;
    public static TabTable tabDatabase;
    public static ProgressDialog progressDialog;
    public static IconPackManager iconPackManager;
    public static ActiveSetView activeSetView;
    public static ActiveSetView2 areaView;
    public static GoogleApiClientHelper apiClientHelper;
    /**
     * `initGuideSteps` fills this with four steps. `showGuideDialog` walks it with `guideIndex`,
     * treating index 3 as the last step.
     */
    public static ArrayList<GuideStep> guideSteps;
    public static int guideIndex;
    /**
     * `buildToolItems` clears and refills this list. `createToolsTab` copies it into the "tools"
     * table on first run.
     */
    public static ArrayList<AppItem> toolItems;
    /**
     * Set in `initManagers` to the same path the folder was created at, including the trailing
     * slash.
     */
    public static String sqlFolderPath;
    public static NativeAd firstNativeAd;
    public static NativeAd secondNativeAd;
    /**
     * Created in `loadFirstNativeAd` with no parent. The inflated ad view is added to it only once
     * an ad arrives.
     */
    public static LinearLayout firstAdContainer;
    /**
     * Not created here. `loadNativeAdInto` looks it up inside whatever view it is given.
     */
    public static LinearLayout secondAdContainer;
    public static LinearLayout firstNativeAdView;
    public static LinearLayout secondNativeAdView;

    /**
     * Must run after `mainActivity` is set and before `initManagers` or `initConfig`, since both
     * read `appContext` and `resources`. The application context outlives the activity.
     */
    public static void initContext() {
        appContext = mainActivity.getApplicationContext();
        resources = appContext.getResources();
    }

    /**
     * Shows the logo layout in a dialog that can't be cancelled. It stays up until
     * `dismissLogoDialog` fades it out, so this must be called before that method.
     */
    public static void showLogoDialog() {
        LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.layout_logo, (ViewGroup) mainActivity.findViewById(R.id.layout_root));
        logoDialog = new AlertDialog.Builder(mainActivity, R.style.DiaTheme).create();
        logoDialog.setView(v);
        logoDialog.setCancelable(false);

        // The window bar colour setters exist only from API 21, so older devices keep their
        // default bars.
        if (Build.VERSION.SDK_INT >= 21) {
            logoDialog.getWindow().setNavigationBarColor(resources.getColor(R.color.color_logoback));
            logoDialog.getWindow().setStatusBarColor(resources.getColor(R.color.color_logoback));
        }

        logoDialog.show();
    }

    /**
     * Returns early once a config exists, so a repeated startup keeps the instance already loaded.
     * Defaults are set before `loadAll` reads the stored values.
     */
    public static void initConfig() {
        if (configHolder != null) {
            return;
        }
        configHolder = new ConfigManager(appContext);
        configHolder.initDefaults();
        configHolder.loadAll();
    }

    public static void stopLogoService() {
        mainActivity.stopService(new Intent(mainActivity, ServiceInitLogo.class));
    }

    /**
     * Posts to the UI thread so it can be called from the background task. `progressDialog` must
     * already exist, and it is created in `InitTask.onPreExecute`.
     */
    public static void showProgress(final String msg) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage(msg);
                progressDialog.show();
            }
        });
    }

    /**
     * Changes the dialog text without showing the dialog, and also starts `ServiceProgress` on
     * each call.
     */
    public static void setProgressMessage(final String msg) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage(msg);
                appContext.startService(new Intent(appContext, ServiceProgress.class));
            }
        });
    }

    public static void runStartupTask() {
        // The 0 passed in is never read by `doInBackground`.
        new InitTask().execute(0);
    }

    /**
     * Runs on the `AsyncTask` worker thread. That thread has no looper, so the handler is bound to
     * the main looper explicitly, and the tasks it posts run on the UI thread.
     */
    public static void initManagers() {
        handler = new Handler(Looper.getMainLooper());
        tabDatabase = new TabTable(appContext);
        tabList = new ArrayList<>();
        iconPackManager = new IconPackManager(appContext);
        areaView = new ActiveSetView2(mainActivity);
        toolItems = new ArrayList<>();
        apiClientHelper = new GoogleApiClientHelper(mainActivity);
        guideSteps = new ArrayList<>();

        // The folder is created before its path is stored. Both use the same string built from the
        // app's private files directory.
        Utils.createFolder(mainActivity.getFilesDir() + "/sqlfilesfolder/");
        sqlFolderPath = mainActivity.getFilesDir() + "/sqlfilesfolder/";
        ShortcutIcons.initialize(appContext);

        // This loop only logs each database name and changes nothing.
        for (String s : mainActivity.databaseList()) {
            AppLog.logDebug("FT", "sqlfile : " + s);
        }

        // Runs last because it needs `guideSteps`, created above, and `resources`, set by
        // `initContext`.
        initGuideSteps();
    }

    /**
     * Startup sequence: UI preparation, then background loading, then UI binding. The background
     * step ends by filling `tabList`, which `onPostExecute` hands to the view pager.
     */
    public static class InitTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            // `onPreExecute` runs on the UI thread, which is why the progress dialog is built here
            // rather than in `doInBackground`.
            startLogoService();

            progressDialog = new ProgressDialog(mainActivity);
            progressDialog.setCancelable(false);

            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Order matters. `initManagers` creates `tabDatabase`, `toolItems`, `iconPackManager`
            // and `apiClientHelper`, which later steps use. The app list must be loaded before the
            // drawer and Google tabs are seeded from it.
            initManagers();

            apiClientHelper.connect();
            initConfig();
            AppList.getInstance(appContext).loadIfEmpty();
            // Must come before `createToolsTab`, which copies `toolItems` into the "tools" table.
            buildToolItems();

            iconPackManager.loadPacks();

            // Each seeding step writes only into an empty table, so later launches leave user
            // edits alone. `loadTabs` runs after all of them so it reads the seeded rows.
            createDefaultTabs();
            createDefaultShortcuts();
            createGoogleAppsTab();
            createToolsTab();

            loadTabs();

            // The result is never used except to pass it on to `super.onPostExecute`.
            return null;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Back on the UI thread. The first ad starts loading right away. The second is only
            // prepared, and its request is made later by `loadNativeAdInto`.
            loadFirstNativeAd();
            loadSecondNativeAd();

            // Builds the pager only now, because `tabList` was filled in `doInBackground`.
            mainActivity.initViewPager();
            areaView.bindViews();
            // Runs after `bindViews` so the area setters act on views that are already bound.
            initAreaLayout();

            // If the drawer service is already running, only the logo service is stopped here.
            // Otherwise the drawer service is started and the logo service is left running.
            if (Utils.isServiceRunning(appContext)) {
                stopLogoService();
            } else {
                appContext.startService(new Intent(appContext, ServiceDrawer.class));
            }

            // From API 21 the activity's bars switch from the logo colour to `colorPrimaryDark`.
            if (Build.VERSION.SDK_INT >= 21) {
                mainActivity.getWindow().setNavigationBarColor(mainActivity.getResources().getColor(R.color.colorPrimaryDark));
                mainActivity.getWindow().setStatusBarColor(mainActivity.getResources().getColor(R.color.colorPrimaryDark));
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Does nothing before `initManagers` has created the handler. The task field is set when the
     * class loads, so the second check matters only if that field is set to null.
     */
    public static void stopAccessCheck() {
        if (handler == null) {
            return;
        }

        if (accessCheckTask == null) {
            return;
        }

        handler.removeCallbacks(accessCheckTask);
    }

    /**
     * `finish()` only asks the activity to close. The method still returns `configHolder`, which
     * is null in that case.
     */
    public static ConfigManager getConfig() {
        if (configHolder == null) {
            mainActivity.finish();
        }
        return configHolder;
    }

    /**
     * Seeds the "googleapps" table only when it is empty. It takes every app whose package name
     * contains "com.google.android" anywhere and numbers them 1, 2, … in app-list order. For
     * example, from [com.google.android.gm, org.example, com.google.android.youtube] it inserts
     * two rows with orders 1 and 2.
     */
    public static void createGoogleAppsTab() {
        ShortcutTable table = new ShortcutTable(appContext, "googleapps");

        if (table.getAllItems().size() != 0) {
            return;
        }

        int counter = 0;
        for (AppEntry app : AppList.getInstance(appContext).getItems()) {
            if (app.packageName.contains("com.google.android")) {
                counter++;
                ShortcutItem newshortcut = new ShortcutItem();
                newshortcut.type = TabNames.APP;
                newshortcut.packageName = app.packageName;
                newshortcut.activityName = app.activityName;
                newshortcut.name = app.label;
                newshortcut.icon = app.icon;
                newshortcut.order = counter;
                table.insertItem(newshortcut);
            }
        }
    }

    /**
     * Seeds the drawer table only when it is empty. With at least 10 apps it takes the first 10,
     * otherwise it reads indexes 0 to 3. For example, 25 apps give 10 shortcuts ordered 1 to 10,
     * and 7 apps give 4 shortcuts ordered 1 to 4.
     */
    public static void createDefaultShortcuts() {
        ShortcutTable table = new ShortcutTable(appContext, TabNames.DRAWER);

        if (table.getAllItems().size() != 0) {
            return;
        }

        if (AppList.getInstance(appContext).getItems().size() >= 10) {
            for (int i = 0; i < 10; i++) {
                ShortcutItem shortcut = new ShortcutItem();
                shortcut.type = TabNames.APP;
                shortcut.packageName = AppList.getInstance(appContext).getItems().get(i).packageName;
                shortcut.activityName = AppList.getInstance(appContext).getItems().get(i).activityName;
                shortcut.name = AppList.getInstance(appContext).getItems().get(i).label;
                shortcut.icon = AppList.getInstance(appContext).getItems().get(i).icon;
                shortcut.order = i + 1;
                table.insertItem(shortcut);
            }
        } else {
            for (int i = 0; i < 4; i++) {
                ShortcutItem shortcut = new ShortcutItem();
                shortcut.type = TabNames.APP;
                shortcut.packageName = AppList.getInstance(appContext).getItems().get(i).packageName;
                shortcut.activityName = AppList.getInstance(appContext).getItems().get(i).activityName;
                shortcut.name = AppList.getInstance(appContext).getItems().get(i).label;
                shortcut.icon = AppList.getInstance(appContext).getItems().get(i).icon;
                shortcut.order = i + 1;
                table.insertItem(shortcut);
            }
        }
    }

    /**
     * Seeds the "tools" table from `toolItems` with orders starting at 1. An empty `toolItems`
     * leaves the table empty, and the seeding is then retried on the next launch.
     */
    public static void createToolsTab() {
        ShortcutTable table = new ShortcutTable(appContext, "tools");

        if (table.getAllItems().size() != 0) {
            return;
        }

        int index = 0;

        for (AppItem tool : toolItems) {
            index++;

            ShortcutItem shortcut = new ShortcutItem();
            shortcut.type = TabNames.TOOL;
            // The tool key, such as "search", is stored in `packageName`. `loadTabs` later passes
            // `shortcut.packageName` to `loadToolIcon`, so the key must stay in this field.
            shortcut.packageName = tool.activityName;
            shortcut.name = tool.label;
            shortcut.icon = ShortcutIcons.getToolDrawable(shortcut.packageName);
            shortcut.order = index;
            table.insertItem(shortcut);
        }
    }

    /**
     * Creates the three starting tabs only when the tab table is empty. Their ids
     * (`TabNames.DRAWER`, "googleapps", "tools") match the `ShortcutTable` names the seeding
     * methods write to, and `loadTabs` opens each tab's table by that id.
     */
    public static void createDefaultTabs() {
        TabTable table = new TabTable(appContext);

        if (table.getAllTabs().size() != 0) {
            return;
        }

        TabItem drawerTab = new TabItem();
        drawerTab.enabled = true;
        drawerTab.tabId = TabNames.DRAWER;
        drawerTab.name = resources.getString(R.string.setting_tabname);
        drawerTab.iconPack = "none";
        // Orders 1, 2 and 3 fix the initial tab sequence as drawer, Google, Tools.
        drawerTab.order = 1;
        drawerTab.backColor = Color.DKGRAY;
        drawerTab.textColor = Color.WHITE;
        table.insertTab(drawerTab);

        TabItem googleTab = new TabItem();
        googleTab.enabled = true;
        googleTab.tabId = "googleapps";
        googleTab.name = "Google";
        googleTab.iconPack = "none";
        googleTab.order = 2;
        googleTab.backColor = Color.DKGRAY;
        googleTab.textColor = Color.WHITE;
        table.insertTab(googleTab);

        TabItem toolTab = new TabItem();
        toolTab.enabled = true;
        toolTab.tabId = "tools";
        toolTab.name = "Tools";
        toolTab.iconPack = "none";
        toolTab.order = 3;
        toolTab.backColor = Color.DKGRAY;
        toolTab.textColor = Color.WHITE;
        table.insertTab(toolTab);
    }

    /**
     * Rebuilds the tool list from scratch in a fixed order. The ten ungated tools are always
     * added, and four more depend on the API level. That gives 10 tools below API 21, 11 on 21, 12
     * on 22 and 23, and 14 from 24 up.
     */
    public static void buildToolItems() {
        toolItems.clear();

        // The colour default here comes from the `color_white` resource, while `loadTabs` falls
        // back to `Color.WHITE`. Both read the same "icon"/"toolcolor" preference.
        int toolcolor = Utils.getIntPref(appContext, "icon", "toolcolor", resources.getColor(R.color.color_white));
        String toolpackname = Utils.getPref(appContext, "icon", "iconpack", "SQUARE_BACKCOLOR");

        AppItem tool_search = new AppItem();
        tool_search.packageName = TabNames.TOOL;
        tool_search.label = resources.getString(R.string.tool_search);
        // `activityName` carries the tool key that `loadToolIcon` takes and that `createToolsTab`
        // copies into the stored shortcut.
        tool_search.activityName = "search";
        tool_search.icon = ShortcutIcons.loadToolIcon(tool_search.activityName, toolpackname, toolcolor);
        toolItems.add(tool_search);

        // The "previous" and "splitscreen" tools are added only on API 24 and later.
        if (Build.VERSION.SDK_INT >= 24) {
            AppItem tool_previous = new AppItem();
            tool_previous.packageName = TabNames.TOOL;
            tool_previous.label = resources.getString(R.string.tool_previous);
            tool_previous.activityName = "previous";
            tool_previous.icon = ShortcutIcons.loadToolIcon(tool_previous.activityName, toolpackname, toolcolor);
            toolItems.add(tool_previous);
        }

        if (Build.VERSION.SDK_INT >= 24) {
            AppItem tool_splitscreen = new AppItem();
            tool_splitscreen.packageName = TabNames.TOOL;
            tool_splitscreen.label = resources.getString(R.string.tool_splitscreen);
            tool_splitscreen.activityName = "splitscreen";
            tool_splitscreen.icon = ShortcutIcons.loadToolIcon(tool_splitscreen.activityName, toolpackname, toolcolor);
            toolItems.add(tool_splitscreen);
        }

        // The power-menu tool is added only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            AppItem tool_powermenu = new AppItem();
            tool_powermenu.packageName = TabNames.TOOL;
            tool_powermenu.label = resources.getString(R.string.tool_powermenu);
            tool_powermenu.activityName = "powermenu";
            tool_powermenu.icon = ShortcutIcons.loadToolIcon(tool_powermenu.activityName, toolpackname, toolcolor);
            toolItems.add(tool_powermenu);
        }

        // The screenshot tool is added only from API 22.
        if (Build.VERSION.SDK_INT >= 22) {
            AppItem tool_screenshot = new AppItem();
            tool_screenshot.packageName = TabNames.TOOL;
            tool_screenshot.label = resources.getString(R.string.tool_screenshot);
            tool_screenshot.activityName = "screencapture";
            tool_screenshot.icon = ShortcutIcons.loadToolIcon(tool_screenshot.activityName, toolpackname, toolcolor);
            toolItems.add(tool_screenshot);
        }

        AppItem tool_vol = new AppItem();
        tool_vol.packageName = TabNames.TOOL;
        tool_vol.label = resources.getString(R.string.tool_volume);
        tool_vol.activityName = "volume";
        tool_vol.icon = ShortcutIcons.loadToolIcon(tool_vol.activityName, toolpackname, toolcolor);
        toolItems.add(tool_vol);

        AppItem tool_wifi = new AppItem();
        tool_wifi.packageName = TabNames.TOOL;
        tool_wifi.label = resources.getString(R.string.tool_wifi);
        tool_wifi.activityName = "wifi";
        tool_wifi.icon = ShortcutIcons.loadToolIcon(tool_wifi.activityName, toolpackname, toolcolor);
        toolItems.add(tool_wifi);

        AppItem tool_bt = new AppItem();
        tool_bt.packageName = TabNames.TOOL;
        tool_bt.label = resources.getString(R.string.tool_Bluetooth);
        tool_bt.activityName = "bluetooth";
        tool_bt.icon = ShortcutIcons.loadToolIcon(tool_bt.activityName, toolpackname, toolcolor);
        toolItems.add(tool_bt);

        AppItem tool_camera = new AppItem();
        tool_camera.packageName = TabNames.TOOL;
        tool_camera.label = resources.getString(R.string.tool_camera);
        tool_camera.activityName = "camera";
        tool_camera.icon = ShortcutIcons.loadToolIcon(tool_camera.activityName, toolpackname, toolcolor);
        toolItems.add(tool_camera);

        AppItem tool_notification = new AppItem();
        tool_notification.packageName = TabNames.TOOL;
        tool_notification.label = resources.getString(R.string.tool_notification);
        tool_notification.activityName = "notification";
        tool_notification.icon = ShortcutIcons.loadToolIcon(tool_notification.activityName, toolpackname, toolcolor);
        toolItems.add(tool_notification);

        AppItem tool_voicecommand = new AppItem();
        tool_voicecommand.packageName = TabNames.TOOL;
        tool_voicecommand.label = resources.getString(R.string.tool_voicecommand);
        tool_voicecommand.activityName = "voicecommand";
        tool_voicecommand.icon = ShortcutIcons.loadToolIcon(tool_voicecommand.activityName, toolpackname, toolcolor);
        toolItems.add(tool_voicecommand);

        AppItem tool_dial = new AppItem();
        tool_dial.packageName = TabNames.TOOL;
        tool_dial.label = resources.getString(R.string.tool_dial);
        tool_dial.activityName = "dial";
        tool_dial.icon = ShortcutIcons.loadToolIcon(tool_dial.activityName, toolpackname, toolcolor);
        toolItems.add(tool_dial);

        AppItem tool_calllog = new AppItem();
        tool_calllog.packageName = TabNames.TOOL;
        tool_calllog.label = resources.getString(R.string.tool_calllog);
        tool_calllog.activityName = "calllog";
        tool_calllog.icon = ShortcutIcons.loadToolIcon(tool_calllog.activityName, toolpackname, toolcolor);
        toolItems.add(tool_calllog);

        AppItem tool_contacts = new AppItem();
        tool_contacts.packageName = TabNames.TOOL;
        tool_contacts.label = resources.getString(R.string.tool_contacts);
        tool_contacts.activityName = "contacts";
        tool_contacts.icon = ShortcutIcons.loadToolIcon(tool_contacts.activityName, toolpackname, toolcolor);
        toolItems.add(tool_contacts);
    }

    /**
     * Returns the same list object that `buildToolItems` clears and refills, not a copy.
     */
    public static ArrayList<AppItem> getToolItems() {
        return toolItems;
    }

    /**
     * Same pattern as `getConfig`: when tabs were never loaded it closes the activity and still
     * returns null.
     */
    public static ArrayList<TabItem> getTabs() {
        if (tabList == null) {
            mainActivity.finish();
        }
        return tabList;
    }

    /**
     * Discards the previous `tabList` and rebuilds it from the tab table. Each tab's shortcuts are
     * read from the table named by its `tabId`. Icons are recomputed on every load from the
     * current icon pack and colour preferences.
     */
    public static void loadTabs() {
        String toolpackname = Utils.getPref(appContext, "icon", "iconpack", "SQUARE_BACKCOLOR");
        int toolcolor = Utils.getIntPref(appContext, "icon", "toolcolor", Color.WHITE);
        tabList = tabDatabase.getAllTabs();

        for (TabItem tab : tabList) {
            AppLog.logDebug("id", "" + tab.getGrid());
            AppLog.logDebug("order", "" + tab.order);
            AppLog.logDebug("tabid", "" + tab.tabId);

            tab.setItems(new ShortcutTable(appContext, tab.tabId).getAllItems());

            for (ShortcutItem shortcut : tab.getItems()) {
                // For tools, the stored `packageName` holds the tool key, as written by
                // `createToolsTab`.
                if (shortcut.type.equals(TabNames.TOOL)) {
                    shortcut.icon = ShortcutIcons.loadToolIcon(shortcut.packageName, toolpackname, toolcolor);
                    continue;
                }

                // An entry counts as an app if it is typed APP or has any activity name at all.
                // Only entries with neither fall through to the stored icon below.
                if (shortcut.type.equals(TabNames.APP) || shortcut.activityName.length() > 0) {
                    shortcut.icon = ShortcutIcons.loadAppIconStyled(shortcut.packageName, shortcut.activityName, toolpackname);
                    continue;
                }

                // For shortcuts without an activity name, the icon is styled from the stored
                // unstyled icon.
                shortcut.icon = ShortcutIcons.applyIconStyle(shortcut.name, Utils.loadDrawable(shortcut.originalIcon), toolpackname);

            }
        }

        // Extra tab entry used for adding new tabs
        TabItem tabplus = new TabItem();
        // `List.add` accepts an index only from 0 up to the current size. The value from
        // `Utils.randomInt` must fall in that range.
        tabplus.setDefault(true);
        // After this insert, tabList holds one more entry than the tab table. Code that walks it
        // as real tabs has to check isDefault().
        tabList.add(Utils.randomInt(0, tabList.size()), tabplus);
    }

    /**
     * Started in `InitTask.onPreExecute`. `stopLogoService` is its counterpart.
     */
    public static void startLogoService() {
        mainActivity.startService(new Intent(mainActivity, ServiceInitLogo.class));
    }

    /**
     * Uses `logoDialog`, so `showLogoDialog` must have run first. The timeline is a 500 ms wait,
     * then a 500 ms fade, then dismissal 500 ms after the fade starts, about one second after the
     * call in total. The guide is shown as the fade begins, until the "guide" flag has been saved.
     */
    public static void dismissLogoDialog() {
        logoDialog.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                logoDialog.getWindow().getDecorView().animate().alpha(0).setDuration(500).start();

                if (!Utils.getBooleanPref(appContext, "guide")) {
                    showGuideDialog();
                }

                logoDialog.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        logoDialog.dismiss();
                    }
                }, 500);
            }
        }, 500);
    }

    /**
     * Checks `isShowing` first, so calling this when the dialog is already hidden does nothing.
     */
    public static void hideProgressDialog() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public static void showProgressDialog() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });
    }

    /**
     * Steps through `guideSteps` with `guideIndex`. "Next" on step 3, the fourth and last step
     * from `initGuideSteps`, closes the dialog and saves the "guide" flag, so `dismissLogoDialog`
     * stops showing it. Back closes it without saving, so the guide appears again on a later
     * launch.
     */
    public static void showGuideDialog() {
        LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_guide_button, (ViewGroup) mainActivity.findViewById(R.id.layout_root));

        ImageView iv_tip = (ImageView) v.findViewById(R.id.iv_guide);
        TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
        Button bt_prev = (Button) v.findViewById(R.id.bt_1);
        Button bt_next = (Button) v.findViewById(R.id.bt_2);

        // Every opening starts at the first step, whatever index an earlier opening reached.
        guideIndex = 0;
        iv_tip.setImageDrawable(guideSteps.get(0).icon);
        tv_title.setText(guideSteps.get(0).title);
        tv_content.setText(guideSteps.get(0).text);

        AlertDialog guideDialog = new AlertDialog.Builder(mainActivity, R.style.DiaTheme).create();
        guideDialog.setView(v);
        guideDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    guideDialog.dismiss();
                }
                // Returning true consumes every key event, not just Back, so the dialog's default
                // key handling never runs.
                return true;
            }
        });
        guideDialog.show();

        // The dialog grows from half size to full size over 300 ms.
        guideDialog.getWindow().getDecorView().setScaleX(0.5f);
        guideDialog.getWindow().getDecorView().setScaleY(0.5f);
        guideDialog.getWindow().getDecorView().animate().scaleX(1).scaleY(1).setDuration(300).start();

        iv_tip.setImageDrawable(guideSteps.get(0).icon);

        bt_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back and hides the Prev button on reaching step 0.
                guideIndex--;
                iv_tip.setImageDrawable(guideSteps.get(guideIndex).icon);
                tv_title.setText(guideSteps.get(guideIndex).title);
                tv_content.setText(guideSteps.get(guideIndex).text);

                if (guideIndex == 0) {
                    bt_prev.setVisibility(View.INVISIBLE);
                }
            }
        });

        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 3 is hard-coded as the last step and matches the four steps added by
                // `initGuideSteps`.
                if (guideIndex == 3) {
                    guideDialog.dismiss();
                    Utils.saveBooleanPref(appContext, "guide", true);
                    return;
                }

                guideIndex++;
                // Prev becomes visible again once the guide moves past the first step.
                bt_prev.setVisibility(View.VISIBLE);
                iv_tip.setImageDrawable(guideSteps.get(guideIndex).icon);
                tv_title.setText(guideSteps.get(guideIndex).title);
                tv_content.setText(guideSteps.get(guideIndex).text);
            }
        });
    }

    /**
     * This dialog can't be cancelled, so only OK closes it, which also saves "guide_area" as true.
     */
    public static void showGuideArea() {
        LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_guide_area, (ViewGroup) mainActivity.findViewById(R.id.layout_root));
        Button ok = (Button) v.findViewById(R.id.bt_ok);

        AlertDialog guideDialog = new AlertDialog.Builder(mainActivity, R.style.AppTheme).create();
        guideDialog.setView(v);
        guideDialog.setCancelable(false);
        guideDialog.show();

        guideDialog.getWindow().getDecorView().setScaleX(0.5f);
        guideDialog.getWindow().getDecorView().setScaleY(0.5f);
        guideDialog.getWindow().getDecorView().animate().scaleX(1).scaleY(1).setDuration(300).start();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideDialog.dismiss();
                Utils.saveBooleanPref(appContext, "guide_area", true);
            }
        });
    }

    /**
     * Places the three edge areas (left, right, bottom) from the config, using the V fields in
     * portrait and the H fields in landscape. For example, if `leftPositionV` is 600 and
     * `getTopOffset` returns 72, the left area is placed at 528.
     */
    public static void initAreaLayout() {
        AppLog.logDebug("FT", "initArea");

        int statusBarHeigth = Utils.getStatusBarHeight(mainActivity);
        int navigationBarHeight = Utils.getNavigationBarHeight(mainActivity);
        View view = mainActivity.getWindow().getDecorView();

        // In either orientation, the top two areas are offset by the status bar and the bottom
        // area by the navigation bar.
        if (Utils.isPortrait(appContext)) {
            areaView.setLeftWidth(configHolder.getAreaConfig().leftWidthV);
            areaView.setLeftHeight(configHolder.getAreaConfig().leftHeightV);
            areaView.setLeftPosition((float) (configHolder.getAreaConfig().leftPositionV - Utils.getTopOffset(view, statusBarHeigth)));

            areaView.setRightWidth(configHolder.getAreaConfig().rightWidthV);
            areaView.setRightHeight(configHolder.getAreaConfig().rightHeightV);
            areaView.setRightPosition((float) (configHolder.getAreaConfig().rightPositionV - Utils.getTopOffset(view, statusBarHeigth)));

            areaView.setBottomWidth(configHolder.getAreaConfig().bottomWidthV);
            areaView.setBottomHeight(configHolder.getAreaConfig().bottomHeightV);
            areaView.setBottomPosition((float) (configHolder.getAreaConfig().bottomPositionV - Utils.getBottomOffset(view, navigationBarHeight)));
        } else {
            areaView.setLeftWidth(configHolder.getAreaConfig().leftWidthH);
            areaView.setLeftHeight(configHolder.getAreaConfig().leftHeightH);
            areaView.setLeftPosition((float) (configHolder.getAreaConfig().leftPositionH - Utils.getTopOffset(view, statusBarHeigth)));

            areaView.setRightWidth(configHolder.getAreaConfig().rightWidthH);
            areaView.setRightHeight(configHolder.getAreaConfig().rightHeightH);
            areaView.setRightPosition((float) (configHolder.getAreaConfig().rightPositionH - Utils.getTopOffset(view, statusBarHeigth)));

            areaView.setBottomWidth(configHolder.getAreaConfig().bottomWidthH);
            areaView.setBottomHeight(configHolder.getAreaConfig().bottomHeightH);
            areaView.setBottomPosition((float) (configHolder.getAreaConfig().bottomPositionH - Utils.getBottomOffset(view, navigationBarHeight)));
        }

        // When custom Y is enabled, all three positions are replaced by raw stored values with no
        // bar offset subtracted. The widths and heights from above stay as they are.
        if (Utils.isEnabled(configHolder.getAreaConfig().customY)) {
            if (Utils.isPortrait(appContext)) {
                areaView.setLeftPosition(configHolder.getAreaConfig().portraitFirstCustomY);
                areaView.setRightPosition(configHolder.getAreaConfig().portraitSecondCustomY);
                areaView.setBottomPosition(configHolder.getAreaConfig().portraitThirdCustomY);
            } else {
                areaView.setLeftPosition(configHolder.getAreaConfig().landscapeFirstCustomY);
                areaView.setRightPosition(configHolder.getAreaConfig().landscapeSecondCustomY);
                areaView.setBottomPosition(configHolder.getAreaConfig().landscapeThirdCustomY);
            }
        }
    }

    /**
     * Appends four steps in display order and does not clear the list first. `showGuideDialog`
     * relies on the first four entries.
     */
    public static void initGuideSteps() {
        GuideStep g1 = new GuideStep();
        g1.icon = resources.getDrawable(R.drawable.guide_use_button);
        g1.title = resources.getString(R.string.guide_opendrawer);
        g1.text = resources.getString(R.string.guide_opendrawerbutton);
        guideSteps.add(g1);

        GuideStep g2 = new GuideStep();
        g2.icon = resources.getDrawable(R.drawable.guide_use_nextdrawer);
        g2.title = resources.getString(R.string.guide_otherdrawer);
        g2.text = resources.getString(R.string.guide_swipedrawer);
        guideSteps.add(g2);

        GuideStep g3 = new GuideStep();
        g3.icon = resources.getDrawable(R.drawable.guide_use_fastmove);
        g3.title = resources.getString(R.string.guide_otherquickly);
        g3.text = resources.getString(R.string.guide_dragquickly);
        guideSteps.add(g3);

        GuideStep g4 = new GuideStep();
        g4.icon = resources.getDrawable(R.drawable.guide_use_close);
        g4.title = resources.getString(R.string.guide_closedrawer);
        g4.text = resources.getString(R.string.guide_closetouch);
        guideSteps.add(g4);
    }

    /**
     * Builds a fresh ad and an unattached container, then requests the ad. The listener fills the
     * inflated layout only when the ad arrives, so the container stays empty until then.
     */
    public static void loadFirstNativeAd() {
        firstNativeAd = new NativeAd(mainActivity, "YOUR_PLACEMENT_ID_1");

        LinearLayout.LayoutParams containerLlParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The ad view spans the full width, and its height is fixed by the `ad_nativeheight`
        // dimension.
        final LinearLayout.LayoutParams adViewLlParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                appContext.getResources().getDimensionPixelSize(R.dimen.ad_nativeheight));

        firstAdContainer = new LinearLayout(appContext);
        firstAdContainer.setLayoutParams(containerLlParams);

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        firstNativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Clears any earlier view registration for this ad before binding it to the new
                // views below.
                if (firstNativeAd != null) {
                    firstNativeAd.unregisterView();
                }

                firstNativeAdView = (LinearLayout) LayoutInflater.from(mainActivity)
                        .inflate(R.layout.native1_layout, null);

                firstNativeAdView.setLayoutParams(adViewLlParams);
                // Each successful load adds one more inflated view to the container.
                firstAdContainer.addView(firstNativeAdView);

                ImageView adIcon = (ImageView) firstNativeAdView.findViewById(R.id.native_ad_icon);
                TextView adTitle = (TextView) firstNativeAdView.findViewById(R.id.native_ad_title);
                MediaView adMedia = (MediaView) firstNativeAdView.findViewById(R.id.native_ad_media);
                TextView adSocialContext = (TextView) firstNativeAdView.findViewById(R.id.native_ad_social_context);
                TextView adBody = (TextView) firstNativeAdView.findViewById(R.id.native_ad_body);
                TextView adCallToAction = (TextView) firstNativeAdView.findViewById(R.id.native_ad_call_to_action);

                adTitle.setText(firstNativeAd.getAdTitle());
                adSocialContext.setText(firstNativeAd.getAdSocialContext());
                adBody.setText(firstNativeAd.getAdBody());
                adCallToAction.setText(firstNativeAd.getAdCallToAction());
                NativeAd.downloadAndDisplayImage(firstNativeAd.getAdIcon(), adIcon);
                adMedia.setNativeAd(firstNativeAd);

                LinearLayout adChoicesContainer = (LinearLayout) firstNativeAdView.findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(mainActivity, firstNativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adTitle);
                clickableViews.add(adCallToAction);

                // Only the title and call-to-action are clickable, registered against the whole
                // container.
                firstNativeAd.registerViewForInteraction(firstAdContainer, clickableViews);
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Failures are only logged, with no retry, so the container stays empty.
                AppLog.logError("facebook", error.getErrorCode() + "");
                AppLog.logError("facebook", error.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // The ad is new on every call, so this check passes and a request is made each time the
        // method runs.
        if (!firstNativeAd.isAdLoaded()) {
            firstNativeAd.loadAd();
        }
    }

    /**
     * Only creates the second ad object and inflates its view. No request is made here.
     * `loadNativeAdInto` must run afterwards, since it uses both `secondNativeAd` and
     * `secondNativeAdView`.
     */
    public static void loadSecondNativeAd() {
        LayoutInflater inflater = LayoutInflater.from(mainActivity);

        LinearLayout.LayoutParams containerLlParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        secondNativeAd = new NativeAd(mainActivity, "YOUR_PLACEMENT_ID_2");
        secondNativeAdView = (LinearLayout) inflater.inflate(R.layout.native2_layout, null);
        secondNativeAdView.setLayoutParams(containerLlParams);
    }

    /**
     * Looks up `ll_native2container` inside the given view, sets the listener and requests the ad.
     * On load, the single `secondNativeAdView` built by `loadSecondNativeAd` is added to that
     * container.
     */
    public static void loadNativeAdInto(View parentView) {
        secondAdContainer = (LinearLayout) parentView.findViewById(R.id.ll_native2container);
        secondNativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                if (secondNativeAd != null) {
                    secondNativeAd.unregisterView();
                }

                // `secondNativeAdView` is one shared instance, so it is attached to whichever
                // container was found most recently.
                secondAdContainer.addView(secondNativeAdView);

                ImageView adIcon = (ImageView) secondNativeAdView.findViewById(R.id.native_ad_icon);
                TextView adTitle = (TextView) secondNativeAdView.findViewById(R.id.native_ad_title);
                MediaView adMedia = (MediaView) secondNativeAdView.findViewById(R.id.native_ad_media);
                TextView adSocialContext = (TextView) secondNativeAdView.findViewById(R.id.native_ad_social_context);
                TextView adBody = (TextView) secondNativeAdView.findViewById(R.id.native_ad_body);
                TextView adCallToAction = (TextView) secondNativeAdView.findViewById(R.id.native_ad_call_to_action);

                adTitle.setText(secondNativeAd.getAdTitle());
                adSocialContext.setText(secondNativeAd.getAdSocialContext());
                adBody.setText(secondNativeAd.getAdBody());
                adCallToAction.setText(secondNativeAd.getAdCallToAction());
                NativeAd.downloadAndDisplayImage(secondNativeAd.getAdIcon(), adIcon);
                adMedia.setNativeAd(secondNativeAd);

                LinearLayout adChoicesContainer = (LinearLayout) secondNativeAdView.findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(mainActivity, secondNativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adTitle);
                clickableViews.add(adCallToAction);

                secondNativeAd.registerViewForInteraction(secondAdContainer, clickableViews);
            }

            @Override
            public void onError(Ad ad, AdError error) {
                AppLog.logError("facebook", error.getErrorCode() + "");
                AppLog.logError("facebook", error.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // An exception thrown by `loadAd` is printed and swallowed, which leaves the container
        // empty.
        try {
            if (!secondNativeAd.isAdLoaded()) {
                secondNativeAd.loadAd();
            }
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Plain holder for one guide page. `showGuideDialog` reads its package-private fields
     * directly.
     */
    public static class GuideStep {
        Drawable icon;
        String title;
        String text;
    }
}
