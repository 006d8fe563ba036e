/*
 * The stub server's calls of the order groups, order lists, zones, tariff filter and city (seed
 * key "zones": the tariff types, the order lists, the zones with their subzones and the
 * destination filter; the orders are the free ones of Orders' store, of the tariff types the driver
 * has on: one requested, taken or over leaves the lists). The state is kept per driver:
 *   named GetGroups {fullinfo}: the "orders" lists and the "zones" with their order counts (the
 *         entries themselves only with fullinfo=1)
 *   named GetOrderList {zone, search}: the free orders of a zone or list ("-12" all, "-1" advance: those
 *         of the zone "advance"), those whose addresses hold the search text
 *   named GetOrdersHistory: the driver's completed orders {Id, Addresses, DateCompleteInfo}
 *   named GetTariffsTypes; SetTariffsTypes {selectedTypes: the ids switched off, comma-joined}
 *   named SetCity {cityId, source}: the settlement of the city
 *   GET zones: {zones}; GET zones/{id}/subzones: [{id, name}]; GET zones/{id}/orders: the zone's orders as rows {key, title (the order
 *         id), value}; GET zones/nearby?lat=&lon=: the subzones within 3 km as {id, name, type}
 *   GET zones/filter: the names in the destination filter; POST zones/filter {filter}: sets it
 *         (null switches it off)
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers the dispatch calls on zones, order lists, tariff types and cities from the seed's
 * "zones" section and the shared order store, once install has bound its handlers to the server.
 * The handlers share state kept per login, with "" standing for a call that has no driver. The
 * tariff types a driver switches off are stored as TypeIds, and ordersOf maps them through the
 * seed's tariffs to Titles, which it then matches against each order's TariffName. That lookup is
 * used by the group counts, the order list, the zone orders and the subzone check, so a change to
 * it reaches all four answers.
 */
final class Zones {
    private final JsonObject seed;
    private final JsonArray cities;
    private final Orders store;
    /** Per driver login ("" without a session): the tariff type ids switched off, the city, the destination filter. */
    private final Map<String, Set<String>> tariffsOff = new ConcurrentHashMap<>();
    private final Map<String, Integer> cityOf = new ConcurrentHashMap<>();
    private final Map<String, JsonElement> whitelist = new ConcurrentHashMap<>();

    private Zones(JsonObject seed, Orders store) {
        this.seed = seed.getAsJsonObject("zones");
        this.cities = seed.getAsJsonArray("cities");
        this.store = store;
    }

    static void install(DispatchServer server, JsonObject seed, Orders store) {
        Zones zones = new Zones(seed, store);
        server.named("GetGroups", zones::groups);
        server.named("GetOrderList", zones::orderList);
        server.named("GetOrdersHistory", zones::history);
        server.named("GetTariffsTypes", zones::tariffs);
        server.named("SetTariffsTypes", zones::setTariffs);
        server.named("SetCity", zones::setCity);
        server.route("zones", zones::zones);
    }

    private static String login(DispatchServer.Call call) {
        return call.driver == null ? "" : call.driver.get("login").getAsString();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String param(DispatchServer.Call call, String name) throws DispatchServer.Failure {
        JsonElement value = call.body.get(name);
        if (value == null || value.isJsonNull()) throw new DispatchServer.Failure(400, "Missing " + name);
        return value.getAsString();
    }

    private static JsonObject message(String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", text);
        return answer;
    }

    /** The driver's free orders of a zone id, of the list "-12" (all) or "-1" (advance); null for an unknown id. */
    private List<JsonObject> ordersOf(String zone, String login) {
        List<JsonObject> list = new ArrayList<>();
        boolean known = "-12".equals(zone) || "-1".equals(zone);
        for (JsonElement z : seed.getAsJsonArray("zones")) known |= zone.equals(str(z.getAsJsonObject(), "id"));
        if (!known) return null;
        Set<String> ids = tariffsOff.getOrDefault(login, Set.of()), off = new HashSet<>();
        for (JsonElement t : seed.getAsJsonArray("tariffs")) if (ids.contains(str(t.getAsJsonObject(), "TypeId"))) off.add(str(t.getAsJsonObject(), "Title"));
        for (JsonObject order : store.orders.values()) {
            if (!"free".equals(str(order, "State")) || off.contains(str(order, "TariffName"))) continue;
            if ("-12".equals(zone) || ("-1".equals(zone) && "advance".equals(str(order, "Zone"))) || zone.equals(str(order, "Zone"))) list.add(order);
        }
        return list;
    }

    private JsonObject group(String id, String name, JsonArray entries, boolean fullInfo, String login) {
        JsonObject group = new JsonObject();
        group.addProperty("id", id);
        group.addProperty("name", name);
        JsonArray keys = new JsonArray();
        JsonArray filters = new JsonArray();
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject();
            JsonObject key = new JsonObject();
            key.add("id", entry.get("id"));
            key.add("name", entry.get("name"));
            keys.add(key);
            JsonObject filter = new JsonObject();
            filter.add("id", entry.get("id"));
            filter.addProperty("orderCount", ordersOf(str(entry, "id"), login).size());
            if (entry.has("distance")) filter.add("distance", entry.get("distance"));
            filters.add(filter);
        }
        if (fullInfo) group.add("keys", keys);
        group.add("filters", filters);
        return group;
    }

    private JsonElement groups(DispatchServer.Call call) {
        boolean fullInfo = "1".equals(str(call.body, "fullinfo"));
        JsonArray answer = new JsonArray();
        answer.add(group("orders", "Order lists", seed.getAsJsonArray("lists"), fullInfo, login(call)));
        answer.add(group("zones", "Zones", seed.getAsJsonArray("zones"), fullInfo, login(call)));
        return answer;
    }

    private JsonElement orderList(DispatchServer.Call call) throws DispatchServer.Failure {
        String zone = param(call, "zone");
        String search = str(call.body, "search");
        List<JsonObject> list = ordersOf(zone, login(call));
        if (list == null) throw new DispatchServer.Failure(404, "Unknown zone " + zone);
        JsonArray answer = new JsonArray();
        for (JsonObject order : list) {
            String text = (order.has("From") ? str(order, "From") + " " + str(order, "To") : String.valueOf(order.get("Addresses"))).toLowerCase(Locale.ROOT);
            if (search != null && !search.isBlank() && !text.contains(search.toLowerCase(Locale.ROOT))) continue;
            JsonObject row = new JsonObject();
            row.add("Id", order.get("Id"));
            row.addProperty("Hash", (str(order, "State") + order.get("Price")).hashCode());
            row.addProperty("From", order.has("From") ? str(order, "From") : address(order, 0));
            row.addProperty("To", order.has("To") ? str(order, "To") : address(order, 1));
            row.addProperty("Price", str(order, "Price"));
            row.addProperty("Distance", str(order, "Distance"));
            row.addProperty("Time", order.has("Time") ? str(order, "Time") : str(order, "Duration"));
            answer.add(row);
        }
        return answer;
    }

    /** The driver's completed orders, to pick one for a ticket. */
    private JsonElement history(DispatchServer.Call call) throws DispatchServer.Failure {
        if (call.driver == null) throw new DispatchServer.Failure(401, "The session has ended");
        JsonArray answer = new JsonArray();
        for (JsonObject order : store.orders.values()) {
            if (!"completed".equals(str(order, "State")) || !login(call).equals(str(order, "Driver"))) continue;
            JsonObject row = new JsonObject();
            row.add("Id", order.get("Id"));
            row.add("Addresses", order.get("Addresses"));
            row.addProperty("DateCompleteInfo", order.has("Completed") ? str(order, "Completed") : "Completed");
            answer.add(row);
        }
        return answer;
    }

    private static String address(JsonObject order, int index) {
        JsonArray addresses = order.getAsJsonArray("Addresses");
        return addresses != null && addresses.size() > index ? str(addresses.get(index).getAsJsonObject(), "Text") : null;
    }

    private JsonElement zones(DispatchServer.Call call) throws DispatchServer.Failure {
        String[] parts = call.path.split("/");
        if (call.path.isEmpty()) {
            JsonArray list = new JsonArray();
            for (JsonElement z : seed.getAsJsonArray("zones")) {
                JsonObject zone = new JsonObject();
                zone.add("id", z.getAsJsonObject().get("id"));
                zone.add("name", z.getAsJsonObject().get("name"));
                list.add(zone);
            }
            JsonObject answer = new JsonObject();
            answer.add("zones", list);
            return answer;
        }
        if (parts[0].equals("filter")) return "POST".equals(call.method) ? setFilter(call) : whitelist.getOrDefault(login(call), seed.get("whitelist"));
        if (parts[0].equals("nearby")) return nearby(call);
        if (parts.length == 2 && parts[1].equals("subzones")) {
            if (ordersOf(parts[0], login(call)) == null) throw new DispatchServer.Failure(404, "Unknown zone " + parts[0]);
            JsonArray answer = new JsonArray();
            for (JsonElement s : seed.getAsJsonArray("subzones")) {
                if (!parts[0].equals(str(s.getAsJsonObject(), "zone"))) continue;
                JsonObject item = new JsonObject();
                item.add("id", s.getAsJsonObject().get("id"));
                item.add("name", s.getAsJsonObject().get("name"));
                answer.add(item);
            }
            return answer;
        }
        if (parts.length == 2 && parts[1].equals("orders")) {
            List<JsonObject> list = ordersOf(parts[0], login(call));
            if (list == null) throw new DispatchServer.Failure(404, "Unknown zone " + parts[0]);
            JsonArray answer = new JsonArray();
            for (JsonObject order : list) {
                JsonObject row = new JsonObject();
                row.addProperty("key", str(order, "Id"));
                row.addProperty("title", str(order, "Id"));
                row.addProperty("value", (order.has("From") ? str(order, "From") + " → " + str(order, "To") : address(order, 0) + " → " + address(order, 1)) + ", " + str(order, "Price"));
                answer.add(row);
            }
            return answer;
        }
        throw new DispatchServer.Failure(404, "Unknown path zones/" + call.path);
    }

    private JsonElement setFilter(DispatchServer.Call call) throws DispatchServer.Failure {
        JsonElement filter = call.body.get("filter");
        if (filter == null || filter.isJsonNull()) {
            whitelist.put(login(call), new JsonArray());
            return message("The destination filter is off");
        }
        Set<String> names = new HashSet<>();
        seed.getAsJsonArray("zones").forEach(z -> names.add(str(z.getAsJsonObject(), "name")));
        for (JsonElement name : filter.getAsJsonArray()) {
            if (!names.contains(name.getAsString())) throw new DispatchServer.Failure(400, "Unknown zone " + name.getAsString());
        }
        whitelist.put(login(call), filter.deepCopy());
        return message("The destination filter is saved");
    }

    private JsonElement nearby(DispatchServer.Call call) throws DispatchServer.Failure {
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(call.query.get("lat"));
            lon = Double.parseDouble(call.query.get("lon"));
        } catch (NullPointerException | NumberFormatException e) {
            throw new DispatchServer.Failure(400, "Missing location");
        }
        JsonArray answer = new JsonArray();
        for (JsonElement s : seed.getAsJsonArray("subzones")) {
            JsonObject sub = s.getAsJsonObject();
            double dLat = Math.toRadians(sub.get("lat").getAsDouble() - lat);
            double dLon = Math.toRadians(sub.get("lon").getAsDouble() - lon) * Math.cos(Math.toRadians(lat));
            if (6371 * Math.sqrt(dLat * dLat + dLon * dLon) > 3) continue;
            JsonObject item = new JsonObject();
            item.add("id", sub.get("id"));
            item.add("name", sub.get("name"));
            item.addProperty("type", "subzone");
            answer.add(item);
        }
        return answer;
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
        return new JsonPrimitive("Tariff types saved");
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
