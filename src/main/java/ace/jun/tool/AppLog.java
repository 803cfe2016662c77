/*
 * Static logging helpers taking a tag and message; only logError writes anything, forwarding to
 * Android's error log, while the other levels have empty bodies.
 */
package ace.jun.tool;

import android.util.Log;

public class AppLog {
	public static void logError(String tag,String message) {
		Log.e(tag,message);
	}
	public static void logDebug(String tag,String message) {
	}
	public static void logNotice(String tag,String message) {
	}
	public static void logInfo(String tag,String message) {
	}
	public static void logWarning(String tag,String message) {
	}
	public static void logException(String tag,String message,Exception e) {
	}
	public static void logTrace(String tag,String message) {
	}	
}
