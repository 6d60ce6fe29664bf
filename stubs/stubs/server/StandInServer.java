/*
 * Stand-in for the two servers the app talks to and that can't be had here: the app-platform
 * server (base-URL fetch, init, analytics, device registration, feature modules, module login,
 * error reports; see AppPlatformApi) and the shop server (ShopApi, the paths of
 * ecommerce.plobalapps.zepo.common.Utility, plus the store's payment-gateway page).
 * One JDK HttpServer on 127.0.0.1, port 8823 (system property "standin.port"), working over the
 * data loaded at start from stubs/standin-data.json (system property "standin.data").
 *
 * Start:  java -cp <classes> stubs.server.StandInServer [port] [data-file]
 * Tests:  StandInServer server = StandInServer.start(8823); ... server.stop();
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StandInServer {

    public static final int DEFAULT_PORT = 8823;
    public static final String DEFAULT_DATA_FILE = "stubs/standin-data.json";
    static final Charset UTF8 = Charset.forName("UTF-8");

    private final HttpServer server;
    private final int port;
    final Map<String, Object> data;
    final AppPlatformApi appPlatform;
    final ShopApi shop;
    private final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();

    private StandInServer(int port, Map<String, Object> data) throws IOException {
        this.data = resolve(data, data);
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = server.getAddress().getPort();
        this.appPlatform = new AppPlatformApi(this);
        this.shop = new ShopApi(this);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.setExecutor(Executors.newFixedThreadPool(4));
    }

    /** Starts on the given port (0 = any free port) with the default data file. */
    public static StandInServer start(int port) throws IOException {
        return start(port, dataFile());
    }

    /**
     * The data file: system property "standin.data", else stubs/standin-data.json from the
     * working directory or from the first folder above this class's location that has it.
     */
    static File dataFile() {
        String given = System.getProperty("standin.data");
        if (given != null) {
            return new File(given);
        }
        File file = new File(DEFAULT_DATA_FILE);
        try {
            File dir = new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            while (!file.isFile() && dir != null) {
                file = new File(dir, DEFAULT_DATA_FILE);
                dir = dir.getParentFile();
            }
        } catch (Exception e) {
            // no code source: keep the working-directory path
        }
        return file.isFile() ? file : new File(DEFAULT_DATA_FILE);
    }

    /** Starts on the port of the system property "standin.port" (default 8823). */
    public static StandInServer start() throws IOException {
        return start(Integer.getInteger("standin.port", DEFAULT_PORT));
    }

    public static StandInServer start(int port, File dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), UTF8);
        StandInServer s = new StandInServer(port, Json.parseObject(text));
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public int getPort() {
        return port;
    }

    /** http://127.0.0.1:PORT (no trailing slash). */
    public String getRootUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** The URL the app's base-URL fetch asks (the string resource points here). */
    public String getBaseUrlFetchUrl() {
        return getRootUrl() + "/base-url";
    }

    /** The app-platform base URL as the base-URL fetch answers it (ends with "/"). */
    public String getApiBaseUrl(String appId, String apiVersion) {
        return getRootUrl() + "/api/" + appId + "/" + apiVersion + "/";
    }

    /** The shop API base (dependency_json.ecomm.base_url; no trailing slash). */
    public String getShopBaseUrl() {
        return getRootUrl() + "/shop/api";
    }

    /** The web store (dependency_json.ecomm.store_url and the /store reply's storeUrl). */
    public String getStoreUrl() {
        return getRootUrl() + "/shop/store";
    }

    /**
     * The app details a started app keeps (the shape the init reply would carry on success:
     * error/status/message and "app" with theme, menu, features and ecomm config), with this
     * server's URLs filled in. Tests store it under R.string.review_client_details.
     */
    public String getAppDetailsJson() {
        return AppDetails.json(getRootUrl(), data);
    }

    /** Error reports received so far (ErrorReportTask posts to base_url + "error-report"). */
    public List<Map<String, Object>> getErrorReports() {
        return appPlatform.records("error_reports");
    }

    /** Other records the server keeps, by seed key (e.g. "init_requests", "devices", "feedback"). */
    public List<Map<String, Object>> getAppPlatformRecords(String key) {
        return appPlatform.records(key);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", DEFAULT_PORT);
        File dataFile = args.length > 1 ? new File(args[1]) : dataFile();
        StandInServer s = start(port, dataFile);
        System.out.println("Stand-in servers on " + s.getRootUrl() + " (data " + dataFile + ")");
        System.out.println("  base-URL fetch: " + s.getBaseUrlFetchUrl() + "?app_id=<id>&api_version=<v>");
        System.out.println("  shop:           " + s.getShopBaseUrl() + "/...   store pages: " + s.getStoreUrl() + "/...");
    }

    // ------------------------------------------------------------------ request / response

    /** One parsed request: method, path segments, query + form/multipart params, JSON body. */
    static final class Request {
        String method;
        String path;
        List<String> segments = new ArrayList<String>();
        String query = "";
        Map<String, String> params = new LinkedHashMap<String, String>();
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        Object json;
        String body = "";
        HttpExchange exchange;

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        boolean has(String name) {
            return params.containsKey(name) && params.get(name).length() > 0;
        }

        String header(String name) {
            String v = exchange.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> jsonObject() {
            return json instanceof Map ? (Map<String, Object>) json : new LinkedHashMap<String, Object>();
        }
    }

    static final class Response {
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        String location;

        static Response json(int status, Object value) {
            Response r = new Response();
            r.status = status;
            r.body = Json.write(value).getBytes(UTF8);
            return r;
        }

        static Response html(int status, String html) {
            Response r = new Response();
            r.status = status;
            r.contentType = "text/html; charset=utf-8";
            r.body = html.getBytes(UTF8);
            return r;
        }

        static Response redirect(String location) {
            Response r = html(302, "<html><body><a href=\"" + location + "\">continue</a></body></html>");
            r.location = location;
            return r;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request req = parse(exchange);
            response = route(req);
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.json(500, map("error", 1, "status", 500, "message", "Server error: " + e));
        }
        if (response == null) {
            response = Response.json(404, map("error", 1, "status", 404, "message", "Not found: "
                    + exchange.getRequestMethod() + " " + exchange.getRequestURI()));
        }
        if (!response.contentType.startsWith("image/")) {
            response.body = url(new String(response.body, UTF8)).getBytes(UTF8);
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        if (response.location != null) {
            exchange.getResponseHeaders().set("Location", response.location);
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(response.status, head || response.body.length == 0 ? -1 : response.body.length);
        OutputStream out = exchange.getResponseBody();
        if (!head) {
            out.write(response.body);
        }
        out.close();
    }

    private Response route(Request req) throws Exception {
        List<String> seg = req.segments;
        if (seg.isEmpty()) {
            return Response.html(200, "<html><body>Stand-in servers</body></html>");
        }
        String first = seg.get(0);
        if (first.equals("img") && seg.size() == 2) {
            return image(seg.get(1));
        }
        if (first.equals("base-url")) {
            return appPlatform.baseUrl(req);
        }
        if (first.equals("api")) {
            return appPlatform.handle(req, seg.subList(1, seg.size()));
        }
        if (first.equals("shop")) {
            return shop.handle(req, seg.subList(1, seg.size()));
        }
        return null;
    }

    private Request parse(HttpExchange exchange) throws IOException {
        Request req = new Request();
        req.exchange = exchange;
        req.method = exchange.getRequestMethod().toUpperCase();
        req.path = exchange.getRequestURI().getRawPath();
        for (String s : req.path.split("/")) {
            if (s.length() > 0) {
                req.segments.add(decode(s));
            }
        }
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            req.query = rawQuery;
            parseForm(rawQuery, req.params);
        }
        byte[] raw = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(raw, type, req);
        } else {
            req.body = new String(raw, UTF8);
            String trimmed = req.body.trim();
            if (type.toLowerCase().contains("x-www-form-urlencoded")) {
                parseForm(trimmed, req.params);
            } else if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
                try {
                    req.json = Json.parse(trimmed);
                } catch (IllegalArgumentException e) {
                    req.json = null;
                }
            } else if (trimmed.length() > 0) {
                parseForm(trimmed, req.params);
            }
        }
        return req;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.put(key, value);
        }
    }

    private static void parseMultipart(byte[] raw, String type, Request req) {
        int b = type.toLowerCase().indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).replace("\"", "");
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        String text = new String(raw, Charset.forName("ISO-8859-1"));
        String[] parts = text.split("--" + java.util.regex.Pattern.quote(boundary));
        for (String part : parts) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            // The name may come quoted or bare (name="email" or name=picture ;filename=..).
            java.util.regex.Matcher name = java.util.regex.Pattern
                    .compile("[; ]name=(\"([^\"]*)\"|([^;\\s]+))").matcher(headers);
            if (!name.find()) {
                continue;
            }
            String key = name.group(2) != null ? name.group(2) : name.group(3);
            byte[] bytes = content.getBytes(Charset.forName("ISO-8859-1"));
            if (headers.contains("filename=")) {
                req.files.put(key, bytes);
            } else {
                req.params.put(key, new String(bytes, UTF8).replaceAll("[\r\n]+$", ""));
            }
        }
    }

    /**
     * Seed references: "@locations" becomes the top-level store locations, "@config_x" the
     * feature id of resource config_x as listed under "feature_ids" (the app's string values).
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> resolve(Map<String, Object> node, Map<String, Object> root) {
        for (Map.Entry<String, Object> e : node.entrySet()) {
            e.setValue(resolveValue(e.getValue(), root));
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object resolveValue(Object value, Map<String, Object> root) {
        if (value instanceof Map) {
            return resolve((Map<String, Object>) value, root);
        }
        if (value instanceof List) {
            List<Object> l = (List<Object>) value;
            for (int i = 0; i < l.size(); i++) {
                l.set(i, resolveValue(l.get(i), root));
            }
            return l;
        }
        if (value instanceof String && ((String) value).startsWith("@")) {
            String name = ((String) value).substring(1);
            if (name.equals("locations")) {
                return Json.copy(root.get("locations"));
            }
            Object ids = root.get("feature_ids");
            if (ids instanceof Map && ((Map<String, Object>) ids).containsKey(name)) {
                return ((Map<String, Object>) ids).get(name);
            }
        }
        return value;
    }

    // ------------------------------------------------------------------ images

    /** Stores uploaded image bytes (e.g. a profile picture) under a name served at /img/<name>. */
    synchronized String putImage(String name, byte[] bytes) {
        images.put(name, bytes);
        return getRootUrl() + "/img/" + name;
    }

    /** Serves an uploaded image, or generates a small PNG whose colour comes from the name. */
    private synchronized Response image(String name) throws IOException {
        byte[] bytes = images.get(name);
        if (bytes == null) {
            if (System.getProperty("java.awt.headless") == null) {
                System.setProperty("java.awt.headless", "true");
            }
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            int h = name.hashCode();
            g.setColor(new Color(h & 0xFFFFFF));
            g.fillRect(0, 0, 64, 64);
            g.setColor(Color.WHITE);
            g.fillOval(16, 16, 32, 32);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            bytes = out.toByteArray();
            images.put(name, bytes);
        }
        Response r = new Response();
        r.contentType = "image/png";
        r.body = bytes;
        return r;
    }

    // ------------------------------------------------------------------ helpers for the APIs

    /** Builds an ordered map from key, value pairs. */
    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
        }
        return m;
    }

    /** Replaces "{root}" in seed strings (image and page URLs) with this server's root URL. */
    String url(String seedValue) {
        return seedValue == null ? null : seedValue.replace("{root}", getRootUrl());
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (v instanceof List) {
            return (List<Map<String, Object>>) v;
        }
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        m.put(key, l);
        return l;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> obj(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (v instanceof Map) {
            return (Map<String, Object>) v;
        }
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        m.put(key, o);
        return o;
    }

    static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (v == null) {
            return "";
        }
        if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) {
            return String.valueOf(((Double) v).longValue());
        }
        return String.valueOf(v);
    }

    static double num(Object v) {
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        try {
            return v == null ? 0 : Double.parseDouble(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
