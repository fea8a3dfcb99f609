/*
 * Listener for a sub-region button on the start screen map. A tap forwards that region to the
 * fragment's StartGuideCallback.
 */
package com.cynovik.smartguide.catalog;

import android.view.View;

import com.cynovik.smartguide.model.Region;

final class StartRegionClickListener implements View.OnClickListener {
	final Region region;
	final StartGuideFragment fragment;

	StartRegionClickListener(StartGuideFragment paramStartGuideFragment,
			Region paramRegion) {
		this.fragment = paramStartGuideFragment;
		this.region = paramRegion;
	}

	public final void onClick(View paramView) {
		this.fragment.callback.selectRegion(this.region);
	}
}
