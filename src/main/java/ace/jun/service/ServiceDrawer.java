/*
 * Hosts the app's overlay UI through the WindowManager: the grid view, the floating activator and
 * an optional active area. onCreate does one of two things. When no tab exists or overlay
 * permission is missing, it hands off to MainActivity and stops. Otherwise it runs InitTask, which
 * builds the components off the main thread, then attaches them and sets ServiceHolder.enabled.
 * Until that flag is set, onStartCommand ignores refresh intents; afterwards each intent goes to
 * the handler of its first matching extra. Components are shared with the notification receiver
 * and the accessibility service through ServiceHolder static fields.
 */
package ace.jun.service;

import ace.jun.activearea.ActiveArea;
import ace.jun.activearea.FloatingActivator;
import ace.jun.activearea.ServiceView;
import ace.jun.model.ConfigManager;
import ace.jun.model.TabTable;
import ace.jun.shortcuts.AccCheck;
import ace.jun.shortcuts.MainActivity;
import ace.jun.shortcuts.R;
import ace.jun.tool.AppLog;
import ace.jun.tool.ShortcutIcons;
import ace.jun.tool.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * This service is responsible for displaying all user interface elements on the stage
 */
public class ServiceDrawer extends Service {
  // Global vars

  private String TAG = "ServiceArea";

  /**
   * Null while the area is disabled or not yet built. AreaTask creates it, and command 6 or
   * onDestroy removes it.
   */
  private ActiveArea areaView;

  private ServiceView gridView;

  /**
   * Built after gridView, which it receives, and published as ServiceHolder.floatingActivator.
   */
  private FloatingActivator faView;

  private Resources resources;

  private WindowManager windowManager;

  /**
   * Holds the loaded configuration that the grid, activator and area read. Handlers reload parts
   * of it from storage before applying changes.
   */
  private ConfigManager settingsStore;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * Runs on InitTask's background thread. gridView must exist before faView, because the activator
   * is constructed with it. Both are published to ServiceHolder.
   */
  private void initComponents() {
    ServiceHolder.appContext = getApplicationContext();
    ShortcutIcons.initialize(getApplicationContext());
    resources = getApplicationContext().getResources();
    windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    settingsStore = new ConfigManager(getApplicationContext());
    gridView = new ServiceView(getApplicationContext(), resources, windowManager, settingsStore);
    faView = new FloatingActivator(getApplicationContext(), resources, windowManager, settingsStore, gridView);
    ServiceHolder.floatingActivator = faView;
    ServiceHolder.listener = gridView;
  }

  /**
   * Show or hide area based on settings
   *
   * @param intent
   */
  private void handleAreaRefresh(final Intent intent) {

    // Reloaded before the area calls below, so they see the saved settings.
    settingsStore.loadArea();
    // The list holds a command code followed by its arguments. For example, [0, a, b] calls
    // applyArea(a, b) and [2, a] calls resetArea(a). Codes other than 0 to 3 and 6 do nothing, and
    // codes 0 to 3 are dropped while no area exists.
    ArrayList<Integer> result = intent.getIntegerArrayListExtra("AREAREFRESH");
    switch (result.get(0)) {
      case 0:
        if (areaView != null) {
          AppLog.logDebug(TAG, "SINGLEAREA");
          areaView.applyArea(result.get(1), result.get(2));
        }
        break;
      case 1:
        if (areaView != null) {
          AppLog.logDebug(TAG, "ONOFFAREA");
          areaView.setAreaEnabled(result.get(1), result.get(2));
        }
        break;
      case 2:
        if (areaView != null) {
          AppLog.logDebug(TAG, "RESETAREA");
          areaView.resetArea(result.get(1));
        }
        break;
      case 3:
        if (areaView != null) {
          AppLog.logDebug(TAG, "IMPORTAREA");
          areaView.restoreArea(result.get(1));
        }
        break;
      case 6:
        // Create the area when enabled and missing, keep it when enabled, otherwise remove it
        if (Utils.isEnabled(result.get(1))) {
          // The area is built on a background thread and attached in AreaTask's onPostExecute, so
          // areaView stays null until that task's doInBackground runs.
          if (areaView == null) new AreaTask().execute();
          break;
        }
        if (areaView != null) {
          areaView.removeViews();
          areaView = null;
        }
        break;
    }
  }

  /**
   * Create action area {@link ActiveArea}
   */
  private void createAreaView() {
    // Runs inside AreaTask.doInBackground. The views are added to the window later, on the main
    // thread, by AreaTask.onPostExecute.
    areaView = new ActiveArea(getApplicationContext(), resources, windowManager, settingsStore, gridView);
    areaView.createViews();
    areaView.computeOffsets();
  }

  /**
   * Apply changes made to the float buttons
   *
   * @param intent
   */
  private void handleFaRefresh(final Intent intent) {
    // Acts only once initialization has finished; otherwise the request is logged and dropped. The
    // work runs on a new thread after the activator settings are reloaded, so each FAREFRESH code
    // from 0 to 3 sees the saved values.
    if (isReady()) {
      new Thread(new Runnable() {
        @Override
        public void run() {
          settingsStore.loadActivator();
          ArrayList<Integer> result = intent.getIntegerArrayListExtra("FAREFRESH");
          switch (result.get(0)) {
            case 0:
              AppLog.logDebug(TAG, "FAENABLE");
              faView.syncVisibility();
              break;
            case 1:
              AppLog.logDebug(TAG, "FASIZE");
              faView.refreshSize();
              break;
            case 2:
              AppLog.logDebug(TAG, "FABACKCOLOR");
              faView.refreshBackground();
              break;
            case 3:
              AppLog.logDebug(TAG, "FAICONCOLOR");
              faView.refreshIconColor();
              break;
          }
        }
      }).start();
    } else {
      AppLog.logDebug("nullCheck", "null");
    }
  }


  /**
   * Runs in the foreground with a notification, unless the accessibility service is connected
   */
  private void updateForeground() {
    // Called on every start command. While the accessibility service is connected, the foreground
    // notification is removed. On API 26 and later, a channel and notification are posted only
    // when this app has no active notification. Older releases post one every time, at minimum
    // priority. Notification id 1 is reused each time, and tapping the notification opens
    // AccCheck.
    NotificationManager manager =
        (NotificationManager) this.getBaseContext().getSystemService(
            Context.NOTIFICATION_SERVICE);

    if (ServiceHolder.accessibilityService != null) {
      stopForeground(true);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      if (manager.getActiveNotifications().length <= 0) {
        NotificationChannel channel = new NotificationChannel("PieControl",
            "Pie Notification", NotificationManager.IMPORTANCE_DEFAULT);
        manager.createNotificationChannel(channel);
        PendingIntent pending = PendingIntent.getActivity(this, 0, createLaunchIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getBaseContext(), "PieControl");
        builder.setSmallIcon(R.drawable.ic_noti_launcher);
        builder.setContentTitle(getResources().getText(R.string.noti_running));
        builder.setContentText(getResources().getText(R.string.noti_remove));
        builder.setContentIntent(pending);

        startForeground(1, builder.build());
      }
    } else {
      PendingIntent pending = PendingIntent.getActivity(this, 0, createLaunchIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
      NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getBaseContext(), "PieControl");
      builder.setSmallIcon(R.drawable.ic_noti_launcher);
      builder.setContentTitle(getResources().getText(R.string.noti_running));
      builder.setContentText(getResources().getText(R.string.noti_remove));
      builder.setContentIntent(pending);
      // The priority applies only to releases before API 26, where it is set per notification.
      builder.setPriority(NotificationCompat.PRIORITY_MIN);
      startForeground(1, builder.build());
    }
  }

  /**
   * Render changes for actions and layout
   *
   * @param intent
   */
  private void handleOpRefresh(final Intent intent) {
    // Writes the new value into the in-memory tab options and refreshes only the affected part of
    // the grid; nothing is saved here. Codes 0 and 7 only store the value. Code 4 needs three
    // entries, [4, color, alpha]. As an example, [2, 48] sets the icon size to 48 and calls
    // updateSize.
    if (isReady()) {
      ArrayList<Integer> result = intent.getIntegerArrayListExtra("OPREFRESH");
      switch (result.get(0)) {
        case 0:
          AppLog.logDebug(TAG, "ANIM");
          settingsStore.getTabOptionConfig().anim = result.get(1);
          break;
        case 1:
          AppLog.logDebug(TAG, "NAME");
          settingsStore.getTabOptionConfig().name = result.get(1);
          gridView.refreshAdapters();
          break;
        case 2:
          AppLog.logDebug(TAG, "ICONSIZE");
          AppLog.logDebug(TAG, result.get(1) + "");
          settingsStore.getTabOptionConfig().iconSize = result.get(1);
          gridView.updateSize();
          break;
        case 3:
          AppLog.logDebug(TAG, "LABELSIZE : " + result.get(1));
          settingsStore.getTabOptionConfig().nameSize = result.get(1);
          gridView.refreshAdapters();
          break;
        case 4:
          AppLog.logDebug(TAG, "BACKCOLOR");
          settingsStore.getTabOptionConfig().backColor = result.get(1);
          settingsStore.getTabOptionConfig().backColorAlpha = result.get(2);
          gridView.applyBackground();
          break;
        case 5:
          AppLog.logDebug(TAG, "NAMECOLOR");
          settingsStore.getTabOptionConfig().iconColor = result.get(1);
          gridView.refreshColors();
          break;
        case 6:
          AppLog.logDebug(TAG, "COLUMNS");
          // Case 6 needs four entries: command, columns, rows, auto-fit.
          settingsStore.getTabOptionConfig().columns = result.get(1);
          settingsStore.getTabOptionConfig().rows = result.get(2);
          settingsStore.getTabOptionConfig().autoFit = result.get(3);
          gridView.refreshLayout();
          break;
        case 7:
          AppLog.logDebug(TAG, "CENTER");
          settingsStore.getTabOptionConfig().center = result.get(1);
          break;
      }
    } else {
      AppLog.logDebug("nullCheck", "null");
    }
  }

  /**
   * @return an intent opening {@link AccCheck} to check the accessibility permission
   */
  private Intent createLaunchIntent() {
    Intent intent = new Intent(getApplicationContext(), AccCheck.class);
    // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK with it clears
    // any existing task for AccCheck before it opens.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.putExtra("CHECKPERMISSION", "ACC");
    return intent;
  }

  /**
   * Check if all core components are ready
   *
   * @return true when all components exist and the service is enabled
   */
  private boolean isReady() {
    // False until InitTask's onPostExecute sets ServiceHolder.enabled, and false again after
    // onDestroy nulls the fields.
    return settingsStore != null && faView != null && gridView != null && faView != null && resources != null && windowManager != null && ServiceHolder.enabled;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    try {
      // Refresh Area
      if (areaView != null) {
        // Switches the area layout to the new orientation; other orientation values leave it
        // unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
          areaView.setHorizontalArea();
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
          areaView.setVerticalArea();
      }

      // When the activator is not kept in the notification and its mode is 0, it is moved to the
      // screen side after 300 ms.
      if (settingsStore != null && faView != null && !Utils.getBooleanPref(getApplicationContext(), "ACTIVATORINNOTI") && settingsStore.getActivatorConfig().mode == 0) {
        faView.getRootView().postDelayed(new Runnable() {
          @Override
          public void run() {
            faView.hideToSide();
          }
        }, 300);
      }


      if (gridView != null) {
        // The grid is hidden at once and resized 300 ms later for the new screen size.
        gridView.hide();
        gridView.getRootView().postDelayed(new Runnable() {
          @Override
          public void run() {
            gridView.updateSize();
          }
        }, 300);
      }

    } catch (Exception e) {
      // If anything fails while adapting, a separate thread stops the service and starts it again
      // 500 ms later, so every component is rebuilt from onCreate.
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            stopSelf();
            Thread.sleep(500);
            Intent restart = new Intent(getApplicationContext(), ServiceDrawer.class);
            startService(restart);
          } catch (Exception e) {
          }
        }
      }).start();
    }
  }

  @Override
  public void onCreate() {
    AppLog.logDebug(TAG, "Service Create");
    super.onCreate();
    // Cleared first, so start commands that arrive before InitTask finishes are ignored.
    ServiceHolder.enabled = false;
    // With no tabs stored, MainActivity opens instead. This service then stops, along with the
    // progress and logo services that InitTask would otherwise stop.
    if (new TabTable(getApplicationContext()).getAllTabs().size() == 0) {
      Intent launcher = new Intent(getApplicationContext(), MainActivity.class);
      launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(launcher);
      // kill self
      stopSelf();
      stopService(new Intent(getApplicationContext(), ServiceProgress.class));
      stopService(new Intent(getApplicationContext(), ServiceInitLogo.class));
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // Display over other apps permission
        if (!Settings.canDrawOverlays(getApplicationContext())) {
          // Without overlay permission on API 23 and later, the same hand-off to MainActivity
          // happens.
          Intent launcher =
              new Intent(getApplicationContext(), MainActivity.class);
          launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(launcher);
          // kill self
          stopSelf();
          stopService(new Intent(getApplicationContext(), ServiceProgress.class));
          stopService(new Intent(getApplicationContext(), ServiceInitLogo.class));
        } else {
          new InitTask().execute();
        }
      } else {
        new InitTask().execute();
      }
    }
  }

  @Override
  public void onDestroy() {
    AppLog.logDebug(TAG, "onDestroy Service");
    super.onDestroy();
    // Views are detached before the references are cleared. ServiceHolder.enabled is reset so
    // handlers and the notification receiver stop acting on the destroyed components.
    if (gridView != null)
      gridView.removeFromWindow();
    if (areaView != null)
      areaView.removeViews();
    if (faView != null)
      faView.destroy();

    ServiceHolder.enabled = false;
    areaView = null;
    faView = null;
    gridView = null;
    resources = null;
    windowManager = null;
    settingsStore = null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, final int startId) {
    AppLog.logDebug(TAG, "onStartCommand");
    updateForeground();
    // A restarted sticky service receives a null intent, and commands sent before initialization
    // are dropped. Only the first matching extra is handled, in the order below, and integer
    // extras default to 0 when absent.
    if (intent != null && ServiceHolder.enabled) {
      if (intent.hasExtra("AREAREFRESH")) {
        handleAreaRefresh(intent);
      } else if (intent.hasExtra("FAREFRESH")) {
        handleFaRefresh(intent);
      } else if (intent.hasExtra("OPREFRESH")) {
        handleOpRefresh(intent);
      } else if (intent.hasExtra("GRID")) {
        AppLog.logDebug(TAG, "GRID");
        gridView.refreshItem(intent.getIntExtra("GRID", 0));
      } else if (intent.hasExtra("TAB")) {
        AppLog.logDebug(TAG, "TAB");
        AppLog.logDebug(TAG, intent.getIntExtra("TAB", 0) + "");
        gridView.reloadItem(intent.getIntExtra("TAB", 0));
      } else if (intent.hasExtra("ICONPACK")) {
        AppLog.logDebug(TAG, "ICONPACK");
        gridView.refreshAllIcons();
      } else if (intent.hasExtra("DEL")) {
        AppLog.logDebug(TAG, "DEL");
        gridView.removeItem(intent.getIntExtra("DEL", 0));
      } else if (intent.hasExtra("ORDER")) {
        AppLog.logDebug(TAG, "ORDER");
        gridView.syncOrder();
      }
    }
    return START_STICKY;
  }

  /**
   * doInBackground loads the settings and grid items off the main thread. onPostExecute then runs
   * on the main thread: it attaches the views and links the grid to the activator. Only after that
   * does it set ServiceHolder.enabled, so start commands begin to be handled.
   */
  class InitTask extends AsyncTask<Integer, Void, Integer> {
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Integer... params) {
      initComponents();
      settingsStore.initDefaults();
      settingsStore.loadAll();
      gridView.init();
      gridView.loadItems();
      return null;
    }

    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Integer result) {
      faView.initViews();
      faView.refreshVisibility();
      gridView.addToWindow();
      gridView.setCallback(faView);
      ServiceHolder.enabled = true;
      // The area is built only when the loaded settings enable it and no area exists yet.
      if (Utils.isEnabled(settingsStore.getAreaConfig().areaEnabled) && areaView == null) {
        new AreaTask().execute();
      }
      // Stopping these here keeps the logo dialog shown by ServiceInitLogo up until the grid is
      // attached.
      stopService(new Intent(getApplicationContext(), ServiceProgress.class));
      stopService(new Intent(getApplicationContext(), ServiceInitLogo.class));
      super.onPostExecute(result);
    }
  }

  class AreaTask extends AsyncTask<Integer, Void, Integer> {
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Integer... params) {
      createAreaView();
      return null;
    }

    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Integer result) {
      // Runs on the main thread after createAreaView. Only the progress service is stopped here,
      // because InitTask already stops the logo service.
      areaView.addViews();
      areaView.refreshArea();
      stopService(new Intent(getApplicationContext(), ServiceProgress.class));
      super.onPostExecute(result);
    }
  }

}
