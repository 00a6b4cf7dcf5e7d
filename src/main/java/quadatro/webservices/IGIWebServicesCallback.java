package quadatro.webservices;

import org.json.JSONObject;

/** Called on the main thread: response is the body's JSONObject; errors is {"errors": [...]} or null. */
public interface IGIWebServicesCallback {
    void responseReceived(Object response, JSONObject errors, int statusCode);
}
