package com.cynovik.common.image;

/**
 * Loads an image source into an image target.
 */
public interface ImageCache {

    void load(Object source, ImageTarget target);
}
