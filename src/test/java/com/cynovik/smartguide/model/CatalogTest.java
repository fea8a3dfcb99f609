/*
 * Writes a TourCatalog.plist into the tour directory before each test and reloads it into
 * SmartGuideApp, then checks what the model makes of it. The checks cover the region tree with its
 * map files and parent rectangles, tour lookup by product id, locale choice, purchase state, and a
 * per-tour download counter kept in preferences. HEAD and write have package access, so
 * TourPackageTest writes its plists the same way. Tests that change the default locale rely on the
 * After method to put it back.
 */
package com.cynovik.smartguide.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Rect;

import com.cynovik.data.node.JsonObject;
import com.cynovik.data.node.JsonPrimitive;
import com.cynovik.smartguide.SmartGuideApp;
import com.cynovik.util.ui.XmlReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

/**
 * The catalog read from a TourCatalog.plist the test writes, and the rules the model rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    /**
     * The plist prologue; write and parse both wrap their body between it and a closing plist tag.
     */
    static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
            + "<plist version=\"1.0\">";

    /**
     * Captured when the instance is created, before any test changes the default.
     */
    private final Locale saved = Locale.getDefault();
    private SmartGuideApp app;

    /**
     * Creates missing parent directories first. FileWriter writes in the platform charset even
     * though HEAD declares UTF-8.
     */
    static void write(File file, String plist) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write(HEAD + plist + "</plist>");
        }
    }

    private static String locale(String code) {
        // One locales entry whose title is "Title" plus the code, so a test can tell which locale
        // was chosen.
        return "<dict><key>locale_id</key><string>" + code + "</string>"
                + "<key>localized_tour_title</key><string>Title " + code + "</string>"
                + "<key>localized_tour_subtitle</key><string/><key>guide_name</key><string>Guide</string>"
                + "<key>guide_image_url</key><string>guide.png</string></dict>";
    }

    /**
     * A tour with time 90, need_charger true and one sponsor that has a description but no title,
     * so the sponsor's title reads as empty.
     */
    private static String tour(String id, String productId, String free, String locales) {
        return "<dict><key>id</key><string>" + id + "</string><key>product_id</key><string>" + productId + "</string>"
                + "<key>is_free</key><string>" + free + "</string><key>tour_thumb_image</key><string>thumb.png</string>"
                + "<key>time</key><integer>90</integer><key>distance</key><string>3</string>"
                + "<key>need_charger</key><true/><key>locales</key><array>" + locales + "</array>"
                + "<key>sponsors</key><array><dict><key>image_url</key><string>s.png</string>"
                + "<key>description</key><string>Sponsor</string></dict></array></dict>";
    }

    @Before
    public void writeCatalog() throws IOException {
        // The root region has names for en and DE, and one sub-region city with a parent rectangle
        // and tours t1 and t2. t1 is free with en and de, t2 is paid with only fr and it, and the
        // revision is 7.
        write(Storage.getTourDir("TourCatalog.plist"), "<dict><key>revision</key><integer>7</integer>"
                + "<key>regions</key><dict><key>id</key><string>root</string><key>map</key><string>root.png</string>"
                + "<key>locales</key><array><dict><key>language_code</key><string>en</string><key>name</key><string>World</string></dict>"
                + "<dict><key>language_code</key><string>DE</string><key>name</key><string>Welt</string></dict></array>"
                + "<key>sub_regions</key><array><dict><key>id</key><string>city</string><key>map</key><string>city.png</string>"
                + "<key>parent_map_tour_rect</key><string>10, 20, 30, 40</string>"
                + "<key>locales</key><array><dict><key>language_code</key><string>en</string><key>name</key><string>City</string></dict></array>"
                + "<key>tours</key><array><string>t1</string><string>t2</string></array></dict></array></dict>"
                + "<key>tours</key><array>" + tour("t1", "tour_1", "FREE", locale("en") + locale("de"))
                + tour("t2", "tour_2", "PAID", locale("fr") + locale("it")) + "</array></dict>");
        app = (SmartGuideApp) RuntimeEnvironment.getApplication();
        // The app holds the catalog in memory, so it must reload after each write.
        app.reloadCatalog();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void loadsCatalogFromPlist() {
        Region root = app.getRegions();
        assertEquals("root", root.getId());
        assertEquals(Storage.getTourDir("root.png"), root.getMap());
        assertNull(root.getParentRect());
        Region city = root.findSubRegion("city");
        assertEquals(2, city.filterTours(app.getTours()).size());
        assertEquals(7, app.getCatalogRevision());

        // Lookup is by product id and ignores case: TOUR_1 finds t1.
        Tour tour = app.findTour("TOUR_1");
        assertEquals("t1", tour.getId());
        assertEquals(90, tour.getTime());
        assertTrue(tour.isNeedCharger());
        assertEquals("", tour.getSponsor().getTitle());
        assertEquals("Sponsor", tour.getSponsor().getDescription());
        // A spot key joins the product id and the language code.
        assertEquals("Title de", app.findSpot("tour_1_de").getLocalizedTitle());
        assertNull(app.findTour("tour_3"));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void parentRectIsParsedInDpTimesDensity() {
        // "10, 20, 30, 40" is read as x, y, width, height and scaled by the hdpi density of 1.5:
        // left 15, top 30, right (10+30)×1.5 = 60, bottom (20+40)×1.5 = 90.
        assertEquals(new Rect(15, 30, 60, 90), app.getRegions().findSubRegion("city").getParentRect());
    }

    @Test
    public void chosenLocaleIsTheDefaultLanguageElseEnglishElseTheFirst() {
        Locale.setDefault(Locale.GERMAN);
        // German matches de for tour_1 and the upper-case DE region name, so matching ignores
        // case. tour_2 has neither de nor en, so it falls back to its first locale, fr.
        assertEquals("de", app.findTour("tour_1").getSelectedLocale().getLocaleId());
        assertEquals("Welt", app.getRegions().getLocalizedName());
        assertEquals("fr", app.findTour("tour_2").getSelectedLocale().getLocaleId());

        Locale.setDefault(Locale.JAPANESE);
        // Japanese matches nothing, so after the reload en is chosen for both the tour and the
        // region name.
        app.reloadCatalog();
        assertEquals("en", app.findTour("tour_1").getSelectedLocale().getLocaleId());
        assertEquals("World", app.getRegions().getLocalizedName());
    }

    private static JsonObject parse(String tour) throws Exception {
        return (JsonObject) XmlReader.read(new ByteArrayInputStream((HEAD + tour + "</plist>").getBytes("UTF-8"))).getValue();
    }

    @Test
    public void tourWithoutUsableLocalesHasNoneChosenAndKeepsSixDecimalCoordinates() throws Exception {
        // A locales array holding a bare string instead of a dict gives no usable locale, and an
        // empty array gives none either. 59.437123 must become 59437123 E6 with no rounding loss.
        JsonObject root = parse(tour("t3", "tour_3", "FREE", "<string>en</string>"));
        root.put("latitude", new JsonPrimitive("59.437123"));
        root.put("longitude", new JsonPrimitive("24.745123"));
        Tour tour = new Tour(root);
        assertEquals(59437123, tour.getGeoPoint().getLatitudeE6());
        assertEquals(24745123, tour.getGeoPoint().getLongitudeE6());
        assertNull(tour.getSelectedLocale());
        assertNull(new Tour(parse(tour("t4", "tour_4", "FREE", ""))).getSelectedLocale());
    }

    @Test
    public void freeToursCountAsBoughtPaidOnesOnlyWithAStoredPurchase() {
        // tour_1 is marked FREE, so it counts as bought; tour_2 is PAID and needs a saved
        // transaction first.
        assertTrue(app.isTourLocaleBought("tour_1"));
        assertFalse(app.isTourLocaleBought("tour_2"));
        app.saveTourBought("tour_2", "TX-1");
        assertTrue(app.isTourLocaleBought("tour_2"));
    }

    @Test
    public void downloadCounterCountsLocalesPerTour() throws IOException {
        // Two marks followed by one delete must leave a count of 1.
        app.markLocaleDownloaded("tour_1", "en");
        app.markLocaleDownloaded("tour_1", "de");
        LocalizedTour en = app.findSpot("tour_1_en");
        LocalizedTour de = app.findSpot("tour_1_de");
        File dir = new File(Storage.getFilesDir(), "tour_1_en");
        dir.mkdirs();
        // The delete must remove this folder along with its file.
        new File(dir, "a.mp3").createNewFile();
        assertTrue(en.isLocaleDownloaded(app));

        en.deleteDownload(app);
        SharedPreferences counts = app.getSharedPreferences("LocaleTourDownloaded", 0);
        assertEquals(1, counts.getInt("tour_1", -1));
        assertFalse(en.isLocaleDownloaded(app));
        assertTrue(de.isLocaleDownloaded(app));
        assertFalse(dir.exists());

        de.deleteDownload(app);
        // Deleting en a second time leaves the count at 0, not -1.
        en.deleteDownload(app);
        assertEquals(0, counts.getInt("tour_1", -1));
    }
}
