/*
 * The stub server's update call, which the app sends at once on the main screen and then every
 * UpdatePeriod seconds (seed key "updates"):
 *   named UpdateEx {telemetry: reason, lat, lon, order...} -> {Status: {Status, UpdatePeriod},
 *       OrderInfo: the driver's current order (the one last accepted of those not yet over; without
 *       one, an order the driver requested becomes theirs, as a dispatcher gives it),
 *       Delays: the minutes the driver may ask to be late by}
 * The status is the order's step (MISSION_START once accepted, MIS_DO_WAITING at the client,
 * MISSION_DO on the way, MIS_DO_DESTINATION at the end) or, without an order, the driver's shift
 * state; the telemetry is kept on the driver ("Telemetry").
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Map;

final class Updates {
    private static final Map<String, String> STATUSES = Map.of("accepted", "MISSION_START", "in-start-point", "MIS_DO_WAITING",
            "on-way", "MISSION_DO", "pickup-package", "MISSION_DO", "in-destination", "MIS_DO_DESTINATION");

    static void install(DispatchServer server, Orders orders, JsonObject seed) {
        server.named("UpdateEx", call -> {
            String login = Orders.login(call);
            call.driver.add("Telemetry", call.body);
            JsonObject current = null;
            for (JsonObject order : orders.orders.values()) {
                if (!login.equals(Orders.str(order, "Driver")) || !STATUSES.containsKey(Orders.str(order, "State"))) continue;
                if (current == null || stamp(order) > stamp(current)) current = order;
            }
            for (JsonObject order : orders.orders.values()) synchronized (order) {
                if (current != null || !"requested".equals(Orders.str(order, "State")) || !login.equals(Orders.str(order, "RequestedBy"))) continue;
                Orders.take(order, login);
                current = order;
            }
            JsonObject status = new JsonObject();
            status.addProperty("Status", current == null ? Orders.str(call.driver, "status") : STATUSES.get(Orders.str(current, "State")));
            status.add("UpdatePeriod", seed.get("updatePeriod"));
            JsonObject answer = new JsonObject();
            answer.add("Status", status);
            if (current != null) answer.add("OrderInfo", info(current));
            answer.add("Delays", seed.get("delays"));
            return answer;
        });
    }

    private static long stamp(JsonObject order) {
        return order.has("AcceptedAt") ? order.get("AcceptedAt").getAsLong() : 0;
    }

    /** The order as the current-order panel reads it, with the first address's coordinates and the stops the map shows. */
    private static JsonObject info(JsonObject order) {
        synchronized (order) {
            JsonObject info = new JsonObject(), details = new JsonObject(), price = new JsonObject();
            info.addProperty("id", Orders.str(order, "Id"));
            info.addProperty("State", Orders.str(order, "State"));
            info.addProperty("Cost", Orders.str(order, "Price"));
            JsonArray addresses = order.getAsJsonArray("Addresses");
            JsonObject first = addresses.get(0).getAsJsonObject();
            if (first.has("Latitude")) {
                JsonArray coordinates = new JsonArray();
                coordinates.add(first.get("Latitude"));
                coordinates.add(first.get("Longitude"));
                info.add("coordinates", coordinates);
            }
            JsonArray stops = new JsonArray();
            for (JsonElement a : addresses) {
                JsonObject address = a.getAsJsonObject(), stop = new JsonObject();
                if (!address.has("Latitude")) continue;
                stop.add("latitude", address.get("Latitude"));
                stop.add("longitude", address.get("Longitude"));
                stop.add("address", address.get("Text"));
                stops.add(stop);
            }
            info.add("stops", stops);
            details.add("Title", order.get("TariffName"));
            price.add("Amount", order.get("Price"));
            details.add("Price", price);
            if (order.has("Comment")) details.add("Comment", order.get("Comment"));
            if (order.has("Services")) details.add("Options", order.get("Services"));
            details.add("Addresses", addresses);
            info.add("Details", details);
            return info;
        }
    }
}
