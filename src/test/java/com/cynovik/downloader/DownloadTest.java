/*
 * Tests the download layer under Robolectric in three groups. Single DownloadThread runs go
 * against local servers that cut an answer short or reset the connection. ZipUtils extraction and
 * deletion run on good, corrupt and escaping archives. DownloadManager requests go to the stub
 * content server. Events records each callback as a string, and AppHost.runUntil drives the main
 * looper until Events.ended sees a final event. isOpen reads /proc/self/fd, so several tests can
 * show that no handle to a file or folder stays open.
 */
package com.cynovik.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cynovik.download.DownloadCallback;
import com.cynovik.download.ZipUtils;
import com.cynovik.downloader.http.NetworkFetcher;
import com.cynovik.downloader.worker.DownloadTask;
import com.cynovik.downloader.worker.DownloadThread;
import com.cynovik.downloader.worker.ThreadListener;
import com.cynovik.smartguide.AppHost;
import com.cynovik.smartguide.model.DownloadManager;
import com.cynovik.smartguide.model.Storage;
import com.cynovik.server.ContentServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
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
        /**
         * True once the last event is finish, error or remove; runUntil polls this between looper
         * steps to know when the download is over.
         */
        boolean ended() {
            return !seen.isEmpty() && seen.get(seen.size() - 1).matches("(finish|error|remove).*");
        }
    }

    @After
    public void tearDown() throws Exception {
        // ContentServer.start runs after each test, whatever that test did with the
        // smartguide.server.host property or the server.
        ContentServer.start();
    }

    /** Whether this process holds a file open at or under the path. */
    static boolean isOpen(File path) throws Exception {
        // Canonical path, because the fd links name resolved files; the prefix match also counts
        // any file open inside a folder.
        String prefix = path.getCanonicalPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.anyMatch(fd -> {
                try {
                    // Each fd entry links to what it holds open; a descriptor closed while the
                    // list is read throws and counts as not open.
                    return Files.readSymbolicLink(fd).toString().startsWith(prefix);
                } catch (IOException e) {
                    return false;
                }
            });
        }
    }

    /** Serves the body, a "Range: bytes=a-b" request just those bytes; the first answer is at most firstBytes long. */
    static HttpServer serve(byte[] body, int firstBytes) throws Exception {
        // Shared by every request to this server, so only the very first answer, whichever block
        // asked, is shortened.
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Without Range the whole body goes out with 200; "bytes=1000-1999" gives from 1000,
            // to 1999 and length 1000 with 206.
            int from = 0, to = body.length - 1;
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null) {
                String[] ends = range.substring("bytes=".length()).split("-");
                from = Integer.parseInt(ends[0]);
                to = Integer.parseInt(ends[1]);
            }
            int length = to - from + 1;
            // The first answer announces and sends only min(length, firstBytes), a short but
            // well-formed response: 600 of block 1's 1000 bytes in the range test.
            int sent = requests.getAndIncrement() == 0 ? Math.min(length, firstBytes) : length;
            exchange.sendResponseHeaders(range != null ? 206 : 200, sent);
            exchange.getResponseBody().write(body, from, sent);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Serves the body whole; the first answer breaks off (connection reset) after 1000 of the bytes it announced. */
    static ServerSocket serveBrokenOnce(byte[] body) throws Exception {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread answers = new Thread(() -> {
            for (int request = 0; !server.isClosed(); request++) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reads and drops the request line and headers up to the blank line, so the
                    // answer follows a complete request.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    }
                    OutputStream out = socket.getOutputStream();
                    // Announces all 2500 bytes every time, so the first answer, which writes only
                    // 1000, falls short of its own Content-Length.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes());
                    out.write(body, 0, request == 0 ? 1000 : body.length);
                    out.flush();
                    // After a 500 ms pause, linger 0 turns the close at the end of try into a
                    // reset instead of a normal end, so the client sees a broken connection, not a
                    // clean end of stream.
                    if (request == 0) {
                        Thread.sleep(500);
                        socket.setSoLinger(true, 0);
                    }
                } catch (Exception e) {
                    // accept throws once the test closes the server socket, and returning ends the
                    // thread.
                    return;
                }
            }
        });
        // A daemon thread cannot keep the test JVM alive if accept is still waiting.
        answers.setDaemon(true);
        answers.start();
        return server;
    }

    static byte[] body2500() {
        byte[] body = new byte[2500];
        for (int i = 0; i < body.length; i++) {
            // Each byte depends on its position, cycling 0 to 250, so a byte written at the wrong
            // offset shows up in the final array comparison.
            body[i] = (byte) (i % 251);
        }
        return body;
    }

    static DownloadTask workerTask() throws Exception {
        // The constructor is opened with setAccessible; it takes the worker package's
        // DownloadManager, not the smartguide one imported above.
        Constructor<DownloadTask> make = DownloadTask.class.getDeclaredConstructor(
                com.cynovik.downloader.worker.DownloadManager.class, String.class, String.class, String.class, String.class);
        make.setAccessible(true);
        return make.newInstance(new com.cynovik.downloader.worker.DownloadManager(null), "t", "", null, "/t/f");
    }

    /** Runs one thread of a 2500-byte file to its end (at most 15 s): "finished", "error N" or "none". */
    static String runThread(DownloadTask task, String url, File file, int blockSize, int startPos, int threadId)
            throws Exception {
        // A one-element array so the anonymous listener can set the outcome; it stays "none" when
        // neither callback runs.
        String[] outcome = { "none" };
        // 2500 is passed as the file's total size, matching body2500.
        DownloadThread thread = new DownloadThread(task, url, null, file, blockSize, startPos, threadId, 2500,
                new ThreadListener() {
                    public void onThreadFinished(DownloadThread t) { outcome[0] = "finished"; }
                    public void onThreadError(int reason) { outcome[0] = "error " + reason; }
                });
        thread.start();
        // join waits at most 15 s, so a stuck thread returns whatever outcome was last set instead
        // of hanging the test.
        thread.join(15000);
        return outcome[0];
    }

    @Test
    public void rangeBlocksGetTheirMissingBytesAndCloseTheFile() throws Exception {
        // Refreshes the fetcher's network state with an application whose AppHost reports a
        // connected Wi-Fi network, before any thread fetches.
        NetworkFetcher.updateNetworkState(new AppHost().app);
        byte[] body = body2500();
        // An earlier run left block 1 undone, byte 1999 of block 2 and the last 300 bytes of block 3.
        byte[] earlier = body.clone();
        // Blocks are 1000 bytes: block 1 covers 0-999, block 2 covers 1000-1999 and is done except
        // 1999, and block 3 covers 2000-2499 and is done up to 2199.
        Arrays.fill(earlier, 0, 1000, (byte) 0);
        earlier[1999] = 0;
        Arrays.fill(earlier, 2200, 2500, (byte) 0);
        File file = new File(Files.createTempDirectory("dl").toFile(), "f.bin");
        Files.write(file.toPath(), earlier);
        HttpServer server = serve(body, 600);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/f.bin";
            // Threads run one after another, so block 1 sends the first request and alone gets the
            // 600-byte answer; it must ask again for bytes 600-999 to finish with the whole block.
            DownloadTask task = workerTask();
            // The first answer (block 1) ends after 600 of its 1000 bytes.
            assertEquals("finished", runThread(task, url, file, 1000, 0, 1));
            // Starting at 2200, block 3 has 2499 - 2200 + 1 = 300 bytes left to fetch.
            assertEquals("finished", runThread(task, url, file, 1000, 2200, 3));
            // Starting at 1999, its last byte, block 2 has exactly one byte left.
            assertEquals("finished", runThread(task, url, file, 1000, 1999, 2));
            // A block already complete fetches nothing.
            assertEquals("none", runThread(task, url, file, 1000, 1000, 1));
            // The file must now equal the body byte for byte, and no handle to it may be left open
            // after all threads end.
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
            assertFalse(isOpen(file));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void wholeBodyRetriedAfterABreakIsCountedOnce() throws Exception {
        NetworkFetcher.updateNetworkState(new AppHost().app);
        byte[] body = body2500();
        File file = new File(Files.createTempDirectory("dl").toFile(), "f.bin");
        try (ServerSocket server = serveBrokenOnce(body)) {
            DownloadTask task = workerTask();
            // Block size -1 from position 0, against a server that ignores Range and always sends
            // the whole body.
            assertEquals("finished", runThread(task, "http://127.0.0.1:" + server.getLocalPort() + "/f.bin", file, -1, 0, 1));
            // The broken first answer delivered 1000 bytes before the full retry, so 2500 here,
            // not 3500, shows those bytes are not counted twice.
            assertEquals(2500, task.getDownloadedSize());
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void zipFilesInFoldersWithoutFolderEntriesAreExtracted() throws Exception {
        File dir = Files.createTempDirectory("zip").toFile();
        File zip = new File(dir, "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Only the file entry is written, with no entries for maps/ or maps/tiles/, so unzip
            // has to create both folders itself.
            out.putNextEntry(new ZipEntry("maps/tiles/a.txt"));
            out.write(1);
        }
        // unzip returns the folder it extracted into; the file inside must hold the one byte
        // written.
        assertEquals(1, new File(ZipUtils.unzip(zip, dir), "maps/tiles/a.txt").length());
    }

    @Test
    public void zipAndDeleteFailuresReturnWithTheirFilesClosed() throws Exception {
        File dir = Files.createTempDirectory("zip").toFile();
        File zip = new File(dir, "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write(new byte[100]);
        }
        // The entry's deflate data follows the local header, its name and extra field: 0xFF there is a block
        // type that does not exist.
        try (RandomAccessFile raw = new RandomAccessFile(zip, "rw")) {
            // In the ZIP local header, offset 28 holds the 2-byte little-endian extra-field
            // length, and the data starts at 30 + 5 ("a.txt") + that length.
            raw.seek(28);
            int extra = raw.read() | raw.read() << 8;
            raw.seek(30 + "a.txt".length() + extra);
            raw.write(0xFF);
        }
        // The damaged entry makes unzip return null, and nothing under the pack folder beside the
        // archive may still be open.
        assertNull(ZipUtils.unzip(zip, dir));
        assertFalse(isOpen(new File(dir, "pack")));

        // A folder whose listing cannot be read (as without read permission) is not deleted.
        File unlisted = new File(dir.getPath()) {
            @Override
            public File[] listFiles() {
                return null;
            }
        };
        assertFalse(ZipUtils.deleteRecursively(unlisted));
    }

    @Test
    public void zipEntryOutsideTargetFolderIsRefused() throws Exception {
        File dir = Files.createTempDirectory("zip").toFile();
        File zip = new File(dir, "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Written as given, this name would land one level above dir.
            out.putNextEntry(new ZipEntry("../outside.txt"));
            out.write(1);
        }
        // The whole archive is refused: unzip returns null, nothing is written above dir, and no
        // partial pack folder remains.
        assertNull(ZipUtils.unzip(zip, dir));
        assertFalse(new File(dir, "outside.txt").exists());
        assertFalse(new File(dir, "pack").exists());
    }

    @Test
    public void catalogRevisionIsReadFromItsDigits() throws Exception {
        ContentServer.start();
        // The expected revision is read straight from the stub catalog file, not through the
        // download code under test.
        String plist = new String(Files.readAllBytes(new File("stubs/content/root_test_region_strollon_ld/TourCatalog.plist").toPath()));
        // Captures the digits of the integer that follows the revision key, allowing whitespace
        // between the two tags.
        Matcher revision = Pattern.compile("<key>revision</key>\\s*<integer>(\\d+)").matcher(plist);
        assertTrue(revision.find());
        assertEquals(Integer.parseInt(revision.group(1)), new DownloadManager(new AppHost().app).fetchCatalogRevision());
    }

    @Test
    public void downloadFromClosedPortEndsInError() throws Exception {
        AppHost host = new AppHost();
        int port;
        // Binding port 0 and closing the socket again gives a port that most likely has nothing
        // listening, so connecting there fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        // Points the smartguide.server.host property at the closed port before the catalog fetch
        // starts.
        System.setProperty("smartguide.server.host", "127.0.0.1:" + port);
        Events events = new Events();
        new DownloadManager(host.app).fetchCatalog(events);
        assertTrue(host.runUntil(events::ended));
        // error must be the only event: no start or progress may come before the failure.
        assertEquals(List.of("error"), events.seen);
    }

    @Test
    public void paidTourPackageWithoutReceiptEndsInError() throws Exception {
        ContentServer.start();
        AppHost host = new AppHost();
        Events events = new Events();
        // A paid tour with an empty string in the receipt position must end in a lone error event.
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

        // The last event is "finish <path>"; the text after the prefix names the downloaded zip.
        String last = events.seen.get(events.seen.size() - 1);
        File zip = new File(last.substring("finish ".length()));
        // The size sent with onStart must equal the finished file's length.
        assertEquals("start " + zip.length(), events.seen.get(0));
        // The event just before finish must be progress 1.0, the completed download.
        assertEquals("progress 1.0", events.seen.get(events.seen.size() - 2));
        assertEquals("root_test_region_strollon_ld.zip", zip.getName());
        // Extracting the downloaded zip must yield the catalog plist at the top of the returned
        // folder.
        File dir = ZipUtils.unzip(zip, Files.createTempDirectory("files").toFile());
        assertTrue(new File(dir, "TourCatalog.plist").isFile());
    }

    @Test
    public void mapExtrasLandWhereTheTourMapReadsThem() throws Exception {
        ContentServer.start();
        AppHost host = new AppHost();
        new DownloadManager(host.app).fetchMapExtra();
        // fetchMapExtra takes no callback, so the test waits until Storage can load both
        // decorations and commercials.
        assertTrue(host.runUntil(() -> Storage.loadDecorations() != null && Storage.loadCommercials() != null));
    }
}
