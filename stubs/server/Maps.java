/*
 * The stub server's map calls (seed key "maps"): alarms and the cars on the line, in memory.
 *   POST api/v1/call/MapMarker {id} -> {lat, lon} of the alarm or car of that id; 404 without one
 *   GET  api/v1/panic/{id} -> {message, status, lat, lon} of the alarm; status "0" once it ended
 *   GET  api/v1/autos/nearby?lat=&lon=&all= -> [{id, name, latitude, longitude}], nearest first
 * endAlarm is the dispatcher ending an alarm, for the tests.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Maps {
    private final Map<String, JsonObject> alarms = new ConcurrentHashMap<>();
    private final JsonArray cars;

    private Maps(JsonObject seed) {
        seed.getAsJsonArray("alarms").forEach(a -> alarms.put(a.getAsJsonObject().get("id").getAsString(), a.getAsJsonObject().deepCopy()));
        cars = seed.getAsJsonArray("cars");
    }

    private static final Map<DispatchServer, Maps> INSTALLED = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    /** The map state of that server. */
    public static Maps of(DispatchServer server) {
        return INSTALLED.get(server);
    }

    static void install(DispatchServer server, JsonObject seed) {
        Maps maps = new Maps(seed.getAsJsonObject("maps"));
        INSTALLED.put(server, maps);
        server.named("MapMarker", maps::marker);
        server.route("panic", maps::panic);
        server.route("autos/nearby", maps::autos);
    }

    /** The dispatcher ends the alarm with a closing message. */
    public void endAlarm(String id, String message) {
        JsonObject alarm = alarms.get(id);
        alarm.addProperty("status", "0");
        alarm.addProperty("message", message);
    }

    private JsonObject marker(DispatchServer.Call call) throws DispatchServer.Failure {
        String id = call.body.has("id") ? call.body.get("id").getAsString() : "";
        JsonObject alarm = alarms.get(id);
        if (alarm != null) return position(alarm.get("lat").getAsDouble(), alarm.get("lon").getAsDouble());
        for (int i = 0; i < cars.size(); i++) {
            JsonObject car = cars.get(i).getAsJsonObject();
            if (id.equals(car.get("id").getAsString()) || id.equals(car.get("name").getAsString())) {
                return position(car.get("latitude").getAsDouble(), car.get("longitude").getAsDouble());
            }
        }
        throw new DispatchServer.Failure(404, "No marker " + id);
    }

    private JsonObject panic(DispatchServer.Call call) throws DispatchServer.Failure {
        JsonObject alarm = alarms.get(call.path);
        if (alarm == null) throw new DispatchServer.Failure(404, "");
        return alarm;
    }

    private JsonArray autos(DispatchServer.Call call) {
        double lat = parse(call.query.get("lat")), lon = parse(call.query.get("lon"));
        JsonArray answer = new JsonArray();
        cars.forEach(answer::add);
        if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
            java.util.List<JsonObject> sorted = new java.util.ArrayList<>();
            cars.forEach(c -> sorted.add(c.getAsJsonObject()));
            sorted.sort(java.util.Comparator.comparingDouble(c -> Math.hypot(c.get("latitude").getAsDouble() - lat, c.get("longitude").getAsDouble() - lon)));
            answer = new JsonArray();
            sorted.forEach(answer::add);
        }
        return answer;
    }

    private static double parse(String value) {
        try {
            return value == null ? Double.NaN : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static JsonObject position(double lat, double lon) {
        JsonObject json = new JsonObject();
        json.addProperty("lat", lat);
        json.addProperty("lon", lon);
        return json;
    }
}
