/*
 * Application object that owns the tour catalog and the small per-install records. On creation it
 * installs the crash reporter as the default handler, sets up an image loader with an 8 MB memory
 * cache and no disk cache, and parses the stored catalog into a region tree and a tour list. The
 * getters reload the catalog while regions is null. Purchases, per-locale download counts and the
 * catalog revision live in separate SharedPreferences files keyed by product id or download key.
 */
package com.cynovik.smartguide;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cynovik.data.node.JsonArray;
import com.cynovik.data.node.JsonNode;
import com.cynovik.data.node.JsonNumber;
import com.cynovik.data.node.JsonObject;
import com.cynovik.smartguide.data.PaymentProvider;
import com.cynovik.smartguide.data.paypal.PayPalManager;
import com.cynovik.smartguide.model.LocalizedTour;
import com.cynovik.smartguide.model.Region;
import com.cynovik.smartguide.model.Storage;
import com.cynovik.smartguide.model.Tour;
import com.cynovik.common.image.ImageLoader;
import com.cynovik.common.image.ImageLoaderConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public class SmartGuideApp extends Application {

    private Region regions = null;
    private ArrayList tours = null;
    /**
     * Cached after the first read of the INSTALLATION file and shared by all callers through the
     * synchronized getter.
     */
    private static String installationId = null;
    private PayPalManager purchaseManager;

    private int iphoneWidth = 320;

    private ImageLoader imageLoader;

    public static String getServerHost() {
        // A smartguide.server.host system property overrides the built-in host.
        return System.getProperty("smartguide.server.host", "" + "cms.guidehost.example");
    }

    synchronized public static String getInstallationId(Context context) {
        if (installationId == null ) {
            File installationPath = new File(context.getFilesDir(), "INSTALLATION");
            try {
                // On a fresh install the first call writes a random UUID to the file. Every later
                // call, even after a restart, reads back the same text, so the id stays the same
                // for the whole install. Any I/O failure is rethrown as an unchecked
                // RuntimeException.
                if (!installationPath.exists()) {
                    FileOutputStream fos = new FileOutputStream(installationPath);
                    fos.write(UUID.randomUUID().toString().getBytes());
                    fos.close();
                }
                RandomAccessFile file = new RandomAccessFile(installationPath, "r");

                byte[] buffer = new byte[(int)file.length()];
                file.readFully(buffer);
                file.close();

                installationId = new String(buffer);
            } catch(Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        return installationId;

    }

    public static String getCouponId(Context context) {
        String couponId = PreferenceManager.getDefaultSharedPreferences(context).getString("coupon_id", "");
        // An empty stored string, which is also the default when nothing is saved, is reported as
        // null.
        return couponId.length() > 0 ? couponId : null;
    }

    private void loadCatalog() {
        synchronized(this) {
            JsonNode catalog = Storage.loadTourCatalog();
            if(catalog != null) {
                JsonObject contents = (JsonObject) catalog.getValue();

                JsonObject reg = (JsonObject)contents.get("regions");
                // The catalog must contain a revision number, while iphone_width is optional and
                // keeps the default of 320 when it is absent.
                int revision = contents.getNumber("revision").intValue();
                JsonNumber iphoneWidthNode = contents.getNumber("iphone_width");
                if (iphoneWidthNode != null) iphoneWidth = iphoneWidthNode.intValue();
                regions = new Region(reg, this);
                tours = new ArrayList(12);

                JsonArray toursArray = contents.getArray("tours");
                for(int i=0, len=toursArray.size(); i<len; i++) {
                    tours.add(new Tour((JsonObject)toursArray.get(i)));
                }
                // The revision is saved only when none is stored yet (-1), so later loads leave an
                // existing value untouched.
                if (getCatalogRevision() == -1) {
                    saveCatalogRevision(revision);
                }
            }
        }
    }

    public final Tour findTour(String productId) {
        // A null regions field marks the catalog as not loaded. If no stored catalog exists, both
        // fields stay null and this method returns null.
        if (regions == null) {
            loadCatalog();
        }

        if (tours == null ) return null;

        for( Iterator iter = tours.iterator(); iter.hasNext(); ) {
            Tour tour = (Tour)iter.next();
            if (tour.getProductId().equalsIgnoreCase(productId)) {
                return tour;
            }
        }
        return null;
    }

    public final void saveCatalogRevision(int revision) {
        SharedPreferences settings = getSharedPreferences("TourGuidePrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("CatalogRevision", revision);
        editor.commit();
    }

    public final void markLocaleDownloaded(String downloadKey, String localeCode) {
        SharedPreferences settings = getSharedPreferences("LocaleTourDownloaded", MODE_PRIVATE);
        // Each call raises a per-key counter and sets a per-locale flag. For key k and locale de
        // it writes k=n+1 and k_de=1.
        int downloadedCount = settings.getInt(downloadKey, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(downloadKey, downloadedCount+1);
        editor.putInt(downloadKey+"_"+localeCode, 1);
        editor.commit();
    }

    public final LocalizedTour findSpot(String downloadKey) {
        // 95 is the character '_'. The key is split at its last underscore, so tour42_en looks up
        // product tour42, and an underscore inside a product id is kept.
        int productIdEnd = downloadKey.lastIndexOf(95);
        if(productIdEnd != -1) {
            Tour tour = findTour(downloadKey.substring(0, productIdEnd));
            if (tour == null) return null;
            for( Iterator iter = tour.getLocales().iterator(); iter.hasNext(); ) {
                LocalizedTour locale = (LocalizedTour)iter.next();
                if (locale.getDownloadKey().equalsIgnoreCase(downloadKey)) {
                    return locale;
                }
            }
        }
        return null;
    }

    public final Region getRegions() {
        if (regions == null) {
            loadCatalog();
        }
        return regions;
    }

    public final void saveTourBought(String purchaseId, String purchaseValue) {
        SharedPreferences settings = getSharedPreferences("TourBought", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(purchaseId, purchaseValue);
        editor.commit();
    }

    public final ArrayList getTours() {
        if (regions == null) {
            loadCatalog();
        }
        return tours;
    }

    public final boolean isLocaleDownloaded(String downloadKey) {
        SharedPreferences settings = getSharedPreferences("LocaleTourDownloaded", MODE_PRIVATE);
        int downloadedCount = settings.getInt(downloadKey, 0);

        // Only the counter written by markLocaleDownloaded is checked, and a missing or zero count
        // means not downloaded.
        return downloadedCount != 0;
    }
    public final int getCatalogRevision() {
        return getSharedPreferences("TourGuidePrefsFile", MODE_PRIVATE).getInt("CatalogRevision", -1);
    }

    public final boolean isTourLocaleBought(String p) {
        // findTour must find the product, or these calls throw NullPointerException. A free tour
        // counts as bought without any saved purchase.
        Log.d("SmartGuideApp", "isTourLocaleBought: "+findTour(p).isFree()+" "+(getSharedPreferences("TourBought", 0).getString(p, null) != null));

        if(findTour(p).isFree())
            return true;
        return getSharedPreferences("TourBought", 0).getString(p, null) != null;
    }

    public final String getBoughtValue(String p) {
        return getSharedPreferences("TourBought", 0).getString(p, null);
    }

    public final void reloadCatalog() {
        synchronized(this) {
            // Both fields are cleared first, so a failed parse leaves them null and the next
            // getter tries loadCatalog again.
            regions = null;
            tours = null;
            try {
                loadCatalog();
            } catch(Exception e) {
                regions = null;
                tours = null;
            }
        }
    }

    public final PaymentProvider getPurchaseManager() {
        // Created on first use. releasePurchaseManager resets PayPalManager and clears this field,
        // so the next call asks getInstance again.
        if(purchaseManager == null) {
            purchaseManager = PayPalManager.getInstance(this);
        }

        return purchaseManager;
    }

    public final void releasePurchaseManager() {
        if(purchaseManager != null) {
            PayPalManager.reset();
            purchaseManager = null;
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The handler is installed before the catalog loads, so a failure while parsing the
        // catalog is reported too.
        Thread.setDefaultUncaughtExceptionHandler(CrashReporter.create(this));

        ImageLoaderConfig config = new ImageLoaderConfig("images");
        config.diskCacheEnabled = false;
        config.memoryCacheSize = 8 * 1024 * 1024;

        imageLoader = new ImageLoader(this, config);

        loadCatalog();

        Log.i("SmartGuideApp", "oninit");
    }


    public void onLowMemory(){
        super.onLowMemory();
    }
}
