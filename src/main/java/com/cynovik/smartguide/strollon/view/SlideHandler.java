/*
 * Animates the lower info panel down out of view and back up by changing the view's extraHeight
 * over 500 ms and requesting layout on each frame. Messages 0 and 1 start the hide and the show.
 * Each then posts itself a frame message, 2 or 3, until the time runs out. At that point it pins
 * the final height and turns clicks back on. The slide distance is measured once, on the first
 * hide, from the panel and title heights plus the bottom margin.
 */
package com.cynovik.smartguide.strollon.view;

import android.os.Handler;
import android.os.Message;

import com.cynovik.smartguide.AppLog;
import com.cynovik.smartguide.strollon.R;

final class SlideHandler extends Handler {
	private static final String TAG = "StrollOnView";
	private int slideDistance = 0;
	final StrollOnView view;
	private long animStartTime = 0L;
	private volatile boolean animating = false;
	private boolean shown = true;
	private int frameCount = 0;

	SlideHandler(StrollOnView view) {
		this.view = view;
	}

    public final boolean hasPendingOffset() {
		// True when no distance has been measured yet, or when extraHeight has not reached that
		// distance.
		return slideDistance == 0 || slideDistance != this.view.extraHeight;
	}

	public final boolean isAnimating() {
		// Also counts queued start messages, so a caller sees an animation that has been requested
		// but not yet begun.
		return this.animating || hasMessages(0) || hasMessages(1);
	}
	
	@Override
	public final void handleMessage(Message message) {
		long timestamp = System.currentTimeMillis();
		switch (message.what) {
		case 0:
			// Hide the TourInfo view if visible
			animating = true;
			if (this.slideDistance == 0) {
				int distance = this.view.lowerContent.getMeasuredHeight();
				distance += this.view.bottomTitle.getMeasuredHeight();
				StrollOnView.LayoutParams params = (StrollOnView.LayoutParams) this.view.lowerContent.getLayoutParams();
				distance += params.bottomMargin;
				this.slideDistance = distance;
			}
			this.animStartTime = timestamp;
			this.frameCount = 0;
			sendEmptyMessage(2);
			this.view.setClickable(false);
			this.view.actionUpDown.setImageResource(R.drawable.arrow_up);
			break;
		case 1:
			// Show the TourInfo view
			this.animating = true;
			this.animStartTime = timestamp;
			this.frameCount = 0;
			this.shown = true;
			sendEmptyMessage(3);
			this.view.setClickable(false);
			this.view.actionUpDown.setImageResource(R.drawable.arrow_down);
			break;
		case 2:
            this.frameCount++;
			final long timeDiff = timestamp - this.animStartTime;
			if (timeDiff <= 500L) {
				// Linear interpolation: with a distance of 200 and 250 ms elapsed, extraHeight is
				// 200*250/500 = 100.
				this.view.extraHeight = (int) (this.slideDistance * (timestamp - this.animStartTime) / 500L);
			} else {
				AppLog.logDebug(TAG, "hide anim count: "
						+ frameCount);
				this.view.extraHeight = this.slideDistance;
				this.animating = false;
				shown = false;
				this.view.setClickable(true);
			}
			this.view.requestLayout();
			if (animating)
				sendEmptyMessage(2);
			break;
		case 3:
			this.frameCount++;
			if (timestamp - this.animStartTime <= 500L) {
				this.view.extraHeight = (int) (this.slideDistance - this.slideDistance * (timestamp - this.animStartTime) / 500L);
			} else {
				AppLog.logDebug(TAG,
						"show anim count: " + this.frameCount);
				this.view.extraHeight = 0;
				this.animating = false;
				this.view.setClickable(true);
			}
			this.view.requestLayout();
			if (this.animating) {
				sendEmptyMessage(3);
			}
			break;
		}
	}
}
