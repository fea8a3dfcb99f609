/*
 * Slides the detail panel in only when it is gone and has no animation attached, and also reveals
 * the optional view; a null view shows only the panel.
 */
package com.cynovik.smartguide.activity;

import android.view.View;

final class ShowPanelOnClickListener implements View.OnClickListener {
	final CatalogTourBaseActivity activity;
	final View view;
	
	ShowPanelOnClickListener(CatalogTourBaseActivity activity, View optionalView) {
		this.activity = activity;
		this.view = optionalView;
	}
	
	@Override
	public final void onClick(View v) {
		if ((this.activity.detailLayout.getVisibility() == View.GONE)
					&& (this.activity.detailLayout.getAnimation() == null)) {
			this.activity.detailLayout.startAnimation(this.activity.showAnimation);
			this.activity.detailLayout.setVisibility(View.VISIBLE);
			if (this.view != null) {
				this.view.setVisibility(View.VISIBLE);
			}
		}
	}
}
