/*
 * Shows a captured image in a full-screen overlay for a short moment. onCreate attaches an empty
 * overlay window. Each start command carrying a capture path loads that file into the overlay with
 * a slide-up animation. 900 ms later the service stops itself, so onDestroy detaches the overlay.
 */
package ace.jun.service;

import ace.jun.shortcuts.R;
import ace.jun.tool.AppLog;
import ace.jun.tool.ViewCleaner;
import ace.jun.tool.Utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

/**
 * Service for display capture view
 */
public class ServiceCaptureView extends Service {
  /**
   * Milliseconds between showing the image and stopping the service. Each showCapture schedules
   * its own stop, so a second capture inside this window is still ended by the first stop.
   */
  private final int hideDelay = 900;
  private WindowManager windowManager;
  private String TAG = "ServiceCaptureView";
  private LinearLayout container;
  private WindowManager.LayoutParams layoutParams;
  private ImageView imageView;

  /**
   * Add the overlay to the stage
   */
  private void addOverlay() {
    layoutParams = new WindowManager.LayoutParams();
    container = new LinearLayout(getApplicationContext());
    imageView = new ImageView(getApplicationContext());

    LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    imageView.setLayoutParams(img_params);
    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    layoutParams.gravity = Gravity.CENTER;
    layoutParams.format = PixelFormat.TRANSLUCENT;
    // TYPE_APPLICATION_OVERLAY is required for overlays from API 26 on; older releases use
    // TYPE_SYSTEM_ALERT.
    if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT)
      layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    else
      layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    // The overlay neither takes focus nor receives touches, so input reaches the apps beneath
    // while the image is shown.
    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

    container.addView(imageView);
    windowManager.addView(container, layoutParams);
  }

  /**
   * Show the capture view
   *
   * @param path path/to/capture.png
   */
  private void showCapture(final String path) {
    // The image is set from the view's message queue rather than directly. A missing file leaves
    // the overlay empty, but the stop below is still scheduled.
    imageView.postDelayed(new Runnable() {
      @Override
      public void run() {
        File capture = new File(path);
        if (capture.exists()) {
          imageView.setImageURI(Uri.fromFile(capture));
          imageView.setVisibility(View.VISIBLE);
          imageView.startAnimation(Utils.loadAnimation(getApplicationContext(), R.anim.slide_to_up));
        }

      }
    }, 0);
    imageView.postDelayed(new Runnable() {
      @Override
      public void run() {
        ServiceCaptureView.this.stopService(new Intent(getApplicationContext(), ServiceCaptureView.class));
      }
    }, hideDelay);
  }

  /**
   * Remove the overlay
   */
  private void removeOverlay() {
    // Any failure while detaching, such as the container not being attached, is swallowed so
    // onDestroy completes.
    try {
      container.removeAllViews();
      windowManager.removeView(container);
      ViewCleaner.release(container);
    } catch (Exception e) {

    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    AppLog.logDebug(TAG, "Service Create");
    super.onCreate();
    windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    addOverlay();
  }

  @Override
  public void onDestroy() {
    AppLog.logDebug(TAG, "onDestroy Service");
    super.onDestroy();
    removeOverlay();
  }

  /**
   * START_STICKY lets the system restart the service with a null intent, which the null check
   * turns into a no-op.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String path = intent.getStringExtra("capture");
      if (path != null)
        showCapture(path);
    }
    return START_STICKY;
  }
}
