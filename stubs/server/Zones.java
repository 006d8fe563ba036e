/*
 * The stub server's calls of the order groups, order lists, zones, tariff filter and city
 * (seed key "zones"): named calls "GetTariffsTypes", "SetTariffsTypes" {selectedTypes: the ids
 * switched off, comma-joined} and "SetCity" {cityId, source}. The state is kept per driver.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Zones {
    private final JsonObject seed;
    private final JsonArray cities;
    /** Per driver login ("" without a session): the tariff type ids switched off, the city. */
    private final Map<String, Set<String>> tariffsOff = new ConcurrentHashMap<>();
    private final Map<String, Integer> cityOf = new ConcurrentHashMap<>();

    private Zones(JsonObject seed) {
        this.seed = seed.getAsJsonObject("zones");
        this.cities = seed.getAsJsonArray("cities");
    }

    static void install(DispatchServer server, JsonObject seed) {
        Zones zones = new Zones(seed);
        server.named("GetTariffsTypes", zones::tariffs);
        server.named("SetTariffsTypes", zones::setTariffs);
        server.named("SetCity", zones::setCity);
    }

    private static String login(DispatchServer.Call call) {
        return call.driver == null ? "" : call.driver.get("login").getAsString();
    }

    private static String param(DispatchServer.Call call, String name) throws DispatchServer.Failure {
        JsonElement value = call.body.get(name);
        if (value == null || value.isJsonNull()) throw new DispatchServer.Failure(400, "Missing " + name);
        return value.getAsString();
    }

    /** The tariff types, each with its status: "0" when the driver switched it off, else "1". */
    private JsonElement tariffs(DispatchServer.Call call) {
        Set<String> off = tariffsOff.getOrDefault(login(call), Set.of());
        JsonArray answer = new JsonArray();
        for (JsonElement t : seed.getAsJsonArray("tariffs")) {
            JsonObject tariff = t.getAsJsonObject().deepCopy();
            tariff.addProperty("Status", off.contains(tariff.get("TypeId").getAsString()) ? "0" : "1");
            answer.add(tariff);
        }
        return answer;
    }

    private JsonElement setTariffs(DispatchServer.Call call) throws DispatchServer.Failure {
        Set<String> known = new HashSet<>();
        seed.getAsJsonArray("tariffs").forEach(t -> known.add(t.getAsJsonObject().get("TypeId").getAsString()));
        Set<String> off = new HashSet<>();
        for (String id : param(call, "selectedTypes").split(",")) {
            if (id.isBlank()) continue;
            if (!known.contains(id)) throw new DispatchServer.Failure(400, "Unknown tariff type " + id);
            off.add(id);
        }
        if (off.equals(known)) throw new DispatchServer.Failure(400, "At least one tariff type must stay on");
        tariffsOff.put(login(call), off);
        return new com.google.gson.JsonPrimitive("Tariff types saved");
    }

    /** Moves the driver to the city: its settlement (the city's id and name). */
    private JsonElement setCity(DispatchServer.Call call) throws DispatchServer.Failure {
        String id = param(call, "cityId");
        for (JsonElement c : cities) {
            if (c.getAsJsonObject().get("id").getAsString().equals(id)) {
                cityOf.put(login(call), c.getAsJsonObject().get("id").getAsInt());
                return c.getAsJsonObject().deepCopy();
            }
        }
        throw new DispatchServer.Failure(404, "Unknown city " + id);
    }
}
