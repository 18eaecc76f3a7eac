// Stand-in for the ad network's servers (admin. and www.adnetwork.example), on 127.0.0.1:80.
package com.adnetwork.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves the ads of ads.json (beside this file) at the paths the ad SDK calls, records
 * and prints every request. Its folder is the system property adnetwork.dir, by default
 * stubs/adnetwork under the working directory.
 */
public final class AdNetworkServer {

    /** The URL scheme the SDK's web view client handles. */
    private static final String SCHEME = "appnext://";
    private static final String NO_AD = "{\"rnd\": {\"cb\":\"\"},}";
    private static AdNetworkServer instance;

    /** One request as it arrived; params merge the query string and a url-encoded form body. */
    public static final class Request {
        public final String method, host, path, cookie;
        public final Map<String, String> params;

        Request(String method, String host, String path, String cookie, Map<String, String> params) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.cookie = cookie;
            this.params = Collections.unmodifiableMap(params);
        }
    }

    private final Path dir;
    private final JSONObject data;
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, Integer> served = new HashMap<>();

    private AdNetworkServer(Path dir) throws Exception {
        this.dir = dir;
        this.data = new JSONObject(new String(Files.readAllBytes(dir.resolve("ads.json")), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "adnetwork");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts the server once; later calls return the running one. */
    public static synchronized AdNetworkServer start() {
        if (instance == null) {
            try {
                instance = new AdNetworkServer(Paths.get(System.getProperty("adnetwork.dir", "stubs/adnetwork")));
            } catch (Exception e) {
                throw new IllegalStateException("ad network stand-in did not start", e);
            }
        }
        return instance;
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public List<Request> requests(String path) {
        List<Request> out = new ArrayList<>();
        for (Request r : requests()) {
            if (r.path.equals(path)) {
                out.add(r);
            }
        }
        return out;
    }

    public void clear() {
        synchronized (requests) {
            requests.clear();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), params);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host != null && host.indexOf(':') > 0) {
                host = host.substring(0, host.indexOf(':'));
            }
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            Request r = new Request(ex.getRequestMethod(), host, path, cookie, params);
            synchronized (requests) {
                requests.add(r);
            }
            StringBuilder line = new StringBuilder("[adnetwork] ").append(r.method).append(' ').append(host).append(' ').append(path);
            for (Map.Entry<String, String> e : params.entrySet()) {
                line.append(' ').append(e.getKey()).append('=').append(e.getValue());
            }
            System.out.println(line);
            route(ex, r);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, Request r) throws Exception {
        String p = r.path;
        Map<String, String> q = r.params;
        if (p.equals("/configuration.aspx")) {
            String visitor = visitor(r.cookie);
            if (visitor == null) {
                visitor = UUID.randomUUID().toString();
                SimpleDateFormat f = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.US);
                f.setTimeZone(TimeZone.getTimeZone("GMT"));
                String expires = f.format(new Date(System.currentTimeMillis() + 31536000000L));
                ex.getResponseHeaders().add("Set-Cookie",
                        "visitor=" + visitor + "; Path=/; Max-Age=31536000; Expires=" + expires);
            }
            text(ex, 200, nextAd(visitor, q.getOrDefault("id", "")), "application/json");
        } else if (p.equals("/AdminService.asmx/SetClickV1")) {
            JSONObject ad = ad(q.get("bId"));
            text(ex, 200, ad == null ? "" : new JSONObject().put("appnext", new JSONObject()
                    .put("url", ad.getString("clickUrl")).put("guid", UUID.randomUUID().toString())).toString().replace("\\/", "/"), "application/json");
        } else if (p.equals("/AdminService.asmx/SetEmailV1")) {
            JSONObject ad = ad(q.get("bId"));
            boolean address = q.getOrDefault("email", "").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
            text(ex, 200, ad == null || !address ? "" : ad.getString("emailType"), "text/plain");
        } else if (p.startsWith("/AdminService.asmx/") || p.equals("/lg.php") || p.equals("/ck.php")) {
            text(ex, 200, "ok", "text/plain");
        } else if (p.equals("/android/images2.zip")) {
            send(ex, 200, "application/zip", zip("x_btn.png", Files.readAllBytes(dir.resolve("files/x_btn.png"))));
        } else if (p.matches("/thumbs/\\w+\\.png") && ad(name(p, ".png")) != null
                && Files.exists(dir.resolve("files/" + name(p, ".png") + ".png"))) {
            send(ex, 200, "image/png", Files.readAllBytes(dir.resolve("files/" + name(p, ".png") + ".png")));
        } else if (p.matches("/apk/[\\w.]+\\.apk") && adByPackage(name(p, ".apk")) != null) {
            send(ex, 200, "application/vnd.android.package-archive",
                    zip("AndroidManifest.xml", ("placeholder APK of " + name(p, ".apk") + "\n").getBytes(StandardCharsets.UTF_8)));
        } else if (p.matches("/landing/\\w+\\.html") && ad(name(p, ".html")) != null) {
            text(ex, 200, landing(name(p, ".html")), "text/html");
        } else {
            text(ex, 404, "not found", "text/plain");
        }
    }

    /** The placement's next ad for this visitor, cycling through its list. */
    private String nextAd(String visitor, String id) throws Exception {
        JSONObject placement = data.getJSONObject("placements").optJSONObject(id);
        if (id.isEmpty() || placement == null) {
            return NO_AD;
        }
        JSONArray ids = placement.getJSONArray("ads");
        int n;
        synchronized (served) {
            n = served.merge(visitor + "|" + id, 1, Integer::sum) - 1;
        }
        JSONObject src = ad(ids.getString(n % ids.length()));
        JSONObject ad = new JSONObject();
        for (String k : new String[] {"blurb", "thumbnail_url", "title", "campaign", "androPck", "androAct",
                "pubapp", "affLink", "affLink1", "androApk"}) {
            ad.put(k, src.getString(k));
        }
        ad.put("id", ids.getString(n % ids.length()));
        JSONObject text = new JSONObject(data.getJSONObject("text").toString()).put("webview", src.getBoolean("webview"));
        return new JSONObject().put("ads", new JSONArray().put(ad)).put("text", text).put("shouldTerminate", false)
                .put("pubapp", placement.getString("pubapp")).put("zoneid", placement.getString("zoneid"))
                .put("rnd", new JSONObject().put("cb", UUID.randomUUID().toString().replace("-", ""))).toString().replace("\\/", "/");
    }

    /** The landing page of a web-view ad, with the links its web view client handles. */
    private String landing(String id) throws Exception {
        JSONObject ad = ad(id);
        String pkg = ad.getString("androPck");
        String apk = "http://www.adnetwork.example/apk/" + pkg + ".apk";
        String zone = "", zonePubApp = "";
        JSONObject placements = data.getJSONObject("placements");
        for (java.util.Iterator<String> it = placements.keys(); it.hasNext() && zone.isEmpty(); ) {
            JSONObject pl = placements.getJSONObject(it.next());
            if (pl.getJSONArray("ads").toString().contains("\"" + id + "\"")) {
                zone = pl.getString("zoneid");
                zonePubApp = pl.getString("pubapp");
            }
        }
        JSONObject download = new JSONObject().put("urlType", true).put("urlApp", apk)
                .put("androidPackage", pkg).put("zoneId", zone).put("bannerId", id);
        JSONObject email = new JSONObject().put("urlType", false).put("zoneId", zone).put("bannerId", id)
                .put("bPa", ad.getString("pubapp")).put("zPa", zonePubApp);
        return "<html><body><h1>" + ad.getString("title") + "</h1><p>" + ad.getString("blurb") + "</p>\n"
                + "<a href=\"https://play.google.com/store/apps/details?id=" + pkg + "\">Get it</a>\n"
                + "<a href='" + SCHEME + download.toString().replace("\\/", "/") + "'>Download</a>\n"
                + "<a href='" + SCHEME + email.toString().replace("\\/", "/") + "'>E-mail me the link</a>\n"
                + "<a href=\"" + apk + "\">APK</a>\n"
                + "<a href=\"" + SCHEME + "close\">Close</a>\n</body></html>\n";
    }

    private JSONObject ad(String id) {
        return id == null ? null : data.optJSONObject("ads").optJSONObject(id);
    }

    private JSONObject adByPackage(String pkg) throws Exception {
        JSONObject ads = data.getJSONObject("ads");
        for (java.util.Iterator<String> it = ads.keys(); it.hasNext(); ) {
            JSONObject ad = ads.getJSONObject(it.next());
            if (ad.getString("androPck").equals(pkg)) {
                return ad;
            }
        }
        return null;
    }

    private static String visitor(String cookie) {
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("visitor") && !kv[1].isEmpty()) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    private static String name(String path, String suffix) {
        return path.substring(path.lastIndexOf('/') + 1, path.length() - suffix.length());
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static byte[] zip(String entry, byte[] content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry(entry));
            z.write(content);
            z.closeEntry();
        }
        return out.toByteArray();
    }

    private static void text(HttpExchange ex, int code, String body, String type) throws IOException {
        send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
