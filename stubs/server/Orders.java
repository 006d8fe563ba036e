/*
 * The stub server's orders: the order card, requests, the offer and its acceptance, the order's
 * steps, cancelling, the route, extra prices, completion and the client's rating. Each order is
 * a JSON object in memory (seeded from seed.json's "orders"), and every call changes or reads it:
 *   GET  order/{id}: the order's details for the card (and its row: key, title, value); its type (ZoneId) follows its state
 *   POST order/{id}/request {price, force, car}: the driver asks for a free order (a driver with
 *        several cars names one: without it the answer lists them); .../request/cancel takes it back
 *   POST order/{id}/state/{in-start-point|on-way|pickup-package|in-destination}: the next step of
 *        the driver's order; a step skipped is refused unless ignored_warning=1
 *   POST order/{id}/arrival-time/expired: the driver is late; POST order/{id}/decline|start|fiscalize
 *   GET  order/{id}/cancel-reasons, POST order/{id}/cancel {reason, comment}
 *   GET/POST order/{id}/options, POST order/{id}/money-transfer {sum}, GET order/{id}/tickets
 *   named: OrderAccept {ID, time}, OrderReview {orderId, like, keys, comment}
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

final class Orders {
    static final List<String> STEPS = List.of("accepted", "in-start-point", "on-way", "pickup-package", "in-destination", "completed");
    /** By id, in id order (the lists show them so). */
    final Map<Long, JsonObject> orders = new ConcurrentSkipListMap<>();
    final JsonObject seed;

    private Orders(JsonObject seed) {
        this.seed = seed;
        seed.getAsJsonArray("list").forEach(o -> orders.put(o.getAsJsonObject().get("Id").getAsLong(), o.getAsJsonObject().deepCopy()));
    }

    static void install(DispatchServer server, JsonObject seed) {
        Orders orders = new Orders(seed.getAsJsonObject("orders"));
        Zones.install(server, seed, orders); // its lists and counts read this store
        server.route("order", orders::order);
        server.named("OrderAccept", call -> orders.accept(call));
        server.named("OrderReview", call -> orders.review(call));
        OrderExtras.install(server, orders);
        Updates.install(server, orders, seed.getAsJsonObject("updates"));
    }

    static String login(DispatchServer.Call call) throws DispatchServer.Failure {
        if (call.driver == null) throw new DispatchServer.Failure(401, "The session has ended");
        return call.driver.get("login").getAsString();
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static JsonObject message(String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Message", text);
        return answer;
    }

    /** The order, or 404. */
    JsonObject find(String id) throws DispatchServer.Failure {
        JsonObject order = null;
        try {
            order = orders.get(Long.parseLong(id));
        } catch (NumberFormatException ignored) {
        }
        if (order == null) throw new DispatchServer.Failure(404, "No such order");
        return order;
    }

    /** The driver's own order (taken by them), or 409. */
    JsonObject own(String id, String login) throws DispatchServer.Failure {
        JsonObject order = find(id);
        if (!login.equals(str(order, "Driver"))) throw new DispatchServer.Failure(409, "This is not your order");
        return order;
    }

    private JsonElement order(DispatchServer.Call call) throws DispatchServer.Failure {
        String login = login(call);
        String[] parts = call.path.split("/", 2);
        JsonObject order = find(parts[0]);
        String action = parts.length > 1 ? parts[1] : "";
        synchronized (order) {
            switch (action) {
                case "": return details(order, login);
                case "request": return request(order, login, call.body);
                case "request/cancel":
                    if (!"requested".equals(str(order, "State")) || !login.equals(str(order, "RequestedBy"))) throw new DispatchServer.Failure(409, "You have not requested this order");
                    order.addProperty("State", "free");
                    order.remove("RequestedBy");
                    return message("The request is cancelled");
                case "arrival-time/expired": {
                    own(parts[0], login).addProperty("Late", true);
                    JsonObject answer = new JsonObject();
                    answer.addProperty("success", true);
                    answer.addProperty("message", "The client is told that you are late");
                    return answer;
                }
                case "decline":
                    own(parts[0], login);
                    order.addProperty("State", "free");
                    order.remove("Driver");
                    return message("The order is declined");
                case "start":
                    own(parts[0], login);
                    if (!"advance".equals(str(order, "State"))) throw new DispatchServer.Failure(409, "The order is not an advance one");
                    order.addProperty("State", "accepted");
                    return message("The order is started");
                case "fiscalize":
                    own(parts[0], login);
                    if (!"completed".equals(str(order, "State"))) throw new DispatchServer.Failure(409, "The order is not completed");
                    order.addProperty("Fiscalized", true);
                    return message("The receipt is sent to the client");
                case "cancel-reasons": return seed.getAsJsonArray("cancelReasons");
                case "cancel": return cancel(order, login, call.body);
                default:
                    if (action.startsWith("state/")) return step(order, login, action.substring(6), call.query.containsKey("ignored_warning"));
                    return OrderExtras.order(this, order, login, action, call);
            }
        }
    }

    /** The card's view of the order. */
    private JsonObject details(JsonObject order, String login) {
        String state = str(order, "State");
        boolean mine = login.equals(str(order, "Driver"));
        JsonObject answer = new JsonObject();
        JsonObject info = new JsonObject();
        info.add("Id", order.get("Id"));
        JsonArray route = new JsonArray();
        for (JsonElement a : order.getAsJsonArray("Addresses")) {
            JsonObject address = a.getAsJsonObject();
            if (address.has("Latitude")) {
                route.add(address.get("Latitude"));
                route.add(address.get("Longitude"));
            }
        }
        if (route.size() >= 4) {
            JsonArray routes = new JsonArray();
            routes.add(route);
            info.add("Coordinates", routes);
        }
        answer.add("Info", info);
        answer.addProperty("Hash", (state + order.get("Price")).hashCode());
        answer.addProperty("IsBusy", "requested".equals(state) && login.equals(str(order, "RequestedBy")));
        JsonObject card = new JsonObject();
        String zone = mine && "completed".equals(state) ? "my_closed" : mine && "advance".equals(state) ? "my_advance" : str(order, "Zone");
        card.addProperty("ZoneId", zone);
        for (String key : new String[] {"TariffName", "Comment", "PaymentType", "Note", "Distance", "Duration"}) if (order.has(key)) card.add(key, order.get(key));
        card.addProperty("Status", state);
        card.addProperty("Price", order.get("Price").getAsString());
        JsonArray addresses = order.getAsJsonArray("Addresses");
        card.add("Addresses", addresses);
        StringBuilder list = new StringBuilder();
        for (JsonElement a : addresses) list.append(list.length() == 0 ? "" : " → ").append(a.getAsJsonObject().get("Text").getAsString());
        answer.addProperty("key", str(order, "Id")); // the row OrdersActivity reads (ApiRequest.requestOrder)
        answer.addProperty("title", str(order, "Id"));
        answer.addProperty("value", list + ", " + order.get("Price").getAsString());
        if (order.has("Services")) card.add("Services", order.get("Services"));
        answer.add("Order", card);
        JsonObject pricelist = new JsonObject();
        pricelist.add("Name", order.get("TariffName"));
        pricelist.addProperty("AddressList", list.toString());
        pricelist.add("Addresses", addresses);
        JsonObject price = new JsonObject();
        price.addProperty("FormattedAmount", order.get("Price").getAsString());
        pricelist.add("Price", price);
        answer.add("Pricelist", pricelist);
        if (order.has("Auction") && "free".equals(state)) answer.add("AuctionInfo", order.get("Auction"));
        if (order.has("Options")) answer.add("Options", order.get("Options"));
        JsonArray actions = new JsonArray();
        if (mine && "completed".equals(state)) for (String a : new String[] {"rate_client", "fiscalize", "money_transfer", "tickets"}) actions.add(a);
        if (mine && "advance".equals(state)) for (String a : new String[] {"start", "decline", "cancel"}) actions.add(a);
        answer.add("Actions", actions);
        return answer;
    }

    private JsonObject request(JsonObject order, String login, JsonObject body) throws DispatchServer.Failure {
        if (!"free".equals(str(order, "State"))) throw new DispatchServer.Failure(409, "The order is already taken");
        JsonArray cars = seed.getAsJsonObject("cars").getAsJsonArray(login);
        String car = str(body, "car");
        if (cars != null && cars.size() > 1 && car == null) {
            JsonObject answer = new JsonObject();
            answer.add("Cars", cars);
            return answer;
        }
        order.addProperty("State", "requested");
        order.addProperty("RequestedBy", login);
        if (car != null) order.addProperty("RequestCar", car);
        if (body.has("price")) order.add("RequestPrice", body.get("price"));
        return message(body.has("price") ? "Your price is offered to the client" : "The request is sent to the dispatcher");
    }

    /** Accepting an order offered to the driver (a free one, or one the driver requested). */
    private JsonElement accept(DispatchServer.Call call) throws DispatchServer.Failure {
        String login = login(call);
        JsonObject order = find(str(call.body, "ID"));
        synchronized (order) {
            String state = str(order, "State");
            boolean requested = "requested".equals(state) && login.equals(str(order, "RequestedBy"));
            if (!"free".equals(state) && !requested) throw new DispatchServer.Failure(409, "The order is already taken");
            take(order, login);
            order.addProperty("FeedTime", str(call.body, "time"));
            return new JsonPrimitive("The order is yours: be at the client in " + str(call.body, "time") + " min");
        }
    }

    /** The order becomes the driver's (accepted), at the price the driver asked for if any. */
    static void take(JsonObject order, String login) {
        order.addProperty("State", "accepted");
        order.addProperty("Driver", login);
        order.addProperty("AcceptedAt", System.nanoTime());
        if (order.has("RequestPrice")) order.add("Price", order.get("RequestPrice"));
    }

    /** The next step of the driver's order; skipping one is refused without ignored_warning. */
    private JsonObject step(JsonObject order, String login, String step, boolean ignoreWarning) throws DispatchServer.Failure {
        own(str(order, "Id"), login);
        int from = STEPS.indexOf(str(order, "State")), to = STEPS.indexOf(step);
        if (to <= 0 || to == STEPS.size() - 1) throw new DispatchServer.Failure(400, "Unknown step " + step);
        if (from < 0 || to <= from) throw new DispatchServer.Failure(409, "The order is past this step");
        boolean skipped = to > from + 1 && !(to == from + 2 && STEPS.get(from + 1).equals("pickup-package"));
        if (skipped && !ignoreWarning) throw new DispatchServer.Failure(409, "A step is skipped: " + STEPS.get(from + 1));
        order.addProperty("State", step);
        return message(step.equals("in-start-point") ? "The client is told that you are there" : "The order is at: " + step);
    }

    private JsonElement cancel(JsonObject order, String login, JsonObject body) throws DispatchServer.Failure {
        own(str(order, "Id"), login);
        if ("cancelled".equals(str(order, "State")) || "completed".equals(str(order, "State"))) throw new DispatchServer.Failure(409, "The order is over");
        JsonObject reason = null;
        for (JsonElement r : seed.getAsJsonArray("cancelReasons")) if (r.getAsJsonObject().get("Id").getAsString().equals(str(body, "reason"))) reason = r.getAsJsonObject();
        if (reason == null) throw new DispatchServer.Failure(400, "Choose the reason");
        String comment = str(body, "comment");
        if (reason.get("CommentRequired").getAsBoolean() && (comment == null || comment.isBlank())) throw new DispatchServer.Failure(400, "This reason needs a comment");
        order.addProperty("State", "cancelled");
        order.addProperty("CancelReason", str(body, "reason"));
        if (comment != null) order.addProperty("CancelComment", comment);
        return new JsonPrimitive("The order is cancelled: " + reason.get("Title").getAsString());
    }

    private JsonElement review(DispatchServer.Call call) throws DispatchServer.Failure {
        String login = login(call);
        JsonObject order = own(str(call.body, "orderId"), login);
        synchronized (order) {
            if (!"completed".equals(str(order, "State"))) throw new DispatchServer.Failure(409, "The order is not completed");
            if (order.has("Review")) return new JsonPrimitive("You have already rated this client");
            JsonObject review = new JsonObject();
            for (String key : new String[] {"like", "keys", "comment"}) if (call.body.has(key)) review.add(key, call.body.get(key));
            order.add("Review", review);
            return new JsonPrimitive("");
        }
    }
}
