/*
 * Declares what a consent platform offers: its start state, a banner and a preference centre shown
 * on an activity, and a collection status per feature or per category.
 */
package com.belravel.common.android.consents.listeners;

import android.app.Activity;

import com.belravel.common.android.consents.YCConsentManager;

/**
 * A consent platform that YCConsentManager asks for the user's choices.
 */
public interface YCThirdPartyConsentIntegrationInterface {

    boolean isInitialized();

    void showConsentBanner(Activity activity);

    void showConsentPreferenceCenter(Activity activity);

    /**
     * YCConsentManager allows collection only when this returns ALLOWED.
     */
    YCConsentManager.CollectionStatus getFeatureConsentStatus(String platformDefinedPurposeID);

    YCConsentManager.CollectionStatus getCategoryConsentStatus(String platformDefinedPurposeID);

    String getConsentPlatformAnalyticsName();
}
