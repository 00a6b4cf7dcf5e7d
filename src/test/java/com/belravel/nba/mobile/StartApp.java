/*
 * Runs the app end to end under Robolectric from the command line. The single start method starts
 * local HTTP servers and points the app's static base URLs and config at them. It can also save a
 * ticket token and write consent preferences before it launches an activity and follows up to five
 * activity launches. settle advances the main looper in step with wall-clock time so network
 * replies and image loads can arrive, and printTexts walks the final view tree to print what is
 * visible. The last screen, with any showing dialog drawn over a dimmed backdrop, is saved as a
 * PNG.
 */
package com.belravel.nba.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;
import com.belravel.common.android.onboarding.modern.ModernOnboardingManager;
import com.belravel.integrations.ticketmaster.TMConfigManager;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.home.HomeActivity;
import com.belravel.nba.mobile.util.urlresolver.resolvers.SelroDorActivityResolver;
import com.dranotix.stub.TicketsApiServer;
import com.dranotix.tickets.login.TMLoginApi;
import com.dranotix.tickets.login.TokenManager;
import com.igotitapp.saints.R;
import com.squareup.picasso.PicassoProvider;
import commerceapi.CommerceApiServer;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import quadatro.webservices.IGIWebServicesClient;
import standins.ConfigServer;
import standins.SignInServer;
import videoboard.VideoBoardServer;

/**
 * The README's start command, not a test (mvn -Pstart -Dstart=...): starts the stand-in servers, points the app's
 * settings at them, opens the feature URL through the launcher (or the activity class) given in -Dstart, follows the
 * screens it opens, prints the texts on screen and writes the screen to target/start.png. -Dconsent=yes first
 * accepts every consent in the consent platform; -Dmember=fan@example.com signs that member in to the tickets API.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * The Robolectric application that every server URL, preference and intent in start is bound
     * to.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main looper for this long, its clock moving with the time waited (Picasso delivers and fades on it). */
    private static void settle(long millis) throws InterruptedException {
        // Each round sleeps 20 ms of real time and then idles the looper by the same 20 ms, so
        // server and image-loading threads can post results while the looper's clock keeps pace.
        // settle(2000) therefore runs roughly 100 rounds.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Depth-first walk in child order. A view that is not shown cuts off its whole subtree. A
     * TextView with text prints the text, one with empty text but a hint prints the hint in
     * brackets, and one with neither prints nothing.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0 || text.getHint() != null) {
                System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
            }
        }
        // The instanceof test sits in the loop condition, so a view that is not a ViewGroup simply
        // runs no iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test public void start() throws Exception {
        String start = System.getProperty("start", "");
        // the host's part: the library content providers that Robolectric does not install; no Play Store
        shadowOf(app).declareActionUnbindable("com.google.android.play.core.install.BIND_INSTALL_SERVICE");
        Robolectric.setupContentProvider(PicassoProvider.class);
        // WorkManager is initialized before any app code asks for it. The synchronous executor
        // runs enqueued work on the calling thread, so no work is left pending when the screen is
        // captured.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        ConfigServer config = new ConfigServer();
        TicketsApiServer tickets = new TicketsApiServer();
        CommerceApiServer commerce = new CommerceApiServer();
        SignInServer signIn = new SignInServer();
        VideoBoardServer board = new VideoBoardServer();
        // The ticket config is served under the same TM_CONFIG name that is passed to
        // TMConfigManager.init below. It carries the tickets server's URL and two shop URL
        // templates with an {event_id} placeholder.
        config.put("/" + app.getString(R.string.TM_CONFIG), "{\"tickets_api_url\":\"" + tickets.baseUrl() + "\","
                + "\"retail_url\":\"https://shop.example/event/{event_id}\",\"pre_retail_url\":\"https://shop.example/presale/{event_id}\"}");
        // These base URLs are public static fields read by app code, so they have to be assigned
        // before any activity launches.
        IGIWebServicesClient.SERVER_ADDRESS_FORMAT = commerce.url();
        BelravelAccountManager.ssoBaseUrl = signIn.baseUrl();
        SelroDorActivityResolver.videoBoardUrl = board.url();
        if (start.isEmpty()) {  // a feature URL opens as for a user who has seen the onboarding
            ModernOnboardingManager.init(app, config.baseUrl());
        }
        TMConfigManager.Companion.init(config.baseUrl(), app.getString(R.string.TM_CONFIG), 0, null);
        // Gives the config and onboarding fetches two seconds on the looper before the token, the
        // consents or the first screen depend on them.
        settle(2000);
        if (System.getProperty("member") != null) {
            // The member's token from the tickets server is saved under the ARCHTICS backend
            // before any screen opens, so ticket screens find it already stored.
            TokenManager.getInstance(app).saveAccessToken(TMLoginApi.BackendName.ARCHTICS,
                    tickets.issueToken(System.getProperty("member"), 3600_000));
        }
        if ("yes".equals(System.getProperty("consent"))) {
            // Stores the value 1 for each of the three SDK ids and marks the banner answered.
            // commit writes synchronously, so the values are in place before the OTConsentUpdated
            // broadcast, which is limited to this package, tells listeners to reread them.
            SharedPreferences.Editor consents = app.getSharedPreferences("ot_headless_sdk", 0).edit();
            for (int id : new int[] {R.string.consent_sdk_id_facebook, R.string.consent_sdk_id_firebase_analytics, R.string.consent_sdk_id_igi}) {
                consents.putInt("sdk:" + app.getString(id), 1);
            }
            consents.putBoolean("banner_answered", true).commit();
            app.sendBroadcast(new Intent("OTConsentUpdated").setPackage(app.getPackageName()));
            settle(2000);
        }

        // A value containing a colon is treated as a URL and becomes HomeActivity's data. Any
        // other value is an activity class name, and an empty value means HomeActivity.
        Intent intent = start.contains(":") ? new Intent(app, HomeActivity.class).setData(Uri.parse(start))
                : new Intent().setClassName(app, start.isEmpty() ? HomeActivity.class.getName() : start);
        Activity screen = null;
        // Each round builds the named activity with its launching intent, lets it settle for three
        // seconds, then takes the next recorded launch. The walk ends after five rounds, when a
        // round started nothing, or when the intent names no component, such as a browser link.
        for (int i = 0; intent != null && i < 5; i++) {
            if (intent.getComponent() == null) {
                System.out.println("opens outside the app: " + intent.toUri(0));
                break;
            }
            System.out.println("opens " + intent.getComponent().getClassName());
            // Class.forName throws if the component names a class that is not on the classpath,
            // and asSubclass throws if it is not an Activity. setup drives the activity through
            // create, start and resume and makes it visible.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            settle(3000);
            intent = shadowOf(app).getNextStartedActivity();  // the last one started
            // Drains the remaining recorded launches so the next round sees only intents started
            // by the activity it builds.
            while (shadowOf(app).getNextStartedActivity() != null) { }
        }

        // The bitmap takes its size from the last screen's decor view. That screen is kept even
        // when it is finishing, which the printed header marks as closing.
        View root = screen.getWindow().getDecorView();
        Bitmap png = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(png);
        System.out.println("screen " + screen.getClass().getName() + (screen.isFinishing() ? " (closing)" : "") + ":");
        printTexts(root);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            System.out.println("dialog:");
            printTexts(window);
            // A showing dialog is drawn after a translucent black wash and centred by shifting the
            // canvas by half the size difference. For example, a 1080×1920 screen and a 900×600
            // dialog give an offset of (90, 660).
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The path is relative to the working directory. The quality value 100 is ignored for PNG,
        // which is lossless.
        File out = new File("target/start.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            png.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen image: " + out.getAbsolutePath());
    }
}
