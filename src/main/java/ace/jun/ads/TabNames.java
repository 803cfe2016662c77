/*
 * Public static strings that name the app, shortcuts and tool tabs and the drawer tab, plus three
 * space-padded filter markers.
 */
package ace.jun.ads;

public class TabNames {
  // all tabs name
  public static String APP = "APP";
  public static String SHORTCUTS = "SHORTCUTS";
  public static String TOOL = "TOOL";

  // All drawer tab name
  public static String DRAWER = "drawer";

  public static String APOSTROPHE_FILTER = " ??S_APOSTROPHE?? ";
  public static String QUOTATION_FILTER = " ??S_QUOTATION?? ";
  public static String SEMICOLON_FILTER = " ??S_SEMICOLON?? ";
}
