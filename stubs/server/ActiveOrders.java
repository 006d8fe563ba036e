/*
 * The stub server's active orders (seed key "activeorders"): named calls "AssignedOrders" (the
 * driver's assigned orders, and PassingOrders: whether the driver may take passing orders),
 * "PassedOrders" (the orders the driver passed on to other drivers) and "TakeBackPassedOrder" {id}
 * (a passed order is the driver's again) -> {message}. Kept per driver login.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class ActiveOrders {
    private final JsonObject seed;
    /** Per driver login ("" without a session): {assigned: [...], passed: [...]}. */
    private final Map<String, JsonObject> ordersOf = new ConcurrentHashMap<>();

    private ActiveOrders(JsonObject seed) {
        this.seed = seed.getAsJsonObject("activeorders");
    }

    static void install(DispatchServer server, JsonObject seed) {
        ActiveOrders a = new ActiveOrders(seed);
        server.named("AssignedOrders", call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("PassingOrders", a.seed.getAsJsonArray("passing").contains(new com.google.gson.JsonPrimitive(login(call))));
            answer.add("Orders", a.orders(call).getAsJsonArray("assigned"));
            return answer;
        });
        server.named("PassedOrders", call -> a.orders(call).getAsJsonArray("passed"));
        server.named("TakeBackPassedOrder", a::takeBack);
    }

    private static String login(DispatchServer.Call call) {
        return call.driver == null ? "" : call.driver.get("login").getAsString();
    }

    private JsonObject orders(DispatchServer.Call call) {
        return ordersOf.computeIfAbsent(login(call), l -> {
            JsonElement own = seed.getAsJsonObject("drivers").get(l);
            if (own != null) return own.getAsJsonObject().deepCopy();
            JsonObject none = new JsonObject();
            none.add("assigned", new JsonArray());
            none.add("passed", new JsonArray());
            return none;
        });
    }

    private JsonElement takeBack(DispatchServer.Call call) throws DispatchServer.Failure {
        JsonElement id = call.body.get("id");
        if (id == null || id.isJsonNull()) throw new DispatchServer.Failure(400, "Missing id");
        JsonObject orders = orders(call);
        JsonArray passed = orders.getAsJsonArray("passed");
        for (JsonElement o : passed) {
            if (o.getAsJsonObject().get("Id").getAsLong() == id.getAsLong()) {
                passed.remove(o);
                orders.getAsJsonArray("assigned").add(o);
                JsonObject answer = new JsonObject();
                answer.addProperty("message", "Order " + id.getAsLong() + " (" + o.getAsJsonObject().get("Address").getAsString() + ") is yours again");
                return answer;
            }
        }
        throw new DispatchServer.Failure(404, "This order is no longer passed on");
    }
}
