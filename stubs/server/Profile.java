/*
 * The stub server's calls of the driver's profile, cars and ratings (see DispatchServer). Its
 * state is the "profile" part of seed.json, one entry per driver login, kept in memory:
 *   GET  api/v1/profile/items -> the profile's rows [{key, title, value, flag}]
 *   GET  api/v1/autos -> the driver's cars [{id, name}]
 *   POST api/v1/autos/{id}/select -> {success, message}; the car becomes the active one
 *   GET  api/v1/autos/reviews?code= -> the car photo reviews of the code [{id, title, status, message}]
 *   GET  api/v1/profile/inn -> the INN {title, status, number, info, description, changeAllowed, limit}
 *   POST api/v1/profile/inn {number} -> {message}; sets the INN ("" removes it), 400 for a wrong length
 *   "DriverRating" -> the rating's lines [{key, name, sign, value}]
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Profile {
    private final Map<String, JsonObject> drivers = new ConcurrentHashMap<>();

    private Profile(JsonObject seed) {
        seed.getAsJsonObject("profile").entrySet().forEach(e -> drivers.put(e.getKey(), e.getValue().getAsJsonObject().deepCopy()));
    }

    static void install(DispatchServer server, JsonObject seed) {
        Profile profile = new Profile(seed);
        server.route("profile", call -> {
            JsonObject state = profile.of(call);
            if (call.path.equals("items")) return profile.items(call.driver, state);
            if (call.path.equals("inn")) return call.method.equals("POST") ? profile.saveInn(state, call.body) : profile.inn(state);
            throw new DispatchServer.Failure(404, "Unknown call profile/" + call.path);
        });
        server.route("autos", call -> {
            JsonObject state = profile.of(call);
            if (call.path.isEmpty()) return profile.autos(state);
            if (call.path.equals("reviews")) {
                JsonElement reviews = state.getAsJsonObject("reviews").get(call.query.getOrDefault("code", ""));
                if (reviews == null) throw new DispatchServer.Failure(404, "No such photo review");
                return reviews;
            }
            if (call.path.endsWith("/select")) return profile.select(state, call.path.substring(0, call.path.length() - "/select".length()));
            throw new DispatchServer.Failure(404, "Unknown call autos/" + call.path);
        });
        server.named("DriverRating", call -> profile.of(call).get("rating"));
    }

    /** The calling driver's profile state; 401 without a session. */
    private JsonObject of(DispatchServer.Call call) throws DispatchServer.Failure {
        if (call.driver == null) throw new DispatchServer.Failure(401, "The session has ended");
        JsonObject state = drivers.get(call.driver.get("login").getAsString());
        if (state == null) throw new DispatchServer.Failure(404, "No profile");
        return state;
    }

    private JsonArray items(JsonObject driver, JsonObject state) {
        JsonArray items = new JsonArray();
        items.add(item("driver_callsign", "Callsign", driver.get("callsign").getAsString(), null));
        items.add(item("driver_account", "Account", state.get("account").getAsString(), "1"));
        items.add(item("driver_balance", "Balance", state.get("balance").getAsString(), null));
        items.add(item("driver_name", "Name", driver.get("name").getAsString(), null));
        items.add(item("driver_car", "Car", activeCar(state).map(c -> c.get("name").getAsString()).orElse(""), null));
        return items;
    }

    private static JsonObject item(String key, String title, String value, String flag) {
        JsonObject item = new JsonObject();
        item.addProperty("key", key);
        item.addProperty("title", title);
        item.addProperty("value", value);
        if (flag != null) item.addProperty("flag", flag);
        return item;
    }

    private static java.util.Optional<JsonObject> activeCar(JsonObject state) {
        for (JsonElement car : state.getAsJsonArray("cars")) {
            if (car.getAsJsonObject().get("selected").getAsInt() == 1) return java.util.Optional.of(car.getAsJsonObject());
        }
        return java.util.Optional.empty();
    }

    private JsonObject inn(JsonObject state) {
        JsonObject inn = state.getAsJsonObject("inn").deepCopy();
        String number = inn.get("number").getAsString();
        inn.addProperty("status", number.isEmpty() ? "Not set" : "Set");
        return inn;
    }

    private JsonObject saveInn(JsonObject state, JsonObject body) throws DispatchServer.Failure {
        JsonObject inn = state.getAsJsonObject("inn");
        if (!inn.get("changeAllowed").getAsBoolean()) throw new DispatchServer.Failure(403, "The INN can't be changed");
        String number = body.has("number") ? body.get("number").getAsString() : "";
        int limit = inn.get("limit").getAsInt();
        if (!number.isEmpty() && (!number.chars().allMatch(Character::isDigit) || (limit != -1 && number.length() != limit))) {
            throw new DispatchServer.Failure(400, "The INN must have " + limit + " digits");
        }
        inn.addProperty("number", number);
        JsonObject answer = new JsonObject();
        answer.addProperty("message", number.isEmpty() ? "The INN is removed" : "The INN is saved");
        return answer;
    }

    private JsonArray autos(JsonObject state) {
        JsonArray autos = new JsonArray();
        for (JsonElement car : state.getAsJsonArray("cars")) {
            JsonObject auto = new JsonObject();
            auto.add("id", car.getAsJsonObject().get("id"));
            auto.add("name", car.getAsJsonObject().get("name"));
            autos.add(auto);
        }
        return autos;
    }

    /** Makes the car the active one; a car the driver doesn't have is refused. */
    private JsonObject select(JsonObject state, String id) {
        JsonObject answer = new JsonObject();
        JsonObject chosen = null;
        for (JsonElement car : state.getAsJsonArray("cars")) {
            if (car.getAsJsonObject().get("id").getAsString().equals(id)) chosen = car.getAsJsonObject();
        }
        answer.addProperty("success", chosen != null);
        if (chosen == null) {
            answer.addProperty("message", "This car is not yours");
            return answer;
        }
        for (JsonElement car : state.getAsJsonArray("cars")) car.getAsJsonObject().addProperty("selected", car == chosen ? 1 : 0);
        answer.addProperty("message", "You now drive " + chosen.get("name").getAsString());
        return answer;
    }
}
