/*
 * After the base activity is created, onCreate adds the entries of the preferences XML resource,
 * which PreferenceActivity shows and saves to the default shared preferences.
 */
package com.cynovik.smartguide.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.cynovik.smartguide.R;

/**
 * Preference screen built from the preferences resource.
 */
public class Settings extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.addPreferencesFromResource(R.xml.preferences);
    }
}
