/*
 * The stub server's calls of the support, chat and news screens, state in memory, seeded from
 * seed.json's "support" key:
 *   named "GetDriverSurveys" -> [{Title, Url, ShowTitle}]; GET channels/surveys -> [{key, value}]
 *   POST push/{id}/confirm -> {success}: the push message is marked read for the driver
 *   GET chat/channels -> [{id, name, unread}]; GET chat/{id}/messages?limit= -> the channel's last
 *   messages [{id, text, author, date, mine}] (all for -1), which are then read;
 *   POST chat/{id}/messages {text} -> the message, stored in the channel
 *   GET tickets -> the driver's tickets [{id, typeId, typeText, isLocked, isClosed, canAttachOrder,
 *   messages: [{id, text, date, isMine, order}] newest first}]; GET tickets/types -> [{id, name}];
 *   GET tickets/{id}; POST tickets {typeId, text, orderId} -> {success, id}: a new ticket, locked
 *   until the operator takes it; POST tickets/{id}/messages {text, orderId} -> {success}
 *   GET support/faq -> the support screen's rows [{id, title, subtitle, isSection, link, isInternal, isRedirect}]
 *   GET announcements -> the organizations [{id, name, unread}]; GET announcements/{org} -> its
 *   announcements [{organizationId, id, header, date, isNew}]; GET announcements/{org}/{id} ->
 *   {header, text, date}, which is then read for the driver
 *   GET social/pages -> the social pages {title, items: [{id, title, icon: {url}, link: {address: {value}}, analyticsId, internal}]}
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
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
        Map<String, Map<String, Channel>> chats = new ConcurrentHashMap<>();
        JsonArray channelSeed = support.getAsJsonArray("channels");
        server.route("chat", call -> chat(call, chats, channelSeed));
        Map<String, JsonArray> tickets = new ConcurrentHashMap<>();
        server.route("tickets", call -> tickets(call, tickets, support));
        server.route("support", call -> {
            driverOf(call);
            if (!call.path.equals("faq")) throw new DispatchServer.Failure(404, "Unknown list " + call.path);
            return support.getAsJsonArray("faq");
        });
        Map<String, Set<String>> readAnnouncements = new ConcurrentHashMap<>();
        JsonArray organizations = support.getAsJsonArray("organizations");
        server.route("announcements", call -> announcements(call, readAnnouncements, organizations));
        server.route("social", call -> {
            driverOf(call);
            if (!call.path.equals("pages")) throw new DispatchServer.Failure(404, "Unknown list " + call.path);
            return support.getAsJsonObject("socialPages");
        });
        server.route("push", call -> {
            String login = driverOf(call);
            String[] parts = call.path.split("/");
            if (parts.length != 2 || !parts[1].equals("confirm") || parts[0].isEmpty() || parts[0].equals("null"))
                throw new DispatchServer.Failure(400, "No such push message");
            readPushes.computeIfAbsent(login, k -> ConcurrentHashMap.newKeySet()).add(parts[0]);
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            return answer;
        });
    }

    /** A driver's chat channel: its name, messages and how many of them the driver hasn't read. */
    private static final class Channel {
        final String id, name;
        final List<JsonObject> messages = new ArrayList<>();
        int unread;

        Channel(JsonObject seed) {
            id = seed.get("id").getAsString();
            name = seed.get("name").getAsString();
            for (JsonElement m : seed.getAsJsonArray("messages")) messages.add(m.getAsJsonObject().deepCopy());
            unread = messages.size();
        }
    }

    private static JsonElement chat(DispatchServer.Call call, Map<String, Map<String, Channel>> chats, JsonArray seed) throws DispatchServer.Failure {
        Map<String, Channel> channels = chats.computeIfAbsent(driverOf(call), k -> {
            Map<String, Channel> made = new java.util.LinkedHashMap<>();
            for (JsonElement c : seed) made.put(c.getAsJsonObject().get("id").getAsString(), new Channel(c.getAsJsonObject()));
            return made;
        });
        synchronized (channels) {
            if (call.path.equals("channels")) {
                JsonArray answer = new JsonArray();
                for (Channel c : channels.values()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", c.id);
                    item.addProperty("name", c.name);
                    item.addProperty("unread", c.unread);
                    answer.add(item);
                }
                return answer;
            }
            String[] parts = call.path.split("/");
            Channel channel = parts.length == 2 && parts[1].equals("messages") ? channels.get(parts[0]) : null;
            if (channel == null) throw new DispatchServer.Failure(404, "No such chat");
            if (call.method.equals("POST")) {
                String text = call.body.has("text") ? call.body.get("text").getAsString().trim() : "";
                if (text.isEmpty()) throw new DispatchServer.Failure(400, "The message is empty");
                JsonObject message = new JsonObject();
                message.addProperty("id", channel.messages.size() + 1);
                message.addProperty("text", text);
                message.addProperty("author", call.driver.get("name").getAsString());
                message.addProperty("date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd.MM HH:mm")));
                message.addProperty("mine", true);
                channel.messages.add(message);
                return message;
            }
            int limit = Integer.parseInt(call.query.getOrDefault("limit", "-1"));
            List<JsonObject> shown = limit < 0 ? channel.messages : channel.messages.subList(Math.max(0, channel.messages.size() - limit), channel.messages.size());
            channel.unread = 0;
            JsonArray answer = new JsonArray();
            shown.forEach(answer::add);
            return answer;
        }
    }

    private static JsonElement tickets(DispatchServer.Call call, Map<String, JsonArray> all, JsonObject seed) throws DispatchServer.Failure {
        JsonArray types = seed.getAsJsonArray("ticketTypes");
        JsonArray tickets = all.computeIfAbsent(driverOf(call), k -> seed.getAsJsonArray("tickets").deepCopy());
        synchronized (tickets) {
            String[] parts = call.path.isEmpty() ? new String[0] : call.path.split("/");
            if (parts.length == 1 && parts[0].equals("types")) return types;
            if (parts.length == 0 && call.method.equals("GET")) return tickets;
            String text = call.body.has("text") && !call.body.get("text").isJsonNull() ? call.body.get("text").getAsString().trim() : "";
            if (parts.length == 0) {
                JsonObject type = null;
                for (JsonElement t : types) if (t.getAsJsonObject().get("id").getAsString().equals(call.body.has("typeId") ? call.body.get("typeId").getAsString() : "")) type = t.getAsJsonObject();
                if (type == null) throw new DispatchServer.Failure(400, "Unknown request type");
                if (text.isEmpty()) throw new DispatchServer.Failure(400, "The message is empty");
                int id = 100 + tickets.size() + 1;
                JsonObject ticket = new JsonObject();
                ticket.addProperty("id", String.valueOf(id));
                ticket.add("typeId", type.get("id"));
                ticket.add("typeText", type.get("name"));
                ticket.addProperty("isLocked", true);
                ticket.addProperty("isClosed", false);
                ticket.addProperty("canAttachOrder", false);
                ticket.add("messages", new JsonArray());
                addMessage(ticket, text, call.body);
                tickets.add(ticket);
                JsonObject answer = new JsonObject();
                answer.addProperty("success", true);
                answer.addProperty("id", id);
                return answer;
            }
            JsonObject ticket = null;
            for (JsonElement t : tickets) if (t.getAsJsonObject().get("id").getAsString().equals(parts[0])) ticket = t.getAsJsonObject();
            if (ticket == null) throw new DispatchServer.Failure(404, "No such request");
            if (parts.length == 1) return ticket;
            if (ticket.get("isClosed").getAsBoolean() || ticket.get("isLocked").getAsBoolean()) throw new DispatchServer.Failure(409, "The request takes no messages now");
            if (text.isEmpty()) throw new DispatchServer.Failure(400, "The message is empty");
            addMessage(ticket, text, call.body);
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            return answer;
        }
    }

    private static void addMessage(JsonObject ticket, String text, JsonObject body) {
        JsonArray messages = ticket.getAsJsonArray("messages");
        JsonObject message = new JsonObject();
        message.addProperty("id", messages.size() + 1);
        message.addProperty("text", text);
        message.addProperty("date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd.MM HH:mm")));
        message.addProperty("isMine", true);
        if (body.has("orderId") && !body.get("orderId").isJsonNull()) {
            JsonObject order = new JsonObject();
            order.add("id", body.get("orderId"));
            message.add("order", order);
        }
        JsonArray newestFirst = new JsonArray();
        newestFirst.add(message);
        newestFirst.addAll(messages);
        ticket.add("messages", newestFirst);
    }

    private static JsonElement announcements(DispatchServer.Call call, Map<String, Set<String>> read, JsonArray organizations) throws DispatchServer.Failure {
        Set<String> seen = read.computeIfAbsent(driverOf(call), k -> ConcurrentHashMap.newKeySet());
        String[] parts = call.path.isEmpty() ? new String[0] : call.path.split("/");
        JsonArray answer = new JsonArray();
        for (JsonElement o : organizations) {
            JsonObject organization = o.getAsJsonObject();
            String org = organization.get("id").getAsString();
            if (parts.length > 0 && !parts[0].equals(org)) continue;
            int unread = 0;
            for (JsonElement a : organization.getAsJsonArray("announcements")) {
                JsonObject announcement = a.getAsJsonObject();
                String id = announcement.get("id").getAsString();
                if (parts.length == 2 && parts[1].equals(id)) {
                    seen.add(org + "/" + id);
                    JsonObject details = new JsonObject();
                    details.add("header", announcement.get("header"));
                    details.add("text", announcement.get("text"));
                    details.add("date", announcement.get("date"));
                    return details;
                }
                boolean isNew = !seen.contains(org + "/" + id);
                if (isNew) unread++;
                JsonObject item = new JsonObject();
                item.addProperty("organizationId", org);
                item.addProperty("id", id);
                item.add("header", announcement.get("header"));
                item.add("date", announcement.get("date"));
                item.addProperty("isNew", isNew);
                if (parts.length == 1) answer.add(item);
            }
            if (parts.length == 0) {
                JsonObject item = new JsonObject();
                item.addProperty("id", org);
                item.add("name", organization.get("name"));
                item.addProperty("unread", unread);
                answer.add(item);
            } else if (parts.length == 1) {
                return answer;
            }
        }
        if (parts.length > 0) throw new DispatchServer.Failure(404, "No such announcement");
        return answer;
    }

    /** The calling driver's login; 401 without a session. */
    static String driverOf(DispatchServer.Call call) throws DispatchServer.Failure {
        if (call.driver == null) throw new DispatchServer.Failure(401, "The session has ended");
        return call.driver.get("login").getAsString();
    }
}
