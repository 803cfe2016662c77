/*
 * Gathers static helpers used across the app, with no state but one Random. Preference helpers
 * read and write SharedPreferences, the boolean ones always in the settings file. Screen helpers
 * measure the real display and the window's content area, so stored strip positions can be turned
 * into positions inside a view. Drawable helpers build on toBitmap, which the tinting, sizing and
 * encoding helpers all pass through; icons are stored as Base64 PNG text and read back by
 * loadDrawable. The file helpers share copy, which ZipUtil also uses for unpacking.
 */
package ace.jun.tool;

import ace.jun.service.ServiceDrawer;
import ace.jun.service.ServiceDrawerAcc;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Static helpers shared by the whole app: preferences, flags, screen sizes and offsets, bitmap and
 * drawable conversions, icon shaping, animations, files and service checks.
 */
public class Utils {

    /**
     * File of the preferences that callers do not name (guide, guide_area, reboot,
     * ACTIVATORINNOTI). The four-argument helpers use the file their callers name ("icon",
     * "ACTIVATOR").
     */
    private static final String PREFS = "settings";

    /**
     * One generator serves randomInt and randomString; it is unseeded, so results change from run
     * to run.
     */
    private static final Random random = new Random();

    // Preferences

    public static int getIntPref(Context context, String file, String key, int def) {
        // def is returned when the key is unset; a key stored as another type makes getInt throw
        // ClassCastException.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, def);
    }

    public static void putInt(Context context, String file, String key, int value) {
        // apply writes to disk in the background and returns at once; a read right after already
        // sees the new value.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static String getPref(Context context, String file, String key, String def) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void setPref(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Unset keys read as false.
     */
    public static boolean getBooleanPref(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void saveBooleanPref(Context context, String key, boolean value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    // Flags: the stores keep switches as 1 (on) and 0 (off)

    public static boolean isEnabled(int flag) {
        // Any value but 1, including other non-zero numbers, reads as off.
        return flag == 1;
    }

    public static int toFlag(boolean enabled) {
        return enabled ? 1 : 0;
    }

    /**
     * Strip visibilities are stored as View constants (VISIBLE, GONE).
     */
    public static boolean isVisibleValue(int visibility) {
        // GONE and INVISIBLE both read as hidden.
        return visibility == View.VISIBLE;
    }

    public static boolean isPortrait(Context context) {
        // Any orientation other than portrait, including undefined, reads as false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    // Screen sizes and offsets. Strip positions are stored as absolute screen coordinates of the
    // strip's centre: y for the left and right strips, x for the bottom strip.

    /**
     * The screen's long side, whatever the current orientation: the length of the left and right
     * edges in portrait and of the bottom edge in landscape. Together with getScreenHeight(Activity)
     * it is the screen as seen in landscape, which is what the settings screen measures both strip
     * sets against. In portrait it equals getScreenHeight(WindowManager).
     */
    public static int getScreenWidth(Activity activity) {
        Point size = getRealSize(activity.getWindowManager());
        // On a 1080 by 2400 screen this is 2400 in either orientation.
        return Math.max(size.x, size.y);
    }

    /**
     * The screen's short side, whatever the current orientation: the length of the bottom edge in
     * portrait and of the left and right edges in landscape.
     */
    public static int getScreenHeight(Activity activity) {
        Point size = getRealSize(activity.getWindowManager());
        return Math.min(size.x, size.y);
    }

    /**
     * Full width of the screen in the current orientation, system bars included.
     */
    public static int getScreenWidth(WindowManager windowManager) {
        // Unlike getScreenWidth(Activity) this follows rotation: 1080 in portrait and 2400 in
        // landscape for the same screen.
        return getRealSize(windowManager).x;
    }

    /**
     * Full height of the screen in the current orientation, system bars included.
     */
    public static int getScreenHeight(WindowManager windowManager) {
        return getRealSize(windowManager).y;
    }

    private static Point getRealSize(WindowManager windowManager) {
        Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static int getStatusBarHeight(Activity activity) {
        return getSystemDimen(activity.getResources(), "status_bar_height");
    }

    public static int getNavigationBarHeight(Activity activity) {
        return getSystemDimen(activity.getResources(), "navigation_bar_height");
    }

    private static int getSystemDimen(Resources resources, String name) {
        // Looks up the platform's own dimension by name; if the name does not exist on this
        // device, getIdentifier gives 0 and the height reads as 0.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Distance from the screen's top edge to the top of the content area of the window holding
     * view, where the settings preview strips are laid out. A stored y minus this is the y inside
     * that area. screenSize is the length of the side the position runs along (0 to screenSize);
     * the offset is within it.
     */
    public static int toOffsetX(View view, int screenSize) {
        // The result never exceeds screenSize. For content starting at y 63, a stored y of 1200
        // becomes 1137 inside the area.
        return Math.min(getContentLocation(view)[1], screenSize);
    }

    /**
     * Same as toOffsetX for the bottom strip: distance from the screen's left edge to the left of
     * the content area, so a stored x minus this is the x inside that area.
     */
    public static int toOffsetY(View view, int screenSize) {
        return Math.min(getContentLocation(view)[0], screenSize);
    }

    private static int[] getContentLocation(View view) {
        // android.R.id.content is the frame holding the window's layout; when the root has none,
        // the root's own location is used.
        View content = view.getRootView().findViewById(android.R.id.content);
        int[] location = new int[2];
        (content != null ? content : view.getRootView()).getLocationOnScreen(location);
        return location;
    }

    /**
     * Height of the status bar: the top of the visible display frame of view's window. A raw y
     * minus this is a y inside a full-screen overlay.
     */
    public static int getTopOffset(View view) {
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    /**
     * Top of the content area of view's window (below the status bar and any action bar), where
     * the preview strips are laid out, once the window is laid out; else barHeight.
     */
    public static int getTopOffset(View view, int barHeight) {
        // isLaidOut is false until the view's first layout pass, when the measured location is not
        // yet final.
        return view.isLaidOut() ? getContentLocation(view)[1] : barHeight;
    }

    /**
     * Left of the content area of view's window, for the bottom strip's x, once the window is laid
     * out; else barHeight when the bar lies along the left edge (as the navigation bar can in
     * landscape) and 0 when it does not.
     */
    public static int getBottomOffset(View view, int barHeight) {
        if (view.isLaidOut()) {
            return getContentLocation(view)[0];
        }
        // getDisplay is null while the view is not attached, which also gives 0; only ROTATION_270
        // counts as a bar on the left.
        return view.getDisplay() != null && view.getDisplay().getRotation() == Surface.ROTATION_270 ? barHeight : 0;
    }

    public static float dpToPx(Resources resources, float dp) {
        // For 8 dp at density 2.75 this gives 22.0 px; the result is not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    // Bitmaps and drawables

    /**
     * A BitmapDrawable gives its own bitmap. Any other drawable is drawn at its intrinsic size (1 px
     * when it has none) into a new bitmap; its bounds are restored afterwards.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        // The check on getBitmap covers a BitmapDrawable that holds no bitmap, which is then drawn
        // like any other drawable. The returned bitmap is the drawable's own, so changing it
        // changes the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Colour and shape drawables report -1 for intrinsic size; the max turns that into a 1 px
        // bitmap instead of a failing createBitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Drawing needs bounds set to the bitmap's size; saving and restoring them keeps the
        // drawable's place in any view that shows it.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        return bitmap;
    }

    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * The drawable scaled to a size x size square.
     */
    public static Drawable fitDrawable(Context context, Drawable drawable, int size) {
        // The scale ignores aspect ratio, so a 96 by 48 icon at size 64 becomes 64 by 64,
        // stretched vertically; true turns on filtering.
        return toDrawable(context, Bitmap.createScaledBitmap(toBitmap(drawable), size, size, true));
    }

    /**
     * A copy of the drawable in one colour: every pixel takes color, keeping its own alpha. The
     * drawable itself is not changed.
     */
    public static Drawable scaleDrawable(Context context, Drawable drawable, int color) {
        Bitmap source = toBitmap(drawable);
        Bitmap tinted = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // SRC_IN takes the filter colour and keeps the source pixel's alpha: with an opaque
        // colour, a half-transparent edge pixel stays half-transparent in the new colour.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(source, 0, 0, paint);
        return toDrawable(context, tinted);
    }

    /**
     * The floating button's icon: the drawable drawn into a size x size square, multiplied by
     * color (as the button's own icon filter) at alpha 0 to 255.
     */
    public static Drawable createIcon(Resources resources, Drawable drawable, int size, int color, int alpha) {
        // A size below 1 is raised to 1 so createBitmap gets a valid size.
        Bitmap icon = Bitmap.createBitmap(Math.max(size, 1), Math.max(size, 1), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // MULTIPLY scales each channel by the colour's: white parts take the colour fully, black
        // parts stay black.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        paint.setAlpha(alpha);
        // A null source rectangle draws the whole bitmap, scaled into the square.
        new Canvas(icon).drawBitmap(toBitmap(drawable), null, new Rect(0, 0, icon.getWidth(), icon.getHeight()), paint);
        return new BitmapDrawable(resources, icon);
    }

    /**
     * The shape drawn in mask, ready to be drawn under or over an icon, with a soft shadow of
     * shadowRadius dp around it. With 0 the mask is used as it is.
     */
    public static Bitmap toMaskBitmap(Context context, Bitmap mask, int shadowRadius) {
        if (shadowRadius <= 0) {
            // The same bitmap is returned, not a copy, so callers share it.
            return mask;
        }
        float radius = dpToPx(context.getResources(), shadowRadius);
        Bitmap output = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        int[] offset = new int[2];
        // extractAlpha blurs the mask's alpha and fills offset with where the result must be
        // drawn, since the blur grows it past the mask's edges; parts that spill past output's
        // edges are cut off.
        Bitmap shadow = mask.extractAlpha(shadowPaint, offset);
        Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shadow is drawn in black at alpha 64 of 255, about a quarter, then the mask on top,
        // so the shadow shows only around it.
        colorPaint.setColor(Color.argb(64, 0, 0, 0));
        canvas.drawBitmap(shadow, offset[0], offset[1], colorPaint);
        canvas.drawBitmap(mask, 0, 0, null);
        return output;
    }

    /**
     * Decodes an icon stored by bitmapToBytes or drawableToBytes. Null or empty text gives null.
     */
    public static Drawable loadDrawable(String data) {
        if (data == null || data.length() == 0) {
            return null;
        }
        // Text that is not valid Base64 makes decode throw IllegalArgumentException; bytes that do
        // not form an image give a null bitmap and so null.
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Resources.getSystem() needs no context, so the drawable takes the system density for its
        // intrinsic size.
        return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    /**
     * The bitmap as PNG bytes in Base64 text, the form the shortcut tables keep icons in.
     */
    public static String bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG ignores the quality argument and keeps alpha, so encoding loses nothing.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    public static String drawableToBytes(Drawable drawable) {
        return bitmapToBytes(toBitmap(drawable));
    }

    public static Animation loadAnimation(Context context, int animationId) {
        return AnimationUtils.loadAnimation(context, animationId);
    }

    // Random values

    /**
     * A random value from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        // For min 1 and max 6, nextInt(6) gives 0 to 5 and the result 1 to 6; max below min makes
        // the bound zero or negative and nextInt throws, as does a span too wide for an int, which
        // overflows.
        return min + random.nextInt(max - min + 1);
    }

    /**
     * length random lower-case letters. The result names a tab's database and its table, so it
     * must stay a valid unquoted SQL name.
     */
    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // 'a' plus 0 to 25 covers a to z.
            builder.append((char) ('a' + random.nextInt(26)));
        }
        return builder.toString();
    }

    // Files

    public static boolean createFolder(String path) {
        // False also when the folder already exists, not only on failure.
        return new File(path).mkdirs();
    }

    public static boolean deleteFile(String path) {
        // False when there is nothing at path or the delete fails; a folder is only deleted if
        // empty.
        return new File(path).delete();
    }

    /**
     * Copies source to destPath, replacing any file there. Returns false when the copy fails.
     */
    public static boolean copyFile(File source, String destPath) {
        try {
            InputStream in = new FileInputStream(source);
            try {
                OutputStream out = new FileOutputStream(destPath);
                try {
                    // The nested finally blocks close out before in, each even when the copy
                    // throws; a close that throws is also caught below.
                    copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            AppLog.logError("Utils", "copyFile : " + e);
            return false;
        }
    }

    /**
     * Zips every file directly in folder into files/datafile, each entry named by its file name
     * alone, and returns that archive. Restore downloads the backup under the name "datafile" and
     * unpacks it flat into the databases folder.
     */
    public static File zipFolder(Context context, File folder) {
        File zip = new File(context.getFilesDir(), "datafile");
        try {
            // The archive is rewritten from scratch on each call.
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
            try {
                File[] files = folder.listFiles();
                // listFiles gives null when folder is not a readable directory, which leaves an
                // empty archive.
                if (files != null) {
                    for (File file : files) {
                        // Subfolders are skipped, not walked into, so the archive holds only this
                        // level.
                        if (!file.isFile()) {
                            continue;
                        }
                        out.putNextEntry(new ZipEntry(file.getName()));
                        InputStream in = new FileInputStream(file);
                        try {
                            copy(in, out);
                        } finally {
                            in.close();
                        }
                        out.closeEntry();
                    }
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            AppLog.logError("Utils", "zipFolder : " + e);
        }
        return zip;
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        // Reads in 8 KB chunks until end of stream; neither stream is closed here, which callers
        // do.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    // Services

    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system will report.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                // Both class and package must match, so a same-named class in another app does not
                // count.
                if (ServiceDrawer.class.getName().equals(service.service.getClassName())
                        && context.getPackageName().equals(service.service.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the user has switched on this app's accessibility service (ServiceDrawerAcc).
     */
    public static boolean isAccessibilityEnabled(Context context) {
        // The setting lists enabled services as flattened component names joined by ':'.
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        ComponentName own = new ComponentName(context, ServiceDrawerAcc.class);
        for (String name : enabled.split(":")) {
            // unflattenFromString gives null for an entry it cannot parse, and equals then returns
            // false, so bad entries are skipped.
            if (own.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }
}
