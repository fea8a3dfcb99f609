/*
 * A thumbnail list adapter that hands its keys and image paths to ThumbnailAdapter and returns
 * that parent class's row views unchanged.
 */
package com.cynovik.smartguide.strollon.view;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.cynovik.smartguide.view.ThumbnailAdapter;

final class ColoredListAdapter extends ThumbnailAdapter {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Both arrays go to ThumbnailAdapter as given.
     */
    public ColoredListAdapter(String[] keys, String[] imagePaths) {
        super(keys, imagePaths);
        paint.setColor(0xFF000000);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }
}
