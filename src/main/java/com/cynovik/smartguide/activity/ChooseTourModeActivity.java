package com.cynovik.smartguide.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.cynovik.smartguide.IdRes;
import com.cynovik.smartguide.LayoutRes;

/**
 * Lets the user start a tour with or without GPS, or cancel.
 */
public class ChooseTourModeActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes.chooseTourMode);
        String localeTourId = this.getIntent().getStringExtra("LocaleTourId");
        String localeTourName = this.getIntent().getStringExtra("LocaleTourName");
        // Both start buttons share this one intent carrying LocaleTourId. The tour name is only
        // displayed.
        Intent intent = new Intent(this, TourGuideActivity.class);
        intent.putExtra("LocaleTourId", localeTourId);
        ((TextView)this.findViewById(IdRes.tourName)).setText(localeTourName);
        ((Button)this.findViewById(IdRes.gpsButton)).setOnClickListener(new StartTourGpsListener(this, intent));
        ((Button)this.findViewById(IdRes.noGpsButton)).setOnClickListener(new StartTourNoGpsListener(this, intent));
        ((Button)this.findViewById(IdRes.cancelButton)).setOnClickListener(new FinishActivityListener(this));
    }
}
