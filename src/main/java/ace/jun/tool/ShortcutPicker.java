/*
 * Lets the user pick an app that offers shortcuts, then turns the chosen shortcut into a URI, a
 * display name and an optional icon and passes them to a callback. Control moves through request
 * codes in the host activity: the picker returns under 1000, that choice is launched under 1002,
 * and its reply is decoded. The host must forward its onActivityResult calls here for the chain to
 * advance.
 */
package ace.jun.tool;

import ace.jun.shortcuts.MainActivity;
import ace.jun.shortcuts.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;

public class ShortcutPicker {

    private Context context;
    private MainActivity activity;
    private ShortcutCallback callback;


    public ShortcutPicker(MainActivity activity, ShortcutCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.context = this.activity.getApplicationContext();
    }

    /**
     * With ignoreUri false, a result is always returned: the activity label, else the activity
     * class name, else the intent's URI string. With ignoreUri true it returns null when the
     * intent resolves to no activity.
     */
    private String resolveLabel(Intent i, boolean ignoreUri) {
        final PackageManager pm = activity.getPackageManager();
        final ActivityInfo ai = i.resolveActivityInfo(pm, PackageManager.GET_ACTIVITIES);
        String result = null;
        if (ai != null) {
            result = ai.loadLabel(pm).toString();
            if (result == null && !ignoreUri)
                result = ai.name;
        }
        if (result == null && !ignoreUri)
            result = i.toUri(0);
        return result;
    }

    private void handleCreateShortcut(Intent data) {
        final Intent i = data;
        // Results under 1001 carry the launch intent directly, so it is stored as a static
        // shortcut with no icon.
        callback.addShortcut(i.toUri(0), resolveLabel(i, false), null, true);
    }

    private void startActivityForRequest(Intent data, int extraReq, int execReq) {
        // The intent picked under 1000 is started as-is, and its reply comes back under execReq.
        activity.startActivityForResult(data, execReq);
    }

    private void handleShortcutResult(Intent data) {
        final Intent result = data;
        final Intent launch = (Intent) result.getParcelableExtra("android.intent.extra.shortcut.INTENT");
        // The shortcut name is copied into the launch intent so it becomes part of the stored URI.
        launch.putExtra("android.intent.extra.shortcut.NAME", result.getStringExtra("android.intent.extra.shortcut.NAME"));
        // The contacts quick-contact action is rewritten as a plain view action in the URI text.
        final String uri = launch.toUri(0).replaceAll(
                "com.android.contacts.action.QUICK_CONTACT",
                Intent.ACTION_VIEW);
        final Parcelable p = result.getParcelableExtra("android.intent.extra.shortcut.ICON");
        Bitmap icon = p != null && p instanceof Bitmap ? (Bitmap) p : null;
        // A bitmap icon wins; otherwise the icon is looked up by resource name in the owning
        // package's resources, and any failure leaves it null.
        if (icon == null) {
            final Parcelable res = result.getParcelableExtra("android.intent.extra.shortcut.ICON_RESOURCE");
            if (res != null && res instanceof Intent.ShortcutIconResource) {
                try {
                    final Intent.ShortcutIconResource ir = (Intent.ShortcutIconResource) res;
                    final Resources resources = activity.getPackageManager().getResourcesForApplication(ir.packageName);
                    final int id = resources.getIdentifier(ir.resourceName, null, null);
                    icon = BitmapFactory.decodeResource(resources, id);
                } catch (final Exception ex) {
                    AppLog.logNotice("ROMControl.ShortcutPicker", "Could not load shortcut icon: " + res);
                }
            }
        }
        callback.addShortcut(uri, buildShortcutName(launch), icon, false);
    }

    private String buildShortcutName(Intent data) {
        final Intent launch = data;
        final String intentName = resolveLabel(launch, true);
        final String linkName = launch.getStringExtra("android.intent.extra.shortcut.NAME");
        String result = linkName;
        // For example, a label of "Maps" and a link name of "Home" give "Maps: Home". Without a
        // label the link name alone is used, and without a link name the URI string is used.
        if (intentName != null && linkName != null) {
            result = intentName + ": " + linkName;
        } else if (linkName == null) {
            result = launch.toUri(0);
        }
        return result;
    }

    public void launchShortcutPicker() {
        final Bundle args = new Bundle();
        final Intent i = new Intent(Intent.ACTION_PICK_ACTIVITY);
        i.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
        i.putExtra(Intent.EXTRA_TITLE, context.getResources().getString(R.string.shortcuts));
        i.putExtras(args);
        activity.startActivityForResult(i, 1000);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results, and request codes other than the three listed, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    startActivityForRequest(data, 1001, 1002);
                    break;
                case 1001:
                    handleCreateShortcut(data);
                    break;
                case 1002:
                    handleShortcutResult(data);
                    break;
            }
        }
    }


    public interface ShortcutCallback {
        /**
         * The icon may be null; staticSC is true only for shortcuts from the 1001 path.
         */
        public void addShortcut(String uri, String name, Bitmap icon, boolean staticSC);
    }
}
