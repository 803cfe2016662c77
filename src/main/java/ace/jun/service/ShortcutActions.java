/*
 * Runs a shortcut chosen by its string key. runAction dispatches to a static helper that either
 * performs a global action through the accessibility service kept in ServiceHolder, toggles a
 * radio, or launches a system activity. Accessibility helpers first call checkAccessibility and
 * radio toggles call hasPermission; both open AccCheck when the requirement is missing. Every
 * activity launch adds NEW_TASK because the shared context may not be an activity, and some
 * helpers do their work on a new thread.
 */
package ace.jun.service;

import ace.jun.shortcuts.AccCheck;
import ace.jun.shortcuts.R;
import ace.jun.tool.ScreenCapture;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.Toast;

public class ShortcutActions {

    /**
     * Keys are matched exactly and case-sensitively. An unknown key shows a short toast instead of
     * throwing, while a null key throws NullPointerException from the string switch.
     */
    public static void runAction(String action) {
        // Every helper receives this shared context, so ServiceHolder.appContext must be set
        // before any action runs.
        Context context = ServiceHolder.appContext;

        switch (action) {
            case "back":
                goBack(context);
                break;
            case "home":
                goHome(context);
                break;
            case "recent":
                goRecents(context);
                break;
            case "previous":
                goPrevious(context);
                break;
            case "powermenu":
                showPowerMenu(context);
                break;
            case "splitscreen":
                toggleSplitScreen(context);
                break;
            case "wifi":
                toggleWifi(context);
                break;
            case "bluetooth":
                toggleBluetooth(context);
                break;
            case "calllog":
                openCallLog(context);
                break;
            case "contacts":
                openContacts(context);
                break;
            case "camera":
                openCamera(context);
                break;
            case "volume":
                adjustVolume(context);
                break;
            case "screencapture":
                captureScreen(context);
                break;
            case "dial":
                openDialer(context);
                break;
            case "search":
                webSearch(context);
                break;
            case "notification":
                openNotificationPanel(context);
                break;
            case "voicecommand":
                voiceCommand(context);
                break;
            default:
                Toast.makeText(ServiceHolder.appContext, "No longer supported", Toast.LENGTH_SHORT).show();
                break;

        }

    }

    /**
     * Below Android 6.0 this returns true without checking, since permissions are granted at
     * install time. Otherwise a missing permission opens AccCheck with its name and
     * returns false, so the caller should skip the action.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, context.getResources().getString(R.string.need_permission),
                    Toast.LENGTH_LONG).show();
            Intent intent = new Intent(context, AccCheck.class);
            // NEW_TASK is needed because the context may not be an activity. Together with
            // CLEAR_TASK it leaves AccCheck alone in its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // AccCheck reads this extra and requests any value other than "ACC" as a runtime
            // permission.
            intent.putExtra("CHECKPERMISSION", permission);
            context.startActivity(intent);

            return false;
        }
        return true;
    }

    /**
     * Performs the action only when checkAccessibility returns false, meaning a service is
     * connected. Any exception from the service becomes a not-supported toast. goRecents,
     * showPowerMenu, toggleSplitScreen and openNotificationPanel follow the same pattern with a
     * different global action.
     */
    public static void goBack(Context context) {
        if (!checkAccessibility(context)) {
            try {
                ServiceHolder.accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
            } catch (Exception e) {
                Toast.makeText(context, context.getResources().getString(R.string.not_support), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    public static void goRecents(Context context) {
        if (!checkAccessibility(context)) {
            try {
                ServiceHolder.accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
            } catch (Exception e) {
                Toast.makeText(context, context.getResources().getString(R.string.not_support), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Sends the recents action twice, 250 ms apart. The work runs on a new thread so the sleep
     * does not block the caller's thread.
     */
    public static void goPrevious(final Context context) {
        if (!checkAccessibility(context)) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ServiceHolder.accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                        // Gives the first recents action time to take effect before the second one
                        // is sent.
                        Thread.sleep(250);
                        ServiceHolder.accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                    } catch (Exception e) {
                        // A toast needs a looper: shown from the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, context.getResources().getString(R.string.not_support),
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            });
            t.start();
        }
    }

    public static void showPowerMenu(Context context) {

        if (!checkAccessibility(context)) {
            try {
                ServiceHolder.accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
            } catch (Exception e) {
                Toast.makeText(context, context.getResources().getString(R.string.not_support), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    public static void toggleSplitScreen(Context context) {
        if (!checkAccessibility(context)) {
            try {
                ServiceHolder.accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
            } catch (Exception e) {
                Toast.makeText(context, context.getResources().getString(R.string.not_support), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Starts the home screen with a MAIN/HOME intent on a new thread. If startActivity throws, it
     * falls back to the accessibility home action.
     */
    public static void goHome(final Context context) {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_FORWARD_RESULT
                            | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(intent);
                } catch (Exception e) {
                    ServiceHolder.accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
                }
            }
        });
        t.start();
    }

    public static void captureScreen(final Context context) {

        try {

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, ScreenCapture.class);
                    // NEW_TASK with CLEAR_TASK makes ScreenCapture the only activity in its task.
                    // NO_USER_ACTION stops the activity being left from getting its
                    // onUserLeaveHint callback.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                            .FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
            });
            t.start();

        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.not_support), Toast.LENGTH_LONG)
                    .show();
        }
    }

    public static void adjustVolume(final Context context) {
        try {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    // ADJUST_SAME leaves the level unchanged, so together with FLAG_SHOW_UI the
                    // call only brings up the system volume panel.
                    audio.adjustVolume(AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                }
            });
            t.start();

        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.not_support), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Returns with no change when hasPermission fails, since it has already opened AccCheck.
     * Otherwise the state read from isWifiEnabled is inverted: on goes off, and off goes on.
     */
    public static void toggleWifi(Context context) {
        if (!hasPermission(context, Manifest.permission.CHANGE_WIFI_STATE)) {
            return;
        } else {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(false);
            } else {
                wifiManager.setWifiEnabled(true);
            }
        }
    }

    /**
     * Counts TURNING_ON as on, so a toggle pressed while the radio is starting turns it off
     * instead of enabling it again. Returns false both after opening AccCheck for a missing
     * permission and when the device has no adapter.
     */
    public static boolean isBluetoothOn(Context context) {
        if (!hasPermission(context, Manifest.permission.BLUETOOTH_ADMIN)) {
            return false;
        } else {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null
                    && (adapter.getState() == BluetoothAdapter.STATE_TURNING_ON || adapter.getState() == BluetoothAdapter.STATE_ON)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The direction comes from isBluetoothOn: ON or TURNING_ON leads to disable(), and OFF or
     * TURNING_OFF leads to enable(). The permission is checked again inside isBluetoothOn, which
     * has no visible effect once it is granted.
     */
    public static void toggleBluetooth(Context context) {

        if (!hasPermission(context, Manifest.permission.BLUETOOTH_ADMIN)) {
            return;
        } else {
            BluetoothAdapter BT = BluetoothAdapter.getDefaultAdapter();
            // devices without Bluetooth have no adapter
            if (BT == null) {
                return;
            }
            if (isBluetoothOn(context)) {
                BT.disable();
            } else {
                BT.enable();
            }

        }
    }

    public static void openNotificationPanel(Context context) {
        if (!checkAccessibility(context)) {
            try {
                ServiceHolder.accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, context.getResources().getString(R.string.not_support), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * This launcher and the voice command, dialer, contacts and call-log launchers call
     * startActivity with no catch. If no installed app handles the intent,
     * ActivityNotFoundException reaches the caller of runAction.
     */
    public static void webSearch(Context context) {

        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_FORWARD_RESULT
                | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }

    public static void voiceCommand(Context context) {
        Intent intent = new Intent(Intent.ACTION_VOICE_COMMAND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_FORWARD_RESULT
                | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }

    public static void openDialer(Context context) {

        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_FORWARD_RESULT
                | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }

    public static void openContacts(Context context) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The target is chosen by the contacts content URI, so whichever app views that URI opens.
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_FORWARD_RESULT
                | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }

    public static void openCallLog(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The target is chosen by MIME type alone, with no data URI set.
        intent.setType("vnd.android.cursor.dir/calls");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_FORWARD_RESULT
                | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }

    public static void openCamera(Context context) {
        // Uses only NEW_TASK, without the flag set the other launchers share.
        context.startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA).setFlags(Intent
                .FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Returns true when no accessibility service is connected, which means the caller must skip
     * its action. In that case it also shows a toast and opens AccCheck with "ACC" so the user is
     * guided to enable the service. Its sense is the reverse of hasPermission, which is why
     * callers test !checkAccessibility.
     */
    public static boolean checkAccessibility(Context context) {
        if (ServiceHolder.accessibilityService == null) {
            Toast.makeText(context, context.getResources().getString(R.string.need_acc),
                    Toast.LENGTH_LONG).show();
            Intent intent = new Intent(context, AccCheck.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("CHECKPERMISSION", "ACC");
            context.startActivity(intent);
            return true;
        } else
            return false;
    }
}
