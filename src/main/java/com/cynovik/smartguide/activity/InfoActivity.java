/*
 * Shows a single TextView with the about background and fixed text as the whole screen; the view
 * is built and set before super.onCreate runs.
 */
package com.cynovik.smartguide.activity;

import com.cynovik.smartguide.R;
import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;


public class InfoActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TextView view = new TextView(this);
        view.setBackgroundResource(R.drawable.about_background);
        view.setText("this is just for test");
        this.setContentView(view);
        super.onCreate(savedInstanceState);
    }
}
