package com.cynovik.downloader.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;

/**
 * The fetcher against a tiny server on 127.0.0.1 that answers with the method and raw path it got;
 * "/form" redirects to "/result", "/page.html" and "/" to "next.html"; HEAD answers are marked gzip.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkFetcherTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        NetworkFetcher.networkAvailable = true;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = (ex.getRequestMethod() + " " + path).getBytes("UTF-8");
            if (path.equals("/form") || path.equals("/page.html") || path.equals("/")) {
                ex.getResponseHeaders().set("Location", path.equals("/form") ? "/result" : "next.html");
                ex.sendResponseHeaders(302, -1);
            } else if (ex.getRequestMethod().equals("HEAD")) {
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
                ex.sendResponseHeaders(200, -1);
            } else {
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static String fetch(String url, String method, byte[] body) throws Exception {
        NetworkFetcher fetcher = new NetworkFetcher();
        try (InputStream in = fetcher.fetch(url, method, null, body)) {
            assertNotNull(url, in);
            return new String(in.readAllBytes(), "UTF-8");
        } finally {
            fetcher.release();
        }
    }

    @Test
    public void requestsReachTheirTargets() throws Exception {
        // a relative redirect from a page directly under the root stays in the root folder
        assertEquals("GET /next.html", fetch(base + "/page.html", "GET", null));
        assertEquals("GET /next.html", fetch(base, "GET", null));
        // a form POST answered by a redirect is followed with a GET
        assertEquals("GET /result", fetch(base + "/form", "POST", "a=1".getBytes()));
        // only the characters a URL may not hold are encoded
        assertEquals("GET /a%20b%7Cc.html", fetch(base + "/a b|c.html", "GET", null));
        // a HEAD request is sent and answers with an empty body, even when marked gzip
        NetworkFetcher fetcher = new NetworkFetcher();
        InputStream head = fetcher.fetch(base + "/next.html", "HEAD", null, null);
        assertNotNull(head);
        assertEquals(-1, head.read());
        assertEquals(200, fetcher.getStatusCode());
        fetcher.release();
    }

    @Test
    public void countingStreamReadsAndCopiesItsSource() throws Exception {
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        CountingInputStream in = new CountingInputStream(new ByteArrayInputStream(new byte[] { 1, 2, 3 }), copy,
                new NetworkFetcher());
        assertEquals(3, in.available());
        assertEquals(1, in.read());
        assertEquals(1, in.skip(1));
        assertEquals(1, in.read(new byte[4]));
        in.close();
        assertArrayEquals(new byte[] { 1, 3 }, copy.toByteArray());
    }
}
