// Stand-in for the app's config server (config_base_url): serves JSON files by path on 127.0.0.1
// at an ephemeral port. It starts with every file under a folder (by default stubs/servers/config,
// e.g. /onboarding.json), and put() adds or replaces one; it records each path asked for.
package standins;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

public class ConfigServer {

    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> files = new ConcurrentHashMap<>();
    private final HttpServer server;

    public ConfigServer() throws IOException {
        this(new File("stubs/servers/config"));
    }

    public ConfigServer(File folder) throws IOException {
        Path root = folder.toPath();
        if (Files.isDirectory(root)) {
            try (Stream<Path> paths = Files.walk(root)) {
                for (Path p : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
                    put("/" + root.relativize(p).toString().replace(File.separatorChar, '/'), Files.readString(p));
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            String json = files.get(path);
            byte[] body = (json != null ? json : "{\"error\":\"not found\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(json != null ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public ConfigServer put(String path, String json) {
        files.put(path, json);
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
