/*
 * One end-to-end test of LanretraInitializer's consent-gated life cycle. ConsentPlatform answers
 * the "i-got-it" feature with the igiConsent field, so the test turns the SDK on or off by
 * flipping that field and calling onConsentUpdate. Once consent is given, the SDK fetches its
 * settings. A Firebase token and a linked profile then start a user session that carries the token
 * and the linked account id to the server. The test then checks how launcher intents and pushes
 * with igi_ extras are routed. Withdrawing consent clears the initialized flag, the login and the
 * profile.
 */
package com.lanretra.belravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.belravel.common.android.consents.YCConsentManager;
import com.belravel.common.android.consents.YCConsentManager.CollectionStatus;
import com.belravel.common.android.consents.listeners.YCThirdPartyConsentIntegrationInterface;
import com.belravel.common.android.thirdparty.YinzThirdPartyIntegrationManager;
import com.belravel.nba.mobile.application.NBAMessagingService;
import com.belravel.nba.mobile.home.HomeActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import quadatro.CommerceTestSupport;
import quadatro.activities.IGIMainActivity;

@RunWith(RobolectricTestRunner.class)
public class LanretraInitializerTest extends CommerceTestSupport {
    /**
     * Read by ConsentPlatform on every feature query. It starts denied so the first initialize
     * does nothing.
     */
    private CollectionStatus igiConsent = CollectionStatus.DENIED;

    @Test
    public void consentStartsTheSdk_profileStartsTheSession_pushesAndIntentsAreRouted() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // Consent questions from the consent manager are answered by ConsentPlatform from here on.
        YCConsentManager consent = YCConsentManager.getInstance(context);
        consent.setConsentListener(new ConsentPlatform());
        // The singleton sits in a private static field (set with a null receiver), so it and the
        // initialized flag are reset to keep an earlier test's instance out.
        Field instance = LanretraInitializer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LanretraInitializer.Companion.setInitialized(false);

        // With consent denied, initialize only creates the instance: the flag stays false and no
        // request reaches the server.
        LanretraInitializer.Companion.initialize(context);
        // Held so its intent and push handlers can be called directly later.
        LanretraInitializer integration = (LanretraInitializer) instance.get(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LanretraInitializer.Companion.getInitialized());
        assertTrue(server.requests.isEmpty());

        igiConsent = CollectionStatus.ALLOWED;
        // A consent update makes the integration re-read the feature status, and it now starts the
        // SDK.
        consent.onConsentUpdate(context, false);
        await(LanretraInitializer.Companion::getInitialized);
        // The settings fetch is the first request the SDK sends.
        assertEquals("GET /sdk/settings", server.requests.get(0));
        // the system hands Firebase's token and pushes to the app's messaging service
        NBAMessagingService messaging = Robolectric.buildService(NBAMessagingService.class).create().get();
        // The token arrives before any user exists. The later device_token check shows it is held
        // and sent once the session starts.
        messaging.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token"));

        // The linked profile carries no birth date. Its sdk_id value becomes the linked account's
        // account_id on the server.
        HashMap<String, String> profile = new HashMap<>();
        profile.put("first_name", "Pat");
        profile.put("last_name", "Fan");
        profile.put("email", "pat.fan@example.com");
        profile.put("sdk_id", "tm-42");
        profile.put("phone", "555");
        YinzThirdPartyIntegrationManager.getInstance().linkedProfileAvailable(true, true, "ticketmaster_archtics", profile);
        // Both the session and the account link complete asynchronously, so the test waits for
        // both.
        await(() -> manager.currentUser != null && !server.linkedAccounts.isEmpty());
        assertEquals("tm-42", server.linkedAccounts.get(0).get("account_id").getAsString());
        assertEquals("fcm-token", server.user("u1").get("device_token").getAsString());
        // The profile built from the map is kept on the companion, with the map's email as the
        // user email.
        assertEquals("pat.fan@example.com", LanretraInitializer.Companion.getProfile().getUserEmail());

        // a notification opens the launcher with its payload in the extras
        Intent payload = new Intent(context, HomeActivity.class).putExtra("igi_item_id", "p1").putExtra("igi_item_type", "BuyOnly");
        ShadowActivity home = shadowOf(Robolectric.buildActivity(HomeActivity.class, payload).setup().get());
        Intent opened = home.getNextStartedActivity();
        // Each getNextStartedActivity call takes one started intent off the queue, so the loop
        // skips any screens started before IGIMainActivity.
        while (opened != null && !IGIMainActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = home.getNextStartedActivity();  // onboarding may open first
        }
        assertEquals("p1", opened.getStringExtra("igi_item_id"));
        // An intent without igi_ extras is not handled: the call returns null.
        assertNull(integration.handleThirdPartyIntent(context, new Intent().putExtra("other", "x")));
        // A data message with igi_ keys, sent as the RECEIVE intent through the service as a
        // system delivery would be.
        messaging.handleIntent(new RemoteMessage.Builder("app").addData("igi_item_id", "p1").addData("igi_item_type", "BuyOnly")
                .addData("igi_message", "Back in stock").build().toIntent().setAction("com.google.android.c2dm.intent.RECEIVE"));
        // A push without igi_ keys is not handled and returns false.
        assertFalse(integration.handleThirdPartyPush(new RemoteMessage.Builder("app").addData("news", "1").build()));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification: the one posted for the igi push, none for the other.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        igiConsent = CollectionStatus.DENIED;
        // Withdrawal takes effect at once: the checks below run without waiting.
        consent.onConsentUpdate(context, false);
        assertFalse(LanretraInitializer.Companion.getInitialized());
        assertTrue(manager.needsLogin());
        assertNull(LanretraInitializer.Companion.getProfile());
    }

    /**
     * Reports itself initialized and shows no UI. Only the "i-got-it" feature follows igiConsent;
     * other features and every category are denied.
     */
    private class ConsentPlatform implements YCThirdPartyConsentIntegrationInterface {
        public boolean isInitialized() { return true; }
        public void showConsentBanner(Activity activity) { }
        public void showConsentPreferenceCenter(Activity activity) { }
        public CollectionStatus getFeatureConsentStatus(String id) { return id.equals("i-got-it") ? igiConsent : CollectionStatus.DENIED; }
        public CollectionStatus getCategoryConsentStatus(String id) { return CollectionStatus.DENIED; }
        public String getConsentPlatformAnalyticsName() { return "test"; }
    }
}
