/*
 * Accessibility service that ignores all events and is used only to start ServiceDrawer and to
 * signal that the accessibility connection is active. On connect it stores itself in
 * ServiceHolder.accessibilityService, which makes ServiceDrawer drop its foreground notification
 * on the next start command. It then starts ServiceDrawer, or opens MainActivity when no tab
 * exists or overlay permission is missing on API 23 and later. On unbind it clears that reference
 * and starts ServiceDrawer again, whose next start command posts the notification.
 */
package ace.jun.service;

import ace.jun.model.TabTable;
import ace.jun.shortcuts.MainActivity;
import ace.jun.tool.AppLog;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

/**
 * This is just a dummy service when the user has the accessibility service enabled for this app, these
 * accessibility functions are currently not used
 */
public class ServiceDrawerAcc extends AccessibilityService {

  // Constants
  private final String TAG = "SimpleLauncherAccService";

  @Override
  public void onAccessibilityEvent(AccessibilityEvent event) {
  }

  @Override
  public void onInterrupt() {

  }

  @Override
  public void onServiceConnected() {
    ServiceHolder.accessibilityService = this;
    checkAppsAndStart();

  }

  /**
   * With no tabs stored, MainActivity opens and ServiceDrawer is not started.
   */
  private void checkAppsAndStart() {
    if (new TabTable(getApplicationContext()).getAllTabs().size() == 0) {
      AppLog.logDebug(TAG, "noDB");
      Intent launcher =
          new Intent(getApplicationContext(), MainActivity.class);
      launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(launcher);
    } else {
      startDrawerService();
    }
  }

  /**
   * Start {@link ServiceDrawer} to display content
   */
  private void startDrawerService() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // Display over other apps permission
      if (!Settings.canDrawOverlays(getApplicationContext())) {
        Intent launcher =
            new Intent(getApplicationContext(), MainActivity.class);
        launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(launcher);
      } else {
        Intent serviceIntent =
            new Intent(getApplicationContext(), ServiceDrawer.class);
        startService(serviceIntent);
      }
    } else {
      Intent serviceIntent =
          new Intent(getApplicationContext(), ServiceDrawer.class);
      startService(serviceIntent);
    }
  }

  @Override
  public boolean onUnbind(Intent intent) {
    ServiceHolder.accessibilityService = null;
    // The drawer service keeps running without this connection. Starting it again makes it run
    // updateForeground now that accessibilityService is null.
    Intent serviceIntent = new Intent(getApplicationContext(), ServiceDrawer.class);
    startService(serviceIntent);
    return super.onUnbind(intent);
  }

}
