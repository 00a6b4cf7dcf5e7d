// Stand-in for the video board that photo shares are posted to (JDK HttpServer on 127.0.0.1, ephemeral port).
// It takes the JSON POST {service-id, device-id, photo-bytes (Base64), photo-type}, decodes and keeps the photo,
// and answers 200; failNext(n) makes it answer 500 to the next n posts, so that retries can be seen.
package videoboard;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoBoardServer implements AutoCloseable {
    public static class Photo {
        public final String serviceId, deviceId, type;
        public final byte[] bytes;

        Photo(String serviceId, String deviceId, byte[] bytes, String type) {
            this.serviceId = serviceId; this.deviceId = deviceId; this.bytes = bytes; this.type = type;
        }
    }

    private final HttpServer server;
    private final AtomicInteger failures = new AtomicInteger();
    /** Every post received, failed ones included. */
    public final AtomicInteger posts = new AtomicInteger();
    /** The photos accepted. */
    public final List<Photo> photos = new CopyOnWriteArrayList<>();

    public VideoBoardServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            int code = 405;
            if ("POST".equals(exchange.getRequestMethod())) {
                posts.incrementAndGet();
                JsonObject body = JsonParser.parseReader(
                        new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                if (failures.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                    code = 500;
                } else {
                    photos.add(new Photo(body.get("service-id").getAsString(), body.get("device-id").getAsString(),
                            Base64.getDecoder().decode(body.get("photo-bytes").getAsString()),
                            body.get("photo-type").getAsString()));
                    code = 200;
                }
            }
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/photos";
    }

    public void failNext(int n) {
        failures.set(n);
    }

    @Override public void close() {
        server.stop(0);
    }
}
