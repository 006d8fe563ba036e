/*
 * The stub server's calls of the support, chat and news screens, state in memory, seeded from
 * seed.json's "support" key:
 *   named "GetDriverSurveys" -> [{Title, Url, ShowTitle}]; GET channels/surveys -> [{key, value}]
 *   POST push/{id}/confirm -> {id}: the push message is marked read for the driver
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Support {
    private Support() {
    }

    static void install(DispatchServer server, JsonObject seed) {
        JsonObject support = seed.getAsJsonObject("support");
        JsonArray surveys = support.getAsJsonArray("surveys");
        /* Driver login to the ids of the push messages the driver confirmed as read. */
        Map<String, Set<String>> readPushes = new ConcurrentHashMap<>();

        server.named("GetDriverSurveys", call -> {
            driverOf(call);
            JsonArray answer = new JsonArray();
            for (JsonElement s : surveys) {
                JsonObject survey = s.getAsJsonObject(), item = new JsonObject();
                item.add("Title", survey.get("title"));
                item.add("Url", survey.get("url"));
                item.add("ShowTitle", survey.get("showTitle"));
                answer.add(item);
            }
            return answer;
        });
        server.route("channels", call -> {
            driverOf(call);
            if (!call.path.equals("surveys")) throw new DispatchServer.Failure(404, "Unknown list " + call.path);
            JsonArray answer = new JsonArray();
            for (JsonElement s : surveys) {
                JsonObject item = new JsonObject();
                item.add("key", s.getAsJsonObject().get("title"));
                item.add("value", s.getAsJsonObject().get("url"));
                answer.add(item);
            }
            return answer;
        });
        server.route("push", call -> {
            String login = driverOf(call);
            String[] parts = call.path.split("/");
            if (parts.length != 2 || !parts[1].equals("confirm") || parts[0].isEmpty() || parts[0].equals("null"))
                throw new DispatchServer.Failure(400, "No such push message");
            readPushes.computeIfAbsent(login, k -> ConcurrentHashMap.newKeySet()).add(parts[0]);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", parts[0]);
            return answer;
        });
    }

    /** The calling driver's login; 401 without a session. */
    static String driverOf(DispatchServer.Call call) throws DispatchServer.Failure {
        if (call.driver == null) throw new DispatchServer.Failure(401, "The session has ended");
        return call.driver.get("login").getAsString();
    }
}
