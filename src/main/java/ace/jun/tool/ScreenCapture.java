/*
 * Takes one screenshot in an Activity that exists only for that. onCreate asks the user for
 * capture permission. onActivityResult turns the grant into a MediaProjection that mirrors the
 * screen into a one-image ImageReader at full display size. The first frame that arrives is
 * cropped, written as a PNG in the app's external files folder and handed to ServiceCaptureView by
 * path. The projection, display and reader live in fields so save can release them before
 * finishing.
 */
package ace.jun.tool;

import ace.jun.service.ServiceCaptureView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Takes one screenshot: asks for the screen capture, captures one frame into a PNG, then shows it
 * through ServiceCaptureView.
 */
public class ScreenCapture extends Activity {
    private static final int REQUEST_CAPTURE = 1;
    private MediaProjection projection;
    private VirtualDisplay display;
    private ImageReader reader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // A cancelled request or a projection that cannot be created ends the activity at once,
        // before anything is set up.
        if (requestCode != REQUEST_CAPTURE || resultCode != RESULT_OK
                || (projection = manager.getMediaProjection(resultCode, data)) == null) {
            finish();
            return;
        }
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // maxImages is 1, so acquireLatestImage has at most one frame to return; the listener runs
        // on the main looper.
        reader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 1);
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                Image image = imageReader.acquireLatestImage();
                if (image != null) {
                    save(image, metrics.widthPixels, metrics.heightPixels);
                }
            }
        }, new Handler(Looper.getMainLooper()));
        // From SDK 34 on, capture starts only once a callback is registered.
        projection.registerCallback(new MediaProjection.Callback() {}, null);
        display = projection.createVirtualDisplay("capture", metrics.widthPixels, metrics.heightPixels,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
    }

    private void save(Image image, int width, int height) {
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        // Rows may be padded past the visible width: with a 4352-byte stride and 4-byte pixels the
        // bitmap is 1088 wide even on a 1080-wide screen, and the buffer copy needs that full
        // width.
        int rowWidth = plane.getRowStride() / plane.getPixelStride();
        Bitmap bitmap = Bitmap.createBitmap(rowWidth, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        image.close();
        File file = new File(getExternalFilesDir(null), "capture_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Crops the padding away by keeping only the first width columns.
            Bitmap.createBitmap(bitmap, 0, 0, width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
            startService(new Intent(this, ServiceCaptureView.class).putExtra("capture", file.getAbsolutePath()));
        } catch (Exception e) {
            AppLog.logWarning("ScreenCapture", e.toString());
        }
        // Cleanup runs whether or not the file was written, ending capture after the first frame.
        display.release();
        reader.close();
        projection.stop();
        finish();
    }
}
