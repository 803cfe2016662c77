/*
 * Holds one shortcut's stored fields plus its decoded icon. The icon columns carry Base64 PNG text
 * as made by Utils.bitmapToBytes, and Utils.loadDrawable turns such text back into the Drawable
 * kept in icon.
 */
package ace.jun.model;

import android.graphics.drawable.Drawable;

/**
 * One shortcut; one row of a ShortcutTable. Apps keep their package in packageName and their
 * activity in activityName; tools keep their tool key and launcher shortcuts their intent URI in
 * packageName.
 */
public class ShortcutItem {
	private int id;
	public String name;
	public String packageName;
	// the styled icon as stored text (icon column)
	public String iconRaw;
	public String type;
	// the unstyled icon as stored text (originalicon column)
	public String originalIcon;
	public int order;
	public String activityName;
	// the styled icon shown at runtime; not stored
	public Drawable icon;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
