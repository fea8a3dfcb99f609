/*
 * A white, centred text label on a popup background that also serves as an image target. It shows
 * any loaded image as its left compound drawable.
 */
package com.cynovik.smartguide.strollon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.cynovik.common.image.ImageTarget;
import com.cynovik.smartguide.strollon.R;

public final class ThumbLabelView extends TextView implements ImageTarget {

    public ThumbLabelView(final Context context) {
        super(context);
        setCompoundDrawablePadding(10);
        setPadding(10, 10, 10, 10);
        setBackgroundResource(R.drawable.popup_base);
        // Size is in dp, so the text scales with screen density, while the paddings above are raw
        // pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        setTextColor(0xFFFFFFFF);
        setGravity(Gravity.CENTER);
    }

    @Override
    public final Drawable getDrawable() {
        // Index 0 of the compound drawables is the left one, and it is null when no image is set.
        return getCompoundDrawables()[0];
    }

    @Override
    public final void setImageDrawable(final Drawable drawable) {
        // setCompoundDrawables uses the drawable's existing bounds, so a drawable without bounds
        // set does not show.
        setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public final void setImageBitmap(Bitmap bitmap) {
        Drawable drawable = new BitmapDrawable(bitmap);
        // Bounds are set to the bitmap's pixel size because setCompoundDrawables does not set
        // them.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        setCompoundDrawables(drawable, null, null, null);
    }
}
