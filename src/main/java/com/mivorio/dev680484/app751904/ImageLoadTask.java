/*
 * Runs when ImageCache misses. doInBackground opens the asset, decodes it and stores the drawable
 * in the cache. onPostExecute then runs on the main thread and sets the drawable only if the view
 * is still alive and its tag equals the asset path. Callers tag the view with the path, and that
 * check keeps a rebound view from showing another item's photo.
 */
package com.mivorio.dev680484.app751904;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes an asset off the main thread, caches it in ImageCache and sets it on the view while the
 * view's tag still names that asset.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

    /**
     * Held weakly, so a pending task does not keep a detached view and its activity in memory.
     */
    private final WeakReference<ImageView> viewRef;
    private final String asset;
    private final Resources resources;
    private final ImageCache imageCache;

    public ImageLoadTask(ImageView imageView, String asset) {

        this.viewRef = new WeakReference<>(imageView);
        this.asset = asset;
        // Resources and the cache are taken from the view up front, so the background work never
        // needs the view.
        this.resources = imageView.getResources();
        this.imageCache = ImageCache.getInstance(imageView.getContext());
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {

        try (InputStream in = resources.getAssets().open(asset)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode. In that case nothing is cached
            // and the view is left as it was.
            if(bitmap == null) {
                return null;
            }
            BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            imageCache.put(asset, drawable);
            return drawable;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {

        ImageView imageView = viewRef.get();
        // The tag covers a view rebound to another path while decoding: loading photo_1 into a
        // view tagged photo_2 leaves it without a drawable.
        if(drawable != null && imageView != null && asset.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
