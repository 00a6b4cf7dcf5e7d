/*
 * Sends JSON requests through one shared OkHttp client to a base URL that configure builds. Every
 * request carries the X-Api-Key header, and a Bearer Authorization header when it has a token. The
 * get, post, put and delete helpers sign with the setAccessToken value, while the ephemeral-key
 * call signs with the token it is given. Until configure has run, every call reports an error with
 * status 0. Each outcome is turned into either a JSON response or an errors object and posted to
 * the main looper.
 */
package quadatro.webservices;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * JSON over HTTP to the commerce API. Every answer reaches its callback on the main thread; a
 * failure arrives as {"errors": [String, ...]}.
 */
public class IGIWebServicesClient {

    /**
     * The one setting for the commerce server: %1$s is the subdomain that initialize receives,
     * %2$s the mode's host ("api" in production mode, "sandbox" otherwise). Tests and the start
     * point it at the stand-in.
     */
    public static String SERVER_ADDRESS_FORMAT = "https://%1$s.%2$s.quadatro.example/v1/";

    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    /**
     * Created lazily by getInstance, whose synchronized lock keeps two threads from each building
     * an instance.
     */
    private static IGIWebServicesClient instance;

    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so deliver runs callbacks on the UI thread although OkHttp answers
     * on its own threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String baseUrl;
    private String apiKey;
    private String accessToken;

    public static synchronized IGIWebServicesClient getInstance() {
        if (instance == null) {
            instance = new IGIWebServicesClient();
        }
        return instance;
    }

    public void configure(String apiKey, String mode, String subDomain) {
        this.apiKey = apiKey;
        // Any mode other than "QUADATRO_PRODUCTION_MODE", null included, selects "sandbox"; e.g.
        // subdomain "shop" in production mode fills the pattern with "shop" and "api".
        baseUrl = String.format(SERVER_ADDRESS_FORMAT, subDomain, "QUADATRO_PRODUCTION_MODE".equals(mode) ? "api" : "sandbox");
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** The raw ephemeral-key object for the payment library, signed with the user's token. */
    public void createStripeEphemeralKey(String signedToken, String apiVersion, IGIWebServicesCallback cb) {
        JSONObject body = new JSONObject();
        try {
            body.put("api_version", apiVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send("POST", "stripe/ephemeral_keys", body, signedToken, cb);
    }

    public void get(String path, IGIWebServicesCallback cb) {
        send("GET", path, null, accessToken, cb);
    }

    public void post(String path, JSONObject body, IGIWebServicesCallback cb) {
        // A null body becomes {} because OkHttp rejects a POST that has no request body.
        send("POST", path, body == null ? new JSONObject() : body, accessToken, cb);
    }

    public void put(String path, JSONObject body, IGIWebServicesCallback cb) {
        send("PUT", path, body, accessToken, cb);
    }

    public void delete(String path, IGIWebServicesCallback cb) {
        send("DELETE", path, null, accessToken, cb);
    }

    public static JSONObject errorObject(String message) {
        JSONObject errors = new JSONObject();
        try {
            errors.put("errors", new JSONArray().put(message));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errors;
    }

    private void send(String method, String path, JSONObject body, String token, final IGIWebServicesCallback cb) {
        if (baseUrl == null) {
            // Status 0 marks an answer with no HTTP response behind it, as a network failure below
            // does too.
            deliver(cb, null, errorObject("The SDK is not initialized."), 0);
            return;
        }
        Request.Builder request = new Request.Builder().url(baseUrl + path).header("X-Api-Key", apiKey);
        // Without a token the request goes out with no Authorization header at all.
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        // GET and DELETE pass a null body; the others send the object's JSON text typed as UTF-8
        // JSON.
        request.method(method, body == null ? null : RequestBody.create(body.toString(), JSON_TYPE));
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(cb, null, errorObject(e.getMessage() != null ? e.getMessage() : "Network error"), 0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                String text = response.body().string();
                JSONObject json = null;
                try {
                    // An empty body counts as {}, so e.g. a 204 success still delivers a
                    // JSONObject; a body that is not a JSON object leaves json null.
                    json = text.length() == 0 ? new JSONObject() : new JSONObject(text);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (response.isSuccessful() && json != null) {
                    deliver(cb, json, null, code);
                } else if (json != null && json.optJSONArray("errors") != null) {
                    // Reached only for an error status whose JSON holds an "errors" array, which
                    // is passed on unchanged with the server's status.
                    deliver(cb, null, json, code);
                } else {
                    // Everything else, such as a 503 with an HTML body or a 200 whose body is not
                    // a JSON object, becomes e.g. "Request failed (503)".
                    deliver(cb, null, errorObject("Request failed (" + code + ")"), code);
                }
            }
        });
    }

    private void deliver(final IGIWebServicesCallback cb, final Object response, final JSONObject errors, final int code) {
        // cb must not be null; it is dereferenced only when the posted Runnable runs on the main
        // thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cb.responseReceived(response, errors, code);
            }
        });
    }
}
