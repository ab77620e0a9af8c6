/*
 * A process-wide memory cache of decoded asset bitmaps, created on the first getInstance call and
 * sized from the device's memory class. Callers pass getOrLoad a ready ImageLoadTask. On a miss
 * the task runs on the thread pool and stores its result through put, so later binds of the same
 * path hit the cache.
 */
package com.mivorio.dev680484.app751904;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * The drawables decoded from the assets, kept by asset path within a share of the memory.
 */
public final class ImageCache {

    private static ImageCache instance;

    private final LruCache<String, BitmapDrawable> cache;

    private ImageCache(int maxBytes) {

        cache = new LruCache<String, BitmapDrawable>(maxBytes) {
            @Override
            protected int sizeOf(String asset, BitmapDrawable drawable) {

                // Measuring entries in bytes makes the LruCache limit a byte budget: eviction
                // starts once the summed bitmap sizes pass maxBytes.
                return drawable.getBitmap().getByteCount();
            }
        };
    }

    public static synchronized ImageCache getInstance(Context context) {

        if(instance == null) {
            // an eighth of the memory the app may take
            int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            // A memory class of 64 gives 64*1024*1024/8 = 8388608 bytes, about 8 MB of bitmaps.
            instance = new ImageCache(memoryClass * 1024 * 1024 / 8);
        }
        return instance;
    }

    /**
     * Returns the cached drawable of the asset, or starts the task that loads it and returns null.
     */
    public BitmapDrawable getOrLoad(String asset, ImageLoadTask task) {

        BitmapDrawable drawable = cache.get(asset);
        if(drawable == null) {
            // The task is touched only on a miss, so a caller sure of a hit may pass null. It must
            // be a task that has not run yet, because an AsyncTask executes only once.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return drawable;
    }

    void put(String asset, BitmapDrawable drawable) {

        cache.put(asset, drawable);
    }
}
