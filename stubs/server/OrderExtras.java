/*
 * The stub server's calls on the driver's order beyond its steps (see Orders): its options,
 * paying the client back and the tickets about it.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class OrderExtras {
    private OrderExtras() {
    }

    /** The extra prices of an order, each: its name, its unit and the price of one unit. */
    private static final String[][] EXTRAS = {{"wait", "min", "10"}, {"length", "km", "20"}, {"luggage", "pcs", "30"}, {"orderTime", "min", "5"}};

    static void install(DispatchServer server, Orders orders) {
        // GetAddPrices {ID}: the order's extras, one line each ("wait: 5 min = 50"); SetAddPrices
        // {ID, wait, length, luggage, orderTime} sets them (none below 0) and answers the new total.
        // AddDelay {ID, time}: the driver will be at the client later by time minutes.
        server.named("AddDelay", call -> {
            JsonObject order = orders.own(Orders.str(call.body, "ID"), Orders.login(call));
            int delay;
            try {
                delay = Integer.parseInt(Orders.str(call.body, "time"));
            } catch (NumberFormatException e) {
                throw new DispatchServer.Failure(400, "The time must be a number of minutes");
            }
            if (delay <= 0 || delay > 60) throw new DispatchServer.Failure(400, "The time must be from 1 to 60 minutes");
            int feed = (order.has("FeedTime") ? Integer.parseInt(Orders.str(order, "FeedTime")) : 0) + delay;
            order.addProperty("FeedTime", String.valueOf(feed));
            return new JsonPrimitive("The client is told: you arrive in " + feed + " min");
        });
        // GetOrderHardway {id}: the route of the driver's active order, one point each with its key
        // (Hardway: "address;latitude;longitude"); ReplaceHardwayEx {id, hardway}: the points' keys
        // joined by "|" become the order's addresses, which the card and the next load read back.
        server.named("GetOrderHardway", call -> {
            JsonObject order = route(orders, call);
            JsonArray points = new JsonArray();
            for (JsonElement e : order.getAsJsonArray("Addresses")) {
                JsonObject a = e.getAsJsonObject(), point = new JsonObject();
                String text = Orders.str(a, "Text");
                point.addProperty("MainAddress", text);
                if (a.has("Latitude")) point.add("Latitude", a.get("Latitude"));
                if (a.has("Longitude")) point.add("Longitude", a.get("Longitude"));
                point.addProperty("Hardway", text.replaceAll("[;|]", " ") + ";" + Orders.str(a, "Latitude") + ";" + Orders.str(a, "Longitude"));
                points.add(point);
            }
            return points;
        });
        server.named("ReplaceHardwayEx", call -> {
            JsonObject order = route(orders, call);
            String hardway = Orders.str(call.body, "hardway");
            String[] keys = hardway == null ? new String[0] : hardway.split("\\|");
            if (keys.length < 2) throw new DispatchServer.Failure(400, "The route needs a start and a destination");
            JsonArray addresses = new JsonArray();
            for (String key : keys) {
                String[] parts = key.split(";", -1);
                if (parts.length != 3 || parts[0].isBlank()) throw new DispatchServer.Failure(400, "Bad route point: " + key);
                JsonObject a = new JsonObject();
                a.addProperty("Text", parts[0]);
                a.addProperty("Type", "street");
                try {
                    a.addProperty("Latitude", Double.parseDouble(parts[1]));
                    a.addProperty("Longitude", Double.parseDouble(parts[2]));
                } catch (NumberFormatException noCoordinates) {
                    a.remove("Latitude");
                }
                addresses.add(a);
            }
            synchronized (order) {
                order.add("Addresses", addresses);
            }
            return new JsonPrimitive("The route is saved");
        });
        server.named("GetAddPrices", call -> {
            JsonObject order = orders.own(Orders.str(call.body, "ID"), Orders.login(call));
            JsonArray lines = new JsonArray();
            JsonObject extras = order.has("AddPrices") ? order.getAsJsonObject("AddPrices") : new JsonObject();
            for (String[] e : EXTRAS) {
                int count = extras.has(e[0]) ? extras.get(e[0]).getAsInt() : 0;
                lines.add(e[0] + ": " + count + " " + e[1] + " = " + count * Integer.parseInt(e[2]));
            }
            return lines;
        });
        server.named("SetAddPrices", call -> {
            JsonObject order = orders.own(Orders.str(call.body, "ID"), Orders.login(call));
            JsonObject extras = new JsonObject();
            int total = 0;
            for (String[] e : EXTRAS) {
                int count = Integer.parseInt(Orders.str(call.body, e[0]));
                if (count < 0) throw new DispatchServer.Failure(400, "No extra can be below 0");
                extras.addProperty(e[0], count);
                total += count * Integer.parseInt(e[2]);
            }
            order.add("AddPrices", extras);
            return new JsonPrimitive("Extras: " + total);
        });
    }

    /** The driver's own order while it runs (its route can change until it is completed). */
    private static JsonObject route(Orders orders, DispatchServer.Call call) throws DispatchServer.Failure {
        JsonObject order = orders.own(Orders.str(call.body, "id"), Orders.login(call));
        int step = Orders.STEPS.indexOf(Orders.str(order, "State"));
        if (step < 0 || step == Orders.STEPS.size() - 1) throw new DispatchServer.Failure(409, "The order's route can't be changed now");
        return order;
    }

    /** What the driver sees at completion: the price with the extras, the options, why the price may change. */
    private static JsonObject completion(Orders orders, JsonObject order) throws DispatchServer.Failure {
        int step = Orders.STEPS.indexOf(Orders.str(order, "State"));
        if (step < 0 || step == Orders.STEPS.size() - 1) throw new DispatchServer.Failure(409, "The order can't be completed now");
        JsonObject extras = order.has("AddPrices") ? order.getAsJsonObject("AddPrices") : new JsonObject();
        JsonArray details = new JsonArray();
        double amount = order.get("Price").getAsDouble();
        details.add(detail("Fare", order.get("Price").getAsString()));
        JsonArray mutable = new JsonArray();
        for (String[] e : EXTRAS) {
            int count = extras.has(e[0]) ? extras.get(e[0]).getAsInt() : 0;
            double sum = count * Double.parseDouble(e[2]);
            amount += sum;
            if (count > 0) details.add(detail(e[0], String.valueOf((long) sum)));
            JsonObject option = new JsonObject();
            option.addProperty("Code", e[0]);
            option.addProperty("Name", e[0]);
            option.addProperty("Dimension", e[1]);
            option.addProperty("Value", String.valueOf(count));
            mutable.add(option);
        }
        JsonArray fixed = new JsonArray();
        if (order.has("Services")) for (JsonElement service : order.getAsJsonArray("Services")) {
            JsonObject option = new JsonObject();
            option.addProperty("Code", service.getAsString());
            option.addProperty("Name", service.getAsString());
            option.addProperty("Value", "1");
            fixed.add(option);
        }
        JsonObject price = new JsonObject();
        price.addProperty("Amount", String.valueOf((long) amount));
        price.add("Details", details);
        price.addProperty("ChangeLocked", "Card".equals(Orders.str(order, "PaymentType")));
        JsonObject answer = new JsonObject();
        answer.add("Price", price);
        answer.add("ChangeTypes", orders.seed.getAsJsonArray("changeTypes"));
        answer.add("MutableOptions", mutable);
        answer.add("ImmutableOptions", fixed);
        return answer;
    }

    private static JsonObject detail(String title, String value) {
        JsonObject detail = new JsonObject();
        detail.addProperty("Title", title);
        detail.addProperty("Value", value);
        return detail;
    }

    /** Completes the order at the driver's price; a raise needs its reason. */
    private static JsonObject complete(Orders orders, JsonObject order, JsonObject body) throws DispatchServer.Failure {
        JsonObject offered = completion(orders, order);
        double price = body.get("price").getAsDouble();
        double amount = offered.getAsJsonObject("Price").get("Amount").getAsDouble();
        String changeType = Orders.str(body, "changeType");
        if (price < 0) throw new DispatchServer.Failure(400, "The price can't be below 0");
        if (price > amount && (changeType == null || changeType.isEmpty())) throw new DispatchServer.Failure(400, "Say why the price is higher");
        if (body.has("options")) order.add("FinalOptions", body.get("options"));
        order.addProperty("State", "completed");
        order.addProperty("FinalPrice", price);
        if (changeType != null && !changeType.isEmpty()) order.addProperty("ChangeType", changeType);
        return Orders.message("The order is completed: " + (long) price);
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
            case "offer":
                // The offer notification was closed, accepted or declined.
                order.addProperty("OfferStatus", Orders.str(call.body, "status"));
                return Orders.message("");
            case "complete":
                return call.method.equals("GET") ? completion(orders, orders.own(Orders.str(order, "Id"), login)) : complete(orders, orders.own(Orders.str(order, "Id"), login), call.body);
            case "tickets":
                return order.has("Tickets") ? order.getAsJsonArray("Tickets") : new JsonArray();
            default:
                throw new DispatchServer.Failure(404, "Unknown order call " + action);
        }
    }
}
