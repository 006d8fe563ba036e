/*
 * The stub server's map calls (seed key "maps"): alarms and the cars on the line, in memory.
 *   POST api/v1/call/MapMarker {id} -> {lat, lon} of the alarm or car of that id; 404 without one
 *   GET  api/v1/panic/{id} -> {message, status, lat, lon} of the alarm; status "0" once it ended
 *   GET  api/v1/autos/nearby?lat=&lon=&all= -> [{id, name, latitude, longitude}], nearest first
 *   GET  api/v1/addresses/search?city=&q=&lat=&lon= -> the city's addresses (WaypointResponse)
 *        whose address or place has q in it; without q the houses and places nearest the point
 *   POST api/v1/call/CityMaps -> [{fileName, name, size}] the offline city maps
 *   GET  api/v1/maps/{fileName} -> the map file's content; 404 for an unknown map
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
    private final JsonArray addresses;
    private final JsonArray cityMaps;

    private Maps(JsonObject seed) {
        seed.getAsJsonArray("alarms").forEach(a -> alarms.put(a.getAsJsonObject().get("id").getAsString(), a.getAsJsonObject().deepCopy()));
        cars = seed.getAsJsonArray("cars");
        addresses = seed.getAsJsonArray("addresses");
        cityMaps = seed.getAsJsonArray("cityMaps");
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
        server.route("addresses", maps::addresses);
        server.named("CityMaps", call -> maps.cityMaps);
        server.route("maps", maps::mapFile);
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
        if (alarm == null) throw new DispatchServer.Failure(404, "No alarm " + call.path);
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

    private JsonArray addresses(DispatchServer.Call call) throws DispatchServer.Failure {
        if (!call.path.equals("search")) throw new DispatchServer.Failure(404, "Unknown path " + call.path);
        String city = call.query.getOrDefault("city", "0");
        String q = call.query.getOrDefault("q", "").trim().toLowerCase(java.util.Locale.ROOT);
        double lat = parse(call.query.get("lat")), lon = parse(call.query.get("lon"));
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (int i = 0; i < addresses.size(); i++) {
            JsonObject a = addresses.get(i).getAsJsonObject();
            boolean inCity = city.equals("0") || city.equals(a.get("PlaceId").getAsString()) || a.get("PointType").getAsInt() == 3;
            if (q.isEmpty()) {
                if (inCity && a.get("PointType").getAsInt() <= 1) found.add(a);
            } else if (inCity && (a.get("MainAddress").getAsString() + " " + a.get("PlaceName").getAsString()).toLowerCase(java.util.Locale.ROOT).contains(q)) {
                found.add(a);
            }
        }
        if (q.isEmpty() && !Double.isNaN(lat) && !Double.isNaN(lon)) {
            found.sort(java.util.Comparator.comparingDouble(a -> Math.hypot(a.get("Latitude").getAsDouble() - lat, a.get("Longitude").getAsDouble() - lon)));
        }
        JsonArray answer = new JsonArray();
        found.forEach(answer::add);
        return answer;
    }

    private com.google.gson.JsonPrimitive mapFile(DispatchServer.Call call) throws DispatchServer.Failure {
        for (int i = 0; i < cityMaps.size(); i++) {
            JsonObject map = cityMaps.get(i).getAsJsonObject();
            if (map.get("fileName").getAsString().equals(call.path)) return new com.google.gson.JsonPrimitive("map of " + map.get("name").getAsString());
        }
        throw new DispatchServer.Failure(404, "No map " + call.path);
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
