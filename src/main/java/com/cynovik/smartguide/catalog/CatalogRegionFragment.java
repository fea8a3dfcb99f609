package com.cynovik.smartguide.catalog;

import com.cynovik.smartguide.R;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynovik.smartguide.AppLog;
import com.cynovik.smartguide.SmartGuideApp;
import com.cynovik.smartguide.model.Region;
import com.cynovik.smartguide.model.Tour;
import com.cynovik.smartguide.view.ThumbnailAdapter;
import com.cynovik.smartguide.view.TourGallery;
import com.cynovik.util.ui.ImageUtils;

import java.util.ArrayList;
import java.util.Iterator;

@SuppressWarnings("deprecation")
public final class CatalogRegionFragment extends Fragment {
	RegionSelectListener listener = null;
	private Region region = null;
	ArrayList items = null;
	RelativeLayout root = null;
	/**
	 * names, productIds and paths run parallel to items, so gallery index i refers to
	 * items.get(i) in every one of them.
	 */
	String[] names = null;
	private String[] productIds = null;
	private String[] paths = null;
	TourGallery gallery = null;

	// Moves the bitmap from the centre of the first view onto the second
	// view while scaling it down, then fades it out.
	static Animation createFlyAnimation(Bitmap paramBitmap, View paramView1,
			View paramView2) {
		// Window coordinates put both views in one frame, so the offset between them does not
		// depend on their parents.
		int[] arrayOfInt1 = new int[2];
		int[] arrayOfInt2 = new int[2];
		paramView1.getLocationInWindow(arrayOfInt1);
		paramView2.getLocationInWindow(arrayOfInt2);
		// With false, each child animation keeps its own interpolator.
		AnimationSet localAnimationSet = new AnimationSet(false);
		// The float cast keeps the fraction. For example, a 64 px bitmap and a 32 px target give f
		// = 2.0, so the copy starts at double size and ends at 1.0.
		float f = (float) paramBitmap.getWidth() / paramView2.getMeasuredWidth();
		// The start offset centres the bitmap on view 1. The end offset is the window distance
		// plus centring on view 2. For example, view 1 at x=10, view 2 at x=200 and 100 wide,
		// bitmap 40 wide: end x = -10 + 200 + 50 - 20 = 220.
		TranslateAnimation localTranslateAnimation = new TranslateAnimation(
				paramView1.getMeasuredWidth() / 2 - paramBitmap.getWidth() / 2,
				-arrayOfInt1[0] + arrayOfInt2[0]
						+ paramView2.getMeasuredWidth() / 2
						- paramBitmap.getWidth() / 2,
				paramView1.getMeasuredHeight() / 2 - paramBitmap.getHeight()
						/ 2, -arrayOfInt1[1] + arrayOfInt2[1]
						+ paramView2.getMeasuredHeight() / 2
						- paramBitmap.getHeight() / 2);
		localTranslateAnimation.setDuration(500L);
		localAnimationSet.addAnimation(localTranslateAnimation);
		ScaleAnimation localScaleAnimation = new ScaleAnimation(f, 1.0F, f, 1.0F);
		localScaleAnimation.setDuration(500L);
		localAnimationSet.addAnimation(localScaleAnimation);
		// The fade begins when the 500 ms move ends and lasts 250 ms, so the set runs 750 ms in
		// total.
		AlphaAnimation localAlphaAnimation = new AlphaAnimation(1.0F, 0.0F);
		localAlphaAnimation.setDuration(250L);
		localAlphaAnimation.setStartOffset(500L);
		localAnimationSet.addAnimation(localAlphaAnimation);
		return localAnimationSet;
	}

	private void setupButtons(View paramView) {
		ImageView localImageView = (ImageView) paramView
				.findViewById(R.id.region_map);
		localImageView.setImageBitmap(ImageUtils.loadMapBitmap(getActivity(),
				this.region.getMap()));
		// The rules anchor to the map's top-left corner.
		Region[] arrayOfRegion = this.region.getSubRegions();
		RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		localLayoutParams1.addRule(RelativeLayout.ALIGN_LEFT, R.id.region_map);
		localLayoutParams1.addRule(RelativeLayout.ALIGN_TOP, R.id.region_map);
		// A region with no sub-regions gets no buttons. Its map instead plays the fly-out
		// animation toward the gallery items.
		if (arrayOfRegion == null) {
			localImageView.setOnClickListener(new FlyOutClickListener(this,
					localImageView));
			return;
		}
		for (Region subRegion : this.region.getSubRegions()) {
			final Rect parentRect = subRegion.getParentRect();
			// A sub-region without a parent rect gets no button.
			if (parentRect != null) {
				ImageButton imageButton = new ImageButton(getActivity());
				imageButton.setPadding(0, 0, 0, 0);
				// Each button gets its own params, so its margins and size never change
				// localLayoutParams1.
				RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(
						(ViewGroup.MarginLayoutParams) localLayoutParams1);
				// The button goes under the title view, offset by the rect.
				localLayoutParams2.addRule(RelativeLayout.BELOW, R.id.title);
				localLayoutParams2.addRule(RelativeLayout.ALIGN_LEFT, R.id.region_map);
				localLayoutParams2.addRule(RelativeLayout.ALIGN_TOP, R.id.region_map);
				localLayoutParams2.leftMargin = parentRect.left;
				localLayoutParams2.topMargin = parentRect.top;
				localLayoutParams2.width = parentRect.width();
				localLayoutParams2.height = parentRect.height();
				imageButton.setBackgroundResource(R.drawable.region_button_background);
				imageButton.setImageResource(R.drawable.region_button_icon);
				imageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageButton.setOnClickListener(new RegionClickListener(this,
						subRegion));
				this.root.addView(imageButton, localLayoutParams2);
			}
		}
	}

	public final void onAttach(Activity paramActivity) {
		super.onAttach(paramActivity);
		// Throws ClassCastException if the activity does not implement RegionSelectListener.
		this.listener = (RegionSelectListener) paramActivity;
	}

	public final View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		SmartGuideApp localSmartGuideApp = (SmartGuideApp) getActivity()
				.getApplication();
		CatalogProvider localCatalogProvider = (CatalogProvider) getActivity();
		AppLog.logInfo("CatalogRegionFragment",
				"oncreateView start: " + System.currentTimeMillis());
		this.root = ((RelativeLayout) paramLayoutInflater.inflate(
				R.layout.catalog_region, paramViewGroup, false));
		AppLog.logInfo("CatalogRegionFragment",
				"oncreateView 1: " + System.currentTimeMillis());
		// The "IntentRegionId" argument names a sub-region of the provider's root region.
		String str = getArguments().getString("IntentRegionId");
		this.region = localCatalogProvider.getRegion().findSubRegion(str);
		// The order of this filtered list fixes the gallery indices used by all listeners.
		this.items = this.region.filterTours(localSmartGuideApp.getTours());
		this.names = new String[this.items.size()];
		this.productIds = new String[this.items.size()];
		this.paths = new String[this.items.size()];
		int i = 0;
		Iterator localIterator = this.items.iterator();
		while (localIterator.hasNext()) {
			Tour localTour = (Tour) localIterator.next();
			this.names[i] = localTour.getSelectedLocale().getLocalizedTitle();
			// The product ids, together with the thumb paths, are what the adapter receives.
			this.productIds[i] = localTour.getProductId();
			this.paths[i] = localTour.getThumb().getAbsolutePath();
			i++;
		}
		View localView = this.root;
		((TextView) localView.findViewById(R.id.title)).setText(this.region
				.getLocalizedName());
		TextView localTextView = (TextView) localView
				.findViewById(R.id.region_label);
		localTextView.setText(R.string.catalog_region_label);
		Bitmap localBitmap = ImageUtils.loadResourceBitmap(getActivity(),
				R.drawable.label_background, true);
		// The minimum height comes from the background bitmap, so the label is never shorter than
		// its image.
		localTextView.setMinHeight(localBitmap.getHeight());
		localTextView.setBackgroundDrawable(new BitmapDrawable(localBitmap));
		AppLog.logInfo("CatalogRegionFragment",
				"oncreateView 2: " + System.currentTimeMillis());
		// Must run after root is inflated and region is resolved, since it reads both.
		setupButtons(this.root);
		AppLog.logInfo("CatalogRegionFragment",
				"oncreateView 3: " + System.currentTimeMillis());
		TourGallery localTourGallery = (TourGallery) localView
				.findViewById(R.id.tour_gallery);
		TextView localTextView2 = (TextView) localView
				.findViewById(R.id.tour_name);
		ThumbnailAdapter localThumbnailAdapter = new ThumbnailAdapter(
				this.productIds, this.paths);
		localTourGallery.setAdapter(localThumbnailAdapter);
		localTourGallery.addListener(new TextUpdateListener(this, localTextView2));
		localTourGallery.addListener(new GalleryChangeListener(this,
				localThumbnailAdapter));
		// Start on the second tour when there is more than one.
		if (this.items.size() > 1) {
			localTourGallery.setSelection(1, true);
			localTextView2.setText(this.names[1]);
		} else if (this.items.size() == 1) {
			localTourGallery.setSelection(0, true);
			localTextView2.setText(this.names[0]);
		}
		localTourGallery
				.setOnItemClickListener(new GalleryItemClickListener(this));
		// FlyOutClickListener reads the gallery's item views through this field when the map is
		// clicked.
		this.gallery = localTourGallery;
		AppLog.logInfo("CatalogRegionFragment",
				"oncreateView 4: " + System.currentTimeMillis());
		return this.root;
	}
}
