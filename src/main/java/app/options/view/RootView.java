/*
 * A RelativeLayout that watches keys passing through it. When back, volume up, volume down, home
 * or app switch is released, it hides the ServiceView given by setServiceView, then passes every
 * event on unchanged so normal handling still happens. Focus changes are only logged.
 */
package app.options.view;

import ace.jun.activearea.ServiceView;
import ace.jun.tool.AppLog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class RootView
        extends RelativeLayout {
    public RootView(Context context) {
        super(context);
    }

    public RootView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    private ServiceView serviceView;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release is acted on, so a held key that repeats key-down events hides the view
        // once; key-down events pass through untouched.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                AppLog
                        .logDebug("dispatchKeyEvent", "KEYCODE_BACK " +
                                event.getKeyCode());
                // serviceView must have been set through setServiceView before any key arrives, or
                // this throws NullPointerException.
                serviceView.hide();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                AppLog
                        .logDebug("dispatchKeyEvent", "KEYCODE_VOLUME_UP " +
                                event.getKeyCode());
                serviceView.hide();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                AppLog
                        .logDebug("dispatchKeyEvent", "KEYCODE_VOLUME_DOWN " +
                                event.getKeyCode());
                serviceView.hide();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
                AppLog
                        .logDebug("dispatchKeyEvent", "KEYCODE_HOME " +
                                event.getKeyCode());
                serviceView.hide();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_APP_SWITCH) {
                AppLog
                        .logDebug("dispatchKeyEvent", "KEYCODE_APP_SWITCH " +
                                event.getKeyCode());
                serviceView.hide();
            }
        }
        // Returns the parent's result whether or not the view was hidden, so this layout never
        // consumes the key itself.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        AppLog.logDebug("onWindowFocusChanged", "hasWindowFocus : " + hasWindowFocus);
    }

    /**
     * Must be called before the first key event reaches this layout.
     */
    public void setServiceView(ServiceView view) {
        serviceView = view;
    }
}
