package com.cynovik.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.cynovik.util.graphics.BitmapUtil;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Memory cache of decoded images, bounded in bytes, plus the folder downloaded images are fetched
 * into, named by the config. Downloads stay there only when the disk cache is enabled.
 */
public class ImageLoader extends LruCache {

    private final File folder;
    private final boolean diskCacheEnabled;

    public ImageLoader(Context context, ImageLoaderConfig config) {
        super(config.memoryCacheSize);
        folder = new File(context.getCacheDir(), config.uniqueName);
        diskCacheEnabled = config.diskCacheEnabled;
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return BitmapUtil.sizeInBytes((Bitmap) value);
    }

    /**
     * Creates the download folder.
     */
    void open() {
        folder.mkdirs();
    }

    /**
     * Decodes a File, or an http URL string fetched into the folder, to fit in size x size pixels
     * and caches it under source.toString(). Null when the image does not decode.
     */
    Bitmap loadBitmap(Object source, int size) throws IOException {
        File file = source instanceof File ? (File) source
                : new File(folder, Integer.toHexString(source.hashCode()));
        if (!file.exists() && !(source instanceof File)) {
            FileUtils.copyURLToFile(new URL(source.toString()), file);
        }
        Bitmap bitmap = BitmapUtil.decodeScaled(file.getAbsolutePath(), size, size);
        if (!diskCacheEnabled && !(source instanceof File)) {
            file.delete();
        }
        if (bitmap != null) {
            put(source.toString(), bitmap);
        }
        return bitmap;
    }
}
