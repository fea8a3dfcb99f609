package com.cynovik.common.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * A view that shows one image, such as an ImageView.
 */
public interface ImageTarget {

    Drawable getDrawable();

    void setImageDrawable(Drawable drawable);

    void setImageBitmap(Bitmap bitmap);
}
