/*
 * The stub server's calls on the driver's order beyond its steps (see Orders): its options,
 * paying the client back and the tickets about it.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class OrderExtras {
    private OrderExtras() {
    }

    static void install(DispatchServer server, Orders orders) {
    }

    /** order/{id}/{action} calls not answered by Orders itself. */
    static JsonElement order(Orders orders, JsonObject order, String login, String action, DispatchServer.Call call) throws DispatchServer.Failure {
        switch (action) {
            case "options": {
                if (call.method.equals("GET")) {
                    JsonArray list = new JsonArray();
                    JsonArray chosen = order.has("Options") ? order.getAsJsonArray("Options") : new JsonArray();
                    for (JsonElement o : orders.seed.getAsJsonArray("options")) {
                        JsonObject item = o.getAsJsonObject().deepCopy();
                        item.addProperty("Checked", chosen.contains(item.get("Name")));
                        list.add(item);
                    }
                    return list;
                }
                orders.own(Orders.str(order, "Id"), login);
                JsonArray names = new JsonArray();
                for (JsonElement id : call.body.getAsJsonArray("ids"))
                    for (JsonElement o : orders.seed.getAsJsonArray("options"))
                        if (o.getAsJsonObject().get("Id").equals(id)) names.add(o.getAsJsonObject().get("Name"));
                order.add("Options", names);
                return Orders.message("The options are saved");
            }
            case "money-transfer": {
                orders.own(Orders.str(order, "Id"), login);
                double sum = call.body.get("sum").getAsDouble();
                if (sum <= 0) throw new DispatchServer.Failure(400, "The sum must be above zero");
                order.addProperty("PaidBack", sum + (order.has("PaidBack") ? order.get("PaidBack").getAsDouble() : 0));
                return Orders.message("Sent to the client: " + sum);
            }
            case "tickets":
                return order.has("Tickets") ? order.getAsJsonArray("Tickets") : new JsonArray();
            default:
                throw new DispatchServer.Failure(404, "Unknown order call " + action);
        }
    }
}
