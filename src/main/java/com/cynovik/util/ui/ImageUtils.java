package com.cynovik.util.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.cynovik.util.graphics.BitmapUtil;

import java.io.File;

/**
 * Display metrics and decoding of images for views.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Display density factor: dp times this gives pixels.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Decodes an image file. Null when it is missing or not an image.
     */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes an image file. Null when there is no file, or it is missing or not an image.
     */
    public static Bitmap loadBitmap(File file) {
        return file == null ? null : loadBitmap(file.getPath());
    }

    /**
     * Decodes a drawable resource, scaled to the display density when scaled is true, else at its
     * pixel size.
     */
    public static Bitmap loadResourceBitmap(Context context, int resId, boolean scaled) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = scaled;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * Decodes a map image scaled by the display density, so its pixels match region rectangles
     * given in dp.
     */
    public static Bitmap loadMapBitmap(Context context, File map) {
        Bitmap bitmap = BitmapFactory.decodeFile(map.getAbsolutePath());
        float density = getDensity(context);
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * density),
                Math.round(bitmap.getHeight() * density), true);
    }

    public static void loadImage(ImageView view, int resId) {
        view.setImageResource(resId);
    }

    /**
     * Shows an image file scaled to the screen width.
     */
    public static void loadImage(ImageView view, File file) {
        view.setImageBitmap(BitmapUtil.decodeScaled(file.getAbsolutePath(),
                getScreenWidth(view.getContext()), Integer.MAX_VALUE));
    }
}
