package com.cynovik.smartguide.view;

/**
 * Told by a TourGallery the index of its newly selected item.
 */
public interface IndexChangeListener {

    void onIndexChanged(int index);
}
