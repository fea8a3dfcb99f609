/*
 * Closes the picture activity when the back label on the buy page, which the adapter builds, is
 * tapped.
 */
package com.cynovik.smartguide.activity;

import android.view.View;

final class BuyPageClickListener implements View.OnClickListener {
	final PictureAdapter adapter;
	
	BuyPageClickListener(PictureAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public final void onClick(View v) {
		this.adapter.activity.finish();
	}
}
