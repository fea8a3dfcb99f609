/*
 * Pager adapter over intro info points whose images are fetched from the server by point id. It
 * enables the disk cache and takes titles and subtitles from the points.
 */
package com.cynovik.smartguide.strollon.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cynovik.smartguide.SmartGuideApp;
import com.cynovik.smartguide.strollon.R;
import com.cynovik.smartguide.strollon.download.InfoPoint;

public final class IntroPagerAdapter extends BasePagerAdapter {

    private InfoPoint[] entries;
    private int imageSize;

    public IntroPagerAdapter(InfoPoint[] points,
            Context context, Drawable overlay) {
        super(context, overlay, true);
        // Panel height serves as both the maximum height and the maximum width, so the server is
        // asked for an image fitting a square of that side.
        imageSize = context.getResources().getDimensionPixelSize(R.dimen.panel_height);
        entries = points;
    }

    @Override
    protected final Object getImageSource(final int position) {
        // For example, an imageSize of 400 ends the URL with max_height=400&max_width=400; the
        // point id fills the id parameter.
        return String.format("http://%s/downloader/get_intro_waypoint_image/?product_id=%s&id=%s"
                + "&max_height=%s&max_width=%s", SmartGuideApp.getServerHost(),
                "StrollOn_Eye", entries[position].getPointId(), imageSize, imageSize);
    }

    @Override
    protected final String getTitle(final int position) {
        return entries[position].getTitle();
    }

    @Override
    protected final String getSubtitle(final int position) {
        return entries[position].getSubtitle();
    }

    @Override
    public final int getCount() {
        // Positions index the entries array directly, so the count must equal its length.
        return entries.length;
    }
}
