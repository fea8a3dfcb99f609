package com.cynovik.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads image files and http URLs into image targets off the main thread, scaled to fit in a
 * square of the given size, through the attached ImageLoader. The default image (or none) is
 * shown while a load is pending; only the latest load asked for a target is shown in it.
 */
public class ImageManager implements ImageCache {

    private final int size;
    private ImageLoader imageLoader;
    private Bitmap defaultImage;
    private final Map pending = new WeakHashMap();

    public ImageManager(Context context, int size) {
        this.size = size;
    }

    public void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    public void setDefaultImage(Bitmap bitmap) {
        defaultImage = bitmap;
    }

    /**
     * Creates the loader's download folder ahead of the first load.
     */
    public void initialize() {
        imageLoader.open();
    }

    @Override
    public void load(final Object source, final ImageTarget target) {
        final String key = source.toString();
        pending.put(target, key);
        Bitmap cached = (Bitmap) imageLoader.get(key);
        if (cached != null) {
            target.setImageBitmap(cached);
            return;
        }
        if (defaultImage != null) {
            target.setImageBitmap(defaultImage);
        } else {
            target.setImageDrawable(null);
        }
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    return imageLoader.loadBitmap(source, size);
                } catch (IOException e) {
                    // A failed download leaves the default image in place.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object bitmap) {
                if (bitmap != null && pending.get(target) == key) {
                    target.setImageBitmap((Bitmap) bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
