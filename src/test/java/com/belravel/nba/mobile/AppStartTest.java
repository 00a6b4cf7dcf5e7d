/*
 * Robolectric tests of the started ChargersApplication. They cover its shared URL resolver,
 * onboarding and tickets configuration loaded from a local ConfigServer, and consent switching
 * Facebook and analytics collection. They also cover feature URLs opening their activities
 * (commerce, the AR permission gate, tickets, the vertical video player, photo sharing) and the
 * order in which feature resolvers override one another. open starts HomeActivity with a feature
 * URL and returns what it launched besides onboarding. consent writes statuses where the consent
 * platform keeps them and broadcasts the change. configServer points both configuration managers
 * at a local server and waits until each has reloaded.
 */
package com.belravel.nba.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.VideoView;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;
import com.belravel.common.android.onboarding.modern.ModernOnboardingManager;
import com.belravel.common.android.util.YCUrl;
import com.belravel.integrations.ticketmaster.TMConfigManager;
import com.belravel.integrations.ticketmaster.TMTicketsActivity;
import com.belravel.nba.mobile.application.ChargersApplication;
import com.belravel.nba.mobile.home.HomeActivity;
import com.belravel.nba.mobile.onboarding.modern.ModernOnboardingActivity;
import com.belravel.nba.mobile.selrodor.SelroDorActivity;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.util.urlresolver.resolvers.SelroDorActivityResolver;
import com.belravel.nfllacar.PermissionGateActivity;
import com.dranotix.tickets.TmxGlobalConstants;
import com.dranotix.stub.TicketsApiServer;
import com.dranotix.tickets.eventlist.EventsContainerFragment;
import com.dranotix.tickets.login.TMLoginApi;
import com.dranotix.tickets.login.TokenManager;
import com.dranotix.tickets.login.TicketsLoginActivity;
import com.facebook.FacebookSdk;
import com.google.android.material.tabs.TabLayout;
import com.lanretra.belravel.LanreTraActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import standins.ConfigServer;
import verticalVideo.VerticalVideoActivity_Impl;
import verticalVideo.VerticalVideoActivity_Impl_nfl;
import verticalVideo.VerticalVideoResolver;
import videoboard.VideoBoardServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The cast needs the Robolectric application to be a ChargersApplication.
     */
    private final ChargersApplication app = (ChargersApplication) RuntimeEnvironment.getApplication();

    /** The feature that the launcher, started with this URL, opens beside any onboarding; null for none. */
    private Intent open(String url) {
        // Builds HomeActivity through setup with the URL as intent data; the shadow keeps every
        // activity it starts, in order.
        ShadowActivity home = shadowOf(Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).setData(Uri.parse(url))).setup().get());
        Intent feature = null;
        // Drains all started intents and keeps the last one that is not onboarding, e.g.
        // [onboarding, box score] gives box score and [onboarding] alone gives null.
        for (Intent next; (next = home.getNextStartedActivity()) != null; ) {
            // onboarding opens too while a loaded onboarding config has pages not yet shown
            feature = new ComponentName(app, ModernOnboardingActivity.class).equals(next.getComponent()) ? feature : next;
        }
        return feature;
    }

    private static String target(Intent intent) {
        // Needs an explicit intent, since an implicit one has no component.
        return intent.getComponent().getClassName();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 polls 50 ms apart, about 10 s, each draining the main looper; the final
        // assertTrue makes a timeout fail the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Consent as the user saves it in the consent platform, which then tells the app. */
    private void consent(int status, String... sdkIds) {
        // Runs queued main-thread work first, so the broadcast below is handled after it.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences.Editor editor = app.getSharedPreferences("ot_headless_sdk", 0).edit();
        for (String id : sdkIds) {
            // Statuses go under "sdk:" plus the id; the tests use 0 to refuse and 1 to grant.
            editor.putInt("sdk:" + id, status);
        }
        // commit writes synchronously, so the values are in place before the broadcast goes out.
        editor.commit();
        // The broadcast is limited to the app's own package, and the idle below delivers it.
        app.sendBroadcast(new Intent("OTConsentUpdated").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ConfigServer configServer(String ticketsApi) throws Exception {
        // Serves the tickets API address plus retail and presale page templates that hold an
        // {event_id} placeholder.
        ConfigServer config = new ConfigServer().put("/tm_config.json", "{\"tickets_api_url\":\"" + ticketsApi + "\","
                + "\"retail_url\":\"https://shop.example/event/{event_id}\",\"pre_retail_url\":\"https://shop.example/presale/{event_id}\"}");
        // Holds the current values of both managers so the wait can tell when each has loaded a
        // new one; the check compares references.
        Object onboarding = ModernOnboardingManager.getInstance().getValue(), tm = TMConfigManager.getInstance().getValue();
        ModernOnboardingManager.init(app, config.baseUrl());
        TMConfigManager.Companion.init(config.baseUrl(), app.getString(com.igotitapp.saints.R.string.TM_CONFIG), 0, null);
        // Both inits load asynchronously, and this waits until each manager holds a different
        // value object.
        await(() -> ModernOnboardingManager.getInstance().getValue() != onboarding && TMConfigManager.getInstance().getValue() != tm);
        return config;
    }

    @Test public void appBootsAndTheLauncherShowsOnboardingAndTheFeature() throws Exception {
        // The application's resolver is the very instance that YCUrlResolver.get() returns.
        assertTrue(app.urlResolver == YCUrlResolver.get());
        ConfigServer config = configServer("http://127.0.0.1:1");
        try {
            // The tickets API address from the config is copied into TMX_BASE_URL.
            assertEquals("http://127.0.0.1:1", TmxGlobalConstants.TMX_BASE_URL);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)
                    .setData(Uri.parse("yc://feature/BOX_SCORE"))).setup().get();
            // The two starts are compared as sets, so either order passes, but both onboarding and
            // the box score screen must open.
            assertEquals(Set.of(ModernOnboardingActivity.class.getName(), "com.belravel.nba.mobile.gamestats.boxscore.BoxScoreActivity"),
                    Set.of(target(shadowOf(home).getNextStartedActivity()), target(shadowOf(home).getNextStartedActivity())));
        } finally {
            config.stop();
        }
    }

    /** What the analytics SDK last logged of its collection switch. */
    private static String measurement() {
        // The last matching log line wins; the result is null when no such line has been logged.
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
            last = item.msg.startsWith("Setting app measurement enabled") ? item.msg : last;
        }
        return last;
    }

    @Test public void consentChangeSwitchesFirebaseAndFacebookCollection() throws Exception {
        // Lets ShadowLog capture the analytics SDK's debug output under tag FA.
        ShadowLog.setLoggable("FA", Log.DEBUG);
        consent(0, "facebook", "firebase-analytics");
        // The Facebook flag changes as soon as the broadcast is handled, while the analytics
        // switch is awaited because its log may come later.
        assertFalse(FacebookSdk.getAutoLogAppEventsEnabled());
        // String.valueOf turns a missing log into "null", so endsWith never sees null.
        await(() -> String.valueOf(measurement()).endsWith("false"));
        consent(1, "facebook", "firebase-analytics");
        assertTrue(FacebookSdk.getAutoLogAppEventsEnabled());
        await(() -> String.valueOf(measurement()).endsWith("true"));
    }

    @Test public void featureUrlsOpenCommerceWithConsentAndTheArGate() {
        consent(0, "i-got-it");
        // With commerce consent refused, no feature opens and the privacy dialog is shown instead.
        assertNull(open("yc://feature/I_GOT_IT_EVENTS"));
        assertEquals("Privacy preferences", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        consent(1, "i-got-it");
        // Once consent is granted, the same URL opens the commerce screen.
        assertEquals(LanreTraActivity.class.getName(), target(open("yc://feature/I_GOT_IT_EVENTS")));
        // The scene URL first opens the permission gate.
        assertEquals(PermissionGateActivity.class.getName(), target(open("yc://feature/YC_UNITY?scene_id=3")));
    }

    @Test public void ticketmasterUrlsOpenTheTicketsTheGateAndTheEventPages() throws Exception {
        TicketsApiServer api = new TicketsApiServer();
        TmxGlobalConstants.TMX_BASE_URL = "";  // as at a cold start, before the config server has answered
        // The tickets intent is still produced before any config has loaded.
        ActivityController<TMTicketsActivity> early = Robolectric.buildActivity(TMTicketsActivity.class, open("yc://feature/TM_TICKETS")).setup();
        assertNull(early.get().findViewById(com.dranotix.tickets.R.id.tickets_events_tab_layout));  // opens empty
        // Tears the early screen down before the configuration arrives.
        early.pause().stop().destroy();
        ConfigServer config = configServer(api.baseUrl());
        try {
            // Signs in the member account so the events list can load that member's events.
            TokenManager.getInstance(app).saveAccessToken(TMLoginApi.BackendName.ARCHTICS, api.issueToken(TicketsApiServer.MEMBER, 60_000));
            Intent tickets = open("yc://feature/TM_TICKETS");
            assertEquals(TMTicketsActivity.class.getName(), target(tickets));
            ActivityController<TMTicketsActivity> screen = Robolectric.buildActivity(TMTicketsActivity.class, tickets).setup();
            assertTrue(screen.get().getSupportFragmentManager().getFragments().get(0) instanceof EventsContainerFragment);
            TabLayout tabs = screen.get().findViewById(com.dranotix.tickets.R.id.tickets_events_tab_layout);
            // Events load asynchronously, and the first tab's title counts them.
            await(() -> "Upcoming (2)".equals(String.valueOf(tabs.getTabAt(0).getText())));  // the member's events
            screen.pause().stop().destroy();  // so that it no longer reloads when later tests signal the tickets buses

            // The gate feature opens the tickets login screen.
            assertEquals(TicketsLoginActivity.class.getName(), target(open("yc://feature/TM_IGNITE_GATE")));
            // The event id fills the retail template with its space encoded as %20.
            assertEquals("https://shop.example/event/E%201", open("yc://feature/TM_RETAIL?event_id=E 1").getDataString());
            assertEquals("https://shop.example/presale/E7", open("yc://feature/TM_PRE_RETAIL?event_id=E7").getDataString());
            // Without event_id, the retail feature opens nothing.
            assertNull(open("yc://feature/TM_RETAIL"));
        } finally {
            config.stop();
            api.stop();
        }
    }

    @Test public void verticalVideoUrlPlaysInTheNflPlayer() {
        // The query value is percent-encoded, and the player receives it decoded.
        Intent video = open("yc://feature/VERTICAL_VIDEO?url=https%3A%2F%2Fcdn.example%2Fclip.mp4");
        // The app's registration for VERTICAL_VIDEO targets the _nfl subclass.
        assertEquals(VerticalVideoActivity_Impl_nfl.class.getName(), target(video));
        Activity player = Robolectric.buildActivity(VerticalVideoActivity_Impl_nfl.class, video).setup().get();
        // The base activity passes its VideoView straight to setContentView, so it is the content
        // frame's first child.
        VideoView view = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://cdn.example/clip.mp4", shadowOf(view).getVideoURIString());
    }

    @Test public void pickedPhotoIsSharedToTheVideoBoard() throws Exception {
        // Puts a test WorkManager in place, running jobs on the calling thread, before the share
        // can enqueue an upload.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        try (VideoBoardServer board = new VideoBoardServer()) {
            // Set before the URL is opened so the share goes to this board.
            SelroDorActivityResolver.videoBoardUrl = board.url();
            Intent share = open("yc://feature/SELRODOR");
            assertEquals(SelroDorActivity.class.getName(), target(share));
            SelroDorActivity screen = Robolectric.buildActivity(SelroDorActivity.class, share).setup().get();
            // The screen asks for a file with ACTION_GET_CONTENT as soon as it starts.
            Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            File photo = File.createTempFile("photo", ".jpg");
            Files.write(photo.toPath(), new byte[] {7, 8, 9});
            // Answers the pick with a file Uri, as a picker would.
            shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            await(() -> board.photos.size() == 1);
            assertArrayEquals(new byte[] {7, 8, 9}, board.photos.get(0).bytes);
            assertEquals("1", board.photos.get(0).serviceId);  // from the settings, though the upload URL was set first
            // The screen has called finish by the time the upload has arrived.
            assertTrue(screen.isFinishing());
        }
    }

    @Test public void featureUrlsGoToTheLastOverridingResolver() {
        YCUrl url = new YCUrl("yc://feature/VERTICAL_VIDEO?url=v");
        assertEquals("VERTICAL_VIDEO", url.getFeature());
        assertEquals("v", url.getQueryParameter("url"));
        // addFeatureResolver leaves the app's existing VERTICAL_VIDEO resolver in force.
        YCUrlResolver.get().addFeatureResolver(new VerticalVideoResolver(VerticalVideoActivity_Impl.class));
        assertEquals(VerticalVideoActivity_Impl_nfl.class.getName(), target(YCUrlResolver.get().resolve(url, app)));
        // addOrOverrideFeatureResolver replaces that resolver, so the base player becomes the
        // target.
        YCUrlResolver.get().addOrOverrideFeatureResolver(new VerticalVideoResolver(VerticalVideoActivity_Impl.class));
        assertEquals(VerticalVideoActivity_Impl.class.getName(), target(YCUrlResolver.get().resolve(url, app)));
        // A feature with no registered resolver resolves to null.
        assertNull(YCUrlResolver.get().resolve(new YCUrl("yc://feature/NOT_REGISTERED"), app));
    }
}
