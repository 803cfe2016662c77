/*
 * Loads the device's launcher activities into one shared list of AppEntry objects, sorted by
 * label, each with a resized icon. A single instance is created on the first getInstance call and
 * keeps that call's context; contexts passed on later calls are ignored. loadIfEmpty loads only
 * when the list is empty, while loadApps always rebuilds it. After a rebuild it records the
 * activity count in the tab option config and saves it, so AppController.configHolder must be set
 * before any load.
 */
package ace.jun.ads;

import ace.jun.shortcuts.R;
import ace.jun.tool.AppLog;
import ace.jun.tool.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The class is used for loading all apps from the package manager (launchable apps) Loaded items are stored in
 * a list.
 */
public class AppList {
  /**
   * Filled only by loadApps. getItems returns this same list, so callers see later clears and
   * reloads.
   */
  private ArrayList<AppEntry> items;
  public static AppList instance;
  private Context context;

  private AppList(Context context) {
    this.context = context;
    items = new ArrayList<>();
  }

  public static AppList getInstance(Context context) {
    if (instance == null) {
      synchronized (AppList.class) {
        if (instance == null)
          instance = new AppList(context);
      }
    }
    return instance;
  }

  /**
   * Returns true only when the list was empty and a load ran. For example, a second call after a
   * load that found activities returns false. If no activity resolves, the list stays empty and
   * every call reloads.
   */
  public boolean loadIfEmpty() {
    boolean needsReload = false;
    if (items.size() == 0) {
      needsReload = true;
      loadApps();
    }
    return needsReload;
  }

  /**
   * Replaces items with the launchable apps.
   */
  public void loadApps() {
    items.clear();
    PackageManager manager = context.getPackageManager();
    Intent i = new Intent(Intent.ACTION_MAIN, null);
    i.addCategory(Intent.CATEGORY_LAUNCHER);
    // The raw List lets the anonymous Comparator below cast each element to ResolveInfo.
    final List availableActivities = manager.queryIntentActivities(i, 0);
    int iconSize = context.getResources().getDimensionPixelSize(R.dimen.loadicon_size);
    // Sorts by label, ignoring case. Both labels are loaded on every comparison, and each entry's
    // label is loaded again in the loop below.
    Collections.sort(availableActivities, new Comparator() {
      public final int compareByLabel(ResolveInfo resolveinfo, ResolveInfo resolveinfo1) {
        String s = resolveinfo.loadLabel(manager).toString();
        String s1 = resolveinfo1.loadLabel(manager).toString();
        return s.compareToIgnoreCase(s1);
      }

      public int compare(Object obj, Object obj1) {
        return compareByLabel((ResolveInfo) obj, (ResolveInfo) obj1);
      }
    });
    for (Iterator iterator = availableActivities.iterator(); iterator.hasNext(); ) {
      ResolveInfo ri = (ResolveInfo) iterator.next();
      AppEntry item = new AppEntry();
      item.packageName = ri.activityInfo.packageName;
      item.activityName = ri.activityInfo.name;
      item.label = ri.loadLabel(manager).toString();
      // Each icon is scaled to the loadicon_size dimension, in pixels.
      item.icon = (Utils.fitDrawable(context, ri.loadIcon(manager), iconSize));
      AppLog.logDebug("PKG", ri.activityInfo.packageName);
      AppLog.logDebug("activity", ri.activityInfo.name);
      items.add(item);
    }
    // appCheck is the number of resolved activities and is saved right after the load.
    AppController.configHolder.getTabOptionConfig().appCheck = availableActivities.size();
    AppController.configHolder.saveTabOptions();
  }

  public ArrayList<AppEntry> getItems() {
    if (items == null)
      AppController.mainActivity.finish();
    return items;
  }

}
