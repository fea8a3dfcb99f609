/*
 * Shows each image of the splash array for two seconds in turn, then starts StartGuideActivity and
 * finishes itself. showNext and SplashHandler form a loop: each call shows one image and posts a
 * delayed message, and handling that message calls showNext again.
 */
package com.cynovik.smartguide.strollon.acitivity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.cynovik.smartguide.SmartGuideApp;
import com.cynovik.smartguide.strollon.R;

public class SplashActivity extends Activity {

    private TypedArray splashes;
    private Handler handler = new SplashHandler(this);
    private ImageView imageView;
    /**
     * Starts at -1 so that the first showNext shows image 0.
     */
    private int index = -1;

    final void showNext() {
        index++;
        // With three images, the calls show indexes 0, 1 and 2, and the fourth call reaches 3 and
        // moves on.
        if (index == splashes.length()) {
            Intent intent = new Intent(this,
                    StartGuideActivity.class);
            intent.setPackage("com.cynovik.smartguide.strollon");
            startActivity(intent);
            splashes.recycle();
            finish();
        } else {
            imageView.setImageDrawable(splashes
                    .getDrawable(index));
            handler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    /**
     * The empty body keeps Back from ending the splash sequence.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashes = getResources().obtainTypedArray(R.array.splashes);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setContentView(imageView);
        ((SmartGuideApp) getApplication()).getPurchaseManager();
        showNext();
    }
}
