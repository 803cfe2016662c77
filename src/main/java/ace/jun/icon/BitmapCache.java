/*
 * Keeps one process-wide LRU cache of bitmaps keyed by string, created on the first getInstance
 * call; the context passed then is kept and later arguments are ignored.
 */
package ace.jun.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {
    private static BitmapCache instance = null;
    private Context context;
    private LruCache<String, Bitmap> cache;

    private BitmapCache(Context context) {
        this.context = context;

        // Sizes are in kilobytes: the cache gets an eighth of the maximum heap, e.g. a 256 MB heap
        // is 262144 KB and gives a 32768 KB cache.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;

        cache = new LruCache<String, Bitmap>(cacheSize) {
            protected int bitmapSize(String key, Bitmap value) {

                return value.getByteCount() / 1024;
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return bitmapSize(key, value);
            }
        };
    }

    public static BitmapCache getInstance(Context context) {
        if (instance == null)
            instance = new BitmapCache(context);

        return instance;
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }
}
