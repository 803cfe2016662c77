/*
 * Holds the drawer panel's settings as plain public ints; sizes, colours, alphas and the grid's
 * rows and columns are kept as given, with no range checks.
 */
package ace.jun.model;

/**
 * Drawer panel look; row 1 of the TABOPTION table. name is the 0/1 "show label" flag, iconColor
 * the label colour.
 */
public class TabOptionConfig {
	public int anim;
	public int name;
	public int iconSize;
	public int nameSize;
	public int iconColor;
	public int backColor;
	public int nameColorAlpha;
	public int backColorAlpha;
	public int nameColorOriginal;
	public int backColorOriginal;
	public int columns;
	public int appCheck;
	public int rows;
	public int autoFit;
	public int center;
}
