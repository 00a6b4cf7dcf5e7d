/*
 * Connects the OneTrust headless SDK to the BelraVel consent manager as its third-party consent
 * source. init starts the SDK asynchronously, registers a broadcast receiver for consent-change
 * intents, and installs the singleton as the manager's consent listener. The SDK's success
 * callback and each received broadcast both call back into the manager's onConsentUpdate. The
 * static initialized flag is set only on SDK success and gates the UI and status methods. Until
 * startSDK succeeds, the banner and preference-center calls do nothing and both status lookups
 * return NOT_COLLECTED. unregister removes the receiver that init registered.
 */
package com.belravel.integration.onetrust;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.onetrust.otpublishers.headless.Public.OTCallback;
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;
import com.belravel.common.android.consents.YCConsentManager;
import com.belravel.common.android.consents.listeners.YCThirdPartyConsentIntegrationInterface;

import java.util.Locale;

/**
 * Use this class to initialize the OneTrust Consent Platform within your application
 * and register it as the consent listener of the BelraVel consent manager.
 */
public class OneTrustIntegration implements YCThirdPartyConsentIntegrationInterface {

    public static String TAG = "OneTrustIntegration";

    /**
     * Created lazily by getInstance; the first call creates it and later calls return the same
     * object.
     */
    private static OneTrustIntegration INSTANCE;

    /**
     * Created in init; the UI and status methods read it only after initialized is true, which
     * also means init has already run.
     */
    private OTPublishersHeadlessSDK otPublishersHeadlessSDK;
    /**
     * Static so that unregister can reach the receiver that initOneTrustReceivers registered.
     */
    private static BroadcastReceiver otReceiver;
    private static final String analyticsName = "ONETRUST";
    /**
     * Set to true only in the startSDK success callback and never reset, so it reports SDK start
     * for the life of the process.
     */
    private static boolean initialized = false;

    public static OneTrustIntegration getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new OneTrustIntegration();
        }
        return INSTANCE;
    }


    /**
     * Method for initializing OneTrust integration
     *
     * @param context
     * @param domainID
     * @param domainLanguageCode
     */
    public void init(final Context context, String domainID, String domainLanguageCode) {
        // Each call to init builds a new SDK object and replaces the one held before.
        otPublishersHeadlessSDK = new OTPublishersHeadlessSDK(context);
        // The SDK starts asynchronously and the callback runs later, so code right after this call
        // cannot rely on initialized being true.
        otPublishersHeadlessSDK.startSDK(domainID, domainLanguageCode, Locale.getDefault().getDisplayLanguage(), null, new OTCallback() {
            @Override
            public void onSuccess(OTResponse otResponse) {
                Log.d(TAG, "onSuccess() called with: otResponse = [" + otResponse.getResponseData() + "]");
                // The flag is set before the manager is notified, so any query the manager makes
                // during onConsentUpdate already sees the integration as ready.
                initialized = true;
                // This call passes true, while the broadcast receiver makes the same call with
                // false; the two call sites differ only in that flag.
                YCConsentManager.getInstance(context)
                        .onConsentUpdate(context, true);
            }

            @Override
            public void onFailure(OTResponse otResponse) {
                // On failure initialized stays false, so the banner, the preference center and
                // both status methods keep their not-ready behaviour.
                Log.d(TAG, "onFailure() called with: otResponse = [" + otResponse.toString() + "]");
            }
        });

        // The receiver is registered right away, whether or not the SDK start later succeeds.
        initOneTrustReceivers(context);

        YCConsentManager.getInstance(context)
                .setConsentListener(this);
    }

    /**
     * Initializes all required broadcast receivers used for listening to all intents triggered from
     * OneTrust SDK.
     *
     * @param context
     */
    private static void initOneTrustReceivers(final Context context) {
        Log.d(TAG, "initOneTrustReceivers() called with:");
        otReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Logs the three status extras joined together; each one prints -1 when the intent
                // lacks it.
                Log.d(TAG, "Intent name: " + intent.getAction()
                            + " status = " + intent.getIntExtra("OT_UCP_EVENT_STATUS", -1)
                            + intent.getIntExtra("OTT_EVENT_STATUS", -1)
                            + intent.getIntExtra("OTConsentUpdated", -1)
                );
                // Every broadcast that matches the filter triggers an update, whatever its status
                // extras hold.
                YCConsentManager.getInstance(context)
                        .onConsentUpdate(context, false);
            }
        };

        // Only the "OTConsentUpdated" action is matched, and RECEIVER_NOT_EXPORTED limits delivery
        // to broadcasts sent from within this app.
        ContextCompat.registerReceiver(context,
                otReceiver,
                new IntentFilter("OTConsentUpdated"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Unregisters all the receivers of One Trust
     *
     * @param context
     */
    public void unregister(Context context) {
        // unregisterReceiver throws when the receiver is not registered, for example before init
        // or on a second call; the catch prints the stack trace instead of crashing.
        try {
            context.unregisterReceiver(otReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Launches OneTrusts consent banner upon invocation by calling OneTrust SDKs appropriate method
     *
     * @param activity that invokes it
     */
    @Override
    public void showConsentBanner(Activity activity) {
        // setupUI takes an AppCompatActivity, so any other activity type is ignored, as are calls
        // made before the SDK has started.
        if (initialized && activity instanceof AppCompatActivity) {
            otPublishersHeadlessSDK.setupUI((AppCompatActivity) activity, 0);
        }
    }

    @Override
    public void showConsentPreferenceCenter(Activity activity) {
        if (initialized && activity instanceof AppCompatActivity) {
            otPublishersHeadlessSDK.showPreferenceCenterUI((AppCompatActivity) activity);
        }
    }

    @Override
    public YCConsentManager.CollectionStatus getFeatureConsentStatus(String platformDefinedPurposeID) {
        if (initialized) {
            // SDK status 0 maps to DENIED, 1 maps to ALLOWED, and 2 or any other value maps to
            // NOT_COLLECTED.
            int consentStatus = otPublishersHeadlessSDK.getConsentStatusForSDKId(platformDefinedPurposeID);
            switch (consentStatus) {
                case 0:
                    return YCConsentManager.CollectionStatus.DENIED;
                case 1:
                    return YCConsentManager.CollectionStatus.ALLOWED;
                case 2:
                default:
                    return YCConsentManager.CollectionStatus.NOT_COLLECTED;
            }
        }
        // Do nothing, if not initialized yet
        return YCConsentManager.CollectionStatus.NOT_COLLECTED;
    }

    @Override
    public YCConsentManager.CollectionStatus getCategoryConsentStatus(String platformDefinedPurposeID) {
        if (initialized) {
            // Uses the same mapping as getFeatureConsentStatus, but looks the status up by group
            // id instead of by SDK id.
            int consentStatus = otPublishersHeadlessSDK.getConsentStatusForGroupId(platformDefinedPurposeID);
            switch (consentStatus) {
                case 0:
                    return YCConsentManager.CollectionStatus.DENIED;
                case 1:
                    return YCConsentManager.CollectionStatus.ALLOWED;
                case 2:
                default:
                    return YCConsentManager.CollectionStatus.NOT_COLLECTED;
            }
        }
        // Do nothing, if not initialized yet
        return YCConsentManager.CollectionStatus.NOT_COLLECTED;
    }

    @Override
    public String getConsentPlatformAnalyticsName() {
        return analyticsName;
    }
}
