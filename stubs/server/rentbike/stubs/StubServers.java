/*
 * Stand-in servers for tests and the app's start: NOT the real servers.
 * They imitate the app's own backend and the Xi'an public rental site www.xazxc.com,
 * computing every answer from the request and the data folder (data.json and files/).
 */
package rentbike.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServers {
    static final int OK = 1, BAD_REQUEST = 101100400, BAD_SECRET = 101100401, NOT_FOUND = 101100404,
            MAINTENANCE = 101100500, TOO_OLD = 101101008;
    static final String NO_RECORDS = "左侧查询后显示您的租赁记录信息……";
    private static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=UTF-8";
    private static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:00");
    // 3x5 pixel font for the digits 0-9, row by row
    private static final String[] FONT = {"111101101101111", "010110010010111", "111001111100111",
        "111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
        "111101111101111", "111101111001111"};

    private final File dataDir;
    private volatile String registerKey;
    private final JSONArray areas;
    private final JSONArray records;
    private final String updateMsg;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private volatile String newest;
    private volatile String lowest;
    private volatile boolean maintenance;
    private volatile boolean advert = true;
    private HttpServer backend;
    private HttpServer xian;
    private ExecutorService executor;
    private volatile int backendPort = -1;

    public StubServers(File dataDir, String registerKey) {
        this.dataDir = Objects.requireNonNull(dataDir, "dataDir");
        this.registerKey = Objects.requireNonNull(registerKey, "registerKey");
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "data.json").toPath()),
                    StandardCharsets.UTF_8));
            JSONObject versions = data.getJSONObject("versions");
            newest = versions.getString("newest");
            lowest = versions.getString("lowest");
            updateMsg = versions.optString("updateMsg", "");
            areas = data.getJSONArray("areas");
            records = data.optJSONArray("records") != null ? data.getJSONArray("records") : new JSONArray();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + dataDir + "/data.json", e);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad " + dataDir + "/data.json: " + e.getMessage(), e);
        }
    }

    public synchronized void start(int backendPort, int xianPort) throws IOException {
        if (backend != null) {
            throw new IllegalStateException("already started");
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpServer b = HttpServer.create(new InetSocketAddress(loopback, backendPort), 0);
        HttpServer x;
        try {
            x = HttpServer.create(new InetSocketAddress(loopback, xianPort), 0);
        } catch (IOException e) {
            b.stop(0);
            throw e;
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server-worker");
            t.setDaemon(true);
            return t;
        });
        b.setExecutor(executor);
        x.setExecutor(executor);
        b.createContext("/", guarded(this::handleBackend));
        x.createContext("/", guarded(this::handleXian));
        // HttpServer's dispatcher thread inherits daemon status from the thread that starts it
        Thread starter = new Thread(() -> {
            b.start();
            x.start();
        }, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        backend = b;
        xian = x;
        this.backendPort = b.getAddress().getPort();
    }

    public synchronized void stop() {
        if (backend != null) {
            backend.stop(0);
            xian.stop(0);
            executor.shutdownNow();
            backend = null;
            xian = null;
            executor = null;
        }
    }

    public int getBackendPort() {
        return backendPort;
    }

    public String getBackendUrl() {
        return "http://localhost:" + backendPort + "/";
    }

    public void setVersions(String newest, String lowestSupported) {
        this.newest = Objects.requireNonNull(newest);
        this.lowest = Objects.requireNonNull(lowestSupported);
    }

    public void setMaintenance(boolean on) {
        maintenance = on;
    }

    public void setRegisterKey(String key) {
        registerKey = Objects.requireNonNull(key);
    }

    // whether a splash ad is booked; without one Publicity/getIndex answers empty img and href
    public void setAdvert(boolean booked) {
        advert = booked;
    }

    /**
     * This hook hands out the code drawn on a session's captcha image; the real rental site offers
     * no way to read it back.
     */
    public String getCaptcha(String sessionId) {
        return sessionId == null ? null : captchas.get(sessionId);
    }

    // ---------------------------------------------------------------- backend

    private void handleBackend(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        String method = ex.getRequestMethod();
        if ("GET".equals(method)) {
            serveFile(ex, path);
        } else if ("POST".equals(method)) {
            JSONObject reply = api(path, params(ex));
            int status = reply == null ? 404 : 200;
            if (reply == null) {
                reply = reply(NOT_FOUND, "no such api: " + path, null);
            }
            send(ex, status, JSON, reply.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject api(String path, Map<String, String> p) throws JSONException {
        if (maintenance) {
            return reply(MAINTENANCE, "server under maintenance", null);
        }
        String version = p.get("version");
        if (version != null && compareVersions(version, lowest) < 0) {
            return reply(TOO_OLD, "version " + version + " is no longer supported, please update", versionInfo(version));
        }
        switch (path) {
            case "Login/register":
                return register(p);
            case "Site/getAreaList": {
                JSONArray list = new JSONArray();
                for (int i = 0; i < areas.length(); i++) {
                    JSONObject a = areas.getJSONObject(i);
                    list.put(new JSONObject().put("id", a.getInt("id")).put("name", a.getString("name"))
                            .put("pinyin", a.getString("pinyin")).put("lat", a.getDouble("lat")).put("lng", a.getDouble("lng")));
                }
                return reply(OK, "ok", list);
            }
            case "Site/getCurrentArea":
                return currentArea(p);
            case "Site/getSiteByArea": {
                JSONObject area = null;
                try {
                    area = findArea(Integer.parseInt(String.valueOf(p.get("areaId")).trim()));
                } catch (NumberFormatException e) {
                    // unknown below
                }
                if (area == null) {
                    return reply(NOT_FOUND, "unknown areaId: " + p.get("areaId"), null);
                }
                JSONArray sites = area.optJSONArray("sites");
                return reply(OK, "ok", sites == null ? new JSONArray() : sites);
            }
            case "Version/check":
                return version == null ? reply(BAD_REQUEST, "missing version", null) : reply(OK, "ok", versionInfo(version));
            case "Publicity/getIndex":
                return reply(OK, "ok", new JSONObject().put("img", advert ? getBackendUrl() + "Publicity/splash.png" : "")
                        .put("href", advert ? getBackendUrl() + "Publicity/ad.html" : ""));
            default:
                return null;
        }
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String deviceToken = p.get("deviceToken");
        if (deviceToken == null || deviceToken.isEmpty()) {
            return reply(BAD_REQUEST, "missing deviceToken", null);
        }
        if (!md5Hex(deviceToken + registerKey).equals(p.get("secret"))) {
            return reply(BAD_SECRET, "invalid secret", null);
        }
        return reply(OK, "ok", new JSONObject().put("token", tokens.computeIfAbsent(deviceToken, k -> randomHex())));
    }

    private JSONObject currentArea(Map<String, String> p) throws JSONException {
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(String.valueOf(p.get("lat")).trim());
            lng = Double.parseDouble(String.valueOf(p.get("lng")).trim());
        } catch (NumberFormatException e) {
            return reply(BAD_REQUEST, "lat and lng must be numbers", null);
        }
        if (!(Math.abs(lat) <= 90 && Math.abs(lng) <= 180)) {
            return reply(BAD_REQUEST, "lat and lng must be degrees within range", null);
        }
        JSONObject best = null;
        double bestKm = 50;
        for (int i = 0; i < areas.length(); i++) {
            JSONObject a = areas.getJSONObject(i);
            double km = distanceKm(lat, lng, a.getDouble("lat"), a.getDouble("lng"));
            if (best == null ? km <= bestKm : km < bestKm) {
                best = a;
                bestKm = km;
            }
        }
        JSONObject data = new JSONObject().put("isSupport", best != null);
        if (best != null) {
            data.put("id", best.getInt("id")).put("name", best.getString("name"));
        }
        return reply(OK, "ok", data);
    }

    private JSONObject versionInfo(String version) throws JSONException {
        String top = newest;
        boolean force = compareVersions(version, lowest) < 0;
        return new JSONObject().put("hasNewVersion", force || compareVersions(version, top) < 0 ? 1 : 0)
                .put("forceUpdate", force ? 1 : 0).put("pkgVersion", top).put("updateMsg", updateMsg)
                .put("pkgUrl", getBackendUrl() + "Version/rentbike-" + top + ".apk");
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String name = null;
        String type = null;
        if (path.equals("Publicity/setting.html") || path.equals("Publicity/ad.html")) {
            name = path.substring("Publicity/".length());
            type = "text/html; charset=utf-8";
        } else if (path.equals("Publicity/splash.png")) {
            name = "splash.png";
            type = "image/png";
        } else if (path.matches("Version/rentbike-[0-9A-Za-z._-]+\\.apk")) {
            name = "rentbike.apk";
            type = "application/vnd.android.package-archive";
        }
        File file = name == null ? null : new File(dataDir, "files/" + name);
        if (file == null || !file.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", ("not found: /" + path).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, type, Files.readAllBytes(file.toPath()));
        }
    }

    private static JSONObject reply(int errno, String errmsg, Object data) throws JSONException {
        return new JSONObject().put("errno", errno).put("errmsg", errmsg).put("data", data == null ? JSONObject.NULL : data);
    }

    private JSONObject findArea(int id) throws JSONException {
        for (int i = 0; i < areas.length(); i++) {
            if (areas.getJSONObject(i).getInt("id") == id) {
                return areas.getJSONObject(i);
            }
        }
        return null;
    }

    /** Numeric part-by-part comparison: "1.10" > "1.9", "1" == "1.0"; a part's leading digits count. */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(i < x.length ? leadingNumber(x[i]) : 0, i < y.length ? leadingNumber(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long leadingNumber(String s) {
        int end = 0;
        while (end < s.length() && end < 18 && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(s.substring(0, end));
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static String md5Hex(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- Xi'an rental site

    private void handleXian(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (path.equals("/images/img.jsp") && method.equals("GET")) {
            String session = randomHex();
            String code = String.format("%04d", random.nextInt(10000));
            captchas.put(session, code);
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
            ex.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
            send(ex, 200, "image/png", captchaPng(code));
        } else if (path.equals("/lease/search") && (method.equals("POST") || method.equals("GET"))) {
            send(ex, 200, HTML, leasePage(params(ex), sessionId(ex)).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, HTML, "<html><body><h1>404 Not Found</h1></body></html>".getBytes(StandardCharsets.UTF_8));
        }
    }

    private String leasePage(Map<String, String> p, String session) throws JSONException {
        String code = session == null ? null : captchas.get(session);
        String cardId = String.valueOf(p.get("cardId")).trim();
        String idNumber = String.valueOf(p.get("idNumber")).trim();
        int count = 0;
        for (int i = 0; i < records.length(); i++) {
            JSONObject r = records.getJSONObject(i);
            if (r.getString("cardId").equals(cardId) && r.getString("idNumber").equals(idNumber)) {
                count = r.getInt("count");
            }
        }
        StringBuilder body = new StringBuilder();
        if (code == null || !code.equals(String.valueOf(p.get("idcode")).trim()) || count <= 0) {
            body.append("<div class=\"tip\">").append(NO_RECORDS).append("</div>\n");
            return page(body);
        }
        int offset = 0;
        try {
            offset = Math.max(0, Integer.parseInt(String.valueOf(p.get("pager.offset")).trim()));
        } catch (NumberFormatException e) {
            // first page
        }
        JSONArray sites = findSiteNames();
        // The rows are made up from a hash of the card number, so a given card with the same data
        // folder shows the same rows each time; the real site lists actual rentals.
        int seed = Math.floorMod(cardId.hashCode() * 0x9E3779B9, 1000);
        body.append("<table class=\"list\">\n<thead><tr><th>序号</th><th>卡号</th><th>租车时间</th><th>租车站点</th>"
                + "<th>还车时间</th><th>还车站点</th><th>费用(元)</th></tr></thead>\n<tbody>\n");
        for (int i = offset; i < Math.min(count, offset + PAGE_SIZE); i++) {
            LocalDateTime rent = LocalDateTime.of(2016, 3, 1, 7, 0).plusDays(i).plusMinutes((seed + i * 47L) % 660);
            int minutes = 30 + (seed + i * 23) % 61;
            int fen = minutes <= 60 ? 0 : (minutes - 60 + 59) / 60 * 100;
            body.append("<tr><td>").append(i + 1).append("</td><td>").append(esc(cardId))
                    .append("</td><td>").append(TIME.format(rent))
                    .append("</td><td>").append(esc(sites.getString((seed + i) % sites.length())))
                    .append("</td><td>").append(TIME.format(rent.plusMinutes(minutes)))
                    .append("</td><td>").append(esc(sites.getString((seed + 5 * i + 2) % sites.length())))
                    .append("</td><td><script>showMoney(").append(fen).append(")</script></td></tr>\n");
        }
        body.append("</tbody>\n</table>\n");
        int pages = (count + PAGE_SIZE - 1) / PAGE_SIZE;
        if (pages > 1) {
            body.append("<div class=\"pagination\">");
            for (int k = 1; k <= pages; k++) {
                body.append("<a href=\"/lease/search?pager.offset=").append((k - 1) * PAGE_SIZE)
                        .append("&amp;query=1\">").append(k).append("</a>");
            }
            body.append("</div>\n");
        }
        return page(body);
    }

    private JSONArray findSiteNames() throws JSONException {
        JSONArray names = new JSONArray();
        for (int i = 0; i < areas.length(); i++) {
            JSONObject a = areas.getJSONObject(i);
            JSONArray sites = a.optJSONArray("sites");
            if ("xian".equals(a.optString("pinyin")) && sites != null) {
                for (int j = 0; j < sites.length(); j++) {
                    names.put(sites.getJSONObject(j).getString("name"));
                }
            }
        }
        return names.length() > 0 ? names : new JSONArray().put("钟楼站");
    }

    private static String page(StringBuilder content) {
        return "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n<title>西安市公共自行车 租赁记录查询</title>\n"
                + "<script>function showMoney(f){document.write((f/100).toFixed(2));}</script>\n</head>\n<body>\n"
                + "<form class=\"query\" action=\"/lease/search\" method=\"post\">卡号<input name=\"cardId\">"
                + " 身份证号<input name=\"idNumber\"> 验证码<input name=\"idcode\"><img src=\"/images/img.jsp\">"
                + "<input type=\"submit\" value=\"查询\"></form>\n<div class=\"result\">\n" + content + "</div>\n</body>\n</html>\n";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String sessionId(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String cookie : header.split("[;,]")) {
                    int eq = cookie.indexOf('=');
                    if (eq > 0 && cookie.substring(0, eq).trim().equals("JSESSIONID")) {
                        return cookie.substring(eq + 1).trim().replace("\"", "");
                    }
                }
            }
        }
        return null;
    }

    /** An 80x30 PNG showing the code in a scaled-up 3x5 pixel font (no fonts needed). */
    static byte[] captchaPng(String code) throws IOException {
        int w = 80;
        int h = 30;
        int scale = 4;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, ((x * 7 + y * 13) % 17 == 0) ? 0xC9C9C0 : 0xF2F0E6);
            }
        }
        for (int d = 0; d < code.length(); d++) {
            String glyph = FONT[code.charAt(d) - '0'];
            int x0 = 7 + d * 18;
            int y0 = 5;
            for (int i = 0; i < 15; i++) {
                if (glyph.charAt(i) == '1') {
                    for (int dy = 0; dy < scale; dy++) {
                        for (int dx = 0; dx < scale; dx++) {
                            img.setRGB(x0 + (i % 3) * scale + dx, y0 + (i / 3) * scale + dy, 0x1E2A5A);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- shared HTTP helpers

    private interface Handler {
        void handle(HttpExchange ex) throws IOException, JSONException;
    }

    private static HttpHandler guarded(Handler handler) {
        return ex -> {
            try {
                handler.handle(ex);
            } catch (IOException | JSONException | RuntimeException e) {
                try {
                    send(ex, 500, "text/plain; charset=utf-8", ("stub server error: " + e).getBytes(StandardCharsets.UTF_8));
                } catch (IOException | RuntimeException ignored) {
                    // headers already sent or connection gone
                }
            } finally {
                ex.close();
            }
        };
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    /** Query-string and form-encoded (UTF-8) body fields; body fields win. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                if (!key.isEmpty()) {
                    into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            } catch (IllegalArgumentException e) {
                // malformed %-escape: the field is left out
            }
        }
    }

    private String randomHex() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
