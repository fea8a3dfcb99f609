package com.cynovik.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the app's content server (SmartGuideApp.getServerHost(), paths under /downloader/) and for the
 * crash-log server (/CreatorCMS/crashlog.php). Every answer is computed from the sample content folder
 * (stubs/content, see stubs/README.md) and the request; a paid tour's package is refused without a receipt.
 * HTTP and HTTPS (products_available) listen on ports 80 and 443 of a loopback address; the HTTPS key is made at
 * run time with keytool and trusted through javax.net.ssl.trustStore.
 * Settings (system properties): smartguide.stub.address, smartguide.stub.http, smartguide.stub.https,
 * smartguide.stub.content, smartguide.stub.crashlogs. Standalone: {@code java stubs/server/com/cynovik/server/ContentServer.java}.
 */
public final class ContentServer implements HttpHandler {
	private static final String PASSWORD = "changeit";
	private static ContentServer running;

	private final File content;
	private final File crashLogs;
	private final String address;
	private final int httpPort;
	private final int httpsPort;
	private SSLContext ssl;
	private HttpServer http;
	private HttpsServer https;
	private int crashCount;

	private ContentServer(File content, File crashLogs, String address, int httpPort, int httpsPort) throws Exception {
		this.content = content;
		this.crashLogs = crashLogs;
		this.address = address;
		this.httpPort = httpPort;
		this.httpsPort = httpsPort;
		bind();
	}

	/**
	 * Starts the server once per JVM (again after {@link #stop()}) on the first free loopback address from
	 * 127.0.0.1 on, sets smartguide.server.host to the host the app builds its URLs with, and returns it.
	 */
	public static synchronized String start() throws Exception {
		if (running == null) {
			String address = System.getProperty("smartguide.stub.address");
			File content = new File(System.getProperty("smartguide.stub.content", "stubs/content"));
			File crashLogs = new File(System.getProperty("smartguide.stub.crashlogs",
					new File(System.getProperty("java.io.tmpdir"), "smartguide-crashlogs").getPath()));
			for (int i = 1; running == null; i++) {
				try {
					running = new ContentServer(content, crashLogs, address != null ? address : "127.0.0." + i,
							Integer.getInteger("smartguide.stub.http", 80), Integer.getInteger("smartguide.stub.https", 443));
				} catch (BindException e) {
					if (address != null || i == 20)
						throw e;
				}
			}
			System.setProperty("smartguide.stub.crashlogs", crashLogs.getPath());
		} else if (running.http == null) {
			running.bind();
		}
		String host = running.address + (running.httpPort == 80 ? "" : ":" + running.httpPort);
		System.setProperty("smartguide.server.host", host);
		System.setProperty("smartguide.warmup.url", "http://" + host + "/error.jsp");
		return host;
	}

	/** Stops listening; {@link #start()} listens again on the same address. */
	public static synchronized void stop() {
		if (running != null && running.http != null) {
			running.http.stop(0);
			running.https.stop(0);
			running.http = null;
		}
	}

	public static void main(String[] args) throws Exception {
		String host = start();
		System.out.println("Content server stand-in: http://" + host + "/downloader/ and https://" + running.address
				+ (running.httpsPort == 443 ? "" : ":" + running.httpsPort) + "/downloader/products_available/, content "
				+ running.content.getAbsolutePath() + ", crash logs " + running.crashLogs.getAbsolutePath());
	}

	private void bind() throws Exception {
		HttpServer plain = HttpServer.create(new InetSocketAddress(address, httpPort), 0);
		HttpsServer secure;
		try {
			secure = HttpsServer.create(new InetSocketAddress(address, httpsPort), 0);
		} catch (IOException e) {
			plain.stop(0);
			throw e;
		}
		if (ssl == null)
			ssl = makeKey(address);
		secure.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] { plain, secure }) {
			server.createContext("/", this);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		http = plain;
		https = secure;
	}

	/** Makes a key for the address with keytool and a trust store holding its certificate, which clients use. */
	private static SSLContext makeKey(String address) throws Exception {
		File dir = Files.createTempDirectory("smartguide-stub-key").toFile();
		File keys = new File(dir, "server.p12");
		File trustFile = new File(dir, "trust.p12");
		// files registered later are deleted first
		for (File file : new File[] { dir, keys, trustFile })
			file.deleteOnExit();
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=" + address, "-ext", "SAN=ip:" + address, "-storetype", "PKCS12",
				"-keystore", keys.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
		if (keytool.waitFor() != 0)
			throw new IOException("keytool failed");
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keys)) {
			keyStore.load(in, PASSWORD.toCharArray());
		}
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("server", keyStore.getCertificate("server"));
		try (OutputStream out = new FileOutputStream(trustFile)) {
			trust.store(out, PASSWORD.toCharArray());
		}
		System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
			if ("POST".equals(exchange.getRequestMethod()))
				q.putAll(params(new String(body, StandardCharsets.UTF_8)));
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/CreatorCMS/crashlog.php") && body.length > 0) {
				storeCrashLog(body);
				reply(exchange, 200, "OK".getBytes(StandardCharsets.US_ASCII), "text/plain", null);
			} else if (!answer(exchange, path.replaceFirst("^/downloader/", "").replace("/", ""), q)) {
				reply(exchange, 404, "Not found".getBytes(StandardCharsets.US_ASCII), "text/plain", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain", null);
		} finally {
			exchange.close();
		}
	}

	/** Answers one downloader endpoint; false when the endpoint or what it asks for is not in the content folder. */
	@SuppressWarnings("unchecked")
	private boolean answer(HttpExchange exchange, String endpoint, Map<String, String> q) throws Exception {
		File catalogDir = child(content, q.get("catalog_name") + "_ld");
		Map<String, Object> catalog = catalogDir == null ? null
				: (Map<String, Object>) plist(new File(catalogDir, "TourCatalog.plist"));
		Map<String, Object> tour = findTour(catalog, q.get("product_id"));
		File intro = child(child(content, "intro"), q.get("product_id"));
		switch (endpoint) {
		case "get_catalog_revision":
			return catalog != null && reply(exchange, 200, ((String) catalog.get("revision")).trim()
					.getBytes(StandardCharsets.US_ASCII), "text/plain", null);
		case "get_catalog":
			return catalogDir != null && replyZip(exchange, catalogDir, catalogDir.getName() + ".zip");
		case "get_map_file":
			return replyZip(exchange, child(content, "map_file"), "map_file.zip");
		case "audio": {
			Map<String, Object> locale = findLocale(tour, q.get("locale"));
			return locale != null && locale.get("guide_audio_url") != null && replyFile(exchange, new File(content,
					"audio/" + tour.get("product_id") + locale.get("guide_audio_url")), null);
		}
		case "get_product": {
			if (findLocale(tour, q.get("locale")) == null)
				return false;
			// the purchase gate: a paid tour's package needs a receipt (the bought value the app stored)
			String receipt = q.get("receipt");
			if (!"FREE".equals(tour.get("is_free"))
					&& (receipt == null || receipt.isEmpty() || receipt.equals("null") || receipt.equals("FREE")))
				return reply(exchange, 403, "Not bought".getBytes(StandardCharsets.US_ASCII), "text/plain", null);
			String key = tour.get("product_id") + "_" + q.get("locale");
			return replyZip(exchange, child(child(content, "packages"), key), key + ".zip");
		}
		case "get_intro_waypoints":
			return intro != null && replyFile(exchange, child(intro, "infopins_" + q.get("locale") + ".plist"), null);
		case "get_intro_waypoint_audio": {
			Map<String, Object> pin = findPin(intro, "infopins_" + q.get("locale") + ".plist", "id", q.get("id"));
			return pin != null && replyFile(exchange, child(intro, (String) pin.get("audio")), (String) pin.get("audio"));
		}
		case "get_intro_waypoint_image": {
			Map<String, Object> pin = findPin(intro, null, "id", q.get("id"));
			return pin != null && replyImage(exchange, child(intro, (String) pin.get("image")),
					intParam(q, "max_width"), intParam(q, "max_height"));
		}
		case "products_available":
			return catalog != null && reply(exchange, 200, productsAvailable(catalog).getBytes(StandardCharsets.UTF_8),
					"text/xml", null);
		default:
			return false;
		}
	}

	/** Prices of the catalog's tours: free tours cost 0, paid ones what prices.properties says; no transactions. */
	@SuppressWarnings("unchecked")
	private String productsAvailable(Map<String, Object> catalog) throws IOException {
		Properties prices = new Properties();
		try (InputStream in = new FileInputStream(new File(content, "prices.properties"))) {
			prices.load(in);
		}
		StringBuilder plist = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<array>\n");
		for (Object item : (List<Object>) catalog.get("tours")) {
			Map<String, Object> tour = (Map<String, Object>) item;
			String productId = (String) tour.get("product_id");
			String price = "FREE".equals(tour.get("is_free")) ? "0" : prices.getProperty(productId);
			if (price != null)
				plist.append("\t<dict><key>currency</key><string>").append(prices.getProperty("currency"))
						.append("</string><key>price</key><string>").append(price)
						.append("</string><key>product_id</key><string>").append(productId)
						.append("</string><key>transaction</key><string></string></dict>\n");
		}
		return plist.append("</array>\n</plist>\n").toString();
	}

	private synchronized void storeCrashLog(byte[] body) throws IOException {
		crashLogs.mkdirs();
		Files.write(new File(crashLogs, "crash-" + System.currentTimeMillis() + "-" + (++crashCount) + ".properties")
				.toPath(), body);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> findTour(Map<String, Object> catalog, String productId) {
		if (catalog != null && productId != null)
			for (Object tour : (List<Object>) catalog.get("tours"))
				if (productId.equalsIgnoreCase((String) ((Map<String, Object>) tour).get("product_id")))
					return (Map<String, Object>) tour;
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> findLocale(Map<String, Object> tour, String localeId) {
		if (tour != null && tour.get("locales") != null)
			for (Object locale : (List<Object>) tour.get("locales"))
				if (((Map<String, Object>) locale).get("locale_id").equals(localeId))
					return (Map<String, Object>) locale;
		return null;
	}

	/** The info pin whose key has the value, in the named pin list or (name null) in any infopins_*.plist. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> findPin(File intro, String listName, String key, String value) throws Exception {
		String[] names = intro == null ? new String[0] : listName != null ? new String[] { listName } : intro.list();
		for (String name : names) {
			File list = child(intro, name);
			if (list != null && name.startsWith("infopins_"))
				for (Object pin : (List<Object>) plist(list))
					if (((Map<String, Object>) pin).get(key).equals(value))
						return (Map<String, Object>) pin;
		}
		return null;
	}

	/** The named file or folder in dir, its name matched ignoring case; null if absent or outside dir. */
	private static File child(File dir, String name) {
		if (dir == null || name == null || name.contains("/") || name.contains("\\") || name.startsWith("."))
			return null;
		File[] files = dir.listFiles();
		for (File file : files == null ? new File[0] : files)
			if (file.getName().equalsIgnoreCase(name))
				return file;
		return null;
	}

	private static Object plist(File file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Element plist = factory.newDocumentBuilder().parse(file).getDocumentElement();
		return value(elements(plist).get(0));
	}

	private static Object value(Element element) {
		List<Element> children = elements(element);
		if (element.getTagName().equals("dict")) {
			Map<String, Object> dict = new LinkedHashMap<>();
			for (int i = 0; i + 1 < children.size(); i += 2)
				dict.put(children.get(i).getTextContent(), value(children.get(i + 1)));
			return dict;
		}
		if (element.getTagName().equals("array")) {
			List<Object> array = new ArrayList<>();
			for (Element child : children)
				array.add(value(child));
			return array;
		}
		return element.getTextContent();
	}

	private static List<Element> elements(Element parent) {
		List<Element> list = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element)
				list.add((Element) node);
		return list;
	}

	/** Query or form parameters, sent unencoded by the app; empty ones ("&&") are skipped. */
	private static Map<String, String> params(String text) {
		Map<String, String> params = new HashMap<>();
		for (String pair : text == null ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		return params;
	}

	private static int intParam(Map<String, String> q, String name) {
		return q.get(name) == null ? Integer.MAX_VALUE : Integer.parseInt(q.get(name));
	}

	private static boolean replyFile(HttpExchange exchange, File file, String fileName) throws IOException {
		if (file == null || !file.isFile())
			return false;
		String type = file.getName().endsWith(".plist") ? "text/xml" : URLConnection.guessContentTypeFromName(file.getName());
		return reply(exchange, 200, Files.readAllBytes(file.toPath()), type, fileName);
	}

	/** The image, scaled down to fit max_width x max_height if it is larger. */
	private static boolean replyImage(HttpExchange exchange, File file, int maxWidth, int maxHeight) throws IOException {
		if (file == null || !file.isFile())
			return false;
		BufferedImage image = ImageIO.read(file);
		double scale = Math.min(maxWidth / (double) image.getWidth(), maxHeight / (double) image.getHeight());
		if (scale >= 1)
			return replyFile(exchange, file, null);
		BufferedImage scaled = new BufferedImage(Math.max(1, (int) (image.getWidth() * scale)),
				Math.max(1, (int) (image.getHeight() * scale)), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scaled.createGraphics();
		g.drawImage(image, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(scaled, "png", png);
		return reply(exchange, 200, png.toByteArray(), "image/png", null);
	}

	/**
	 * Zips the folder's contents: each folder's own entry comes before its files (the app's unzip needs it), and
	 * entry times are the files' times, so every request (and every Range of it) gets the same bytes.
	 */
	private static boolean replyZip(HttpExchange exchange, File dir, String fileName) throws IOException {
		if (dir == null || !dir.isDirectory())
			return false;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			addToZip(zip, dir, "");
		}
		return reply(exchange, 200, bytes.toByteArray(), "application/zip", fileName);
	}

	private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (File file : files) {
			ZipEntry entry = new ZipEntry(prefix + file.getName() + (file.isDirectory() ? "/" : ""));
			entry.setTime(file.lastModified());
			zip.putNextEntry(entry);
			if (file.isDirectory()) {
				zip.closeEntry();
				addToZip(zip, file, entry.getName());
			} else {
				zip.write(Files.readAllBytes(file.toPath()));
				zip.closeEntry();
			}
		}
	}

	/**
	 * Sends the body uncompressed with its exact Content-Length and, when given, the file name the app saves it
	 * under; a "Range: bytes=a-b" request gets 206 with just those bytes.
	 */
	private static boolean reply(HttpExchange exchange, int status, byte[] body, String type, String fileName)
			throws IOException {
		int from = 0, to = body.length - 1;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (status == 200 && range != null && range.startsWith("bytes=") && body.length > 0) {
			String[] ends = range.substring(6).split("-", 2);
			from = Integer.parseInt(ends[0].trim());
			if (ends.length > 1 && !ends[1].trim().isEmpty())
				to = Math.min(to, Integer.parseInt(ends[1].trim()));
			status = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
		}
		exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (fileName != null)
			exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
		int length = Math.max(0, to - from + 1);
		exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
		if (length > 0)
			exchange.getResponseBody().write(body, from, length);
		return true;
	}
}
