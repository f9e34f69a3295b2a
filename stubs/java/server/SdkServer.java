/*
 * Stand-in for the SDK's server: a small local replacement of the https hosts api.example,
 * share.example and stats.example, run with the JDK's HttpServer on 127.0.0.1. The SDK is pointed
 * at it with the system property bnsdk.server = "http://127.0.0.1:<port>" and sends its own paths.
 *
 * Serves: POST /light-game-api/initial, POST /light-game-api/ads/obtain, POST and GET
 * /light-game-api/date-persistence, GET /light-game-api/service-time, GET /light-game-api/share/info
 * (each checks sign = md5 of the sorted params joined as key^value, plus the app's secret), GET
 * /qda1/ad|push|game?<Base64 protobuf> (kept for tests), GET /files/<name> (placeholder png, mp4, apk
 * and html bytes, with Range; under cut/ the body stops halfway, under whole/ Range is ignored; other
 * names 404) and GET /monitor/click (click monitor, counted). What each app and ad
 * position gets comes from stubs/server-data.json.
 *
 * Start in a test: SdkServer s = SdkServer.start(0); System.setProperty("bnsdk.server", s.url());
 * ... s.stop(). By hand, from the project root: java -cp <classes and jars> server.SdkServer [port]
 * [data file].
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.jaltano.bnsmallsdk.statistics.Report;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class SdkServer implements HttpHandler {

    /**
     * Data file read by start(int), relative to the project root (the working directory of the tests).
     */
    public static final String DATA_FILE = "stubs/server-data.json";

    private static final String API = "/light-game-api/";

    private final HttpServer http;
    private final ExecutorService executor;
    private final JsonObject data;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
    /** Saved archives by app_id + "/" + uid. */
    private final Map<String, String> archives = Collections.synchronizedMap(new HashMap<String, String>());
    private final List<Report.QDSDKLogAd> ads = new CopyOnWriteArrayList<>();
    private final List<Report.QDSDKLogPush> pushes = new CopyOnWriteArrayList<>();
    private final List<Report.QDSDKLogGame> games = new CopyOnWriteArrayList<>();
    private final List<String> clicks = new CopyOnWriteArrayList<>();
    /** Seconds added to this server's clock, so a test can set it apart from the device's. */
    private volatile long clockOffset;

    private SdkServer(int port, JsonObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "SdkServer");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this);
        http.start();
    }

    /**
     * Starts on the port (0 = any free port) with the data file DATA_FILE.
     */
    public static SdkServer start(int port) throws IOException {
        return start(port, DATA_FILE);
    }

    public static SdkServer start(int port, String dataFile) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            return new SdkServer(port, JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /**
     * The value for the system property bnsdk.server.
     */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void clockOffset(long seconds) {
        clockOffset = seconds;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * Requests seen on the path (without query), whatever their answer.
     */
    public int count(String path) {
        AtomicInteger n = counts.get(path);
        return n == null ? 0 : n.get();
    }

    public List<Report.QDSDKLogAd> ads() {
        return new ArrayList<>(ads);
    }

    public List<Report.QDSDKLogPush> pushes() {
        return new ArrayList<>(pushes);
    }

    public List<Report.QDSDKLogGame> games() {
        return new ArrayList<>(games);
    }

    /**
     * Raw query strings of the click monitor hits, in order.
     */
    public List<String> clicks() {
        return new ArrayList<>(clicks);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        SdkServer server = start(port, args.length > 1 ? args[1] : DATA_FILE);
        System.out.println("SdkServer listening on " + server.url());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            counts.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
            if (path.startsWith(API)) {
                api(ex, path.substring(API.length()));
            } else if (path.startsWith("/qda1/")) {
                report(ex, path.substring(6));
            } else if (path.startsWith("/files/")) {
                file(ex, path.substring(7));
            } else if (path.equals("/monitor/click")) {
                clicks.add(String.valueOf(ex.getRequestURI().getRawQuery()));
                answer(ex, "1", "ok", JsonNull.INSTANCE);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String name) throws IOException {
        boolean post = "POST".equals(ex.getRequestMethod());
        Map<String, String> params = params(post ? new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)
                : ex.getRequestURI().getRawQuery());
        JsonElement app = data.getAsJsonObject("apps").get(String.valueOf(params.get("app_id")));
        if (app == null) {
            answer(ex, "1001", "unknown app", JsonNull.INSTANCE);
            return;
        }
        JsonObject conf = app.getAsJsonObject();
        String secret = conf.get("secret").getAsString();
        if (!sign(params, secret).equalsIgnoreCase(String.valueOf(params.get("sign")))) {
            answer(ex, "1002", "wrong sign", JsonNull.INSTANCE);
            return;
        }
        String now = String.valueOf(System.currentTimeMillis() / 1000 + clockOffset);
        if (name.equals("initial") && post) {
            JsonObject content = new JsonObject();
            for (String key : new String[]{"adcsj_appid", "adgdt_appid", "wxshare_appid", "qqshare_appid"}) {
                content.add(key, conf.get(key));
            }
            content.addProperty("time", now);
            content.add("update", conf.get("update"));
            answer(ex, "1", "ok", content);
        } else if (name.equals("ads/obtain") && post) {
            JsonElement position = section(conf, "ads").get(String.valueOf(params.get("adpos_id")));
            if (position == null) {
                answer(ex, "1003", "unknown ad position", JsonNull.INSTANCE);
                return;
            }
            JsonObject content = position.getAsJsonObject().deepCopy();
            JsonObject info = content.getAsJsonObject("bn_adinfo");
            if (info != null && info.has("video_url")) {
                // The data file holds the plain url; the SDK decodes Base64(RC4(url, secret)).
                info.addProperty("video_url", encode(info.get("video_url").getAsString(), secret));
            }
            answer(ex, "1", "ok", content);
        } else if (name.equals("date-persistence")) {
            String key = params.get("app_id") + "/" + params.get("uid");
            if (post) {
                archives.put(key, params.get("data"));
                answer(ex, "1", "ok", JsonNull.INSTANCE);
            } else {
                String saved = archives.get(key);
                answer(ex, "1", "ok", saved == null ? JsonNull.INSTANCE : new JsonPrimitive(saved));
            }
        } else if (name.equals("service-time") && !post) {
            JsonObject content = new JsonObject();
            content.addProperty("service_time", encode(now, secret));
            answer(ex, "1", "ok", content);
        } else if (name.equals("share/info") && !post) {
            JsonElement share = section(conf, "share").get(String.valueOf(params.get("type")));
            if (share == null) {
                answer(ex, "1004", "unknown share type", JsonNull.INSTANCE);
                return;
            }
            answer(ex, "1", "ok", share);
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The app's own "ads" or "share" object if it has one, otherwise the data file's top-level one.
     */
    private JsonObject section(JsonObject app, String name) {
        return app.has(name) ? app.getAsJsonObject(name) : data.getAsJsonObject(name);
    }

    private void report(HttpExchange ex, String kind) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (query == null) {
            answer(ex, "1005", "no report", JsonNull.INSTANCE);
            return;
        }
        // The query is the URL-escaped Base64, read back as a web server form-decodes it.
        byte[] bytes = Base64.getDecoder().decode(URLDecoder.decode(query, "UTF-8"));
        if (kind.equals("ad")) {
            ads.add(Report.QDSDKLogAd.parseFrom(bytes));
        } else if (kind.equals("push")) {
            pushes.add(Report.QDSDKLogPush.parseFrom(bytes));
        } else if (kind.equals("game")) {
            games.add(Report.QDSDKLogGame.parseFrom(bytes));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        answer(ex, "1", "ok", JsonNull.INSTANCE);
    }

    private void file(HttpExchange ex, String name) throws IOException {
        byte[] body;
        String type;
        if (name.endsWith(".png")) {
            body = png();
            type = "image/png";
        } else if (name.endsWith(".mp4")) {
            body = blob(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                    'i', 's', 'o', 'm', 'm', 'p', '4', '1'}, 2048);
            type = "video/mp4";
        } else if (name.endsWith(".apk")) {
            // Over 1 MB, so the download dialogs' whole-MB progress moves.
            body = blob(new byte[]{'P', 'K', 3, 4}, 1200 * 1024);
            type = "application/vnd.android.package-archive";
        } else if (name.endsWith(".html")) {
            body = "<html><body>stand-in page</body></html>".getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (name.startsWith("cut/")) {
            // A connection that drops halfway: the whole length is announced, half is sent.
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body, 0, body.length / 2);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        // "whole/": a server that ignores Range and answers with the whole file.
        if (range == null || !range.startsWith("bytes=") || name.startsWith("whole/")) {
            send(ex, 200, type, body);
            return;
        }
        // "bytes=N-" (what the SDK sends to resume) or "bytes=N-M".
        String[] bounds = range.substring(6).split("-", -1);
        int from = Integer.parseInt(bounds[0].trim());
        int to = bounds.length > 1 && !bounds[1].trim().isEmpty()
                ? Math.min(Integer.parseInt(bounds[1].trim()), body.length - 1) : body.length - 1;
        if (from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
            send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        send(ex, 206, type, Arrays.copyOfRange(body, from, to + 1));
    }

    private void answer(HttpExchange ex, String ret, String msg, JsonElement content) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("ret", ret);
        envelope.addProperty("msg", msg);
        envelope.add("content", content);
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // -1: no body; 0 would mean chunked to HttpServer.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    /**
     * Splits a form body or query string; GET values come unencoded from the SDK, so '+' stays '+'.
     */
    private static Map<String, String> params(String text) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
        return params;
    }

    /**
     * Percent-decodes, keeping '+' (the SDK's form bodies send '+' as %2B and spaces as %20).
     */
    private static String decode(String s) throws IOException {
        return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
    }

    /**
     * md5 hex of the params except sign, sorted by key, joined as key^value, plus the secret.
     */
    private static String sign(Map<String, String> params, String secret) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign")) {
                text.append(e.getKey()).append('^').append(e.getValue());
            }
        }
        text.append(secret);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Base64 (standard, no line breaks) of RC4(text, secret), as the SDK's RC4.decode_RC4 and
     * Base64.decode + RC4.decry_RC4 read it.
     */
    private static String encode(String text, String secret) {
        return Base64.getEncoder().encodeToString(rc4(text.getBytes(StandardCharsets.UTF_8),
                secret.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Plain RC4 (same algorithm as the SDK's utils/RC4, which needs android.util.Base64).
     */
    private static byte[] rc4(byte[] input, byte[] key) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[input.length];
        for (int n = 0, i = 0, j = 0; n < input.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (input[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }

    /**
     * The head bytes followed by a fixed pattern up to size bytes.
     */
    private static byte[] blob(byte[] head, int size) {
        byte[] body = new byte[size];
        for (int i = 0; i < size; i++) {
            body[i] = i < head.length ? head[i] : (byte) (i % 251);
        }
        return body;
    }

    /**
     * An 8x8 orange RGB PNG.
     */
    private static byte[] png() throws IOException {
        int size = 8;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(new byte[]{(byte) 0xff, (byte) 0x99, 0x33});
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[1024];
        int len = deflater.deflate(buf);
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream png = new DataOutputStream(out);
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", Arrays.copyOf(buf, len));
        chunk(png, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream png, String type, byte[] body) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        png.writeInt(body.length);
        png.write(name);
        png.write(body);
        png.writeInt((int) crc.getValue());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }
}
