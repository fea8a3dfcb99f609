/*
 * Locates files in the storage directory and reads the info pin plist into a JsonArray.
 * loadInfoPins returns null when the file is missing, is not a regular file or fails to parse, and
 * callers treat null as having no pins.
 */
package com.cynovik.smartguide.strollon.download;

import java.io.File;
import java.io.IOException;

import org.xml.sax.SAXException;

import com.cynovik.data.node.JsonArray;
import com.cynovik.util.ui.XmlReader;
import com.cynovik.smartguide.model.Storage;

public final class InfoPinFiles extends Storage {

    /**
     * A null path gives null instead of a File.
     */
    public static File fileFor(String localFilePath) {
        return localFilePath == null ? null : new File(getFilesDir(),
                localFilePath);
    }

    public static File pinsFile() {
        return new File(getFilesDir(), "infopins.plist");
    }

    public static JsonArray loadInfoPins() {
        File plistFile = pinsFile();
        if (plistFile.exists() && plistFile.isFile()) {
            try {
                return (JsonArray) XmlReader.parse(plistFile).getValue();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
