/*
 * Checks the sign-in screens against a local sign-in server that holds one account. setUp starts
 * the server, points the account manager's static SSO base URL at it, and registers two profile
 * listeners: one whose fields are read back, and an anonymous one that records what
 * linkedProfileAvailable receives into a map. signIn fills the form, clicks login and polls until
 * the activity finishes or an alert appears; the tests then inspect the server's recorded request
 * bodies, the listeners and the views. The other tests build the landing and PIN-recovery
 * activities directly, swap in fragments built from config objects, and recreate the activity to
 * check that the config survives.
 */
package com.belravel.nba.mobile.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.belravel.common.android.thirdparty.YinzThirdPartyIntegration;
import com.belravel.common.android.thirdparty.YinzThirdPartyIntegrationManager;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.belravel.nba.mobile.rewards.LoyaltyConfigData;
import com.belravel.nba.mobileapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standins.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * A fresh server is created in setUp and stopped in tearDown, so its request list holds only
     * the current test's calls.
     */
    private SignInServer server;
    /**
     * Tests read the first name, last name and SDK id this listener was given; they stay null when
     * sign-in fails.
     */
    private final YinzThirdPartyIntegration integration = new YinzThirdPartyIntegration();
    /**
     * Filled by the anonymous listener with the linked flag, segment and phone, and stays empty
     * until linkedProfileAvailable is called.
     */
    private final Map<String, Object> linked = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // The profile fields, the true flag and the segment name given here are what the success
        // test expects to come back through the two listeners.
        server = new SignInServer().addAccount("fan@example.com", "Passw0rd", Map.of("first_name", "Ada",
                "last_name", "Lee", "email", "fan@example.com", "phone", "555-0100", "sdk_id", "tm-42"), true, "TICKETMASTER_ARCHTICS");
        BelravelAccountManager.ssoBaseUrl = server.baseUrl();
        YinzThirdPartyIntegrationManager.init();
        YinzThirdPartyIntegrationManager.getInstance().addProfileListener(integration);
        YinzThirdPartyIntegrationManager.getInstance().addProfileListener(new YinzThirdPartyIntegration() {
            @Override
            public void linkedProfileAvailable(boolean success, boolean isLinked, String segment, HashMap<String, String> profileMap) {
                linked.put("linked", isLinked);
                linked.put("segment", segment);
                linked.put("phone", profileMap.get("phone"));
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1000 times, each time sleeping 10 ms and then running queued main-looper
        // tasks, so the wait lasts at most about ten seconds. On timeout it returns silently and
        // leaves the caller's assertions to fail.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String hint(Activity activity, int id) {
        // toString is called on the hint directly, so a field without a hint throws
        // NullPointerException instead of returning null.
        return ((EditText) activity.findViewById(id)).getHint().toString();
    }

    private AuthInfoGateLandingActivity signIn(String email, String password) throws InterruptedException {
        AuthInfoGateLandingActivity activity = Robolectric.buildActivity(AuthInfoGateLandingActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_email)).setText(email);
        ((EditText) activity.findViewById(R.id.input_passwd)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        // The wait ends on either outcome: success finishes the activity and refusal shows an
        // alert. The caller tells which happened from isFinishing.
        await(() -> activity.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
        return activity;
    }

    @Test
    public void signInHandsTheProfileToTheIntegrations() throws Exception {
        AuthInfoGateLandingActivity activity = signIn("fan@example.com", "Passw0rd");
        assertTrue(activity.isFinishing());
        // The comparison is on strings, so the first recorded request body must match this JSON
        // exactly, key order included.
        assertEquals("{\"email\":\"fan@example.com\",\"password\":\"Passw0rd\"}", server.requests.get(0));
        assertEquals("Ada", integration.firstName);
        assertEquals("Lee", integration.lastName);
        assertEquals("tm-42", integration.sdkID);
        // Map equality requires exactly these three keys, so linkedProfileAvailable must have been
        // called with linked true, this segment, and the phone taken from the profile map.
        assertEquals(Map.of("linked", true, "segment", "TICKETMASTER_ARCHTICS", "phone", "555-0100"), linked);
    }

    @Test
    public void refusedSignInShowsTheErrorAndClearsOnlyThePassword() throws Exception {
        AuthInfoGateLandingActivity activity = signIn("fan@example.com", "wrong");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sign-in failed", shadowOf(dialog).getTitle().toString());
        assertEquals("Invalid email or password.", shadowOf(dialog).getMessage().toString());
        assertEquals("fan@example.com", ((EditText) activity.findViewById(R.id.input_email)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.input_passwd)).getText().toString());
        assertFalse(activity.isFinishing());
        // firstName is still null, which shows no profile reached the listener after the refusal.
        assertEquals(null, integration.firstName);
    }

    @Test
    public void hintsComeFromNamedFieldsElseFromTheFieldList() {
        ActivityController<AuthInfoGateLandingActivity> controller = Robolectric.buildActivity(AuthInfoGateLandingActivity.class).setup();
        assertEquals("Email address", hint(controller.get(), R.id.input_email));
        assertEquals("Password", hint(controller.get(), R.id.input_passwd));

        // The default fragment supplies the built-in hints. The fragment built from this step
        // shows that a named account field wins over the list for the email input, while the
        // password input falls back to the list's second entry.
        SSOConfigData.WorkflowStepConfig step = new SSOConfigData.WorkflowStepConfig();
        for (String h : new String[]{"List email", "List password"}) {
            SSOConfigData.FormField field = new SSOConfigData.FormField();
            field.hint = h;
            step.fieldList.add(field);
        }
        SSOConfigData.FormField account = new SSOConfigData.FormField();
        account.hint = "Member number";
        step.fields.put("account", account);
        controller.get().getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, AuthInfoGateLoginFragment.newInstance(step)).commitNow();
        assertEquals("Member number", hint(controller.get(), R.id.input_email));
        assertEquals("List password", hint(controller.get(), R.id.input_passwd));

        // the fragment keeps its config when the activity is recreated
        controller.recreate();
        assertEquals("Member number", hint(controller.get(), R.id.input_email));
    }

    @Test
    public void linksOpenRecoveryTermsAndRegistration() {
        AuthInfoGateLandingActivity activity = Robolectric.buildActivity(AuthInfoGateLandingActivity.class).setup().get();
        activity.findViewById(R.id.forgot_passwd).performClick();
        // Each check reads the started intent right after its click, so only that click's intent
        // is pending when it is read.
        assertEquals(YCForgotPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        TextView terms = activity.findViewById(R.id.t_and_c);
        assertEquals("Terms and Conditions", terms.getText().toString());
        terms.performClick();
        assertEquals("https://www.example.com/terms", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.register_button).performClick();
        Intent register = shadowOf(activity).getNextStartedActivity();
        // Registration leaves the app as an ACTION_VIEW intent with the address as its data,
        // unlike the recovery link, which names an activity class.
        assertEquals(Intent.ACTION_VIEW, register.getAction());
        assertEquals("https://www.example.com/register", register.getDataString());
    }

    @Test
    public void recoveryPinMustHaveSixCharacters() {
        YCForgotPasswordActivity activity = Robolectric.buildActivity(YCForgotPasswordActivity.class).setup().get();
        assertEquals(activity.getString(R.string.request_pin), ((TextView) activity.findViewById(R.id.description)).getText().toString());
        EditText pin = activity.findViewById(R.id.input_pin);
        // A five-character PIN is refused with an alert and the activity stays open. A
        // six-character mix of letters and digits is accepted: the activity finishes with
        // RESULT_OK and the PIN in the EXTRA_PIN extra.
        pin.setText("12345");
        activity.findViewById(R.id.request_button).performClick();
        assertEquals("Invalid PIN", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(activity.isFinishing());

        pin.setText("A1B2C3");
        activity.findViewById(R.id.request_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("A1B2C3", shadowOf(activity).getResultIntent().getStringExtra(YCForgotPasswordActivity.EXTRA_PIN));
    }

    @Test
    public void recoveryPinKeepsItsDescriptionWhenRecreated() {
        ActivityController<YCForgotPasswordActivity> controller = Robolectric.buildActivity(YCForgotPasswordActivity.class).setup();
        LoyaltyConfigData loyalty = new LoyaltyConfigData();
        loyalty.description = "Enter the PIN we mailed you";
        // The fragment built from the loyalty config replaces the default content. After recreate,
        // the description must still be the config's text and not the request_pin text that the
        // default screen shows.
        controller.get().getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, EnterPinFragment.newInstance(loyalty)).commitNow();
        controller.recreate();
        assertEquals(loyalty.description, ((TextView) controller.get().findViewById(R.id.description)).getText().toString());
    }
}
