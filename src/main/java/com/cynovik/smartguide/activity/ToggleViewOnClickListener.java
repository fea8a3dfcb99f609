/*
 * Flips the view between gone and visible, fading it in or running the exit animation, but only
 * when no animation is attached.
 */
package com.cynovik.smartguide.activity;

import android.view.View;

final class ToggleViewOnClickListener implements View.OnClickListener {
	final CatalogTourBaseActivity activity;
	final View view;
	
	ToggleViewOnClickListener(CatalogTourBaseActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}
	
	@Override
	public final void onClick(View v) {
		if (this.view.getAnimation() == null) {
			if (this.view.getVisibility() == View.GONE) {
				// Made visible before the fade-in starts so the animation is drawn.
				this.view.setVisibility(View.VISIBLE);
				this.view.startAnimation(activity.fadeInAnimation);
			} else {
				this.view.startAnimation(activity.exitInfoAnimation);
				this.view.setVisibility(View.GONE);
			}
		}
	}
}
