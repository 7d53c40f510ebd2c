/*
 * Decodes drawable resources at reduced size and keeps the bitmaps in an LRU memory cache.
 * loadImage checks the cache under the key "cache" plus the resource id. On a miss it decodes
 * through decodeSampledBitmapFromResource and stores the result. Either way it hands the bitmap to
 * the callback before returning. The cache budget is a tenth of the heap limit, counted in
 * kilobytes. getInstance lazily creates one shared instance, but the public constructor also
 * allows separate caches.
 */
package com.example.config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.ArrayMap;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;

public class ImageCache {
    private ArrayMap<String, String> stringMap = new ArrayMap<>();

    private LruCache<String, Bitmap> bitmapCache;
    private static ImageCache instance;

    public ImageCache() {
        // Heap limit in KB: a 256 MB limit gives 262144, so cacheSize is 26214 and the log shows
        // 25 (MB).
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 10;
        AppLogger.debug("memory", ": " + cacheSize / 1024);
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return sizeOfBitmap(key, value);
            }

            protected int sizeOfBitmap(String key, Bitmap value) {
                // Reports each entry in KB, so entries are measured in the same unit as cacheSize.
                return value.getByteCount() / 1024;
            }
        };
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the requested size keeps a sample size of 1. For a 1000x800
        // image and a 200x200 request, the ratios are 5 and 4, and the smaller one, 4, is used,
        // giving about 250x200. Taking the smaller ratio stops the image from being shrunk more
        // than its less oversized side needs.
        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(int resId,
                                                         int reqWidth, int reqHeight) {

        // Opened separately from the bounds stream because the first decode consumes that stream;
        // this one is closed in the finally block below.
        final InputStream inputStream = AppContextHolder.INSTANCE.getAppContext().getResources().openRawResource(resId);

        final BitmapFactory.Options options = new BitmapFactory.Options();

        // The first pass reads only the dimensions into options, so the sample size is computed
        // without allocating pixels.
        options.inJustDecodeBounds = true;
        final InputStream boundsStream = AppContextHolder.INSTANCE.getAppContext().getResources().openRawResource(resId);
        BitmapFactory.decodeStream(boundsStream, null, options);
        closeQuietly(boundsStream);
        options.inJustDecodeBounds = false;
        // RGB_565 stores two bytes per pixel and has no alpha channel, which halves memory
        // compared with ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        try {
            return BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            closeQuietly(inputStream);
        }
    }

    private static void closeQuietly(InputStream stream) {
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }

    public synchronized static ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public void putBitmap(String key, Bitmap bitmap) {
        // Existing entries are never replaced, so the first bitmap stored under a key stays until
        // it is evicted.
        if (this.getBitmap(key) == null) {
            this.bitmapCache.put(key, bitmap);
        }

    }

    public Bitmap getBitmap(String key) {
        return this.bitmapCache.get(key);
    }

    public void loadImage(Integer resId, int reqWidth, int reqHeight, ImageCache.ImageLoadCallback callback) {
        String cacheKey = "cache" + resId;
        Bitmap cachedBitmap = this.getBitmap(cacheKey);
        AppLogger.debug("image_cache", "name" + cachedBitmap);
        if (cachedBitmap == null) {
            Bitmap decodedBitmap = decodeSampledBitmapFromResource(resId, reqWidth, reqHeight);
            this.putBitmap("cache" + resId, decodedBitmap);
            AppLogger.debug("image_cache", "" + decodedBitmap.getByteCount());
            callback.onBitmapLoaded(decodedBitmap);
        } else {
            callback.onBitmapLoaded(cachedBitmap);
        }

    }

    public interface ImageLoadCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }
}
