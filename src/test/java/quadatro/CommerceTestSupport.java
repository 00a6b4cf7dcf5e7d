package quadatro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import commerceapi.CommerceApiServer;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import quadatro.fragments.IGIManagerCallback;
import quadatro.model.IGIManager;
import quadatro.webservices.IGIWebServicesClient;

/** Starts the commerce API and Pusher stand-ins and points the SDK at them. */
public abstract class CommerceTestSupport {
    protected CommerceApiServer server;
    protected final IGIManager manager = IGIManager.getInstance();

    @Before
    public void startServers() throws Exception {
        // The host's part: Picasso's provider, and a fresh broadcast manager so that no screen of an
        // earlier test hears this test's broadcasts.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        server = new CommerceApiServer();
        IGIWebServicesClient.SERVER_ADDRESS_FORMAT = server.url();
    }

    @After
    public void stopServers() throws Exception {
        manager.logOut();
        server.close();
    }

    /** Idles the main looper until condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Runs call with a callback and waits for its answer: {response, errors}. */
    protected static Object[] call(Consumer<IGIManagerCallback> call) throws InterruptedException {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        call.accept((response, errors) -> answer.set(new Object[]{response, errors}));
        await(() -> answer.get() != null);
        return answer.get();
    }

    protected void initialize() throws InterruptedException {
        call(cb -> manager.initialize("saints-commerce-key", "QUADATRO_PRODUCTION_MODE", "saints", ApplicationProvider.getApplicationContext(), cb));
    }

    /** Signs in the seeded user. */
    protected void signIn() throws InterruptedException {
        initialize();
        call(cb -> manager.startUserSession("Pat", "Fan", "pat.fan@example.com", null, "", cb));
    }

    /** Test-only: the user may pay (a card) and has a shipping address. */
    protected void givePaymentAndAddress() {
        JsonObject user = server.user("u1");
        user.addProperty("default_source", "card_test");
        JsonObject address = new JsonObject();
        address.addProperty("street", "1 Main St");
        address.addProperty("city", "Riverside");
        address.addProperty("zip", "12345");
        user.add("shipping_address", address);
    }

    protected static String firstError(Object[] answer) {
        return ((JSONObject) answer[1]).optJSONArray("errors").optString(0);
    }
}
