/*
 * Stand-in for the SDK's backend, which can't be had here: one JDK HTTP server on 127.0.0.1 that
 * answers the config (channel params), data, push and update services from its data file
 * (server.properties) and serves the update's APK file. Requests are checked against the app's key.
 * On its own: java -cp target/classes backend.BackendServer [port] [data folder]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class BackendServer {

    public static final int PORT = 18765;

    /** Each accepted data event and push registration: its parameters, with "path". */
    public static final List<Map<String, String>> records =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private static HttpServer server;
    private static boolean verbose;

    private final File folder;
    private final Properties data = new Properties();

    public static void main(String[] args) throws IOException {
        verbose = true;
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT, args.length > 1 ? args[1] : "stubs/backend");
        System.out.println("backend listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server once in this process. */
    public static synchronized void start(int port, String folder) throws IOException {
        if (server != null) {
            return;
        }
        final BackendServer backend = new BackendServer(new File(folder));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                backend.handle(exchange);
            }
        });
        server.start();
    }

    private BackendServer(File folder) throws IOException {
        this.folder = folder;
        InputStream in = new FileInputStream(new File(folder, "server.properties"));
        data.load(in);
        in.close();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] body;
        if (path.startsWith("/config/channelParam/")) {
            body = channelParam(path.split("/"), query).getBytes("UTF-8");
        } else if (path.equals("/data/event") || path.equals("/push/register")) {
            body = record(path, query).getBytes("UTF-8");
        } else if (path.equals("/update/check")) {
            body = update(query.get("version"), exchange.getLocalAddress().getPort()).getBytes("UTF-8");
        } else if (path.equals("/update/game.apk")) {
            body = Files.readAllBytes(new File(folder, data.getProperty("update.apk")).toPath());
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** /config/channelParam/{channelId}/{appId}?ts=&sign=md5("channelId=..sdkAppid=..ts=.." + key) */
    private String channelParam(String[] path, Map<String, String> query) {
        String channelId = path[3];
        String appId = path[4];
        String key = data.getProperty("app." + appId + ".key");
        if (key == null) {
            return "{\"code\":\"-2\",\"msg\":\"unknown app\"}";
        }
        String signed = "channelId=" + channelId + "sdkAppid=" + appId + "ts=" + query.get("ts") + key;
        if (!md5(signed).equals(query.get("sign"))) {
            return "{\"code\":\"-1\",\"msg\":\"bad sign\"}";
        }
        String prefix = "app." + appId + "." + channelId + ".";
        Map<String, String> params = new TreeMap<String, String>();
        for (String name : data.stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                params.put(name.substring(prefix.length()), data.getProperty(name));
            }
        }
        return "{\"code\":\"1\",\"data\":" + json(params) + "}";
    }

    /** Signed as Util.getMd5 signs: sorted non-empty parameters, URL-encoded, then the app's key. */
    private String record(String path, Map<String, String> query) throws IOException {
        String key = data.getProperty("app." + query.get("appId") + ".key");
        StringBuilder signing = new StringBuilder();
        for (Map.Entry<String, String> param : query.entrySet()) {
            if (!param.getKey().equals("sign") && !param.getValue().trim().isEmpty()) {
                signing.append(signing.length() > 0 ? "&" : "").append(param.getKey()).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8").replace("+", "%20"));
            }
        }
        if (key == null || !md5(signing + key).equals(query.get("sign"))) {
            return "{\"code\":\"-1\",\"msg\":\"bad sign\"}";
        }
        query.remove("sign");
        query.put("path", path);
        records.add(query);
        if (verbose) {
            System.out.println(query);
        }
        return "{\"code\":\"1\"}";
    }

    /** Newer than update.version: an update; older than update.min_version: a forced one. */
    private String update(String version, int port) {
        String latest = data.getProperty("update.version");
        boolean newer = compare(latest, version) > 0;
        boolean force = compare(version, data.getProperty("update.min_version")) < 0;
        return "{\"code\":\"1\",\"data\":{\"hasUpdate\":" + newer + ",\"version\":\"" + latest
                + "\",\"force\":" + force + ",\"url\":\"http://127.0.0.1:" + port + "/update/game.apk\"}}";
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = number(x, i) - number(y, i);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        return i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new TreeMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static String json(Map<String, String> values) {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> value : values.entrySet()) {
            json.append(json.length() > 1 ? "," : "").append('"').append(value.getKey()).append("\":\"")
                    .append(value.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return json.append('}').toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
