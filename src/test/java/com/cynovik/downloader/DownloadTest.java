package com.cynovik.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cynovik.download.DownloadCallback;
import com.cynovik.download.ZipUtils;
import com.cynovik.smartguide.AppHost;
import com.cynovik.smartguide.model.DownloadManager;
import com.cynovik.smartguide.model.Storage;
import com.cynovik.server.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The rules downloads rest on, and a catalog download through the real service from a server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /** Every event a callback gets, in order, e.g. "start 120", "progress", "finish /path". */
    static final class Events implements DownloadCallback {
        final List<String> seen = new ArrayList<>();
        public void onBaseInfo(int fileSize) { seen.add("base " + fileSize); }
        public void onError() { seen.add("error"); }
        public void onFinish(String filepath) { seen.add("finish " + filepath); }
        public void onPause() { seen.add("pause"); }
        public void onProgress(float progress) { seen.add("progress " + progress); }
        public void onRemove() { seen.add("remove"); }
        public void onStart(int fileSize) { seen.add("start " + fileSize); }
        boolean ended() {
            return !seen.isEmpty() && seen.get(seen.size() - 1).matches("(finish|error|remove).*");
        }
    }

    @After
    public void tearDown() throws Exception {
        ContentServer.start();
    }

    @Test
    public void zipEntryOutsideTargetFolderIsRefused() throws Exception {
        File dir = Files.createTempDirectory("zip").toFile();
        File zip = new File(dir, "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("../outside.txt"));
            out.write(1);
        }
        assertNull(ZipUtils.unzip(zip, dir));
        assertFalse(new File(dir, "outside.txt").exists());
        assertFalse(new File(dir, "pack").exists());
    }

    @Test
    public void catalogRevisionIsReadFromItsDigits() throws Exception {
        ContentServer.start();
        String plist = new String(Files.readAllBytes(new File("stubs/content/root_test_region_strollon_ld/TourCatalog.plist").toPath()));
        Matcher revision = Pattern.compile("<key>revision</key>\\s*<integer>(\\d+)").matcher(plist);
        assertTrue(revision.find());
        assertEquals(Integer.parseInt(revision.group(1)), new DownloadManager(new AppHost().app).fetchCatalogRevision());
    }

    @Test
    public void downloadFromClosedPortEndsInError() throws Exception {
        AppHost host = new AppHost();
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        System.setProperty("smartguide.server.host", "127.0.0.1:" + port);
        Events events = new Events();
        new DownloadManager(host.app).fetchCatalog(events);
        assertTrue(host.runUntil(events::ended));
        assertEquals(List.of("error"), events.seen);
    }

    @Test
    public void paidTourPackageWithoutReceiptEndsInError() throws Exception {
        ContentServer.start();
        AppHost host = new AppHost();
        Events events = new Events();
        new DownloadManager(host.app).fetchTourProduct("RiversideWalk", "en", "walker@example.com", "", events);
        assertTrue(host.runUntil(events::ended));
        assertEquals(List.of("error"), events.seen);
    }

    @Test
    public void catalogDownloadsThroughTheService() throws Exception {
        ContentServer.start();
        AppHost host = new AppHost();
        Events events = new Events();
        new DownloadManager(host.app).fetchCatalog(events);
        assertTrue(host.runUntil(events::ended));

        String last = events.seen.get(events.seen.size() - 1);
        File zip = new File(last.substring("finish ".length()));
        assertEquals("start " + zip.length(), events.seen.get(0));
        assertEquals("progress 1.0", events.seen.get(events.seen.size() - 2));
        assertEquals("root_test_region_strollon_ld.zip", zip.getName());
        File dir = ZipUtils.unzip(zip, Files.createTempDirectory("files").toFile());
        assertTrue(new File(dir, "TourCatalog.plist").isFile());
    }

    @Test
    public void mapExtrasLandWhereTheTourMapReadsThem() throws Exception {
        ContentServer.start();
        AppHost host = new AppHost();
        new DownloadManager(host.app).fetchMapExtra();
        assertTrue(host.runUntil(() -> Storage.loadDecorations() != null && Storage.loadCommercials() != null));
    }
}
