/*
 * Exercises CatalogLocaleTourActivity for the free OldTownWalk tour in locale 0. It covers guide
 * audio, download, image scaling, removal, starting the tour, the payment receiver on destroy, and
 * the settings' coupon and wake lock. openLocale starts the content server, installs the sample
 * catalog through SmartGuideFlowTest.installCatalog and opens the screen before each test, so
 * every test begins on the same unbought screen. button finds a labelled button in buttonRow, and
 * download presses buy and waits for start. Tests also read activity fields such as tour,
 * thumbImage, mediaContainer and paymentReceiver directly.
 */
package com.cynovik.smartguide.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.cynovik.server.ContentServer;
import com.cynovik.smartguide.AppHost;
import com.cynovik.smartguide.R;
import com.cynovik.smartguide.model.Storage;
import com.sun.net.httpserver.HttpServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J6, J8-J10, J14: the free tour's English locale screen on the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocaleTourTest {

    private final AppHost host = new AppHost();
    private CatalogLocaleTourActivity locale;

    @Before
    public void openLocale() throws Exception {
        ContentServer.start();
        SmartGuideFlowTest.installCatalog();
        Intent intent = new Intent(host.app, CatalogLocaleTourActivity.class);
        intent.putExtra("IntentTourProductId", "OldTownWalk").putExtra("IntentLocaleId", 0);
        // The product id and locale index go in as the extras IntentTourProductId and
        // IntentLocaleId.
        locale = (CatalogLocaleTourActivity) host.open(intent);
    }

    /**
     * Scans the direct children of buttonRow, each cast to Button, for the one whose text equals
     * the string resource label. It returns null when the row lacks it, which is how the tests
     * tell whether the screen is in its bought or unbought state.
     */
    private Button button(int label) {
        LinearLayout row = (LinearLayout) locale.findViewById(R.id.buttonRow);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (((Button) row.getChildAt(i)).getText().toString().equals(host.app.getString(label))) {
                return (Button) row.getChildAt(i);
            }
        }
        return null;
    }

    private void download() {
        // once laid out, the button shows on the phone screen, below the guide preview
        host.runFor(100);
        // getGlobalVisibleRect returns false for a view with no visible area in the window.
        assertTrue(button(R.string.buyLabel).getGlobalVisibleRect(new Rect()));
        button(R.string.buyLabel).performClick();
        // The download counts as done once the start button has taken its place in the row.
        assertTrue(host.runUntil(() -> button(R.string.startLabel) != null));
    }

    @Test
    public void guideAudioIsDownloadedThenPlayed() {
        // The audio file is absent before any tap. The first tap must download it and end with an
        // ImageButton as the last child of mediaContainer.
        File audio = locale.tour.getGuideAudio();
        assertFalse(audio.exists());
        locale.thumbImage.performClick();
        assertTrue(host.runUntil(() -> locale.mediaContainer.getChildAt(locale.mediaContainer.getChildCount() - 1)
                instanceof ImageButton));
        assertTrue(audio.exists());
    }

    @Test
    public void guideAudioThatCannotBePreparedIsTriedAgainOnTheNextTap() throws Exception {
        File audio = locale.tour.getGuideAudio();
        audio.getParentFile().mkdirs();
        // A three-byte file makes the audio look present, so no download happens.
        // ShadowMediaPlayer is told to throw IOException when given that path.
        Files.write(audio.toPath(), new byte[] {1, 2, 3});
        ShadowMediaPlayer.addException(DataSource.toDataSource(audio.getAbsolutePath()), new IOException("unreadable"));
        // a released player refuses calls as on a device
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // Two taps, and each must fail to prepare. Neither may leave a playback ImageButton in
        // mediaContainer, so the second tap has to start over rather than reuse the first,
        // released player.
        locale.thumbImage.performClick();
        locale.thumbImage.performClick();
        for (int i = 0; i < locale.mediaContainer.getChildCount(); i++) {
            assertFalse(locale.mediaContainer.getChildAt(i) instanceof ImageButton);
        }
    }

    @Test
    @Config(qualifiers = "w40dp-h640dp")
    public void imagesWiderThanTheScreenAreScaledAndTheirFilesClosed() throws Exception {
        // On a screen 40 wide, the first stop image of the downloaded package decodes to a width
        // of 40, so wider images were scaled down to the screen.
        button(R.string.buyLabel).performClick();
        assertTrue(host.runUntil(() -> button(R.string.startLabel) != null));
        File dir = new File(Storage.getFilesDir(), "OldTownWalk_en");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(dir, "stop_0.png").getPath(), bounds);
        assertEquals(40, bounds.outWidth);
        // This check works only on Linux. Each entry in /proc/self/fd links to the open path, and
        // line two of its fdinfo holds the flags in octal. For example, flags 0100001 parse to an
        // access mode of 0100001 & 3 = 1, which is write-only.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // no image is left open write-only, as the scaling writes it (the decoder here keeps its own handles)
                String open = Files.readSymbolicLink(fd.toPath()).toString();
                String flags = Files.readAllLines(new File("/proc/self/fdinfo", fd.getName()).toPath()).get(1);
                // The assertion message is the open path, so a failure names the file.
                assertFalse(open, open.startsWith(dir.getCanonicalPath())
                        && (Integer.parseInt(flags.replaceAll("\\D", ""), 8) & 3) == 1);
            } catch (IOException gone) {
                // closed while listed
            }
        }
    }

    @Test
    public void paymentReceiverIsReleasedWhenTheScreenIsDestroyedDuringPaymentSetUp() {
        // with arguments, as the host's showDialog(id) skips onPrepareDialog(id, dialog, args)
        locale.showDialog(CatalogLocaleTourActivity.DIALOG_PAYMENT_PROGRESS, new Bundle());
        // Destroying the screen while the payment progress dialog is up must unregister
        // paymentReceiver from the initsuccess action.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(locale);
        assertFalse(shadowOf(host.app).getReceiversForIntent(new Intent("com.cynovik.smartguide.strollon.payment.initsuccess"))
                .contains(locale.paymentReceiver));
    }

    @Test
    public void downloadThenRemoveTheTour() {
        // After download, Storage finds a plist or xml for OldTownWalk_en, no dialog is left, and
        // the latest wake lock was held at least once.
        download();
        assertTrue(Storage.getPlistOrXml("OldTownWalk_en") != null);
        assertNull(AppHost.dialog());
        assertTrue(shadowOf(ShadowPowerManager.getLatestWakeLock()).getTimesHeld() > 0);
        // Reset brings back the buy button and deletes the tour's folder.
        button(R.string.resetLabel).performClick();
        assertTrue(button(R.string.buyLabel) != null);
        assertFalse(new File(Storage.getFilesDir(), "OldTownWalk_en").exists());
    }

    @Test
    public void startChoosesTheModeOrContinuesFromTheStopPoint() {
        // With no saved stop point, start opens ChooseTourModeActivity. Its GPS button starts
        // TourGuideActivity with LocaleTourId OldTownWalk_en and LocaleTourGPS true.
        download();
        button(R.string.startLabel).performClick();
        host.runFor(100);
        assertTrue(host.current instanceof ChooseTourModeActivity);
        host.current.findViewById(R.id.gpsButton).performClick();
        Intent guide = shadowOf(host.app).getNextStartedActivity();
        assertEquals(TourGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("OldTownWalk_en", guide.getStringExtra("LocaleTourId"));
        assertTrue(guide.getBooleanExtra("LocaleTourGPS", false));

        // With stop point 2 saved under OldTownWalk_enStopPoint, start shows a dialog instead, and
        // that dialog's buttonStartTour opens the guide for the same tour.
        host.app.getSharedPreferences("LocaleTourStopPoint", 0).edit().putInt("OldTownWalk_enStopPoint", 2).commit();
        button(R.string.startLabel).performClick();
        View options = AppHost.dialog().findViewById(R.id.buttonStartTour);
        options.performClick();
        guide = shadowOf(host.app).getNextStartedActivity();
        assertEquals(TourGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("OldTownWalk_en", guide.getStringExtra("LocaleTourId"));
    }

    @Test
    public void settingsCouponIsSentWithTheNextTourDownloadAndWakeLockIsLeftOff() throws Exception {
        // Settings here is this package's PreferenceActivity. Setting the coupon text and checking
        // wake_lock goes through its preferences as a user would.
        PreferenceActivity settings = (PreferenceActivity) host.open(new Intent(host.app, Settings.class));
        ((EditTextPreference) settings.findPreference("coupon_id")).setText("SPRING");
        ((CheckBoxPreference) settings.findPreference("wake_lock")).setChecked(true);

        List<String> posted = new CopyOnWriteArrayList<>();
        // A local HttpServer on an ephemeral port records every request body. It answers 200 with
        // the four bytes "none" under the filename OldTownWalk_en.zip, and the download is
        // expected to end in the warningMessage dialog.
        HttpServer spy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        spy.createContext("/", exchange -> {
            posted.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=OldTownWalk_en.zip");
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("none".getBytes());
            exchange.close();
        });
        spy.start();
        // The smartguide.server.host property points the download at this server. The finally
        // block stops it and starts ContentServer again for the next tests.
        System.setProperty("smartguide.server.host", "127.0.0.1:" + spy.getAddress().getPort());
        try {
            button(R.string.buyLabel).performClick();
            assertTrue(host.runUntil(() -> AppHost.dialog() != null && AppHost.texts(AppHost.dialog().getWindow()
                    .getDecorView()).contains(host.app.getString(R.string.warningMessage))));
        } finally {
            spy.stop(0);
            ContentServer.start();
        }
        // The first posted body must end with &coupon=SPRING. With wake_lock checked, the latest
        // wake lock was held zero times.
        assertTrue(posted.get(0).endsWith("&coupon=SPRING"));
        assertEquals(0, shadowOf(ShadowPowerManager.getLatestWakeLock()).getTimesHeld());
    }
}
