package com.cynovik.util.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap decoding and sizing helpers.
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * Decodes an image file scaled to fit in width x height, keeping its aspect ratio. It is
     * decoded with the largest power-of-two sample size that keeps it at least that size, then
     * scaled. Null when the file does not decode.
     */
    public static Bitmap decodeScaled(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int fullWidth = options.outWidth;
        int fullHeight = options.outHeight;
        float scale = Math.min((float) width / fullWidth, (float) height / fullHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = Integer.highestOneBit((int) (1 / scale));
        Bitmap sampled = BitmapFactory.decodeFile(path, options);
        if (sampled == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(sampled, Math.max(1, Math.round(fullWidth * scale)),
                Math.max(1, Math.round(fullHeight * scale)), true);
    }

    /**
     * Bytes the bitmap's pixels take.
     */
    public static int sizeInBytes(Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
