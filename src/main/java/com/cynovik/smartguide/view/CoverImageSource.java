package com.cynovik.smartguide.view;

import android.graphics.Bitmap;

/**
 * Images of a cover view and what a tap on one of them does.
 */
public interface CoverImageSource {

    int getCount();

    /**
     * Null when the image cannot be had.
     */
    Bitmap getBitmap(int index);

    void onItemClick(int index);
}
