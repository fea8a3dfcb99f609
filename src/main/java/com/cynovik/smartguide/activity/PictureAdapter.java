/*
 * Feeds a pager one page per picture file path held by the activity, plus a final page with
 * purchase instructions. Picture pages are new image views loaded from their files. The buy page
 * is built once, cached and reused. Each view is both added to the container and returned as the
 * page key, which isViewFromObject compares by identity and destroyItem removes.
 */
package com.cynovik.smartguide.activity;

import com.cynovik.smartguide.R;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.cynovik.util.ui.ImageUtils;

import java.io.File;

final class PictureAdapter extends PagerAdapter {
	final PictureActivity activity;
	
	PictureAdapter(PictureActivity picActivity) {
		this.activity = picActivity;
	}
	
	/**
	 * Built the first time the last position is requested, then reused.
	 */
	private View buyPageView = null;
	
	/**
	 * Sizes are given for a 480 px wide layout and multiplied by scale; for example, top margin 95
	 * at scale 1.5 becomes 142 px.
	 */
	private static TextView createLabel(Context context, float scale, int resId, int topMargin, int maxWidth, int color, float textSize) {
		TextView textView = new TextView(context);
		textView.setText(resId);
		textView.setTextColor(color);
		textView.setTextSize(textSize);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setMaxWidth((int) (maxWidth * scale));
		
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
		layout.topMargin = (int) (topMargin * scale);
		layout.gravity = Gravity.CENTER_HORIZONTAL;
		textView.setLayoutParams(layout);
		
		return textView;
	}
	
	@Override
	public final void destroyItem(ViewGroup container, int position, Object pageView) {
		container.removeView((View) pageView);
	}
	
	@Override
	public final int getCount() {
		// Three pictures give four pages, the last being the buy page; no pictures give one page.
		return this.activity.pictureUrls.length + 1;
	}
	
	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		View v;
		// page for instructions of purchase pictures
		if (position == this.activity.pictureUrls.length) {
			Context context = container.getContext();
			
			if (this.buyPageView == null) {
				FrameLayout frameLayout = new FrameLayout(context);
				
				ImageView imageView = new ImageView(context);
				imageView.setLayoutParams(new ViewPager.LayoutParams());
				ImageUtils.loadImage(imageView, R.drawable.buy_notify_corkboard);
				frameLayout.addView(imageView);
				
				// labels are laid out for a 480 px wide screen and scaled to the real width
				float screenWidth = ImageUtils.getScreenWidth(context);
				// For example, a 720 px wide screen gives a scale of 1.5.
				float scale = screenWidth / 480.0f;
				
				frameLayout.addView(createLabel(context, scale, R.string.buy_title, 95, 280, Color.WHITE, 25.0f));
				frameLayout.addView(createLabel(context, scale, R.string.buy_description, 160, 300, Color.BLACK, 16.5f));
				frameLayout.addView(createLabel(context, scale, R.string.buy_instructions, 306, 300, Color.BLACK, 16.5f));
				
				// Only this label gets a click listener, and it closes the activity.
				TextView backView = createLabel(context, scale, R.string.buy_back, 485, 280, Color.WHITE, 21.0f);
				backView.setOnClickListener(new BuyPageClickListener(this));
				frameLayout.addView(backView);
				
				this.buyPageView = frameLayout;
			}
			v = this.buyPageView;
		} else {
			ImageView imgView = new ImageView(container.getContext());
			v = imgView;
			imgView.setScaleType(ScaleType.FIT_CENTER);
			imgView.setLayoutParams(new ViewPager.LayoutParams());
			// Position indexes the path array directly, which holds because every position below
			// the array length is a picture.
			ImageUtils.loadImage(imgView, new File(this.activity.pictureUrls[position]));
		}
		
		// Index 0 puts the page first among the container's children.
		container.addView(v, 0, v.getLayoutParams());
		return v;
	}
	
	@Override
	public final boolean isViewFromObject(View view, Object pageView) {
		return view == pageView;
	}
}
