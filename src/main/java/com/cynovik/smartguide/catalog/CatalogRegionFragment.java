/*
 * Shows one region of the catalog: its map, a labelled title and a gallery of the tours filtered
 * by that region. onCreateView looks the region up by the id in the arguments. It then fills
 * arrays of titles, product ids and thumbnail paths that run parallel to the filtered tours. The
 * gallery is wired to listeners that update the tour name, refresh the adapter and report taps.
 * Sub-regions become buttons laid over the map, and a region whose sub-regions are null instead
 * makes the map fly icons toward the gallery thumbnails. The host activity must implement both
 * RegionSelectListener and CatalogProvider.
 */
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
	/**
	 * Host activity, set in onAttach. The region and tour click listeners forward their selections
	 * to it.
	 */
	RegionSelectListener listener = null;
	private Region region = null;
	/**
	 * Tours returned by filterTours for this region, in gallery order, so gallery positions index
	 * straight into it.
	 */
	ArrayList items = null;
	/**
	 * Inflated layout root. The region buttons and the temporary fly-out images are added to it,
	 * and RemoveViewTask later takes the images out again.
	 */
	RelativeLayout root = null;
	/**
	 * names, productIds and paths run parallel to items, so gallery index i refers to
	 * items.get(i) in every one of them.
	 */
	String[] names = null;
	private String[] productIds = null;
	private String[] paths = null;
	/**
	 * Assigned only at the end of onCreateView, so it is null before the view exists.
	 * FlyOutClickListener reads its item views.
	 */
	TourGallery gallery = null;

	// Moves the bitmap from the centre of the first view onto the second
	// view while scaling it down, then fades it out.
	static Animation createFlyAnimation(Bitmap paramBitmap, View fromView,
			View toView) {
		int[] fromLocation = new int[2];
		int[] toLocation = new int[2];
		// Both locations are in window coordinates, so their difference turns the target's
		// position into an offset from the source view.
		fromView.getLocationInWindow(fromLocation);
		toView.getLocationInWindow(toLocation);
		// false lets each child animation keep its own interpolator.
		AnimationSet localAnimationSet = new AnimationSet(false);
		// The float cast keeps the fraction. For example, a 64 px bitmap and a 32 px target give scale
		// = 2.0, so the copy starts at double size and ends at 1.0.
		float scale = (float) paramBitmap.getWidth() / toView.getMeasuredWidth();
		// The moving image is aligned to the source's top-left, so the start offset centres the
		// bitmap on the source and the end offset centres it on the target. Example: a source at x
		// 0 that is 400 wide, a 64 px bitmap and a target at x 300 that is 32 wide move the image
		// from x 168 to x 284. Each halving term uses integer division.
		TranslateAnimation localTranslateAnimation = new TranslateAnimation(
				fromView.getMeasuredWidth() / 2 - paramBitmap.getWidth() / 2,
				-fromLocation[0] + toLocation[0]
						+ toView.getMeasuredWidth() / 2
						- paramBitmap.getWidth() / 2,
				fromView.getMeasuredHeight() / 2 - paramBitmap.getHeight()
						/ 2, -fromLocation[1] + toLocation[1]
						+ toView.getMeasuredHeight() / 2
						- paramBitmap.getHeight() / 2);
		localTranslateAnimation.setDuration(500L);
		localAnimationSet.addAnimation(localTranslateAnimation);
		ScaleAnimation localScaleAnimation = new ScaleAnimation(scale, 1.0F, scale, 1.0F);
		localScaleAnimation.setDuration(500L);
		localAnimationSet.addAnimation(localScaleAnimation);
		// The fade starts when the move and scale end at 500 ms and lasts 250 ms, so the whole set
		// runs 750 ms. That is the delay FlyOutClickListener waits before removing the image.
		AlphaAnimation localAlphaAnimation = new AlphaAnimation(1.0F, 0.0F);
		localAlphaAnimation.setDuration(250L);
		localAlphaAnimation.setStartOffset(500L);
		localAnimationSet.addAnimation(localAlphaAnimation);
		return localAnimationSet;
	}

	/**
	 * Loads the region map, then overlays a button for each sub-region that has a parent
	 * rectangle. The map gets a click listener only when getSubRegions returns null. An empty
	 * array yields neither buttons nor a map listener.
	 */
	private void setupButtons(View paramView) {
		ImageView localImageView = (ImageView) paramView
				.findViewById(R.id.region_map);
		localImageView.setImageBitmap(ImageUtils.loadMapBitmap(getActivity(),
				this.region.getMap()));
		// The rules anchor to the map's top-left corner.
		Region[] subRegions = this.region.getSubRegions();
		RelativeLayout.LayoutParams baseParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		baseParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.region_map);
		baseParams.addRule(RelativeLayout.ALIGN_TOP, R.id.region_map);
		if (subRegions == null) {
			localImageView.setOnClickListener(new FlyOutClickListener(this,
					localImageView));
			return;
		}
		for (Region subRegion : this.region.getSubRegions()) {
			final Rect parentRect = subRegion.getParentRect();
			// A sub-region without a parent rectangle has no place on this map and gets no button.
			if (parentRect != null) {
				ImageButton imageButton = new ImageButton(getActivity());
				imageButton.setPadding(0, 0, 0, 0);
				// Each button gets its own params, so its margins and size never change
				// baseParams.
				RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
						(ViewGroup.MarginLayoutParams) baseParams);
				// The button goes under the title view, offset by the rect.
				buttonParams.addRule(RelativeLayout.BELOW, R.id.title);
				buttonParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.region_map);
				buttonParams.addRule(RelativeLayout.ALIGN_TOP, R.id.region_map);
				// Margins and size copy the rectangle. A rect from (10, 20) to (110, 70) gives
				// margins of 10 and 20 and a button 100 by 50.
				buttonParams.leftMargin = parentRect.left;
				buttonParams.topMargin = parentRect.top;
				buttonParams.width = parentRect.width();
				buttonParams.height = parentRect.height();
				imageButton.setBackgroundResource(R.drawable.region_button_background);
				imageButton.setImageResource(R.drawable.region_button_icon);
				imageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// Tapping hands this sub-region to the host activity's selectRegion.
				imageButton.setOnClickListener(new RegionClickListener(this,
						subRegion));
				this.root.addView(imageButton, buttonParams);
			}
		}
	}

	public final void onAttach(Activity paramActivity) {
		super.onAttach(paramActivity);
		// Throws ClassCastException unless the host activity implements RegionSelectListener.
		this.listener = (RegionSelectListener) paramActivity;
	}

	public final View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		SmartGuideApp localSmartGuideApp = (SmartGuideApp) getActivity()
				.getApplication();
		// The same activity must also implement CatalogProvider, or this cast fails.
		CatalogProvider localCatalogProvider = (CatalogProvider) getActivity();
		AppLog.logInfo("CatalogRegionFragment",
				"oncreateView start: " + System.currentTimeMillis());
		this.root = ((RelativeLayout) paramLayoutInflater.inflate(
				R.layout.catalog_region, paramViewGroup, false));
		AppLog.logInfo("CatalogRegionFragment",
				"oncreateView 1: " + System.currentTimeMillis());
		// The arguments must carry this id, and findSubRegion must find it, because region is
		// dereferenced on the next line.
		String regionId = getArguments().getString("IntentRegionId");
		this.region = localCatalogProvider.getRegion().findSubRegion(regionId);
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
		((TextView) this.root.findViewById(R.id.title)).setText(this.region
				.getLocalizedName());
		TextView localTextView = (TextView) this.root
				.findViewById(R.id.region_label);
		localTextView.setText(R.string.catalog_region_label);
		Bitmap localBitmap = ImageUtils.loadResourceBitmap(getActivity(),
				R.drawable.label_background, true);
		localTextView.setMinHeight(localBitmap.getHeight());
		localTextView.setBackgroundDrawable(new BitmapDrawable(localBitmap));
		AppLog.logInfo("CatalogRegionFragment",
				"oncreateView 2: " + System.currentTimeMillis());
		// setupButtons adds views to root, so it has to run after root is assigned.
		setupButtons(this.root);
		AppLog.logInfo("CatalogRegionFragment",
				"oncreateView 3: " + System.currentTimeMillis());
		TourGallery localTourGallery = (TourGallery) this.root
				.findViewById(R.id.tour_gallery);
		TextView tourNameView = (TextView) this.root
				.findViewById(R.id.tour_name);
		ThumbnailAdapter localThumbnailAdapter = new ThumbnailAdapter(
				this.productIds, this.paths);
		localTourGallery.setAdapter(localThumbnailAdapter);
		// TextUpdateListener reads names by gallery index, so names must already be filled.
		localTourGallery.addListener(new TextUpdateListener(this, tourNameView));
		localTourGallery.addListener(new GalleryChangeListener(this,
				localThumbnailAdapter));
		// Start on the second tour when there is more than one.
		if (this.items.size() > 1) {
			// The label is set directly alongside the selection. With no tours neither branch
			// runs, so nothing is selected and the label keeps its inflated text.
			localTourGallery.setSelection(1, true);
			tourNameView.setText(this.names[1]);
		} else if (this.items.size() == 1) {
			localTourGallery.setSelection(0, true);
			tourNameView.setText(this.names[0]);
		}
		// Item taps go to GalleryItemClickListener, which reads items by position.
		localTourGallery
				.setOnItemClickListener(new GalleryItemClickListener(this));
		// Kept for FlyOutClickListener, which reads the gallery's item views when the map is
		// tapped.
		this.gallery = localTourGallery;
		AppLog.logInfo("CatalogRegionFragment",
				"oncreateView 4: " + System.currentTimeMillis());
		return this.root;
	}
}
