/*
 * Bounds memory for tour images with an LRU cache of 3145728 = 3 × 1024 × 1024 units. A bitmap
 * costs its byte size and any other value costs 1. Before a missing value is created, the
 * activity's image memory is released.
 */
package com.cynovik.smartguide.activity;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.cynovik.smartguide.view.TextureHandle;
import com.cynovik.util.graphics.BitmapUtil;

/**
 * Size-bounded cache for tour images
 */
final class ImageCache extends LruCache {
    final TourGuideActivity activity;

    ImageCache(TourGuideActivity activity) {
        super(3145728);

        this.activity = activity;
    }

    @Override
    protected final void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
    }

    @Override
    protected final Object create(Object key) {
        // Runs on a cache miss in get; the default create returns null, so nothing is added to the
        // cache.
        TourGuideActivity.releaseImageMemory();

        return super.create(key);
    }

    @Override
    protected final int sizeOf(Object key, Object value) {
        if (value instanceof Bitmap) {
            return BitmapUtil.sizeInBytes((Bitmap)value);
        } else if (value instanceof TextureHandle) {
            return 1;
        } else {
            return 1;
        }
    }
}
