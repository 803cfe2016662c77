/*
 * Decides at startup whether the app may draw over other apps, and either runs the startup task or
 * guides the user to the overlay settings screen. When the permission is missing on Android M and
 * later, a blocking dialog sends the user to settings and closes the activity. A polling runnable
 * on the shared handler then reopens MainActivity once access is granted. The retry counter,
 * back-press time and handler are instance state shared by the dialog, the poller and
 * stopOverlayCheck.
 */
package ace.jun.tool;

import ace.jun.ads.AppController;
import ace.jun.shortcuts.MainActivity;
import ace.jun.shortcuts.R;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

public class PermissionChecker {

    /**
     * Holds the first instance built by getInstance; later calls get it back and ignore their
     * context argument.
     */
    public static PermissionChecker instance;
    private Context context;
    /**
     * A no-argument Handler binds to the looper of the thread that builds this object, so
     * construction must happen on a looper thread such as the main thread.
     */
    private Handler handler;
    /**
     * Counts failed polls since the last reset; it is set back to 0 when access is granted or
     * polling gives up.
     */
    private int overlayRetries;
    /**
     * Starts at 0, so the first back press always shows the toast rather than finishing.
     */
    private long lastBackPressTime;

    public PermissionChecker(Context context) {
        this.context = context;
        this.handler = new Handler();
    }

    public static synchronized PermissionChecker getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionChecker(context);
        }
        return instance;
    }

    private void showOverlayGuide() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_overappguide, (ViewGroup) AppController.mainActivity.findViewById(R.id.layout_root));

        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(AppController.mainActivity, R.style.AppTheme).create();
        dialog.setView(dialogView);
        dialog.setCancelable(false);

        // Back must be pressed twice within two seconds to close the activity.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Only the key-up half is handled, so one press is counted once and not twice.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (System.currentTimeMillis() > lastBackPressTime + 2000) {
                        lastBackPressTime = System.currentTimeMillis();
                        Toast.makeText(AppController.mainActivity, AppController.mainActivity.getResources().getString(R.string.alret_finish), Toast.LENGTH_SHORT).show();
                    } else if (System.currentTimeMillis() <= lastBackPressTime + 2000) {
                        AppController.mainActivity.finish();
                    }
                }
                // Returning true for every key consumes all key events, so the dialog does no key
                // handling of its own.
                return true;
            }
        });

        // The window bar color setters exist only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().setNavigationBarColor(context.getResources().getColor(R.color.colorPrimaryDark));
            dialog.getWindow().setStatusBarColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }
        dialog.show();
        ((Button) dialogView.findViewById(R.id.bt_set)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + AppController.mainActivity.getPackageName()));
                AppController.mainActivity.startActivityForResult(intent, 345);
                // Polling starts about one second later on the shared handler and keeps running
                // after the activity below is finished.
                handler.postDelayed(overlayChecker, 1000);
                AppController.mainActivity.finish();
            }
        });
        AppController.stopLogoService();
    }

    public boolean checkBootPermission() {
        boolean bootPerm = false;
        // When the permission is missing, the request is answered later through request code 456,
        // so this call still returns false even if the user then grants it.
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(AppController.mainActivity, Manifest.permission.RECEIVE_BOOT_COMPLETED) != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(
                    AppController.mainActivity,
                    new String[]{Manifest.permission.RECEIVE_BOOT_COMPLETED},
                    456);
            AppLog.logDebug("boot", "false");
        } else {
            bootPerm = true;
            AppLog.logDebug("boot", "true");
        }
        return bootPerm;
    }

    public void checkOverlayPermission() {
        // Below API 23 overlay access is granted at install time, so the startup task runs
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(AppController.mainActivity)) {
                showOverlayGuide();
            } else {
                AppController.runStartupTask();
            }
        } else {
            AppController.runStartupTask();
        }
    }

    // Polls once a second until the overlay permission is granted, giving up after 30 tries.
    private Runnable overlayChecker = new Runnable() {
        @Override
        public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(AppController.mainActivity)) {
                    AppLog.logDebug("overCheck", "" + overlayRetries);
                    // Counter values 0 to 29 each schedule another poll; the run that finds 30
                    // gives up, which comes about 31 seconds after the first poll.
                    if (overlayRetries < 30) {
                        overlayRetries++;
                        // Removing before posting keeps at most one pending poll in the queue.
                        handler.removeCallbacks(overlayChecker);
                        handler.postDelayed(overlayChecker, 1000);
                    } else {
                        AppLog.logDebug("overCheck", "deney");
                        overlayRetries = 0;
                        Toast.makeText(context, context.getResources().getString(R.string.permission_required), Toast.LENGTH_LONG).show();
                        AppController.mainActivity.finish();
                    }
                } else {
                    AppLog.logDebug("overCheck", "allow");
                    handler.removeCallbacks(overlayChecker);
                    overlayRetries = 0;
                    Intent intent = new Intent(context, MainActivity.class);
                    // The flag is needed because context need not be an activity and the earlier
                    // activity was finished.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }
    };

    public void stopOverlayCheck() {
        if (handler != null && overlayChecker != null)
            handler.removeCallbacks(overlayChecker);
    }
}
