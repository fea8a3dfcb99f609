/*
 * Base tour detail screen. onCreate resolves the tour from the IntentTourProductId extra and binds
 * the catalogtour layout views into protected fields that subclasses fill in. It also loads the
 * title bar theme, sizes the banner, draws a tilted cover photo, builds the optional detail panel
 * and fills the badge row. The detail panel holds a route map and/or a sponsor panel inflated from
 * a ViewStub. It and its four 600 ms animations exist only when the tour has a sponsor or a route.
 * onBackPressed closes the open panels one step at a time before leaving through ActivityStack.
 */
package com.cynovik.smartguide.activity;

import com.cynovik.smartguide.R;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.cynovik.smartguide.ActivityStack;
import com.cynovik.smartguide.SmartGuideApp;
import com.cynovik.smartguide.map.PolylineOverlay;
import com.cynovik.smartguide.map.TourItem;
import com.cynovik.smartguide.model.CoordinatePoint;
import com.cynovik.smartguide.model.Sponsor;
import com.cynovik.smartguide.model.Storage;
import com.cynovik.smartguide.model.Tour;
import com.cynovik.util.graphics.BitmapUtil;
import com.cynovik.util.ui.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.EmptyStackException;

public class CatalogTourBaseActivity extends CatalogBaseActivity {

    /**
     * The tour this screen shows, resolved in onCreate by product id; subclasses read it once
     * super.onCreate returns.
     */
    protected Tour tourProduct = null;

    protected FrameLayout container = null;
    protected TextView titleView = null;
    protected TextView descriptionView = null;
    protected ImageView photoView = null;
    protected TextView labelView = null;
    protected TextView footerView = null;

    protected LinearLayout badgeLayout = null;
    protected LinearLayout detailLayout = null;
    /**
     * The sponsor panel inside detailLayout, or null when the tour has no sponsor; onBackPressed
     * closes it before detailLayout.
     */
    protected View infoPanel = null;

    /**
     * These four animations are loaded only when setupInfoPanel builds the detail panel.
     */
    protected Animation showAnimation;
    protected Animation fadeInAnimation;
    protected Animation exitPanelAnimation;
    protected Animation exitInfoAnimation;

    /**
     * Indexed by the tour's getTime() minus one, so times 1 to 8 map to timebadge1 to timebadge8,
     * and any other value throws ArrayIndexOutOfBoundsException.
     */
    private static final int [] badgeIcons = {
        R.drawable.timebadge1,
        R.drawable.timebadge2,
        R.drawable.timebadge3, 
        R.drawable.timebadge4, 
        R.drawable.timebadge5, 
        R.drawable.timebadge6, 
        R.drawable.timebadge7,
        R.drawable.timebadge8
    };

    /**
     * Builds the detail panel only when the tour has a sponsor, a route or both; otherwise
     * detailLayout and infoPanel stay null and the info button keeps its layout state.
     */
    private void setupInfoPanel() {
        if (this.tourProduct.getSponsor() != null || this.tourProduct.getRoute() != null)
        {
            this.showAnimation = AnimationUtils.loadAnimation(this, R.anim.panelin);
            this.showAnimation.setDuration(600);
            this.fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
            this.fadeInAnimation.setDuration(600);
            this.exitPanelAnimation = AnimationUtils.loadAnimation(this, R.anim.panelout);
            this.exitPanelAnimation.setDuration(600);
            this.exitInfoAnimation = AnimationUtils.loadAnimation(this, R.anim.infoout);
            this.exitInfoAnimation.setDuration(600);

            ViewStub viewStub = (ViewStub)findViewById(R.id.detailStub);
            // Inflating replaces the stub in the hierarchy, so a second inflate would find no
            // stub; the panel starts out GONE.
            this.detailLayout = (LinearLayout) viewStub.inflate();
            this.detailLayout.setVisibility(View.GONE);

            //Setting up map
            MapView mapView = (MapView)this.detailLayout.findViewById(R.id.routeMap);
            // Route points become TourItem objects in a single polyline overlay. The map centres
            // on the first point, so a route must hold at least one.
            if (this.tourProduct.getRoute() != null)
            {
                mapView.setVisibility(View.VISIBLE);
                PolylineOverlay tourOverlay = new PolylineOverlay(mapView, null);
                ArrayList<TourItem> overlayItems = new ArrayList<TourItem>(this.tourProduct.getRoute().size());
                for (CoordinatePoint coord : (ArrayList<CoordinatePoint>)this.tourProduct.getRoute())
                {
                    overlayItems.add(new TourItem(coord));
                }
                tourOverlay.addItems(overlayItems);
                mapView.getOverlays().add(tourOverlay);
                mapView.setClickable(true);
                mapView.setBuiltInZoomControls(true);
                GeoPoint start = overlayItems.get(0).getPoint();
                mapView.getController().setCenter(start);
            }

            Bitmap sponsorBitmap = null;
            View sponsorView = null;
            if (this.tourProduct.getSponsor() != null)
            {
                Sponsor sponsor = this.tourProduct.getSponsor();
                // A decode failure is printed and leaves sponsorBitmap null; the sponsor image and
                // logo then stay unset, while the text fields are still filled.
                try {
                    sponsorBitmap = BitmapFactory.decodeFile(Storage.getTourDir(sponsor.getImageUrl()).getAbsolutePath());
                } catch (Exception exc) {
                    exc.printStackTrace();
                }

                //Setup sponsor
                sponsorView = this.detailLayout.findViewById(R.id.sponsorPanel);
                sponsorView.setVisibility(View.VISIBLE);
                if (sponsorBitmap != null) {
                    ImageView sponsorImageView = (ImageView)this.detailLayout.findViewById(R.id.sponsorImage);
                    sponsorImageView.setVisibility(View.VISIBLE);
                    sponsorImageView.setImageBitmap(sponsorBitmap);
                    sponsorImageView.setOnClickListener(new ToggleViewOnClickListener(this, sponsorView));
                }

                ((TextView)sponsorView.findViewById(R.id.tourTitle)).setText(this.tourProduct.getSelectedLocale().getLocalizedTitle());
                ((TextView)sponsorView.findViewById(R.id.sponsorTitle)).setText(sponsor.getTitle());
                ((TextView)sponsorView.findViewById(R.id.sponsorSubtitle)).setText(sponsor.getSubtitle());
                if (sponsorBitmap != null) {
                    ((ImageView)sponsorView.findViewById(R.id.sponsorLogo)).setImageBitmap(sponsorBitmap);
                }
                ((TextView)sponsorView.findViewById(R.id.sponsorDescription)).setText(sponsor.getDescription());
                sponsorView.setOnClickListener(new HideViewOnClickListener(this, sponsorView));
            }
            ImageButton infoButton = (ImageButton)findViewById(R.id.infoButton);
            infoButton.setVisibility(View.VISIBLE);
            // sponsorView is still null here when the tour has only a route, and both button
            // listeners receive that null.
            infoButton.setOnClickListener(new ShowPanelOnClickListener(this, sponsorView));
            ((ImageButton)this.findViewById(R.id.panelButton)).setOnClickListener(new TogglePanelOnClickListener(this, sponsorView));

            this.infoPanel = sponsorView;
        }
    }

    /**
     * Back steps down through the open layers. While detailLayout is animating, back is ignored. A
     * visible, idle sponsor panel is closed first; otherwise the whole detail panel is closed.
     * With no panel open, the screen finishes and starts what ActivityStack pops.
     */
    @Override
    public void onBackPressed() {
        if ((this.detailLayout != null) && (this.detailLayout.getVisibility() == View.VISIBLE))
        {
            if (this.detailLayout.getAnimation() != null)
                return;
            if ((this.infoPanel != null && this.infoPanel.getAnimation() == null) 
                    && (this.infoPanel.getVisibility() == View.VISIBLE))
            {
                this.infoPanel.startAnimation(this.exitInfoAnimation);
                // The view is set GONE right after its exit animation starts, so the visibility
                // checks above see it as closed at once.
                this.infoPanel.setVisibility(View.GONE);
            }
            else
            {
                this.detailLayout.startAnimation(this.exitPanelAnimation);
                this.detailLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            super.onBackPressed();
            finish();
            overridePendingTransition(R.anim.backin, R.anim.backout);
            try {
                startActivity(ActivityStack.getInstance().pop());
            } catch (EmptyStackException e) {
                // Opened from CatalogActivity, which pushes nothing: back just closes this screen.
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            finish();
            return;
        }

        this.setContentView(R.layout.catalogtour);
        this.container = (FrameLayout)findViewById(R.id.tourContainer);
        this.titleView = (TextView)findViewById(R.id.tourTitle);
        this.descriptionView = (TextView)findViewById(R.id.tourDescription);
        this.labelView = (TextView)findViewById(R.id.headerTitle);
        this.footerView = (TextView)findViewById(R.id.footerText);
        this.badgeLayout = (LinearLayout)findViewById(R.id.badgeLayout);

        String tourProductId = getIntent().getStringExtra("IntentTourProductId");
        // All later steps read the tour found here by the IntentTourProductId extra.
        this.tourProduct = ((SmartGuideApp)this.getApplication()).findTour(tourProductId);

        float density = ImageUtils.getDensity(this);
        ImageView titleBar = (ImageView)findViewById(R.id.titleBar);
        if (this.tourProduct.getTheme() != null) {
        	ImageUtils.loadImage(titleBar, tourProduct.getTheme());
        }
        else
        {
        	ImageUtils.loadImage(titleBar, R.drawable.tour_image_bg);
        }
        ((RelativeLayout.LayoutParams)this.titleView.getLayoutParams()).topMargin = (int)(9 * density);
        // Margins and sizes are given in dp and scaled by density: at density 1.5 the title's top
        // margin is 13 px and the description box is 210x157 px.
        RelativeLayout.LayoutParams descriptionParams = (RelativeLayout.LayoutParams)this.descriptionView.getLayoutParams();
        descriptionParams.topMargin = (int)(20 * density);
        descriptionParams.leftMargin = (int)(0 * density);
        this.descriptionView.setWidth((int)(140 * density));
        this.descriptionView.setHeight((int)(105 * density));
        // The description becomes clickable only for tours that have a map image.
        if (this.tourProduct.getMapImage() != null) {
            this.descriptionView.setClickable(true);
            this.descriptionView.setOnClickListener(new TourPictureClickListener(this));
        }

        //Adding tour banner guy
        float scale = ImageUtils.getDensity(this);
        BitmapFactory.Options options = new BitmapFactory.Options(); 
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(
                this.getResources(),
                R.drawable.tourbanner,
                options);
        ImageView bannerView = (ImageView)findViewById(R.id.tourBanner);
        ViewGroup.LayoutParams bannerLayoutParams = bannerView.getLayoutParams();
        // The size is the decoded width times density over the resource's inDensity, times 160: a
        // 150 px image from a 240 dpi resource at density 1.5 stays 150 px wide.
        bannerLayoutParams.width = (int)((options.outWidth * scale / options.inDensity) * 160);
        bannerLayoutParams.height = (int)((options.outHeight * scale / options.inDensity) * 160);
        bannerView.setImageResource(R.drawable.tourbanner);

        //Adding tour cover picture
        Bitmap largePicture = null;
        // The cover is the first sample picture. With none, largePicture stays null and the photo
        // view gets no bitmap.
        if (this.tourProduct.getSamplePictures().size() != 0) {
            largePicture = BitmapUtil.decodeScaled(
                    ((File)this.tourProduct.getSamplePictures().get(0)).getAbsolutePath(),
                    (int)(115 * scale),
                    (int)(146 * scale));
            Matrix matrix = new Matrix();
            // The matrix first stretches the decoded bitmap to exactly 115x146 dp (230x292 px at
            // density 2), then tilts it 13 degrees anticlockwise, so the result is larger than
            // that box to fit the rotated corners.
            matrix.postScale((115.0f * scale) / largePicture.getWidth(), (146.0f * scale) / largePicture.getHeight());
            matrix.postRotate(-13.0f);
            Bitmap tempSrc = largePicture;
            // The rotation makes the matrix non-identity, so createBitmap returns a new bitmap and
            // the decoded source can be recycled.
            largePicture = Bitmap.createBitmap(largePicture, 0, 0, largePicture.getWidth(), largePicture.getHeight(), matrix, false);
            tempSrc.recycle();
        }

        this.photoView = (ImageView)findViewById(R.id.tourPhoto);
        ((FrameLayout.LayoutParams)this.photoView.getLayoutParams()).leftMargin = (int)(6f * scale);
        ((FrameLayout.LayoutParams)this.photoView.getLayoutParams()).topMargin = (int)(12f * scale);
        this.photoView.setImageBitmap(largePicture);
        this.photoView.setClickable(true);
        this.photoView.setOnClickListener(new TourSamplePicturesClickListener(this));

        this.setupInfoPanel();

        LinearLayout.LayoutParams badgeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margin is 7 raw pixels, not scaled by density, and every badge shares these params.
        badgeLayoutParams.leftMargin = 7;
        // The free badge shows for free tours, or when the TourBought preferences hold "FREE"
        // under this product id; a missing entry reads as the empty string.
        if (this.tourProduct.isFree() || getSharedPreferences("TourBought", Activity.MODE_PRIVATE).getString(this.tourProduct.getProductId(), "").equals("FREE"))
        {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.freebadge);
            this.badgeLayout.addView(imageView, badgeLayoutParams);
        }
        // Badges are added left to right: free, charger, time and distance; the last two always
        // appear.
        if (this.tourProduct.isNeedCharger())
        {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.chargerbadge);
            this.badgeLayout.addView(imageView, badgeLayoutParams);
        }
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(badgeIcons[this.tourProduct.getTime() - 1]);
        this.badgeLayout.addView(imageView, badgeLayoutParams);
        TextView badge = new TextView(this);
        badge.setBackgroundResource(R.drawable.distancebadgebackground);
        badge.setTextSize(16.0f);
        badge.setTextColor(Color.WHITE);
        badge.setGravity(Gravity.CENTER);
        // Html.fromHtml turns the b tags into bold text for the distance and its km unit.
        badge.setText(Html.fromHtml("<b>" + this.tourProduct.getDistance() + " km</b>"));
        this.badgeLayout.addView(badge, badgeLayoutParams);
    }

}
