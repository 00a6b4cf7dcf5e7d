/*
 * Robolectric tests that drive the consent integration through its banner and preference dialogs
 * and check what each choice changes. They read the statuses back through YCConsentManager and the
 * integration, and they count the updates sent on RxBus and to third-party integration listeners.
 * setUp records the context of every update on both channels, so each list's size is the number of
 * updates.
 */
package com.belravel.integration.onetrust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;

import com.belravel.common.android.consents.YCConsentManager;
import com.belravel.common.android.consents.YCConsentManager.CollectionStatus;
import com.belravel.common.android.consents.events.YCConsentUpdate;
import com.belravel.common.android.thirdparty.YinzThirdPartyIntegration;
import com.belravel.common.android.thirdparty.YinzThirdPartyIntegrationManager;
import com.belravel.common.android.util.RxBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

@RunWith(RobolectricTestRunner.class)
public class OneTrustConsentTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private final List<Context> busUpdates = new ArrayList<>();
    private final List<Context> integrationUpdates = new ArrayList<>();
    private Subscription subscription;

    @Before
    public void setUp() {
        // Each YCConsentUpdate published on the bus appends its context here.
        subscription = RxBus.getInstance().register(YCConsentUpdate.class, update -> busUpdates.add(update.context));
        // Registered on the shared integration manager; each consentUpdated call is counted in
        // integrationUpdates.
        YinzThirdPartyIntegrationManager.getInstance().addConsentUpdateListeners(new YinzThirdPartyIntegration() {
            @Override
            public void consentUpdated(Context context) {
                integrationUpdates.add(context);
            }
        });
    }

    @After
    public void tearDown() {
        // Stops the bus from appending to this test instance's list once the test ends.
        subscription.unsubscribe();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses a button on the newest dialog, then drains the main looper so the consent handling
     * it posts has run before the assertions.
     */
    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void oneTrustStartBannerAndPreferenceCentreDriveEachPlatformsConsent() {
        YCConsentManager consent = YCConsentManager.getInstance(app);
        OneTrustIntegration oneTrust = OneTrustIntegration.getInstance();
        idle(); // the start that ChargersApplication asked for answers
        assertTrue(oneTrust.isInitialized());
        // The start produced exactly one update on each channel, and no platform has consent yet.
        assertEquals(1, busUpdates.size());
        assertEquals(1, integrationUpdates.size());
        assertFalse(consent.getFacebookConsentStatus());
        assertFalse(consent.getFirebaseAnalyticsConsentStatus());
        assertFalse(consent.getIGIConsentStatus());

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        oneTrust.showConsentBanner(activity);
        click(AlertDialog.BUTTON_POSITIVE); // Accept All: the broadcast reaches onConsentUpdate
        // Accept All adds one update on each channel and turns facebook and IGI consent on.
        assertEquals(2, busUpdates.size());
        assertEquals(2, integrationUpdates.size());
        assertTrue(consent.getFacebookConsentStatus());
        assertTrue(consent.getIGIConsentStatus());

        consent.showPopUp(activity); // the preference centre; its list is sorted: facebook first
        idle();
        AlertDialog centre = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 toggles facebook, which the sorted list puts first; saving adds a third bus
        // update, turns facebook off and leaves firebase analytics on from Accept All.
        shadowOf(centre).clickOnItem(0);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, busUpdates.size());
        assertFalse(consent.getFacebookConsentStatus());
        assertTrue(consent.getFirebaseAnalyticsConsentStatus());
    }

    @Test
    public void statusesMapToDeniedAllowedAndNotCollected() {
        OneTrustIntegration oneTrust = OneTrustIntegration.getInstance();
        idle();
        // Before any choice, both a feature and a category read NOT_COLLECTED.
        assertEquals(CollectionStatus.NOT_COLLECTED, oneTrust.getFeatureConsentStatus("sdk-a"));
        assertEquals(CollectionStatus.NOT_COLLECTED, oneTrust.getCategoryConsentStatus("C0002"));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        oneTrust.showConsentBanner(activity);
        click(AlertDialog.BUTTON_NEGATIVE); // Reject All
        // Reject All denies both the feature and the category.
        assertEquals(CollectionStatus.DENIED, oneTrust.getFeatureConsentStatus("sdk-a"));
        assertEquals(CollectionStatus.DENIED, oneTrust.getCategoryConsentStatus("C0002"));
        oneTrust.showConsentPreferenceCenter(activity);
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Category C0002
        click(AlertDialog.BUTTON_POSITIVE);
        // Allowing category C0002 in the preference centre leaves feature sdk-a denied, so
        // categories and features are tracked apart.
        assertEquals(CollectionStatus.ALLOWED, oneTrust.getCategoryConsentStatus("C0002"));
        assertEquals(CollectionStatus.DENIED, oneTrust.getFeatureConsentStatus("sdk-a"));
    }
}
