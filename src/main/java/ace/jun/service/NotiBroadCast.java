/*
 * Handles taps on notification buttons, which are identified by the int extra NOTIBUTTON. When the
 * drawer service is running and enabled, button 1 shows the notification, and button 2 hides the
 * grid, restores the floating activator and cancels notification 10. Any button then calls
 * openNotifications. When the service is not running, any tap starts ServiceDrawer instead.
 */
package ace.jun.service;

import ace.jun.tool.AppLog;
import ace.jun.tool.Utils;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * This broadcast receiver is used to handle commands sent from the notification drawer buttons
 */
public class NotiBroadCast extends BroadcastReceiver {
  private Context context;
  private int buttonId;

  @Override
  public void onReceive(Context context, Intent intent) {
    this.context = context;
    Bundle bundle = intent.getExtras();
    // The intent must carry extras. A missing NOTIBUTTON key yields 0, which falls to the default
    // branch.
    buttonId = bundle.getInt("NOTIBUTTON");
    AppLog.logWarning("NOTIBUTTON", buttonId + "");
    handleButton(buttonId);
  }

  private void handleButton(int button) {
    if (Utils.isServiceRunning(context)) {
      if (ServiceHolder.enabled) {
        switch (button) {
          case 1:
            ServiceHolder.listener.showNotification();
            break;
          case 2:
            ServiceHolder.listener.hideIfVisible();
            ServiceHolder.floatingActivator.restorePosition();
            NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int notifyId = 10;
            nm.cancel(notifyId);
            break;
          default:
        }
        ServiceHolder.openNotifications();
      }
    } else {
      context.startService(new Intent(context, ServiceDrawer.class));
    }
  }

}
