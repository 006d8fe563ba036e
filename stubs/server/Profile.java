/*
 * The stub server's calls of the driver's profile, cars and ratings (see DispatchServer). Its
 * state is the "profile" part of seed.json, one entry per driver login, kept in memory; the
 * balance and the cars are those Money keeps:
 *   GET  api/v1/profile/items -> the profile's rows [{key, title, value, flag}]
 *   GET  api/v1/autos -> the driver's cars [{id, name}]
 *   POST api/v1/autos/{id}/select -> {success, message}; the car becomes the active one
 *   GET  api/v1/autos/reviews?code= -> the car photo reviews of the code [{id, title, status, message}]
 *   GET  api/v1/profile/inn -> the INN {title, status, number, info, description, changeAllowed, limit}
 *   POST api/v1/profile/inn {number} -> {message}; sets the INN ("" removes it), 400 for a wrong length
 *   GET  api/v1/profile/info -> {items: [{type, title, value, description, isAction, isEditable, prefix, maxLength...}], photo}
 *   GET  api/v1/profile/email -> {email}; POST {email} -> {message}, 400 for an address without "@"
 *   POST api/v1/profile/phone {phone} -> {LongCode, Message}: an SMS code (the seed's smsCode) is to confirm it
 *   POST api/v1/profile/phone/confirm {code, longCode} -> {success, message}; the right code changes the phone
 *   POST api/v1/profile/bank-phone {phone} -> {message}
 *   GET  api/v1/profile/cars -> {cars: [{id, name, selected}], addCarUrl}
 *   POST api/v1/profile/cars/{id}/select -> {success, message}; the car becomes the active one
 *   POST api/v1/profile/cars/{id}/remove -> {success, message}; the active car can't be removed (400)
 *   GET  api/v1/photoreview?code= -> the inspection photos of the code [{code, type, typeName, status, photoKey, maxWidth...}]
 *   POST api/v1/photoreview/upload {code, rotation, comments, photo (Base64)} -> {message}; the photo is stored, its status "InProgress"
 *   GET  api/v1/profile/pages/{name} -> a plain page (the rating's and the add-car links open them; no session needed)
 *   "DriverRating" -> the rating's lines [{key, name, sign, value}]
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Profile {
    private final Map<String, JsonObject> drivers = new ConcurrentHashMap<>();
    private final DispatchServer server;

    private Profile(DispatchServer server, JsonObject seed) {
        this.server = server;
        seed.getAsJsonObject("profile").entrySet().forEach(e -> drivers.put(e.getKey(), e.getValue().getAsJsonObject().deepCopy()));
    }

    static void install(DispatchServer server, JsonObject seed) {
        Profile profile = new Profile(server, seed);
        server.route("profile", call -> {
            if (call.path.startsWith("pages/")) return new JsonPrimitive("The page " + call.path.substring("pages/".length()) + " of the dispatch server");
            JsonObject state = profile.of(call);
            if (call.path.equals("items")) return profile.items(call, state);
            switch (call.path) {
                case "info": return profile.info(call.driver, Money.cars(server, call), state);
                case "email": return call.method.equals("POST") ? profile.saveEmail(state, call.body) : profile.email(state);
                case "phone": return profile.changePhone(state, call.body);
                case "phone/confirm": return profile.confirmPhone(state, call.body);
                case "bank-phone": return profile.saveBankPhone(state, call.body);
                default: break;
            }
            if (call.path.equals("cars")) return profile.cars(Money.cars(server, call), state);
            if (call.path.startsWith("cars/") && call.path.endsWith("/select")) return profile.select(Money.cars(server, call), call.path.split("/")[1]);
            if (call.path.startsWith("cars/") && call.path.endsWith("/remove")) return profile.remove(Money.cars(server, call), call.path.split("/")[1]);
            if (call.path.equals("inn")) return call.method.equals("POST") ? profile.saveInn(state, call.body) : profile.inn(state);
            throw new DispatchServer.Failure(404, "Unknown call profile/" + call.path);
        });
        server.route("autos", call -> {
            JsonObject state = profile.of(call);
            if (call.path.isEmpty()) return autos(Money.cars(server, call));
            if (call.path.equals("reviews")) {
                JsonElement reviews = state.getAsJsonObject("reviews").get(call.query.getOrDefault("code", ""));
                if (reviews == null) throw new DispatchServer.Failure(404, "No such photo review");
                return reviews;
            }
            if (call.path.endsWith("/select")) return profile.select(Money.cars(server, call), call.path.substring(0, call.path.length() - "/select".length()));
            throw new DispatchServer.Failure(404, "Unknown call autos/" + call.path);
        });
        server.route("photoreview", call -> {
            JsonObject photos = profile.of(call).getAsJsonObject("photos");
            if (call.path.isEmpty()) {
                JsonElement list = photos.get(call.query.getOrDefault("code", ""));
                if (list == null) throw new DispatchServer.Failure(404, "No such photo review");
                return list;
            }
            if (call.path.equals("upload")) return profile.upload(photos, call.body);
            throw new DispatchServer.Failure(404, "Unknown call photoreview/" + call.path);
        });
        server.named("DriverRating", call -> {
            JsonArray rating = profile.of(call).getAsJsonArray("rating").deepCopy();
            for (JsonElement line : rating) if (line.getAsJsonObject().get("key").getAsString().equals("DRIVER_RATING_DETAIL_URL")) line.getAsJsonObject().addProperty("value", server.url() + line.getAsJsonObject().get("value").getAsString());
            return rating;
        });
    }

    /** Stores the sent photo with its photo item, which then waits for the check ("InProgress"). */
    private JsonObject upload(JsonObject photos, JsonObject body) throws DispatchServer.Failure {
        String code = body.has("code") ? body.get("code").getAsString() : "";
        String photo = body.has("photo") ? body.get("photo").getAsString() : "";
        if (photo.isEmpty()) throw new DispatchServer.Failure(400, "The photo is empty");
        for (String review : photos.keySet())
            for (JsonElement e : photos.getAsJsonArray(review)) {
                JsonObject item = e.getAsJsonObject();
                if (!code.equals(item.get("code").getAsString())) continue;
                item.addProperty("status", "InProgress");
                item.addProperty("photo", photo);
                item.addProperty("rotation", body.has("rotation") ? body.get("rotation").getAsInt() : 0);
                if (body.has("comments") && !body.get("comments").isJsonNull()) item.add("comments", body.get("comments"));
                JsonObject answer = new JsonObject();
                answer.addProperty("message", "The photo is sent");
                return answer;
            }
        throw new DispatchServer.Failure(404, "No such photo");
    }

    /** The calling driver's profile state; 401 without a session. */
    private JsonObject of(DispatchServer.Call call) throws DispatchServer.Failure {
        if (call.driver == null) throw new DispatchServer.Failure(401, "The session has ended");
        JsonObject state = drivers.get(call.driver.get("login").getAsString());
        if (state == null) throw new DispatchServer.Failure(404, "No profile");
        return state;
    }

    private JsonArray items(DispatchServer.Call call, JsonObject state) throws DispatchServer.Failure {
        JsonObject driver = call.driver;
        JsonArray items = new JsonArray();
        items.add(item("driver_callsign", "Callsign", driver.get("callsign").getAsString(), null));
        items.add(item("driver_account", "Account", state.get("account").getAsString(), "1"));
        items.add(item("driver_balance", "Balance", Money.mainBalance(server, call), null));
        items.add(item("driver_name", "Name", driver.get("name").getAsString(), null));
        items.add(item("driver_car", "Car", activeCar(Money.cars(server, call)).map(c -> c.get("AutoName").getAsString()).orElse(""), null));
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

    private static java.util.Optional<JsonObject> activeCar(JsonArray cars) {
        for (JsonElement car : cars) {
            if (Money.selected(car)) return java.util.Optional.of(car.getAsJsonObject());
        }
        return java.util.Optional.empty();
    }

    private JsonObject info(JsonObject driver, JsonArray cars, JsonObject state) {
        JsonArray items = new JsonArray();
        JsonObject avatar = row("photo_review", "Photo", "_avatar_photo_", "Your photo");
        items.add(avatar);
        items.add(row("Driver_Callsign", "Callsign", driver.get("callsign").getAsString(), driver.get("callsign").getAsString()));
        JsonObject phone = row("Driver_PhoneNumber", "Phone", state.get("phone").getAsString(), state.get("phone").getAsString());
        phone.addProperty("isEditable", true);
        phone.addProperty("prefix", "+7");
        phone.addProperty("maxLength", 10);
        items.add(phone);
        String email = state.get("email").getAsString();
        items.add(row("Driver_Email", "E-mail", email, email.isEmpty() ? "Not set" : email));
        items.add(row("Driver_Car", "Car", "", activeCar(cars).map(c -> c.get("AutoName").getAsString()).orElse("None")));
        String inn = state.getAsJsonObject("inn").get("number").getAsString();
        items.add(row("Driver_Inn", "INN", inn, inn.isEmpty() ? "Not set" : inn));
        items.add(row("Driver_rating", "Rating", "", state.getAsJsonArray("rating").get(0).getAsJsonObject().get("value").getAsString()));
        for (String code : state.getAsJsonObject("reviews").keySet()) items.add(row("photo_review", "Car inspection", code, code));
        items.add(row("DRIVER_PROMOCODE_1", "Invite a driver", state.get("promo").getAsString(), state.get("promo").getAsString()));
        JsonObject logout = row("logout", "Sign out", "", null);
        logout.addProperty("isAction", true);
        items.add(logout);
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return answer;
    }

    private static JsonObject row(String type, String title, String value, String description) {
        JsonObject row = new JsonObject();
        row.addProperty("type", type);
        row.addProperty("title", title);
        row.addProperty("value", value);
        if (description != null) row.addProperty("description", description);
        return row;
    }

    private JsonObject email(JsonObject state) {
        JsonObject answer = new JsonObject();
        answer.add("email", state.get("email"));
        return answer;
    }

    private JsonObject saveEmail(JsonObject state, JsonObject body) throws DispatchServer.Failure {
        String email = body.has("email") ? body.get("email").getAsString() : "";
        if (!email.isEmpty() && !email.contains("@")) throw new DispatchServer.Failure(400, "This is not an e-mail address");
        state.addProperty("email", email);
        return messageOf(email.isEmpty() ? "The e-mail is removed" : "The e-mail is saved");
    }

    private JsonObject changePhone(JsonObject state, JsonObject body) throws DispatchServer.Failure {
        String phone = body.has("phone") ? body.get("phone").getAsString() : "";
        if (phone.equals(state.get("phone").getAsString())) throw new DispatchServer.Failure(400, "This is your number already");
        String longCode = java.util.UUID.randomUUID().toString();
        state.addProperty("pendingPhone", phone);
        state.addProperty("pendingCode", longCode);
        JsonObject answer = new JsonObject();
        answer.addProperty("LongCode", longCode);
        answer.addProperty("Message", "We sent a code to " + phone);
        return answer;
    }

    private JsonObject confirmPhone(JsonObject state, JsonObject body) {
        boolean right = state.has("pendingCode") && state.get("pendingCode").getAsString().equals(body.has("longCode") ? body.get("longCode").getAsString() : "")
            && state.get("smsCode").getAsString().equals(body.has("code") ? body.get("code").getAsString() : "");
        JsonObject answer = new JsonObject();
        answer.addProperty("success", right);
        if (right) {
            state.add("phone", state.remove("pendingPhone"));
            state.remove("pendingCode");
        }
        answer.addProperty("message", right ? "The phone number is changed" : "Wrong code");
        return answer;
    }

    private JsonObject saveBankPhone(JsonObject state, JsonObject body) {
        state.add("bankPhone", body.get("phone"));
        return messageOf("The bank phone is saved");
    }

    private static JsonObject messageOf(String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", text);
        return answer;
    }

    private JsonObject cars(JsonArray cars, JsonObject state) {
        JsonArray list = autos(cars);
        for (int i = 0; i < cars.size(); i++) list.get(i).getAsJsonObject().addProperty("selected", Money.selected(cars.get(i)) ? 1 : 0);
        JsonObject answer = new JsonObject();
        answer.add("cars", list);
        answer.addProperty("addCarUrl", server.url() + state.get("addCarUrl").getAsString());
        return answer;
    }

    private JsonObject remove(JsonArray cars, String id) throws DispatchServer.Failure {
        for (int i = 0; i < cars.size(); i++) {
            JsonObject car = cars.get(i).getAsJsonObject();
            if (!car.get("Id").getAsString().equals(id)) continue;
            if (Money.selected(car)) throw new DispatchServer.Failure(400, "You can't remove the car you drive");
            cars.remove(i);
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            answer.addProperty("message", car.get("AutoName").getAsString() + " is removed");
            return answer;
        }
        throw new DispatchServer.Failure(404, "This car is not yours");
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

    /** The cars as the app's lists read them [{id, name}]. */
    static JsonArray autos(JsonArray cars) {
        JsonArray autos = new JsonArray();
        for (JsonElement car : cars) {
            JsonObject auto = new JsonObject();
            auto.addProperty("id", car.getAsJsonObject().get("Id").getAsString());
            auto.add("name", car.getAsJsonObject().get("AutoName"));
            autos.add(auto);
        }
        return autos;
    }

    /** Makes the car the active one; a car the driver doesn't have is refused. */
    private JsonObject select(JsonArray cars, String id) {
        JsonObject answer = new JsonObject();
        JsonObject chosen = null;
        for (JsonElement car : cars) {
            if (car.getAsJsonObject().get("Id").getAsString().equals(id)) chosen = car.getAsJsonObject();
        }
        answer.addProperty("success", chosen != null);
        if (chosen == null) {
            answer.addProperty("message", "This car is not yours");
            return answer;
        }
        for (JsonElement car : cars) car.getAsJsonObject().addProperty("selected", car == chosen ? 1 : 0);
        answer.addProperty("message", "You now drive " + chosen.get("AutoName").getAsString());
        return answer;
    }
}
