package com.cynovik.smartguide.view;

/**
 * A texture kept in an image cache beside bitmaps.
 */
public interface TextureHandle {
}
