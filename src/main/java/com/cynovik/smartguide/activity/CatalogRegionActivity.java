/*
 * Shows one catalogue region: its map image stretched to the screen width, a button over each
 * sub-region that has a parent rectangle (or one click listener on the whole map when there are no
 * sub-regions), and a gallery of the region's tours with the selected title below it. onCreate
 * finds the region from the IntentRegionId extra, filters the app's tours through it, and fills
 * three parallel arrays that feed ThumbnailAdapter and the gallery listeners. Going forward
 * through startActivity writes the gallery position into this screen's intent, pushes the screen
 * on ActivityStack and finishes it. Back finishes the screen and starts what the stack pops.
 * createRegionAnimation builds a zoom from a marker to an item view.
 */
package com.cynovik.smartguide.activity;

import com.cynovik.smartguide.R;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynovik.smartguide.ActivityStack;
import com.cynovik.smartguide.SmartGuideApp;
import com.cynovik.smartguide.model.Region;
import com.cynovik.smartguide.model.Tour;
import com.cynovik.smartguide.view.TourGallery;
import com.cynovik.smartguide.view.ThumbnailAdapter;
import com.cynovik.util.ui.ImageUtils;

import java.util.ArrayList;
import java.util.EmptyStackException;

public class CatalogRegionActivity extends CatalogBaseActivity {
    /**
     * The region shown here, looked up in onCreate with findSubRegion on the object returned by
     * getRegions.
     */
    private Region region = null;
    /**
     * The region's tours as returned by filterTours, a raw list that onCreate iterates as Tour
     * objects; its order fixes every gallery index.
     */
    ArrayList items = null;
    RelativeLayout rootLayout = null;
    String titles[] = null;
    private String[] productIds = null;
    private String[] imagePaths = null;
    /**
     * Assigned only at the end of onCreate; startActivity reads its selected position.
     */
    TourGallery gallery = null;
    
    /**
     * Moves and grows a view over 500 ms, from the marker's spot to the centre of itemView, then
     * fades it out over 250 ms, for 750 ms in all.
     */
    static Animation createRegionAnimation(int thumbnailWidth, int thumbnailHeight, View marker, View itemView) {
        // Both views are located in window coordinates, so the translate deltas below are
        // differences between the two origins.
        int[] markerLocation = new int[2];
        int[] itemLocation = new int[2];
        marker.getLocationInWindow(markerLocation);
        itemView.getLocationInWindow(itemLocation);
        
        // Passing false lets each child keep its own interpolator; all three children start
        // together except the fade, which has an offset.
        AnimationSet animation = new AnimationSet(false);
        // The start scale is the thumbnail width over the item width. A 100 px thumbnail on a 400
        // px item starts at 0.25 and grows to 1.0.
        float scale = (float)thumbnailWidth/(float)itemView.getMeasuredWidth();
        
        // Deltas are relative to the animated view's layout position: a thumbnail-sized box starts
        // centred on the marker and ends centred on itemView. For a 20x20 marker at (100,200), a
        // 400x300 item at (0,400) and a 100x75 thumbnail, X runs from -40 to 50 and Y from -27 to
        // 313, because 75/2 is 37 in integer division.
        Animation transam = new TranslateAnimation(
                -thumbnailWidth/2 + marker.getMeasuredWidth()/2, 
                itemLocation[0] - markerLocation[0] + itemView.getMeasuredWidth()/2 - thumbnailWidth/2 ,
                - thumbnailHeight/2 + marker.getMeasuredHeight()/2 ,
                itemLocation[1] - markerLocation[1] + itemView.getMeasuredHeight()/2 - thumbnailHeight/2);
        transam.setDuration(500);
        animation.addAnimation(transam);
        
        // No pivot is given, so the view scales about its top-left corner while the translation
        // runs.
        Animation scaleam = new ScaleAnimation(
                scale, 1.0f, 
                scale, 1.0f);
        scaleam.setDuration(500);
        animation.addAnimation(scaleam);
        
        Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(250);
        // The fade starts when the move and the scale end at 500 ms, so the view is fully
        // transparent at 750 ms.
        fadeOut.setStartOffset(500);
        animation.addAnimation(fadeOut);
        return animation;
    }
    
    /**
     * Finishes this screen and, if ActivityStack holds an earlier screen, starts the popped entry
     * with the back transition. super.startActivity bypasses this class's override, so going back
     * does not push this screen again. An empty stack leaves the screen closed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        try
        {
            overridePendingTransition(R.anim.backin, R.anim.backout);
            super.startActivity(ActivityStack.getInstance().pop());
        }
        catch (EmptyStackException exc)
        {
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            finish();
        }
        
        rootLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.catalogregion, null);
        this.setContentView(rootLayout);
        
        String regionId = getIntent().getStringExtra("IntentRegionId");
        // filterTours picks this region's tours out of all the app's tours.
        this.region = ((SmartGuideApp)this.getApplication()).getRegions().findSubRegion(regionId);
        this.items = this.region.filterTours(((SmartGuideApp)this.getApplication()).getTours());
        this.titles = new String[this.items.size()];
        productIds = new String[this.items.size()];
        imagePaths = new String[this.items.size()];

        // titles, productIds and imagePaths are parallel and indexed by gallery position.
        int i = 0;
        for (Tour tour : (ArrayList<Tour>) this.items)
        {
            this.titles[i] = tour.getSelectedLocale().getLocalizedTitle();
            productIds[i] = tour.getProductId();
            imagePaths[i] = tour.getThumb().getAbsolutePath();
            i++;
        }

        ((TextView)findViewById(R.id.headerTitle)).setText(this.region.getLocalizedName());
        ((TextView)findViewById(R.id.regionLabel)).setText(R.string.regionLabel);

        ImageView mapView = (ImageView)findViewById(R.id.regionMap);
        // The decoded map sets the view size: the width is the screen width and the height keeps
        // the map's aspect ratio. A 960x1200 map on a 480 px screen gives a ratio of 0.5 and a
        // 480x600 view.
        Bitmap mapImage = BitmapFactory.decodeFile(this.region.getMap().getAbsolutePath());
        float ratio = (float)ImageUtils.getScreenWidth(this) / (float)mapImage.getWidth();
        ViewGroup.LayoutParams layoutParams = mapView.getLayoutParams();
        layoutParams.width = ImageUtils.getScreenWidth(this);
        layoutParams.height = (int)(ratio * mapImage.getHeight());
        mapView.setLayoutParams(layoutParams);
        mapView.setImageBitmap(mapImage);
        mapView.setScaleType(ScaleType.FIT_CENTER);
        Region[] subRegions = this.region.getSubRegions();

        //Adding region marker on map as buttons
        RelativeLayout.LayoutParams regionButtonLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // These rules pin each marker to the map's top-left corner, so a marker's margins are
        // offsets within the map.
        regionButtonLayoutParams.addRule(
                RelativeLayout.ALIGN_LEFT,
                R.id.regionMap);
        regionButtonLayoutParams.addRule(
                RelativeLayout.ALIGN_TOP,
                R.id.regionMap);
        
        // With no sub-regions the whole map takes clicks. The listener gets the marker drawable's
        // size, read with inJustDecodeBounds so only the dimensions are decoded, then multiplied
        // by screen density: 40 px at density 1.5 gives 60.
        if(subRegions == null)
        {
            BitmapFactory.Options options = new BitmapFactory.Options(); 
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(
                        this.getResources(),
                        R.drawable.regionmarker,
                        options);
            int width = (int)(options.outWidth* ImageUtils.getDensity(this));
            int height = (int)(options.outHeight * ImageUtils.getDensity(this));
            
            mapView.setOnClickListener(new RegionMarkerClickListener(this, width, height, mapView));
        }
        else
        {
            for(Region subRegion : this.region.getSubRegions()) {
                Rect parentRect = subRegion.getParentRect();
                // Sub-regions without a parent rectangle get no button.
                if(parentRect == null)
                    continue;
                ImageButton button = new ImageButton(this);
                button.setPadding(0, 0, 0, 0);
                // Each button gets its own params because its margins, its size and the BELOW rule
                // are set per sub-region.
                RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) regionButtonLayoutParams);
                buttonLayoutParams.addRule(RelativeLayout.BELOW, R.id.headerTitle);
                // The parent rectangle's left, top, width and height are used directly as pixel
                // margins and size.
                buttonLayoutParams.leftMargin = parentRect.left;
                buttonLayoutParams.topMargin = parentRect.top;
                buttonLayoutParams.width = parentRect.width();
                buttonLayoutParams.height = parentRect.height();
                button.setBackgroundResource(R.drawable.regionbuttonbackground);
                button.setImageResource(R.drawable.regionbuttonicon);
                button.setScaleType(ScaleType.CENTER_INSIDE);
                button.setOnClickListener(new SubRegionClickListener(this, subRegion));
                this.rootLayout.addView(button, buttonLayoutParams);
            }
        }

        // This local shadows the field, which is assigned only once setup is done.
        TourGallery gallery = (TourGallery)findViewById(R.id.regionGallery);
        TextView title = (TextView)findViewById(R.id.regionGalleryTitle);

        ThumbnailAdapter adapter = new ThumbnailAdapter(productIds, imagePaths);
        gallery.setAdapter(adapter);
        gallery.addListener(new RegionTitleListener(this, title));
        gallery.addListener(new RegionAdapterRefresher(this, adapter));
        
        // A missing extra gives -1. Any value outside the item range falls back to the second tour
        // when there are at least two, else to the first. With three tours and no extra, pos is 1.
        int pos = getIntent().getIntExtra("GALLERY_POSITION", -1);        
        if (pos < 0 || pos >= items.size()) {
            if (this.items.size() > 1){
                pos = 1;
            }
            else{
                pos = 0;
            }
        }
        gallery.setSelection(pos, true);
        title.setText(this.titles[pos]);

        gallery.setOnItemClickListener(new RegionItemClickListener(this));

        this.gallery = gallery;
    }
    /**
     * Every start made from this screen passes through here. After the new screen starts, the
     * current gallery position is stored in this screen's intent as GALLERY_POSITION, which
     * onCreate reads back. The screen is then pushed on ActivityStack and finished.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        getIntent().putExtra("GALLERY_POSITION", gallery.getSelectedItemPosition());
        ActivityStack.getInstance().push(this);
        finish();
    }
}
