package ace.jun.adapter;

import android.graphics.drawable.Drawable;

/**
 * One service entry. target, component and type are passed to ServiceView when the
 * entry is opened.
 */
public class ServiceItem {
    public String label;
    public Drawable icon;
    public String target;
    public String component;
    public String type;
}
