/*
 * The stub server's route points for the older route screen (EditPointsAutocompleteActivity),
 * over the addresses of the "maps" seed. A point is a row {title, type, address, details}: a
 * street is type "1" (the app asks for the house number; address: the street's id), a house type
 * "2" (address: its text), a place is typed with its key itself. A point's key is
 * "address;latitude;longitude", the form the route (ReplaceHardwayEx) takes.
 *   GET points/search?q= -> the points whose text or town holds q; without q the places
 *   GET points/nearby?lat=&lon= -> the houses and places nearest the point
 *   GET points/details?street=&house=&address= -> the key of the street's house, or of the house
 *       with that text; 404 for a house the street doesn't have
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class Points {
    private final JsonArray addresses;

    private Points(JsonArray addresses) {
        this.addresses = addresses;
    }

    static void install(DispatchServer server, JsonObject seed) {
        Points points = new Points(seed.getAsJsonObject("maps").getAsJsonArray("addresses"));
        server.route("points", points::answer);
    }

    private JsonElement answer(DispatchServer.Call call) throws DispatchServer.Failure {
        switch (call.path) {
            case "search": return search(call.query.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT));
            case "nearby": return nearby(Double.parseDouble(call.query.get("lat")), Double.parseDouble(call.query.get("lon")));
            case "details": return new JsonPrimitive(details(call.query.getOrDefault("street", ""), call.query.getOrDefault("house", "").trim(), call.query.getOrDefault("address", "")));
            default: throw new DispatchServer.Failure(404, "Unknown path " + call.path);
        }
    }

    private JsonArray search(String q) {
        JsonArray answer = new JsonArray();
        for (JsonElement e : addresses) {
            JsonObject a = e.getAsJsonObject();
            int type = a.get("PointType").getAsInt();
            String text = (a.get("MainAddress").getAsString() + " " + a.get("PlaceName").getAsString()).toLowerCase(Locale.ROOT);
            if (type <= 2 && (q.isEmpty() ? type == 1 : text.contains(q))) answer.add(point(a));
        }
        return answer;
    }

    private JsonArray nearby(double lat, double lon) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : addresses) if (e.getAsJsonObject().get("PointType").getAsInt() <= 1) found.add(e.getAsJsonObject());
        found.sort(Comparator.comparingDouble(a -> Math.hypot(a.get("Latitude").getAsDouble() - lat, a.get("Longitude").getAsDouble() - lon)));
        JsonArray answer = new JsonArray();
        found.forEach(a -> answer.add(point(a)));
        return answer;
    }

    private String details(String street, String house, String address) throws DispatchServer.Failure {
        for (JsonElement e : addresses) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("PointType").getAsInt() != 0) continue;
            String text = a.get("MainAddress").getAsString();
            boolean houseOfStreet = !street.isEmpty() && a.get("StreetId").getAsString().equals(street) && text.endsWith(", " + house);
            if (houseOfStreet || (street.isEmpty() && text.equals(address))) return key(a);
        }
        throw new DispatchServer.Failure(404, "No such house");
    }

    private static JsonObject point(JsonObject a) {
        int type = a.get("PointType").getAsInt();
        JsonObject point = new JsonObject();
        point.add("title", a.get("MainAddress"));
        point.addProperty("type", type == 2 ? "1" : type == 0 ? "2" : key(a));
        if (type != 1) point.addProperty("address", type == 2 ? a.get("StreetId").getAsString() : a.get("MainAddress").getAsString());
        point.add("details", a.get("SubAddress"));
        return point;
    }

    private static String key(JsonObject a) {
        return a.get("MainAddress").getAsString().replaceAll("[;|]", " ") + ";" + a.get("Latitude").getAsString() + ";" + a.get("Longitude").getAsString();
    }
}
