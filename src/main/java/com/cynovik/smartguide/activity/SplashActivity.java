/*
 * Shows the images of the splashes array one after another, each as the background of a plain
 * full-screen view, then starts StartGuideActivity and finishes. Each showNextSplash call advances
 * frameIndex and queues empty message 0 on SplashHandler with a 2000 ms delay. Back is ignored
 * while the splash runs, and onDestroy removes any queued message.
 */
package com.cynovik.smartguide.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.cynovik.smartguide.R;
import com.cynovik.smartguide.SmartGuideApp;

public class SplashActivity extends Activity {

    /**
     * Starts at -1 so the first showNextSplash call shows image 0.
     */
    private int frameIndex = -1;
    private TypedArray splashImages;
    private View splashView;

    private Handler handler = new SplashHandler(this);

    @Override
    public void onBackPressed() {
    }

    final void showNextSplash() {
        frameIndex++;
        // With three images, calls show indices 0, 1 and 2; the fourth call reaches 3, which
        // equals the length, and leaves the splash.
        if (frameIndex == this.splashImages.length()){
            Intent intent = new Intent(this, StartGuideActivity.class);
            // setPackage limits the intent to the given package when it is resolved.
            intent.setPackage("com.cynovik.smartguide.strollon");
            this.startActivity(intent);
            this.finish();
        }
        else{
            splashView.setBackgroundDrawable(splashImages.getDrawable(frameIndex));
            this.handler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.splashImages = this.getResources().obtainTypedArray(R.array.splashes);
        this.splashView = new View(this);
        this.setContentView(splashView);
        SmartGuideApp app = (SmartGuideApp)this.getApplication();
        // The returned purchase manager is not used here.
        app.getPurchaseManager();
        this.showNextSplash();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroyed instance (e.g. after a rotation) must not go on with the sequence.
        this.handler.removeMessages(0);
    }
}
