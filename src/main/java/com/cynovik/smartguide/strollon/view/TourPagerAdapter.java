/*
 * Pager adapter over a list of tours, with the disk cache turned off. It takes each image from the
 * tour's thumb and the title and subtitle from the tour's selected locale.
 */
package com.cynovik.smartguide.strollon.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cynovik.smartguide.model.Tour;

import java.util.ArrayList;

public final class TourPagerAdapter extends BasePagerAdapter {

    /**
     * A raw list, so every element must be a Tour or the casts below throw ClassCastException.
     */
    private ArrayList items;

    public TourPagerAdapter(final ArrayList tours, Context context, Drawable overlay) {
        super(context, overlay, false);
        items = tours;
    }

    @Override
    protected final Object getImageSource(final int position) {
        return ((Tour)items.get(position)).getThumb();
    }

    @Override
    protected final String getTitle(final int position) {
        return ((Tour)items.get(position)).getSelectedLocale().getLocalizedTitle();
    }

    @Override
    protected final String getSubtitle(final int position) {
        return ((Tour)items.get(position)).getSelectedLocale().getLocalizedSubtitle();
    }

    @Override
    public final int getCount() {
        return items.size();
    }
}
