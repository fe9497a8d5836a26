package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of loaded images, sized to an eighth of the app's heap. evictAll (from LruCache)
 * empties it.
 */
public class ImageLruCache extends LruCache<String, Bitmap> implements DrawableLoader.ImageCache {

    public ImageLruCache() {
        // Sizes are counted in KB.
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Rounded up, so even a tiny image counts.
        return (bitmap.getRowBytes() * bitmap.getHeight() + 1023) / 1024;
    }

    @Override
    public Bitmap getBitmap(String key) {
        return get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }
}
