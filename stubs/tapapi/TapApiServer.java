/*
 * Each /api request first takes the release latch current on arrival; while a hold() is pending it
 * counts itself and waits. It then checks the Basic credentials against the accounts in data.json,
 * answers 400 for an unknown cmd or an out-of-range workset (index 0 when none is given), and
 * dispatches on func. Apart from the bodiless 401 and the image bytes, every answer goes through
 * reply(), which sends a UTF-8 body with its exact length. All requests share the one parsed data
 * object: show_iaobject_list returns deep copies with buttons taken from the object or else its
 * row, while execute_command writes the matched action into the stored object's state, so later
 * listings show the new state for as long as this server instance runs.
 */
package tapapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the TapApi server, which can't be had here. Serves the app's calls over HTTPS on
 * localhost: /api?cmd=...&workset=n&func=... from the accounts, worksets, menu trees and objects in
 * stubs/tapapi/data.json, and /img/name from stubs/tapapi/img/. Commands change the objects' state in
 * memory; crash reports are kept in memory (crashReports()). hold() keeps API requests waiting, for a
 * user who leaves a screen before its answer. Its certificate is target/tapapi.p12, made by the build.
 */
public class TapApiServer {

    public static final String API_NAME = "tapApi.copilot.nvs.com.TapApiDataHandler";
    private static final Path DIR = Path.of("stubs", "tapapi");

    private final JsonObject data;
    private final HttpsServer server;
    private final List<String> crashReports = new CopyOnWriteArrayList<>();
    private final AtomicInteger held = new AtomicInteger();
    private volatile CountDownLatch release = new CountDownLatch(0);
    private volatile boolean drop;

    public TapApiServer(int port) throws IOException, GeneralSecurityException {
        data = JsonParser.parseString(Files.readString(DIR.resolve("data.json"))).getAsJsonObject();

        char[] password = "tapapi".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of("target", "tapapi.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api", this::api);
        server.createContext("/img/", this::image);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public List<String> crashReports() {
        return crashReports;
    }

    /** API requests that come from now on wait until release(); then they are answered, or with drop closed unanswered. */
    public void hold(boolean drop) {
        this.drop = drop;
        held.set(0);
        release = new CountDownLatch(1);
    }

    public void release() {
        release.countDown();
    }

    /** How many requests came since hold(). */
    public int held() {
        return held.get();
    }

    private void api(HttpExchange exchange) throws IOException {
        CountDownLatch latch = release;
        if (latch.getCount() > 0) {
            held.incrementAndGet();
            try {
                latch.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            if (drop) {
                exchange.close();
                return;
            }
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String user = account(exchange.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        if (!API_NAME.equals(query.get("cmd"))) {
            reply(exchange, 400, "text/plain", "unknown cmd");
            return;
        }
        JsonArray worksets = data.getAsJsonArray("worksets");
        int index = Integer.parseInt(query.getOrDefault("workset", "0"));
        if (index < 0 || index >= worksets.size()) {
            reply(exchange, 400, "text/plain", "unknown workset");
            return;
        }
        JsonObject workset = worksets.get(index).getAsJsonObject();

        switch (query.getOrDefault("func", "")) {
            case "show_workset_list": {
                JsonArray list = new JsonArray();
                for (int i = 0; i < worksets.size(); i++) {
                    JsonObject item = new JsonObject();
                    item.addProperty("name", i + "." + worksets.get(i).getAsJsonObject().get("title").getAsString());
                    list.add(item);
                }
                reply(exchange, 200, "application/json", list.toString());
                break;
            }
            case "show_welcome_page":
                reply(exchange, 200, "text/html", "<html><body><h2>Welcome, " + user
                        + "</h2><p>Workset " + index + "." + workset.get("title").getAsString() + "</p></body></html>");
                break;
            case "show_next_branch": {
                JsonArray children = new JsonArray();
                for (JsonElement item : workset.getAsJsonArray("menu")) {
                    if (item.getAsJsonObject().get("parent_id").getAsString().equals(query.get("parent_id"))) {
                        children.add(item);
                    }
                }
                reply(exchange, 200, "application/json", children.toString());
                break;
            }
            case "show_iaobject_list": {
                JsonArray objects = new JsonArray();
                String rowId = query.getOrDefault("complex_id", "").replaceFirst("^lndscp:", "");
                JsonObject row = workset.getAsJsonObject("rows").getAsJsonObject(rowId);
                if (row != null) {
                    for (JsonElement element : row.getAsJsonArray("objects")) {
                        JsonObject object = element.getAsJsonObject().deepCopy();
                        object.add("buttons", buttons(row, object));
                        objects.add(object);
                    }
                }
                reply(exchange, 200, "application/json", objects.toString());
                break;
            }
            case "execute_command":
                executeCommand(exchange, workset, query.getOrDefault("complex_id", ""));
                break;
            case "crash_reportd":
                crashReports.add(new String(Base64.getDecoder().decode(query.getOrDefault("data", "")), UTF_8));
                reply(exchange, 200, "text/plain", "report kept");
                break;
            default:
                reply(exchange, 400, "text/plain", "unknown func");
        }
    }

    // complex_id: <object id>:ianame:<caption>:caption:<button caption>:action:<action>:is_confirm:<n>
    private void executeCommand(HttpExchange exchange, JsonObject workset, String complexId) throws IOException {
        String[] parts = complexId.split(":", -1);
        String action = "";
        for (int i = 1; i < parts.length - 1; i += 2) {
            if (parts[i].equals("action")) action = parts[i + 1];
        }
        for (Map.Entry<String, JsonElement> row : workset.getAsJsonObject("rows").entrySet()) {
            for (JsonElement element : row.getValue().getAsJsonObject().getAsJsonArray("objects")) {
                JsonObject object = element.getAsJsonObject();
                if (!object.get("complexId").getAsString().equals(parts[0])) continue;
                for (JsonElement button : buttons(row.getValue().getAsJsonObject(), object)) {
                    if (button.getAsJsonObject().get("action").getAsString().equals(action)) {
                        String before = object.get("state").getAsString();
                        object.addProperty("state", action);
                        reply(exchange, 200, "text/html", "<html><body><h3>" + object.get("caption").getAsString()
                                + "</h3><p>" + action + ": " + before + " -&gt; " + action + "</p></body></html>");
                        return;
                    }
                }
                reply(exchange, 400, "text/plain", "unknown action");
                return;
            }
        }
        reply(exchange, 404, "text/plain", "unknown object");
    }

    /** An object's own buttons, else those of its row. */
    private static JsonArray buttons(JsonObject row, JsonObject object) {
        return object.has("buttons") ? object.getAsJsonArray("buttons") : row.getAsJsonArray("buttons");
    }

    private void image(HttpExchange exchange) throws IOException {
        Path file = DIR.resolve("img").resolve(exchange.getRequestURI().getPath().substring("/img/".length()));
        if (Files.isRegularFile(file)) {
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else {
            reply(exchange, 404, "text/plain", "no image");
        }
    }

    // The app sends "Basic " + Base64(user + ":" + URL-encoded password); null when refused.
    private String account(String header) {
        if (header == null || !header.startsWith("Basic ")) return null;
        String token = new String(Base64.getDecoder().decode(header.substring("Basic ".length())), UTF_8);
        int colon = token.indexOf(':');
        if (colon < 0) return null;
        String user = token.substring(0, colon);
        JsonElement password = data.getAsJsonObject("accounts").get(user);
        boolean matches = password != null && password.getAsString().equals(URLDecoder.decode(token.substring(colon + 1), UTF_8));
        return matches ? user : null;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> out = new HashMap<>();
        if (rawQuery == null) return out;
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                out.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), UTF_8));
            }
        }
        return out;
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
