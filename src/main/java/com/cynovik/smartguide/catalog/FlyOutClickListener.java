/*
 * Handles a tap on a region map that has no sub-regions. For each item view in the gallery, it
 * adds a copy of the fly icon over the map, animates it toward that item and schedules its
 * removal.
 */
package com.cynovik.smartguide.catalog;

import com.cynovik.smartguide.R;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cynovik.util.ui.ImageUtils;

import java.util.ArrayList;

final class FlyOutClickListener implements View.OnClickListener {
	final ImageView view;
	final CatalogRegionFragment fragment;

	FlyOutClickListener(CatalogRegionFragment paramCatalogRegionFragment,
			ImageView paramImageView) {
		this.fragment = paramCatalogRegionFragment;
		this.view = paramImageView;
	}

	public final void onClick(View paramView) {
		ArrayList localArrayList = this.fragment.gallery.getItemViews();
		// One bitmap is loaded per tap and shared by every copy.
		Bitmap localBitmap = ImageUtils.loadResourceBitmap(paramView.getContext(),
				R.drawable.fly_icon, false);
		// An empty gallery adds and animates nothing.
		for (int i = 0; i < localArrayList.size(); i++) {
			ImageView localImageView = new ImageView(paramView.getContext());
			localImageView.setImageBitmap(localBitmap);
			RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The copies are aligned to the map's top-left, the origin that createFlyAnimation's
			// offsets assume. This relies on the map view having an id.
			localLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, this.view.getId());
			localLayoutParams.addRule(RelativeLayout.ALIGN_TOP, this.view.getId());
			this.fragment.root.addView(localImageView, localLayoutParams);
			Animation localAnimation = CatalogRegionFragment
					.createFlyAnimation(localBitmap, this.view,
							(View) localArrayList.get(i));
			// Remove the temporary image once the animation has ended.
			this.fragment.root.postDelayed(new RemoveViewTask(this,
					localImageView), 750L);
			localImageView.startAnimation(localAnimation);
		}
	}
}
