/*
 * The stub server's calls of the order notification settings (seed key "ordernotifications"):
 * "OrderNotifications" -> {title, items: [{Id, Title, Rating, IsChecked}]} (a switch row when
 * IsChecked, on at Rating 1; the intercity row, Id "directionsRow", counts the enabled directions),
 * "SetOrderNotification" {id, rating} (a switch row only, rating 0 or 1; answers the settings).
 * Intercity directions: "IntercityDirections" (the driver's), "SetIntercityDirectionEnabled"
 * {id, enabled}, "CreateIntercityDirection" {fromId, toId (null: any city), days [1-7], timeFrom,
 * timeTo} (places from the seed's "cities"; enabled at once) and "RemoveIntercityDirection" {id},
 * each answering the directions as they are then. For the drivers under "off" the settings can't
 * be had (403).
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class OrderNotifications {
    private final JsonObject seed;
    /** Per driver login ("" without a session): the settings rows, and the directions. */
    private final Map<String, List<JsonObject>> rowsOf = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> directionsOf = new ConcurrentHashMap<>();

    private OrderNotifications(JsonObject seed) {
        this.seed = seed.getAsJsonObject("ordernotifications");
    }

    static void install(DispatchServer server, JsonObject seed) {
        OrderNotifications n = new OrderNotifications(seed);
        server.named("OrderNotifications", n::settings);
        server.named("SetOrderNotification", call -> {
            JsonObject row = find(n.list(call, "items", n.rowsOf), number(call, "id"));
            int rating = number(call, "rating");
            if (!row.get("IsChecked").getAsBoolean() || rating < 0 || rating > 1) throw new DispatchServer.Failure(400, "This setting is not a switch");
            row.addProperty("Rating", rating);
            return n.settings(call);
        });
        server.named("IntercityDirections", call -> n.directions(call));
        server.named("SetIntercityDirectionEnabled", call -> {
            JsonElement enabled = call.body.get("enabled");
            if (enabled == null || enabled.isJsonNull()) throw new DispatchServer.Failure(400, "Missing enabled");
            find(n.list(call, "directions", n.directionsOf), number(call, "id")).addProperty("Enabled", enabled.getAsBoolean());
            return n.directions(call);
        });
        server.named("CreateIntercityDirection", call -> {
            List<JsonObject> list = n.list(call, "directions", n.directionsOf);
            JsonObject direction = new JsonObject();
            direction.addProperty("Id", list.stream().mapToInt(d -> d.get("Id").getAsInt()).max().orElse(0) + 1);
            direction.addProperty("Enabled", true);
            direction.add("Departure", city(seed, call.body.get("fromId"), "Choose where you leave from"));
            JsonElement to = call.body.get("toId");
            direction.add("Destination", to == null || to.isJsonNull() ? null : city(seed, to, "Unknown city"));
            JsonArray days = new JsonArray();
            JsonElement asked = call.body.get("days");
            if (asked == null || !asked.isJsonArray() || asked.getAsJsonArray().isEmpty()) throw new DispatchServer.Failure(400, "Choose the days");
            for (JsonElement d : asked.getAsJsonArray()) {
                if (d.getAsInt() < 1 || d.getAsInt() > 7) throw new DispatchServer.Failure(400, "Wrong day");
                JsonObject day = new JsonObject();
                day.addProperty("Day", d.getAsInt());
                days.add(day);
            }
            direction.add("Days", days);
            for (String key : new String[] {"timeFrom", "timeTo"}) {
                JsonElement time = call.body.get(key);
                if (time == null || !time.getAsString().matches("([01]\\d|2[0-3]):[0-5]\\d")) throw new DispatchServer.Failure(400, "Wrong time");
                direction.addProperty(key.equals("timeFrom") ? "TimeFrom" : "TimeTo", time.getAsString());
            }
            list.add(direction);
            return n.directions(call);
        });
        server.named("RemoveIntercityDirection", call -> {
            List<JsonObject> list = n.list(call, "directions", n.directionsOf);
            list.remove(find(list, number(call, "id")));
            return n.directions(call);
        });
    }

    /** The city {Id, Name} of the seed's "cities" with the id [id], else a 400 saying [missing]. */
    private static JsonObject city(JsonObject seed, JsonElement id, String missing) throws DispatchServer.Failure {
        if (id != null && !id.isJsonNull()) {
            for (JsonElement c : seed.getAsJsonArray("cities")) {
                if (c.getAsJsonObject().get("id").getAsInt() != id.getAsInt()) continue;
                JsonObject place = new JsonObject();
                place.addProperty("Id", id.getAsInt());
                place.addProperty("Name", c.getAsJsonObject().get("name").getAsString());
                return place;
            }
        }
        throw new DispatchServer.Failure(400, missing);
    }

    private List<JsonObject> list(DispatchServer.Call call, String key, Map<String, List<JsonObject>> of) throws DispatchServer.Failure {
        String login = call.driver == null ? "" : call.driver.get("login").getAsString();
        for (JsonElement off : seed.getAsJsonArray("off")) {
            if (off.getAsString().equals(login)) throw new DispatchServer.Failure(403, "Order notifications are not available to you");
        }
        return of.computeIfAbsent(login, l -> {
            List<JsonObject> list = new ArrayList<>();
            seed.getAsJsonArray(key).forEach(f -> list.add(f.getAsJsonObject().deepCopy()));
            return list;
        });
    }

    private static JsonObject find(List<JsonObject> list, int id) throws DispatchServer.Failure {
        for (JsonObject o : list) if (o.get("Id").getAsInt() == id) return o;
        throw new DispatchServer.Failure(404, "Not found");
    }

    private static int number(DispatchServer.Call call, String key) throws DispatchServer.Failure {
        JsonElement e = call.body.get(key);
        if (e == null || e.isJsonNull()) throw new DispatchServer.Failure(400, "Missing " + key);
        return e.getAsInt();
    }

    private JsonElement settings(DispatchServer.Call call) throws DispatchServer.Failure {
        List<JsonObject> directions = list(call, "directions", directionsOf);
        JsonArray items = new JsonArray();
        for (JsonObject row : list(call, "items", rowsOf)) {
            JsonObject item = row.deepCopy();
            if (item.get("Id").getAsInt() == seed.get("directionsRow").getAsInt()) {
                item.addProperty("Rating", directions.stream().filter(d -> d.get("Enabled").getAsBoolean()).count());
            }
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("title", seed.get("title").getAsString());
        answer.add("items", items);
        return answer;
    }

    private JsonElement directions(DispatchServer.Call call) throws DispatchServer.Failure {
        JsonArray answer = new JsonArray();
        list(call, "directions", directionsOf).forEach(answer::add);
        return answer;
    }
}
