/*
 * Acts as the entry point from the accessibility system: when it connects, it checks that three
 * setup data files exist and, on newer platforms, that overlay permission is granted, then starts
 * ServiceAppLauncher; otherwise it opens MainActivity. Unbinding stops ServiceAppLauncher again,
 * so the overlay service runs only while this service is bound. Accessibility events and
 * interrupts are ignored.
 */
package ace.jun.service;

import ace.jun.h.FileUtil;
import ace.jun.h.Logger;
import ace.jun.shortcuts.MainActivity;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import java.io.File;

public class ShortcutsAccService extends AccessibilityService {
    private final String serviceTag = "ShortcutsAccService";

    public ShortcutsAccService() {
    }
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

    }
    // Opens the setup activity when any of the data files is missing.
    private void checkSetupFiles(){
        String path = getFilesDir().toString();
        // The directory is created even when the files then turn out to be missing.
        FileUtil.makeDirectory(path + "/SimpleControlData/");
        File areadata = new File(path + "/SimpleControlData/adata");
        File optiondata = new File(path + "/SimpleControlData/optiondata");
        File fadata = new File(path + "/SimpleControlData/fadata");

        Logger.debug(serviceTag, areadata.getPath());
        Logger.debug(serviceTag, optiondata.getPath());
        Logger.debug(serviceTag, fadata.getPath());
        if (areadata.exists() && fadata.exists() && optiondata.exists())
            startLauncherService();
        else {
            Logger.debug(serviceTag, "nofile");
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // NEW_TASK is required to start an activity from a service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
    private void startLauncherService(){
        // API 23 introduced the runtime overlay permission; older versions grant it at install, so
        // the service starts directly.
        if (Build.VERSION.SDK_INT >= 23) {

            if (!Settings.canDrawOverlays(getApplicationContext())) {

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else
                startService(new Intent(getApplicationContext(), ServiceAppLauncher.class));
        } else
            startService(new Intent(getApplicationContext(), ServiceAppLauncher.class));
    }
    @Override
    public void onInterrupt() {

    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopService(new Intent(getApplicationContext(), ServiceAppLauncher.class));
        return super.onUnbind(intent);
    }

    @Override
    public void onServiceConnected() {
        checkSetupFiles();
    }
}
