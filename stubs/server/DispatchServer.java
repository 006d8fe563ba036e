/*
 * Stand-in for the dispatch server, which can't be had here. Plain Java on the JDK's HTTP server,
 * with its state in memory, seeded from seed.json. It answers only the calls the app makes:
 *   POST api/v1/login   {login, password} -> {token, profile}; a new session for the driver
 *   GET  api/v1/session (Authorization: Bearer token) -> {profile, message}; 401 for an unknown
 *        token, 403 with the reason for a blocked driver
 *   POST api/v1/call/{Name} {params} -> the named call's answer: "Cities" -> [{id, name}];
 *        404 for a call it doesn't know
 * The tests and the README's start command (StartApp) run it on 127.0.0.1.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class DispatchServer {
    private final HttpServer server;
    private final Map<String, JsonObject> drivers = new ConcurrentHashMap<>();
    /** Session token to driver login. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final JsonArray cities;

    public DispatchServer(int port) throws IOException {
        try (InputStream in = DispatchServer.class.getResourceAsStream("/seed.json")) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            cities = seed.getAsJsonArray("cities");
            seed.getAsJsonArray("drivers").forEach(d -> drivers.put(d.getAsJsonObject().get("login").getAsString(), d.getAsJsonObject()));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/login", this::login);
        server.createContext("/api/v1/session", this::session);
        server.createContext("/api/v1/call/", this::call);
    }

    public DispatchServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL the app's "server_url" setting takes. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    private void login(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject driver = drivers.get(body.get("login").getAsString());
        if (driver == null || !driver.get("password").getAsString().equals(body.get("password").getAsString())) {
            send(exchange, 401, message("Wrong login or password"));
            return;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, driver.get("login").getAsString());
        JsonObject answer = sessionOf(driver);
        answer.addProperty("token", token);
        send(exchange, 200, answer);
    }

    private void session(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String login = auth == null ? null : sessions.get(auth.replaceFirst("^Bearer ", ""));
        if (login == null) {
            send(exchange, 401, message("The session has ended"));
            return;
        }
        JsonObject driver = drivers.get(login);
        if (driver.has("blocked")) {
            send(exchange, 403, message(driver.get("blocked").getAsString()));
            return;
        }
        send(exchange, 200, sessionOf(driver));
    }

    private void call(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/api/v1/call/".length());
        if (name.equals("Cities")) {
            send(exchange, 200, cities);
        } else {
            send(exchange, 404, message("Unknown call " + name));
        }
    }

    private static JsonObject sessionOf(JsonObject driver) {
        JsonObject profile = new JsonObject();
        profile.addProperty("callsign", driver.get("callsign").getAsString());
        profile.addProperty("name", driver.get("name").getAsString());
        JsonObject answer = new JsonObject();
        answer.add("profile", profile);
        if (driver.has("message")) answer.add("message", driver.get("message"));
        return answer;
    }

    private static JsonObject message(String text) {
        JsonObject json = new JsonObject();
        json.addProperty("message", text);
        return json;
    }

    private static void send(HttpExchange exchange, int code, JsonElement json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
