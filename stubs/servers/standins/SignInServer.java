// Stand-in for the sign-in service (plain; the real service cannot be had), on 127.0.0.1 at an
// ephemeral port. POST /login with {"email", "password"}: both are required (400), and must match
// an account added with addAccount (401); the answer is the account's profile, linked flag and
// segment with a fresh token. Errors come as {"error": message}. It records each request body.
package standins;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SignInServer {

    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private final HttpServer server;

    public SignInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/login", this::login);
        server.start();
    }

    /**
     * @param profile first_name, last_name, email, phone, sdk_id of the account
     */
    public SignInServer addAccount(String email, String password, Map<String, String> profile, boolean linked, String segment) {
        JsonObject account = new JsonObject();
        account.addProperty("password", password);
        account.add("profile", gson.toJsonTree(profile));
        account.addProperty("linked", linked);
        account.addProperty("segment", segment);
        accounts.put(email.toLowerCase(), account);
        return this;
    }

    private void login(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(body);
        JsonObject in;
        try {
            in = "POST".equals(exchange.getRequestMethod()) ? gson.fromJson(body, JsonObject.class) : null;
        } catch (JsonParseException e) {
            in = null;
        }
        String email = in != null && in.has("email") ? in.get("email").getAsString().trim() : "";
        String password = in != null && in.has("password") ? in.get("password").getAsString() : "";
        JsonObject account = accounts.get(email.toLowerCase());
        JsonObject out = new JsonObject();
        int code;
        if (email.isEmpty() || password.isEmpty()) {
            code = 400;
            out.addProperty("error", "Email and password are required.");
        } else if (account == null || !account.get("password").getAsString().equals(password)) {
            code = 401;
            out.addProperty("error", "Invalid email or password.");
        } else {
            code = 200;
            out.addProperty("token", UUID.randomUUID().toString());
            out.add("profile", account.get("profile"));
            out.add("linked", account.get("linked"));
            out.add("segment", account.get("segment"));
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
