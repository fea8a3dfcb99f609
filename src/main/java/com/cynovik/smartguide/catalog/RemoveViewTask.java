package com.cynovik.smartguide.catalog;

import android.widget.ImageView;

/**
 * Removes one fly-out image from the fragment root after its animation.
 */
final class RemoveViewTask implements Runnable {
	final ImageView paramImageView;
	final FlyOutClickListener parent;

	RemoveViewTask(FlyOutClickListener paramFlyOutClickListener,
			ImageView paramImageView) {
		this.parent = paramFlyOutClickListener;
		this.paramImageView = paramImageView;
	}

	public final void run() {
		this.parent.fragment.root.removeView(this.paramImageView);
	}
}
