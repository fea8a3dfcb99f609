/*
 * Writes tour package plists and an info-pin file with CatalogTest.write, then reads them back.
 * Storage.getPlistOrXml finds a package by its folder name, whether the file ends in .plist or
 * .xml; XmlReader parses it, and Tour2, Waypoint and InfoPoint expose the fields. The checks cover
 * file paths resolved against the package folder, coordinates in E6, clue audio attached from the
 * start and waypoint routes, and the flags for tile-database maps and tours without routes.
 */
package com.cynovik.smartguide.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.cynovik.data.node.JsonArray;
import com.cynovik.data.node.JsonObject;
import com.cynovik.smartguide.strollon.download.InfoPinFiles;
import com.cynovik.smartguide.strollon.download.InfoPoint;
import com.cynovik.util.ui.XmlReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * A tour package plist and the info pins, written by the test and read through the model.
 */
@RunWith(RobolectricTestRunner.class)
public class TourPackageTest {

    /**
     * The id is passed as a whole element, so a test can use an integer or a string id. Latitude
     * is given as a real and longitude as a string, so both forms must read as coordinates.
     */
    private static String spot(String id, String more) {
        return "<key>id</key>" + id + "<key>radius</key><integer>20</integer>"
                + "<key>latitude</key><real>52.5</real><key>longitude</key><string>13.25</string>" + more;
    }

    @Test
    public void readsTourPackage() throws Exception {
        // &amp; checks entity decoding, map_resolution "800, 600" is width then height, and the
        // bottom-right coordinate has no space after its comma.
        CatalogTest.write(new File(Storage.getFilesDir(), "tour_1_en/tour_1_en.plist"), "<dict>"
                + "<key>product_id</key><string>tour_1</string><key>language_code</key><string>en</string>"
                + spot("<integer>0</integer>", "<key>title</key><string>Start &amp; go</string><key>image</key><string>start.jpg</string>")
                + "<key>custom_map</key><dict><key>map_url</key><string>map.png</string><key>map_resolution</key><string>800, 600</string>"
                + "<key>map_top_left_coordinate</key><string>52.5, 13.25</string><key>map_bottom_right_coordinate</key><string>52.25,13.5</string></dict>"
                + "<key>waypoints</key><array><dict>" + spot("<string>w1</string>", "<key>hints</key><array><dict>"
                + spot("<string>h1</string>", "") + "</dict></array>") + "</dict></array>"
                + "<key>start_routes</key><array><dict><key>clue_audio</key><string>clue0.mp3</string></dict></array>"
                + "<key>waypoint_routes</key><array><dict><key>from_waypoint</key><string>w1</string>"
                + "<key>clue_audio</key><string>clue1.mp3</string></dict></array>"
                + "<key>route</key><string>52.5,13.25 52.25,13.5</string></dict>");

        Tour2 tour = new Tour2((JsonObject) XmlReader.parse(Storage.getPlistOrXml("tour_1_en")).getValue());
        File dir = new File(Storage.getFilesDir(), "tour_1_en");
        // The cache key joins the product id and the language code.
        assertEquals("tour_1_en", tour.getCacheKey());
        assertEquals(new File(dir, "map.png").getAbsolutePath(), tour.getMapPath());
        // 600 is the second number of map_resolution.
        assertEquals(600, tour.getMapHeight());
        // The Point holds longitude then latitude in E6: 13.25 becomes 13250000 and 52.5 becomes
        // 52500000.
        assertEquals(new Point(13250000, 52500000), tour.getMapTopLeft());
        assertFalse(tour.isUsesOsmFile() || tour.isNoRoutes());
        // One start route plus one waypoint route.
        assertEquals(2, tour.getRoutes().length);

        Waypoint[] waypoints = tour.getWaypoints();
        // The package's own top-level spot counts as waypoint 0 and w1 as waypoint 1, while the
        // hint stays inside w1.
        assertEquals(2, waypoints.length);
        assertEquals("Start & go", waypoints[0].getTitle());
        assertEquals(new File(dir, "start.jpg"), waypoints[0].getImageFile());
        // The start route's clue goes to waypoint 0, and the route from w1 gives its clue to
        // waypoint 1.
        assertEquals(new File(dir, "clue0.mp3"), waypoints[0].getClueAudioFile());
        assertEquals(new File(dir, "clue1.mp3"), waypoints[1].getClueAudioFile());
        assertEquals(1, waypoints[1].getHints().length);
    }

    @Test
    public void easterEggTourOnATileDatabaseWithEmptyStartRoutesHasNoRoutes() throws Exception {
        CatalogTest.write(new File(Storage.getFilesDir(), "egg_en/egg_en.xml"), "<dict>"
                + "<key>product_id</key><string>egg</string><key>language_code</key><string>en</string>"
                + "<key>tour_type</key><string>Tour_Easter_Egg</string><key>osm_file</key><string>tiles.db</string>"
                + spot("<string>s</string>", "") + "<key>start_routes</key><array/></dict>");

        Tour2 tour = new Tour2((JsonObject) XmlReader.parse(Storage.getPlistOrXml("egg_en")).getValue());
        // osm_file marks the map as a tile database. With type Tour_Easter_Egg and an empty
        // start_routes array, the tour reports no routes.
        assertTrue(tour.isUsesOsmFile() && tour.isNoRoutes());
        // The map path stays the bare name from osm_file rather than being resolved against the
        // folder.
        assertEquals("tiles.db", tour.getMapPath());
        assertEquals(1, tour.getWaypoints().length);
    }

    @Test
    public void readsInfoPins() throws Exception {
        CatalogTest.write(InfoPinFiles.pinsFile(), "<array><dict><key>audio</key><string>a1</string>"
                + "<key>id</key><string>p1</string><key>image</key><string>p1.jpg</string><key>title</key><string>Gate</string>"
                + "<key>subtitle</key><string/><key>latitude</key><string>52.5</string><key>longitude</key><string>13.25</string></dict></array>");

        // Reads the file that pinsFile names; an empty subtitle reads back as "", and 13.25
        // becomes 13250000 E6.
        JsonArray pins = InfoPinFiles.loadInfoPins();
        InfoPoint pin = new InfoPoint((JsonObject) pins.get(0));
        assertEquals(1, pins.size());
        assertEquals("p1", pin.getPointId());
        assertEquals("", pin.getSubtitle());
        assertEquals(13250000, pin.getLocation().getLongitudeE6());
    }
}
