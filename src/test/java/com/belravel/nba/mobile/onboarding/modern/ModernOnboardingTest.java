/*
 * Tests the onboarding flow, which is fed by a local config server that serves onboarding.json
 * under whatever base URL it is given. load re-runs init and polls until the manager's observable
 * instance changes, then returns the new instance. The tests open ModernOnboardingActivity, step
 * or skip through its pages, and check both what is shown and whether the manager still has pages
 * to show. The last test checks that Page and Style round-trip through a Parcel.
 */
package com.belravel.nba.mobile.onboarding.modern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.belravel.common.android.onboarding.modern.ModernOnboardingManager;
import com.belravel.common.android.onboarding.modern.Page;
import com.belravel.common.android.onboarding.modern.Style;
import com.belravel.nba.mobileapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standins.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class ModernOnboardingTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Created fresh for each test. Its requests list records every fetched path in order.
     */
    private ConfigServer server;

    @Before
    public void setUp() throws Exception {
        server = new ConfigServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ModernOnboardingManager load(String baseUrl) throws InterruptedException {
        // The check is by reference: load waits until getInstance holds a different object than it
        // did before init, polling up to 1000 times with 10 ms sleeps and looper idles. On timeout
        // it returns the old instance, so the caller sees stale state rather than an error.
        ModernOnboardingManager before = ModernOnboardingManager.getInstance().getValue();
        ModernOnboardingManager.init(app, baseUrl);
        for (int i = 0; i < 1000 && ModernOnboardingManager.getInstance().getValue() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ModernOnboardingManager.getInstance().getValue();
    }

    private static String text(ModernOnboardingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesFromTheConfigServerAreShownOnceInTheirStyle() throws Exception {
        // A config with no pages, served under a separate path, must leave nothing to show. The
        // request list at the end confirms this path was fetched first.
        server.put("/empty/onboarding.json", "{\"pages\": []}");
        assertFalse(load(server.baseUrl() + "/empty").hasOnBoardingPagesToShow());

        // The default config at the base URL yields the two pages stepped through below.
        ModernOnboardingManager manager = load(server.baseUrl());
        assertTrue(manager.hasOnBoardingPagesToShow());
        ModernOnboardingActivity activity = Robolectric.buildActivity(ModernOnboardingActivity.class,
                ModernOnboardingActivity.createIntent(app)).setup().get();
        assertEquals("Welcome", text(activity, R.id.onboarding_title));
        assertEquals(Color.parseColor("#D3BC8D"), ((TextView) activity.findViewById(R.id.onboarding_title)).getCurrentTextColor());
        assertEquals("●○", text(activity, R.id.onboarding_progress));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.onboarding_skip).getVisibility());
        ViewGroup buttons = activity.findViewById(R.id.onboarding_buttons);
        assertEquals("Next", ((TextView) buttons.getChildAt(0)).getText().toString());

        // Reaching the last page already clears hasOnBoardingPagesToShow, before the activity
        // finishes, and hides the skip control. The same first button then finishes the activity.
        buttons.getChildAt(0).performClick();
        assertEquals("Stay in the game", text(activity, R.id.onboarding_title));
        assertEquals("Get alerts before kick-off.", text(activity, R.id.onboarding_description));
        assertEquals(View.GONE, activity.findViewById(R.id.onboarding_skip).getVisibility());
        assertFalse(manager.hasOnBoardingPagesToShow());

        buttons.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        // The server saw exactly two requests, one per load, so opening the activity fetched
        // nothing more.
        assertEquals(Arrays.asList("/empty/onboarding.json", "/onboarding.json"), server.requests);
    }

    @Test
    public void skipEndsOnboardingForAllPages() throws Exception {
        ModernOnboardingManager manager = load(server.baseUrl());
        ModernOnboardingActivity activity = Robolectric.buildActivity(ModernOnboardingActivity.class,
                ModernOnboardingActivity.createIntent(app)).setup().get();
        activity.findViewById(R.id.onboarding_skip).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(manager.hasOnBoardingPagesToShow());
        // Once skip has cleared the pages, a newly built activity finishes during setup.
        assertTrue(Robolectric.buildActivity(ModernOnboardingActivity.class).setup().get().isFinishing());
    }

    @Test
    public void pageAndStyleKeepEveryFieldAcrossAParcel() {
        Page page = new Page();
        page.setDescriptionUrl("https://example.com/more");
        page.setTitle("Welcome");
        Style style = new Style();
        style.setButtonType("outline");
        style.setSideMargin(8L);
        Parcel parcel = Parcel.obtain();
        page.writeToParcel(parcel, 0);
        style.writeToParcel(parcel, 0);
        // Both objects are written into one parcel and read back in the same order after rewinding
        // to 0. Each CREATOR must therefore consume exactly the bytes its writeToParcel wrote, or
        // the Style fields come out shifted.
        parcel.setDataPosition(0);
        Page p = Page.CREATOR.createFromParcel(parcel);
        Style s = Style.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("https://example.com/more", p.getDescriptionUrl());
        assertEquals("Welcome", p.getTitle());
        assertEquals("outline", s.getButtonType());
        assertEquals(Long.valueOf(8), s.getSideMargin());
    }
}
