package com.cynovik.smartguide.strollon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynovik.smartguide.AppHost;
import com.cynovik.smartguide.SmartGuideApp;
import com.cynovik.smartguide.activity.ChooseTourModeActivity;
import com.cynovik.smartguide.activity.Settings;
import com.cynovik.smartguide.activity.TourGuideActivity;
import com.cynovik.smartguide.map.MarkerOverlay;
import com.cynovik.smartguide.model.Storage;
import com.cynovik.smartguide.strollon.acitivity.SplashActivity;
import com.cynovik.smartguide.strollon.acitivity.StartGuideActivity;
import com.cynovik.smartguide.strollon.download.InfoPinFiles;
import com.cynovik.smartguide.strollon.download.IntroDownloader;
import com.cynovik.smartguide.strollon.view.StrollOnView;
import com.cynovik.smartguide.view.TourGallery;
import com.cynovik.server.ContentServer;
import com.google.android.maps.MapView;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The StrollOn jobs, from its launcher through StartGuideActivity and the StrollOnView it hosts. */
@RunWith(RobolectricTestRunner.class)
public class StrollOnFlowTest {

    private static final String CATALOG = "root_test_region_strollon_ld";
    private AppHost host;
    private StartGuideActivity start;

    /** Opens the launcher until the start screen shows, with the sample catalog already unpacked when asked. */
    private void open(boolean withCatalog) throws Exception {
        ContentServer.start();
        host = new AppHost();
        if (withCatalog) {
            FileUtils.copyDirectory(new File("stubs/content/" + CATALOG), new File(Storage.getFilesDir(), CATALOG));
        }
        host.launch(SplashActivity.class);
        assertTrue(host.runUntil(() -> host.current instanceof StartGuideActivity));
        start = (StartGuideActivity) host.current;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(int id) {
        return (T) start.findViewById(id);
    }

    private void tap(int id) {
        find(id).performClick();
        host.runFor(200);
    }

    private List<String> texts() {
        return AppHost.texts(find(R.id.strollon_view));
    }

    /** Taps the map just above item i of the overlay shown on it. */
    private MarkerOverlay tapMarker(int i) {
        MapView map = find(R.id.main_map);
        MarkerOverlay overlay = (MarkerOverlay) map.getOverlays().get(map.getOverlays().size() - 1);
        Point at = map.getProjection().toPixels(overlay.getItem(i).getPoint(), new Point());
        overlay.onTap(map.getProjection().fromPixels(at.x, at.y - 2), map);
        host.runFor(200);
        return overlay;
    }

    /** Whether the left button shows the pause icon (orange), as while audio plays. */
    private boolean pauseShown() {
        Drawable icon = ((LayerDrawable) find(R.id.bottombar_left_btn).getBackground()).getDrawable(0).getCurrent();
        return ((GradientDrawable) icon).getColor().getDefaultColor() == 0xFFE8731E;
    }

    /** Whether the pager page of the given title shows a landscape image, as the pin images are (the placeholder is upright). */
    private boolean imageShown(String title) {
        ViewGroup pager = find(R.id.content_point_gallery);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            Drawable image = ((ImageView) page.findViewById(R.id.point_image)).getDrawable();
            if (title.equals(((TextView) page.findViewById(R.id.point_title)).getText().toString()) && image != null
                    && image.getIntrinsicWidth() > image.getIntrinsicHeight()) {
                return true;
            }
        }
        return false;
    }

    /** J2: the first run downloads the catalog in the view's panel, unzips it, then offers the walk tours. */
    @Test
    public void firstRunDownloadsAndUnzipsTheCatalogThenOffersTheWalkTours() throws Exception {
        open(false);
        assertTrue(texts().contains("Download in progress"));
        assertTrue(host.runUntil(() -> texts().contains("Free sample")));
        assertTrue(((ProgressBar) find(R.id.download_progress)).getMax() > 0);
        tap(R.id.action_walk);
        assertEquals(2, ((TourGallery) find(R.id.content_gallery)).getCount());

        // After the unzip an update request downloads the catalog again.
        start.onNewIntent(new Intent("com.cynovik.smartguide.action.UPDATE_CATALOG"));
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(start);
        assertTrue(texts().contains("Download in progress"));
    }

    /** J1: the splash screens pass on to the start screen and release their array. */
    @Test
    public void splashScreensPassOnAndReleaseTheirArray() throws Exception {
        ContentServer.start();
        host = new AppHost();
        Activity splash = host.launch(SplashActivity.class);
        TypedArray splashes = ReflectionHelpers.getField(splash, "splashes");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(splash.isFinishing());
        assertEquals(StartGuideActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        assertThrows(RuntimeException.class, splashes::length);
    }

    /** J16: the revision check stores the server's newer revision and its time. */
    @Test
    public void revisionCheckStoresANewerRevision() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TourGuidePrefsFile", 0);
        prefs.edit().putInt("CatalogRevision", 0).commit();
        String plist = new String(Files.readAllBytes(new File("stubs/content/" + CATALOG + "/TourCatalog.plist").toPath()));
        Matcher revision = Pattern.compile("<key>revision</key>\\s*<integer>(\\d+)").matcher(plist);
        assertTrue(revision.find());
        open(true);
        assertTrue(host.runUntil(() -> prefs.getInt("CatalogRevision", 0) == Integer.parseInt(revision.group(1))));
        assertTrue(prefs.contains("CatalogRevisionTimeStamp"));
    }

    /** J4: walk mode shows every tour on the map; gallery, map tap and swipe select one, its buttons follow its state. */
    @Test
    public void walkModeShowsTheToursAndSelectsOneByGalleryMapTapAndSwipe() throws Exception {
        open(true);
        tap(R.id.action_walk);
        MapView map = find(R.id.main_map);
        assertEquals(2, ((MarkerOverlay) map.getOverlays().get(0)).size());
        ((TourGallery) find(R.id.content_gallery)).performItemClick(null, 0, 0);
        host.runFor(200);
        assertEquals(2, map.getOverlays().size());
        assertTrue(texts().toString(), texts().contains("Install"));
        tapMarker(1);
        assertFalse(texts().toString(), texts().contains("Install"));
        ((ViewPager) find(R.id.content_point_gallery)).setCurrentItem(0);
        host.runFor(800);
        assertTrue(texts().contains("Install"));

        // A catalog without tours, then one with tours again, makes walk mode reachable again.
        StrollOnView view = find(R.id.strollon_view);
        view.setWalkTours(new ArrayList());
        view.setWalkTours(((SmartGuideApp) host.app).getTours());
        assertTrue(find(R.id.action_walk).isClickable());
    }

    /** J12: eye mode shows the downloaded info pins; a tap opens the point's page, whose audio downloads, then plays. */
    @Test
    public void eyeModeShowsInfoPinsAndAPointPageWhoseAudioDownloadsThenPlays() throws Exception {
        open(true);
        assertTrue(host.runUntil(() -> InfoPinFiles.pinsFile().exists()));
        host.runFor(300);
        tap(R.id.action_eye);
        assertEquals(2, tapMarker(0).size());
        assertTrue(host.runUntil(() -> imageShown("Info point 1")));
        assertTrue(texts().contains("Download audio"));
        // A failed download is requested again on the next tap.
        ContentServer.stop();
        tap(R.id.bottombar_left_btn);
        assertTrue(host.runUntil(() -> "The audio could not be downloaded.".equals(ShadowToast.getTextOfLatestToast())));
        ContentServer.start();
        tap(R.id.bottombar_left_btn);
        assertTrue(host.runUntil(this::pauseShown));
        assertTrue(InfoPinFiles.fileFor("eye_1.wav").isFile());
        assertTrue(texts().contains("Play audio"));
    }

    /** J12: a waypoint list whose connection breaks partway keeps the previous pins. */
    @Test
    public void brokenPinsDownloadKeepsThePreviousPins() throws Exception {
        open(true);
        assertTrue(host.runUntil(() -> InfoPinFiles.pinsFile().exists()));
        host.runFor(300);
        byte[] pins = Files.readAllBytes(InfoPinFiles.pinsFile().toPath());
        boolean[] done = new boolean[2];
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                while (true) {
                    try (Socket socket = server.accept()) {
                        BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        while (!request.readLine().isEmpty()) {
                        }
                        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n<?xml".getBytes());
                    } catch (IOException e) {
                        return;
                    }
                }
            }).start();
            System.setProperty("smartguide.server.host", "127.0.0.1:" + server.getLocalPort());
            new IntroDownloader(start).fetchWaypoints("en", success -> { done[1] = success; done[0] = true; });
            assertTrue(host.runUntil(() -> done[0]));
        } finally {
            ContentServer.start();
        }
        assertFalse(done[1]);
        assertArrayEquals(pins, Files.readAllBytes(InfoPinFiles.pinsFile().toPath()));
    }

    /** J6: in walk-point mode the guide audio downloads, then plays. */
    @Test
    public void guideAudioDownloadsThenPlays() throws Exception {
        open(true);
        tap(R.id.action_walk);
        ((TourGallery) find(R.id.content_gallery)).performItemClick(null, 0, 0);
        host.runFor(200);
        tap(R.id.bottombar_left_btn);
        assertTrue(host.runUntil(this::pauseShown));
    }

    /** J8-J10: the free tour installs with the progress dialog (cancel closes it), starts, continues or restarts, and is removed. */
    @Test
    public void freeTourInstallsStartsContinuesAndIsRemoved() throws Exception {
        open(true);
        tap(R.id.action_walk);
        ((TourGallery) find(R.id.content_gallery)).performItemClick(null, 0, 0);
        host.runFor(200);
        tap(R.id.bottombar_right_btn);
        // the latest dialog even if the tiny package already arrived and closed it
        Dialog progress = ShadowDialog.getLatestDialog();
        ((android.app.ProgressDialog) progress).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        host.runFor(100);
        assertFalse(progress.isShowing());
        tap(R.id.bottombar_right_btn);
        assertTrue(host.runUntil(() -> texts().contains("Tour ready")));
        assertTrue(new File(Storage.getFilesDir(), "OldTownWalk_en").isDirectory());

        tap(R.id.bottombar_right_btn);
        assertTrue(host.current instanceof ChooseTourModeActivity);
        start.getSharedPreferences("LocaleTourStopPoint", 0).edit().putInt("OldTownWalk_enStopPoint", 2).commit();
        tap(R.id.bottombar_right_btn);
        AppHost.dialog().findViewById(R.id.dialog_continue_tour).performClick();
        Intent guide = shadowOf(host.app).getNextStartedActivity();
        assertEquals(TourGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("OldTownWalk_en", guide.getStringExtra("LocaleTourId"));
        tap(R.id.bottombar_right_btn);
        AppHost.dialog().findViewById(R.id.dialog_restart_tour).performClick();
        Intent restart = shadowOf(host.app).getNextStartedActivity();
        assertEquals(ChooseTourModeActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(0, start.getSharedPreferences("LocaleTourStopPoint", 0).getInt("OldTownWalk_enStopPoint", -1));

        tap(R.id.bottombar_left_btn);
        assertTrue(texts().contains("Install"));
    }

    /** J13: the top bar icon opens the About dialog; a tap closes it. */
    @Test
    public void aboutDialogOpensFromTheTopBarIconAndClosesOnATap() throws Exception {
        open(true);
        tap(R.id.topbar_icon);
        Dialog about = AppHost.dialog();
        about.getWindow().getDecorView().performClick();
        assertFalse(about.isShowing());
    }

    /** J15, J14: the menu resets all data and closes, or opens the settings. */
    @Test
    public void menuResetsAllDataOrOpensSettings() throws Exception {
        open(true);
        shadowOf(start).clickMenuItem(R.id.menu_settings);
        host.runFor(100);
        assertTrue(host.current instanceof Settings);
        shadowOf(start).clickMenuItem(R.id.menu_reset);
        assertTrue(start.isFinishing());
        assertFalse(new File(Storage.getFilesDir(), CATALOG).exists());
        assertEquals(-1, start.getSharedPreferences("TourGuidePrefsFile", 0).getInt("CatalogRevision", -1));
    }
}
