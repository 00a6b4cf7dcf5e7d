// Stand-in for the Pusher service that the commerce SDK's pusher-java-client connects to (Java-WebSocket on 127.0.0.1,
// ephemeral port). It speaks the protocol subset that client uses: connection established, subscribe (answered with
// subscription succeeded), unsubscribe, ping/pong, and channel events sent by publish() to the channel's subscribers.
package commerceapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class PusherServer extends WebSocketServer {
    private final Map<WebSocket, Set<String>> subscriptions = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    public PusherServer() throws InterruptedException {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
        start();
        started.await(10, TimeUnit.SECONDS);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        subscriptions.put(socket, ConcurrentHashMap.newKeySet());
        JsonObject data = new JsonObject();
        data.addProperty("socket_id", "1." + socket.hashCode());
        data.addProperty("activity_timeout", 120);
        send(socket, "pusher:connection_established", null, data.toString());
    }

    @Override
    public void onMessage(WebSocket socket, String message) {
        JsonObject json = JsonParser.parseString(message).getAsJsonObject();
        String event = json.get("event").getAsString();
        JsonElement data = json.get("data");
        // The client sends data as an object, or as a string holding one.
        JsonObject payload = data == null || data.isJsonNull() ? new JsonObject()
                : data.isJsonObject() ? data.getAsJsonObject() : JsonParser.parseString(data.getAsString()).getAsJsonObject();
        Set<String> channels = subscriptions.get(socket);
        if (event.equals("pusher:subscribe")) {
            String channel = payload.get("channel").getAsString();
            channels.add(channel);
            send(socket, "pusher_internal:subscription_succeeded", channel, "{}");
        } else if (event.equals("pusher:unsubscribe")) {
            channels.remove(payload.get("channel").getAsString());
        } else if (event.equals("pusher:ping")) {
            send(socket, "pusher:pong", null, "{}");
        }
    }

    /** Sends the event to every connection subscribed to channel; data is the event's JSON text. */
    public void publish(String channel, String event, String data) {
        subscriptions.forEach((socket, channels) -> {
            if (channels.contains(channel)) send(socket, event, channel, data);
        });
    }

    public boolean hasSubscriber(String channel) {
        return subscriptions.values().stream().anyMatch(channels -> channels.contains(channel));
    }

    private static void send(WebSocket socket, String event, String channel, String data) {
        JsonObject message = new JsonObject();
        message.addProperty("event", event);
        if (channel != null) message.addProperty("channel", channel);
        message.addProperty("data", data);
        if (socket.isOpen()) socket.send(message.toString());
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        subscriptions.remove(socket);
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
    }
}
