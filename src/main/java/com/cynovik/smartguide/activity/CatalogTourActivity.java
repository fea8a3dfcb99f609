/*
 * Tour detail screen that adds a gallery of the tour's locales to the layout prepared by
 * CatalogTourBaseActivity. After the base onCreate has resolved tourProduct and bound the shared
 * views, it builds parallel title, download-key and image-path arrays from getLocales and sets the
 * header and footer text. It then shows the selected locale's title and subtitle, inflates the
 * gallery into the container, and selects a starting locale.
 */
package com.cynovik.smartguide.activity;

import com.cynovik.smartguide.R;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynovik.smartguide.model.LocalizedTour;
import com.cynovik.smartguide.view.TourGallery;
import com.cynovik.smartguide.view.ThumbnailAdapter;

import java.util.ArrayList;

public class CatalogTourActivity extends CatalogTourBaseActivity {

    /**
     * Locales of tourProduct, a raw list iterated as LocalizedTour; its order is the gallery
     * order.
     */
    private ArrayList tours = null;
    String[] names = null;
    private String[] downloadKeys = null;
    private String[] imagePaths = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // names, downloadKeys and imagePaths are parallel and indexed by gallery position.
        this.tours = this.tourProduct.getLocales();
        names = new String[tours.size()];
        downloadKeys = new String[tours.size()];
        imagePaths = new String[tours.size()];

        int i = 0;
        for (LocalizedTour locale : (ArrayList<LocalizedTour>) this.tours)
        {
            names[i] = locale.getLocalizedTitle();
            downloadKeys[i] = locale.getDownloadKey();
            imagePaths[i] = locale.getGuideImage().getAbsolutePath();
            i++;
        }

        labelView.setText(R.string.tourLabel);
        footerView.setText(R.string.tourFooter);
        
        this.titleView.setText(this.tourProduct.getSelectedLocale().getLocalizedTitle());
        this.descriptionView.setText(this.tourProduct.getSelectedLocale().getLocalizedSubtitle());
        
        //Initializing gallery
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);  
        // Inflated with the container as parent so it gets the container's layout params, but not
        // attached; it is then added once, explicitly.
        LinearLayout galleryLayout = (LinearLayout) inflater.inflate(R.layout.tourgallery, this.container, false);
        this.container.addView(galleryLayout);
        TourGallery gallery = (TourGallery)galleryLayout.findViewById(R.id.tourGallery);
        TextView titleText = (TextView)galleryLayout.findViewById(R.id.tourGalleryTitle);
        // Thumbnails here are keyed by download key, where the region gallery uses product ids.
        final ThumbnailAdapter adapter = new ThumbnailAdapter(downloadKeys, imagePaths);
        gallery.setAdapter(adapter);
        gallery.addListener(new TourTitleListener(this, titleText));
        gallery.addListener(new TourAdapterRefresher(this, adapter));

        gallery.setOnItemClickListener(new TourItemClickListener(this));
        int startingPosition = getIntent().getIntExtra("GALLERY_POSITION", -1);
        // Without a valid GALLERY_POSITION, the gallery starts on the tour's selected locale; if
        // that is the third locale, the start is 2.
        if (startingPosition < 0 || startingPosition >= this.tours.size()){
            startingPosition = this.tours.indexOf(this.tourProduct.getSelectedLocale());
        }
        gallery.setSelection(startingPosition, false);
        titleText.setText(this.names[startingPosition]);
    }
}
