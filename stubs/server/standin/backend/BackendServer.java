/*
 * Stand-in for the app's own backend, the server at {base_url} (SharedPreferences "BaseUrlPreference"/"base_url"):
 * a plain HTTP server on loopback that answers, from stubs/backend-config.json,
 *  - GET init (AppInitHandler; ?code= in the preview build): the subscription verdict and, when paid, the app config,
 *  - GET analytics (AnalyticsHandler), POST userrequest (FreeTrialRequestHandler), PUT register-device (SplashActivity),
 *  - POST exception (ExceptionReportTask) and POST log-user-click (ClickLogTask).
 * The app starts unpaid: init answers 404 with the expiry message (402, the free trial, for a known preview code).
 * A preview code that the data file's "preview_codes" doesn't list is answered 404, "App not found".
 * Only a test's own call of markPaid() on a running server makes it answer 200 with the config.
 */
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import standin.shop.ShopServer;

public class BackendServer {
    static final String EXPIRY_MESSAGE = "Your subscription has expired. Please renew your plan to use the app again.";
    static final String FREE_TRIAL_MESSAGE = "Your free trial has ended. Ask us for an extension to keep previewing your app.";
    static final String FREE_TRIAL_TITLE = "Free trial expired";
    static final String UNKNOWN_CODE_MESSAGE = "No app has this preview code.";
    static final String UNKNOWN_CODE_TITLE = "App not found";

    private final HttpServer server;
    private final JsonObject config;
    private volatile JsonObject app;
    private final JsonArray analytics;
    private final Set<String> previewCodes = new HashSet<>();
    private final Map<String, String> deviceTokens = new ConcurrentHashMap<>();
    private final AtomicInteger devices = new AtomicInteger();
    private volatile boolean paid;
    private volatile String updateMessage;

    private BackendServer(String shopHost) throws Exception {
        File file = new File(new File(System.getProperty("user.dir"), "stubs"), "backend-config.json");
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{shop}", shopHost);
        JsonObject root = JsonParser.parseString(text).getAsJsonObject();
        config = root.getAsJsonObject("app");
        app = config;
        analytics = root.getAsJsonArray("analytics");
        for (JsonElement code : root.getAsJsonArray("preview_codes")) previewCodes.add(code.getAsString());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-standin");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the backend on a free loopback port; the config it serves points shop_url at shopHost ("localhost:PORT"). */
    public static BackendServer start(String shopHost) throws Exception {
        return new BackendServer(shopHost);
    }

    /** The app's base_url; the app appends "init", "analytics", ... to it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The app's subscription is paid from now on: init answers 200 with the config. */
    public void markPaid() {
        paid = true;
    }

    /** This app version is no longer supported: init answers 426 with the message. */
    public void requireUpdate(String message) {
        updateMessage = message;
    }

    /**
     * A test's own call: init answers another shop's config, the data file's with the value at path (keys and array
     * indexes split by '/', e.g. "features_json/0/layout_id") set to the given JSON text; reset() serves the file's again.
     */
    public void setConfig(String path, String json) {
        JsonObject copy = app.deepCopy();
        String[] keys = path.split("/");
        JsonElement at = copy;
        for (int i = 0; i < keys.length - 1; i++) {
            at = at.isJsonArray() ? at.getAsJsonArray().get(Integer.parseInt(keys[i])) : at.getAsJsonObject().get(keys[i]);
        }
        String last = keys[keys.length - 1];
        if (at.isJsonArray()) at.getAsJsonArray().set(Integer.parseInt(last), JsonParser.parseString(json));
        else at.getAsJsonObject().add(last, JsonParser.parseString(json));
        app = copy;
    }

    /** Back to the state of a new start: unpaid, no update required, the data file's config. */
    public void reset() {
        paid = false;
        updateMessage = null;
        app = config;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> q = ShopServer.query(ex.getRequestURI().getRawQuery());
            String body = new String(ShopServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            if (path.equals("/init") && method.equals("GET")) {
                init(ex, q);
            } else if (path.equals("/analytics") && method.equals("GET")) {
                JsonObject out = new JsonObject();
                out.add("analytics", analytics);
                send(ex, 200, out);
            } else if (path.equals("/register-device") && method.equals("PUT")) {
                Map<String, String> form = ShopServer.query(body);
                String token = form.get("device_token"), macId = form.get("mac_id");
                if (isEmpty(token) || isEmpty(macId)) {
                    send(ex, 400, verdict(1, 400, "device_token and mac_id are required"));
                } else {
                    deviceTokens.put(macId, token);
                    send(ex, 200, verdict(0, 200, "Device registered"));
                }
            } else if (path.equals("/userrequest") && method.equals("POST")) {
                JsonObject request = JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject();
                if (!"free_trial_request".equals(str(request, "type"))) {
                    send(ex, 400, verdict(1, 400, "Unknown request type"));
                } else if (isEmpty(str(request, "Email")) && isEmpty(str(request, "id_phone"))) {
                    send(ex, 400, verdict(1, 400, "Please give an email address or a phone number"));
                } else {
                    send(ex, 200, verdict(0, 200, "Thank you! We have your request and will get in touch with you shortly."));
                }
            } else if ((path.equals("/exception") || path.equals("/log-user-click")) && method.equals("POST")) {
                send(ex, 200, verdict(0, 200, ""));
            } else {
                send(ex, 404, verdict(1, 404, "Not found"));
            }
        } catch (Exception e) {
            try {
                send(ex, 500, verdict(1, 500, String.valueOf(e)));
            } catch (Exception ignored) {
            }
        }
    }

    // The subscription check: update required, then an unknown preview code (404), then unpaid (404, or 402 for a
    // known preview code), else the config.
    private void init(HttpExchange ex, Map<String, String> q) throws Exception {
        String update = updateMessage;
        String code = q.get("code");
        if (update != null) {
            send(ex, 426, verdict(1, 426, update));
        } else if (!isEmpty(code) && !previewCodes.contains(code)) {
            JsonObject out = verdict(1, 404, UNKNOWN_CODE_MESSAGE);
            out.addProperty("error_msg", UNKNOWN_CODE_TITLE);
            send(ex, 404, out);
        } else if (!paid && !isEmpty(code)) {
            JsonObject out = verdict(1, 402, FREE_TRIAL_MESSAGE);
            out.addProperty("error_msg", FREE_TRIAL_TITLE);
            send(ex, 402, out);
        } else if (!paid) {
            send(ex, 404, verdict(1, 404, EXPIRY_MESSAGE));
        } else {
            String macId = q.get("mac_id");
            if (isEmpty(macId)) {
                macId = "standin-device-" + devices.incrementAndGet();
            }
            JsonObject out = verdict(0, 200, "");
            out.addProperty("mac_id", macId);
            out.add("app", app);
            send(ex, 200, out);
        }
    }

    private static JsonObject verdict(int error, int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static void send(HttpExchange ex, int status, JsonObject json) throws Exception {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
