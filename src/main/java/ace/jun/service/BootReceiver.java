/*
 * Starts ServiceDrawer once boot finishes, if the reboot preference is on.
 */
package ace.jun.service;

import ace.jun.tool.AppLog;
import ace.jun.tool.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the drawer service after the device boots, when "start at boot" ("reboot") is set.
 */
public class BootReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // Other actions are ignored, and an unset preference reads as false, so nothing starts until
    // the user turns it on.
    if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
        && Utils.getBooleanPref(context, "reboot")) {
      AppLog.logDebug("BootReceiver", "start drawer");
      context.startService(new Intent(context, ServiceDrawer.class));
    }
  }
}
