/*
 * Holds one tab's stored settings together with its shortcut list and a flag for the entry that
 * has no row.
 */
package ace.jun.model;

import java.util.ArrayList;

/**
 * One tab; one row of the TABS table. tabId names the tab's ShortcutTable.
 */
public class TabItem {
	// the row id
	private int grid;
	public String tabId;
	public String name;
	public String iconPack;
	public boolean enabled;
	public int order;
	public int textColor;
	public int backColor;
	// the tab's shortcuts; not stored in TABS
	private ArrayList<ShortcutItem> items;
	// the extra entry that AppController.loadTabs adds to the tab list; it has no row
	private boolean isDefault;

	public int getGrid() {
		return grid;
	}

	public void setGrid(int grid) {
		this.grid = grid;
	}

	/**
	 * Returns the held list itself, so changes through it reach this tab; it is null until
	 * setItems is called.
	 */
	public ArrayList<ShortcutItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<ShortcutItem> items) {
		this.items = items;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
