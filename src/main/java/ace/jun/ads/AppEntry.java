package ace.jun.ads;

import android.graphics.drawable.Drawable;

/**
 * This class is a simple bean for a launchable app entry
 */
public class AppEntry {
  /**
   * Plain holder for one launchable activity, filled field by field in AppList.loadApps.
   */
  public String packageName;
  public String activityName;
  public String label;
  public Drawable icon;
}
