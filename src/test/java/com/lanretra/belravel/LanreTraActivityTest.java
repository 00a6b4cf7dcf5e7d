/*
 * Robolectric tests of LanreTraActivity against the local commerce server. Started with an item
 * payload, the activity shows an alert with the payload's message, and its positive button puts a
 * fragment for that item into lanretra_frag while the activity stays open. Started without a
 * payload, it uses the profile stored on LanretraInitializer's companion. A complete profile
 * starts a user session, opens IGIMainActivity and finishes. A profile with an empty email and
 * phone shows an error toast, finishes and starts nothing.
 */
package com.lanretra.belravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.igotitapp.saints.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import quadatro.CommerceTestSupport;
import quadatro.activities.IGIMainActivity;

@RunWith(RobolectricTestRunner.class)
public class LanreTraActivityTest extends CommerceTestSupport {

    /**
     * The profile lives on the companion object, which outlives a test, so it is cleared here or
     * the next test's activity would pick it up.
     */
    @After
    public void forgetProfile() {
        LanretraInitializer.Companion.setProfile(null);
    }

    @Test
    public void aPayloadShowsThePromptAndViewPutsTheItemIntoTheScreen() throws Exception {
        // The manager has to be initialized against the local server before the activity is built.
        initialize();
        Intent payload = new Intent(ApplicationProvider.getApplicationContext(), LanreTraActivity.class)
                .putExtra("igi_item_id", "r1").putExtra("igi_item_type", "Raffle").putExtra("igi_message", "Last call!");
        // setup() runs create, start and resume, so the prompt is already showing when the next
        // line reads it.
        LanreTraActivity activity = Robolectric.buildActivity(LanreTraActivity.class, payload).setup().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Last call!", shadowOf(prompt).getMessage().toString());

        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click only queues the fragment commit; idling the main looper runs it.
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment gets the id under its own key, item_id, rather than the payload's
        // igi_item_id.
        assertEquals("r1", activity.getSupportFragmentManager().findFragmentById(R.id.lanretra_frag).getArguments().getString("item_id"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theProfileStartsTheSessionThenTheMainScreen_orAnErrorToastEnds() throws Exception {
        initialize();
        // A complete profile, including a birth date, which the server record is checked for
        // below.
        LanretraInitializer.Companion.setProfile(new LanretraInitializer.Companion.Profile("Pat", "Fan", "pat.fan@example.com", "1990-04-01", "555"));
        LanreTraActivity activity = Robolectric.buildActivity(LanreTraActivity.class).setup().get();
        // The session call answers asynchronously; await idles the main looper for up to 10 s
        // until the activity finishes.
        await(activity::isFinishing);
        assertEquals(IGIMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("u1", manager.currentUser.ID);
        assertEquals("1990-04-01", server.user("u1").get("birth_date").getAsString());

        // An empty email and phone with no birth date make the session call fail.
        LanretraInitializer.Companion.setProfile(new LanretraInitializer.Companion.Profile("Pat", "Fan", "", null, ""));
        LanreTraActivity failed = Robolectric.buildActivity(LanreTraActivity.class).setup().get();
        await(failed::isFinishing);
        assertEquals("An error occurred. Please try back later", ShadowToast.getTextOfLatestToast());
        // On failure no next screen is started, only the toast.
        assertNull(shadowOf(failed).getNextStartedActivity());
    }
}
