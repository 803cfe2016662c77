/*
 * Ties a logo dialog to this service's lifetime: AppController shows it when the service is
 * created and dismisses it when the service is destroyed. ServiceDrawer stops the service once
 * initialization finishes or it hands off to MainActivity.
 */
package ace.jun.service;

import ace.jun.ads.AppController;
import ace.jun.tool.AppLog;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ServiceInitLogo extends Service {
  private String TAG = "ServiceInitLogo";

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    AppLog.logWarning(TAG, "Service Create");
    super.onCreate();
    AppController.showLogoDialog();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    AppLog.logWarning(TAG, "Service End");
    AppController.dismissLogoDialog();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    return START_STICKY;
  }
}
