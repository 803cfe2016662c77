/*
 * Turns an app's launcher icon into the icon an installed icon pack shows for it. setPackageName
 * picks the pack and records whether it is installed; the first getIconBitmap call runs
 * loadAppFilter, which loads the pack's resources and parses its appfilter XML into a
 * component-to-drawable map, back images, a mask, an overlay and a scale factor. getIconBitmap
 * then tries the mapped drawable, then a drawable named after the component, and at last compose,
 * which draws the app bitmap over one of the pack's back images and caches the result in
 * BitmapCache. The label and preview icon are plain values used when listing packs.
 */
package ace.jun.icon;

import ace.jun.shortcuts.R;
import ace.jun.tool.AppLog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class IconPack {

    /**
     * loadAppFilter sets initialized once the pack's resources load, even when no appfilter is
     * found; setPackageName sets installed.
     */
    public boolean initialized, installed;
    private final String tag = getClass().getName();
    private HashMap<String, String> itemMap;
    private String packageName, label;
    private Context context;
    private Resources resources;
    private Drawable icon;
    private Bitmap upon, mask;
    private List<Bitmap> backImages;
    private ArrayList<String> drawableNames;
    private float scale;
    private int iconSize;

    public IconPack(Context context) {
        this.context = context;

        itemMap = new HashMap<>();
        backImages = new ArrayList<>();

        scale = 1;
    }

    /**
     * Names resolve against the pack's own resources, so loadAppFilter and setPackageName must
     * have run first; unknown names and drawables that aren't bitmaps both give null.
     */
    public Bitmap getBitmapByName(String drawableName) {
        int resId = resources.getIdentifier(drawableName, "drawable", packageName);

        if (resId > 0) {
            Drawable d = resources.getDrawable(resId);

            if (d instanceof BitmapDrawable)
                return ((BitmapDrawable) d).getBitmap();
            else
                return null;
        }

        return null;
    }

    public Bitmap getIconBitmap(String packageName, Bitmap bitmap) {
        // Loading is retried on each call while initialized is false, e.g. after the pack's
        // package couldn't be found.
        if (!initialized)
            loadAppFilter();

        Bitmap retBitmap = null;

        PackageManager pm = context.getPackageManager();
        // ComponentName.toString() gives the form ComponentInfo{pkg/class}, so item keys only
        // match when written that way; an app with no launch intent gets a null component.
        String component = pm.getLaunchIntentForPackage(packageName) != null ?
                pm.getLaunchIntentForPackage(packageName).getComponent().toString() : null;

        String drawableName = itemMap.get(component);
        // A mapped drawable is returned even when it resolves to null, without going on to the
        // later steps.
        if (drawableName != null) {
            retBitmap = getBitmapByName(drawableName);

            return retBitmap;
        }

        // Fall back to a drawable named after the component, e.g. com_example_app_mainactivity,
        // when the pack's resources could be loaded
        if (component != null && resources != null) {
            int start = component.indexOf("{") + 1;
            int end = component.indexOf("}", start);

            if (end > start) {
                // E.g. ComponentInfo{com.example.app/com.example.app.Main} gives
                // com_example_app_com_example_app_main.
                drawableName = component.substring(start, end).toLowerCase(Locale.ROOT).replace(".", "_").replace("/", "_");

                int resId = resources.getIdentifier(drawableName, "drawable", this.packageName);

                if (resId > 0) {
                    retBitmap = getBitmapByName(drawableName);

                    return retBitmap;
                }
            }
        }

        // Neither lookup found a drawable, so the pack's back, mask and overlay are applied to the
        // given bitmap.
        retBitmap = compose(packageName , bitmap);

        return retBitmap;
    }

    public void loadAppFilter() {
        PackageManager pm = context.getPackageManager();
        XmlPullParser xpp = null;
        InputStream inputStream = null;
        drawableNames = new ArrayList<>();

        iconSize = context.getResources().getDimensionPixelSize(R.dimen.dataicon_size);

        try {
            resources = pm.getResourcesForApplication(packageName);
            // An appfilter XML resource is used first; the assets file is read only when none
            // exists, and when both are missing xpp stays null and no tags are parsed.
            int resId = resources.getIdentifier("appfilter", "xml", packageName);

            if (resId > 0) {
                xpp = resources.getXml(resId);
            } else {
                try {
                    inputStream = resources.getAssets().open("appfilter.xml");
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    xpp = factory.newPullParser();
                    xpp.setInput(inputStream, "utf-8");
                } catch (IOException e) {
                    AppLog.logDebug(tag,"No appfilter.xml file");
                }
            }

            if (xpp != null) {
                for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
                    if (eventType == XmlPullParser.START_TAG) {
                        if (xpp.getName().equals("iconback")) {
                            for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                // Every attribute whose name starts with img adds a back image, so
                                // one iconback tag can supply several; compose picks among them at
                                // random.
                                if (xpp.getAttributeName(i).startsWith("img")) {
                                    String drawableName = xpp.getAttributeValue(i);
                                    Bitmap iconback = getBitmapByName(drawableName);
                                    if (iconback != null)
                                        backImages.add(iconback);
                                }
                            }
                        } else if (xpp.getName().equals("iconmask")) {
                            // Mask, overlay and scale read only their first attribute, and only
                            // under that exact name.
                            if (xpp.getAttributeCount() > 0 && xpp.getAttributeName(0).equals("img1")) {
                                String drawableName = xpp.getAttributeValue(0);
                                mask = getBitmapByName(drawableName);
                            }
                        } else if (xpp.getName().equals("iconupon")) {
                            if (xpp.getAttributeCount() > 0 && xpp.getAttributeName(0).equals("img1")) {
                                String drawableName = xpp.getAttributeValue(0);
                                upon = getBitmapByName(drawableName);
                            }
                        } else if (xpp.getName().equals("scale")) {
                            if (xpp.getAttributeCount() > 0 && xpp.getAttributeName(0).equals("factor")) {
                                scale = Float.valueOf(xpp.getAttributeValue(0));
                            }
                        } else if (xpp.getName().equals("item")) {
                            String component = null;
                            String drawable = null;

                            for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                if (xpp.getAttributeName(i).equals("component")) {
                                    component = xpp.getAttributeValue(i);
                                } else if (xpp.getAttributeName(i).equals("drawable")) {
                                    drawable = xpp.getAttributeValue(i);
                                    drawableNames.add(drawable);
                                }
                            }

                            // The first drawable seen for a component wins; later items with the
                            // same component are ignored.
                            if (!itemMap.containsKey(component))
                                itemMap.put(component, drawable);
                        }
                    }
                }
            }

            // Reached even without an appfilter, so such a pack isn't loaded again; the exception
            // paths skip this line and leave a retry for the next call.
            initialized = true;

            // Passing the names through a HashSet drops duplicates but leaves their order
            // unspecified.
            drawableNames = new ArrayList<>(new HashSet<>(drawableNames));
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.logDebug(tag, "Cannot load icon pack");
        } catch (XmlPullParserException e) {
            AppLog.logDebug(tag, "Cannot parse icon pack appfilter.xml");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The assets' appfilter stream, when one was opened.
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Bitmap compose(String packageName, Bitmap bitmap) {
        Bitmap src = bitmap;
        // The key joins the pack and app package names, so each pack keeps its own composed icon
        // for each app.
        String key = this.packageName + ":" + packageName;
        Bitmap result = BitmapCache.getInstance(context).get(key);
        // A cached icon is reused, so the back image picked at random on the first compose stays
        // fixed for that pack and app while it is cached.
        if (result != null) {
            src = result;
        } else if (backImages.size() == 0) {
            AppLog.logWarning("none backImages", "" + packageName);
        } else {
            Random r = new Random();
            int backImageInd = r.nextInt(backImages.size());
            Bitmap backImage = backImages.get(backImageInd);
            int w = backImage.getWidth();
            int h = backImage.getHeight();

            // The result takes the back image's size, so the pack's art sets the icon size, not
            // the input bitmap.
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(backImage, 0.0f, 0.0f, null);

            // Scaling is relative to the back image: a 192 px back with factor 0.8 gives a 153 px
            // app bitmap, centered at offset (192 - 153) / 2 = 19.
            if (bitmap != null)
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (w * scale), (int) (h * scale), true);

            if (mask != null) {
                // The mask is first drawn onto its own transparent bitmap so it can be blended
                // onto the result in one draw.
                Bitmap temp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas tempCanvas = new Canvas(temp);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(true);
                tempCanvas.drawBitmap(mask, 0.0f, 0.0f, paint);
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(true);
                // Cut the mask shape out of the composed icon
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                if (bitmap != null)
                    canvas.drawBitmap(bitmap, (w - bitmap.getWidth()) / 2, (h - bitmap.getHeight()) / 2, null);
                // Drawn after the app bitmap, the mask clears the result wherever the mask is
                // opaque, back image included.
                canvas.drawBitmap(temp, 0.0f, 0.0f, paint);
                paint.setXfermode(null);
            } else if (bitmap != null) {
                canvas.drawBitmap(bitmap, (w - bitmap.getWidth()) / 2, (h - bitmap.getHeight()) / 2, null);
            }

            // The overlay is drawn last, over the masked result.
            if (upon != null)
                canvas.drawBitmap(upon, 0.0f, 0.0f, null);

            BitmapCache.getInstance(context).put(key, result);
            src = result;
        }

        return src;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;

        // The install check runs each time the name is set, so installed reflects that moment.
        this.installed = isPackageInstalled();
    }

    public boolean isInstalled () {
        return this.installed;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isPackageInstalled() {
        // getPackageInfo throws NameNotFoundException for a package that isn't installed, and that
        // becomes false.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getDrawable() {
        return icon;
    }
}
