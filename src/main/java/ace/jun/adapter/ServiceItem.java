package ace.jun.adapter;

import android.graphics.drawable.Drawable;

/**
 * One service entry. packageName, className and componentKey are passed to ServiceView when the
 * entry is opened.
 */
public class ServiceItem {
    public String label;
    public Drawable icon;
    public String packageName;
    public String className;
    public String componentKey;
}
