/*
 * Asks how to start a tour. It builds one TourGuideActivity intent carrying the LocaleTourId extra
 * and shows the LocaleTourName extra as the heading. The same intent object goes to both the GPS
 * and the no-GPS button listeners, and cancel is handled by FinishActivityListener.
 */
package com.cynovik.smartguide.activity;

import com.cynovik.smartguide.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;


public class ChooseTourModeActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.choosetourmode);
        String localeTourId = this.getIntent().getStringExtra("LocaleTourId");
        String localeTourName = this.getIntent().getStringExtra("LocaleTourName");
        Intent intent = new Intent(this, TourGuideActivity.class);
        intent.putExtra("LocaleTourId", localeTourId);
        ((TextView)this.findViewById(R.id.tourName)).setText(localeTourName);
        ((Button)this.findViewById(R.id.gpsButton)).setOnClickListener(new StartTourGpsListener(this, intent));
        ((Button)this.findViewById(R.id.noGpsButton)).setOnClickListener(new StartTourNoGpsListener(this, intent));
        ((Button)this.findViewById(R.id.cancelButton)).setOnClickListener(new FinishActivityListener(this));
    }
}
