/*
 * The stub server's gas stations (seed key "gasStations"), in memory.
 *   POST api/v1/call/GasStations {lat, lon, fuels} -> {filters: [{code, name}], stations: [...]}:
 *        the stations within 20 km of the point selling every fuel of "fuels" (codes, comma
 *        separated), nearest first
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class GasStations {
    private final JsonObject seed;

    private GasStations(JsonObject seed) {
        this.seed = seed;
    }

    static void install(DispatchServer server, JsonObject seed) {
        GasStations gas = new GasStations(seed.getAsJsonObject("gasStations"));
        server.named("GasStations", gas::near);
    }

    private JsonObject near(DispatchServer.Call call) throws DispatchServer.Failure {
        double lat, lon;
        try {
            lat = Double.parseDouble(call.body.get("lat").getAsString());
            lon = Double.parseDouble(call.body.get("lon").getAsString());
        } catch (RuntimeException e) {
            throw new DispatchServer.Failure(400, "No position");
        }
        String fuels = call.body.has("fuels") ? call.body.get("fuels").getAsString() : "";
        List<String> wanted = fuels.isEmpty() ? List.of() : Arrays.asList(fuels.split(","));
        List<JsonObject> found = new ArrayList<>();
        seed.getAsJsonArray("stations").forEach(s -> {
            JsonObject station = s.getAsJsonObject();
            List<String> sold = new ArrayList<>();
            station.getAsJsonArray("fuels").forEach(f -> sold.add(f.getAsString()));
            if (km(lat, lon, station) <= 20 && sold.containsAll(wanted)) found.add(station);
        });
        found.sort(Comparator.comparingDouble(s -> km(lat, lon, s)));
        JsonArray stations = new JsonArray();
        found.forEach(stations::add);
        JsonObject answer = new JsonObject();
        answer.add("filters", seed.getAsJsonArray("fuelTypes"));
        answer.add("stations", stations);
        return answer;
    }

    static double km(double lat, double lon, JsonObject station) {
        double dLat = Math.toRadians(station.get("latitude").getAsDouble() - lat);
        double dLon = Math.toRadians(station.get("longitude").getAsDouble() - lon) * Math.cos(Math.toRadians(lat));
        return 6371 * Math.sqrt(dLat * dLat + dLon * dLon);
    }
}
