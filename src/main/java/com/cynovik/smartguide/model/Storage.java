/*
 * Computes file locations under a fixed directory on external storage and parses the catalog and
 * map plist files found there. The files directory is created on first request. Tour content sits
 * in a catalog subdirectory and map content in map_file. Each load method returns null instead of
 * throwing when reading or parsing fails.
 */
package com.cynovik.smartguide.model;

import android.os.Environment;

import com.cynovik.download.DownloadBase;
import com.cynovik.util.ui.XmlReader;
import com.cynovik.data.node.JsonNode;

import java.io.File;
import java.io.IOException;

import org.xml.sax.SAXException;

public class Storage extends DownloadBase {
    public static File getRootDir() {
        return new File(Environment.getExternalStorageDirectory(), "/Android/data/com.cynovik.smartguide.strollon");
    }

    public static File getTourDir(String path) {
        String catalogName = "root_test_region_strollon";
        // catalog files live in a directory whose name ends in "_ld"
        return new File(getFilesDir(), (catalogName.endsWith("_ld") ? catalogName : catalogName.concat("_ld")) + '/' + path);
    }

    /**
     * A null name yields a null file, so optional assets carry through as null.
     */
    public static File getFileInDir(String file, String prefix) {
        if (file != null)
            return new File(getFilesDir(), prefix + '/' + file);
        else
            return null;
    }

    /**
     * Creates the directory on any call where it is missing, so callers need not create it
     * themselves.
     */
    public static File getFilesDir() {
        File files = new File(getRootDir(), "files");
        if (!files.isDirectory())
            files.mkdirs();
        return files;
    }

    /**
     * Prefers <prefix>/<prefix>.plist, then <prefix>/<prefix>.xml, and returns null when neither
     * exists.
     */
    public static File getPlistOrXml(String prefix) {
        File file = new File(getFilesDir(), prefix + '/' + prefix + ".plist");
        if (!file.exists()) {
            file = new File(getFilesDir(), prefix + '/' + prefix + ".xml");
            if (!file.exists())
                file = null;
        }
        return file;
    }

    /**
     * Read and parse failures are printed and turned into null, so callers must handle a null
     * catalog.
     */
    public static JsonNode loadTourCatalog() {
        try {
            return XmlReader.parse(getTourDir("TourCatalog.plist"));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static File getMapFile(String file) {
        return new File(getFilesDir(), "map_file/" + file);
    }
    
    public static JsonNode loadCommercials() {
        try {
            return XmlReader.parse(getMapFile("commercials.plist"));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public static JsonNode loadDecorations() {
        try {
            return XmlReader.parse(getMapFile("decorations.plist"));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return null;
    }
}
