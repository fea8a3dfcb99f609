package com.cynovik.smartguide.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.cynovik.smartguide.ValueResources;

/**
 * Preference screen built from the ValueResources.id preference resource.
 */
public class Settings extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.addPreferencesFromResource(ValueResources.id);
    }
}
