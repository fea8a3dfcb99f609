package com.cynovik.smartguide.view;

/**
 * Told by a TourGallery when its thumbnails have loaded.
 */
public interface FinishListener {

    void onFinished();
}
