/*
 * Builds pager pages from one shared layout, each showing an image, a title and a subtitle that
 * subclasses supply by position through three abstract lookups. The constructor sets up one image
 * manager sized to the panel height, with a fixed memory cache, an optional disk cache, and a
 * white placeholder bitmap shown until each image arrives. instantiateItem inflates a page, fills
 * it, adds it to the container and returns the view itself. That returned view is the key that
 * destroyItem removes and that isViewFromObject matches by identity.
 */
package com.cynovik.smartguide.strollon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynovik.common.image.ImageLoader;
import com.cynovik.common.image.ImageLoaderConfig;
import com.cynovik.common.image.ImageManager;
import com.cynovik.smartguide.strollon.R;
import com.cynovik.smartguide.view.ThumbImageView;

public abstract class BasePagerAdapter extends PagerAdapter {

    private ImageManager imageLoader = null;
    private Drawable overlay;

    public BasePagerAdapter(Context context, Drawable overlay, boolean cacheToDisk) {
        this.overlay = overlay;
        int panelHeight = context.getResources().getDimensionPixelSize(R.dimen.panel_height);
        imageLoader = new ImageManager(context, panelHeight);
        ImageLoaderConfig imageLoaderConfig = new ImageLoaderConfig("images");
        // Memory cache size is 2 * 1024 * 1024 = 2,097,152.
        imageLoaderConfig.memoryCacheSize = 2 * 1024 * 1024;
        imageLoaderConfig.diskCacheEnabled = cacheToDisk;
        imageLoader.setImageLoader(new ImageLoader(context, imageLoaderConfig));
        // white placeholder with a 3:4 aspect ratio
        int width = 768 * panelHeight / 1024;
        // Multiplying before dividing keeps 768/1024 from truncating to zero; for example,
        // panelHeight 400 gives width 768*400/1024 = 300, so a 300 x 400 bitmap. RGB_565 has no
        // alpha channel, which the opaque white fill does not need.
        Bitmap bitmap = Bitmap.createBitmap(width, panelHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFFFFFFFF);
        imageLoader.setDefaultImage(bitmap);
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position,
            final Object object) {
        // The object is the view returned by instantiateItem, so casting it to View and removing
        // it undoes that method's addView.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // Inflated with a null root so the view is not attached yet; it is added explicitly
        // further down.
        final View view = View.inflate(container.getContext(), R.layout.point_layout, null);
        ThumbImageView thumb = (ThumbImageView) view.findViewById(R.id.point_image);
        imageLoader.load(getImageSource(position), thumb);
        if (overlay != null) {
            thumb.setOverlay(overlay, 0, -overlay.getIntrinsicHeight());
        }
        ((TextView) view.findViewById(R.id.point_title)).setText(getTitle(position));
        ((TextView) view.findViewById(R.id.point_subtitle)).setText(getSubtitle(position));
        // Index 0 puts the new page first in the container's child order.
        container.addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return view == object;
    }

    /**
     * Whatever is returned here is passed straight to ImageManager.load; subclasses return a URL
     * string or a tour thumbnail.
     */
    protected abstract Object getImageSource(int position);

    protected abstract String getTitle(int position);

    protected abstract String getSubtitle(int position);
}
