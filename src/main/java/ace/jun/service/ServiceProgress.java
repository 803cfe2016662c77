/*
 * Service whose lifetime matches a progress dialog: creating it shows AppController's progress
 * dialog and destroying it hides it. onBind returns null, and START_STICKY asks the system to
 * recreate the service if its process is killed, which would show the dialog again.
 */
package ace.jun.service;

import ace.jun.ads.AppController;
import ace.jun.tool.AppLog;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ServiceProgress extends Service {

    private String tag = "ServiceProgress";

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        AppLog.logWarning(tag, "Service Create");
        super.onCreate();
        AppController.showProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.logWarning(tag, "Service End");
        AppController.hideProgressDialog();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

}
