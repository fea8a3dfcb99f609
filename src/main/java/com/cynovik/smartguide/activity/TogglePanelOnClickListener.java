/*
 * Closes one layer per click: the optional info view if it is visible, otherwise the activity's
 * detail panel, each with its own exit animation.
 */
package com.cynovik.smartguide.activity;

import android.view.View;

final class TogglePanelOnClickListener implements View.OnClickListener {
	final CatalogTourBaseActivity activity;
	final View view;
	
	TogglePanelOnClickListener(CatalogTourBaseActivity activity, View optionalView) {
		this.activity = activity;
		this.view = optionalView;
	}
	
	@Override
	public final void onClick(View v) {
		// A null view always falls through to hiding the panel.
		if ((this.view != null) && (this.view.getVisibility() == View.VISIBLE)) {
			this.view.startAnimation(this.activity.exitInfoAnimation);
			this.view.setVisibility(View.GONE);
		} else {
			this.activity.detailLayout.startAnimation(this.activity.exitPanelAnimation);
			this.activity.detailLayout.setVisibility(View.GONE);
		}
	}
}
