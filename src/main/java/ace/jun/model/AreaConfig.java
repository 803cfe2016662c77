/*
 * Holds every edge strip's visibility, size and position for both orientations as plain public
 * ints, with no checks on their ranges.
 */
package ace.jun.model;

/**
 * Edge trigger areas; row 1 of the AREA table. V is portrait, H landscape. The visibilities hold
 * View.VISIBLE or View.GONE, areaEnabled is a 0/1 flag.
 */
public class AreaConfig {
	public int leftV, rightV, bottomV;
	public int leftH, rightH, bottomH;
	/**
	 * Positions are screen coordinates of the strip's centre along its edge, as Utils describes
	 * for stored strip positions.
	 */
	public int leftHeightV, leftWidthV, leftPositionV;
	public int rightHeightV, rightWidthV, rightPositionV;
	public int bottomHeightV, bottomWidthV, bottomPositionV;
	public int leftHeightH, leftWidthH, leftPositionH;
	public int rightHeightH, rightWidthH, rightPositionH;
	public int bottomHeightH, bottomWidthH, bottomPositionH;
	public int areaEnabled;
	// custom Y positions; not stored
	public int customY;
	public int portraitFirstCustomY, portraitSecondCustomY, portraitThirdCustomY;
	public int landscapeFirstCustomY, landscapeSecondCustomY, landscapeThirdCustomY;
}
