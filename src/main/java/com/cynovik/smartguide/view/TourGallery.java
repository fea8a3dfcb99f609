/*
 * The gallery sets itself as its own selection listener and passes each selection to the
 * IndexChangeListeners in the order they were added. Setting a ThumbnailAdapter starts that
 * adapter's background decode, whose completion calls onThumbnailsLoaded on the main thread, and
 * that in turn notifies the FinishListeners.
 */
package com.cynovik.smartguide.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;

/**
 * Gallery that tells its IndexChangeListeners the index of each newly selected item, and its
 * FinishListeners when the thumbnails of its ThumbnailAdapter have loaded.
 */
public class TourGallery extends Gallery implements AdapterView.OnItemSelectedListener {

    /**
     * Neither list checks for duplicates, so a listener added twice is called twice.
     */
    private final ArrayList indexListeners = new ArrayList();
    private final ArrayList finishListeners = new ArrayList();

    public TourGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calling setOnItemSelectedListener again elsewhere would replace this and stop the
        // IndexChangeListeners from being told.
        setOnItemSelectedListener(this);
    }

    public void addListener(IndexChangeListener listener) {
        indexListeners.add(listener);
    }

    public void addListener(FinishListener listener) {
        finishListeners.add(listener);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter);
        // The adapter is set before loading starts, so its items show no image until the decode
        // finishes.
        if (adapter instanceof ThumbnailAdapter) {
            ((ThumbnailAdapter) adapter).loadThumbnails(this);
        }
    }

    void onThumbnailsLoaded() {
        for (int i = 0; i < finishListeners.size(); i++) {
            ((FinishListener) finishListeners.get(i)).onFinished();
        }
    }

    /**
     * The item views now attached, left to right.
     */
    public ArrayList getItemViews() {
        ArrayList views = new ArrayList();
        for (int i = 0; i < getChildCount(); i++) {
            views.add(getChildAt(i));
        }
        return views;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        for (int i = 0; i < indexListeners.size(); i++) {
            ((IndexChangeListener) indexListeners.get(i)).onIndexChanged(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}
