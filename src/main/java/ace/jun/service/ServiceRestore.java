/*
 * Service that brings the main screen back: on creation it launches MainActivity from the
 * application context, and each start command stops the service right away, so it lives only long
 * enough to start that launch.
 */
package ace.jun.service;

import ace.jun.shortcuts.MainActivity;
import ace.jun.tool.AppLog;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class ServiceRestore extends Service {

    private String tag = "ServiceRestore";

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        AppLog.logWarning(tag, "Service Create");
        super.onCreate();
        Context context = getApplicationContext();
        // NEW_TASK is required because a service has no activity task to launch into.
        startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.logWarning(tag, "Service End");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf();
        return Service.START_STICKY;
    }
}
