/*
 * Posted by FlyOutClickListener to take a temporary fly-out image back out of the fragment's root
 * layout after its animation.
 */
package com.cynovik.smartguide.catalog;

import android.widget.ImageView;

final class RemoveViewTask implements Runnable {
	final ImageView imageView;
	final FlyOutClickListener parent;

	RemoveViewTask(FlyOutClickListener paramFlyOutClickListener,
			ImageView imageView) {
		this.parent = paramFlyOutClickListener;
		this.imageView = imageView;
	}

	public final void run() {
		this.parent.fragment.root.removeView(this.imageView);
	}
}
