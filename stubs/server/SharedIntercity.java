/*
 * The stub server's calls of the driver's shared intercity trips (seed key "sharedintercity":
 * per driver login the trips, kept in memory; the cars and the currency are the ones Money keeps):
 *   "SharedIntercityRoutes" -> {routes: [{id, from, to, carId, seats, departureTime, seatPrice, comment}]}
 *     (from and to: {address, cityId, city}; departureTime in epoch milliseconds)
 *   "SharedIntercityForm" {id?} -> {currency, cars: [{id, name}], route?}; 404 for a trip not the driver's
 *   "SaveSharedIntercityRoute" {id?, from, to, carId, seats, departureTime, seatPrice, comment} -> {id, message};
 *     without an id a new trip is stored, with one that trip is changed; 400 for a missing end, a car
 *     not the driver's, seats outside 1-8, a departure not later than now or a price not above 0
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class SharedIntercity {
    private final JsonObject seed;
    /** Per driver login ("" without a session): {routes}. */
    private final Map<String, JsonObject> drivers = new ConcurrentHashMap<>();

    private SharedIntercity(JsonObject seed) {
        this.seed = seed.getAsJsonObject("sharedintercity");
    }

    static void install(DispatchServer server, JsonObject seed) {
        SharedIntercity s = new SharedIntercity(seed);
        server.named("SharedIntercityRoutes", call -> {
            JsonObject answer = new JsonObject();
            answer.add("routes", s.of(call).getAsJsonArray("routes"));
            return answer;
        });
        server.named("SharedIntercityForm", call -> {
            JsonObject driver = s.of(call);
            JsonObject answer = new JsonObject();
            answer.add("currency", seed.getAsJsonObject("money").get("currency"));
            answer.add("cars", cars(server, call));
            if (call.body.has("id")) answer.add("route", find(driver.getAsJsonArray("routes"), call.body.get("id").getAsLong()));
            return answer;
        });
        server.named("SaveSharedIntercityRoute", call -> s.save(call, cars(server, call)));
    }

    /** The calling driver's cars as the form lists them [{id, name}], from the one list that Money keeps. */
    private static JsonArray cars(DispatchServer server, DispatchServer.Call call) throws DispatchServer.Failure {
        return Profile.autos(Money.cars(server, call));
    }

    private JsonObject of(DispatchServer.Call call) {
        String login = call.driver == null ? "" : call.driver.get("login").getAsString();
        return drivers.computeIfAbsent(login, l -> {
            JsonElement own = seed.getAsJsonObject("drivers").get(l);
            JsonObject state = own == null ? new JsonObject() : own.getAsJsonObject().deepCopy();
            if (!state.has("routes")) state.add("routes", new JsonArray());
            return state;
        });
    }

    private static JsonObject find(JsonArray routes, long id) throws DispatchServer.Failure {
        for (JsonElement r : routes) if (r.getAsJsonObject().get("id").getAsLong() == id) return r.getAsJsonObject();
        throw new DispatchServer.Failure(404, "No such trip");
    }

    private JsonElement save(DispatchServer.Call call, JsonArray cars) throws DispatchServer.Failure {
        JsonObject driver = of(call);
        JsonObject b = call.body;
        if (!b.has("from") || !b.has("to")) throw new DispatchServer.Failure(400, "Choose where the trip starts and ends");
        boolean ownCar = false;
        for (JsonElement c : cars) ownCar |= b.has("carId") && c.getAsJsonObject().get("id").getAsLong() == b.get("carId").getAsLong();
        if (!ownCar) throw new DispatchServer.Failure(400, "Choose one of your cars");
        int seats = b.has("seats") ? b.get("seats").getAsInt() : 0;
        if (seats < 1 || seats > 8) throw new DispatchServer.Failure(400, "A trip takes 1 to 8 passengers");
        if (!b.has("departureTime") || b.get("departureTime").getAsLong() <= System.currentTimeMillis()) {
            throw new DispatchServer.Failure(400, "The departure must be later than now");
        }
        if (!b.has("seatPrice") || b.get("seatPrice").getAsDouble() <= 0) throw new DispatchServer.Failure(400, "Set the price of a seat");
        JsonArray routes = driver.getAsJsonArray("routes");
        JsonObject route;
        String message;
        if (b.has("id")) {
            route = find(routes, b.get("id").getAsLong());
            message = "The trip is saved";
        } else {
            long id = 0;
            for (JsonElement r : routes) id = Math.max(id, r.getAsJsonObject().get("id").getAsLong());
            route = new JsonObject();
            route.addProperty("id", id + 1);
            routes.add(route);
            message = "The trip is created";
        }
        for (String key : new String[] {"from", "to", "carId", "seats", "departureTime", "seatPrice", "comment"}) {
            if (b.has(key)) route.add(key, b.get(key)); else route.remove(key);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", route.get("id").getAsLong());
        answer.addProperty("message", message);
        return answer;
    }
}
