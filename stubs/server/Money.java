/*
 * The stub server's money calls: each driver's balance in each organization (seed key "money"),
 * the organizations and the driver's cars in them, transfers between drivers, top-ups and the
 * shifts the balance pays for. A top-up goes to the outside payment provider (billing), whose
 * stand-in here answers unpaid: its page (GET api/v1/billing/pay/{id}) says so, and only a test's
 * own call ({@link #pay}) marks a payment paid, which credits the balance.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class Money {
    private static final Map<DispatchServer, Money> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final DispatchServer server;
    private final JsonObject seed;
    /** The money state of each driver by login (balances, cars, joined, bindings, order, shifts). */
    private final JsonObject drivers;
    private final Map<String, JsonObject> payments = new ConcurrentHashMap<>();

    private Money(DispatchServer server, JsonObject seed) {
        this.server = server;
        this.seed = seed;
        this.drivers = seed.getAsJsonObject("drivers").deepCopy();
    }

    static void install(DispatchServer server, JsonObject all) {
        Money money = new Money(server, all.getAsJsonObject("money"));
        BY_SERVER.put(server, money);
        server.named("GetOrganizations", call -> money.organizations(money.state(call)));
        server.named("GetOrganization", call -> money.organization(money.state(call), money.orgId(call.body, "Id")));
        server.named("JoinOrganization", call -> money.setCars(call, "AutoId", "IN_WORK"));
        server.named("LeaveOrganization", call -> money.setCars(call, "CarId", null));
        server.named("JoinAllOrganization", call -> money.setCars(call, null, "IN_WORK"));
        server.named("AbandonAllOrganization", call -> money.setCars(call, null, null));
        server.named("SaveOrganizationsOrder", money::saveOrder);
        server.named("RequestToAllOrganizations", money::requestToAll);
        server.named("MoneyTransfer", money::transfer);
        server.named("GetAccountPayments", money::accountPayments);
        server.named("DeletePaymentBinding", money::deleteBinding);
        server.named("AddFunds", money::addFunds);
        server.named("GetSmenaTariffs", call -> { money.state(call); return money.seed.get("shiftTariffs"); });
        server.named("BuySmena", money::buyShift);
        server.named("GetShifts", call -> money.shifts(money.state(call)));
        server.named("BuyShift", money::buyListedShift);
        server.named("ActivateShift", money::activateShift);
        server.named("GetSelfEmployment", call -> money.selfEmployment(money.state(call)));
        server.named("RegisterSelfEmployment", money::registerSelfEmployment);
        server.named("SetSelfEmployment", money::setSelfEmployment);
        server.named("GetCommissionInfo", money::commissionInfo);
        server.named("GetCommissions", money::commissions);
        server.named("GetCommissionCalculator", money::calculator);
        server.named("SetCommission", money::setCommission);
        server.route("billing", money::billing);
    }

    /** The test's own call: the provider reports the payment paid, and the driver's balance grows by its sum. */
    public static void pay(DispatchServer server, String paymentId) {
        Money money = BY_SERVER.get(server);
        JsonObject payment = money.payments.get(paymentId);
        synchronized (money) {
            if (payment.get("paid").getAsBoolean()) return;
            payment.addProperty("paid", true);
            money.add(money.drivers.getAsJsonObject(payment.get("login").getAsString()), payment.get("org").getAsString(), payment.get("sum").getAsDouble());
        }
    }

    /** The balance of driver {@code login} in organization {@code org}. */
    public static double balance(DispatchServer server, String login, long org) {
        return BY_SERVER.get(server).drivers.getAsJsonObject(login).getAsJsonObject("balances").get(String.valueOf(org)).getAsDouble();
    }

    /** The calling driver's balance in the main organization, which the profile shows. */
    static String mainBalance(DispatchServer server, DispatchServer.Call call) throws DispatchServer.Failure {
        Money money = BY_SERVER.get(server);
        return money.formatted(money.balanceOf(money.state(call), money.seed.get("mainOrganization").getAsString()));
    }

    /** The calling driver's cars [{Id, AutoName, selected (1: the one driven)}], which the profile lists, chooses and removes. */
    static JsonArray cars(DispatchServer server, DispatchServer.Call call) throws DispatchServer.Failure {
        return BY_SERVER.get(server).state(call).getAsJsonArray("cars");
    }

    private JsonObject state(DispatchServer.Call call) throws DispatchServer.Failure {
        if (call.driver == null) throw new DispatchServer.Failure(401, "The session has ended");
        String login = call.driver.get("login").getAsString();
        JsonObject state = drivers.getAsJsonObject(login);
        if (state == null) {
            state = emptyState();
            drivers.add(login, state);
        }
        return state;
    }

    private String orgId(JsonObject body, String key) throws DispatchServer.Failure {
        String id = body.has(key) ? body.get(key).getAsString() : "";
        for (JsonElement org : seed.getAsJsonArray("organizations")) {
            if (org.getAsJsonObject().get("Id").getAsString().equals(id)) return id;
        }
        throw new DispatchServer.Failure(404, "No such organization");
    }

    private JsonObject orgSeed(String id) {
        for (JsonElement org : seed.getAsJsonArray("organizations")) {
            if (org.getAsJsonObject().get("Id").getAsString().equals(id)) return org.getAsJsonObject();
        }
        throw new IllegalArgumentException(id);
    }

    private String formatted(double sum) {
        return String.format(Locale.US, "%.2f %s", sum, seed.get("currency").getAsString());
    }

    private double balanceOf(JsonObject state, String org) {
        JsonElement value = state.getAsJsonObject("balances").get(org);
        return value == null ? 0 : value.getAsDouble();
    }

    private void add(JsonObject state, String org, double sum) {
        state.getAsJsonObject("balances").addProperty(org, balanceOf(state, org) + sum);
    }

    /** The driver's organizations in the driver's priority order, with the balance in each. */
    private synchronized JsonArray organizations(JsonObject state) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement org : seed.getAsJsonArray("organizations")) list.add(summary(state, org.getAsJsonObject()));
        JsonArray order = state.has("order") ? state.getAsJsonArray("order") : new JsonArray();
        List<String> ids = new ArrayList<>();
        order.forEach(id -> ids.add(id.getAsString()));
        list.sort((a, b) -> Integer.compare(rank(ids, a), rank(ids, b)));
        JsonArray answer = new JsonArray();
        list.forEach(answer::add);
        return answer;
    }

    private static int rank(List<String> ids, JsonObject org) {
        int i = ids.indexOf(org.get("Id").getAsString());
        return i < 0 ? Integer.MAX_VALUE : i;
    }

    private JsonObject summary(JsonObject state, JsonObject org) {
        JsonObject answer = new JsonObject();
        answer.add("Id", org.get("Id"));
        answer.add("Name", org.get("Name"));
        answer.add("IsAddFunds", org.get("IsAddFunds"));
        answer.addProperty("Balance", formatted(balanceOf(state, org.get("Id").getAsString())));
        return answer;
    }

    /** One organization: the summary, its info pages, the driver's cars and where each stands in it. */
    private synchronized JsonObject organization(JsonObject state, String id) {
        JsonObject org = orgSeed(id);
        JsonObject answer = summary(state, org);
        JsonArray info = new JsonArray();
        for (JsonElement item : org.getAsJsonArray("Info")) {
            JsonObject page = item.getAsJsonObject().deepCopy();
            page.addProperty("value", server.url() + page.get("value").getAsString());
            info.add(page);
        }
        answer.add("Info", info);
        answer.add("Autos", state.getAsJsonArray("cars"));
        JsonObject joined = joined(state, id);
        JsonArray cars = new JsonArray();
        for (JsonElement auto : state.getAsJsonArray("cars")) {
            String autoId = auto.getAsJsonObject().get("Id").getAsString();
            String status = joined.has(autoId) ? joined.get(autoId).getAsString() : "FREE_RIDE";
            JsonObject car = new JsonObject();
            car.addProperty("Id", Long.parseLong(autoId));
            car.addProperty("DriverAutoBundle", Long.parseLong(autoId));
            car.addProperty("StatusCode", status);
            car.addProperty("StatusName", status.equals("ACTIVE") ? "Working" : status.equals("IN_WORK") ? "Request sent" : "Free");
            car.addProperty("StatusColor", status.equals("FREE_RIDE") ? "#898989" : "#2E7D32");
            car.addProperty("IsReadOnly", 0);
            cars.add(car);
        }
        answer.add("Cars", cars);
        return answer;
    }

    private static JsonObject joined(JsonObject state, String org) {
        JsonObject all = state.getAsJsonObject("joined");
        if (!all.has(org)) all.add(org, new JsonObject());
        return all.getAsJsonObject(org);
    }

    /**
     * Joins ({@code status} IN_WORK: the request waits for the organization) or takes out (null)
     * the car named by {@code key} of the body, or every car of the driver when key is null.
     */
    private synchronized JsonElement setCars(DispatchServer.Call call, String key, String status) throws DispatchServer.Failure {
        JsonObject state = state(call);
        String org = orgId(call.body, "OrganizationId");
        JsonObject joined = joined(state, org);
        int changed = 0;
        for (JsonElement auto : state.getAsJsonArray("cars")) {
            String autoId = auto.getAsJsonObject().get("Id").getAsString();
            if (key != null && !autoId.equals(call.body.has(key) ? call.body.get(key).getAsString() : "")) continue;
            if (status == null ? joined.remove(autoId) != null : !joined.has(autoId)) {
                if (status != null) joined.addProperty(autoId, status);
                changed++;
            }
        }
        if (changed == 0) return status(false, key == null ? "Nothing to change" : "No such car, or it is already there");
        return status(true, status == null ? "Left the organization" : "The request to join is sent");
    }

    private synchronized JsonElement saveOrder(DispatchServer.Call call) throws DispatchServer.Failure {
        JsonObject state = state(call);
        JsonArray order = new JsonArray();
        for (String id : call.body.has("Ids") ? call.body.get("Ids").getAsString().split(",") : new String[0]) {
            if (!id.isBlank()) order.add(orgId(jsonOf("Id", id.trim()), "Id"));
        }
        if (order.size() == 0) return status(false, "The order is empty");
        state.add("order", order);
        return status(true, "The priority is saved");
    }

    private synchronized JsonElement requestToAll(DispatchServer.Call call) throws DispatchServer.Failure {
        JsonObject state = state(call);
        int sent = 0;
        for (JsonElement org : seed.getAsJsonArray("organizations")) {
            JsonObject joined = joined(state, org.getAsJsonObject().get("Id").getAsString());
            if (joined.size() > 0) continue;
            JsonArray cars = state.getAsJsonArray("cars");
            if (cars.size() == 0) continue;
            joined.addProperty(cars.get(0).getAsJsonObject().get("Id").getAsString(), "IN_WORK");
            sent++;
        }
        return sent == 0 ? status(false, "You are already in every organization") : status(true, "Requests sent: " + sent);
    }

    /** Moves the sum from this driver's balance in the organization to the other driver's. */
    private synchronized JsonElement transfer(DispatchServer.Call call) throws DispatchServer.Failure {
        JsonObject state = state(call);
        String org = orgId(call.body, "OrganizationId");
        String login = call.body.has("Login") ? call.body.get("Login").getAsString().trim() : "";
        JsonObject other = drivers.getAsJsonObject(login);
        if (other == null) return status(false, "No driver with the login " + login);
        if (other == state) return status(false, "You can't send money to yourself");
        double sum = sum(call.body);
        if (sum <= 0) return status(false, "The sum must be a positive number");
        if (balanceOf(state, org) < sum) return status(false, "Not enough money: the balance is " + formatted(balanceOf(state, org)));
        add(state, org, -sum);
        add(other, org, sum);
        return status(true, formatted(sum) + " sent to " + login);
    }

    private static double sum(JsonObject body) {
        try {
            return Double.parseDouble(body.has("Sum") ? body.get("Sum").getAsString().replace(',', '.') : "");
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private synchronized JsonElement accountPayments(DispatchServer.Call call) throws DispatchServer.Failure {
        JsonObject state = state(call);
        orgId(call.body, "OrganizationId");
        JsonArray limits = seed.getAsJsonArray("topUpLimits");
        JsonObject answer = new JsonObject();
        answer.addProperty("SumAdditionalInfo", "From " + limits.get(0).getAsInt() + " to " + limits.get(1).getAsInt());
        JsonObject policy = new JsonObject();
        policy.addProperty("title", "Payment terms");
        policy.addProperty("value", server.url() + "api/v1/billing/terms");
        answer.add("ConfidentialityPolicyUrl", policy);
        answer.add("PaymentBindings", state.getAsJsonArray("bindings"));
        return answer;
    }

    private synchronized JsonElement deleteBinding(DispatchServer.Call call) throws DispatchServer.Failure {
        JsonArray bindings = state(call).getAsJsonArray("bindings");
        String id = call.body.has("BindingId") ? call.body.get("BindingId").getAsString() : "";
        for (int i = 0; i < bindings.size(); i++) {
            JsonObject binding = bindings.get(i).getAsJsonObject();
            if (binding.get("Id").getAsString().equals(id)) {
                if (!binding.get("CanDelete").getAsBoolean()) return status(false, "This payment method can't be deleted");
                bindings.remove(i);
                return status(true, binding.get("Title").getAsString() + " is deleted");
            }
        }
        return status(false, "No such payment method");
    }

    /**
     * Starts a top-up at the payment provider: the page to pay on. A RequestId already used gives
     * the same payment again. A refusal is an answer with Status "0" and its Message.
     */
    private synchronized JsonElement addFunds(DispatchServer.Call call) throws DispatchServer.Failure {
        JsonObject state = state(call);
        String org = orgId(call.body, "OrganizationId");
        String requestId = call.body.has("RequestId") ? call.body.get("RequestId").getAsString() : "";
        JsonObject payment = payments.get(requestId);
        if (payment == null) {
            if (!orgSeed(org).get("IsAddFunds").getAsBoolean()) return topUp("0", null, "This organization takes no top-ups");
            boolean bound = false;
            for (JsonElement binding : state.getAsJsonArray("bindings")) {
                bound |= binding.getAsJsonObject().get("Id").getAsString().equals(call.body.has("BindingId") ? call.body.get("BindingId").getAsString() : "");
            }
            if (!bound) return topUp("0", null, "No such payment method");
            double sum = sum(call.body);
            JsonArray limits = seed.getAsJsonArray("topUpLimits");
            if (sum < limits.get(0).getAsDouble() || sum > limits.get(1).getAsDouble()) {
                return topUp("0", null, "The sum must be from " + limits.get(0).getAsInt() + " to " + limits.get(1).getAsInt());
            }
            if (requestId.isBlank()) return topUp("0", null, "No request id");
            payment = new JsonObject();
            payment.addProperty("login", call.driver.get("login").getAsString());
            payment.addProperty("org", org);
            payment.addProperty("sum", sum);
            payment.addProperty("paid", false);
            payments.put(requestId, payment);
        }
        return topUp("1", server.url() + "api/v1/billing/pay/" + requestId, "");
    }

    private static JsonObject topUp(String status, String url, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Result", status);
        if (url != null) answer.addProperty("PaymentUrl", url);
        answer.addProperty("Message", message);
        return answer;
    }

    /** The payment provider's stand-in: a payment's page tells its state; nothing here pays it. */
    private JsonElement billing(DispatchServer.Call call) throws DispatchServer.Failure {
        if (call.path.startsWith("pay/")) {
            JsonObject payment = payments.get(call.path.substring("pay/".length()));
            if (payment == null) throw new DispatchServer.Failure(404, "No such payment");
            JsonObject page = new JsonObject();
            page.addProperty("sum", formatted(payment.get("sum").getAsDouble()));
            page.addProperty("status", payment.get("paid").getAsBoolean() ? "paid" : "unpaid");
            return page;
        }
        return new JsonPrimitive("The terms of " + call.path);
    }

    /** Buys a shift tariff: its price is charged from the driver's balance in the main organization. */
    private synchronized JsonElement buyShift(DispatchServer.Call call) throws DispatchServer.Failure {
        JsonObject state = state(call);
        String id = call.body.has("ID") ? call.body.get("ID").getAsString() : "";
        for (JsonElement tariff : seed.getAsJsonArray("shiftTariffs")) {
            JsonObject t = tariff.getAsJsonObject();
            if (!t.get("Id").getAsString().equals(id)) continue;
            String org = seed.get("mainOrganization").getAsString();
            double price = t.get("Price").getAsDouble();
            if (balanceOf(state, org) < price) {
                throw new DispatchServer.Failure(402, "Not enough money: the balance is " + formatted(balanceOf(state, org)));
            }
            add(state, org, -price);
            if (!state.has("tariffShifts")) state.add("tariffShifts", new JsonArray());
            state.getAsJsonArray("tariffShifts").add(id);
            return new JsonPrimitive("The shift " + t.get("Name").getAsString() + " is bought");
        }
        throw new DispatchServer.Failure(404, "No such shift");
    }

    /** The shifts on sale: bought ones can be activated, the active one has no action. */
    private synchronized JsonArray shifts(JsonObject state) {
        JsonArray answer = new JsonArray();
        for (JsonElement item : seed.getAsJsonArray("shifts")) {
            JsonObject shift = item.getAsJsonObject().deepCopy();
            String id = shift.get("Id").getAsString();
            boolean active = state.has("activeShift") && state.get("activeShift").getAsString().equals(id);
            JsonObject price = new JsonObject();
            price.addProperty("Formatted", formatted(shift.get("Price").getAsDouble()));
            shift.add("Price", price);
            shift.addProperty("Action", active ? "None" : owned(state).contains(new JsonPrimitive(id)) ? "Activate" : "Buy");
            if (active) shift.addProperty("SubTitle", "Active now");
            answer.add(shift);
        }
        return answer;
    }

    private static JsonArray owned(JsonObject state) {
        if (!state.has("shifts")) state.add("shifts", new JsonArray());
        return state.getAsJsonArray("shifts");
    }

    private JsonObject listedShift(DispatchServer.Call call) throws DispatchServer.Failure {
        String id = call.body.has("Id") ? call.body.get("Id").getAsString() : "";
        for (JsonElement shift : seed.getAsJsonArray("shifts")) {
            if (shift.getAsJsonObject().get("Id").getAsString().equals(id)) return shift.getAsJsonObject();
        }
        throw new DispatchServer.Failure(404, "No such shift");
    }

    /** Buys a shift of the list: its price is charged from the balance in the main organization. */
    private synchronized JsonElement buyListedShift(DispatchServer.Call call) throws DispatchServer.Failure {
        JsonObject state = state(call);
        JsonObject shift = listedShift(call);
        String org = seed.get("mainOrganization").getAsString();
        double price = shift.get("Price").getAsDouble();
        if (owned(state).contains(new JsonPrimitive(shift.get("Id").getAsString()))) throw new DispatchServer.Failure(409, "This shift is already bought");
        if (balanceOf(state, org) < price) {
            throw new DispatchServer.Failure(402, "Not enough money: the balance is " + formatted(balanceOf(state, org)));
        }
        add(state, org, -price);
        owned(state).add(shift.get("Id").getAsString());
        return new JsonPrimitive("The shift " + shift.get("Title").getAsString() + " is bought");
    }

    /** Makes a bought shift the active one; the shift active before stays bought. */
    private synchronized JsonElement activateShift(DispatchServer.Call call) throws DispatchServer.Failure {
        JsonObject state = state(call);
        JsonObject shift = listedShift(call);
        if (!owned(state).contains(new JsonPrimitive(shift.get("Id").getAsString()))) throw new DispatchServer.Failure(409, "Buy the shift first");
        state.addProperty("activeShift", shift.get("Id").getAsString());
        return new JsonPrimitive("The shift " + shift.get("Title").getAsString() + " is active");
    }

    /** The driver's self-employment: registered at the tax service, and working as self-employed. */
    private synchronized JsonObject selfEmployment(JsonObject state) {
        if (!state.has("selfEmployment")) state.add("selfEmployment", new JsonObject());
        JsonObject self = state.getAsJsonObject("selfEmployment");
        if (!self.has("Registered")) self.addProperty("Registered", false);
        if (!self.has("Enabled")) self.addProperty("Enabled", false);
        return self;
    }

    private synchronized JsonElement registerSelfEmployment(DispatchServer.Call call) throws DispatchServer.Failure {
        JsonObject self = selfEmployment(state(call));
        if (self.get("Registered").getAsBoolean()) throw new DispatchServer.Failure(409, "You are already registered");
        self.addProperty("Registered", true);
        return new JsonPrimitive("You are registered as self-employed");
    }

    /** Working as self-employed needs the registration first. */
    private synchronized JsonElement setSelfEmployment(DispatchServer.Call call) throws DispatchServer.Failure {
        JsonObject self = selfEmployment(state(call));
        boolean enabled = call.body.has("Enabled") && call.body.get("Enabled").getAsBoolean();
        if (enabled && !self.get("Registered").getAsBoolean()) throw new DispatchServer.Failure(409, "Register as self-employed first");
        self.addProperty("Enabled", enabled);
        return new JsonPrimitive(enabled ? "You work as self-employed" : "You work without self-employment");
    }

    /** Whether driver {@code login} works as self-employed. */
    public static boolean selfEmployed(DispatchServer server, String login) {
        Money money = BY_SERVER.get(server);
        return money.selfEmployment(money.drivers.getAsJsonObject(login)).get("Enabled").getAsBoolean();
    }

    /** A commission's details (Id 0: the driver's own commission, the first); their links are pages of this server. */
    private JsonElement commissionInfo(DispatchServer.Call call) throws DispatchServer.Failure {
        state(call);
        String id = call.body.has("Id") ? call.body.get("Id").getAsString() : "0";
        JsonObject all = seed.getAsJsonObject("commissions");
        JsonObject info = id.equals("0") ? all.getAsJsonObject(all.keySet().iterator().next()) : all.getAsJsonObject(id);
        if (info == null) throw new DispatchServer.Failure(404, "No such commission");
        JsonObject answer = info.deepCopy();
        for (JsonElement detail : answer.getAsJsonArray("Details")) {
            JsonObject link = detail.getAsJsonObject().getAsJsonObject("Link");
            if (link != null) link.addProperty("Url", server.url() + link.get("Url").getAsString());
        }
        return answer;
    }

    /*
     * The commission list and calculator (seed "commissionList": the tariffs with their base
     * percent, each car's class and tariff, the options with what each adds, the warning and the
     * recommendations). The driver's commission is a tariff, a type (AUTO: the tariff's base; LIST:
     * the base plus the driver's options) and the options; at first the driven car's tariff by the
     * auto, with the options that can't be turned off.
     */
    private JsonObject commissionSeed() {
        return seed.getAsJsonObject("commissionList");
    }

    private JsonObject commission(JsonObject state) {
        if (!state.has("commission")) {
            JsonObject commission = new JsonObject();
            JsonObject car = drivenCar(state);
            JsonObject cars = commissionSeed().getAsJsonObject("cars");
            commission.addProperty("tariff", car != null && cars.has(car.get("Id").getAsString())
                ? cars.getAsJsonObject(car.get("Id").getAsString()).get("tariff").getAsString()
                : commissionSeed().getAsJsonArray("tariffs").get(0).getAsJsonObject().get("id").getAsString());
            commission.addProperty("type", "AUTO");
            JsonArray types = new JsonArray();
            for (JsonElement option : commissionSeed().getAsJsonArray("options")) {
                if (option.getAsJsonObject().get("isBlocked").getAsBoolean()) types.add(option.getAsJsonObject().get("type"));
            }
            commission.add("types", types);
            state.add("commission", commission);
        }
        return state.getAsJsonObject("commission");
    }

    /** The car the driver drives (chosen in the profile), else the first; null without cars. */
    private static JsonObject drivenCar(JsonObject state) {
        JsonArray cars = state.getAsJsonArray("cars");
        for (JsonElement car : cars) if (selected(car)) return car.getAsJsonObject();
        return cars.size() == 0 ? null : cars.get(0).getAsJsonObject();
    }

    /** Whether the car is the one the driver drives (chosen in the profile). */
    static boolean selected(JsonElement car) {
        return car.getAsJsonObject().has("selected") && car.getAsJsonObject().get("selected").getAsInt() == 1;
    }

    private JsonObject tariff(String id) throws DispatchServer.Failure {
        for (JsonElement tariff : commissionSeed().getAsJsonArray("tariffs")) {
            if (tariff.getAsJsonObject().get("id").getAsString().equals(id)) return tariff.getAsJsonObject();
        }
        throw new DispatchServer.Failure(404, "No such tariff");
    }

    /** The commission in percent on [tariff]: its base, plus what the options [types] add (LIST). */
    private double percent(JsonObject tariff, List<String> types) {
        double value = tariff.get("base").getAsDouble();
        for (JsonElement option : commissionSeed().getAsJsonArray("options")) {
            if (types.contains(option.getAsJsonObject().get("type").getAsString())) value += option.getAsJsonObject().get("delta").getAsDouble();
        }
        return value;
    }

    private static String percentText(double value, boolean signed) {
        return String.format(Locale.US, signed ? "%+.0f%%" : "%.0f%%", value);
    }

    private static JsonObject commissionRow(String value, String title) {
        JsonObject row = new JsonObject();
        JsonArray lines = new JsonArray();
        for (String text : new String[] {value, title}) {
            JsonObject line = new JsonObject();
            line.addProperty("text", text);
            line.addProperty("isHighlighted", text == value);
            lines.add(line);
        }
        row.add("lines", lines);
        return row;
    }

    private static List<String> strings(JsonElement array) {
        List<String> list = new ArrayList<>();
        array.getAsJsonArray().forEach(item -> list.add(item.getAsString()));
        return list;
    }

    /** Types listed as "A,B" in the call's [key]; null when the call has none. */
    private static List<String> types(DispatchServer.Call call, String key) {
        JsonElement value = call.body.get(key);
        if (value == null || value.isJsonNull()) return null;
        List<String> list = new ArrayList<>();
        for (String type : value.getAsString().split(",")) if (!type.isEmpty()) list.add(type);
        return list;
    }

    /** The driver's commissions (the commission, then each option it adds) and car and tariff; with Tariffs every tariff's commission. */
    private synchronized JsonElement commissions(DispatchServer.Call call) throws DispatchServer.Failure {
        JsonObject state = state(call);
        JsonObject answer = new JsonObject();
        JsonArray items = new JsonArray();
        answer.add("commissions", items);
        answer.add("recommendations", new JsonArray());
        if (call.body.has("Tariffs") && call.body.get("Tariffs").getAsBoolean()) {
            for (JsonElement tariff : commissionSeed().getAsJsonArray("tariffs")) {
                items.add(commissionRow(percentText(tariff.getAsJsonObject().get("base").getAsDouble(), false), tariff.getAsJsonObject().get("title").getAsString()));
            }
            return answer;
        }
        JsonObject commission = commission(state);
        JsonObject tariff = tariff(commission.get("tariff").getAsString());
        boolean byList = commission.get("type").getAsString().equals("LIST");
        List<String> types = byList ? strings(commission.get("types")) : List.of();
        items.add(commissionRow(percentText(percent(tariff, types), false), tariff.get("title").getAsString() + (byList ? ", by the options" : ", by the auto tariff")));
        for (JsonElement option : commissionSeed().getAsJsonArray("options")) {
            JsonObject o = option.getAsJsonObject();
            if (types.contains(o.get("type").getAsString())) items.add(commissionRow(percentText(o.get("delta").getAsDouble(), true), o.get("title").getAsString()));
        }
        JsonObject car = drivenCar(state);
        if (car != null) {
            JsonObject auto = new JsonObject();
            auto.addProperty("id", car.get("Id").getAsString());
            auto.addProperty("name", car.get("AutoName").getAsString());
            JsonObject carSeed = commissionSeed().getAsJsonObject("cars").getAsJsonObject(car.get("Id").getAsString());
            auto.addProperty("title", carSeed == null ? "" : carSeed.get("title").getAsString());
            JsonObject autoTariff = new JsonObject();
            autoTariff.add("auto", auto);
            autoTariff.add("tariff", tariff);
            autoTariff.addProperty("canChangeAuto", state.getAsJsonArray("cars").size() > 1);
            autoTariff.addProperty("canChangeTariff", true);
            autoTariff.addProperty("canCalculate", true);
            autoTariff.addProperty("isCalculatorInfoVisible", !byList);
            answer.add("autoTariff", autoTariff);
        }
        answer.add("warning", commissionSeed().get("warning"));
        JsonArray recommendations = commissionSeed().getAsJsonArray("recommendations").deepCopy();
        for (JsonElement r : recommendations) r.getAsJsonObject().addProperty("link", server.url() + r.getAsJsonObject().get("link").getAsString());
        answer.add("recommendations", recommendations);
        return answer;
    }

    /** The commissions on TariffId by the auto tariff and by the options Types (without: the driver's), and the options. */
    private synchronized JsonElement calculator(DispatchServer.Call call) throws DispatchServer.Failure {
        JsonObject commission = commission(state(call));
        JsonObject tariff = tariff(call.body.get("TariffId").getAsString());
        List<String> mine = strings(commission.get("types"));
        List<String> types = types(call, "Types");
        JsonArray commissions = new JsonArray();
        String[][] kinds = {{"AUTO", "By the auto tariff"}, {"LIST", "By the options"}};
        for (String[] kind : kinds) {
            double value = percent(tariff, kind[0].equals("AUTO") ? List.of() : types == null ? mine : types);
            JsonObject row = jsonOf("type", kind[0]);
            row.addProperty("title", kind[1]);
            row.addProperty("value", value);
            row.addProperty("valueText", percentText(value, false));
            commissions.add(row);
        }
        JsonArray options = commissionSeed().getAsJsonArray("options").deepCopy();
        for (JsonElement option : options) {
            JsonObject o = option.getAsJsonObject();
            o.addProperty("isApplied", mine.contains(o.get("type").getAsString()));
            o.addProperty("valueText", percentText(o.get("delta").getAsDouble(), true));
            JsonObject details = o.getAsJsonObject("details");
            if (details != null && details.has("url")) details.addProperty("url", server.url() + details.get("url").getAsString());
        }
        JsonObject answer = new JsonObject();
        answer.add("commissions", commissions);
        answer.add("options", options);
        return answer;
    }

    /** Sets the driver's commission: TariffId, Type AUTO or LIST, and the options Types, which must keep those that can't be turned off. */
    private synchronized JsonElement setCommission(DispatchServer.Call call) throws DispatchServer.Failure {
        JsonObject commission = commission(state(call));
        String tariff = tariff(call.body.get("TariffId").getAsString()).get("id").getAsString();
        String type = call.body.has("Type") ? call.body.get("Type").getAsString() : "";
        if (!type.equals("AUTO") && !type.equals("LIST")) throw new DispatchServer.Failure(400, "No such kind of commission");
        List<String> types = types(call, "Types");
        JsonArray stored = new JsonArray();
        for (JsonElement option : commissionSeed().getAsJsonArray("options")) {
            JsonObject o = option.getAsJsonObject();
            boolean on = types != null && types.contains(o.get("type").getAsString());
            if (o.get("isBlocked").getAsBoolean() && !on) throw new DispatchServer.Failure(400, o.get("title").getAsString() + " can't be turned off");
            if (on) stored.add(o.get("type"));
        }
        commission.addProperty("tariff", tariff);
        commission.addProperty("type", type);
        commission.add("types", stored);
        return status(true, null);
    }

    private static JsonObject status(boolean success, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        answer.addProperty("message", message);
        return answer;
    }

    private static JsonObject jsonOf(String key, String value) {
        JsonObject json = new JsonObject();
        json.addProperty(key, value);
        return json;
    }

    /** A driver with no money seed: no balance, cars or payment methods. */
    private static JsonObject emptyState() {
        JsonObject state = new JsonObject();
        state.add("balances", new JsonObject());
        state.add("cars", new JsonArray());
        state.add("joined", new JsonObject());
        state.add("bindings", new JsonArray());
        return state;
    }
}
