/*
 * Stand-in for the dispatch server, which can't be had here. Plain Java on the JDK's HTTP server,
 * with its state in memory, seeded from seed.json. It answers only the calls the app makes:
 *   POST api/v1/login   {login, password} -> {token, profile}; a new session for the driver
 *   GET  api/v1/session (Authorization: Bearer token) -> {profile, message, status (the shift state: IN_HOME...), currency}; 401 for an unknown
 *        token, 403 with the reason for a blocked driver
 *   POST api/v1/call/{Name} {params} -> the named call's answer: "Cities" -> [{id, name}];
 *        404 for a call it doesn't know
 * The calls of each area of the app are in a class of its own beside this one, which registers
 * its named calls ({@link #named}) and paths ({@link #route}) from {@link #install}.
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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class DispatchServer {
    private final HttpServer server;
    private final Map<String, JsonObject> drivers = new ConcurrentHashMap<>();
    /** Session token to driver login. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final JsonArray cities;
    /** The currency of the money calls, which the session gives the app. */
    private final JsonElement currency;
    private final Map<String, Handler> namedCalls = new ConcurrentHashMap<>();

    /** Answers one call; throws {@link Failure} for an error answer. */
    public interface Handler {
        JsonElement answer(Call call) throws Failure;
    }

    /** A call as the server got it: its driver (null without a session), path, query and body. */
    public static final class Call {
        public final JsonObject driver;
        public final String method;
        /** The path after the route's prefix (or the call's name), without a leading slash. */
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        /** The JSON body (an empty object when there is none). */
        public final JsonObject body;

        Call(JsonObject driver, String method, String path, String rawQuery, JsonObject body) {
            this.driver = driver;
            this.method = method;
            this.path = path;
            this.body = body;
            if (rawQuery != null) for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
    }

    /** An error answer: the HTTP code and the message the app shows. */
    public static final class Failure extends Exception {
        final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public DispatchServer(int port) throws IOException {
        JsonObject seed;
        try (InputStream in = DispatchServer.class.getResourceAsStream("/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            cities = seed.getAsJsonArray("cities");
            currency = seed.getAsJsonObject("money").get("currency");
            seed.getAsJsonArray("drivers").forEach(d -> drivers.put(d.getAsJsonObject().get("login").getAsString(), d.getAsJsonObject()));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/login", this::login);
        server.createContext("/api/v1/session", this::session);
        server.createContext("/api/v1/call/", this::call);
        install(seed);
    }

    /** The areas' calls. */
    private void install(JsonObject seed) {
        Money.install(this, seed);
        Maps.install(this, seed);
        Points.install(this, seed);
        GasStations.install(this, seed);
        Orders.install(this, seed);
        Profile.install(this, seed);
        Support.install(this, seed);
        AutoAssign.install(this, seed);
        ActiveOrders.install(this, seed);
        OrderNotifications.install(this, seed);
        SharedIntercity.install(this, seed);
    }

    /** Answers the named call {@code name} (POST api/v1/call/{name}). */
    public void named(String name, Handler handler) {
        namedCalls.put(name, handler);
    }

    /** Answers api/v1/{prefix} and every call under it; the call's path is what follows "{prefix}/" (empty for the prefix itself). */
    public void route(String prefix, Handler handler) {
        server.createContext("/api/v1/" + prefix, exchange -> handle(exchange, handler, exchange.getRequestURI().getPath().substring(("/api/v1/" + prefix).length()).replaceFirst("^/", "")));
    }

    private void handle(HttpExchange exchange, Handler handler, String path) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String login = auth == null ? null : sessions.get(auth.replaceFirst("^Bearer ", ""));
        try {
            Call call = new Call(login == null ? null : drivers.get(login), exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
            send(exchange, 200, handler.answer(call));
        } catch (Failure failure) {
            send(exchange, failure.code, message(failure.getMessage()));
        }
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
        Handler handler = name.equals("Cities") ? call -> cities : namedCalls.get(name);
        if (handler == null) {
            send(exchange, 404, message("Unknown call " + name));
        } else {
            handle(exchange, handler, name);
        }
    }

    private JsonObject sessionOf(JsonObject driver) {
        JsonObject profile = new JsonObject();
        profile.addProperty("callsign", driver.get("callsign").getAsString());
        profile.addProperty("name", driver.get("name").getAsString());
        JsonObject answer = new JsonObject();
        answer.add("profile", profile);
        if (driver.has("message")) answer.add("message", driver.get("message"));
        if (driver.has("status")) answer.add("status", driver.get("status"));
        answer.add("currency", currency);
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
