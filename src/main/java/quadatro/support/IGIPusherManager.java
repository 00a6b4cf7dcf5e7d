/*
 * Keeps a single Pusher client and a map from channel name to weakly held items. bindItem
 * subscribes the item's channel and binds one shared listener to five event names. Incoming events
 * hop to the main looper; dispatch copies the bound items under the lock, parses the payload and
 * hands it to each item. connect must run before bindItem or subscribeToChannel, and disconnect
 * drops every binding.
 */
package quadatro.support;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.SubscriptionEventListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import quadatro.model.IGIItem;

/**
 * The one Pusher connection of the SDK. Items bound here get the events of their channel on the
 * main thread; each event then goes out once as the local broadcast the items name.
 */
public class IGIPusherManager {
    /**
     * Only these names are bound on each channel; other events never reach items.
     */
    static final String[] ITEM_EVENTS = {"new_bid", "new_auction", "stock_updated", "raffle_updated", "start_blinking"};

    private static IGIPusherManager instance;
    /**
     * Posts events to the main looper, so handleChannelEvent runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Set<IGIItem>> itemsByChannel = new HashMap<>();
    private Pusher pusher;
    private Context context;

    /**
     * One listener is shared by all channels; it only hands the event to the main thread, since
     * dispatch reads the channel name from the event.
     */
    private final SubscriptionEventListener itemEventListener = new SubscriptionEventListener() {
        @Override
        public void onEvent(final PusherEvent event) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(event);
                }
            });
        }
    };

    public static synchronized IGIPusherManager getInstance() {
        if (instance == null) {
            instance = new IGIPusherManager();
        }
        return instance;
    }

    /** settings: {"key", "host", "port", "tls"}, as the commerce API's SDK settings give them. */
    public synchronized void connect(Context c, JSONObject settings) {
        // Tearing down first closes any earlier connection and clears all bindings, so items bound
        // before must bind again.
        disconnect();
        // The application context is kept because this singleton outlives any activity.
        context = c.getApplicationContext();
        // One port, 443 by default, serves both plain and TLS websockets.
        int port = settings.optInt("port", 443);
        PusherOptions options = new PusherOptions()
                .setHost(settings.optString("host"))
                .setWsPort(port)
                .setWssPort(port)
                .setUseTLS(settings.optBoolean("tls", true));
        pusher = new Pusher(settings.optString("key"), options);
        pusher.connect();
    }

    public synchronized void disconnect() {
        if (pusher != null) {
            pusher.disconnect();
        }
        pusher = null;
        itemsByChannel.clear();
    }

    public synchronized Channel subscribeToChannel(String channelName) {
        // Reuses an existing subscription instead of subscribing to the same name twice; pusher is
        // not null-checked, so connect must come first.
        Channel channel = pusher.getChannel(channelName);
        return channel != null ? channel : pusher.subscribe(channelName);
    }

    public synchronized void unSubscribeChannel(String channelName) {
        if (pusher != null && pusher.getChannel(channelName) != null) {
            pusher.unsubscribe(channelName);
        }
    }

    public synchronized void bindItem(IGIItem item) {
        // Binding before connect is silently ignored, and the item gets no events.
        if (pusher == null) {
            return;
        }
        Channel channel = subscribeToChannel(item.channelName);
        for (String event : ITEM_EVENTS) {
            channel.bind(event, itemEventListener);
        }
        Set<IGIItem> items = itemsByChannel.get(item.channelName);
        if (items == null) {
            // A weak set, so items that are garbage-collected drop out even without unbindItem.
            items = Collections.newSetFromMap(new WeakHashMap<IGIItem, Boolean>());
            itemsByChannel.put(item.channelName, items);
        }
        items.add(item);
    }

    public synchronized void unbindItem(IGIItem item) {
        Set<IGIItem> items = itemsByChannel.get(item.channelName);
        if (items != null) {
            // The channel stays subscribed and its listeners stay bound; only this item stops
            // receiving events.
            items.remove(item);
        }
    }

    /** Leaves the item's channel; the items bound to it hear no more of it. */
    public synchronized void releaseChannel(String channelName) {
        if (channelName == null || channelName.length() == 0) {
            return;
        }
        // The map entry goes first, so events already posted to the main thread find no items when
        // they run.
        itemsByChannel.remove(channelName);
        unSubscribeChannel(channelName);
    }

    private void dispatch(PusherEvent event) {
        ArrayList<IGIItem> items;
        // The copy is taken under the lock, so items handle events without holding it while
        // bindings change.
        synchronized (this) {
            Set<IGIItem> bound = itemsByChannel.get(event.getChannelName());
            if (bound == null) {
                return;
            }
            items = new ArrayList<>(bound);
        }
        JSONObject data;
        try {
            // A missing or malformed payload becomes an empty object; items still receive the raw
            // text.
            data = new JSONObject(event.getData());
        } catch (JSONException | NullPointerException e) {
            data = new JSONObject();
        }
        Intent broadcast = null;
        // Every bound item updates itself, but only the last non-null intent is kept: with two
        // items on one channel, one broadcast goes out.
        for (IGIItem item : items) {
            Intent intent = item.handleChannelEvent(event.getEventName(), data, event.getData());
            if (intent != null) {
                broadcast = intent;
            }
        }
        if (broadcast != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
        }
    }
}
