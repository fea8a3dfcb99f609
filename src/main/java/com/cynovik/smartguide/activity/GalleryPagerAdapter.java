/*
 * Supplies one image view per hotspot to a view pager. Bitmaps come from a shared cache keyed by
 * position, and misses are filled from the hotspot's image file. A file that fails to load is
 * replaced by one placeholder bitmap, decoded once per adapter. Each view is sized to the pager
 * width, keeping the bitmap's aspect ratio, and toggles auto play when clicked.
 */
package com.cynovik.smartguide.activity;

import com.cynovik.smartguide.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.cynovik.smartguide.model.Hotspot;
import com.cynovik.util.ui.ImageUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter for image gallery
 */
public final class GalleryPagerAdapter extends PagerAdapter {
    private ArrayList items;
    TourGuideActivity activity;
    LruCache cache;
    /**
     * Decoded on the first failed load and reused for every later one.
     */
    private Bitmap placeholderBitmap = null;

    public GalleryPagerAdapter(TourGuideActivity activity, ArrayList items, LruCache cache) {
        this.items = items;
        this.activity = activity;
        this.cache = cache;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        ImageView imgView = new ImageView(container.getContext());

        // Keys are positions, so the cache must hold entries for this same item list only.
        Bitmap result = (Bitmap) cache.get(position);
        if (result == null) {
            File imgFilename = ((Hotspot) items.get(position)).getImageFile();

            result = ImageUtils.loadBitmap(imgFilename);
            if (result == null) {
                Context context = container.getContext();
                if (placeholderBitmap == null)
                    placeholderBitmap = BitmapFactory.decodeResource(
                            context.getApplicationContext().getResources(), R.drawable.placeholder);

                result = placeholderBitmap;
            }

            // Placeholders are cached too, so a failed file is not read again while its entry
            // remains.
            cache.put(position, result);
        }

        int pagerWidth = container.getWidth();
        int rawWidth = result.getWidth();
        int rawHeight = result.getHeight();

        // Height keeps the aspect ratio with integer division: an 800×600 bitmap in a 400 px pager
        // gets 600*400/800 = 300 px.
        imgView.setLayoutParams(new Gallery.LayoutParams(pagerWidth, rawHeight * pagerWidth / rawWidth));
        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        imgView.setImageBitmap(result);
        imgView.setOnClickListener(new GalleryClickListener(this));

        container.addView(imgView, 0);
        return imgView;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so the key object and the page view are the
        // same object.
        return view == object;
    }
}
