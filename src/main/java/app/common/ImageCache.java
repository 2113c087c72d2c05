/*
 * Wraps an LruCache of bitmaps keyed by string, whose capacity is a quarter of the maximum heap
 * counted in kilobytes.
 */
package app.common;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

public class ImageCache {
    public LruCache<String, Bitmap> bitmapCache;

    public ImageCache() {
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Example: a 256 MB heap limit gives 262144 KB, so the cache holds up to 65536 KB of
        // bitmaps.
        final int cacheSize = maxMemory / 4;
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public void put(String key, Bitmap bitmap) {
        // Null keys or bitmaps are ignored, and an existing entry for the key is kept rather than
        // replaced.
        if (null != key && null != bitmap && bitmapCache.get(key) == null)
            bitmapCache.put(key, bitmap);
    }

    public Bitmap get(String key) {
        return bitmapCache.get(key);
    }
}
