/*
 * Feeds the cover view one bitmap per hotspot, taken first from the activity's bitmap cache and
 * otherwise loaded from the hotspot's image file. The activity is held weakly, so once it has been
 * collected, lookups go straight to the files. Clicking an item stores its position in the
 * activity's static image arguments, shows the image dialog and selects that stop.
 */
package com.cynovik.smartguide.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.cynovik.smartguide.AppLog;
import com.cynovik.smartguide.model.Hotspot;
import com.cynovik.smartguide.view.CoverImageSource;
import com.cynovik.util.ui.ImageUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Provides images for cover view
 */
public final class TourImageProvider implements CoverImageSource {
    private ArrayList items;
    private WeakReference activityRef;

    public TourImageProvider(TourGuideActivity activity, ArrayList items) {
        activityRef = new WeakReference(activity);
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Bitmap getBitmap(int index) {
        Bitmap result = null;
        boolean fromCache = false;

        if ((activityRef != null) && (activityRef.get() != null)) {
            TourGuideActivity activity = (TourGuideActivity)activityRef.get();
            // Cache entries are keyed by index, matching the items list.
            if (activity.bitmapCache.get(index) != null) {
                fromCache = true;
                result = ((Bitmap)activity.bitmapCache.get(index));
            }
        }

        try {
            if (!fromCache) {
                File imgFilename = ((Hotspot)items.get(index)).getImageFile();
                result = ImageUtils.loadBitmap(imgFilename);
            }
        } catch (OutOfMemoryError e) {
            // An out-of-memory load is logged and image memory is released; result is still null
            // then, so null is returned.
            AppLog.logError("TourGuideActivity", e.toString());

            TourGuideActivity.releaseImageMemory();
        }
        return result;
    }

    @Override
    public final void onItemClick(int index) {
        Bundle args = new Bundle();
        args.putInt("ImagePosition", index);

        // Set before showDialog(2), so the position is in place when the dialog is shown.
        TourGuideActivity.imageArgs = args;
        //image view dialog
        ((TourGuideActivity)activityRef.get()).showDialog(2);

        ((TourGuideActivity)activityRef.get()).selectStop(index);
    }
}
