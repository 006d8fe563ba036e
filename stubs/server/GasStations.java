/*
 * The stub server's gas stations (seed key "gasStations"), in memory.
 *   POST api/v1/call/GasStations {lat, lon, fuels} -> {filters: [{code, name}], stations: [...]}:
 *        the stations within 20 km of the point selling every fuel of "fuels" (codes, comma
 *        separated), nearest first
 *   POST api/v1/call/GasStation {uid} -> {pumps: [{uid, number, fuels: [{code, name, price}]}],
 *        balance, minLiters}: the station's pumps, the driver's fuel card balance
 *   POST api/v1/call/StartRefuel {station, pump, fuel, sum} -> {request, webSocket, balance}:
 *        charges the sum to the driver's fuel card and stores the refuel (no WebSocket here)
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GasStations {
    private final JsonObject seed;
    /** Each driver's fuel card balance by login ("" without a session). */
    private final Map<String, Double> cards = new ConcurrentHashMap<>();
    private final List<JsonObject> refuels = new ArrayList<>();

    private GasStations(JsonObject seed) {
        this.seed = seed;
    }

    static void install(DispatchServer server, JsonObject seed) {
        GasStations gas = new GasStations(seed.getAsJsonObject("gasStations"));
        server.named("GasStations", gas::near);
        server.named("GasStation", gas::station);
        server.named("StartRefuel", gas::startRefuel);
    }

    private JsonObject find(String uid) throws DispatchServer.Failure {
        for (var s : seed.getAsJsonArray("stations")) if (s.getAsJsonObject().get("uid").getAsString().equals(uid)) return s.getAsJsonObject();
        throw new DispatchServer.Failure(404, "No such station");
    }

    private double balance(DispatchServer.Call call) {
        return cards.computeIfAbsent(call.driver == null ? "" : call.driver.get("login").getAsString(), l -> seed.get("cardBalance").getAsDouble());
    }

    private JsonObject station(DispatchServer.Call call) throws DispatchServer.Failure {
        JsonObject station = find(call.body.has("uid") ? call.body.get("uid").getAsString() : "");
        JsonArray pumps = new JsonArray();
        JsonArray pumpsSeed = station.getAsJsonArray("pumps");
        if (pumpsSeed != null) pumpsSeed.forEach(p -> {
            JsonObject pump = p.getAsJsonObject().deepCopy();
            JsonArray fuels = new JsonArray();
            pump.getAsJsonArray("fuels").forEach(code -> seed.getAsJsonArray("fuelTypes").forEach(f -> {
                if (f.getAsJsonObject().get("code").equals(code)) {
                    JsonObject fuel = f.getAsJsonObject().deepCopy();
                    fuel.add("price", seed.getAsJsonObject("prices").get(code.getAsString()));
                    fuels.add(fuel);
                }
            }));
            pump.add("fuels", fuels);
            pumps.add(pump);
        });
        JsonObject answer = new JsonObject();
        answer.add("pumps", pumps);
        answer.addProperty("balance", balance(call));
        answer.add("minLiters", seed.get("minLiters"));
        return answer;
    }

    private synchronized JsonObject startRefuel(DispatchServer.Call call) throws DispatchServer.Failure {
        JsonObject station = find(call.body.has("station") ? call.body.get("station").getAsString() : "");
        String pump = call.body.has("pump") ? call.body.get("pump").getAsString() : "";
        String fuel = call.body.has("fuel") ? call.body.get("fuel").getAsString() : "";
        boolean sold = false;
        JsonArray pumps = station.getAsJsonArray("pumps");
        if (pumps != null) for (var p : pumps) {
            JsonObject one = p.getAsJsonObject();
            sold |= one.get("uid").getAsString().equals(pump) && one.getAsJsonArray("fuels").contains(new com.google.gson.JsonPrimitive(fuel));
        }
        if (!sold) throw new DispatchServer.Failure(400, "This pump gives no such fuel");
        double sum;
        try {
            sum = Double.parseDouble(call.body.get("sum").getAsString());
        } catch (RuntimeException e) {
            throw new DispatchServer.Failure(400, "No sum");
        }
        double balance = balance(call);
        if (sum <= 0 || sum > balance) throw new DispatchServer.Failure(400, "Not enough money on the fuel card");
        double liters = sum / seed.getAsJsonObject("prices").get(fuel).getAsDouble();
        if (liters < seed.get("minLiters").getAsDouble()) throw new DispatchServer.Failure(400, "Too few litres for this station");
        String login = call.driver == null ? "" : call.driver.get("login").getAsString();
        cards.put(login, balance - sum);
        JsonObject refuel = call.body.deepCopy();
        refuel.addProperty("request", "refuel-" + (refuels.size() + 1));
        refuel.addProperty("liters", liters);
        refuels.add(refuel);
        JsonObject answer = new JsonObject();
        answer.add("request", refuel.get("request"));
        answer.addProperty("webSocket", false);
        answer.addProperty("balance", balance - sum);
        return answer;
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
