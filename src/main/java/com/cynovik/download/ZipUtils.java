/*
 * Extracts a ".zip" archive into a folder inside a destination directory and replaces any earlier
 * content there. The folder is named after the part of the archive's name before the last ".zip".
 * unzip clears that folder and calls extractZip, then deletes the partial result on failure. It
 * returns the folder, or null on failure. extractZip rejects entries that resolve outside the
 * folder, creates folders as needed and copies each entry in 8 KB chunks.
 */
package com.cynovik.download;

import com.cynovik.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public final class ZipUtils {
    /**
     * "pack.zip" into "/data/x" gives "/data/x/pack". Because ".zip" is matched anywhere,
     * "a.zip.bak" gives "a". A name without ".zip" returns null and touches nothing.
     */
    public static File unzip(File zipFile, File destinationDir) {
        String path = zipFile.getName();
        int zipIndex = path.lastIndexOf(".zip");
        if (zipIndex != -1) {
            File extractDir = new File(destinationDir,
                    path.substring(0, zipIndex));
            // Clears leftovers from an earlier extraction so old and new files do not mix; the
            // boolean result is ignored.
            deleteRecursively(extractDir);

            if (extractZip(zipFile, extractDir)) {
                return extractDir;
            } else {
                deleteRecursively(extractDir);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Also returns true when f already exists as a plain file, because only existence is checked.
     */
    public static boolean ensureDirectory(File f) {
        return f.exists() || f.mkdirs();
    }

    /**
     * Deletes depth-first and stops at the first child that fails, so the remaining files stay. It
     * returns false for null or a missing path. An empty folder skips the loop and is deleted
     * directly.
     */
    public static boolean deleteRecursively(File f) {
        boolean result = false;
        if (f != null && f.exists()) {
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                // null when the folder cannot be listed, e.g. without read permission.
                if (files == null) {
                    return false;
                }

                for (int index = 0; index < files.length; index++) {
                    result = deleteRecursively(files[index]);

                    if (!result) {
                        return false;
                    }
                }

                result = f.delete();
            } else {
                result = f.delete();
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The added separator keeps "/x/pack2" from
     * counting as inside "/x/pack".
     */
    private static boolean isWithinDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    private static boolean extractZip(File zipFile, File extractToFolder) {
        Logger.logInfo("DownloadManager", "ZIP extract to folder: " + extractToFolder.getAbsolutePath());
        boolean result = ZipUtils.ensureDirectory(extractToFolder);
        ZipFile zip = null;
        // One 8 KB buffer is reused for every entry.
        byte[] buf = new byte[8192];
        try {
            zip = new ZipFile(zipFile);
            // The loop condition rechecks result, so the first failed entry ends extraction.
            for (Enumeration<? extends ZipEntry> zipEntries = zip.entries(); (result && zipEntries
                    .hasMoreElements());) {
                ZipEntry entry = zipEntries.nextElement();
                File file = new File(extractToFolder, entry.getName());
                // An entry named "../evil" resolves outside the folder, so it sets result to false
                // and the loop stops.
                if (!isWithinDirectory(extractToFolder, file)) {
                    Logger.logError("DownloadManager", "ZIP entry outside extract folder: " + entry.getName());
                    result = false;
                    continue;
                }
                // A directory entry creates its folder; a file entry creates its parent folder,
                // as archives need not list folders as entries of their own.
                if (entry.isDirectory()) {
                    result = ensureDirectory(file);
                    continue;
                }
                result = ensureDirectory(file.getParentFile());
                if (!result) {
                    continue;
                }

                // Both streams are closed even when reading or writing throws.
                try (BufferedInputStream bis = new BufferedInputStream(
                        zip.getInputStream(entry));
                        BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(file))) {
                    int size = 0;
                    while ((size = bis.read(buf, 0, buf.length)) != -1) {
                        bos.write(buf, 0, size);
                    }
                }

            }
            // False if any entry, folder creation or the initial ensureDirectory failed.
            return result;
        } catch (ZipException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The archive is closed whether extraction succeeded, returned false or threw.
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
