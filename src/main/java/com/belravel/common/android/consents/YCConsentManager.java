package com.belravel.common.android.consents;

import android.app.Activity;
import android.content.Context;

import com.belravel.common.android.consents.events.YCConsentUpdate;
import com.belravel.common.android.consents.listeners.YCThirdPartyConsentIntegrationInterface;
import com.belravel.common.android.thirdparty.YinzThirdPartyIntegrationManager;
import com.belravel.common.android.util.RxBus;
import com.igotitapp.saints.R;

/**
 * Answers whether each platform may collect data, by asking the registered consent platform for
 * that platform's SDK id (string resources). Without a platform nothing is allowed.
 */
public class YCConsentManager {

    public enum CollectionStatus {
        DENIED,
        ALLOWED,
        NOT_COLLECTED
    }

    private static YCConsentManager INSTANCE;

    private final Context context;
    private YCThirdPartyConsentIntegrationInterface consentListener;

    private YCConsentManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static YCConsentManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new YCConsentManager(context);
        }
        return INSTANCE;
    }

    public void setConsentListener(YCThirdPartyConsentIntegrationInterface listener) {
        consentListener = listener;
    }

    public boolean getFacebookConsentStatus() {
        return isAllowed(R.string.consent_sdk_id_facebook);
    }

    public boolean getFirebaseAnalyticsConsentStatus() {
        return isAllowed(R.string.consent_sdk_id_firebase_analytics);
    }

    public boolean getIGIConsentStatus() {
        return isAllowed(R.string.consent_sdk_id_igi);
    }

    private boolean isAllowed(int sdkIdRes) {
        return consentListener != null
                && consentListener.getFeatureConsentStatus(context.getString(sdkIdRes)) == CollectionStatus.ALLOWED;
    }

    /**
     * Tells the app (RxBus) and the third party integrations that consent may have changed.
     *
     * @param fromInit true when the consent platform has just started, false for a user change
     */
    public void onConsentUpdate(Context context, boolean fromInit) {
        RxBus.getInstance().post(new YCConsentUpdate(context));
        YinzThirdPartyIntegrationManager.getInstance().consentUpdated(context);
    }

    /**
     * Opens the consent platform's preference centre, where the user can give the consent asked for.
     */
    public void showPopUp(Context context) {
        if (consentListener != null && context instanceof Activity) {
            consentListener.showConsentPreferenceCenter((Activity) context);
        }
    }
}
