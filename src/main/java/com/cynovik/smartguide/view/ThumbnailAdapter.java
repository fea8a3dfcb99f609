package com.cynovik.smartguide.view;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cynovik.util.ui.ImageUtils;

/**
 * Gallery items showing the thumbnail image files, one per key. The images are decoded off the
 * main thread once the adapter is set on a TourGallery; items are empty until then.
 */
public class ThumbnailAdapter extends BaseAdapter {

    private final String[] keys;
    private final String[] imagePaths;
    private final Bitmap[] thumbnails;

    public ThumbnailAdapter(String[] keys, String[] imagePaths) {
        this.keys = keys;
        this.imagePaths = imagePaths;
        this.thumbnails = new Bitmap[imagePaths.length];
    }

    @Override
    public int getCount() {
        return imagePaths.length;
    }

    @Override
    public Object getItem(int position) {
        return keys[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView
                : new ImageView(parent.getContext());
        view.setImageBitmap(thumbnails[position]);
        return view;
    }

    /**
     * Decodes the thumbnails in the background, then tells the gallery they have loaded.
     */
    void loadThumbnails(final TourGallery gallery) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                for (int i = 0; i < imagePaths.length; i++) {
                    thumbnails[i] = ImageUtils.loadBitmap(imagePaths[i]);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                gallery.onThumbnailsLoaded();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
