package quadatro.fragments;

import org.json.JSONObject;

/** Answer of an IGIManager call, on the main thread: errors is {"errors": [String, ...]}, or null on success. */
public interface IGIManagerCallback {
    void responseReceived(Object response, JSONObject errors);
}
