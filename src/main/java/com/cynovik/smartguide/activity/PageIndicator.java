/*
 * Draws one dot per page in a horizontal row and keeps one dot selected. createView builds the
 * dots and must run before selectPage, which moves the selection.
 */
package com.cynovik.smartguide.activity;

import com.cynovik.smartguide.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;


final class PageIndicator {
	final PictureActivity activity;
	
	public PageIndicator(PictureActivity picActivity, int count) {
		this.activity = picActivity;
		this.pageCount = count;
	}
	
	private int pageCount;
	private int selectedIndex;
	
	/**
	 * Null until createView fills it with one view per page.
	 */
	private ImageView[] indicators;
	
	public final View createView() {
		LinearLayout linearLayout = new LinearLayout(this.activity);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		this.indicators = new ImageView[this.pageCount];
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		
		for (int i = 0; i < this.pageCount; i++) {
			ImageView iv = new ImageView(this.activity);
			this.indicators[i] = iv;
			iv.setImageResource(R.drawable.page_indicator);
			linearLayout.addView(iv, layout);
		}
		
		this.selectedIndex = 0;
		// Reads index 0, so pageCount must be at least one.
		this.indicators[0].setSelected(true);
		return linearLayout;
	}
	
	public final void selectPage(int index) {
		// Selecting the index already selected does nothing, and index must be below pageCount.
		if (this.selectedIndex != index) {
			this.indicators[this.selectedIndex].setSelected(false);
			this.indicators[index].setSelected(true);
			this.selectedIndex = index;
		}
	}
}
