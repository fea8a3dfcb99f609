/*
 * Checks TourGuideActivity on the OldTownWalk_en package, copied from the sample content before
 * each test. Fine location is granted, and the shadow LocationManager feeds simulated fixes. start
 * opens the guide for that tour in GPS mode, and fix builds a Location from provider, position,
 * accuracy and a time in milliseconds. The tests cover stop selection and the saved stop point,
 * the GPS-off dialog, the static isBetterLocation rule, and Hotspot's radius check on a dictionary
 * read from an inline plist.
 */
package com.cynovik.smartguide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.cynovik.data.node.JsonObject;
import com.cynovik.smartguide.AppHost;
import com.cynovik.smartguide.model.Hotspot;
import com.cynovik.smartguide.model.Storage;
import com.cynovik.util.ui.XmlReader;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * J11: the tour guide screen follows the walker from stop to stop on the sample content's free tour package.
 */
@RunWith(RobolectricTestRunner.class)
public class TourGuideActivityTest {

    private final AppHost host = new AppHost();
    private LocationManager locations;

    private static Location fix(String provider, double latitude, double longitude, float accuracy, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(time);
        // Elapsed realtime is set from the same value, so 1000 ms becomes 1,000,000,000 ns.
        location.setElapsedRealtimeNanos(time * 1000000L);
        return location;
    }

    private TourGuideActivity start() {
        Intent intent = new Intent(host.app, TourGuideActivity.class);
        intent.putExtra("LocaleTourId", "OldTownWalk_en");
        intent.putExtra("LocaleTourGPS", true);
        return (TourGuideActivity) host.open(intent);
    }

    @Before
    public void installTour() throws Exception {
        FileUtils.copyDirectory(new File("stubs/content/packages/OldTownWalk_en"),
                new File(Storage.getFilesDir(), "OldTownWalk_en"));
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void fixesSelectTheStopsInTurnAndSaveTheStopPoint() {
        TourGuideActivity activity = start();
        // stops: hint_0, stop_0 (the start), stop_1, stop_2
        assertEquals(4, activity.stopItems.size());

        // A 10 m fix selects index 2 within 1 s and sets the accuracy icon to level 3. A second
        // fix at 5000 ms moves to index 3 and saves 3 as OldTownWalk_enStopPoint.
        shadowOf(locations).simulateLocation(fix("gps", 51.5088, -0.0981, 10, 1000));
        host.runFor(1000);
        assertEquals(2, activity.currentIndex);
        assertEquals(3, activity.accuracyIcon.getDrawable().getLevel());
        shadowOf(locations).simulateLocation(fix("gps", 51.5093, -0.0968, 10, 5000));
        host.runFor(100);
        assertEquals(3, activity.currentIndex);
        assertEquals(3, host.app.getSharedPreferences("LocaleTourStopPoint", 0).getInt("OldTownWalk_enStopPoint", 0));

        // the continue path starts at the saved stop
        activity.finish();
        // Reopening after finish starts at the saved index 3.
        assertEquals(3, start().currentIndex);
    }

    @Test
    public void gpsOffOffersTheLocationSettings() {
        // With the GPS provider disabled, a dialog is showing after 2.5 s. Its positive button
        // sends the location source settings action as the first outside intent.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start();
        host.runFor(2500);
        AlertDialog dialog = (AlertDialog) AppHost.dialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.runFor(100);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.outside.get(0).getAction());
    }

    @Test
    public void aBetterLocationIsNewerOrMoreAccurate() {
        // Against the reference fix (50 m at 600000 ms): a network fix 200 s newer wins even at
        // 900 m, and a gps fix 200 s older loses even at 5 m. A gps fix 100 s older but at 40 m
        // wins. A fix 10 s newer at 200 m wins from gps but not from network.
        Location best = fix("gps", 51.5, -0.1, 50, 600000);
        assertTrue(TourGuideActivity.isBetterLocation(best, null));
        assertTrue(TourGuideActivity.isBetterLocation(fix("network", 51.5, -0.1, 900, 800000), best));
        assertFalse(TourGuideActivity.isBetterLocation(fix("gps", 51.5, -0.1, 5, 400000), best));
        assertTrue(TourGuideActivity.isBetterLocation(fix("gps", 51.5, -0.1, 40, 500000), best));
        assertTrue(TourGuideActivity.isBetterLocation(fix("gps", 51.5, -0.1, 200, 610000), best));
        assertFalse(TourGuideActivity.isBetterLocation(fix("network", 51.5, -0.1, 200, 610000), best));
    }

    @Test
    public void aStopIsReachedWithinItsRadius() throws Exception {
        String plist = "<plist><dict><key>id</key><string>s</string><key>radius</key><string>30</string>"
                + "<key>latitude</key><string>51.5</string><key>longitude</key><string>-0.1</string></dict></plist>";
        // The dictionary gives id, a radius of 30 and the centre. XmlReader's parsed value is cast
        // to JsonObject for Hotspot.
        Hotspot stop = new Hotspot("t", (JsonObject) XmlReader.read(new ByteArrayInputStream(plist.getBytes())).getValue());
        // 0.0002 degrees of latitude are about 22 m, 0.0004 about 44 m
        assertTrue(stop.isWithinRadius(fix("gps", 51.5002, -0.1, 10, 0)));
        // About 22 m lies inside the 30 m radius, and about 44 m lies outside it.
        assertFalse(stop.isWithinRadius(fix("gps", 51.5004, -0.1, 10, 0)));
    }
}
