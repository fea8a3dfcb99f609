/*
 * Drives the catalog screen end to end under Robolectric. Each test starts the local content
 * server, launches CatalogActivity through AppHost, and then waits with host.runUntil or
 * host.runFor while the download, unzip, revision check and fragment changes run. Tests that need
 * the catalog already on the device copy the sample content tree beside the catalog file first;
 * the others let the first-run download fetch it. Dialogs are found by fragment tag on whichever
 * activity host.current holds, and tests that leave catalog checks queued drain the serial
 * AsyncTask executor before they end.
 */
package com.cynovik.smartguide.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynovik.server.ContentServer;
import com.cynovik.smartguide.AppHost;
import com.cynovik.smartguide.R;
import com.cynovik.smartguide.SmartGuideApp;
import com.cynovik.smartguide.activity.CatalogActivity;
import com.cynovik.smartguide.activity.CatalogTourActivity;
import com.cynovik.smartguide.activity.InfoActivity;
import com.cynovik.smartguide.activity.Settings;
import com.cynovik.smartguide.model.Storage;
import com.cynovik.smartguide.view.TourGallery;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/** J2, J3, J13-J16: the catalog (fragments) front end from its launcher on the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CatalogFlowTest {

    /**
     * Holds the current activity and the application; launch, runUntil and runFor act on it, and a
     * test overwrites current when it builds an activity itself.
     */
    private final AppHost host = new AppHost();
    /**
     * The installed catalog plist. Its parent directory is where the sample content is copied and
     * where a download is expected to land, so whether the file exists tells whether the catalog
     * is on the device.
     */
    private final File catalog = new File(Storage.getFilesDir(), "root_test_region_strollon_ld/TourCatalog.plist");

    @Before
    public void startServer() throws Exception {
        // Runs before every test; downloadErrorOffersRetry stops the server again to force a
        // failed download.
        ContentServer.start();
    }

    /** The dialog of this screen's dialog fragment with the tag (an earlier test's screen may show its own). */
    private Dialog dialog(String tag) {
        // Casts host.current, so a FragmentActivity must be current when this is called; a tag
        // with no fragment gives null.
        DialogFragment fragment = (DialogFragment) ((FragmentActivity) host.current).getSupportFragmentManager()
                .findFragmentByTag(tag);
        // Only a dialog that is still showing counts. A dismissed fragment's dialog therefore
        // reads as absent, which lets the first-run test check that the progress dialog went away.
        return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing() ? fragment.getDialog() : null;
    }

    /** Waits for the catalog checks started so far (5 s each, one after another) so they do not delay the next test's. */
    private static void awaitCatalogChecks() throws InterruptedException {
        // A latch of one, released by a task queued last on the serial executor. That executor
        // runs tasks one after another, so countDown runs only after every earlier task has
        // finished.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
    }

    private FrameLayout regions() {
        // The region buttons are added to this container; tests wait for more than one child
        // before clicking child 1 or 2.
        return (FrameLayout) host.current.findViewById(R.id.map_container);
    }

    /** Launches with the sample catalog as a download leaves it on the device. */
    private CatalogActivity launchInstalled() throws Exception {
        // Copying the sample tree in before launch puts TourCatalog.plist in place, so the
        // activity opens on an installed catalog.
        FileUtils.copyDirectory(new File("stubs/content/root_test_region_strollon_ld"), catalog.getParentFile());
        return (CatalogActivity) host.launch(CatalogActivity.class);
    }

    @Test
    public void firstRunDownloadsUnzipsAndShowsTheRegions() {
        host.launch(CatalogActivity.class);
        // Waits for a ProgressDialog under the tag, then for the region buttons, then checks that
        // the plist exists and that the dialog is gone.
        assertTrue(host.runUntil(() -> dialog("catalog_dialog") instanceof ProgressDialog));
        assertTrue(host.runUntil(() -> regions().getChildCount() > 1));
        assertTrue(catalog.exists());
        assertEquals(null, dialog("catalog_dialog"));
    }

    @Test
    public void downloadErrorOffersRetry() throws Exception {
        // With the server down, the download fails and the same tag shows an AlertDialog. The
        // server is restarted before the negative button is pressed, so the retry succeeds and the
        // regions appear.
        ContentServer.stop();
        host.launch(CatalogActivity.class);
        assertTrue(host.runUntil(() -> dialog("catalog_dialog") instanceof AlertDialog));
        ContentServer.start();
        ((AlertDialog) dialog("catalog_dialog")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(host.runUntil(() -> regions().getChildCount() > 1));
    }

    @Test
    public void regionsLeadToToursAndBack() throws Exception {
        CatalogActivity start = launchInstalled();
        // Child 1 is a region button. The 200 ms lets the fragment transaction run before the
        // region fragment is read from the container.
        regions().getChildAt(1).performClick();
        host.runFor(200);
        CatalogRegionFragment region = (CatalogRegionFragment) start.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
        int views = region.root.getChildCount();
        // Clicking the region map must add views to the fragment's root, which the count
        // comparison checks.
        region.root.findViewById(R.id.region_map).performClick();
        assertTrue(region.root.getChildCount() > views);
        TourGallery gallery = region.gallery;
        // Clicking the gallery's selected tour opens CatalogTourActivity, which becomes
        // host.current. Going back finishes it while the catalog activity stays.
        gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
        host.runFor(200);
        CatalogTourActivity tour = (CatalogTourActivity) host.current;
        tour.onBackPressed();
        assertTrue(tour.isFinishing());
        assertFalse(start.isFinishing());
    }

    @Test
    public void infoButtonOpensInfo() throws Exception {
        launchInstalled().findViewById(R.id.info_button).performClick();
        host.runFor(100);
        assertTrue(host.current instanceof InfoActivity);
    }

    @Test
    public void menuOpensSettings() throws Exception {
        // The Robolectric shadow clicks the menu item by id without opening the menu.
        shadowOf(launchInstalled()).clickMenuItem(R.id.menuSettings);
        host.runFor(100);
        assertTrue(host.current instanceof Settings);
    }

    @Test
    public void menuClearsAllData() throws Exception {
        CatalogActivity start = launchInstalled();
        // Stores a purchase under TourBought. The clear-data item must erase it along with the
        // catalog file and then finish the activity.
        host.app.getSharedPreferences("TourBought", 0).edit().putString("RiversideWalk", "KEY").commit();
        shadowOf(start).clickMenuItem(R.id.menuClearData);
        assertTrue(host.app.getSharedPreferences("TourBought", 0).getAll().isEmpty());
        assertFalse(catalog.exists());
        assertTrue(start.isFinishing());
    }

    @Test
    public void newerRevisionIsOfferedAndApplied() throws Exception {
        FileUtils.copyDirectory(new File("stubs/content/root_test_region_strollon_ld"), catalog.getParentFile());
        String plist = FileUtils.readFileToString(catalog, "UTF-8");
        // With only one group, $10 is read as group 1 followed by a literal 0. So
        // "<key>revision</key>\n<integer>7" becomes "...<integer>0", which makes the installed
        // copy older, and the renamed title lets the two copies be told apart.
        FileUtils.writeStringToFile(catalog, plist.replaceFirst("(<key>revision</key>\\s*<integer>)\\d+", "$10")
                .replace("Sample City", "Old Catalog"), "UTF-8");
        host.launch(CatalogActivity.class);
        // The old title shows first, which proves the installed plist was read before any update.
        assertEquals("Old Catalog", ((TextView) host.current.findViewById(R.id.title)).getText().toString());
        // After the update dialog's positive button is pressed, the title must switch to the
        // server's Sample City once the new catalog loads.
        assertTrue(host.runUntil(() -> dialog("update_catalog") != null));
        ((AlertDialog) dialog("update_catalog")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.runUntil(() -> "Sample City".equals(
                ((TextView) host.current.findViewById(R.id.title)).getText().toString())));
    }

    @Test
    public void expiredCatalogDialogAndRegionButtonsStayOneThroughResumeAndRecreate() throws Exception {
        FileUtils.copyDirectory(new File("stubs/content/root_test_region_strollon_ld"), catalog.getParentFile());
        // The test relies on a zero CatalogRevisionTimeStamp to get the update_catalog dialog at
        // start; pressing the negative button later must store a positive one.
        host.app.getSharedPreferences("TourGuidePrefsFile", 0).edit().putLong("CatalogRevisionTimeStamp", 0).commit();
        // Built with an ActivityController rather than host.launch, so the same activity can be
        // paused, resumed and recreated.
        ActivityController<CatalogActivity> start = Robolectric.buildActivity(CatalogActivity.class).setup();
        host.current = start.get();
        int buttons = regions().getChildCount();
        start.pause().resume();
        // Pausing and resuming must not add a second set of region buttons.
        assertEquals(buttons, regions().getChildCount());
        assertTrue(dialog("update_catalog") != null);
        host.current = start.recreate().get();
        // After recreate, the distinct shown dialogs that are still showing must number exactly
        // one, so the restored fragment leaves no duplicate update dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().distinct().filter(Dialog::isShowing).count());
        ((AlertDialog) dialog("update_catalog")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.runFor(100);
        assertTrue(host.app.getSharedPreferences("TourGuidePrefsFile", 0).getLong("CatalogRevisionTimeStamp", 0) > 0);
        // Drains the catalog checks this test started.
        awaitCatalogChecks();
    }

    @Test
    public void regionWithoutToursOpens() throws Exception {
        FileUtils.copyDirectory(new File("stubs/content/root_test_region_strollon_ld"), catalog.getParentFile());
        // Replaces the region's tour reference, matched together with its exact tab indent, by
        // tour_none, which names no tour in the catalog.
        FileUtils.writeStringToFile(catalog, FileUtils.readFileToString(catalog, "UTF-8")
                .replace("\t\t\t\t\t<string>tour_riverside</string>", "\t\t\t\t\t<string>tour_none</string>"), "UTF-8");
        CatalogActivity start = (CatalogActivity) host.launch(CatalogActivity.class);
        // Child 2 opens the Riverside region, which must still show its title although it has no
        // tours.
        regions().getChildAt(2).performClick();
        host.runFor(200);
        CatalogRegionFragment region = (CatalogRegionFragment) start.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
        assertEquals("Riverside", ((TextView) region.root.findViewById(R.id.title)).getText().toString());
        awaitCatalogChecks();
    }

    @Test
    public void downloadKeyOfNoTourFindsNoSpot() {
        // tour_none_en is a download key whose tour is not in the catalog, so no spot is found.
        assertNull(((SmartGuideApp) host.app).findSpot("tour_none_en"));
    }
}
