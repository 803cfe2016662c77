package ace.jun.ads;

import android.graphics.drawable.Drawable;

/**
 * This class is a simple bean
 */
public class AppItem {

  /**
   * Same four fields as AppEntry. A plain holder with no behaviour of its own.
   */
  public String packageName;
  public String activityName;
  public String label;
  public Drawable icon;

}
