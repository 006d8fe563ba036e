/*
 * The stub server's calls of the auto-assign filters (seed key "autoassign"): named calls
 * "AutoAssignFilters" (the driver's filters, in their order), "AutoAssignFilter" {id} (one filter
 * with the colours and its options; id -1: a new filter's), "SaveAutoAssignFilter" {id, name,
 * color, options: {code: value}}, "RemoveAutoAssignFilter" {id} and "SortAutoAssignFilters" {ids:
 * comma-joined}. The filters are kept per driver; read-only ones can't be changed or removed, and
 * for the drivers under "off" auto-assign is off (403).
 * Orders along the way: "AlongWayWaypoints" (the driver's places), "AddAlongWayWaypoint" {address,
 * lat, lon}, "CheckAlongWayWaypoint" {id, checked}, "RemoveAlongWayWaypoint" {id} (each answers the
 * places as they are then) and "SearchAlongWayOrders" {ids: the ticked places} -> {message}.
 * Number options: "AutoAssignNumberOption" {id} and "SetAutoAssignNumberOption" {id, value} (a
 * number within the option's range, or null to clear it).
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class AutoAssign {
    private final JsonObject seed;
    /** Per driver login ("" without a session): the filters in their order. */
    private final Map<String, List<JsonObject>> filtersOf = new ConcurrentHashMap<>();
    /** Per driver login: the number options' values. */
    private final Map<String, Map<String, JsonElement>> numbersOf = new ConcurrentHashMap<>();
    /** Per driver login: the places orders along the way go to. */
    private final Map<String, List<JsonObject>> placesOf = new ConcurrentHashMap<>();

    private AutoAssign(JsonObject seed) {
        this.seed = seed.getAsJsonObject("autoassign");
    }

    static void install(DispatchServer server, JsonObject seed) {
        AutoAssign a = new AutoAssign(seed);
        server.named("AutoAssignFilters", a::list);
        server.named("AutoAssignFilter", a::filter);
        server.named("SaveAutoAssignFilter", a::save);
        server.named("RemoveAutoAssignFilter", a::remove);
        server.named("SortAutoAssignFilters", a::sort);
        server.named("AlongWayWaypoints", call -> a.places(call, list -> { }));
        server.named("AddAlongWayWaypoint", a::addPlace);
        server.named("CheckAlongWayWaypoint", call -> {
            int id = id(call);
            return a.places(call, list -> a.place(list, id).addProperty("Checked", call.body.get("checked").getAsBoolean()));
        });
        server.named("RemoveAlongWayWaypoint", call -> {
            int id = id(call);
            return a.places(call, list -> list.remove(a.place(list, id)));
        });
        server.named("SearchAlongWayOrders", a::search);
        server.named("AutoAssignNumberOption", a::numberOption);
        server.named("SetAutoAssignNumberOption", a::setNumberOption);
    }

    private List<JsonObject> filters(DispatchServer.Call call) throws DispatchServer.Failure {
        String login = call.driver == null ? "" : call.driver.get("login").getAsString();
        for (JsonElement off : seed.getAsJsonArray("off")) {
            if (off.getAsString().equals(login)) throw new DispatchServer.Failure(403, "Auto-assign is off for you");
        }
        return filtersOf.computeIfAbsent(login, l -> {
            List<JsonObject> list = new ArrayList<>();
            seed.getAsJsonArray("filters").forEach(f -> list.add(f.getAsJsonObject().deepCopy()));
            return list;
        });
    }

    private JsonObject find(List<JsonObject> filters, int id) throws DispatchServer.Failure {
        for (JsonObject f : filters) if (f.get("Id").getAsInt() == id) return f;
        throw new DispatchServer.Failure(404, "No such filter");
    }

    private static int id(DispatchServer.Call call) throws DispatchServer.Failure {
        JsonElement id = call.body.get("id");
        if (id == null || id.isJsonNull()) throw new DispatchServer.Failure(400, "Missing id");
        return id.getAsInt();
    }

    private JsonElement list(DispatchServer.Call call) throws DispatchServer.Failure {
        JsonArray answer = new JsonArray();
        for (JsonObject f : filters(call)) {
            JsonObject row = f.deepCopy();
            row.remove("Options");
            answer.add(row);
        }
        return answer;
    }

    /** The filter with its options' values (none for a new one). */
    private JsonElement filter(DispatchServer.Call call) throws DispatchServer.Failure {
        List<JsonObject> filters = filters(call);
        int id = id(call);
        JsonObject f = id == -1 ? null : find(filters, id);
        JsonObject answer = new JsonObject();
        answer.addProperty("Name", f == null ? "" : f.get("Name").getAsString());
        answer.add("Color", f == null ? null : f.get("Color"));
        answer.add("Colors", seed.getAsJsonArray("colors"));
        JsonArray options = new JsonArray();
        for (JsonElement o : seed.getAsJsonArray("options")) {
            JsonObject option = o.getAsJsonObject().deepCopy();
            JsonElement value = f == null ? null : f.getAsJsonObject("Options").get(option.get("Code").getAsString());
            if (value != null) option.add("Value", value);
            options.add(option);
        }
        answer.add("Options", options);
        return answer;
    }

    private JsonElement save(DispatchServer.Call call) throws DispatchServer.Failure {
        List<JsonObject> filters = filters(call);
        int id = id(call);
        JsonElement name = call.body.get("name");
        if (name == null || name.isJsonNull() || name.getAsString().isBlank()) throw new DispatchServer.Failure(400, "The filter needs a name");
        JsonObject f;
        synchronized (filters) {
            if (id == -1) {
                f = new JsonObject();
                f.addProperty("Id", filters.stream().mapToInt(x -> x.get("Id").getAsInt()).max().orElse(0) + 1);
                f.addProperty("IsCurrent", 0);
                f.addProperty("IsReadonly", 0);
                filters.add(f);
            } else {
                f = find(filters, id);
                if (f.get("IsReadonly").getAsInt() == 1) throw new DispatchServer.Failure(400, "This filter can't be changed");
            }
        }
        f.addProperty("Name", name.getAsString());
        f.add("Color", call.body.get("color"));
        JsonObject options = new JsonObject();
        JsonObject given = call.body.has("options") ? call.body.getAsJsonObject("options") : new JsonObject();
        for (JsonElement o : seed.getAsJsonArray("options")) {
            String code = o.getAsJsonObject().get("Code").getAsString();
            if (given.has(code) && !given.get(code).isJsonNull()) options.add(code, given.get(code));
        }
        f.add("Options", options);
        return new JsonObject();
    }

    /** Removes a filter; when it was the active one, the first left becomes active. */
    private JsonElement remove(DispatchServer.Call call) throws DispatchServer.Failure {
        List<JsonObject> filters = filters(call);
        synchronized (filters) {
            JsonObject f = find(filters, id(call));
            if (f.get("IsReadonly").getAsInt() == 1) throw new DispatchServer.Failure(400, "This filter can't be removed");
            filters.remove(f);
            if (f.get("IsCurrent").getAsInt() == 1 && !filters.isEmpty()) filters.get(0).addProperty("IsCurrent", 1);
        }
        return new JsonObject();
    }

    /** Puts the filters in the order of the ids given, which must be all of them. */
    private JsonElement sort(DispatchServer.Call call) throws DispatchServer.Failure {
        List<JsonObject> filters = filters(call);
        JsonElement ids = call.body.get("ids");
        if (ids == null || ids.isJsonNull()) throw new DispatchServer.Failure(400, "Missing ids");
        synchronized (filters) {
            List<JsonObject> sorted = new ArrayList<>();
            for (String id : ids.getAsString().split(",")) sorted.add(find(filters, Integer.parseInt(id.trim())));
            if (sorted.size() != filters.size() || !sorted.containsAll(filters)) throw new DispatchServer.Failure(400, "The order must list every filter once");
            filters.clear();
            filters.addAll(sorted);
        }
        return new JsonObject();
    }

    private interface Change {
        void apply(List<JsonObject> places) throws DispatchServer.Failure;
    }

    /** Applies [change] to the driver's places and answers them. */
    private JsonElement places(DispatchServer.Call call, Change change) throws DispatchServer.Failure {
        String login = call.driver == null ? "" : call.driver.get("login").getAsString();
        List<JsonObject> places = placesOf.computeIfAbsent(login, l -> {
            List<JsonObject> list = new ArrayList<>();
            seed.getAsJsonArray("places").forEach(p -> list.add(p.getAsJsonObject().deepCopy()));
            return list;
        });
        JsonArray answer = new JsonArray();
        synchronized (places) {
            change.apply(places);
            places.forEach(answer::add);
        }
        return answer;
    }

    private JsonObject place(List<JsonObject> places, int id) throws DispatchServer.Failure {
        for (JsonObject p : places) if (p.get("Id").getAsInt() == id) return p;
        throw new DispatchServer.Failure(404, "No such place");
    }

    private JsonElement addPlace(DispatchServer.Call call) throws DispatchServer.Failure {
        JsonElement address = call.body.get("address");
        if (address == null || address.isJsonNull() || address.getAsString().isBlank()) throw new DispatchServer.Failure(400, "Missing address");
        return places(call, list -> {
            JsonObject p = new JsonObject();
            p.addProperty("Id", list.stream().mapToInt(x -> x.get("Id").getAsInt()).max().orElse(0) + 1);
            p.add("Address", address);
            p.add("Lat", call.body.get("lat"));
            p.add("Lon", call.body.get("lon"));
            p.addProperty("Checked", true);
            list.add(p);
        });
    }

    /** Starts the search towards the ticked places: the driver gets offers along the way from now on. */
    private JsonElement search(DispatchServer.Call call) throws DispatchServer.Failure {
        JsonElement ids = call.body.get("ids");
        if (ids == null || ids.isJsonNull() || ids.getAsString().isBlank()) throw new DispatchServer.Failure(400, "Tick at least one place");
        List<String> names = new ArrayList<>();
        places(call, list -> {
            for (String id : ids.getAsString().split(",")) names.add(place(list, Integer.parseInt(id.trim())).get("Address").getAsString());
        });
        JsonObject answer = new JsonObject();
        answer.addProperty("message", "Looking for orders towards " + String.join(", ", names));
        return answer;
    }

    private JsonObject numberSeed(String id) throws DispatchServer.Failure {
        for (JsonElement o : seed.getAsJsonArray("numberOptions")) if (o.getAsJsonObject().get("Id").getAsString().equals(id)) return o.getAsJsonObject();
        throw new DispatchServer.Failure(404, "No such option");
    }

    private Map<String, JsonElement> numbers(DispatchServer.Call call) {
        return numbersOf.computeIfAbsent(call.driver == null ? "" : call.driver.get("login").getAsString(), l -> new ConcurrentHashMap<>());
    }

    private JsonElement numberOption(DispatchServer.Call call) throws DispatchServer.Failure {
        String id = call.body.get("id").getAsString();
        JsonObject option = numberSeed(id).deepCopy();
        JsonElement value = numbers(call).get(id);
        if (value != null) option.add("Value", value);
        return option;
    }

    private JsonElement setNumberOption(DispatchServer.Call call) throws DispatchServer.Failure {
        String id = call.body.get("id").getAsString();
        JsonObject option = numberSeed(id);
        JsonElement value = call.body.get("value");
        if (value != null && !value.isJsonNull()) {
            double number;
            try {
                number = Double.parseDouble(value.getAsString());
            } catch (NumberFormatException e) {
                throw new DispatchServer.Failure(400, "Not a number");
            }
            if ((option.has("Min") && number < option.get("Min").getAsDouble()) || (option.has("Max") && number > option.get("Max").getAsDouble()))
                throw new DispatchServer.Failure(400, "The value is out of range");
        }
        numbers(call).put(id, value == null ? com.google.gson.JsonNull.INSTANCE : value);
        return new JsonObject();
    }
}
