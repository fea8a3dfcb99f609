package com.cynovik.common.image;

/**
 * Settings of an ImageLoader: the cache folder name, the memory cache size in bytes and whether
 * downloaded images are kept on disk.
 */
public class ImageLoaderConfig {

    public final String uniqueName;
    public int memoryCacheSize;
    public boolean diskCacheEnabled;

    public ImageLoaderConfig(String uniqueName) {
        this.uniqueName = uniqueName;
    }
}
