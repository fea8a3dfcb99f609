/*
 * On click, hides the given view with the activity's exit info animation.
 */
package com.cynovik.smartguide.activity;

import android.view.View;

final class HideViewOnClickListener implements View.OnClickListener {
	final CatalogTourBaseActivity activity;
	final View view;
	
	HideViewOnClickListener(CatalogTourBaseActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}
	
	@Override
	public final void onClick(View v) {
		// Acts only when no animation is attached to the view, so a tap while one is attached does
		// nothing.
		if (this.view.getAnimation() == null) {
			this.view.startAnimation(activity.exitInfoAnimation);
			this.view.setVisibility(View.GONE);
		}
	}
}
