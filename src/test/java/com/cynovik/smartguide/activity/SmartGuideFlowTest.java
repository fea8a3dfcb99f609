/*
 * Runs the SmartGuide start and catalog screens against ContentServer, which startServer starts
 * before every test. The tests cover the first-run download, retry after a failed download,
 * navigation from regions to tours, pictures and locales, the region animation's start point, the
 * info and settings screens, reset, and a catalog revision update. installCatalog copies the
 * sample catalog folder into the files directory. The plist field points at its TourCatalog.plist,
 * whose presence the tests take as proof of a download. regionsShown and showing are the
 * conditions that runUntil polls.
 */
package com.cynovik.smartguide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cynovik.server.ContentServer;
import com.cynovik.smartguide.AppHost;
import com.cynovik.smartguide.R;
import com.cynovik.smartguide.model.Storage;
import com.cynovik.smartguide.view.TourGallery;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** J1-J5, J13, J15, J16: the SmartGuide start screen and catalog screens on the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SmartGuideFlowTest {

    private final AppHost host = new AppHost();
    /**
     * Built once per test instance from Storage.getFilesDir(), the same place installCatalog
     * copies to.
     */
    private final File plist = new File(Storage.getFilesDir(), "root_test_region_strollon_ld/TourCatalog.plist");

    @Before
    public void startServer() throws Exception {
        ContentServer.start();
    }

    /** The sample catalog as a download leaves it on the device. */
    static void installCatalog() throws Exception {
        // Package-private and static, so LocaleTourTest installs the same catalog before opening
        // its screen.
        FileUtils.copyDirectory(new File("stubs/content/root_test_region_strollon_ld"),
                new File(Storage.getFilesDir(), "root_test_region_strollon_ld"));
    }

    /**
     * True only when StartGuideActivity is current and its region_container holds exactly three
     * children.
     */
    private boolean regionsShown() {
        return host.current instanceof StartGuideActivity
                && ((FrameLayout) host.current.findViewById(R.id.region_container)).getChildCount() == 3;
    }

    /**
     * Compares whole visible texts of the showing dialog, not substrings, and returns false when
     * no dialog is showing.
     */
    private static boolean showing(String text) {
        return AppHost.dialog() != null && AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains(text);
    }

    @Test
    public void firstRunDownloadsTheCatalogThenShowsTheRootRegion() {
        host.launch(SplashActivity.class);
        // Either the loading or the downloading message is accepted first. The test then waits for
        // the regions, and afterwards the plist must exist and no dialog may remain.
        assertTrue(host.runUntil(() -> showing(host.app.getString(R.string.loading))
                || showing(host.app.getString(R.string.downloading))));
        assertTrue(host.runUntil(this::regionsShown));
        assertTrue(plist.exists());
        assertNull(AppHost.dialog());
    }

    @Test
    public void failedDownloadOffersRetryThatDownloadsOnceTheServerIsBack() throws Exception {
        // With the server stopped, the first download fails. The server is back before the
        // dialog's negative button is pressed, and that button is what starts the retry here.
        ContentServer.stop();
        host.launch(StartGuideActivity.class);
        assertTrue(host.runUntil(() -> showing(host.app.getString(R.string.download_failed))));
        ContentServer.start();
        ((AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(host.runUntil(this::regionsShown));
    }

    @Test
    public void regionsLeadToToursPicturesAndLocales() throws Exception {
        installCatalog();
        host.launch(StartGuideActivity.class);
        ((ViewGroup) host.current.findViewById(R.id.region_container)).getChildAt(1).performClick();
        host.runFor(100);
        CatalogRegionActivity region = (CatalogRegionActivity) host.current;
        assertEquals("Old Town", AppHost.texts(region.getWindow().getDecorView()).get(0));
        int views = region.rootLayout.getChildCount();
        region.findViewById(R.id.regionMap).performClick();
        assertEquals(views + 1, region.rootLayout.getChildCount());
        host.runFor(800);
        assertEquals(views, region.rootLayout.getChildCount());

        TourGallery tours = (TourGallery) region.findViewById(R.id.regionGallery);
        // Clicking the selected item at position 0 opens CatalogTourActivity for that tour.
        tours.performItemClick(tours.getSelectedView(), 0, 0);
        host.runFor(100);
        CatalogTourActivity tour = (CatalogTourActivity) host.current;
        assertTrue(AppHost.texts(tour.getWindow().getDecorView()).contains("Three stops in the old town"));

        // the distance badge is bold
        Spanned distance = (Spanned) ((TextView) tour.badgeLayout.getChildAt(tour.badgeLayout.getChildCount() - 1)).getText();
        StyleSpan[] styles = distance.getSpans(0, distance.length(), StyleSpan.class);
        // Only the first StyleSpan on the badge text is checked.
        assertEquals(Typeface.BOLD, styles[0].getStyle());

        tour.findViewById(R.id.infoButton).performClick();
        assertEquals(View.VISIBLE, tour.detailLayout.getVisibility());
        // back while the panel still slides in is ignored
        tour.onBackPressed();
        // The screen is not finishing and the panel is still visible, which shows the back press
        // did nothing.
        assertFalse(tour.isFinishing());
        assertEquals(View.VISIBLE, tour.detailLayout.getVisibility());

        tour.findViewById(R.id.tourPhoto).performClick();
        host.runFor(100);
        PictureActivity pictures = (PictureActivity) host.current;
        // The ViewPager is the first child of the first child of the content frame. Of its three
        // pages, the last holds the buy_title text.
        ViewPager pager = (ViewPager) ((ViewGroup) ((ViewGroup) pictures.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        host.runFor(100);
        assertTrue(AppHost.texts(pager).contains(host.app.getString(R.string.buy_title)));
        // host.current is pointed back at the tour screen, so the following clicks and back
        // presses start from it.
        host.current = tour;
        TourGallery locales = (TourGallery) tour.findViewById(R.id.tourGallery);
        // Position 1 of the locale gallery opens the second locale, whose texts include
        // Altstadtrundgang. Two back presses then return through the tour screen to the region
        // screen.
        locales.performItemClick(locales.getSelectedView(), 1, 1);
        host.runFor(100);
        assertTrue(AppHost.texts(host.current.getWindow().getDecorView()).contains("Altstadtrundgang"));
        host.current.onBackPressed();
        host.runFor(100);
        assertTrue(host.current instanceof CatalogTourActivity);
        host.current.onBackPressed();
        host.runFor(100);
        assertTrue(host.current instanceof CatalogRegionActivity);
    }

    @Test
    public void regionAnimationStartsCentredOnTheMarker() {
        View marker = new View(host.app);
        View item = new View(host.app);
        marker.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        item.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // The marker is measured at 100x80 and the item at 200x100, and the animation is built for
        // a 40x20 thumbnail. At time 0, the first animation's translation is (100 − 40) / 2 = 30
        // across and (80 − 20) / 2 = 30 down.
        AnimationSet animation = (AnimationSet) CatalogRegionActivity.createRegionAnimation(40, 20, marker, item);
        animation.getAnimations().get(0).initialize(40, 20, 200, 100);
        Transformation start = new Transformation();
        animation.getAnimations().get(0).getTransformation(0, start);
        float[] values = new float[9];
        start.getMatrix().getValues(values);
        // a 40x20 thumbnail centred on a 100x80 marker
        assertEquals(30f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(30f, values[Matrix.MTRANS_Y], 0.01f);
    }

    @Test
    public void infoButtonAndSettingsMenuOpenTheirScreens() throws Exception {
        installCatalog();
        StartGuideActivity start = (StartGuideActivity) host.launch(StartGuideActivity.class);
        // The info button opens InfoActivity. The settings menu item, clicked on the start screen,
        // opens Settings, recognised by its coupon_id preference.
        start.findViewById(R.id.info_button).performClick();
        host.runFor(100);
        assertTrue(host.current instanceof InfoActivity);
        assertTrue(shadowOf(start).clickMenuItem(R.id.menu_settings));
        host.runFor(100);
        assertTrue(((Settings) host.current).findPreference("coupon_id") != null);
    }

    @Test
    public void resetClearsThePreferencesAndTheDownloadedFiles() throws Exception {
        installCatalog();
        // Three preference files and the installed catalog are seeded. The reset menu item must
        // empty them and TourGuidePrefsFile, delete the plist and finish the start screen.
        host.app.getSharedPreferences("TourBought", 0).edit().putString("RiversideWalk", "receipt").commit();
        host.app.getSharedPreferences("LocaleTourStopPoint", 0).edit().putInt("OldTownWalk_enStopPoint", 2).commit();
        host.app.getSharedPreferences("LocaleTourDownloaded", 0).edit().putInt("OldTownWalk_en", 1).commit();
        StartGuideActivity start = (StartGuideActivity) host.launch(StartGuideActivity.class);
        assertTrue(shadowOf(start).clickMenuItem(R.id.menu_reset));
        for (String prefs : new String[] {"TourBought", "LocaleTourStopPoint", "LocaleTourDownloaded", "TourGuidePrefsFile"}) {
            assertTrue(host.app.getSharedPreferences(prefs, 0).getAll().isEmpty());
        }
        assertFalse(plist.exists());
        assertTrue(start.isFinishing());
    }

    @Test
    public void newerRevisionOnTheServerIsOfferedAndUpdateNowDownloadsIt() throws Exception {
        installCatalog();
        String sample = FileUtils.readFileToString(plist, "UTF-8");
        // Replacing the first <integer>3</integer> with 2 leaves the installed catalog behind the
        // server's copy. Waiting for CatalogRevisionTimeStamp lets the start screen finish its
        // check before a region is opened.
        FileUtils.writeStringToFile(plist, sample.replaceFirst("<integer>3</integer>", "<integer>2</integer>"), "UTF-8");
        host.launch(StartGuideActivity.class);
        assertTrue(host.runUntil(() -> host.app.getSharedPreferences("TourGuidePrefsFile", 0)
                .contains("CatalogRevisionTimeStamp")));
        // the next resume of a catalog screen asks
        ((ViewGroup) host.current.findViewById(R.id.region_container)).getChildAt(1).performClick();
        host.runFor(100);
        assertTrue(showing(host.app.getString(R.string.catalogUpdateMessage)));
        ((AlertDialog) AppHost.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(() -> regionsShown() && sample.equals(read(plist))));

        // a later update delivered to this screen downloads again
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The UPDATE_CATALOG action is delivered as a new intent and followed by a resume, and
        // this must show the loading dialog at once.
        instrumentation.callActivityOnNewIntent(host.current, new Intent("com.cynovik.smartguide.action.UPDATE_CATALOG"));
        instrumentation.callActivityOnResume(host.current);
        assertTrue(showing(host.app.getString(R.string.loading)));
    }

    /**
     * Returns null when the file cannot be read, so a missing or unreadable plist keeps runUntil
     * polling instead of throwing.
     */
    private static String read(File file) {
        try {
            return FileUtils.readFileToString(file, "UTF-8");
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
