/*
 * Pages through picture URLs passed as a string array under the IntentTourProductId extra. A
 * ViewPager filled by PictureAdapter takes the space above a PageIndicator, and
 * PicturePageChangeListener is handed the indicator so page changes reach it.
 */
package com.cynovik.smartguide.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.LinearLayout;

public class PictureActivity extends Activity {

    String[] pictureUrls = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.pictureUrls = this.getIntent().getStringArrayExtra("IntentTourProductId");

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        ViewPager pager = new ViewPager(this);
        // The indicator is created with one more slot than there are URLs.
        PageIndicator indicator = new PageIndicator(this, this.pictureUrls.length + 1);
        pager.setAdapter(new PictureAdapter(this));
        pager.setOnPageChangeListener(new PicturePageChangeListener(this, indicator));
        // A zero height with weight 1 gives the pager all the height the wrap-content indicator
        // leaves.
        linearLayout.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1));
        linearLayout.addView(indicator.createView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.setContentView(linearLayout);
    }

}
