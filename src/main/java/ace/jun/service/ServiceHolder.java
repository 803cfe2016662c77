/*
 * Keeps process-wide static references that other components share: the app context, the connected
 * accessibility service, an overlay view, a floating activator and an enabled flag.
 * openNotifications pulls down the notification shade through that service and ignores any
 * exception.
 */
package ace.jun.service;

import ace.jun.activearea.FloatingActivator;
import ace.jun.activearea.ServiceView;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;

/**
 * 此类用于保存变量。
 * <p/>
 */
public class ServiceHolder {

    public static Context appContext;

    /**
     * Stays null until assigned elsewhere; ShortcutActions.checkAccessibility treats null as the
     * service not being enabled.
     */
    public static AccessibilityService accessibilityService;

    public static ServiceView listener;
    public static FloatingActivator floatingActivator;
    public static boolean enabled;

    public static void openNotifications() {
        if (accessibilityService != null) {
            try {
                accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
            } catch (Exception e) {
            }
        }
    }
}
