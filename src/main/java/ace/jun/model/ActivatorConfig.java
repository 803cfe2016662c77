/*
 * Holds the floating button's stored settings as plain public fields with no checks; the class has
 * no behaviour of its own.
 */
package ace.jun.model;

/**
 * Floating activator button; row 1 of the ACT table. visibility holds View.VISIBLE or View.GONE,
 * the alphas are percentages.
 */
public class ActivatorConfig {
	public int visibility;
	public int size;
	public int iconColor;
	public int backColor;
	public int iconColorOriginal;
	public int backColorOriginal;
	public int iconAlpha;
	public int backColorAlpha;
	// not stored
	public int mode;
}
