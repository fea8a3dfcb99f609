/*
 * Map screen that shows the catalog's walking tours and info pins, and downloads the catalog and
 * pins when they are not on disk. onCreate loads what is stored and starts a revision check;
 * onResume starts downloads for whatever is still missing. The package-private fields are shared
 * state that CatalogListener, CatalogUnzipTask, PinCallback and RetryDialogListener read and set.
 * A null catalog triggers a download, and catalogUpdating blocks a second one during extraction.
 */
package com.cynovik.smartguide.strollon.acitivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.maps.MapActivity;
import com.cynovik.data.node.JsonArray;
import com.cynovik.download.DownloadCallback;
import com.cynovik.download.ZipUtils;
import com.cynovik.smartguide.SmartGuideApp;
import com.cynovik.smartguide.activity.Settings;
import com.cynovik.smartguide.model.Region;
import com.cynovik.smartguide.model.Storage;
import com.cynovik.smartguide.strollon.R;
import com.cynovik.smartguide.strollon.download.IntroDownloader;
import com.cynovik.smartguide.strollon.download.InfoPinFiles;
import com.cynovik.smartguide.strollon.view.StrollOnView;

public class StartGuideActivity extends MapActivity {

    SmartGuideApp app;
    StrollOnView strollOnView = null;
    /**
     * True from onPreExecute to onPostExecute of CatalogUnzipTask.
     */
    boolean catalogUpdating = false;
    IntroDownloader introDownloader = null;
    DownloadCallback downloadListener = null;
    /**
     * Null means no regions are loaded; onNewIntent also clears it.
     */
    private Region catalog = null;
    /**
     * The parsed info pin plist; it stays null until a pins file has been read.
     */
    JsonArray infoPins = null;

    /**
     * Reloads the app's catalog and takes its regions; onCreate and CatalogUnzipTask call it.
     */
    final void initCatalog() {
        app.reloadCatalog();
        catalog = app.getRegions();
    }

    /**
     * Creates the downloader and its listener once, so later calls reuse the downloader whose
     * isCatalogDownloading state onResume checks.
     */
    private void ensureDownloader() {
        if (introDownloader == null) {
            downloadListener = new CatalogListener(this);
            introDownloader = new IntroDownloader(this);
        }
    }

    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (SmartGuideApp) getApplication();
        String action = getIntent().getAction();
        // An update-catalog intent skips loading the stored catalog and leaves it null, so
        // onResume downloads a fresh one.
        if (action == null
                || !action.equals("com.cynovik.smartguide.action.UPDATE_CATALOG")) {
            initCatalog();
        }
        infoPins = InfoPinFiles.loadInfoPins();
        setContentView(R.layout.start_london);
        strollOnView = (StrollOnView) findViewById(R.id.strollon_view);
        strollOnView.setTopBarIconListener(new InfoButtonListener(this));
        ensureDownloader();
        if (catalog != null) {
            strollOnView.setWalkTours(app.getTours());
            // The revision check runs only when a catalog is loaded; otherwise onResume downloads
            // one.
            new CatalogCheckTask(this).execute();
        }
        if (infoPins != null) {
            strollOnView.setEyePoints(infoPins);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // A non-null dialog from the superclass is returned as is, and ids not handled by the
        // switch return null.
        Dialog dialog = super.onCreateDialog(id);
        if (dialog != null) {
            return dialog;
        }
        switch (id) {
        case 0:// dialog extract error
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.dialog_extract_error)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new ExitDialogListener(this));
            dialog = builder.create();
            break;
        case 3: // dialog catalog download error
            builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.dialog_download_error)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok,
                            new DownloadErrorExitListener(this))
                    .setNegativeButton(R.string.retry,
                            new RetryDialogListener(this));
            dialog = builder.create();
            break;
        case 4: // about dialog
            dialog = new Dialog(this, R.style.AboutDialog);
            dialog.setContentView(R.layout.about_strollon);
            // Tapping anywhere on the dialog closes it.
            dialog.getWindow().getDecorView().setOnClickListener(new DismissDialogListener(this));
            break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.base_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clearing the catalog makes the following onResume start a catalog download.
        catalog = null;
        ensureDownloader();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_reset:
            // Reset clears the four preference files, deletes everything in storage, then finishes
            // the activity.
            getSharedPreferences(
                    "LocaleTourStopPoint",
                    MODE_PRIVATE).edit().clear().commit();
            getSharedPreferences("TourBought",
                    MODE_PRIVATE).edit().clear().commit();
            getSharedPreferences(
                    "LocaleTourDownloaded",
                    MODE_PRIVATE).edit().clear().commit();
            getSharedPreferences(
                    "TourGuidePrefsFile",
                    MODE_PRIVATE).edit().clear().commit();
            ZipUtils.deleteRecursively(Storage.getFilesDir());
            finish();
            break;
        case R.id.menu_settings:
            Intent settings = new Intent(this, Settings.class);
            settings.setPackage("com.cynovik.smartguide.strollon");
            startActivity(settings);
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pins are fetched in the background when none were loaded, and PinCallback stores them.
        if (infoPins == null) {
            introDownloader.fetchWaypoints("en", new PinCallback(
                    this));
        }
        // Starts a catalog download only when no catalog is loaded, no download is in progress and
        // no extraction is running, so resuming mid-download or mid-unzip does not start a second
        // one.
        if (catalog == null && !introDownloader.isCatalogDownloading()
                && !catalogUpdating) {
            strollOnView.showDownloadProgress();
            introDownloader.fetchCatalog(downloadListener);
        }
    }
}
