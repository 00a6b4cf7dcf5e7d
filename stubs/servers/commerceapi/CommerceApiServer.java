// Stand-in for the commerce API that quadatro.webservices.IGIWebServicesClient calls (JDK HttpServer on 127.0.0.1,
// ephemeral port). An in-memory store seeded from commerce-data.json beside this file (two events, items of the five
// types, one user) with real state changes: sessions by token, stock, wishlist, bids, entries, claims, deliveries,
// ownership, transactions, request items, shipping address, offers. It publishes through its PusherServer when an
// item is added to an event and when an item's stock, bid, auction or giveaway changes. Billing answers unpaid: a user
// has no card unless a test gives one. Photos are served as plain solid-colour PNGs.
package commerceapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;

public class CommerceApiServer implements AutoCloseable {
    public static final File DATA = new File("stubs/servers/commerceapi/commerce-data.json");

    public final PusherServer pusher;
    /** "METHOD path" of every request received, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> events = new LinkedHashMap<>();
    private final Map<String, JsonObject> items = new LinkedHashMap<>();
    private final List<JsonObject> requestItems = new ArrayList<>();
    private final List<JsonObject> transactions = new ArrayList<>();
    private final List<JsonObject> offers = new ArrayList<>();
    private final List<JsonObject> entries = new ArrayList<>();
    private final List<String[]> claims = new ArrayList<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, List<String>> wishlists = new HashMap<>();
    private final Map<String, List<String>> bidders = new HashMap<>();
    public final List<JsonObject> linkedAccounts = new ArrayList<>();

    public CommerceApiServer() throws Exception {
        data = JsonParser.parseString(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        long now = System.currentTimeMillis();
        for (JsonElement e : data.getAsJsonArray("users")) users.put(id(e), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("events")) events.put(id(e), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            item.addProperty("starts_at", iso(now + item.remove("starts_in_minutes").getAsLong() * 60000));
            item.addProperty("closes_at", iso(now + item.remove("closes_in_minutes").getAsLong() * 60000));
            items.put(id(item), item);
        }
        for (JsonElement e : data.getAsJsonArray("request_items")) requestItems.add(e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("transactions")) {
            JsonObject t = e.getAsJsonObject();
            t.addProperty("created_at", iso(now - t.remove("created_minutes_ago").getAsLong() * 60000));
            transactions.add(t);
        }
        pusher = new PusherServer();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The API's base address, for IGIWebServicesClient.SERVER_ADDRESS_FORMAT. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The stored user, for a test to change (for example to give them a card). */
    public synchronized JsonObject user(String id) {
        return users.get(id);
    }

    public synchronized JsonObject item(String id) {
        return items.get(id);
    }

    /** The back office adds an item to an event; it is announced on the event's channel. */
    public synchronized void addItem(String eventId, JsonObject item) {
        item.addProperty("event_id", eventId);
        items.put(id(item), item);
        String channel = events.get(eventId).get("channel_name").getAsString();
        pusher.publish(channel, channel + "_item_added", wrap("item", view(item, null)).toString());
    }

    /** Another fan bids on a bid item. */
    public synchronized void placeBid(String itemId, String userId, double price) {
        JsonObject bid = new JsonObject();
        bid.addProperty("id", "bid" + UUID.randomUUID());
        bid.addProperty("price", price);
        bid.addProperty("user_id", userId);
        bid.addProperty("status", "active");
        JsonObject item = items.get(itemId);
        item.add("current_bid", bid);
        bidders.computeIfAbsent(userId, k -> new ArrayList<>()).add(itemId);
        JsonObject event = wrap("bid", bid);
        event.getAsJsonObject("data").addProperty("item_status", status(item));
        publishItem(item, "new_bid", event);
    }

    /** The auction gets a new leading bid. */
    public synchronized void raiseAuction(String itemId, String userId, double price) {
        JsonObject auction = new JsonObject();
        auction.addProperty("id", "auc" + UUID.randomUUID());
        auction.addProperty("price", price);
        auction.addProperty("user_id", userId);
        auction.addProperty("status", "open");
        items.get(itemId).add("current_auction", auction);
        bidders.computeIfAbsent(userId, k -> new ArrayList<>()).add(itemId);
        publishItem(items.get(itemId), "new_auction", wrap("auction", auction));
    }

    /** The giveaway's winner is drawn; their payment fails when paymentFailed. */
    public synchronized void drawWinner(String itemId, String userId, boolean paymentFailed) {
        JsonObject item = items.get(itemId);
        item.addProperty("winner_user_id", userId);
        item.addProperty("payment_status", paymentFailed ? "failed" : "paid");
        JsonObject request = new JsonObject();
        request.addProperty("id", "rq" + UUID.randomUUID());
        request.addProperty("user_id", userId);
        request.addProperty("item_id", itemId);
        request.addProperty("status", paymentFailed ? "payment_failed" : "paid");
        request.addProperty("available", !paymentFailed);
        request.addProperty("label", paymentFailed ? "Payment failed" : "Won");
        request.addProperty("item_price", item.get("price").getAsDouble());
        request.addProperty("charged_amount", paymentFailed ? 0 : item.get("price").getAsDouble());
        requestItems.add(request);
        publishRaffle(item);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(1);
        requests.add(method + " " + exchange.getRequestURI());
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        JsonObject body = new JsonObject();
        if (method.equals("POST") || method.equals("PUT")) {
            JsonElement parsed = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            if (parsed.isJsonObject()) body = parsed.getAsJsonObject();
        }
        Answer answer;
        try {
            if (path.startsWith("images/")) {
                image(exchange, path);
                return;
            }
            synchronized (this) {
                answer = route(method, path, query, body, exchange.getRequestHeaders().getFirst("X-Api-Key"),
                        exchange.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (RuntimeException e) {
            answer = error(500, String.valueOf(e));
        }
        byte[] bytes = answer.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer.code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Answer route(String method, String path, Map<String, String> query, JsonObject body, String apiKey, String authorization) {
        if (!data.get("api_key").getAsString().equals(apiKey)) return error(401, "Invalid API key.");
        String[] p = path.split("/");
        String route = method + " " + path.replaceAll("^(events|items)/[^/]+", "$1/*");
        if (route.equals("GET sdk/settings")) {
            JsonObject settings = data.getAsJsonObject("settings").deepCopy();
            JsonObject pusherSettings = new JsonObject();
            pusherSettings.addProperty("key", "commerce");
            pusherSettings.addProperty("host", "127.0.0.1");
            pusherSettings.addProperty("port", pusher.getPort());
            pusherSettings.addProperty("tls", false);
            settings.add("pusher", pusherSettings);
            return ok(settings);
        }
        if (route.equals("POST sessions")) return startSession(body);
        if (route.equals("GET events")) {
            JsonArray list = new JsonArray();
            events.values().forEach(list::add);
            list = list.deepCopy();
            absolute(list);
            return ok(wrap("events", list).getAsJsonObject("data"));
        }
        String userId = authorization == null ? null : sessions.get(authorization.replace("Bearer ", ""));
        if (route.equals("GET events/*/items")) {
            JsonArray list = new JsonArray();
            for (JsonObject item : items.values()) {
                if (item.get("event_id").getAsString().equals(p[1])
                        && (query.getOrDefault("type", "").isEmpty() || query.get("type").equals(item.get("item_type").getAsString()))) {
                    list.add(view(item, userId));
                }
            }
            return items(list);
        }
        if (route.equals("GET items/*")) {
            JsonObject item = items.get(p[1]);
            return item == null ? error(404, "Item not found.") : ok(wrap("item", view(item, userId)).getAsJsonObject("data"));
        }
        if (route.equals("POST items/*/watch")) {
            JsonObject item = items.get(p[1]);
            int count = (item.has("watch_count") ? item.get("watch_count").getAsInt() : 0) + 1;
            item.addProperty("watch_count", count);
            JsonObject answer = new JsonObject();
            answer.addProperty("watch_count", count);
            return ok(answer);
        }
        if (route.equals("POST sessions/ticketing_account")) {
            // The ticketing account is linked before or while the commerce session starts.
            linkedAccounts.add(body);
            return ok(new JsonObject());
        }
        if (userId == null) return error(401, "Please sign in.");
        JsonObject user = users.get(userId);
        JsonObject item = path.startsWith("items/") ? items.get(p[1]) : null;
        if (path.startsWith("items/") && item == null) return error(404, "Item not found.");
        switch (route) {
            case "DELETE sessions":
                sessions.values().remove(userId);
                return ok(new JsonObject());
            case "GET users/me":
                return userAnswer(user);
            case "PUT users/me/device_token":
                user.add("device_token", body.get("device_token"));
                return ok(new JsonObject());
            case "PUT users/me/shipping_address":
                for (String key : new String[]{"street", "city", "zip"}) {
                    if (!body.has(key) || body.get(key).getAsString().trim().isEmpty()) return error(422, "Please fill in the " + key + ".");
                }
                user.add("shipping_address", body);
                return userAnswer(user);
            case "POST users/me/payment_sources":
                if (!body.has("source_id")) return error(422, "No payment source given.");
                user.add("default_source", body.get("source_id"));
                return userAnswer(user);
            case "GET users/me/request_items": {
                JsonArray list = new JsonArray();
                for (JsonObject request : requestItems) {
                    if (request.get("user_id").getAsString().equals(userId)) list.add(requestView(request, userId));
                }
                return ok(wrap("request_items", list).getAsJsonObject("data"));
            }
            case "GET users/me/wishlist":
                return items(views(wishlists.getOrDefault(userId, new ArrayList<>()), userId));
            case "GET users/me/bids":
                return items(views(bidders.getOrDefault(userId, new ArrayList<>()), userId));
            case "GET users/me/offers": {
                List<String> ids = new ArrayList<>();
                for (JsonObject offer : offers) if (offer.get("user_id").getAsString().equals(userId)) ids.add(offer.get("item_id").getAsString());
                return items(views(ids, userId));
            }
            case "POST offers": {
                JsonObject request = request(userId, body.get("request_item_id").getAsString());
                if (request == null || !items.get(request.get("item_id").getAsString()).has("is_tradable")) return error(422, "Only tradable items you hold can be offered.");
                if (request.get("claimed").getAsBoolean()) return error(422, "This item was claimed for delivery.");
                JsonObject offer = new JsonObject();
                offer.addProperty("id", "of" + (offers.size() + 1));
                offer.addProperty("user_id", userId);
                offer.addProperty("item_id", request.get("item_id").getAsString());
                offer.add("price", body.get("price"));
                offers.add(offer);
                return ok(wrap("offer", offer).getAsJsonObject("data"));
            }
            case "POST items/*/wishlist":
                if (!wishlists.computeIfAbsent(userId, k -> new ArrayList<>()).contains(p[1])) wishlists.get(userId).add(p[1]);
                return ok(new JsonObject());
            case "DELETE items/*/wishlist":
                wishlists.computeIfAbsent(userId, k -> new ArrayList<>()).remove(p[1]);
                return ok(new JsonObject());
            case "POST items/*/purchases":
                return purchase(user, item, body);
            case "POST items/*/entries":
                return enter(user, item, body);
            case "POST items/*/claims":
                if (!status(item).equals("open")) return error(422, "Offer has ended.");
                for (String[] claim : claims) if (claim[0].equals(userId) && claim[1].equals(p[1])) return error(422, "You already claimed this discount.");
                claims.add(new String[]{userId, p[1]});
                return ok(new JsonObject());
            case "POST items/*/delivery": {
                JsonObject request = heldRequest(userId, p[1]);
                if (request == null || !item.has("tradable_physical_item") || request.get("claimed").getAsBoolean()) return error(422, "This item cannot be claimed for delivery.");
                request.addProperty("claimed", true);
                request.addProperty("shipment_status", "processing");
                transactions.add(transaction(item, "claim", "Delivery claimed", 0));
                return ok(new JsonObject());
            }
            case "POST items/*/reclaim": {
                JsonObject request = null;
                for (JsonObject r : requestItems) {
                    if (r.get("user_id").getAsString().equals(userId) && r.get("item_id").getAsString().equals(p[1]) && r.get("status").getAsString().equals("payment_failed")) request = r;
                }
                if (request == null) return error(422, "Nothing to reclaim.");
                if (!body.has("source_id") || body.get("source_id").isJsonNull()) return error(402, "Please add a credit card.");
                request.addProperty("status", "paid");
                request.addProperty("available", true);
                request.add("charged_amount", request.get("item_price"));
                return ok(new JsonObject());
            }
            case "GET ownership": {
                boolean owner = false;
                for (JsonObject r : requestItems) {
                    owner |= r.get("user_id").getAsString().equals(userId) && r.get("available").getAsBoolean()
                            && query.getOrDefault("sku_id", "").equals(items.get(r.get("item_id").getAsString()).get("sku_id").getAsString());
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("owner", owner);
                return ok(answer);
            }
            case "GET transactions": {
                JsonArray list = new JsonArray();
                for (JsonObject t : transactions) if (t.get("sku_id").getAsString().equals(query.get("sku_id"))) list.add(t);
                return ok(wrap("transactions", list).getAsJsonObject("data"));
            }
            // The key is built here rather than created through Stripe's API. Its secret and the
            // customer it names were never issued by Stripe, so Stripe would not accept them,
            // unlike an ephemeral key that a backend obtains from Stripe.
            case "POST stripe/ephemeral_keys": {
                JsonObject key = new JsonObject();
                JsonObject customer = new JsonObject();
                customer.addProperty("id", "cus_" + userId);
                customer.addProperty("type", "customer");
                JsonArray associated = new JsonArray();
                associated.add(customer);
                long created = System.currentTimeMillis() / 1000;
                key.addProperty("id", "ephkey_" + UUID.randomUUID());
                key.addProperty("object", "ephemeral_key");
                key.add("associated_objects", associated);
                key.addProperty("created", created);
                key.addProperty("expires", created + 3600);
                key.addProperty("livemode", false);
                key.addProperty("secret", "ek_test_" + UUID.randomUUID());
                return ok(key);
            }
            // commerce account screens: portfolio, marketplace offerings, recent transactions
            case "GET users/me/portfolio": {
                JsonArray list = new JsonArray();
                for (JsonObject request : requestItems) {
                    if (request.get("user_id").getAsString().equals(userId) && request.get("available").getAsBoolean()
                            && !(request.has("claimed") && request.get("claimed").getAsBoolean())
                            && items.get(request.get("item_id").getAsString()).has("is_tradable")) list.add(requestView(request, userId));
                }
                return ok(wrap("request_items", list).getAsJsonObject("data"));
            }
            case "GET marketplace": {
                JsonArray list = new JsonArray();
                for (JsonObject offer : offers) {
                    JsonObject view = view(items.get(offer.get("item_id").getAsString()), userId);
                    view.add("price", offer.get("price"));
                    list.add(view);
                }
                return items(list);
            }
            case "GET marketplace/transactions": {
                JsonArray list = new JsonArray();
                for (int i = transactions.size() - 1; i >= 0 && list.size() < 20; i--) list.add(transactions.get(i));
                return ok(wrap("transactions", list).getAsJsonObject("data"));
            }
            default:
                return error(404, "No such endpoint: " + method + " " + path);
        }
    }

    private Answer startSession(JsonObject body) {
        if (!body.has("email") || body.get("email").getAsString().trim().isEmpty()) return error(422, "An email is needed.");
        String email = body.get("email").getAsString();
        JsonObject user = null;
        for (JsonObject u : users.values()) if (u.get("email").getAsString().equalsIgnoreCase(email)) user = u;
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", "u" + (users.size() + 1));
            user.addProperty("email", email);
            user.addProperty("loyalty_points", 0);
            user.add("default_source", null);
            user.add("shipping_address", null);
            users.put(id(user), user);
        }
        for (String key : new String[]{"first_name", "last_name", "phone", "birth_date", "device_token"}) {
            if (body.has(key)) user.add(key, body.get(key));
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, id(user));
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.add("user", user);
        return ok(answer);
    }

    private Answer purchase(JsonObject user, JsonObject item, JsonObject body) {
        if (!item.get("item_type").getAsString().equals("BuyOnly")) return error(422, "This item cannot be bought.");
        if (!status(item).equals("open")) return error(422, "This item is not on sale.");
        int quantity = item.get("quantity").getAsInt();
        if (quantity <= 0) return error(422, "This item is sold out.");
        if (user.get("default_source").isJsonNull()) return error(402, "No credit card info found. Please add a credit card.");
        boolean pickup = body.has("pickup_from_venue") && body.get("pickup_from_venue").getAsBoolean();
        if (!pickup && !item.has("is_experience") && user.get("shipping_address").isJsonNull()) return error(422, "Please provide your shipment address.");
        String sizeTitle = "";
        if (item.has("item_options") && item.getAsJsonArray("item_options").size() > 0) {
            for (JsonElement option : item.getAsJsonArray("item_options")) {
                if (body.has("size_option_id") && option.getAsJsonObject().get("id").getAsString().equals(body.get("size_option_id").getAsString())) {
                    sizeTitle = option.getAsJsonObject().get("title").getAsString();
                }
            }
            if (sizeTitle.isEmpty()) return error(422, "Please choose a size.");
        }
        item.addProperty("quantity", quantity - 1);
        double price = item.get("price").getAsDouble();
        JsonObject request = new JsonObject();
        request.addProperty("id", "rq" + (requestItems.size() + 1));
        request.addProperty("user_id", id(user));
        request.addProperty("item_id", id(item));
        request.addProperty("status", "paid");
        request.addProperty("available", true);
        request.addProperty("claimed", false);
        request.addProperty("pickup_from_venue", pickup);
        request.addProperty("label", "Purchased");
        request.addProperty("shipment_status", pickup ? "pickup" : "pending");
        request.addProperty("size_option_title", sizeTitle);
        if (!pickup && !user.get("shipping_address").isJsonNull()) request.addProperty("shipment_address", address(user.getAsJsonObject("shipping_address")));
        request.addProperty("item_price", price);
        request.addProperty("charged_amount", price);
        requestItems.add(request);
        transactions.add(transaction(item, "purchase", "Bought by " + user.get("first_name").getAsString(), price));
        JsonObject stock = new JsonObject();
        stock.addProperty("quantity", quantity - 1);
        JsonObject event = new JsonObject();
        event.add("data", stock);
        publishItem(item, "stock_updated", event);
        return ok(wrap("request_item", requestView(request, id(user))).getAsJsonObject("data"));
    }

    private Answer enter(JsonObject user, JsonObject item, JsonObject body) {
        if (!item.get("item_type").getAsString().equals("Raffle")) return error(422, "This item is not a giveaway.");
        if (!status(item).equals("open")) return error(422, "Giveaway is not open.");
        if (item.has("referral_code_mandatory") && (!body.has("referral_code") || body.get("referral_code").getAsString().trim().isEmpty())) {
            return error(422, "A referral code is needed.");
        }
        double price = item.get("price").getAsDouble();
        int count = body.has("quantity") ? Integer.parseInt(body.get("quantity").getAsString()) : 1;
        if (body.has("package_id")) {
            count = 0;
            for (JsonElement option : item.getAsJsonArray("package_options")) {
                if (option.getAsJsonObject().get("id").getAsString().equals(body.get("package_id").getAsString())) count = option.getAsJsonObject().get("quantity").getAsInt();
            }
            if (count == 0) return error(422, "Unknown package.");
        }
        int joined = joined(id(user), id(item));
        if (price == 0 && joined > 0) return error(422, "You already got the free giveaway entry.");
        boolean free = price == 0 && item.has("shipping_and_cc_disabled");
        if (!free && user.get("default_source").isJsonNull()) return error(402, "No credit card info found. Please add a credit card.");
        JsonObject entry = new JsonObject();
        entry.addProperty("user_id", id(user));
        entry.addProperty("item_id", id(item));
        entry.addProperty("count", price == 0 ? 1 : count);
        entries.add(entry);
        publishRaffle(item);
        JsonObject answer = new JsonObject();
        answer.addProperty("joined_raffles_count", joined(id(user), id(item)));
        return ok(answer);
    }

    private int joined(String userId, String itemId) {
        int joined = 0;
        for (JsonObject e : entries) {
            if (e.get("user_id").getAsString().equals(userId) && e.get("item_id").getAsString().equals(itemId)) joined += e.get("count").getAsInt();
        }
        return joined;
    }

    private void publishRaffle(JsonObject item) {
        JsonObject result = new JsonObject();
        result.addProperty("status", status(item));
        result.addProperty("winner_user_id", item.has("winner_user_id") ? item.get("winner_user_id").getAsString() : "");
        result.addProperty("payment_status", item.has("payment_status") ? item.get("payment_status").getAsString() : "");
        publishItem(item, "raffle_updated", wrap("item", result));
    }

    private void publishItem(JsonObject item, String event, JsonObject payload) {
        pusher.publish("item_" + id(item), event, payload.toString());
    }

    /** The item as one user sees it: its state now, their wishlist and entries, absolute photo addresses. */
    private JsonObject view(JsonObject item, String userId) {
        JsonObject view = item.deepCopy();
        view.addProperty("status", status(item));
        view.addProperty("channel_name", "item_" + id(item));
        view.addProperty("in_wishlist", userId != null && wishlists.getOrDefault(userId, new ArrayList<>()).contains(id(item)));
        view.addProperty("joined_raffles_count", userId == null ? 0 : joined(userId, id(item)));
        absolute(view);
        return view;
    }

    private void absolute(JsonElement element) {
        if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(this::absolute);
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonPrimitive() && value.getAsString().startsWith("images/")) entry.setValue(new com.google.gson.JsonPrimitive(url() + value.getAsString()));
                else absolute(value);
            }
        }
    }

    private JsonArray views(List<String> ids, String userId) {
        JsonArray list = new JsonArray();
        for (String id : new java.util.LinkedHashSet<>(ids)) list.add(view(items.get(id), userId));
        return list;
    }

    private JsonObject requestView(JsonObject request, String userId) {
        JsonObject view = request.deepCopy();
        view.add("item", view(items.get(request.get("item_id").getAsString()), userId));
        return view;
    }

    private JsonObject request(String userId, String requestId) {
        for (JsonObject r : requestItems) if (id(r).equals(requestId) && r.get("user_id").getAsString().equals(userId)) return r;
        return null;
    }

    private JsonObject heldRequest(String userId, String itemId) {
        for (JsonObject r : requestItems) {
            if (r.get("user_id").getAsString().equals(userId) && r.get("item_id").getAsString().equals(itemId) && r.get("available").getAsBoolean()) return r;
        }
        return null;
    }

    private JsonObject transaction(JsonObject item, String type, String description, double amount) {
        JsonObject t = new JsonObject();
        t.addProperty("id", "t" + (transactions.size() + 1));
        t.addProperty("sku_id", item.get("sku_id").getAsString());
        t.addProperty("type", type);
        t.addProperty("description", description);
        t.addProperty("amount", amount);
        t.addProperty("created_at", iso(System.currentTimeMillis()));
        return t;
    }

    private static String status(JsonObject item) {
        long now = System.currentTimeMillis();
        if (now < parse(item.get("starts_at").getAsString())) return "published";
        return now < parse(item.get("closes_at").getAsString()) ? "open" : "closed";
    }

    private static String address(JsonObject a) {
        return a.get("street").getAsString() + ", " + a.get("city").getAsString() + " " + a.get("zip").getAsString();
    }

    private void image(HttpExchange exchange, String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int colour = 0x404040 | (path.hashCode() & 0x7f7f7f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, colour);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        exchange.getResponseBody().write(png.toByteArray());
        exchange.close();
    }

    private Answer userAnswer(JsonObject user) {
        return ok(wrap("user", user).getAsJsonObject("data"));
    }

    private static Answer items(JsonArray list) {
        return ok(wrap("items", list).getAsJsonObject("data"));
    }

    /** {"data": {key: value}} */
    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject inner = new JsonObject();
        inner.add(key, value);
        JsonObject outer = new JsonObject();
        outer.add("data", inner);
        return outer;
    }

    private static String id(JsonElement e) {
        return e.getAsJsonObject().get("id").getAsString();
    }

    private static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static long parse(String iso) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(iso).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static final class Answer {
        final int code;
        final JsonObject body;

        Answer(int code, JsonObject body) {
            this.code = code;
            this.body = body;
        }
    }

    private static Answer ok(JsonObject body) {
        return new Answer(200, body);
    }

    private static Answer error(int code, String message) {
        JsonArray errors = new JsonArray();
        errors.add(message);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        return new Answer(code, body);
    }

    @Override
    public void close() throws Exception {
        server.stop(0);
        pusher.stop(1000);
    }
}
